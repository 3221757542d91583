/*
 * Parses one ad response into a list of AdItems that share one AdRequestContext. The constructor
 * stores the response's sei in the context. If an adSlot is present, each creative in ads becomes
 * an enabled item, and only those with a url are kept; each entry of emptyAds becomes a disabled
 * item built with the slot's params. The duration totals add up the kept creatives only. When
 * nothing was kept, the error message falls back to a creative's url error.
 */
package com.norvabex.sspsdk.ssp.creative;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvabex.sspsdk.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ads of one response: its {@code adSlot}'s creatives ({@code ads}) and no-fill entries
 * ({@code emptyAds}), as {@link AdItem}s in one list. The README documents the JSON.
 */
public final class AdGroup {
    final AdRequestContext requestContext;
    /** The ads with a url, then the empty ads (disabled), in response order. */
    public final List<AdItem> itemList = new ArrayList<>();
    @Nullable
    private final String slot;
    private String errorMessage = "";
    /**
     * Counts every creative in the response, kept or not, so it can be larger than the number of
     * enabled items.
     */
    private final int responseCount;
    private final int returnType;
    private int responseDuration;
    private int totalDuration;
    private final long responseTime;

    /**
     * A creative without a usable url is left out; when no ad is left and the slot has no error
     * message, the last creative's url error becomes the group's message.
     */
    public AdGroup(@NonNull AdRequestContext context, @NonNull JSONObject response) {
        requestContext = context;
        // This is set before the slot check, so the context gets the sei even when the response
        // has no adSlot.
        context.setSei(response.optString("sei"));
        JSONObject adSlot = response.optJSONObject("adSlot");
        // Without an adSlot the group is empty: a null slot, zero counts, an empty error message
        // and no items.
        if (adSlot == null) {
            slot = null;
            responseCount = 0;
            returnType = 0;
        } else {
            slot = adSlot.optString("slotId");
            errorMessage = adSlot.optString("errorMessage");
            returnType = adSlot.optInt("returnType");
            JSONArray timeoutArr = adSlot.optJSONArray("trackingTimeouts");
            // One timeouts array, possibly null, is shared by every item of the slot.
            int[] timeouts = timeoutArr == null ? null : CommonUtils.parseIntArray(timeoutArr);
            JSONArray ads = adSlot.optJSONArray("ads");
            responseCount = ads == null ? 0 : ads.length();
            String urlError = "";
            for (int i = 0; i < responseCount; i++) {
                // An item's index is its position in the response, not in itemList. With three ads
                // where the second has no url, plus two empty ads, the items get indices 0, 2, 3
                // and 4.
                AdItem item = new AdItem(i, this, true, timeouts);
                item.parseCreative(ads.optJSONObject(i));
                if (item.getUrl().isEmpty()) {
                    // Each skipped creative overwrites urlError, so only the last one's message
                    // remains.
                    urlError = item.getUrlError();
                    continue;
                }
                itemList.add(item);
                responseDuration += item.getDurationMs();
                totalDuration += item.getTotalDuration();
            }
            // The slot's own message takes priority. The url error is used only when no creative
            // was kept and the slot gave no message.
            if (itemList.isEmpty() && errorMessage.isEmpty()) {
                errorMessage = urlError;
            }
            JSONArray empty = adSlot.optJSONArray("emptyAds");
            JSONObject params = adSlot.optJSONObject("params");
            Map<String, Object> paramMap = params == null
                    ? Collections.<String, Object>emptyMap() : CommonUtils.toMap(params);
            for (int i = 0; empty != null && i < empty.length(); i++) {
                // Empty-ad indices start after all creatives, skipped ones included, so they never
                // clash with creative indices.
                AdItem item = new AdItem(responseCount + i, this, false, timeouts);
                item.parseEmptyAd(empty.optJSONObject(i), paramMap);
                itemList.add(item);
            }
        }
        // Set after parsing, so it marks when the group was ready, not when the response arrived.
        responseTime = System.currentTimeMillis();
    }

    /** The number of ads that can be shown (enabled items). */
    public int getAdCount() {
        int count = 0;
        for (AdItem item : itemList) {
            count += item.isEnabled() ? 1 : 0;
        }
        return count;
    }

    /** The slot's error message, or the url error when none of its creatives had a url. */
    public String getErrorMessage() {
        return errorMessage;
    }

    /** The slot id, null when the response has no slot. */
    @Nullable
    public String getSlot() {
        return slot;
    }

    /** The number of creatives the response held. */
    public int getResponseCount() {
        return responseCount;
    }

    public int getReturnType() {
        return returnType;
    }

    /** The ads' durations added up, ms. */
    public int getResponseDuration() {
        return responseDuration;
    }

    /** The ads' total durations (with guide time) added up, ms. */
    public int getTotalDuration() {
        return totalDuration;
    }

    /** The context's timestamp, ms. */
    public long getRequestTime() {
        return requestContext.getTimestamp();
    }

    /** When the response was parsed, ms. */
    public long getResponseTime() {
        return responseTime;
    }

    /** The request's tracking code: one group per request. */
    public String getKey() {
        return requestContext.getTrackingCode();
    }
}
