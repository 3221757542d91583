/*
 * Creates one NetSplashAd for the slot at construction time and routes every one of its callbacks
 * to the AdEventListener. When the ad loads, the network view is wrapped in an anonymous
 * SplashAdContainer that also controls the NetSplashAd. Its destroy detaches the views and then
 * destroys the network ad. Its confirm listener bridges the network's download confirmation to the
 * caller's listener. The view only reaches the screen when show or showAd is called on that
 * container.
 */
package com.dralarix.plugin;

import android.app.Activity;
import android.view.View;

import com.adnet.stub.NetSplashAd;
import com.dralarix.fusionsdk.ads.download.DownloadAdConfirmCallBack;
import com.dralarix.fusionsdk.ads.download.DownloadAdConfirmListener;

/**
 * A splash slot (adType 5) of network sdkType 2: its NetSplashAd's load, show, ticks, clicks,
 * close and download events go to the slot's listener.
 */
public class SplashAdRequest extends AdRequest {

    public SplashAdRequest(final Activity activity, final AdInfo adInfo, boolean autoShow,
                           final AdClickSource clickSource, final AdEventListener listener) {
        super(activity, adInfo, autoShow, clickSource, listener);
        // The ad is assigned to the inherited splashAd field; the container overrides below read
        // this field each time they are called.
        splashAd = new NetSplashAd(activity, adInfo.sdkType, adInfo.slotId, new NetSplashAd.Listener() {
            @Override
            public void onLoaded(View view) {
                listener.onAdLoaded(new SplashAdContainer(activity, adInfo, clickSource, listener, view) {
                    @Override
                    public void setDownloadConfirmListener(final DownloadAdConfirmListener confirm) {
                        // The bridge is installed on the network ad only once the caller sets a
                        // confirm listener. Each network confirmation becomes a call to confirm,
                        // and the caller's onConfirm or onCancel is relayed back to the network's
                        // callback.
                        splashAd.setDownloadConfirmListener(new NetSplashAd.DownloadConfirmListener() {
                            @Override
                            public void onDownloadConfirm(Activity activity, int scene, String message,
                                                          final NetSplashAd.DownloadConfirmCallback callback) {
                                confirm.onDownloadConfirm(activity, scene, message, new DownloadAdConfirmCallBack() {
                                    @Override
                                    public void onConfirm() {
                                        callback.onConfirm();
                                    }

                                    @Override
                                    public void onCancel() {
                                        callback.onCancel();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void destroy() {
                        // The views are detached first and the network ad is destroyed second, so
                        // the view is already off screen when the ad is released.
                        super.destroy();
                        splashAd.destroy();
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                // Tagged with the slot's sdkType, the same way the express loader tags its errors.
                listener.onError(adInfo.sdkType, code, message);
            }

            @Override
            public void onShow() {
                listener.onAdShow();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                listener.onADTick(millisUntilFinished);
            }

            @Override
            public void onClick() {
                listener.onAdClicked();
            }

            @Override
            public void onClose() {
                listener.onAdClosed();
            }

            @Override
            public void onFinished(long totalBytes, String fileName, String appName) {
                // Download events reach the listener only when it also implements
                // DownloadEventListener; otherwise they are dropped.
                if (listener instanceof DownloadEventListener) {
                    ((DownloadEventListener) listener).onDownloadFinished(totalBytes, fileName, appName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (listener instanceof DownloadEventListener) {
                    ((DownloadEventListener) listener).onInstalled(fileName, appName);
                }
            }
        });
    }

    @Override
    public void loadAndShow() {
        // Only asks the network to fetch. The view goes on screen when show or showAd is called on
        // the container passed to onAdLoaded.
        splashAd.fetchAdOnly();
    }
}
