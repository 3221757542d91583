/*
 * Robolectric tests of the splash path: loading through FusionAdSDK or a SplashAdManager, the
 * listener events kept in SplashEvents, and the reports received by a local server that setUp
 * starts and tearDown stops. Each report lands as JSON in the reports queue and is compared by its
 * event number and slotId. AdNetwork is reset before each test because one test marks a slot as a
 * download ad. The container sits 100 px below the window top, so the touch points in a report can
 * be checked after conversion to the container.
 */
package com.dralarix.fusionsdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adnet.stub.AdNetwork;
import com.dralarix.fusionsdk.ads.download.ApkDownloadScene;
import com.dralarix.fusionsdk.ads.download.DownloadAdConfirmCallBack;
import com.dralarix.fusionsdk.model.AdCode;
import com.dralarix.plugin.Constants;
import com.dralarix.plugin.SplashAdManager;
import com.dralarix.plugin.SplashEvents;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class FusionAdSDKSplashTest {
    private static final String CODE = "YOUR_SPLASH_CODE_ID";
    private final SplashEvents events = new SplashEvents();
    /**
     * The report server fills this queue from its own thread; reports(count) reads it with a
     * timeout.
     */
    private final BlockingQueue<JSONObject> reports = new LinkedBlockingQueue<>();
    private Activity activity;
    private FrameLayout container;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        AdNetwork.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // -1 in both directions is MATCH_PARENT; the 100 px top margin is the offset the tap's
        // reported points are checked against.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.topMargin = 100;
        activity.setContentView(container, params);
        server = SplashEvents.reportServer(activity, reports);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges, so the next test can
        // start its own.
        server.stop(0);
    }

    private void loadSplash() {
        FusionAdSDK.loadSplashAd(activity, new AdCode.Builder().setCodeId(CODE).build(), container, events);
        // Runs the main-looper work the load posts, so the load and show have happened when this
        // returns.
        ShadowLooper.idleMainLooper();
    }

    /** The shown ad's network view (root layout's first child). */
    private TextView adView() {
        return (TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }

    /** The next count reports, in the order sent. */
    private List<JSONObject> reports(int count) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        while (list.size() < count) {
            // Reports come over HTTP from another thread, so each gets up to 5 seconds; one that
            // doesn't arrive fails the test, listing the ones received so far.
            JSONObject report = reports.poll(5, SECONDS);
            assertTrue("reports so far: " + list, report != null);
            list.add(report);
        }
        return list;
    }

    private static String events(List<JSONObject> reports) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (JSONObject report : reports) {
            // E.g. event 3 for slot splash-1 is written "3splash-1", and reports are space-joined.
            sb.append(report.getInt("event")).append(report.getString("slotId")).append(' ');
        }
        return sb.toString().trim();
    }

    /** A touch down at (40, 200) and up at (44, 206) on the window: 100 px higher on the container. */
    private void tap() {
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        // Both events go through the decor view, so the ad gets them by normal touch dispatch;
        // moving 4 and 6 px keeps the down and up points apart in the report.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 200, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 44, 206, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fetchesAndShowsTheFirstSlotInTheContainer() throws Exception {
        loadSplash();
        // No receive step appears, since loadSplash shows the ad in the container right away.
        assertEquals(Arrays.asList("load", "show"), events.list);
        assertEquals(1, container.getChildCount());
        assertEquals("splash-1", adView().getText().toString());

        // A click's touch points go into its report; a quick repeat is reported, not forwarded.
        tap();
        tap();
        assertEquals(Arrays.asList("load", "show", "click"), events.list);
        List<JSONObject> sent = reports(4);
        assertEquals("2splash-1 1splash-1 3splash-1 3splash-1", events(sent));
        // The third report carries the touch points, which are the window points less the
        // container's 100 px margin.
        JSONObject params = sent.get(2).getJSONObject("params");
        assertEquals("40 100 44 106", params.getInt(Constants.CLICK_DOWN_X) + " " + params.getInt(Constants.CLICK_DOWN_Y)
                + " " + params.getInt(Constants.CLICK_UP_X) + " " + params.getInt(Constants.CLICK_UP_Y));

        // The close view ends it; the countdown's own close later is not passed on again.
        ViewGroup content = (ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(1);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(Arrays.asList("load", "show", "click", "close"), events.list);
        // Advances the main looper's clock 10 seconds so delayed countdown work runs before the
        // count is checked.
        ShadowLooper.idleMainLooper(10, SECONDS);
        assertEquals(4, events.list.size());
    }

    @Test
    public void fetchesOnlyThenShowsWhenAsked() throws Exception {
        SplashAdManager manager = new SplashAdManager(activity, events);
        // The ad groups go to the manager directly, without loadSplashAd; events.ad must then hold
        // a ProxySplashAd, as the cast requires.
        manager.onAdGroupsLoaded(FusionAdSDK.readAdGroups(activity, CODE));
        SplashAdManager.ProxySplashAd proxy = (SplashAdManager.ProxySplashAd) events.ad;
        proxy.fetchAd();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("load", "receive"), events.list);
        // fetchAd alone puts nothing in the container; only showAd does.
        assertEquals(0, container.getChildCount());

        proxy.showAd(container);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("load", "receive", "show"), events.list);
        assertEquals("splash-1", adView().getText().toString());
    }

    @Test
    public void aDownloadAdAsksForConfirmationFirst() throws Exception {
        // Marks splash-1 as a download ad, so a click asks the confirm listener before any
        // download.
        AdNetwork.setDownloadApp("splash-1", "Game");
        loadSplash();
        final List<DownloadAdConfirmCallBack> asked = new ArrayList<>();
        // Each click's callback is kept, so the test can answer the first with cancel and the
        // second with confirm.
        events.ad.setDownloadConfirmListener((confirmActivity, scene, message, callBack) -> {
            assertEquals(ApkDownloadScene.SCENES_AD_OR_NATIVE_LANDING_PAGE, scene);
            asked.add(callBack);
        });
        adView().performClick();
        asked.get(0).onCancel();
        // The gap lets any work the cancel posts run before the second click.
        ShadowLooper.idleMainLooper(2, SECONDS);
        adView().performClick();
        asked.get(1).onConfirm();
        ShadowLooper.idleMainLooper();
        // Reports go out in order: a download after the cancel would come before these.
        assertEquals("2splash-1 1splash-1 3splash-1 3splash-1 4splash-1 5splash-1", events(reports(6)));
    }
}
