/*
 * Base of the plugin's native ads: fields for the activity, slot and listeners set at
 * construction, with destroy left to each subclass.
 */
package com.dralarix.plugin;

import android.app.Activity;

/**
 * A native ad of the plugin: the activity, its slot, the caller's listener (an AdErrorListener,
 * usually also an AdDispatcher.Callback) and where its download events go.
 */
public abstract class NativeAdBase {
    public Activity activity;
    public AdInfo adInfo;
    public AdErrorListener listener;
    /**
     * Not set by the constructor; null until assigned.
     */
    public DownloadEventListener downloadListener;

    public NativeAdBase(Activity activity, AdInfo adInfo, AdErrorListener listener) {
        this.activity = activity;
        this.adInfo = adInfo;
        this.listener = listener;
    }

    public abstract void destroy();
}
