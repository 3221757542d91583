/*
 * Builds an ad request URL from device data, slot settings and shared AdUrls configuration, sends
 * it as a GET through the shared HttpClient, and turns the JSON reply into an AdGroup for a
 * ProviderCallback. The Builder collects the slot, format, callback, extra query text and
 * timeouts, and setSlot also derives the tracking code that serves as request id and as the key
 * for encrypting the legacy query and decrypting the legacy reply. Because the provider is its own
 * request listener, replies come back to onSuccess or onError. Every HTTP failure and every parsed
 * reply ends in one numbered callback result plus a pingback through AdDispatcher. Parsing also
 * rewrites AdUrls settings that later requests read.
 */
package com.norvabex.sspsdk.ssp.provider;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.constant.AdFormat;
import com.norvabex.sspsdk.device.DeviceInfo;
import com.norvabex.sspsdk.net.AdRequestListener;
import com.norvabex.sspsdk.net.AdRequestListener.RequestInfo;
import com.norvabex.sspsdk.net.HttpClient;
import com.norvabex.sspsdk.net.HttpRequest;
import com.norvabex.sspsdk.storage.PrefsStore;
import com.norvabex.sspsdk.util.AppUtils;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.ContextProvider;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;
import com.norvabex.sspsdk.ssp.AdUrls;
import com.norvabex.sspsdk.ssp.creative.AdGroup;
import com.norvabex.sspsdk.ssp.creative.AdRequestContext;
import com.norvabex.sspsdk.ssp.report.AdCache;
import com.norvabex.sspsdk.ssp.report.AdDispatcher;
import com.norvabex.sspsdk.ssp.report.AdRequest;
import com.norvabex.sspsdk.ssp.report.EventType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 广告参数解析类，组装广告请求链接 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AdProvider implements AdRequestListener {
    private static final String TAG = "ssp_AdProvider";

    private QyAdSlot mSlot = null;
    private AdFormat mAdType = null;
    private String mTrackingCode = "";
    private String mExtraParam = "";
    private ProviderCallback mCallback = null;
    private boolean mIsFirstRequest = false;
    private int[] mReqTimeouts = null;

    @Override
    public final void onError(int code, RequestInfo info) {
        AdRequestContext context =
                new AdRequestContext(mSlot.getVideoEventId(), mTrackingCode,
                        CommonUtils.getTimestamp());
        // Code -4 is treated as a timeout and any other code as a generic HTTP error; the callback
        // gets code 1 in both cases, and only the pingback event type tells them apart.
        if (-4 == code) {
            notifyError(1, "http time out");
            reportPingback(EventType.MIXER_TIMEOUT, "http_time_out", info, null, context);
        } else {
            notifyError(1, "http error");
            reportPingback(EventType.MIXER_HTTP_ERROR, "http_error", info,
                    null, context);
        }

        AdUrls.onRequestFailed();
    }

    @Override
    public final void onSuccess(String ad, RequestInfo info) {
        // Legacy API replies are decrypted with the same tracking code that buildRequestUrl used
        // as the key for the "ee" parameter; new API replies are parsed as they arrive.
        handleResponse(AdUrls.isNewApi() ? ad : CommonUtils.decrypt(ad, mTrackingCode, 20), info);
        AdUrls.onRequestSucceeded();
    }

    private void handleResponse(String ad, RequestInfo info) {
        AdGroup adGroup = null;
        AdRequestContext context =
                new AdRequestContext(mSlot.getVideoEventId(), mTrackingCode,
                        CommonUtils.getTimestamp());

        // 设置是否是首次请求
        context.setFirstRequest(mIsFirstRequest);
        context.setAdType(mAdType);
        // This runs before parsing, so the stored value is cleared even when the reply turns out
        // to be malformed.
        if (AdFormat.SPLASH.equals(mAdType)) {
            // 清空csalio数据
            PrefsStore.getInstance(ContextProvider.getContext()).putString("csalio", "");
        }

        // Stays empty unless parsing throws; it then carries the exception message into callback
        // code 2 and the parse-error pingback.
        String errorMsg = "";
        try {
            JSONObject adJsonObject = new JSONObject(ad);
            // The AdGroup receives the context before requestId, videoEventId, network and errMsg
            // are copied onto it from the reply.
            adGroup = new AdGroup(context, adJsonObject);

            context.setRequestId(adJsonObject.optString("requestId"));
            context.setVideoEventId(adJsonObject.optString("videoEventId"));
            context.setNetwork(adJsonObject.optInt("network", 0));
            context.setErrorMessage(adJsonObject.optString("errMsg", ""));

            // These settings are shared by later requests: ims is sent back as "ims" by
            // buildRequestUrl, and the timeouts are used by requestAd whenever a provider was
            // built without its own.
            AdUrls.setIms(adJsonObject.optString("ims"));
            // 设置SDK与服务端交互的各个请求连接超时时间
            AdUrls.setReqTimeouts(adJsonObject.optJSONArray("reqTimeouts"));
            // 相关url配置项
            JSONObject urlObj = adJsonObject.optJSONObject("urlConfig");
            if (urlObj != null) {
                JSONArray mixerArr = urlObj.optJSONArray("mixer");
                // Only the first entry of the mixer and pingback arrays is used; a missing or
                // empty array leaves the current URL unchanged.
                if (mixerArr != null && mixerArr.length() > 0) {
                    AdUrls.setMixerUrl(mixerArr.optString(0));
                }
                JSONArray pingbackArr = urlObj.optJSONArray("pingback");
                if (pingbackArr != null && pingbackArr.length() > 0) {
                    AdUrls.setPingbackUrl(pingbackArr.optString(0));
                }
                // Unlike mixer and pingback, these three are set even when the key is absent,
                // because optString then yields an empty string.
                AdUrls.setAdxTrackingUrl(urlObj.optString("adxTracking"));
                AdUrls.setCupidTrackingUrl(urlObj.optString("cupidTracking"));
                AdUrls.setRealtimeMixerUrl(urlObj.optString("realtimeMixer"));
            }

        } catch (Exception ex) {
            // Any exception from the JSON parse, the AdGroup constructor or the setters drops the
            // group, while AdUrls updates made before the throw stay in place.
            Logger.w(TAG, "onSuccess: ", ex);
            errorMsg = ex.getMessage();
            adGroup = null;
        }

        if (null == adGroup) {
            notifyError(2, errorMsg);
            reportPingback(EventType.MIXER_PARSE_ERROR, errorMsg, info, null,
                    context);
            return;
        }

        // The slot keeps the sei from this reply, which buildRequestUrl sends as "sei" on later
        // new-API banner requests.
        mSlot.setSei(context.getSei());
        // With zero ads, the case is chosen as follows: no error message and no slot gives code 3
        // with the server errMsg; a message gives code 4 "invalid_ad"; a slot without a message
        // gives code 5 "no_ad". All three report MIXER_SUCCESS because the HTTP call and the parse
        // both worked.
        if (adGroup.getAdCount() == 0) {
            String adContent = adGroup.getErrorMessage();
            if (TextUtils.isEmpty(adContent) && adGroup.getSlot() == null) {
                notifyError(3, context.getErrorMessage());
                reportPingback(EventType.MIXER_SUCCESS, "no_slot",
                        info, adGroup, context);
            } else {
                if (!TextUtils.isEmpty(adContent)) {
                    notifyError(4, adGroup.getErrorMessage());
                    reportPingback(EventType.MIXER_SUCCESS, "invalid_ad",
                            info, adGroup, context);
                } else {
                    notifyError(5, adGroup.getErrorMessage());
                    reportPingback(EventType.MIXER_SUCCESS, "no_ad",
                            info, adGroup, context);
                }

                // Only the code 4 and code 5 cases store the group in AdCache; the no-slot case
                // does not.
                AdCache.getInstance().save(adGroup);
            }

            // 上报事件缓存
            AdDispatcher.reportCachedEvents(context);
        } else {
            if (null != mCallback) {
                try {
                    // Callback exceptions are caught and logged so the success pingback below is
                    // still sent.
                    mCallback.onSuccess(adGroup);
                } catch (Exception ex) {
                    Logger.w(TAG, "request Error: ", ex);
                }
            }
            reportPingback(EventType.MIXER_SUCCESS, "",
                    info, adGroup, context);
        }
    }

    /**
     * Does nothing without a callback and logs callback exceptions, so they never reach the HTTP
     * listener or the parse path.
     */
    private void notifyError(int errorCode, @NonNull String errorMessage) {
        if (null == mCallback) {
            return;
        }
        try {
            mCallback.onError(errorCode, errorMessage);
        } catch (Exception ex) {
            Logger.w(TAG, "request Error: ", ex);
        }
    }

    /**
     * The params map is filled only when an AdGroup exists, so HTTP and parse failures send it
     * empty.
     */
    private void reportPingback(EventType eventType, String errorMessage,
                                AdRequestListener.RequestInfo info, @Nullable AdGroup adGroup,
                                AdRequestContext context) {
        Map<String, Object> params = new HashMap<>();
        if (null != adGroup) {
            params.put("ems", adGroup.getErrorMessage());
            params.put("rc", adGroup.getAdCount());
            if (AdFormat.ROLL.equals(mAdType)) {
                // rqc is the response count with a floor of 1, so a response count of 0 gives rqc
                // 1 and rpc 0; non-roll formats always send rqc 1.
                params.put("rqc", adGroup.getResponseCount() > 0 ? adGroup.getResponseCount() : 1);
                params.put("rpc", adGroup.getResponseCount());
                params.put("rt", adGroup.getReturnType());
                params.put("rpd", adGroup.getResponseDuration());
                params.put("rqd", mSlot.getAdDuration());
                // The group's total duration is divided by 1000 before it is reported.
                params.put("rd", adGroup.getTotalDuration() / 1000);
                params.put("rqt", adGroup.getRequestTime());
                params.put("rpt", adGroup.getResponseTime());
            } else {
                params.put("rqc", 1);
                params.put("rpc", adGroup.getResponseCount());
            }
        }

        AdRequest adRequest =
                new AdRequest.AdRequestBuilder().setMessage(errorMessage).setAdType(mAdType)
                        .setCodeId(mSlot.getCodeId()).setParams(params).build();
        AdDispatcher.getInstance().report(eventType, adRequest, info, context);
    }

    /**
     * Produces one of two URL shapes. With the new API, all fields go into a plain query and the
     * extra parameter text is appended raw at the end. With the legacy API, the fields and the
     * extra text are joined into a single query string, encrypted with requestId and sent as "ee"
     * together with "ql" and "ev". Both shapes then add "ea", "o" and "rid" in plain text.
     */
    static String buildRequestUrl(AdFormat adType, @NonNull QyAdSlot slot,
                                  String requestId, String extraParam) {
        Map<String, Object> params = new HashMap<>(64);

        boolean isNewApi = AdUrls.isNewApi();
        params.put("a", DeviceInfo.getInstance().getPackageName());
        params.put("n", DeviceInfo.getInstance().getAppName());
        params.put("e", DeviceInfo.getInstance().getBrand());
        params.put("nw", DeviceInfo.getInstance().getNetworkType());
        params.put("lag", DeviceInfo.getInstance().getLanguage());
        params.put("cpu", DeviceInfo.getInstance().getCpuAbi());
        // The identifier is passed through CommonUtils.encode before it is added.
        params.put("imei", CommonUtils.encode(DeviceInfo.getInstance().getImei()));
        params.put("aid", DeviceInfo.getInstance().getAndroidId());
        params.put("mac", DeviceInfo.getInstance().getMacAddress());
        params.put("bl", DeviceInfo.getInstance().getBatteryLevel());
        params.put("m", DeviceInfo.getInstance().getModel());
        params.put("q", DeviceInfo.getInstance().getQuality());
        params.put("res", DeviceInfo.getInstance().getResolution());
        params.put("os", DeviceInfo.getInstance().getOsVersion());
        params.put("an", DeviceInfo.getInstance().getApiLevel());
        params.put("wn", DeviceInfo.getInstance().getWifiName());
        params.put("cpmf", DeviceInfo.getInstance().getManufacturer());
        params.put("oaid", AdUrls.getOaid());
        params.put("ims", AdUrls.getIms());
        params.put("lgt", AdUrls.getLongitude());
        params.put("ltt", AdUrls.getLatitude());
        params.put("v", "0");
        params.put("iiq", AppUtils.isAppInstalled("com.qiyi.video") ? 1 : 0);
        params.put("int", AdUrls.getInterest());
        params.put("r", "1.3.5");
        params.put("i", "gphone");
        params.put("dpi", ContextProvider.getContext().getResources().getDisplayMetrics().densityDpi);
        params.put("tt", AdUrls.isTest() ? "1" : null);
        params.put("skt", 1);

        // 根据广告类型实现透传参数
        if (AdFormat.SPLASH.equals(adType)) {
            // The value is 1 when pre-request is supported and an empty string otherwise.
            params.put("ipre", slot.isSupportPreRequest() ? 1 : "");
            // Sends the stored value that handleResponse clears on each splash reply.
            params.put("oris",
                    PrefsStore.getInstance(ContextProvider.getContext()).getString("csalio"));
            if (isNewApi) {
                params.put("bfs",
                        PrefsStore.getInstance(ContextProvider.getContext()).isFirstLaunch() ? 1 : 0);
            }
        } else if (AdFormat.ROLL.equals(adType)) {
            params.put("amu", slot.getAdDuration());
            params.put("lm", slot.getAdCount());
            params.put("ps", 0);
            params.put("ap", "cp");
            if (!isNewApi) {
                long vid = slot.getVideoId();
                // Long.MIN_VALUE marks an unset id, so the parameter is left out; the same check
                // applies to the channel id below.
                if (vid != Long.MIN_VALUE) {
                    params.put("svid", vid);
                }
            }
        } else if (AdFormat.BANNER.equals(adType)) {
            params.put("lm", 1);
            if (isNewApi) {
                params.put("azt", slot.getCodeId());
                long channelId = slot.getChannelId();
                if (channelId != Long.MIN_VALUE) {
                    params.put("k", channelId);
                }
                params.put("sei", slot.getSei());
            } else {
                long channelId = slot.getChannelId();
                if (channelId != Long.MIN_VALUE) {
                    params.put("scid", channelId);
                }
            }
        } else if (AdFormat.REWARD.equals(adType)) {
            params.put("lm", 1);
            // plt is 1 only when the orientation equals 1; every other value gives 0.
            params.put("plt",
                    slot.getRewardVideoAdOrientation() == 1 ? 1 : 0);
            if (isNewApi) {
                params.put("azt", slot.getCodeId());
            }
        }

        if (isNewApi) {
            // The format code is chosen per API: getCode here, getLegacyCode on the legacy path.
            params.put("y", adType.getCode());
            params.put("d", AdUrls.getAppId());
            params.put("iqid", AdUrls.getIqid());
            params.put("dfp", AdUrls.getDfp());
            params.put("l", AdUrls.getUserId());
        } else {
            params.put("age", AdUrls.getAge());
            params.put("sex", AdUrls.getSex());
            params.put("y", adType.getLegacyCode());
            params.put("azd", slot.getCodeId());
            params.put("sdp", slot.isSupportDeepLink() ? 1 : "");
            params.put("apid", AdUrls.getAppId());
            // For example, a built query "a=x&n=y" with extra text "k=1" becomes "a=x&n=y&k=1"
            // before encryption; empty extra text adds nothing.
            String encryptCnt = new StringBuilder().append(
                    CommonUtils.buildQuery(params, true))
                    .append(
                            StringUtils.isEmpty(extraParam) ?
                                    "" :
                                    "&" + extraParam).toString();

            // 清空原有参数，重新设置
            params.clear();
            // requestId is the same tracking code that onSuccess later uses to decrypt the reply.
            params.put("ee", CommonUtils.encrypt(encryptCnt, requestId, 20));
            params.put("ql", 1);
            params.put("ev", 1);
        }

        // Added after the legacy clear, so these stay readable in both URL shapes.
        params.put("ea", 1);
        params.put("o", slot.getVideoEventId());
        params.put("rid", requestId);

        // The extra text is appended only on the new-API path, because the legacy path already put
        // it inside "ee".
        return !isNewApi ?
                AdUrls.getRequestUrl() + "?" + CommonUtils.buildQuery(params, true) :
                AdUrls.getRequestUrl() + "?" +
                        CommonUtils.buildQuery(params, true) +
                        (StringUtils.isEmpty(extraParam) ?
                                "" :
                                "&" + extraParam);
    }

    /**
     * The builder's tracking code and extra parameter have no initial value, so the "" defaults
     * here are replaced by null when setSlot or setExtraParams was never called.
     */
    private AdProvider(Builder builder) {
        this.mSlot = builder.mSlot;
        this.mCallback = builder.mCallback;
        this.mTrackingCode = builder.mTrackingCode;
        this.mAdType = builder.mAdType;
        this.mExtraParam = builder.mExtraParam;
        this.mReqTimeouts = builder.mReqTimeouts;
        this.mIsFirstRequest = builder.mIsFirstRequest;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private QyAdSlot mSlot = null;
        private AdFormat mAdType = null;
        private ProviderCallback mCallback = null;
        private String mTrackingCode;
        private String mExtraParam;
        private int[] mReqTimeouts = null;
        private boolean mIsFirstRequest = false;

        private Builder() {
        }

        /**
         * A null slot throws a NullPointerException here, and each call creates a fresh tracking
         * code from the slot's video event id.
         */
        public final Builder setSlot(QyAdSlot slot) {
            this.mSlot = slot;
            this.mTrackingCode = CommonUtils.createRequestId(mSlot.getVideoEventId());
            return this;
        }

        public final Builder setAdType(AdFormat type) {
            this.mAdType = type;
            return this;
        }

        public final Builder setCallback(ProviderCallback callback) {
            this.mCallback = callback;
            return this;
        }

        public final Builder setExtraParams(String params) {
            this.mExtraParam = params;
            return this;
        }

        /**
         * Null leaves the choice to requestAd, which then falls back to the shared AdUrls
         * timeouts.
         */
        public final Builder setTimeouts(int[] timeouts) {
            this.mReqTimeouts = timeouts;
            return this;
        }

        public final AdProvider build() {
            return new AdProvider(this);
        }

        /**
         * The flag can only be turned on here; handleCachedResponse clears it on the built
         * provider.
         */
        public final Builder setFirstRequest() {
            this.mIsFirstRequest = true;
            return this;
        }
    }

    public final void requestAd() {
        // With a null callback, notifyError does nothing, so a provider missing only its callback
        // returns without any signal.
        if (null == mSlot || null == mCallback || null == mAdType) {
            notifyError(6, "QyAdSlot or callback is null ");
            return;
        }

        String adUrl = buildRequestUrl(mAdType, this.mSlot, mTrackingCode, mExtraParam);

        // The shared timeouts are read once and kept, so AdUrls updates from later replies do not
        // change this provider's timeouts on repeat calls.
        if (null == this.mReqTimeouts) {
            this.mReqTimeouts = AdUrls.getReqTimeouts();
        }

        HttpRequest httpRequest =
                new HttpRequest.HttpRequestBuilder().setMethod("GET").setTimeouts(
                        mReqTimeouts).setUrl(adUrl).setListener(this).build();
        HttpClient.getInstance().execute(httpRequest);
    }

    /**
     * Parses stored reply text through the same path, with no decryption and no
     * AdUrls.onRequestSucceeded call, and marks the context as not being a first request.
     */
    final void handleCachedResponse(String ad, RequestInfo info) {
        mIsFirstRequest = false;
        handleResponse(ad, info);
    }
}
