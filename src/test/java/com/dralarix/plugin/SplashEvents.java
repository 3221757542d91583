/*
 * Records each SplashAd2Listener callback as a short string in list, so a test can check the whole
 * order with one assertEquals. onSplashAdLoad also keeps the loaded ad. reportServer starts a JDK
 * HttpServer on loopback at the port and path taken from the SDK config's reportUrl. It parses
 * each request body as JSON into the caller's queue and answers 204. The caller owns the returned
 * server and must stop it.
 */
package com.dralarix.plugin;

import android.content.Context;

import com.dralarix.fusionsdk.FusionAdSDK;
import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAd2Listener;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/** Test helper: records a splash listener's events; runs a report server at the config's reportUrl. */
public class SplashEvents implements SplashAd2Listener {
    public final List<String> list = new ArrayList<>();
    public SplashAd ad;

    public static HttpServer reportServer(Context context, final BlockingQueue<JSONObject> reports) throws Exception {
        URI uri = URI.create(FusionAdSDK.readConfig(context).getString("reportUrl"));
        // If reportUrl has no explicit port, URI.getPort returns -1 and the InetSocketAddress
        // constructor throws IllegalArgumentException.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        // The handler runs on the server's thread. The queue is a BlockingQueue so the test thread
        // can wait on it for reports.
        server.createContext(uri.getPath(), exchange -> {
            try {
                reports.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // A length of -1 sends the 204 status with no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Override public void onSplashAdLoad(SplashAd splashAd) { ad = splashAd; list.add("load"); }
    @Override public void onAdReceive() { list.add("receive"); }
    @Override public void onAdShow() { list.add("show"); }
    @Override public void onAdClicked() { list.add("click"); }
    @Override public void onAdClosed() { list.add("close"); }
    /**
     * The code, sdkCode and message are joined by spaces, which gives strings such as "error 0
     * -2006001 no ad match" in the splash tests.
     */
    @Override public void onError(int code, int sdkCode, String message) { list.add("error " + code + " " + sdkCode + " " + message); }
}
