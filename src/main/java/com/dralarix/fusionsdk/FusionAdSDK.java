/*
 * Reads the app's ad config from its assets and starts each kind of ad load from it. A splash load
 * turns the code id's entry into groups of slots and gives them to a SplashAdManager, whose
 * listener is bridged to the app's SplashAdListener. Native express and reward video loads use
 * only the first slot of the first group. The config is reread from the asset on every load, and
 * AdTracker rereads it for its report URL. Config failures reach the app's listener as onError
 * instead of being thrown, so each load method returns normally.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.adnet.stub.NetRewardVideoAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAd;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAdListener;
import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAd2Listener;
import com.dralarix.fusionsdk.ads.splash.SplashAdListener;
import com.dralarix.fusionsdk.model.AdCode;
import com.dralarix.plugin.AdInfo;
import com.dralarix.plugin.NativeAdLoader;
import com.dralarix.plugin.NativeAdLoaderType2;
import com.dralarix.plugin.NativeAdLoaderType3;
import com.dralarix.plugin.SplashAdManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad SDK's entry: each load reads the code id's slots from the ad config in the app's assets
 * (CONFIG_FILE: code id → groups of slots) and hands them to the plugin.
 */
public class FusionAdSDK {
    /**
     * Asset name opened by readConfig; the file holds one JSON object whose keys are code ids and
     * whose values are arrays of arrays of slot objects.
     */
    public static final String CONFIG_FILE = "ad_config.json";

    /**
     * Fallback user id for reward video loads whose AdCode carries no user id; being static, one
     * value serves every load until setUserId replaces it.
     */
    static String userId;

    public static void setUserId(String userId) {
        FusionAdSDK.userId = userId;
    }

