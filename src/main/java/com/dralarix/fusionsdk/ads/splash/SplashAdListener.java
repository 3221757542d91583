/*
 * Callbacks of one splash load as FusionAdSDK forwards them from the plugin's SplashAd2Listener,
 * everything but onAdReceive.
 */
package com.dralarix.fusionsdk.ads.splash;

/**
 * Events of a splash load, from FusionAdSDK.loadSplashAd.
 */
public interface SplashAdListener {
    void onSplashAdLoad(SplashAd splashAd);

    void onAdShow();

    void onAdClicked();

    void onAdClosed();

    void onError(int code, int sdkCode, String message);
}
