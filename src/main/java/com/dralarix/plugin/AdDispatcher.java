/*
 * Holds no state; its only member is the Callback interface the plugin's native ads report their
 * life cycle to.
 */
package com.dralarix.plugin;

/**
 * The dispatcher's side of the plugin's native ads: its Callback hears when an ad is ready to show,
 * shown, clicked and closed.
 */
public class AdDispatcher {
    public interface Callback {
        void notifyReady(NativeAdBase ad);

        void notifyShown();

        void notifyClicked();

        void notifyClosed();
    }
}
