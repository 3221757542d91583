/*
 * Adds download tracking to the express-ad loader. The inherited wrappers call onClicked after
 * each click, and here that registers the network's download callbacks for the slot. Finish and
 * install events are then passed to downloadListener.
 */
package com.dralarix.plugin;

import android.app.Activity;

import com.adnet.stub.NetAppDownload;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;

/**
 * Express ads of the sdkType 3 network, as NativeAdLoaderType2, and the download and install
 * events of download ads, which go to downloadListener.
 */
public class NativeAdLoaderType3 extends NativeAdLoaderType2 {
    /**
     * Must be set before a click to receive anything; while it is null, clicks register no
     * download callbacks.
     */
    public DownloadEventListener downloadListener;

    public NativeAdLoaderType3(Activity activity, AdInfo adInfo, NativeExpressAdListener listener) {
        super(activity, adInfo, listener);
    }

    @Override
    void onClicked() {
        // downloadListener is read at click time, so replacing it later only affects later clicks.
        forwardDownloads(adInfo.slotId, downloadListener);
    }

    /** After a click on the slot's ad: the network's download events, when it is a download ad. */
    static void forwardDownloads(String slotId, final DownloadEventListener downloadListener) {
        if (downloadListener == null) {
            return;
        }
        NetAppDownload.clicked(slotId, new NetAppDownload.Listener() {
            @Override
            public void onFinished(long totalBytes, String fileName, String appName) {
                downloadListener.onDownloadFinished(totalBytes, fileName, appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                downloadListener.onInstalled(fileName, appName);
            }
        });
    }
}
