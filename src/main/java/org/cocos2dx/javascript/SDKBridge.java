/*
 * Connects the JavaScript game to Android through static methods. sendToSdk takes JSON commands
 * from the game, and sendToGame posts JSON results back by evaluating a call on the GL thread.
 * init must run first: it stores the Context used by the clipboard, metadata and device-ID
 * helpers, caches the ConnectivityManager and adds a bottom-anchored banner container to the main
 * activity. Banner commands run on the UI thread and put rendered express ads into that container.
 * Video commands show a reward video, reusing one preloaded per ad unit when present. Results
 * reach the game as code 200 for a reward, 201 for closed or throttled and 202 for an error.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.device.id.DeviceIdProvider;
import com.dywgame.wztf.R;
import com.dralarix.fusionsdk.FusionAdSDK;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAd;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAdListener;
import com.dralarix.fusionsdk.model.AdCode;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class SDKBridge {
    /**
     * Created and attached by init; banner commands replace its single child view.
     */
    private static ViewGroup bannerContainer;
    private static final int REQUEST_READ_PHONE_STATE = 1000;
    /**
     * Time of the last accepted video request in milliseconds; -1 means none yet, which the
     * throttle check treats as no limit.
     */
    private static double mLastTime = -1;
    /**
     * Set when a banner is requested and cleared when one is shown or hidden, so an express ad
     * that finishes rendering after hideBanner is dropped.
     */
    private static boolean mShowExpress = false;
    /**
     * Reward video ads loaded by preload, keyed by ad unit ID; an entry is taken out when its ad is
     * shown, since an ad shows once.
     */
    private static Map<String, RewardVideoAd> mRewardVideoMap = new HashMap<>();

    /**
     * Loads a reward video for adUnitId and stores it instead of showing it, so the next request
     * for that unit can show it at once. A later load for the same unit replaces the stored ad,
     * and a load error here sends code 202 to the game.
     */
    private static void preload(final String adUnitId) {
        AdCode adCode = new AdCode.Builder()
                .setCodeId(adUnitId)
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setUserId(getDeviceId())
                .build();
        FusionAdSDK.loadRewardVideoAd(AppActivity.app, adCode, new RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(RewardVideoAd ad) {
                mRewardVideoMap.put(adUnitId, ad);
            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onError(int code, int sdkCode, String message) {
                sendToGame("video", 202, null, "error");
            }

            @Override
            public void onAdClosed() {
                sendToGame("video", 201, null, "fail");
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onReward(String transId) {
                sendToGame("video", 200, null, "success");
            }

            @Override
            public void onVideoComplete() {

            }
        });
    }

    public static void closeGame()
    {
        AppActivity.app.finish();
    }

    /**
     * Last clipboard text read by getCopyStr; it is volatile because the UI thread writes it and
     * the calling thread reads it.
     */
    protected static volatile String copyText = "";

    /**
     * Sets the clipboard on the UI thread and returns before the write happens; mContext must be
     * the activity passed to init, since it is cast to Activity.
     */
    public static void copyText(final String content) {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ClipboardManager cbm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cbm.setText(content);
            }
        });
    }


    /**
     * A key absent from the manifest makes getMetaData throw; the default is returned then.
     */
    private static String defaultMetaValue(String key, String def) {
        String data;
        // Catching RuntimeException also covers the case where the package lookup fails, which
        // getMetaData turns into the same exception type.
        try {
            data = getMetaData(key);
        } catch (RuntimeException e) {
            data = null;
        }
        return data != null ? data : def;
    }

    public static String getAppVersionName() {
        String versionName = "";
        String packageName = mContext.getPackageName();

        try {
            PackageInfo pInfo = mContext.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }

        return versionName;
    }

    /**
     * Joins the entry names under an asset folder with commas, e.g. a folder holding a.png and
     * b.png gives "a.png,b.png"; an empty folder or a read error gives an empty string.
     */
    public static String getAssetPaths(String path)
    {
        try {
            return TextUtils.join(",",mContext.getAssets().list(path));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getChannel() {
        // Falls back to "self" when the manifest has no CHANNEL_NAME entry.
        return defaultMetaValue("CHANNEL_NAME", "self");
    }

    /**
     * Reads the clipboard on the UI thread, waits 100 ms on the caller's thread, then returns
     * whatever copyText holds at that moment. When the clipboard holds no text, copyText keeps its
     * earlier value.
     */
    public static String getCopyStr() {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ClipboardManager cbm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cbm == null) {
                    Log.i("cp", "clipboardManager==null");
                }
                if(cbm.getText() != null)
                    copyText = cbm.getText().toString();
                System.out.println("in the run === " + copyText);
            }
        });


        SystemClock.sleep(100);
        System.out.println("复制信息 === " + copyText);
        return copyText;
    }

    public static String getDeviceId() {
        return DeviceIdProvider.getDeviceId(mContext);
    }

    /**
     * Returns 1 for Wi-Fi, 2 for a connected mobile network without Wi-Fi, and 0 when neither is
     * connected or init has not run.
     */
    public static int getInternetConnectionStatus()
    {
        if(isLocalWiFiAvailable())
            return 1;

        if(isInternetConnectionAvailable())
            return 2;

        return 0;
    }

    /**
     * Looks up key in the app's manifest meta-data and returns its value as a string, e.g. an
     * integer entry 5 comes back as "5". A missing key or a missing meta-data bundle throws
     * RuntimeException instead of returning null.
     */
    public static String getMetaData(String key) {

        Log.i("getMetaData", key);

        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo ai;
        Object value = null;
        try {
            ai = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

            if (ai != null && ai.metaData != null) {
                value = ai.metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not read the name in the manifest file.", e);
        }
        if (value == null) {
            throw new RuntimeException("The name '" + key
                    + "' is not defined in the manifest file's meta data.");
        }

        Log.i("getMetaData", value.toString());

        return value.toString();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getVersion(){
        return Build.VERSION.RELEASE;
    }

    static Context mContext = null;
    static ConnectivityManager mConnManager = null;

    /**
     * Must be called with the running activity before other bridge calls, because copyText and
     * getCopyStr cast mContext to Activity. Each call adds another banner container to
     * AppActivity.app's content view.
     */
    public static void init(Context context) {
        mContext = context;

        mConnManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        bannerContainer = new FrameLayout(AppActivity.app);
        // Wrap-content size with BOTTOM gravity places the container at the bottom edge, over the
        // game view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);

        bannerContainer.setBackgroundColor(AppActivity.app.getResources().getColor(R.color.none_color));

        AppActivity.app.addContentView(bannerContainer, params);

        FusionAdSDK.setUserId(getDeviceId());
    }

    /**
     * True when Wi-Fi or a mobile network is connected. Any exception from the mobile lookup, such
     * as a null result on a device with no mobile network, counts as not connected.
     */
    public static boolean isInternetConnectionAvailable() {

        if (mConnManager == null) {
            return false;
        }

        if (isLocalWiFiAvailable()) {
            return true;
        }

        try {
            NetworkInfo.State state = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (NetworkInfo.State.CONNECTED == state) {
                return true;
            }
        } catch (Exception exception) {
        }

        return false;
    }

    public static boolean isLocalWiFiAvailable() {
        if (mConnManager == null) {
            return false;
        }

        NetworkInfo.State state = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        if (NetworkInfo.State.CONNECTED == state) {
            return true;
        }

        return false;
    }

    /**
     * Builds a JSON object with type, code and msg and evaluates fw.sdkBridge.sendToGame with it
     * on the GL thread, where the script engine runs. Any exception is swallowed, so nothing
     * reaches the game in that case.
     */
    public static void sendToGame(final String type, final int code, final Object data, final String msg) {
        try{
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("code", code);
            json.put("msg", msg);

            // A null data leaves the key out entirely instead of sending null.
            if(data != null){
                json.put("data", data);
            }

            Log.i("message", json.toString());
            AppActivity.app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("fw.sdkBridge.sendToGame(" + json.toString() + ")");
                }
            });
        }catch(Exception e){

        }
    }

    /**
     * Parses a JSON command of the form {type, data} from the game and dispatches on type; unknown
     * types are ignored. Any exception, including a missing data object or field for copy and
     * video, is caught and only logged.
     */
    public static void sendToSdk(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String type = json.optString("type");
            JSONObject data = json.optJSONObject("data");

            switch (type) {
                case "showBanner":

                    AppActivity.app.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The request is marked live before loading, so a hideBanner that
                            // arrives during the load cancels the display.
                            mShowExpress = true;

                            AdCode adCode = new AdCode.Builder()
                                    .setCodeId("YOUR_EXPRESS_CODE_ID")
                                    .setAdCount(1)
                                    .build();

                            FusionAdSDK.loadNativeExpressAd(AppActivity.app, adCode, new NativeExpressAdListener() {
                                @Override
                                public void onNativeExpressAdLoad(List<NativeExpressAd> list) {
                                    // Only the first ad is rendered, matching the requested count
                                    // of one; it is displayed in onRenderSuccess.
                                    NativeExpressAd nativeExpressAd = list.get(0);
                                    nativeExpressAd.render();
                                }

                                @Override
                                public void onRenderSuccess(final NativeExpressAd nativeExpressAd) {
                                    if (mShowExpress) {
                                        // Clearing the flag means a second render success for the
                                        // same request does not replace the shown view.
                                        mShowExpress = false;
                                        bannerContainer.removeAllViews();
                                        View adView = nativeExpressAd.getNativeExpressView();
                                        bannerContainer.addView(adView);
                                    }
                                }

                                @Override
                                public void onAdShow(NativeExpressAd nativeExpressAd) {

                                }

                                @Override
                                public void onRenderFail(NativeExpressAd nativeExpressAd) {

                                }

                                @Override
                                public void onError(int code, int sdkCode, String message) {

                                }

                                @Override
                                public void onAdClicked(NativeExpressAd nativeExpressAd, View view) {

                                }

                                @Override
                                public void onAdClosed(NativeExpressAd nativeExpressAd) {

                                }
                            });
                        }
                    });
                    break;

                case "hideBanner":
                    AppActivity.app.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mShowExpress = false;
                            bannerContainer.removeAllViews();
                        }
                    });
                    break;

                case "copy":

                    String content = data.getString("content");
                    copyText(content);
                    break;

                case "video":

                    // A request within 3000 ms of the last accepted one is rejected with code 201,
                    // e.g. last at 10000 and now 12500 is rejected, while now 13001 is accepted.
                    // Rejected requests do not move mLastTime.
                    if (mLastTime > 0 && (System.currentTimeMillis() - mLastTime) <= 3000) {
                        sendToGame("video", 201, null, "请求太频繁,请稍后再试");
                        return;
                    }

                    mLastTime = System.currentTimeMillis();

                    final String adUnitId = data.getString("adUnitId");

                    // A preloaded ad is shown directly, and its events reach the game through the
                    // preload listener.
                    if(mRewardVideoMap.containsKey(adUnitId)){
                        // After this the map holds nothing for the unit, and the preload listener
                        // does not refill it, so the next request loads directly.
                        mRewardVideoMap.remove(adUnitId).show(AppActivity.app);
                    }

                    else{
                        AdCode adCode = new AdCode.Builder()
                                .setCodeId(adUnitId)
                                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                .setUserId(getDeviceId())
                                .build();

                        FusionAdSDK.loadRewardVideoAd(AppActivity.app, adCode, new RewardVideoAdListener() {
                            @Override
                            public void onAdShow() {

                            }

                            @Override
                            public void onError(int code, int sdkCode, String message) {
                                    sendToGame("video", 202, null, "请稍后再试");
                            }

                            @Override
                            public void onAdClosed() {
                                sendToGame("video", 201, null, "请稍后再试");
                            }

                            @Override
                            public void onAdClicked() {

                            }

                            @Override
                            public void onReward(String transId) {
                                sendToGame("video", 200, null, "success");
                                // After a reward, another ad for the same unit is loaded in the
                                // background so the next request can show it without waiting.
                                preload(adUnitId);
                            }

                            @Override
                            public void onVideoComplete() {
                            }

                            @Override
                            public void onRewardVideoAdLoad(RewardVideoAd rewardVideoAd) {
                                rewardVideoAd.show(AppActivity.app);
                            }
                        });
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
