/*
 * Base of one slot's request: holds what every network request needs and leaves the loading to
 * loadAndShow.
 */
package com.dralarix.plugin;

import android.app.Activity;

import com.adnet.stub.NetSplashAd;

/**
 * One slot's request to a network: the loaded ad reaches the slot's listener (a
 * SplashAdManager.SlotListener) as a SplashAdContainer, and so do the ad's events.
 */
public abstract class AdRequest {
    public final Activity activity;
    public final AdInfo adInfo;
    public boolean autoShow;
    public final AdClickSource clickSource;
    public final AdEventListener listener;
    /**
     * The network's splash ad; fetchAdOnly() loads it without showing it.
     */
    public NetSplashAd splashAd;

    /**
     * Keeps references only; no load starts until loadAndShow is called.
     */
    public AdRequest(Activity activity, AdInfo adInfo, boolean autoShow, AdClickSource clickSource,
                     AdEventListener listener) {
        this.activity = activity;
        this.adInfo = adInfo;
        this.autoShow = autoShow;
        this.clickSource = clickSource;
        this.listener = listener;
    }

    /**
     * Loads the ad; the manager shows the one it selects (SplashAdContainer.show).
     */
    public abstract void loadAndShow();
}
