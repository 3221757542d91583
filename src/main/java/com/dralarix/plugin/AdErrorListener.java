/*
 * The error path shared by the plugin's native ads, keyed by the network's sdkType and its error
 * code.
 */
package com.dralarix.plugin;

public interface AdErrorListener {
    void onError(int sdkType, int code, String message);
}
