/*
 * Holds one parsed ad creative that belongs to an AdGroup and works out what playback and
 * reporting need from it. The package-private constructor sets the index, group, enabled flag and
 * default tracking timeouts, and copies the format from the group's request context.
 * parseCreative, or parseEmptyAd for a placeholder, must run next, because the choice of creative
 * URL depends on that format. Getters then work out the billing point, total duration, cache and
 * tracking keys, and the tunnel JSON that merges cupid, adx and third-party tracking URLs. Two bit
 * masks, eventFlags and trackingFlags, let callers tell whether an event or tracking type is being
 * marked for the first time.
 */
package com.norvabex.sspsdk.ssp.creative;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.norvabex.sspsdk.constant.AdFormat;
import com.norvabex.sspsdk.constant.ClickArea;
import com.norvabex.sspsdk.constant.ClickThrough;
import com.norvabex.sspsdk.constant.DeliverType;
import com.norvabex.sspsdk.constant.ExtraKey;
import com.norvabex.sspsdk.device.DeviceInfo;
import com.norvabex.sspsdk.util.AppUtils;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;
import com.norvabex.sspsdk.ssp.AdUrls;
import com.norvabex.sspsdk.ssp.report.EventType;
import com.norvabex.sspsdk.ssp.tracking.TrackingType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 广告数据项
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AdItem {
    private int order;
    /**
     * Commas in this value are removed by getTrackingKey. Empty-ad items read it from key w
     * instead of timePosition.
     */
    private String timePosition;
    private String creativeId;
    private String pbCustomInfo;
    private String orderItemId;
    /**
     * Comes from the constructor, not from JSON.
     */
    private int index;
    private AdGroup adGroup;
    /**
     * Stays DELIVER_UNSUPPORTED until parseCreative maps the numeric deliverType code.
     */
    private DeliverType deliverType = DeliverType.DELIVER_UNSUPPORTED;
    private boolean enabled = true;
    /**
     * UNKNOWN until parsed. It is also set back to UNKNOWN when the parsed type is DEFAULT but no
     * click-through URL is present.
     */
    private ClickThrough clickType = ClickThrough.UNKNOWN;
    private String clickThroughUrl;
    /**
     * Replaced in the constructor when the group has a request context. parseCreative branches on
     * it, so it must hold its final value before parsing.
     */
    private AdFormat format = AdFormat.UNKNOW;

    private int durationMs;// 单位毫秒
    private String creativeType;
    /**
     * May be null. getCreativeObject and getRenderType hide that by using an empty object.
     */
    private JSONObject creativeObject;
    /**
     * url holds the chosen media URL and stays empty when no branch of parseCreative picks one.
     * urlResolved is set only on the video and roll paths, which use normalizeUrl instead of the
     * image-extension check. getBackground and hasResolvedUrl read it.
     */
    @NonNull
    private String url = "";
    // 标记url字段是否已经处理
    private boolean urlResolved;
    /**
     * Set to no_url when parseCreative finds no media URL. Every field parsed after that point
     * then keeps its default.
     */
    @NonNull
    private String urlError = "";

    @NonNull
    private String appName = "";
    @NonNull
    private String appIcon = "";
    @NonNull
    private String lpSdkUrl = "";
    /**
     * Cache for getAdTunnelData. It starts null and is filled by the first successful build.
     */
    @NonNull
    private String adTunnelData;
    @NonNull
    private String adExtrasJson = "";
    /**
     * Defaults to 1 when the creativeOrientation key is absent.
     */
    private int orientation;
    private int autoPlaySwitch;
    private int downloadToolType;
    private int firstDownloadType;
    private JSONObject adConfigInfo;
    private String downloadPackageName;
    private String downloadDeepLink;
    private String templateType = "";
    private int orderItemType;
    private int cacheIndex;
    private int border;
    private int durationSelect;
    // 单位毫秒
    private int guideShowDuration;
    private int skipTimeMs;
    private long requestTime;
    private long sessionTime;
    // 收费广告曝光时间
    private int impressionTimeMs = -1;
    /**
     * When no impressionTime was parsed, getImpressionTimeMs uses this 5000 ms value before the
     * first impression and billingCpTime (0 unless set) after it. The billingPoint ap and cp
     * seconds replace both. impressionTimeMs keeps -1 as its "not parsed" value.
     */
    private int billingApTime = 5000;
    private int billingCpTime;

    /**
     * Event names joined as ,a,b, so getCupidParams can match a whole name by searching for
     * ,name,. Null until parsed.
     */
    private String cupidParamsText;
    @Nullable
    private Map<String, Object> cupidParams;
    private String adxParamsText;
    @Nullable
    private Map<String, Object> adxParams;
    /**
     * Given at construction. A non-empty trackingTimeouts array in the creative replaces it.
     */
    private int[] trackingTimeouts;
    private int billingClickTimes;
    private int playDuration;
    private int unusedCounter;
    private int impressionCount;
    private long eventFlags;// 事件可报标记
    private long trackingFlags;// tracking可报标记
    private long reportTime;
    /**
     * Maps tracking keys to URL lists. It is null until parseCreative fills it with the impression
     * and click keys plus the raw event names from eventTracking.
     */
    @Nullable
    private Map<String, List<String>> thirdPartyTrackings;
    /**
     * Holds per-item extras such as the click area. Values may be of any type and are stringified
     * on read.
     */
    @NonNull
    private Map<ExtraKey, Object> extras = new HashMap<>();
    @Nullable
    private String pendingUrl;
    @Nullable
    private String pendingTitle;

    /**
     * Format stays UNKNOW when the group has no request context.
     */
    AdItem(int index, @NonNull AdGroup adGroup, boolean enabled, int[] trackingTimeouts) {
        this.index = index;
        this.adGroup = adGroup;
        this.enabled = enabled;
        this.trackingTimeouts = trackingTimeouts;
        final AdRequestContext slot = adGroup.requestContext;
        if (slot != null) {
            format = slot.getAdFormat();
        }
    }

    /**
     * 检测图片是否合法
     * @param url 图片
     * @return 图片，不合法时返回空串
     */
    @NonNull
    private static String sanitizeImageUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        final String suffix = StringUtils.getFileExtension(url);
        // Only png, jpeg and jpg pass, compared after lowercasing the extension helper's result.
        // For example, .JPG becomes .jpg and the URL is kept, while .webp turns the URL into an
        // empty string.
        if (!Arrays.asList(".png", ".jpeg", ".jpg").contains(suffix.toLowerCase())) {
            url = "";
        }
        return url;
    }

    /**
     * 获取上报链接的待上报事件
     * @return 以逗号分隔且首尾带逗号的事件列表，为空时返回空串
     */
    @NonNull
    private static String joinEvents(@NonNull final JSONArray events) {
        if (events.length() <= 0) {
            return "";
        }
        // The leading and trailing commas allow exact-name matching. Events [show, click] give
        // ,show,click, so a search for ,show, cannot hit a name such as showx.
        final StringBuilder sb = new StringBuilder(",");
        for (int i = 0; i < events.length(); i++) {
            final String event = events.optString(i);
            sb.append(event);
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * 解析上报事件以及上报参数
     * @param obj json对象
     * @param key 上报类别（cupid 或 adx）
     */
    private void parseEventParams(@Nullable final JSONObject obj, final String key) {
        if (obj == null) {
            return;
        }
        // Both events and params must be present. Otherwise the earlier values for that family are
        // left as they are.
        final JSONArray events = obj.optJSONArray("events");
        if (events == null) {
            return;
        }
        final JSONObject eventParams = obj.optJSONObject("params");
        if (eventParams == null) {
            return;
        }
        // Any key other than cupid fills the adx fields.
        if ("cupid".equals(key)) {
            cupidParamsText = joinEvents(events);
            cupidParams = CommonUtils.toMap(eventParams);
        } else {
            adxParamsText = joinEvents(events);
            adxParams = CommonUtils.toMap(eventParams);
        }
    }

    /**
     * Returns an empty list, never null, when the object or its thirdPartyTracking array is
     * missing, so parseCreative always stores a list for impression and click.
     */
    private static List<String> parseTrackingList(final JSONObject obj) {
        final List<String> trackings = new ArrayList<>();
        if (obj == null) {
            return trackings;
        }
        final JSONArray third = obj.optJSONArray("thirdPartyTracking");
        if (third == null) {
            return trackings;
        }
        for (int i = 0, len = third.length(); i < len; i++) {
            trackings.add(third.optString(i));
        }
        return trackings;
    }

    /**
     * 获取url链接并添加eti参数
     * @param type 监播类别
     * @return 第三方监播链接
     */
    @Nullable
    private List<String> getTrackingUrls(@NonNull final TrackingType type) {
        // Returns the stored list itself, not a copy. When the slot's needsEti accepts a URL,
        // eti=__CUPID_ETI__ is appended and written back, so the map entry changes too.
        List<String> list = null;
        if (thirdPartyTrackings != null) {
            list = thirdPartyTrackings.get(type.getKey());
        }

        if (list == null) {
            return null;
        }

        final AdRequestContext slot = getSlot();
        // Without a request context the URLs come back unchanged.
        if (slot == null) {
            return list;
        }

        for (int i = 0; i < list.size(); i++) {
            String url = list.get(i);
            if (slot.needsEti(url)) {
                 url = CommonUtils.appendParam(url, "eti=__CUPID_ETI__");
                 list.set(i, url);
            }
        }
        return list;
    }

    @NonNull
    private JSONObject buildTrackingJson(TrackingType type) throws JSONException {
        final JSONObject obj = new JSONObject();

        List<String> urls;
        Map<String, Object> params = getCupidParams(type);
        if (params.isEmpty()) {
            urls = null;
        } else {
            params.put("eti", "__CUPID_ETI__");
            urls = new ArrayList<>();
            urls.add(AdUrls.getCupidUrl() + "?" + CommonUtils.buildQuery(params, false));
        }
        obj.putOpt("cupid", CommonUtils.toJsonArray(urls));

        obj.putOpt("thirdParty", CommonUtils.toJsonArray(getTrackingUrls(type)));

        params = getAdxParams(type);
        if (params.isEmpty()) {
            urls = null;
        } else {
            params.put("eti", "__CUPID_ETI__");
            urls = new ArrayList<>();
            urls.add(AdUrls.getAdxUrl() + "?" + CommonUtils.buildQuery(params, false));
        }
        obj.putOpt("adx", CommonUtils.toJsonArray(urls));

        return obj;
    }

    public final Long getRequestTime() {
        return requestTime;
    }

    @Nullable
    public final AdRequestContext getSlot() {
        // Null when there is no group or the group has no request context. Callers use this to
        // decide whether to add the request id or eti.
        return adGroup != null ? adGroup.requestContext : null;
    }

    public final String getTemplateType() {
        return templateType;
    }

    @Nullable
    public final ClickArea getClickArea() {
        // Returns null both when nothing is stored under KEY_CLICK_AREA and when the stored value
        // is of another type.
        final Object value = extras.get(ExtraKey.KEY_CLICK_AREA);
        if (value == null) {
            return null;
        }
        return value instanceof ClickArea ? (ClickArea) value : null;
    }

    public final int getPlayDuration() {
        return playDuration;
    }

    public final int[] getTrackingTimeouts() {
        return trackingTimeouts;
    }

    public final void resetEventFlags() {
        eventFlags = 0;
    }

    public final AdFormat getFormat() {
        return format;
    }

    public final long getReportTime() {
        return reportTime;
    }

    public final boolean isRollType() {
        // True for the roll template or for skippable pre-roll delivery, whichever format was
        // requested.
        return "roll".equals(templateType) || DeliverType.DELIVER_SKIPPABLE_PRE_ROLL.equals(deliverType);
    }

    public final AdGroup getAdGroup() {
        return adGroup;
    }

    /**
     * Needs a non-null group, unlike getSlot.
     */
    public final List<AdItem> getItemList() {
        return adGroup.itemList;
    }

    @NonNull
    public final String getAdTunnelData() {
        // Built once and then cached, so later calls return the same string even if the tracking
        // params change.
        if (!StringUtils.isEmpty(adTunnelData)) {
            return adTunnelData;
        }

        // Writes the four download fields, then one tracking object each for download, downloaded
        // and installed, keyed by the tracking type's key.
        final JSONStringer stringer = new JSONStringer();
        try {
            stringer.object();

            stringer.key("downloadToolType").value(downloadToolType);
            stringer.key("firstDownloadType").value(firstDownloadType);
            stringer.key("downloadPackageName").value(downloadPackageName);
            stringer.key("downloadDeepLink").value(downloadDeepLink);

            JSONObject obj = buildTrackingJson(TrackingType.TRACKING_DOWNLOAD);
            stringer.key(TrackingType.TRACKING_DOWNLOAD.getKey()).value(obj);
            obj = buildTrackingJson(TrackingType.TRACKING_DOWNLOADED);
            stringer.key(TrackingType.TRACKING_DOWNLOADED.getKey()).value(obj);
            obj = buildTrackingJson(TrackingType.TRACKING_INSTALLES);
            stringer.key(TrackingType.TRACKING_INSTALLES.getKey()).value(obj);

            stringer.endObject();

            adTunnelData = stringer.toString();
        } catch (JSONException e) {
            Logger.logError("iad_ad", "getAdTunnelData(): ", e);
            return null;
        }

        return TextUtils.isEmpty(adTunnelData) ? "" : adTunnelData;
    }

    @NonNull
    public final String getButtonTitle() {
        // Uses creativeObject's buttonTitle. When it is empty or absent, direct-download clicks
        // get the text for "download now" and all other click types get "learn more".
        String text =  creativeObject != null ? creativeObject.optString("buttonTitle") : null;
        if (StringUtils.isEmpty(text)) {
            text = ClickThrough.DIRECT_DOWNLOAD.equals(clickType)
                    ? "立即下载"
                    : "了解详情";
        }
        return text;
    }

    public final boolean isEnabled() {
         return enabled;
    }

    public final int getToolType() {
        return downloadToolType;
    }

    public final boolean isAutoPlay() {
         return autoPlaySwitch == 1;
    }

    public final int getAppToolType() {
        // firstDownloadType 6 wins only when the download package is already installed. Otherwise
        // values above 1 pass through and lower values go up by one: 0 gives 1, 1 gives 2, 3 stays
        // 3.
        if (firstDownloadType == 6 && AppUtils.isAppInstalled(downloadPackageName)) {
            return firstDownloadType;
        }
        return downloadToolType > 1 ? downloadToolType : downloadToolType + 1;
    }

    @NonNull
    public final String getExtraJson() {
        return adExtrasJson;
    }

    @NonNull
    public final String getBackground() {
        // For video or roll URLs the background is read from creativeObject, which is non-null
        // whenever urlResolved is set. Otherwise the image URL itself is the background.
        return urlResolved ? creativeObject.optString("background") : url;
    }

    @NonNull
    public final String getUrlError() {
        return urlError;
    }

    @NonNull
    public final String getLpSdkUrl() {
         return lpSdkUrl;
    }

    public final DeliverType getDeliverType() {
        return deliverType;
    }

    @NonNull
    public final String getExtraKeyValue(ExtraKey key) {
        // Missing keys give an empty string. Other values go through String.valueOf.
        final Object value = extras.get(key);
        return value != null ? String.valueOf(value) : "";
    }

    @NonNull
    public final String getEventText(EventType type) {
        // Only click and play-duration events carry text. For example, playDuration 12 gives
        // pg:12, and every other type gives an empty string.
        String text = "";
        if (EventType.ST_CLICK.equals(type)) {
            final ClickArea area = getClickArea();
            if (area != null) {
                text = area.getValue();
            }
        } else if (EventType.ST_VIDEO_PLAY_DURATION.equals(type)) {
            text = "pg:" + playDuration;
        }
        return text;
    }

    @Nullable
    public final List<String> getTrackingList(@NonNull final TrackingType type) {
        // Unlike getTrackingUrls, this returns the raw stored list without eti handling and
        // without needing a slot.
        return thirdPartyTrackings != null ? thirdPartyTrackings.get(type.getKey()) : null;
    }

    public final void setDurationIfUnset(int duration) {
        // Zero or negative counts as unset, so a positive parsed duration is never overwritten.
        if (durationMs <= 0) {
            durationMs = duration;
        }
    }

    public final void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public final void putExtra(ExtraKey key, Object value) {
        extras.put(key, value);
    }

    public final void putAllExtras(@NonNull Map<ExtraKey, Object> extras) {
        this.extras.putAll(extras);
    }

    /**
     * Fills the item from one creative JSON. The media URL is chosen first from format,
     * templateType and renderType. If none is found, the method returns early, so all fields after
     * that step keep their defaults.
     */
    final void parseCreative(@NonNull final JSONObject creative) {
        order = creative.optInt("order");
        timePosition = creative.optString("timePosition");
        deliverType = DeliverType.fromCode(creative.optInt("deliverType", 0));
        creativeId = creative.optString("creativeId", "");
        templateType = creative.optString("templateType");
        orderItemType = creative.optInt("orderItemType");
        creativeType = creative.optString("creativeType");
        orderItemId = creative.optString("orderItemId", "");
        creativeObject = creative.optJSONObject("creativeObject");
        // Seconds to milliseconds: 3 becomes 3000.
        guideShowDuration = creative.optInt("guideShowDuration", 0) * 1000;

        // Parse creative url
        String tmp = "";
        // The labeled block lets each unsupported combination break out with tmp still empty. That
        // empty value then falls into the no_url path below.
        url:
        if (creativeObject == null) {
            break url;
        } else if (AdFormat.ROLL.equals(format) || AdFormat.REWARD.equals(format)) {
            if ("roll".equals(templateType)) {
                tmp = CommonUtils.normalizeUrl(creativeObject.optString("m400Url"));
            } else {
                break url;
            }

            urlResolved = true;
        } else if (AdFormat.BANNER.equals(format)) {
            if ("mobile_flow_new".equals(templateType)) {
                tmp = sanitizeImageUrl(creativeObject.optString("url"));
            } else if ("mobile_focus".equals(templateType)) {
                tmp = sanitizeImageUrl(creativeObject.optString("gPhoneUrl"));
            } else if ("common_pause".equals(templateType)) {
                if (TextUtils.equals("image", getRenderType())) {
                    tmp = sanitizeImageUrl(creativeObject.optString("url"));
                } else if (TextUtils.equals("video", getRenderType())) {
                    tmp = CommonUtils.normalizeUrl(creativeObject.optString("url"));
                    urlResolved = true;
                } else {
                    break url;
                }
            } else if ("banner_pic".equals(templateType)) {
                tmp = sanitizeImageUrl(creativeObject.optString("url"));
            } else if ("roll".equals(templateType)) {
                tmp = CommonUtils.normalizeUrl(creativeObject.optString("m400Url"));
                urlResolved = true;
            } else {
                break url;
            }
        } else if (AdFormat.SPLASH.equals(format)) {
            if (TextUtils.equals("video", getRenderType())) {
                tmp = CommonUtils.normalizeUrl(creativeObject.optString("dynamicUrl"));
                urlResolved = true;
            } else if (TextUtils.equals("image", getRenderType())) {
                tmp = sanitizeImageUrl(creativeObject.optString("portraitUrl"));
            } else {
                break url;
            }
        } else {
            break url;
        }

        url = tmp;
        // An image URL emptied by a failed extension check also ends here, as no_url.
        if (StringUtils.isEmpty(url)) {
            urlError = "no_url";
            return;
        }

        adConfigInfo = creative.optJSONObject("adConfigInfo");
        pbCustomInfo = creative.optString("adPbCustomInfo");
        lpSdkUrl = creative.optString("lpSdkUrl", "");
        downloadToolType = creative.optInt("downloadToolType", 0);
        firstDownloadType = creative.optInt("firstDownloadType", 0);
        downloadPackageName = creative.optString("downloadPackageName");
        downloadDeepLink = creative.optString("downloadDeepLink");
        // autoPlaySwitch defaults to 1, so isAutoPlay is true when the key is absent.
        autoPlaySwitch = creative.optInt("autoPlaySwitch", 1);
        orientation = creative.optInt("creativeOrientation", 1);
        billingClickTimes = creative.optInt("billingClickTimes");

        // The name falls back to account and the icon to portrait. The icon must then pass the
        // image-extension check, or it becomes empty.
        appName = creativeObject.optString("appName");
        if (StringUtils.isEmpty(appName)) {
            appName = creativeObject.optString("account");
        }

        appIcon = creativeObject.optString("appIcon");
        if (StringUtils.isEmpty(appIcon)) {
            appIcon = creativeObject.optString("portrait");
        }
        appIcon = sanitizeImageUrl(appIcon);

        final JSONObject obj = creative.optJSONObject("adExtras");
        adExtrasJson = obj != null ? obj.toString() : "";

        // Parse click type
        clickThroughUrl = creative.optString("clickThroughUrl");
        // Uses code 0 when clickThroughType is absent.
        clickType = ClickThrough.fromValue(creative.optString("clickThroughType", "0"));

        // optString never returns null, so calling isEmpty on clickThroughUrl cannot fail here.
        if (ClickThrough.DEFAULT == clickType && clickThroughUrl.isEmpty()) {
            clickType = ClickThrough.UNKNOWN;
        }

        // Parse duration
        durationMs = creative.optInt("duration", 0) * 1000;
        if (creativeObject != null) {
            final int duration = creativeObject.optInt("duration", -1);
            if (duration > 0) {
                durationMs = duration * 1000;
            }
        }

        // Parse skip time
        int time;
        // Reward ads default to -1 s (-1000 ms) and keep any negative value. Other formats default
        // to 5 s and turn negatives into 5 s, so -2 gives 5000.
        if (AdFormat.REWARD.equals(format)) {
            time = creative.optInt("skipTime", -1);// 激励不可跳过
        } else {
            time = creative.optInt("skipTime", 5);
            time = time < 0 ? 5 : time;
        }
        skipTimeMs = time * 1000;

        // Parse billing point
        final String timePos = creative.optString("impressionTime");
        // impressionTime is either seconds or a percent of durationMs, so it must be read after
        // the duration. With durationMs 30000, 50% gives 15000 and 8 gives 8000. Negative or
        // unparsable values leave -1. billingPoint is read only when impressionTime is empty.
        if (!StringUtils.isEmpty(timePos)) {
            try {
                if (!timePos.contains("%")) {
                    int duration = Integer.parseInt(timePos);
                    if (duration >= 0) {
                        impressionTimeMs = duration * 1000;
                    }
                } else {
                    int position = Integer.parseInt(timePos.replace("%", ""));
                    if (position >= 0) {
                        impressionTimeMs = durationMs * position / 100;
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        } else {
            final JSONObject billingPoint = creative.optJSONObject("billingPoint");
            if (billingPoint != null) {
                time = billingPoint.optInt("ap", 5);
                billingApTime = time * 1000;
                time = billingPoint.optInt("cp", 0);
                billingCpTime = time * 1000;
            }
        }

        // Parse third party trackings
        thirdPartyTrackings = new HashMap<>();
        thirdPartyTrackings.put(TrackingType.TRACKING_IMPRESSION.getKey(),
                parseTrackingList(creative.optJSONObject("impressionTracking")));
        thirdPartyTrackings.put(TrackingType.TRACKING_CLICK.getKey(),
                parseTrackingList(creative.optJSONObject("clickTracking")));

        // Entries that share an event name are merged into one list. A name equal to a key already
        // stored, such as the impression or click key, has its URLs appended to that list.
        final JSONArray eventTrackings = creative.optJSONArray("eventTracking");
        if (eventTrackings != null) {
            for (int i = 0, k = eventTrackings.length(); i < k; i++) {
                JSONObject track =  eventTrackings.optJSONObject(i);
                JSONArray tracking = track.optJSONArray("tracking");
                if (tracking == null) {
                    continue;
                }

                final List<String> trackings = new ArrayList<>();
                for (int j = 0; j < tracking.length(); j++) {
                    trackings.add(tracking.optString(j));
                }
                final String event = track.optString("event");
                List<String> list = thirdPartyTrackings.get(event);
                if (list == null) {
                    thirdPartyTrackings.put(event, trackings);
                } else {
                    list.addAll(trackings);
                }
            }
        }

        // Parse iqiyiTracking
        final JSONObject iqiyi = creative.optJSONObject("iqiyiTracking");
        // The cupid and adx families are parsed separately. Each needs both its events and its
        // params.
        if (iqiyi != null) {
            parseEventParams(iqiyi.optJSONObject("cupidTracking"), "cupid");
            parseEventParams(iqiyi.optJSONObject("adxTracking"), "adx");
        }

        // 监播超时时间
        JSONArray arr = creative.optJSONArray("trackingTimeouts");
        // An absent or empty array keeps the timeouts given at construction.
        if (arr != null && arr.length() > 0) {
            trackingTimeouts = CommonUtils.parseIntArray(arr);
        }
    }

    /**
     * Sets up a placeholder item that can report only impressions. cupidParamsText lists just the
     * impression name. cupidParams holds every key of the creative plus the caller's params, and
     * the caller's values win on equal keys. The URL stays empty and thirdPartyTrackings stays
     * null.
     */
    final void parseEmptyAd(@NonNull final JSONObject creative,
                            final Map<String, Object> params) {
        timePosition = creative.optString("w");

        cupidParamsText = "," + TrackingType.TRACKING_IMPRESSION.getName() + ",";

        cupidParams = CommonUtils.toMap(creative);
        cupidParams.putAll(params);
    }

    public final int getDurationMs() {
        return durationMs;
    }

    @NonNull
    public final Map<String, Object> getCupidParams(@NonNull final TrackingType type) {
        // Returns an empty map when no params were parsed or the type's name is missing from the
        // event list. With ,a,b, only types named a or b get params.
        final Map<String, Object> params = new HashMap<>();
        if (cupidParams == null) {
            return params;
        }
        if (!cupidParamsText.contains("," + type.getName() + ",")) {
            return params;
        }

        // Base keys go in first and parsed params last, so a parsed value replaces a, cv, sv, r or
        // st when they share a key.
        params.put("a", type.getName());
        params.put("cv", DeviceInfo.getClientVersion());
        params.put("sv", "1.3.5");
        final AdRequestContext slot = getSlot();
        if (slot != null) {
            params.put("r", slot.getRequestId());
        }
        params.put("st", 0);
        params.putAll(cupidParams);

        return params;
    }

    public final void setPlayDurationInternal(int playDuration) {
        this.playDuration = playDuration;
    }

    public final boolean tryMarkEvent(EventType eventType) {
        // Sets the event's bit and reports whether it was clear before. Only the first call per
        // type returns true until resetEventFlags clears the mask.
        boolean firstTime = (eventFlags & 1 << eventType.bitIndex) == 0;
        eventFlags |= (1 << eventType.bitIndex);
        return firstTime;
    }

    public final int getTotalDuration() {
        // Skippable pre-roll adds the guide display time: 15000 plus 3000 gives 18000.
        return deliverType == DeliverType.DELIVER_SKIPPABLE_PRE_ROLL
                ? durationMs + guideShowDuration
                : durationMs;
    }

    @Nullable
    public final Map<String, Object> getAdxParams(@NonNull final TrackingType type) {
        // Follows the same rules as getCupidParams, but uses the adx event list and params.
        final Map<String, Object> params = new HashMap<>();
        if (adxParams == null) {
            return params;
        }
        if (!adxParamsText.contains("," + type.getName() + ",")) {
            return params;
        }

        params.put("a", type.getName());
        params.put("cv", DeviceInfo.getClientVersion());
        params.put("sv", "1.3.5");
        final AdRequestContext slot = getSlot();
        if (slot != null) {
            params.put("r", slot.getRequestId());
        }
        params.put("st", 0);
        params.putAll(adxParams);

        return params;
    }

    public final int getOrientation() {
        return orientation;
    }

    public final synchronized boolean markTrackingOnce(TrackingType type) {
        // Synchronized, so concurrent callers on the same item see only one true per tracking
        // type. The type's flag is its bit in the mask.
        boolean firstTime = (trackingFlags & type.getFlag()) == 0;
        trackingFlags |= type.getFlag();
        return firstTime;
    }

    public final int getSkipTimeMs() {
        return skipTimeMs;
    }

    public final int getImpressionTimeMs() {
        // For roll format, or when impressionTime was parsed, that value is returned as is, which
        // is -1 for roll without one. Otherwise the billing point is billingApTime before the
        // first impression and billingCpTime after. With ap 5 and cp 0, the first impression uses
        // 5000 ms and later ones 0.
        return !AdFormat.ROLL.equals(format) && impressionTimeMs < 0
                ? impressionCount > 0 ? billingCpTime : billingApTime
                : impressionTimeMs;
    }

    public final int getBillingClickTimes() {
        return billingClickTimes;
    }

    public final int incrementImpressionCount() {
        // Returns the new count. A count above zero switches getImpressionTimeMs from the ap time
        // to the cp time.
        return ++impressionCount;
    }

    public final int getImpressionCount() {
        return impressionCount;
    }

    public final int getGuideShowDuration() {
        return guideShowDuration;
    }

    public final ClickThrough getClickType() {
        return clickType;
    }

    public final String getClickThroughUrl() {
        return clickThroughUrl;
    }

    @NonNull
    public final String getAppName() {
        return appName;
    }

    @NonNull
    public final String getAppIcon() {
        return appIcon;
    }

    @NonNull
    public final JSONObject getCreativeObject() {
        // Returns a new empty object when none was parsed, so callers can read keys without null
        // checks.
        return creativeObject == null ? new JSONObject() : creativeObject;
    }

    public final int getOrder() {
        return order;
    }

    @NonNull
    public final String getUrl() {
        return url;
    }

    public final String getRenderType() {
        // Empty when there is no creativeObject or no renderType key, so comparisons with image or
        // video fall through.
        return getCreativeObject().optString("renderType");
    }

    public final boolean hasResolvedUrl() {
        // True only for a normalized video or roll URL that is non-empty.
        return urlResolved && !TextUtils.isEmpty(url);
    }

    public final int getIndex() {
        return index;
    }

    @NonNull
    public final String getCacheKey() {
        // Joins group key, requestTime, orderItemId, creativeId and templateType, or creativeType
        // when templateType is empty, with || between them. For example: g||100||o1||c1||roll.
        String key = adGroup.getKey() + "||"
                + requestTime + "||"
                + orderItemId + "||"
                + creativeId + "||";
        key += StringUtils.isEmpty(templateType) ? creativeType : templateType;
        return key;
    }

    @NonNull
    public final String getTrackingKey() {
        // Combines the group key, this item's timePosition and every sibling's timePosition, with
        // commas removed and | between siblings. In group g with positions 0,1 and 2, the first
        // item gives g:01:01|2. Every item in the group must already be parsed, because
        // timePosition is null before that.
        String key = adGroup.getKey() + ":"
                + timePosition.replaceAll(",", "") + ":";

        final List<String> times = new ArrayList<>();
        final List<AdItem> items = adGroup.itemList;
        if (items != null && !items.isEmpty()) {
            for (AdItem item : items) {
                times.add(item.timePosition.replaceAll(",", ""));
            }
        }
        key += CommonUtils.join(times, "|");
        return key;
    }

    public final String getTimePosition() {
        return timePosition;
    }

    public final String getPbCustomInfo() {
        return pbCustomInfo;
    }

    public final String getOrderItemId() {
        return orderItemId;
    }

    public final String getCreativeId() {
        return creativeId;
    }
}
