/*
 * Tests SDKBridge's message handler and getters against a freshly built game activity, with ads
 * answered by AdNetwork. Before each test, reflection resets the bridge's static rate-limit time
 * and reward-video map. The network's test settings and the recorded game scripts are also
 * cleared, because all these statics would otherwise carry over from the previous test. Ad answers
 * are posted to the main looper, so each test idles before it checks. assertGameGot then checks
 * the scripts sent to the game, in order, and consumes them.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.List;

import com.adnet.stub.AdNetwork;
import com.device.id.DeviceIdProvider;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SDKBridgeTest {
    private AppActivity activity;

    @Before
    public void startGameScreen() throws Exception {
        // A last time of -1 lets the first video request of each test pass the too-frequent check.
        setStatic("mLastTime", -1);
        ((java.util.Map<?, ?>) getStatic("mRewardVideoMap")).clear();
        AdNetwork.reset();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // setup() runs create, start and resume, so the game screen is up before each test body.
        // The next tests need that for AppActivity.app and the banner container.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static Object getStatic(String name) throws Exception {
        Field field = SDKBridge.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Field.set unboxes the Double and then allows only widening, so this works only on fields
     * declared double. A long field would throw IllegalArgumentException.
     */
    private static void setStatic(String name, double value) throws Exception {
        Field field = SDKBridge.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String game(int code) {
        // Builds only the script's start, up to the code, so it is matched as a prefix and any msg
        // or data after it is ignored. For example, game(201) matches
        // fw.sdkBridge.sendToGame({"type":"video","code":201,"msg":...
        return "fw.sdkBridge.sendToGame({\"type\":\"video\",\"code\":" + code;
    }

    private static void assertGameGot(String... prefixes) {
        List<String> scripts = Cocos2dxJavascriptJavaBridge.scripts;
        // The count is checked first so that an extra or missing script fails with the whole list
        // in the message. The list is cleared at the end, so the next check sees only newer
        // scripts.
        assertEquals(scripts.toString(), prefixes.length, scripts.size());
        for (int i = 0; i < prefixes.length; i++) {
            assertTrue(scripts.get(i), scripts.get(i).startsWith(prefixes[i]));
        }
        scripts.clear();
    }

    @Test
    public void showBannerRendersIntoTheBottomContainerAndHideBannerEmptiesIt() throws Exception {
        ViewGroup banner = (ViewGroup) getStatic("bannerContainer");
        SDKBridge.sendToSdk("{\"type\":\"showBanner\"}");
        idle();
        assertEquals(1, banner.getChildCount());
        SDKBridge.sendToSdk("{\"type\":\"hideBanner\"}");
        assertEquals(0, banner.getChildCount());

        // a render that arrives after hideBanner is not attached
        SDKBridge.sendToSdk("{\"type\":\"showBanner\"}");
        SDKBridge.sendToSdk("{\"type\":\"hideBanner\"}");
        idle();
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void videoShowsTheRewardVideoAndAnswersTheGame() throws Exception {
        String video = "{\"type\":\"video\",\"data\":{\"adUnitId\":\"YOUR_REWARD_VIDEO_CODE_ID\"}}";
        SDKBridge.sendToSdk(video);
        idle();
        assertGameGot(game(200), game(201));

        // within 3 s of the last accepted request: 201 and nothing loads
        SDKBridge.sendToSdk(video);
        idle();
        assertGameGot(game(201) + ",\"msg\":\"请求太频繁");

        // the reward preloaded the unit's next ad: the next request shows it at once
        assertTrue(((java.util.Map<?, ?>) getStatic("mRewardVideoMap")).containsKey("YOUR_REWARD_VIDEO_CODE_ID"));
        // Moves the last accepted time 3001 ms into the past, just past the 3 s window, so this
        // request is accepted without waiting in real time.
        setStatic("mLastTime", System.currentTimeMillis() - 3001);
        SDKBridge.sendToSdk(video);
        idle();
        assertGameGot(game(200), game(201));
        // an ad shows once: the shown one is no longer kept for the next request
        assertFalse(((java.util.Map<?, ?>) getStatic("mRewardVideoMap")).containsKey("YOUR_REWARD_VIDEO_CODE_ID"));

        // Resets the last time so that the request just made can't get this one rejected as too
        // frequent.
        setStatic("mLastTime", -1);
        SDKBridge.sendToSdk("{\"type\":\"video\",\"data\":{\"adUnitId\":\"NO_SUCH_UNIT\"}}");
        idle();
        assertGameGot(game(202));
    }

    @Test
    public void gameScreenAddsTheBottomBannerContainerAndHandsOnTheDeviceId() throws Exception {
        assertSame(activity, AppActivity.app);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The container is taken as the content view's last child, so it must be added after the
        // game's own views.
        FrameLayout banner = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // Reads FusionAdSDK's private static userId by reflection. DeviceIdProvider gives the same
        // id on every call for this app, so a match shows that the activity passed that id on.
        Field userId = com.dralarix.fusionsdk.FusionAdSDK.class.getDeclaredField("userId");
        userId.setAccessible(true);
        assertEquals(DeviceIdProvider.getDeviceId(activity), userId.get(null));
    }

    @Test
    public void copyWritesTheClipboardAndGetCopyStrReadsIt() {
        // No idle comes between the copy and the read, so the copy must take effect within
        // sendToSdk itself.
        SDKBridge.sendToSdk("{\"type\":\"copy\",\"data\":{\"content\":\"invite-42\"}}");
        assertEquals("invite-42", SDKBridge.getCopyStr());
    }

    @Test
    public void gettersReadTheDeviceAndTheManifest() {
        assertEquals(Build.BRAND, SDKBridge.getBrand());
        assertEquals(Build.MODEL, SDKBridge.getModel());
        assertEquals(Build.VERSION.SDK_INT, SDKBridge.getSdkVersion());
        assertEquals(Build.VERSION.RELEASE, SDKBridge.getVersion());
        assertEquals("1.0", SDKBridge.getAppVersionName());
        // An empty path lists the assets root.
        assertTrue(SDKBridge.getAssetPaths("").contains("ad_config.json"));
        assertEquals("official", SDKBridge.getChannel());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives Robolectric's connectivity manager a connected Wi-Fi network, for which the bridge
        // must report 1.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, SDKBridge.getInternetConnectionStatus());
        // For a missing key, getMetaData throws a RuntimeException whose message names the key; it
        // does not return null.
        try {
            SDKBridge.getMetaData("NO_SUCH_KEY");
            fail("a missing key throws");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("NO_SUCH_KEY"));
        }
    }

    @Test
    public void closeGameFinishesTheGameScreen() {
        SDKBridge.sendToSdk("{\"type\":\"unknown\"}");
        assertFalse(activity.isFinishing());
        SDKBridge.closeGame();
        // Runs anything closeGame posted to the main looper before the check.
        idle();
        assertTrue(activity.isFinishing());
    }
}
