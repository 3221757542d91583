/*
 * The handle a loaded reward video reaches the app as; show plays it in the activity given.
 */
package com.dralarix.fusionsdk.ads.rewardvideo;

import android.app.Activity;

public interface RewardVideoAd {
    void show(Activity activity);
}
