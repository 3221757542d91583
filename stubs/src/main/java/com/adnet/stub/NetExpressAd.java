/*
 * load gives at least one ad, even for a count of zero or less. render answers once per call in a
 * posted task. If no listener is set when that task runs, the answer is dropped, so setAdListener
 * must come before render. destroy clears the listener, so a render still pending then never
 * answers.
 */
package com.adnet.stub;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for a network's express ad (see AdNetwork): render() builds a placeholder with a close
 * mark; being attached to a window is its show, a tap on it a click, the close mark its close.
 */
public class NetExpressAd {
    public interface LoadListener {
        void onLoad(List<NetExpressAd> ads);

        void onError(int code, String message);
    }

    public interface AdListener {
        void onRenderSuccess(View view);

        void onRenderFail(int code, String message);

        void onShow();

        void onClick(View view);

        void onClose();
    }

    public final Activity activity;
    public final int network;
    public final String slotId;
    private AdListener listener;
    private FrameLayout view;

    private NetExpressAd(Activity activity, int network, String slotId) {
        this.activity = activity;
        this.network = network;
        this.slotId = slotId;
    }

    /** Loads count ads of the slot. */
    public static void load(final Activity activity, final int network, final String slotId,
                            final int count, final LoadListener listener) {
        AdNetwork.load(slotId, new AdNetwork.LoadCallback() {
            @Override
            public void onLoaded() {
                List<NetExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(count, 1); i++) {
                    ads.add(new NetExpressAd(activity, network, slotId));
                }
                listener.onLoad(ads);
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Answers on the main looper; fails when the activity is gone. */
    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (activity.isFinishing() || activity.isDestroyed()) {
                    listener.onRenderFail(-1, "activity is finishing");
                    return;
                }
                view = new FrameLayout(activity);
                final TextView body = AdNetwork.placeholder(activity, network, slotId);
                body.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(v);
                    }
                });
                view.addView(body);
                TextView close = new TextView(activity);
                close.setText("X");
                close.setTextColor(Color.BLACK);
                close.setBackgroundColor(Color.LTGRAY);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClose();
                    }
                });
                view.addView(close, new FrameLayout.LayoutParams(60, 60, Gravity.END | Gravity.TOP));
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        view.removeOnAttachStateChangeListener(this);
                        listener.onShow();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                listener.onRenderSuccess(view);
            }
        });
    }

    public View getView() {
        return view;
    }

    public void destroy() {
        if (view != null && view.getParent() != null) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        listener = null;
    }
}
