/*
 * Loads a batch of self-rendered native ads and wraps each network item in a SelfRenderedAd whose
 * view is built here. The load hands all wrappers to the listener at once; each wrapper then
 * renders on demand, reports its first attach to a window as a show, and on click reports to the
 * listener and forwards the slot's download events through NativeAdLoaderType3. downloadListener
 * is read at click time, so it can still be set after loading.
 */
package com.dralarix.plugin;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adnet.stub.NetNativeAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads self-rendered (renderType 2) ads: the network sends each ad's data and render() builds its
 * view here (image, title, description). Show and clicks reach the listener; a click on a download
 * ad forwards the network's download events to downloadListener.
 */
public class NativeAdLoader {
    public Activity activity;
    public AdInfo adInfo;
    public NativeExpressAdListener listener;
    /**
     * Public and not set by the constructor; the value it holds when a view is clicked is the one
     * forwarded.
     */
    public DownloadEventListener downloadListener;
    /** How many ads to load. */
    public int adCount = 1;

    public NativeAdLoader(Activity activity, AdInfo adInfo, NativeExpressAdListener listener) {
        this.activity = activity;
        this.adInfo = adInfo;
        this.listener = listener;
    }

    public void loadAd() {
        // adCount is read here, so it must be set before loadAd.
        NetNativeAd.load(adInfo.sdkType, adInfo.slotId, adCount, new NetNativeAd.LoadListener() {
            @Override
            public void onLoad(List<NetNativeAd> data) {
                // One wrapper per item, in the network's order; nothing is rendered until the app
                // calls render.
                List<NativeExpressAd> ads = new ArrayList<>();
                for (NetNativeAd item : data) {
                    ads.add(new SelfRenderedAd(item));
                }
                listener.onNativeExpressAdLoad(ads);
            }

            @Override
            public void onError(int code, String message) {
                // Load errors carry the slot's sdkType as the code.
                listener.onError(adInfo.sdkType, code, message);
            }
        });
    }

    class SelfRenderedAd implements NativeExpressAd {
        final NetNativeAd data;
        LinearLayout view;

        SelfRenderedAd(NetNativeAd data) {
            this.data = data;
        }

        /** Fails when the activity is gone. */
        @Override
        public void render() {
            // Reports a render failure instead of building views on a finishing or destroyed
            // activity; the view stays null then.
            if (activity.isFinishing() || activity.isDestroyed()) {
                listener.onRenderFail(this);
                return;
            }
            view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setBackgroundColor(Color.WHITE);
            View image = new View(activity);
            // The image is a full-width view 120 dp high, filled with the item's imageColor.
            image.setBackgroundColor(data.imageColor);
            view.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ErrorUtils.dpToPx(activity, 120)));
            addText(data.title, Color.BLACK, 16);
            addText(data.description, Color.DKGRAY, 13);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener hears the click first; then the slot's download events are
                    // forwarded to the current downloadListener.
                    listener.onAdClicked(SelfRenderedAd.this, v);
                    NativeAdLoaderType3.forwardDownloads(adInfo.slotId, downloadListener);
                }
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing itself on the first attach makes onAdShow fire once, even if the
                    // view is later detached and attached again.
                    view.removeOnAttachStateChangeListener(this);
                    listener.onAdShow(SelfRenderedAd.this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            // Called last, once the view is complete, so getNativeExpressView returns the built
            // view from here on.
            listener.onRenderSuccess(this);
        }

        /**
         * Needs view set, so only render calls it, after creating the layout; the texts stack
         * under the image in call order.
         */
        void addText(String text, int color, int sizeSp) {
            TextView textView = new TextView(activity);
            textView.setText(text);
            textView.setTextColor(color);
            textView.setTextSize(sizeSp);
            view.addView(textView);
        }

        @Override
        public View getNativeExpressView() {
            return view;
        }

        @Override
        public void destroy() {
            // Detaches the view from its parent; nothing else is freed here.
            ViewUtils.removeFromParent(view);
        }
    }
}
