/*
 * Names the events that an ad request and its ads report; AdDispatcher.report sends the constant's
 * name as the t parameter. Each bitIndex is set in the constructor, not taken from the constant's
 * position.
 */
package com.norvabex.sspsdk.ssp.report;

/**
 * Events: MIXER_* are the ad request's outcomes (pingbacks), ST_* the ad's own events. Each has
 * the bit an item marks once it was sent ({@code AdItem.tryMarkEvent}).
 */
public enum EventType {
    MIXER_SUCCESS(0),
    MIXER_TIMEOUT(1),
    MIXER_HTTP_ERROR(2),
    MIXER_PARSE_ERROR(3),
    ST_CLICK(4),
    ST_VIDEO_PLAY_DURATION(5);

    public final int bitIndex;

    EventType(int bitIndex) {
        this.bitIndex = bitIndex;
    }
}
