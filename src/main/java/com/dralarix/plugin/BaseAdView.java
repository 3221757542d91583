/*
 * Builds and owns the views of a closable native ad on top of AdViewBase. inflate either reuses a
 * custom click view or asks NativeViewFactory for a main view, click view and title, adds the main
 * view to the content layout and wires the click view to this class. Views are held through weak
 * references, so each getter returns null when the view was never set or has been collected. A
 * click on the click view is reported to the event callback as a close, and clearAnimations and
 * releaseMainView undo the animation and attachment set up in inflate.
 */
package com.dralarix.plugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 支持关闭按钮的广告
 */
public abstract class BaseAdView extends AdViewBase implements View.OnClickListener, ClickHandler.ClickCallback {

    public WeakReference<TextView> titleRef;
    public WeakReference<View> clickViewRef;
    public WeakReference<View> mainViewRef;
    /**
     * Set once clearAnimations has run while animating is set; after that, clearAnimations does
     * nothing.
     */
    public boolean released = false;

    public BaseAdView(Activity activity, AdInfo adInfo, AdClickSource clickSource, AdEventListener eventCallback) {
        super(activity, adInfo, clickSource, eventCallback);
    }

    public void clearAnimations() {
        try {
            // Runs only while animating is set and only once. Each clearAnimation sits in its own
            // try, so a failure on the root layout still lets the main view be cleared.
            if (!released && animating) {

                try {
                    ViewGroup container = getRootLayout();
                    if (container != null) {
                        container.clearAnimation();
                    }
                } catch (Exception ignored) {
                }

                try {
                    View mainView = getMainView();
                    if (mainView != null) {
                        mainView.clearAnimation();
                    }
                } catch (Exception ignored) {
                }
                released = true;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        // inflate sets this listener only on the click view, so a tap there is treated as a
        // request to close the ad.
        if (eventCallback != null) {
            eventCallback.onAdClosed();
        }
    }

    /**
     * The getters return views only after this has run; any exception during inflation is
     * swallowed, leaving whatever references were already set.
     */
    public void inflate() {
        try {
            // A custom click view ends inflation early when there is no style or the style type is
            // 2 or 3, and only the click reference is set, so getMainView and getTitleView stay
            // null. For a style type of 1, for example, the code falls through and still builds
            // the factory views.
            if (getCustomClickView() != null) {
                if (adInfo.extra == null || adInfo.extra.style == null) {
                    clickViewRef = new WeakReference<>(getCustomClickView());
                    return;
                }
                if (adInfo.extra != null && adInfo.extra.style != null &&
                        (adInfo.extra.style.type == 2 || adInfo.extra.style.type == 3)) {
                    clickViewRef = new WeakReference<>(getCustomClickView());
                    return;
                }
            }
            View[] views = NativeViewFactory.createViews(activity, adInfo);
            if (views != null) {
                // The factory array is read by position: index 0 is the main view, 1 the click
                // view and 2 the title, which is cast to TextView.
                View mainView = views[0];
                View clickView = views[1];
                TextView title = (TextView) views[2];
                titleRef = new WeakReference<>(title);
                clickViewRef = new WeakReference<>(clickView);
                mainViewRef = new WeakReference<>(mainView);

                if (mainView!=null) {
                    mainView.setTag(viewTag);
                }

                if (mainView!=null) {
                    // The main view is also recorded as adViewRef for AdViewBase before it is
                    // added to the content layout.
                    adViewRef = new WeakReference<>(mainView);
                    ViewGroup container = getContentLayout();
                    if (container != null) {
                        container.addView(mainView);
                    }
                }

                if (isScaleAnimated()){
                    try {
                        View view = getMainView();
                        if (view != null) {
                            // All scale factors are 0, the duration is zero and the fill applies
                            // before and after, so the main view stays drawn at zero size until
                            // its animation is cleared.
                            ScaleAnimation sa = new ScaleAnimation(
                                    0.0f, 0.0f, 0.0f, 0.0f,
                                    ScaleAnimation.ABSOLUTE, 0.0f,
                                    ScaleAnimation.ABSOLUTE, 0.0f);
                            sa.setDuration(0);
                            sa.setFillAfter(true);
                            sa.setFillBefore(true);
                            view.startAnimation(sa);
                        }
                    } catch (Exception e) {
                    }
                }

                if (isClickEnabled()) {
                    // Subclasses can return false from isClickEnabled to leave the click view
                    // without this close handler.
                    clickView.setOnClickListener(this);
                }
            }
        } catch (Exception e){
        }
    }

    public TextView getTitleView() {
        // Returns null both when no title was inflated and when the weak reference has been
        // cleared.
        if (titleRef!=null && titleRef.get()!=null) {
            return titleRef.get();
        }
        return null;
    }

    public View getClickView() {
        if (clickViewRef!=null && clickViewRef.get()!=null) {
            return clickViewRef.get();
        }
        return null;
    }

    public View getMainView() {
        if (mainViewRef!=null && mainViewRef.get()!=null) {
            return mainViewRef.get();
        }
        return null;
    }

    public void releaseMainView() {
        try {
            if (getMainView() != null) {
                // Detaches the main view from its parent; mainViewRef itself is kept.
                ViewUtils.removeFromParent(getMainView());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Subclass hook; the base class always wires the close handler in inflate.
     */
    public boolean isClickEnabled(){
        return true;
    }

    /**
     * Subclass hook; when true, inflate shrinks the main view to zero size with a scale animation.
     */
    public boolean isScaleAnimated(){
        return false;
    }
}
