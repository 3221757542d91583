/*
 * Both callbacks run in one posted task, so onInstalled directly follows onFinished. A slot with
 * no download app gets no callbacks at all.
 */
package com.adnet.stub;

import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for a network's app downloads (see AdNetwork): after a click on the ad of a slot that a
 * test's own call made a download ad (AdNetwork.setDownloadApp), the network reports its app downloaded, then
 * installed, on the main looper. Nothing is fetched (0 bytes).
 */
public final class NetAppDownload {
    public interface Listener {
        void onFinished(long totalBytes, String fileName, String appName);

        void onInstalled(String fileName, String appName);
    }

    private NetAppDownload() {
    }

    /** The ad of this slot was clicked. */
    public static void clicked(String slotId, final Listener listener) {
        final String appName = AdNetwork.downloadApp(slotId);
        if (appName == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String fileName = appName + ".apk";
                listener.onFinished(0, fileName, appName);
                listener.onInstalled(fileName, appName);
            }
        });
    }
}
