/*
 * Loaded splash ad handle: destroy it or attach a download-confirmation listener.
 */
package com.dralarix.fusionsdk.ads.splash;

import com.dralarix.fusionsdk.ads.download.DownloadAdConfirmListener;

public interface SplashAd {
    void destroy();
    void setDownloadConfirmListener(DownloadAdConfirmListener listener);
}
