/*
 * A splash ad that is fetched first and put into a container by a separate showAd call.
 */
package com.dralarix.fusionsdk.ads.splash;

import android.view.ViewGroup;

/**
 * A splash ad that can be shown into a container once fetched.
 */
public interface SplashAd2 extends SplashAd {
    void showAd(ViewGroup container);
}
