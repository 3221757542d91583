package com.dralarix.fusionsdk;

import android.content.Context;

import com.dralarix.plugin.AdInfo;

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
    public static final String CONFIG_FILE = "ad_config.json";

    static String userId;

    public static void setUserId(String userId) {
        FusionAdSDK.userId = userId;
    }

    static JSONObject readConfig(Context context) throws Exception {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /**
     * The code id's groups of slots, or null when the config has no entry for it; throws when the
     * config can't be read.
     */
    static List<List<AdInfo>> readAdGroups(Context context, String codeId) throws Exception {
        JSONArray groups = readConfig(context).optJSONArray(codeId);
        if (groups == null) {
            return null;
        }
        List<List<AdInfo>> result = new ArrayList<>();
        for (int i = 0; i < groups.length(); i++) {
            JSONArray slots = groups.getJSONArray(i);
            List<AdInfo> group = new ArrayList<>();
            for (int j = 0; j < slots.length(); j++) {
                group.add(new AdInfo(slots.getJSONObject(j)));
            }
            result.add(group);
        }
        return result;
    }
}
