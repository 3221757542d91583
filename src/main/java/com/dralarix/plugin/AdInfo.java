/*
 * Parses one slot object of the ad config and carries per-event values for AdTracker's reports.
 */
package com.dralarix.plugin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad slot of the ad config: which network (sdkType) serves which kind of ad (adType), how it
 * is rendered, its timeout in ms, the network's slot id and the optional style.
 */
public class AdInfo {
    public int adType;
    public int sdkType;
    public int renderType;
    public long timeout;
    public String slotId;
    public Extra extra;
    /**
     * Extra values sent with a tracked event, keyed by event then name.
     */
    public Map<Integer, Map<String, Object>> trackParams = new HashMap<>();

    public static class Extra {
        public Style style;
    }

    public static class Style {
        public int type;
    }

    public AdInfo(JSONObject json) {
        // Missing ints read as 0 and a missing timeout as 3000 ms, so a slot with only sdkType and
        // slotId still parses.
        adType = json.optInt("adType");
        sdkType = json.optInt("sdkType");
        renderType = json.optInt("renderType");
        timeout = json.optLong("timeout", 3000);
        slotId = json.optString("slotId");
        // extra stays null unless the slot has an extra object with a style object inside; an
        // extra without a style also leaves it null.
        JSONObject style = json.optJSONObject("extra") == null ? null
                : json.optJSONObject("extra").optJSONObject("style");
        if (style != null) {
            extra = new Extra();
            extra.style = new Style();
            extra.style.type = style.optInt("type");
        }
    }

    /**
     * Creates the event's map on first use; a repeated key for the same event overwrites its
     * earlier value.
     */
    public void putTrackParam(int event, String key, Object value) {
        Map<String, Object> params = trackParams.get(event);
        if (params == null) {
            params = new HashMap<>();
            trackParams.put(event, params);
        }
        params.put(key, value);
    }
}
