/*
 * The orientation changes at once in show, and the four callbacks then run together in one posted
 * task. The reward counter is static, so reward ids keep rising across ads and tests.
 */
package com.adnet.stub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for a network's reward video (see AdNetwork): no video plays. show() turns the activity
 * to the orientation asked for, then reports show, video complete, the reward (its id names the
 * user) and close on the main looper, and turns the activity back.
 */
public class NetRewardVideoAd {
    public interface LoadListener {
        void onLoad(NetRewardVideoAd ad);

        void onError(int code, String message);
    }

    public interface AdListener {
        void onShow();

        void onVideoComplete();

        void onReward(String transId);

        void onClose();
    }

    private static int rewards;

    private final String slotId;
    private final String userId;
    private final int orientation;

    private NetRewardVideoAd(String slotId, String userId, int orientation) {
        this.slotId = slotId;
        this.userId = userId;
        this.orientation = orientation;
    }

    public static void load(final String slotId, final String userId, final int orientation,
                            final LoadListener listener) {
        AdNetwork.load(slotId, new AdNetwork.LoadCallback() {
            @Override
            public void onLoaded() {
                listener.onLoad(new NetRewardVideoAd(slotId, userId, orientation));
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public void show(final Activity activity, final AdListener listener) {
        final int previous = activity.getRequestedOrientation();
        activity.setRequestedOrientation(orientation);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onShow();
                listener.onVideoComplete();
                listener.onReward(userId + ":" + slotId + ":" + (++rewards));
                activity.setRequestedOrientation(previous);
                listener.onClose();
            }
        });
    }
}
