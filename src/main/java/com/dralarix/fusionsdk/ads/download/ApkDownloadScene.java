/*
 * Bit-flag values naming the scene of a download confirmation, plus one install bit.
 */
package com.dralarix.fusionsdk.ads.download;

/**
 * 弹出时的不同场景
 */
public interface ApkDownloadScene {

    int SCENES_AD_OR_NATIVE_LANDING_PAGE = 1;
    int SCENES_WEB_LANDING_PAGE = 1 << 1; //值为: 2
    int INSTALL_BITS = 1 << 8; //值为: 256

}
