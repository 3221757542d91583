/*
 * Stores one pending error of a splash load and answers the listener with it on request.
 */
package com.dralarix.plugin;

import android.app.Activity;

import com.dralarix.fusionsdk.ads.splash.SplashAd2Listener;

import java.util.List;

/**
 * Keeps the latest error of a splash load. Once every group has failed, matchFallback answers the
 * app with it, so the app learns the last cause instead of a bare "no ad match".
 */
public class AdMatcher {
    /**
     * True from recordError until matchFallback has answered, so each recorded error is delivered
     * at most once.
     */
    private boolean recorded;
    private int sdkType;
    private int code;
    private String message;

    /**
     * A later error replaces an earlier one; only the last is kept.
     */
    public synchronized void recordError(int sdkType, int code, String message) {
        this.recorded = true;
        this.sdkType = sdkType;
        this.code = code;
        this.message = message;
    }

    /**
     * Answers onError(sdkType, code, message) with the recorded error and forgets it; false when
     * none was recorded.
     */
    public synchronized boolean matchFallback(Activity activity, SplashAd2Listener listener,
                                              List<List<AdInfo>> adGroups) {
        if (!recorded) {
            return false;
        }
        recorded = false;
        listener.onError(sdkType, code, message);
        return true;
    }
}
