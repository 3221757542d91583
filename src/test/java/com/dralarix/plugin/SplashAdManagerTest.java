/*
 * Drives SplashAdManager through groups of ad slots built from a short spec string. The static
 * AdNetwork stub is set per test to hang or fail chosen slots, and SplashEvents records the
 * listener callbacks in order. Each fetchAndShow call builds a fresh recorder and manager, loads
 * the groups, asks the proxy ad to fetch and show into the activity's container, and runs the
 * main-looper tasks that are due. Assertions then read the event list, the container's view tree,
 * and the manager's loadedAds and adGroups fields.
 */
package com.dralarix.plugin;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adnet.stub.AdNetwork;
import com.dralarix.fusionsdk.ads.download.DownloadAdConfirmListener;
import com.dralarix.fusionsdk.ads.splash.SplashAd2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashAdManagerTest {
    private SplashEvents events;
    private Activity activity;
    private FrameLayout container;
    private SplashAdManager manager;

    @Before
    public void setUp() {
        // AdNetwork keeps its hang and fail settings in static state, so they are cleared here
        // before each test.
        AdNetwork.reset();
        // Robolectric takes the activity through its lifecycle, so the container gets a window and
        // ad views can attach to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /** Groups of slots, e.g. "a b|c": slot ids (adType 5, sdkType 2, timeout 1000 ms) or a JSON slot. */
    private static List<List<AdInfo>> groups(String spec) throws Exception {
        List<List<AdInfo>> groups = new ArrayList<>();
        // "|" separates groups and spaces separate slots, with trim dropping the spaces around
        // "|", so "a b|c" gives [[a, b], [c]]. A JSON slot must contain no spaces, or the split
        // would cut it apart.
        for (String group : spec.split("\\|")) {
            List<AdInfo> slots = new ArrayList<>();
            for (String slot : group.trim().split(" ")) {
                // A JSON slot is used as written, so it carries no timeout unless it sets one.
                slots.add(new AdInfo(slot.startsWith("{") ? new JSONObject(slot)
                        : new JSONObject().put("slotId", slot).put("adType", 5).put("sdkType", 2).put("timeout", 1000)));
            }
            groups.add(slots);
        }
        return groups;
    }

    private void fetchAndShow(String spec) throws Exception {
        // A fresh recorder and an emptied container on every call let one test run several fetches
        // and assert only on the latest.
        events = new SplashEvents();
        container.removeAllViews();
        manager = new SplashAdManager(activity, events);
        manager.onAdGroupsLoaded(groups(spec));
        ((SplashAdManager.ProxySplashAd) manager.proxyAd).fetchAndShowAd(container);
        // This runs only the tasks that are due now, without moving the clock, so slot timeouts
        // stay pending until a test advances time itself.
        ShadowLooper.idleMainLooper();
    }

    /** The slot id on the shown ad's placeholder (an express ad's is inside its frame). */
    private String shownSlot() {
        // The container's first child wraps the shown ad. Its first child is either the
        // placeholder TextView or, for an express ad, a frame holding that TextView.
        View view = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        return ((TextView) (view instanceof TextView ? view : ((ViewGroup) view).getChildAt(0))).getText().toString();
    }

    private View adView(int index) {
        // Reads the adView of the SplashAdContainer at this position in loadedAds.
        return ((SplashAdContainer) manager.loadedAds.get(index)).adView;
    }

    @Test
    public void onlyTheSlotAtAdIndexIsSelectedAndTheOthersAreDestroyed() throws Exception {
        AdNetwork.hangSlot("a");
        fetchAndShow("a b c");
        // b and c have loaded, but a is still pending
        assertEquals(Arrays.asList("load"), events.list);
        assertEquals(0, container.getChildCount());

        // Advancing the clock by a's 1000 ms timeout ends a's wait, so the choice moves on to b.
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertEquals(Arrays.asList("load", "receive", "show"), events.list);
        assertEquals("b", shownSlot());
        // c loaded but its view was never attached to any parent.
        assertNull(adView(2).getParent());
    }

    @Test
    public void groupsFallThroughUntilOneLoadsOrAllFail() throws Exception {
        AdNetwork.failSlot("f1", 1);
        AdNetwork.failSlot("f2", 2);
        AdNetwork.hangSlot("h");
        // f1 and f2 both fail, so the whole first group fails and the second group's single
        // express slot is loaded and shown.
        fetchAndShow("f1 f2|{\"slotId\":\"express\",\"adType\":1,\"sdkType\":3}");
        assertEquals(Arrays.asList("load", "receive", "show"), events.list);
        assertEquals("express", shownSlot());

        // All failed: the fallback matcher answers with the latest error, here h's timeout.
        fetchAndShow("f1|h");
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertEquals(Arrays.asList("load", "error 2 -2006002 time out"), events.list);

        // No usable slot, so no error recorded: "no ad match".
        fetchAndShow("{\"slotId\":\"x\",\"adType\":5,\"sdkType\":3}");
        assertEquals(Arrays.asList("load", "error 0 -2006001 no ad match"), events.list);
    }

    @Test
    public void eventsFromAnotherSlotOrGroupAreIgnored() throws Exception {
        fetchAndShow("a b");
        assertEquals("a", shownSlot());
        AdInfo b = manager.adGroups.get(0).get(1);
        // These listeners carry the indices of slot 1 in group 0 and of slot 0 in group 1, neither
        // of which matches the shown ad a. Their show, click and close calls must therefore not
        // reach the events.
        for (SplashAdManager.SlotListener other : new SplashAdManager.SlotListener[]{
                manager.new SlotListener(0, 1, b, false), manager.new SlotListener(1, 0, b, false)}) {
            other.onAdShow();
            other.onAdClicked();
            other.onAdClosed();
        }
        assertEquals(Arrays.asList("load", "receive", "show"), events.list);

        final List<String> destroyed = new ArrayList<>();
        // An ad that loads through a listener for another group is destroyed straight away instead
        // of being kept; destroy records "late" to prove it.
        manager.new SlotListener(1, 0, b, false).onAdLoaded(new SplashAd2() {
            @Override public void showAd(ViewGroup container) { }
            @Override public void setDownloadConfirmListener(DownloadAdConfirmListener listener) { }
            @Override public void destroy() { destroyed.add("late"); }
        });
        assertEquals(Arrays.asList("late"), destroyed);
    }
}
