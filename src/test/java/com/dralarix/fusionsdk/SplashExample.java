/*
 * Runs one splash waterfall through and prints every listener callback and then up to four
 * received reports, rather than asserting. The order of calls matters: onAdGroupsLoaded must pass
 * the handle to onSplashAdLoad before fetchAd is called on it, and onAdReceive calls showAd
 * itself, so the ad is shown within the same looper idle as the fetch.
 */
package com.dralarix.fusionsdk;

import static java.util.concurrent.TimeUnit.SECONDS;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adnet.stub.AdNetwork;
import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAd2Listener;
import com.dralarix.plugin.SplashAdManager;
import com.dralarix.plugin.SplashEvents;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The splash waterfall's fetch-only library call, with the caller's part: fetchAd() loads without
 * showing, onAdReceive tells that an ad was chosen, showAd(container) shows it. The first slot is
 * made to fail, so the waterfall moves on. Prints what happens, then the reports the tracker sent
 * to a local server at the ad config's reportUrl. Run: mvn -B -ntp test -Dtest=SplashExample
 */
@RunWith(RobolectricTestRunner.class)
public class SplashExample {

    @Test
    public void run() throws Exception {
        BlockingQueue<JSONObject> reports = new LinkedBlockingQueue<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server puts each JSON report it receives into reports; it is stopped at the end.
        HttpServer server = SplashEvents.reportServer(activity, reports);
        final FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AdNetwork.reset();
        // splash-1 fails with 40002, so whatever the container shows comes from a later slot.
        AdNetwork.failSlot("splash-1", 40002);

        // A one-element array lets the anonymous listener store the handle, since a captured local
        // can't be reassigned.
        final SplashAd[] handle = new SplashAd[1];
        SplashAdManager manager = new SplashAdManager(activity, new SplashAd2Listener() {
            @Override
            public void onSplashAdLoad(SplashAd splashAd) {
                System.out.println("onSplashAdLoad: got the ad handle");
                handle[0] = splashAd;
            }

            @Override
            public void onAdReceive() {
                System.out.println("onAdReceive: an ad was chosen; the caller shows it");
                ((SplashAdManager.ProxySplashAd) handle[0]).showAd(container);
            }

            @Override
            public void onAdShow() {
                // The network's view is the first child of the root layout the container holds.
                View shown = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
                System.out.println("onAdShow: the container shows " + ((TextView) shown).getText());
            }

            @Override
            public void onAdClicked() {
                System.out.println("onAdClicked");
            }

            @Override
            public void onAdClosed() {
                System.out.println("onAdClosed: the countdown has ended");
            }

            @Override
            public void onError(int code, int sdkCode, String message) {
                System.out.println("onError " + code + " " + sdkCode + " " + message);
            }
        });
        // onSplashAdLoad must have filled handle[0] before this returns, since the next call uses
        // it with no idle in between.
        manager.onAdGroupsLoaded(FusionAdSDK.readAdGroups(activity, "YOUR_SPLASH_CODE_ID"));
        System.out.println("fetchAd()");
        ((SplashAdManager.ProxySplashAd) handle[0]).fetchAd();
        ShadowLooper.idleMainLooper();
        System.out.println("a tap on the ad");
        ((ViewGroup) container.getChildAt(0)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(5, SECONDS);

        for (int i = 0; i < 4; i++) {
            // poll waits up to 5 seconds per report and prints null for one that doesn't arrive.
            System.out.println("report received: " + reports.poll(5, SECONDS));
        }
        server.stop(0);
    }
}
