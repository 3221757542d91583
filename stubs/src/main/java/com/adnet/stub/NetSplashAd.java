/*
 * Nothing loads until fetchAdOnly is called, and nothing shows until the caller attaches the
 * loaded view. destroy nulls the listener and removes posted ticks, so later answers, ticks and
 * clicks are dropped. Without a confirm listener, a click on a download ad starts the download at
 * once, and a cancel does nothing. Detaching the view does not stop the countdown.
 */
package com.adnet.stub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * STAND-IN for a network's splash ad (see AdNetwork): fetchAdOnly() loads it and hands over its
 * placeholder view. Being attached to a window is its show, which starts a countdown that ticks
 * each second and closes the ad at its end; a tap is a click. A download ad (AdNetwork.setDownloadApp)
 * downloads on a click, after asking the confirm listener if one is set; the download then
 * reports finished and installed.
 */
public class NetSplashAd {
    public static final long COUNTDOWN_MS = 5000;
    public static final int SCENE_AD = 1;

    public interface Listener extends NetAppDownload.Listener {
        void onLoaded(View view);

        void onError(int code, String message);

        void onShow();

        void onTick(long millisUntilFinished);

        void onClick();

        void onClose();
    }

    public interface DownloadConfirmListener {
        void onDownloadConfirm(Activity activity, int scene, String message, DownloadConfirmCallback callback);
    }

    public interface DownloadConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    private final Activity activity;
    private final int network;
    private final String slotId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private DownloadConfirmListener confirmListener;
    private View view;
    private long remaining = COUNTDOWN_MS;

    public NetSplashAd(Activity activity, int network, String slotId, Listener listener) {
        this.activity = activity;
        this.network = network;
        this.slotId = slotId;
        this.listener = listener;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (listener == null) {
                return;
            }
            if (remaining <= 0) {
                listener.onClose();
                return;
            }
            listener.onTick(remaining);
            remaining -= 1000;
            handler.postDelayed(this, 1000);
        }
    };

    public void fetchAdOnly() {
        AdNetwork.load(slotId, new AdNetwork.LoadCallback() {
            @Override
            public void onLoaded() {
                if (listener == null) {
                    return;
                }
                view = AdNetwork.placeholder(activity, network, slotId);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click();
                    }
                });
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        if (listener != null) {
                            listener.onShow();
                            tick.run();
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                listener.onLoaded(view);
            }

            @Override
            public void onError(int code, String message) {
                if (listener != null) {
                    listener.onError(code, message);
                }
            }
        });
    }

    private void click() {
        if (listener == null) {
            return;
        }
        listener.onClick();
        String appName = AdNetwork.downloadApp(slotId);
        if (appName == null) {
            return;
        }
        DownloadConfirmCallback download = new DownloadConfirmCallback() {
            @Override
            public void onConfirm() {
                NetAppDownload.clicked(slotId, listener);
            }

            @Override
            public void onCancel() {
            }
        };
        if (confirmListener != null) {
            confirmListener.onDownloadConfirm(activity, SCENE_AD, "Download " + appName + "?", download);
        } else {
            download.onConfirm();
        }
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
