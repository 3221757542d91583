/*
 * Robolectric tests of FusionAdSDK loading native express and reward video ads, and of its errors
 * for unknown code ids and failed slots. One Recorder listens for both ad kinds, turning each
 * callback into a string in events and keeping loaded ads in expressAds and rewardAds, so each
 * test asserts on the whole ordered event list. Callbacks need the main looper to run, so each
 * test idles it before checking.
 */
package com.dralarix.fusionsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adnet.stub.AdNetwork;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAd;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAdListener;
import com.dralarix.fusionsdk.model.AdCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FusionAdSDKTest {
    /**
     * Field initializers run per test method under JUnit, so each test gets a fresh activity and
     * empty lists.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    private final List<NativeExpressAd> expressAds = new ArrayList<>();
    private final List<RewardVideoAd> rewardAds = new ArrayList<>();
    private final Recorder recorder = new Recorder();

    private static AdCode.Builder code(String codeId) {
        return new AdCode.Builder().setCodeId(codeId);
    }

    private static void idle() {
        // Runs everything queued on the main looper; the assertions need this after each load,
        // render, attach and show.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nativeExpressAdsLoadRenderAndReportShowClickClose() {
        // adCount 2 asks for two ads, and two must be loaded once the looper idles.
        FusionAdSDK.loadNativeExpressAd(activity, code("YOUR_EXPRESS_CODE_ID").setAdCount(2).build(), recorder);
        idle();
        assertEquals(2, expressAds.size());
        expressAds.get(0).render();
        idle();
        ViewGroup view = (ViewGroup) expressAds.get(0).getNativeExpressView();
        // The show event is recorded only after the view is attached and the looper has run.
        activity.setContentView(view);
        idle();
        // Child 0 is the ad content and child 1 the close control, as the click then close events
        // show.
        view.getChildAt(0).performClick();
        view.getChildAt(1).performClick();
        // "render null" because the view had no parent yet when onRenderSuccess ran.
        assertEquals(List.of("render null", "show", "click", "close"), events);
    }

    @Test
    public void rewardVideoTakesTheUserIdAndOrientationThroughItsEvents() {
        // A global user id, used by a load whose AdCode sets none.
        FusionAdSDK.setUserId("kept");
        FusionAdSDK.loadRewardVideoAd(activity, code("YOUR_REWARD_VIDEO_CODE_ID")
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).build(), recorder);
        // Its own user id replaces the global one for this ad.
        FusionAdSDK.loadRewardVideoAd(activity, code("YOUR_REWARD_VIDEO_CODE_ID").setUserId("own").build(),
                recorder);
        idle();
        rewardAds.get(0).show(activity);
        // show applies the requested orientation at once; after the looper runs it is back to
        // unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        rewardAds.get(1).show(activity);
        idle();
        // Each reward carries its ad's user id: kept for the first ad, own for the second.
        assertEquals(List.of("show", "complete", "reward kept:reward-1", "closed",
                "show", "complete", "reward own:reward-1", "closed"), events);
    }

    @Test
    public void unknownCodeIdsAndFailedLoadsEndInOnError() {
        // Both slots are made to fail: banner-1 with NO_FILL and reward-1 with 50001.
        AdNetwork.failSlot("banner-1", AdNetwork.NO_FILL);
        AdNetwork.failSlot("reward-1", 50001);
        FusionAdSDK.loadNativeExpressAd(activity, code("NO_SUCH_CODE_ID").build(), recorder);
        FusionAdSDK.loadRewardVideoAd(activity, code("NO_SUCH_CODE_ID").build(), recorder);
        FusionAdSDK.loadNativeExpressAd(activity, code("YOUR_EXPRESS_CODE_ID").build(), recorder);
        FusionAdSDK.loadRewardVideoAd(activity, code("YOUR_REWARD_VIDEO_CODE_ID").build(), recorder);
        idle();
        // Clears the slot failures held in AdNetwork's static state, so they don't reach later
        // tests.
        AdNetwork.reset();
        // Unknown code ids give code 0 with sdkCode -1; the failed slots give code 3 with 40001
        // and code 2 with the set 50001, in call order.
        assertEquals(List.of("error 0 -1", "error 0 -1", "error 3 40001", "error 2 50001"), events);
    }

    private class Recorder implements NativeExpressAdListener, RewardVideoAdListener {
        public void onNativeExpressAdLoad(List<NativeExpressAd> ads) {
            expressAds.addAll(ads);
        }

        public void onRenderSuccess(NativeExpressAd ad) {
            // The parent is recorded so a test can see whether the view was attached when
            // rendering finished.
            events.add("render " + ad.getNativeExpressView().getParent());
        }

        public void onRenderFail(NativeExpressAd ad) {
            events.add("render fail");
        }

        public void onAdShow(NativeExpressAd ad) {
            events.add("show");
        }

        public void onAdClicked(NativeExpressAd ad, View view) {
            events.add("click");
        }

        public void onAdClosed(NativeExpressAd ad) {
            events.add("close");
        }

        public void onError(int code, int sdkCode, String message) {
            events.add("error " + code + " " + sdkCode);
        }

        public void onRewardVideoAdLoad(RewardVideoAd ad) {
            rewardAds.add(ad);
        }

        public void onAdShow() {
            events.add("show");
        }

        /**
         * Reward clicks aren't recorded; no test here clicks a reward ad.
         */
        public void onAdClicked() {
        }

        public void onAdClosed() {
            events.add("closed");
        }

        public void onReward(String transId) {
            // Only the part before the last colon is kept, so a transId "kept:reward-1:x" is
            // recorded as "kept:reward-1".
            events.add("reward " + transId.substring(0, transId.lastIndexOf(':')));
        }

        public void onVideoComplete() {
            events.add("complete");
        }
    }
}
