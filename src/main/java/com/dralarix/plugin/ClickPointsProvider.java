/*
 * Implemented by DefaultAdCreator, which records both points relative to the container.
 */
package com.dralarix.plugin;

import android.graphics.PointF;

/**
 * The last touch down and up points, or null before a whole touch.
 */
public interface ClickPointsProvider {
    PointF[] getClickPoints();
}
