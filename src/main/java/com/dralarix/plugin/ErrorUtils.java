/*
 * Small static helpers for the tracker's error fields and for dp sizes.
 */
package com.dralarix.plugin;

import android.content.Context;

/**
 * Formats errors for the tracker, and converts dp to pixels.
 */
public class ErrorUtils {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel, e.g. 120 dp at density 2.75 gives 330.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String formatCode(int errorCode) {
        // Plain decimal text, e.g. 404 gives "404".
        return String.valueOf(errorCode);
    }

    /**
     * The network's number, the code and the network's message, e.g. "sdk2:40001:no fill".
     */
    public static String formatMessage(int sdkType, int errorCode, String message) {
        // A null message appears as the text null.
        return "sdk" + sdkType + ":" + errorCode + ":" + message;
    }
}
