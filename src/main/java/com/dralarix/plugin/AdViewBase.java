/*
 * Base of the plugin's ad views: owns a frame layout as root with a full-size relative layout
 * inside it, and keeps the slot, click source and event callback a subclass reports through. The
 * main view is held weakly, so afterShow does nothing once it has been collected or was never set.
 */
package com.dralarix.plugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

/**
 * An ad's views: a root layout for the network's ad view with, on top, the content layout that
 * the plugin's own views go into. afterShow() scales the main view (adViewRef) in.
 */
public abstract class AdViewBase {
    public Activity activity;
    public AdInfo adInfo;
    public AdClickSource clickSource;
    public AdEventListener eventCallback;
    /**
     * Set once afterShow() has started the scale-in.
     */
    public boolean animating;
    public String viewTag;
    public WeakReference<View> adViewRef;
    private final FrameLayout rootLayout;
    private final RelativeLayout contentLayout;

    public AdViewBase(Activity activity, AdInfo adInfo, AdClickSource clickSource, AdEventListener eventCallback) {
        this.activity = activity;
        this.adInfo = adInfo;
        this.clickSource = clickSource;
        this.eventCallback = eventCallback;
        // Derived from the slot id, e.g. slot 123 gives ad_view_123, so two views of one slot
        // share a tag.
        this.viewTag = "ad_view_" + adInfo.slotId;
        rootLayout = new FrameLayout(activity);
        contentLayout = new RelativeLayout(activity);
        rootLayout.addView(contentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    public RelativeLayout getContentLayout() {
        return contentLayout;
    }

    /**
     * Null when there is no click source or it has no custom view.
     */
    public View getCustomClickView() {
        return clickSource == null ? null : clickSource.getCustomClickView();
    }

    /**
     * Scales the main view in from the zero scale inflate() may have left it at.
     */
    public void afterShow() {
        View view = adViewRef == null ? null : adViewRef.get();
        if (view == null) {
            return;
        }
        // Scales from 0 to 1 on both axes around the view's centre, pivot 0.5 of its own size,
        // over 300 ms.
        ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(300);
        view.startAnimation(sa);
        // Set once the animation starts; this class never clears it.
        animating = true;
    }
}
