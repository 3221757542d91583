/*
 * Forwards the library's warnings and errors, with their throwables, to Android's Log at warn and
 * error level.
 */
package com.norvabex.sspsdk.util;

import android.util.Log;

/** The library's log. */
public final class Logger {
    private Logger() {
    }

    public static void w(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
