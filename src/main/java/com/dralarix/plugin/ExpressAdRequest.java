/*
 * Requests one express ad from the network and turns its rendered view into the slot's
 * SplashAdContainer. Load, listener setup and render run in that order inside the load callback.
 * Every outcome, success or an error at either step, goes to the one AdEventListener, with the
 * slot's sdkType on errors.
 */
package com.dralarix.plugin;

import android.app.Activity;
import android.view.View;

import com.adnet.stub.NetExpressAd;

import java.util.List;

/**
 * A splash slot served by an express ad of network sdkType 3: loads and renders one NetExpressAd
 * and hands its view to the slot's listener in a SplashAdContainer; its show, clicks and close go
 * to the same listener.
 */
public class ExpressAdRequest {
    public final Activity activity;
    public final AdInfo adInfo;
    public boolean autoShow;
    public final AdClickSource clickSource;
    public final AdEventListener listener;

    public ExpressAdRequest(Activity activity, AdInfo adInfo, boolean autoShow,
                            AdClickSource clickSource, AdEventListener listener) {
        this.activity = activity;
        this.adInfo = adInfo;
        this.autoShow = autoShow;
        this.clickSource = clickSource;
        this.listener = listener;
    }

    public void load() {
        // Asks for exactly one ad, which is why only the first element of the result is used.
        NetExpressAd.load(activity, adInfo.sdkType, adInfo.slotId, 1, new NetExpressAd.LoadListener() {
            @Override
            public void onLoad(List<NetExpressAd> ads) {
                final NetExpressAd ad = ads.get(0);
                // The listener is set before render, so render's result can reach it.
                ad.setAdListener(new NetExpressAd.AdListener() {
                    @Override
                    public void onRenderSuccess(View view) {
                        // The container is created only once rendering succeeds, carrying the
                        // rendered view.
                        listener.onAdLoaded(new SplashAdContainer(activity, adInfo, clickSource, listener, view) {
                            @Override
                            public void destroy() {
                                super.destroy();
                                ad.destroy();
                            }
                        });
                    }

                    @Override
                    public void onRenderFail(int code, String message) {
                        // A render failure reaches the listener the same way as a load failure:
                        // sdkType, the network's code and its message.
                        listener.onError(adInfo.sdkType, code, message);
                    }

                    @Override
                    public void onShow() {
                        listener.onAdShow();
                    }

                    @Override
                    public void onClick(View view) {
                        // The clicked view is dropped; the listener gets only the event.
                        listener.onAdClicked();
                    }

                    @Override
                    public void onClose() {
                        listener.onAdClosed();
                    }
                });
                ad.render();
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(adInfo.sdkType, code, message);
            }
        });
    }
}
