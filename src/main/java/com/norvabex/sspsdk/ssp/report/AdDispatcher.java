/*
 * Builds GET urls from the pingback and cupid tracking urls in AdUrls and hands them to HttpClient
 * with no listener, so whether a send succeeds is never seen. report turns one request's outcome
 * into a pingback query. reportCachedEvents drains AdCache and sends the impression tracking of
 * each empty ad in the drained groups. Both do nothing while their target url is unset, and every
 * send uses the current request timeouts from AdUrls.
 */
package com.norvabex.sspsdk.ssp.report;

import com.norvabex.sspsdk.net.AdRequestListener.RequestInfo;
import com.norvabex.sspsdk.net.HttpClient;
import com.norvabex.sspsdk.net.HttpRequest;
import com.norvabex.sspsdk.ssp.AdUrls;
import com.norvabex.sspsdk.ssp.creative.AdGroup;
import com.norvabex.sspsdk.ssp.creative.AdItem;
import com.norvabex.sspsdk.ssp.creative.AdRequestContext;
import com.norvabex.sspsdk.ssp.tracking.TrackingType;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/** Sends the ad request's pingbacks and the cached groups' events, each as a GET. */
public final class AdDispatcher {
    private static final AdDispatcher INSTANCE = new AdDispatcher();

    private AdDispatcher() {
    }

    public static AdDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Sends one pingback to the pingback url: the event, the request's message, ad type, code id
     * and params, the request ids, and the HTTP outcome. Nothing is sent while no pingback url is
     * set.
     */
    public void report(EventType type, AdRequest request, RequestInfo info, AdRequestContext context) {
        if (StringUtils.isEmpty(AdUrls.getPingbackUrl())) {
            return;
        }
        // The new map lets the fixed keys be added even when the request's params are the
        // builder's empty map, which cannot be changed. A param named like a fixed key, for
        // example "t", is overwritten.
        Map<String, Object> params = new HashMap<>(request.getParams());
        params.put("t", type.name());
        params.put("msg", request.getMessage());
        params.put("y", request.getAdType().getCode());
        params.put("c", request.getCodeId());
        params.put("rid", context.getTrackingCode());
        params.put("ri", context.getRequestId());
        params.put("nw", context.getNetwork());
        params.put("fr", context.isFirstRequest() ? 1 : 0);
        params.put("hc", info.getResponseCode());
        params.put("du", info.getDurationMs());
        send(AdUrls.getPingbackUrl() + "?" + CommonUtils.buildQuery(params, true));
    }

    /**
     * Sends the impression of every empty ad in the cached groups to the cupid tracking url. While
     * that url is unset the groups stay cached.
     */
    public static void reportCachedEvents(AdRequestContext context) {
        if (StringUtils.isEmpty(AdUrls.getCupidUrl())) {
            return;
        }
        // The cache is drained only after the url check, so groups stay cached while the url is
        // unset. Once taken, they are gone, even if a send fails.
        for (AdGroup group : AdCache.getInstance().takeAll()) {
            for (AdItem item : group.itemList) {
                Map<String, Object> params = item.getCupidParams(TrackingType.TRACKING_IMPRESSION);
                // Enabled items are skipped, as is any empty ad whose cupid params are empty;
                // neither is sent and both go with their group.
                if (!item.isEnabled() && !params.isEmpty()) {
                    send(AdUrls.getCupidUrl() + "?" + CommonUtils.buildQuery(params, true));
                }
            }
        }
    }

    private static void send(String url) {
        HttpClient.getInstance().execute(new HttpRequest.HttpRequestBuilder().setMethod("GET")
                .setTimeouts(AdUrls.getReqTimeouts()).setUrl(url).build());
    }
}
