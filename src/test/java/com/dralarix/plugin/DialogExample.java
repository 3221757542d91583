/*
 * Runs DialogNativeExpressAd once and prints its callbacks. The Dispatcher receives errors,
 * lifecycle events and download events, and on notifyReady it shows the ad's dialog, so loading
 * leads straight to display. The steps then tap the ad, press back and tap the close button,
 * printing whether the dialog is still showing.
 */
package com.dralarix.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.adnet.stub.AdNetwork;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's dialog example, printing what happens: mvn -B -ntp test -Dtest=DialogExample
 */
@RunWith(RobolectricTestRunner.class)
public class DialogExample {

    /** The dispatcher's part: hears errors and the ad's events, and shows the ad once it is ready. */
    static class Dispatcher implements AdErrorListener, AdDispatcher.Callback, DownloadEventListener {
        public void onError(int sdkType, int code, String message) {
            say("error " + code + ": " + message);
        }

        public void notifyReady(NativeAdBase ad) {
            // Showing from here displays the ad as soon as it is ready, on the activity the ad was
            // built with.
            say("ready: showing the dialog");
            ((DialogNativeExpressAd) ad).show(ad.activity);
        }

        public void notifyShown() {
            say("shown");
        }

        public void notifyClicked() {
            say("clicked");
        }

        public void notifyClosed() {
            say("closed");
        }

        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            say("downloaded " + fileName);
        }

        public void onInstalled(String fileName, String appName) {
            say("installed " + appName);
        }
    }

    static void say(String line) {
        System.out.println(line);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stand-in network: this slot's ad is a download ad.
        AdNetwork.setDownloadApp("dialog-1", "Demo Game");
        AdInfo adInfo = new AdInfo(new JSONObject(
                "{\"slotId\": \"dialog-1\", \"adType\": 1, \"sdkType\": 3, \"renderType\": 2}"));
        Dispatcher dispatcher = new Dispatcher();
        DialogNativeExpressAd ad = new DialogNativeExpressAd(activity, adInfo, dispatcher);
        // The same object also hears download finish and install.
        ad.downloadListener = dispatcher;
        ad.loadAd();
        // Load callbacks, including notifyReady and the show it triggers, run here.
        shadowOf(Looper.getMainLooper()).idle();

        say("the user taps the ad");
        ad.nativeAd.getNativeExpressView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back doesn't dismiss the dialog, so the next line prints true.
        ad.dialog.onBackPressed();
        say("after back: dialog showing = " + ad.dialog.isShowing());
        say("the user taps the close button");
        ((ViewGroup) ad.nativeAd.getNativeExpressView().getParent()).getChildAt(1).performClick();
        say("dialog showing = " + ad.dialog.isShowing());
    }
}
