/*
 * Builds each event's JSON body on the calling thread and posts it from one daemon thread, so
 * reports go out in call order and never keep the process alive. The body takes the slot's track
 * params for that event, and the sending thread rereads the config for the URL each time. Every
 * failure, from building the body to the HTTP exchange, is swallowed, so reporting never reaches
 * the caller.
 */
package com.dralarix.plugin;

import android.app.Activity;
import android.content.Context;

import com.dralarix.fusionsdk.FusionAdSDK;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Reports ad events (1 loaded, 2 shown, 3 clicked, 4 download finished, 5 installed, 7 error) as
 * a JSON POST {event, slotId, sdkType, params, code, message} to the ad config's "reportUrl", one
 * at a time off the main thread. Without a reportUrl nothing is sent.
 */
public class AdTracker {
    /**
     * With one thread, a slow post delays every report queued behind it, by up to the 5 s connect
     * and 5 s read timeouts.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ad-tracker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void report(Activity activity, int event, AdInfo adInfo) {
        // putOpt skips null values, so this form sends no code or message keys.
        report(activity, event, adInfo, null, null);
    }

    public static void report(Activity activity, int event, AdInfo adInfo, String code, String message) {
        // Only the application context reaches the background task, so queued reports do not hold
        // the activity.
        final Context context = activity.getApplicationContext();
        // The params are copied into the body now, so values added to adInfo after this call are
        // not sent with this event.
        Map<String, Object> params = adInfo.trackParams.get(event);
        final JSONObject body = new JSONObject();
        try {
            body.put("event", event).put("slotId", adInfo.slotId).put("sdkType", adInfo.sdkType)
                    .put("params", new JSONObject(params == null ? new HashMap<>() : params))
                    .putOpt("code", code).putOpt("message", message);
        } catch (Exception ignored) {
        }
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // optString gives an empty string for a missing key, which ends the task
                    // without a connection.
                    String url = FusionAdSDK.readConfig(context).optString("reportUrl");
                    if (url.isEmpty()) {
                        return;
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // Asking for the response code completes the exchange; the code itself is not
                    // used.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        });
    }
}
