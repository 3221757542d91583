/*
 * Names the four keys under which the touch down and up coordinates, in pixels relative to the
 * container, are stored.
 */
package com.dralarix.plugin;

/**
 * Keys of the click event's track params: where the touch went down and up on the container.
 */
public class Constants {
    public static final String CLICK_DOWN_X = "down_x";
    public static final String CLICK_DOWN_Y = "down_y";
    public static final String CLICK_UP_X = "up_x";
    public static final String CLICK_UP_Y = "up_y";
}