    /**
     * Runs the splash waterfall of the code id's groups and shows the chosen ad in container; the
     * listener gets the ad handle, its show, click and close, or the error (-2006003 when the code
     * id has no entry or the config can't be read).
     */
    public static void loadSplashAd(Activity activity, AdCode adCode, ViewGroup container,
                                    final SplashAdListener listener) {
        // The manager is built before the config is read so that config failures can also be
        // handed to manager.onLoadError.
        SplashAdManager manager = new SplashAdManager(activity, new SplashAd2Listener() {
            // onAdReceive has no counterpart in SplashAdListener, so it is dropped here; the other
            // callbacks pass through with their arguments unchanged.
            @Override
            public void onAdReceive() {
            }

            @Override
            public void onSplashAdLoad(SplashAd splashAd) {
                listener.onSplashAdLoad(splashAd);
            }

            @Override
            public void onAdShow() {
                listener.onAdShow();
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            @Override
            public void onError(int code, int sdkCode, String message) {
                listener.onError(code, sdkCode, message);
            }
        });
        List<List<AdInfo>> groups;
        // Any exception from reading or parsing, e.g. a missing asset, malformed JSON or a group
        // that is not an array, ends the load here with -2006003 and the exception's message.
        try {
            groups = readAdGroups(activity, adCode.getCodeId());
        } catch (Exception e) {
            manager.onLoadError(-2006003, "ad config unreadable: " + e.getMessage());
            return;
        }
        // A null result means the config was read but has no array under this code id; it uses the
        // same code as an unreadable config and differs only in its message.
        if (groups == null) {
            manager.onLoadError(-2006003, "no ad config for code id " + adCode.getCodeId());
            return;
        }
        // The groups must be handed over before fetchAndShowAd, which then runs over them and
        // shows the result in container.
        manager.onAdGroupsLoaded(groups);
        ((SplashAdManager.ProxySplashAd) manager.proxyAd).fetchAndShowAd(container);
    }

    /**
     * Opens and parses the whole asset on each call, with nothing cached; try-with-resources
     * closes the stream even when reading fails.
     */
    public static JSONObject readConfig(Context context) throws Exception {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /**
     * The code id's groups of slots, or null when the config has no entry for it; throws when the
     * config can't be read.
     */
    static List<List<AdInfo>> readAdGroups(Context context, String codeId) throws Exception {
        // optJSONArray yields null both when the key is missing and when its value is not an
        // array, so either case reads as no entry.
        JSONArray groups = readConfig(context).optJSONArray(codeId);
        if (groups == null) {
            return null;
        }
        // Groups and their slots keep the config's order, which is the order they are handed to
        // the manager in.
        List<List<AdInfo>> result = new ArrayList<>();
        for (int i = 0; i < groups.length(); i++) {
            // getJSONArray and getJSONObject throw on an element of the wrong type, so one bad
            // slot fails the whole read instead of being skipped.
            JSONArray slots = groups.getJSONArray(i);
            List<AdInfo> group = new ArrayList<>();
            for (int j = 0; j < slots.length(); j++) {
                group.add(new AdInfo(slots.getJSONObject(j)));
            }
            result.add(group);
        }
        return result;
    }

    /**
     * The code id's first slot; throws when the config has no entry for it or can't be read.
     */
    static AdInfo firstSlot(Context context, String codeId) throws Exception {
        List<List<AdInfo>> groups = readAdGroups(context, codeId);
        if (groups == null) {
            throw new Exception("no ad config for code id " + codeId);
        }
        // An empty outer array or an empty first group throws IndexOutOfBoundsException, which the
        // callers catch like any other config failure.
        return groups.get(0).get(0);
    }

    /**
     * Loads the AdCode's count of native express ads from the code id's first slot: renderType 2
     * self-rendered by the plugin, renderType 1 rendered by the slot's network (sdkType 2 or 3).
     */
    public static void loadNativeExpressAd(Activity activity, AdCode adCode, NativeExpressAdListener listener) {
        AdInfo adInfo;
        // Config failures go to onError with code 0, sdkCode -1 and the exception's message, and
        // no loader is created.
        try {
            adInfo = firstSlot(activity, adCode.codeId);
        } catch (Exception e) {
            listener.onError(0, -1, e.getMessage());
            return;
        }
        // renderType 2 is self-rendered for any sdkType; renderType 1 only for sdkType 2 or 3,
        // where sdkType 3 picks the Type3 loader, itself a NativeAdLoaderType2. E.g. renderType 1
        // with sdkType 4 falls to the error branch.
        if (adInfo.renderType == 2) {
            NativeAdLoader loader = new NativeAdLoader(activity, adInfo, listener);
            // The count must be set before loadAd, which reads it for the request.
            loader.adCount = adCode.adCount;
            loader.loadAd();
        } else if (adInfo.renderType == 1 && (adInfo.sdkType == 2 || adInfo.sdkType == 3)) {
            NativeAdLoaderType2 loader = adInfo.sdkType == 3
                    ? new NativeAdLoaderType3(activity, adInfo, listener)
                    : new NativeAdLoaderType2(activity, adInfo, listener);
            loader.adCount = adCode.adCount;
            loader.loadAd();
        } else {
            // Here the code argument carries the slot's sdkType and the sdk code is -1.
            listener.onError(adInfo.sdkType, -1, "not support render type " + adInfo.renderType);
        }
    }

    /**
     * Loads a reward video from the code id's first slot; the user id (the AdCode's, else the one
     * setUserId kept) and the orientation go with the request.
     */
    public static void loadRewardVideoAd(Activity activity, AdCode adCode, final RewardVideoAdListener listener) {
        // Final so the load listener's onError can report the slot's sdkType.
        final AdInfo adInfo;
        try {
            adInfo = firstSlot(activity, adCode.codeId);
        } catch (Exception e) {
            listener.onError(0, -1, e.getMessage());
            return;
        }
        // TextUtils.isEmpty treats null and an empty string alike, so either falls back to the
        // static userId, which may itself still be null.
        String user = TextUtils.isEmpty(adCode.userId) ? userId : adCode.userId;
        NetRewardVideoAd.load(adInfo.slotId, user, adCode.orientation, new NetRewardVideoAd.LoadListener() {
            @Override
            public void onLoad(final NetRewardVideoAd netAd) {
                // The app gets a RewardVideoAd only after the network ad has loaded; its show()
                // plays the network ad in the activity passed then, not the one the load started
                // from.
                listener.onRewardVideoAdLoad(new RewardVideoAd() {
                    @Override
                    public void show(Activity activity) {
                        netAd.show(activity, new NetRewardVideoAd.AdListener() {
                            @Override
                            public void onShow() {
                                listener.onAdShow();
                            }

                            @Override
                            public void onVideoComplete() {
                                listener.onVideoComplete();
                            }

                            @Override
                            public void onReward(String transId) {
                                listener.onReward(transId);
                            }

                            @Override
                            public void onClose() {
                                listener.onAdClosed();
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                // Load errors carry the slot's sdkType as the code and the network's code as
                // sdkCode.
                listener.onError(adInfo.sdkType, code, message);
            }
        });
    }
}
