/*
 * Carries the identifiers and outcome of one ad request. The tracking code and timestamp are fixed
 * at construction. The other fields (sei, request id, network, ad format, error message,
 * first-request flag, video event id) are filled in as the response is parsed and read back when
 * pingbacks and trackers are built. needsEti checks whether a tracking url points at the cupid or
 * adx host held in AdUrls.
 */
package com.norvabex.sspsdk.ssp.creative;

import android.net.Uri;

import com.norvabex.sspsdk.constant.AdFormat;
import com.norvabex.sspsdk.ssp.AdUrls;
import com.norvabex.sspsdk.util.StringUtils;

/** What one ad request and its response say, shared by the group, its items and the pingbacks. */
public final class AdRequestContext {
    private String videoEventId;
    private final String trackingCode;
    private final long timestamp;
    private boolean firstRequest;
    private AdFormat adFormat;
    /**
     * These strings start as "" rather than null, so they can go into query parameters without a
     * null check. The video event id starts as given, and the ad format starts null.
     */
    private String requestId = "";
    private int network;
    private String errorMessage = "";
    private String sei = "";

    /**
     * @param trackingCode the request id the request was sent (and encrypted) with
     * @param timestamp    when the outcome came in, ms
     */
    public AdRequestContext(String videoEventId, String trackingCode, long timestamp) {
        this.videoEventId = videoEventId;
        this.trackingCode = trackingCode;
        this.timestamp = timestamp;
    }

    public String getVideoEventId() {
        return videoEventId;
    }

    public void setVideoEventId(String videoEventId) {
        this.videoEventId = videoEventId;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isFirstRequest() {
        return firstRequest;
    }

    public void setFirstRequest(boolean firstRequest) {
        this.firstRequest = firstRequest;
    }

    /** null until set. */
    public AdFormat getAdFormat() {
        return adFormat;
    }

    public void setAdType(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    /** The response's request id. */
    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getNetwork() {
        return network;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    /** The response's top-level {@code errMsg}. */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getSei() {
        return sei;
    }

    public void setSei(String sei) {
        this.sei = sei;
    }

    /**
     * A tracking url needs the eti parameter when it goes to this SSP's own tracking host (the
     * cupid or adx url) and has none yet.
     */
    public boolean needsEti(String url) {
        // A null or empty url never needs eti, and neither does a url that already contains "eti="
        // anywhere.
        if (StringUtils.isEmpty(url) || url.contains("eti=")) {
            return false;
        }
        // Only the host is compared, so the path and query don't matter: a url on the cupid url's
        // host needs eti even when its path differs. A url with no host, such as a relative one,
        // gets false.
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals(Uri.parse(AdUrls.getCupidUrl()).getHost())
                || host.equals(Uri.parse(AdUrls.getAdxUrl()).getHost()));
    }
}
