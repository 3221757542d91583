/*
 * Gives an ad request the app's container and custom click view; DefaultAdCreator implements it
 * here.
 */
package com.dralarix.plugin;

import android.view.View;
import android.view.ViewGroup;

/**
 * Where an ad's views go: the app's container and, optionally, the app's own click view.
 */
public interface AdClickSource {
    ViewGroup getContainer();

    View getCustomClickView();
}
