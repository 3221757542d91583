/*
 * Answers from load always come in a task posted to the main looper, never within the caller's own
 * call. The static test settings persist until reset. A slot that is both silent and failing stays
 * silent, because the silent check runs first.
 */
package com.adnet.stub;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the ad networks behind the plugin's sdkType 2 and 3 (ad services are not rebuilt).
 * Every load answers on the main looper: an empty slot id fails with NO_FILL, a slot a test made
 * fail fails with its code, a slot a test made silent never answers, any other slot loads. Ad views
 * are solid-colour placeholders showing the slot id.
 */
public final class AdNetwork {
    public static final int NO_FILL = 40001;

    private static final Map<String, Integer> failingSlots = new HashMap<>();
    private static final Set<String> silentSlots = new HashSet<>();
    private static final Map<String, String> downloadApps = new HashMap<>();

    private AdNetwork() {
    }

    public interface LoadCallback {
        void onLoaded();

        void onError(int code, String message);
    }

    /** A test's own call: loads of this slot fail with this code. */
    public static void failSlot(String slotId, int code) {
        failingSlots.put(slotId, code);
    }

    /** A test's own call: loads of this slot never answer. */
    public static void hangSlot(String slotId) {
        silentSlots.add(slotId);
    }

    /** A test's own call: this slot's ads download this app when clicked (see NetAppDownload). */
    public static void setDownloadApp(String slotId, String appName) {
        downloadApps.put(slotId, appName);
    }

    static String downloadApp(String slotId) {
        return downloadApps.get(slotId);
    }

    public static void reset() {
        failingSlots.clear();
        silentSlots.clear();
        downloadApps.clear();
    }

    static void load(final String slotId, final LoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (silentSlots.contains(slotId)) {
                    return;
                }
                if (TextUtils.isEmpty(slotId)) {
                    callback.onError(NO_FILL, "no fill");
                } else if (failingSlots.containsKey(slotId)) {
                    callback.onError(failingSlots.get(slotId), "load failed: " + slotId);
                } else {
                    callback.onLoaded();
                }
            }
        });
    }

    /** A solid placeholder with the slot id as text; network 2 blue, network 3 green. */
    static TextView placeholder(Context context, int network, String slotId) {
        TextView view = new TextView(context);
        view.setText(slotId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(network == 2 ? 0xFF1565C0 : 0xFF2E7D32);
        view.setMinimumHeight(150);
        return view;
    }
}
