/*
 * Declares the handle the app holds for each native express ad, from render through its view to
 * destroy.
 */
package com.dralarix.fusionsdk.ads.nativ;

import android.view.View;

/**
 * A loaded native express ad: render() builds its view, reported through the listener.
 */
public interface NativeExpressAd {
    void render();

    View getNativeExpressView();

    void destroy();
}
