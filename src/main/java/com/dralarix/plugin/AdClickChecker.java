/*
 * Flags a click as a repeat when it hits the same AdInfo object within a second of the previous
 * click.
 */
package com.dralarix.plugin;

import android.os.SystemClock;

/**
 * Tells a quick repeat click (the same slot again within CLICK_INTERVAL ms) from a real one.
 */
public class AdClickChecker {
    public static final long CLICK_INTERVAL = 1000;
    private static AdInfo lastAdInfo;
    private static long lastClickTime;

    public static synchronized boolean isIntercepted(AdInfo adInfo) {
        long now = SystemClock.elapsedRealtime();
        // Every call moves the window on, so clicks 600 ms apart on one slot stay intercepted one
        // after another, while a click on another slot starts afresh.
        boolean repeat = adInfo == lastAdInfo && now - lastClickTime < CLICK_INTERVAL;
        lastAdInfo = adInfo;
        lastClickTime = now;
        return repeat;
    }
}
