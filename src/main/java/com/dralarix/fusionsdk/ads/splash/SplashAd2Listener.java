/*
 * The splash listener the plugin's SplashAdManager reports to, with one callback more than the
 * app's listener.
 */
package com.dralarix.fusionsdk.ads.splash;

/**
 * Adds onAdReceive, called when the waterfall has selected an ad.
 */
public interface SplashAd2Listener extends SplashAdListener {
    void onAdReceive();
}
