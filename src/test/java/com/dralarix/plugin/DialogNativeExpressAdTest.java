/*
 * Tests DialogNativeExpressAd's dialog display and its error codes. load builds an ad from a slot
 * JSON, sets Dispatchers as its error, event and download listeners, loads it and idles the
 * looper. Every Dispatcher appends to the same events list, so a test reads one combined sequence.
 */
package com.dralarix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adnet.stub.AdNetwork;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogNativeExpressAdTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private DialogNativeExpressAd load(String slot) throws Exception {
        DialogNativeExpressAd ad = new DialogNativeExpressAd(activity, new AdInfo(new JSONObject(slot)),
                new Dispatcher());
        // A second Dispatcher instance, but it writes to the same outer events list.
        ad.downloadListener = new Dispatcher();
        ad.loadAd();
        idle();
        return ad;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readyAdShowsInADialogThatOnlyItsCloseButtonDismisses() throws Exception {
        AdNetwork.setDownloadApp("dialog-1", "Game");
        // self-rendered, then express: a click on either is a download
        for (String slot : new String[]{"{slotId: 'dialog-1', sdkType: 3, renderType: 2}",
                "{slotId: 'dialog-1', sdkType: 3, renderType: 1}"}) {
            events.clear();
            DialogNativeExpressAd ad = load(slot);
            ad.show(activity);
            idle();
            View adView = ad.nativeAd.getNativeExpressView();
            View close = ((ViewGroup) adView.getParent()).getChildAt(1);
            assertTrue(close instanceof CloseButtonView);
            // The close button is 25 dp high, compared in pixels through ErrorUtils.dpToPx.
            assertEquals(ErrorUtils.dpToPx(activity, 25), close.getLayoutParams().height);
            (slot.contains("renderType: 1") ? ((ViewGroup) adView).getChildAt(0) : adView).performClick();
            idle();
            ad.dialog.onBackPressed();
            // Back leaves the dialog open; only the close click below dismisses it.
            assertTrue(ad.dialog.isShowing());
            close.performClick();
            assertFalse(ad.dialog.isShowing());
            // Both layouts give the same sequence, download and install included, because dialog-1
            // is set as a download of "Game".
            assertEquals(List.of("ready", "shown", "clicked", "finished Game.apk Game", "installed Game",
                    "closed"), events);
        }
    }

    @Test
    public void errorsReachTheListenerWithTheirCodes() throws Exception {
        // Each load gives one error, asserted in order at the end: sdkType 5 gives -1002004001 and
        // renderType 3 gives -1002004002.
        load("{slotId: 'd', sdkType: 5, renderType: 1}");
        load("{slotId: 'd', sdkType: 3, renderType: 3}");
        // The empty slotId fails with 40001, and destroy afterwards adds no event.
        load("{slotId: '', sdkType: 2, renderType: 1}").destroy(); // nothing loaded to destroy
        new DialogNativeExpressAd(activity, new AdInfo(new JSONObject("{}")), new Dispatcher())
                .onNativeExpressAdLoad(Collections.emptyList());
        // With the activity finishing, both later loads give -1002004004, whether sdkType is 2 or
        // 3.
        activity.finish();
        load("{slotId: 'd', sdkType: 2, renderType: 1}");
        load("{slotId: 'd', sdkType: 3, renderType: 2}");
        assertEquals(List.of("error -1002004001", "error -1002004002", "error 40001", "error -1002004003",
                "error -1002004004", "error -1002004004"), events);
    }

    private class Dispatcher implements AdErrorListener, AdDispatcher.Callback, DownloadEventListener {
        public void onError(int sdkType, int code, String message) {
            events.add("error " + code);
        }

        public void notifyReady(NativeAdBase ad) {
            events.add("ready");
        }

        public void notifyShown() {
            events.add("shown");
        }

        public void notifyClicked() {
            events.add("clicked");
        }

        public void notifyClosed() {
            events.add("closed");
        }

        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            events.add("finished " + fileName + " " + appName);
        }

        public void onInstalled(String fileName, String appName) {
            events.add("installed " + appName);
        }
    }
}
