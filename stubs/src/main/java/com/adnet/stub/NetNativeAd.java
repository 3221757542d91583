/*
 * Always gives at least one ad, even for a zero or negative count. Titles are numbered from #1.
 */
package com.adnet.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for a network's native ad data (see AdNetwork), for ads the plugin renders itself: a
 * title, a description and the colour of its placeholder image.
 */
public class NetNativeAd {
    public interface LoadListener {
        void onLoad(List<NetNativeAd> ads);

        void onError(int code, String message);
    }

    public final String title;
    public final String description;
    public final int imageColor;

    private NetNativeAd(String title, String description, int imageColor) {
        this.title = title;
        this.description = description;
        this.imageColor = imageColor;
    }

    /** Loads count ads of the slot; network 2 images blue, network 3 green. */
    public static void load(final int network, final String slotId, final int count,
                            final LoadListener listener) {
        AdNetwork.load(slotId, new AdNetwork.LoadCallback() {
            @Override
            public void onLoaded() {
                List<NetNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(count, 1); i++) {
                    ads.add(new NetNativeAd(slotId + " #" + (i + 1), "Network " + network + " native ad",
                            network == 2 ? 0xFF1565C0 : 0xFF2E7D32));
                }
                listener.onLoad(ads);
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }
}
