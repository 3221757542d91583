/*
 * A one-method generic callback; ReportListener extends it with Integer for the picked reason.
 */
package com.norvabex.sspsdk.ssp.banner;

/** Receives a value. */
public interface ValueCallback<T> {
    void onValueChanged(T value);
}
