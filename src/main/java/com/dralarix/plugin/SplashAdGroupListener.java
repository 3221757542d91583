/*
 * Receives the result of reading the splash config: a list of groups, each an inner list of
 * AdInfo, or an sdk code and an error message.
 */
package com.dralarix.plugin;

import java.util.List;

/**
 * Takes the groups of slots read from the ad config, or the reason they could not be read.
 */
public interface SplashAdGroupListener {
    void onAdGroupsLoaded(List<List<AdInfo>> adGroups);

    void onLoadError(int sdkCode, String error);
}
