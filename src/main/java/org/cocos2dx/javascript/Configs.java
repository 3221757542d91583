/*
 * String constants for the app ID, the ad unit IDs of each format and an app key. The splash
 * screen reads CODE_ID_SPLASH when it requests its ad.
 */
package org.cocos2dx.javascript;

public interface Configs {
    String APP_ID =             "YOUR_APP_ID";
    String CODE_ID_REWARD_VIDEO = "";
    String CODE_ID_FULL_SCREEN_VIDEO = "";
    String CODE_ID_INTERSTITIAL = "";
    String CODE_ID_BANNER =     "YOUR_BANNER_CODE_ID";
    String CODE_ID_NATIVE_EXPRESS = "";
    String CODE_ID_NATIVE_EXPRESS_VIDEO = "";
    String CODE_ID_NATIVE = "";
    String CODE_ID_SPLASH = "YOUR_SPLASH_CODE_ID";
    String CODE_ID_ENTRY_PAGE = "";
    String CODE_ID_ENTRY_LIST = "";
    String CODE_ID_NOTICE = "";

    String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
}
