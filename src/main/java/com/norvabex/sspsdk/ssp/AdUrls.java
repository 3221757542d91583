/*
 * Keeps the SDK's shared request settings in static fields: the urls that requests and trackers go
 * to, the app id, ims, the request timeouts and the API choice. Responses update them through the
 * setters and later requests read them back, so a value set by one response holds for every
 * request after it. getRequestUrl switches to the realtime mixer url when onRequestFailed was
 * called more recently than onRequestSucceeded. The remaining user getters return fixed values.
 */
package com.norvabex.sspsdk.ssp;

import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.StringUtils;

import org.json.JSONArray;

/**
 * The SSP's urls and request settings. The app sets the request (mixer) url and its app id; each
 * response may update the urls, {@code ims} and the timeouts for later requests. No url has a
 * default: an unset pingback or tracking url sends nothing.
 */
public final class AdUrls {
    private static String requestUrl = "";
    private static String realtimeMixerUrl = "";
    private static String pingbackUrl = "";
    private static String cupidUrl = "";
    private static String adxUrl = "";
    private static String appId = "";
    private static String ims = "";
    /**
     * By default requests get 5000 ms to connect and 5000 ms to read, in the {connect, read} form
     * that HttpClient reads.
     */
    private static int[] reqTimeouts = {5000, 5000};
    private static boolean newApi = true;
    private static boolean lastRequestFailed;

    private AdUrls() {
    }

    /** The url ads are requested from. */
    public static void setMixerUrl(String url) {
        requestUrl = url;
    }

    /**
     * The request url; after a failed request the realtime mixer url, when a response gave one,
     * until a request succeeds.
     */
    public static String getRequestUrl() {
        // After onRequestFailed, the realtime url is used if one is set; if it is empty, the mixer
        // url is used anyway. One onRequestSucceeded switches back to the mixer url.
        return lastRequestFailed && !StringUtils.isEmpty(realtimeMixerUrl)
                ? realtimeMixerUrl : requestUrl;
    }

    public static void setRealtimeMixerUrl(String url) {
        realtimeMixerUrl = url;
    }

    public static void onRequestFailed() {
        lastRequestFailed = true;
    }

    public static void onRequestSucceeded() {
        lastRequestFailed = false;
    }

    public static void setPingbackUrl(String url) {
        pingbackUrl = url;
    }

    public static String getPingbackUrl() {
        return pingbackUrl;
    }

    public static void setCupidTrackingUrl(String url) {
        cupidUrl = url;
    }

    public static String getCupidUrl() {
        return cupidUrl;
    }

    public static void setAdxTrackingUrl(String url) {
        adxUrl = url;
    }

    public static String getAdxUrl() {
        return adxUrl;
    }

    /** Setup: the app's id at the SSP. */
    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setIms(String value) {
        ims = value;
    }

    public static String getIms() {
        return ims;
    }

    /** {connect, read} in ms; a missing or empty array keeps the current ones. */
    public static void setReqTimeouts(JSONArray timeouts) {
        if (timeouts != null && timeouts.length() > 0) {
            // Replaces the whole array, so a one-value array sets both timeouts to that value in
            // HttpClient.
            reqTimeouts = CommonUtils.parseIntArray(timeouts);
        }
    }

    public static int[] getReqTimeouts() {
        // Returns the array itself, which AdDispatcher passes to every request it sends, so
        // callers must not change it in place.
        return reqTimeouts;
    }

    /** The new API sends plain parameters; the old one encrypts them (see AdProvider). */
    public static void setNewApi(boolean value) {
        newApi = value;
    }

    public static boolean isNewApi() {
        return newApi;
    }

    // The user's settings below have no setter in this build: they go out empty.

    public static String getOaid() {
        return "";
    }

    public static String getLongitude() {
        return "";
    }

    public static String getLatitude() {
        return "";
    }

    public static String getInterest() {
        return "";
    }

    public static boolean isTest() {
        return false;
    }

    public static String getIqid() {
        return "";
    }

    public static String getDfp() {
        return "";
    }

    public static String getUserId() {
        return "";
    }

    public static String getAge() {
        return "";
    }

    public static String getSex() {
        return "";
    }
}
