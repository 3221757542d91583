/*
 * Namespace for the click callback the plugin's ad views use; the outer interface declares nothing
 * itself.
 */
package com.dralarix.plugin;

import android.view.View;

/**
 * Click handling of the plugin's ad views.
 */
public interface ClickHandler {

    /**
     * Told when one of the ad's own views is clicked.
     */
    interface ClickCallback {
        void onClick(View view);
    }
}
