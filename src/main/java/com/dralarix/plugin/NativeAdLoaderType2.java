/*
 * Wraps each express ad the network returns in an ExpressAd and passes the whole batch to the
 * NativeExpressAdListener, so callers only ever handle NativeExpressAd. loadAd starts one load
 * with the slot's sdkType, slotId and adCount. The network's callback then delivers either the
 * converted list, in the same order, or an error tagged with the slot's sdkType. Each wrapper
 * registers itself as its network ad's listener when it is built. Render, show, click and close
 * events therefore come back through the loader's shared listener, and a click also calls
 * onClicked, which subclasses override.
 */
package com.dralarix.plugin;

import android.app.Activity;
import android.view.View;

import com.adnet.stub.NetExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads express (renderType 1) ads of the slot's network and hands them to the listener as
 * NativeExpressAds: the network renders each; its render result, show, clicks and close reach the
 * listener.
 */
public class NativeAdLoaderType2 {
    public Activity activity;
    public AdInfo adInfo;
    public NativeExpressAdListener listener;
    /** How many ads to load. */
    public int adCount = 1;

    public NativeAdLoaderType2(Activity activity, AdInfo adInfo, NativeExpressAdListener listener) {
        this.activity = activity;
        this.adInfo = adInfo;
        this.listener = listener;
    }

    public void loadAd() {
        // adCount is read at the moment loadAd runs, so set it before calling. Each call starts a
        // separate load.
        NetExpressAd.load(activity, adInfo.sdkType, adInfo.slotId, adCount, new NetExpressAd.LoadListener() {
            @Override
            public void onLoad(List<NetExpressAd> netAds) {
                List<NativeExpressAd> ads = new ArrayList<>();
                // One wrapper per network ad, kept in the network's order; an empty list from the
                // network gives the listener an empty list.
                for (NetExpressAd netAd : netAds) {
                    ads.add(new ExpressAd(netAd));
                }
                listener.onNativeExpressAdLoad(ads);
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(adInfo.sdkType, code, message);
            }
        });
    }

    /** After a click on one of the ads; NativeAdLoaderType3 forwards the downloads from here. */
    void onClicked() {
    }

    /**
     * An inner class rather than a static one, so it reaches the loader's listener and the
     * overridable onClicked of whichever loader subclass created it.
     */
    class ExpressAd implements NativeExpressAd, NetExpressAd.AdListener {
        final NetExpressAd netAd;

        ExpressAd(NetExpressAd netAd) {
            this.netAd = netAd;
            // Registering in the constructor means every network callback for this ad reaches this
            // wrapper. The listener always receives the wrapper, never the network ad itself.
            netAd.setAdListener(this);
        }

        @Override
        public void render() {
            netAd.render();
        }

        @Override
        public View getNativeExpressView() {
            return netAd.getView();
        }

        @Override
        public void destroy() {
            netAd.destroy();
        }

        @Override
        public void onRenderSuccess(View view) {
            listener.onRenderSuccess(this);
        }

        @Override
        public void onRenderFail(int code, String message) {
            listener.onRenderFail(this);
        }

        @Override
        public void onShow() {
            listener.onAdShow(this);
        }

        @Override
        public void onClick(View view) {
            listener.onAdClicked(this, view);
            // Runs only after the listener has seen the click; a subclass's override decides what
            // else a click triggers.
            onClicked();
        }

        @Override
        public void onClose() {
            listener.onAdClosed(this);
        }
    }
}
