/*
 * Keeps a loaded splash ad view inside the BaseAdView root layout and attaches that root to a
 * container when shown. showAd first calls inflate, then adds the root so it fills the container.
 * destroy clears animations and detaches the root from whatever holds it. The anonymous subclasses
 * that the requests create add their network's own teardown and download confirmation on top.
 */
package com.dralarix.plugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dralarix.fusionsdk.ads.download.DownloadAdConfirmListener;
import com.dralarix.fusionsdk.ads.splash.SplashAd2;

/**
 * A loaded slot: the network's ad view (held in the root layout from the load on) under the
 * plugin's views from inflate(). show() puts it into the click source's container, showAd into a
 * given one. The requests override destroy (and the confirm listener) for their network's ad.
 */
public class SplashAdContainer extends BaseAdView implements SplashAd2 {
    public final View adView;

    public SplashAdContainer(Activity activity, AdInfo adInfo, AdClickSource clickSource,
                             AdEventListener eventCallback, View adView) {
        super(activity, adInfo, clickSource, eventCallback);
        this.adView = adView;
        // Index 0 places the network view at the bottom of the root's children, so every view
        // added later draws over it.
        getRootLayout().addView(adView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show() {
        showAd(clickSource.getContainer());
    }

    @Override
    public void showAd(ViewGroup container) {
        inflate();
        container.addView(getRootLayout(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setDownloadConfirmListener(DownloadAdConfirmListener listener) {
    }

    @Override
    public void destroy() {
        clearAnimations();
        // If the root was never shown it has no parent, and removeFromParent then does nothing.
        ViewUtils.removeFromParent(getRootLayout());
    }

    /**
     * The close button and label start at zero scale; afterShow scales them in.
     */
    @Override
    public boolean isScaleAnimated() {
        return true;
    }
}
