/*
 * Callbacks of one reward video load: the loaded ad, then its show, completion, reward with a
 * transaction id and close, or an error.
 */
package com.dralarix.fusionsdk.ads.rewardvideo;

public interface RewardVideoAdListener {
    void onRewardVideoAdLoad(RewardVideoAd ad);

    void onAdShow();

    void onAdClicked();

    void onAdClosed();

    void onReward(String transId);

    void onVideoComplete();

    void onError(int code, int sdkCode, String message);
}
