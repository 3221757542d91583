/*
 * Keeps one process-wide application context in a static field; getContext returns null until
 * setContext has run.
 */
package com.norvabex.sspsdk.util;

import android.content.Context;

/** Holds the application context the library reads the device and its settings through. */
public final class ContextProvider {
    private static Context context;

    private ContextProvider() {
    }

    /** Setup: the library's caller hands in its context once, before the first request. */
    public static void setContext(Context context) {
        // Storing the application context means a passed activity is never held by this static
        // field; a null argument throws here.
        ContextProvider.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
