/*
 * Slot-level events the plugin's requests and ad views raise; onAdLoaded passes the loaded ad as a
 * SplashAd.
 */
package com.dralarix.plugin;

import com.dralarix.fusionsdk.ads.splash.SplashAd;

/**
 * Events of one ad slot, as a request or an ad view reports them.
 */
public interface AdEventListener {
    void onAdLoaded(SplashAd ad);

    void onAdShow();

    void onAdClicked();

    void onAdClosed();

    /**
     * Remaining countdown time in ms.
     */
    void onADTick(long millisUntilFinished);

    void onError(int sdkType, int code, String message);
}
