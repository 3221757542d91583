/*
 * Lists the tracking kinds an ad item reports, each with two event strings and a flag bit.
 */
package com.norvabex.sspsdk.ssp.tracking;

/** Kinds of tracking urls an ad item carries. */
public enum TrackingType {
    TRACKING_IMPRESSION("impression", "start"),
    TRACKING_CLICK("click", "click"),
    TRACKING_DOWNLOAD("download", "download"),
    TRACKING_DOWNLOADED("downloaded", "downloaded"),
    TRACKING_INSTALLES("installed", "installed");

    private final String key;
    private final String name;

    TrackingType(String key, String name) {
        this.key = key;
        this.name = name;
    }

    /** The {@code event} name of third-party tracking lists, and the tunnel data's key. */
    public String getKey() {
        return key;
    }

    /** The event name in the SSP's own tracking {@code events}. */
    public String getName() {
        return name;
    }

    /** This type's bit in an item's sent-tracking flags. */
    public long getFlag() {
        // The flag comes from the constant's position, unlike EventType's explicit bits.
        // TRACKING_CLICK is 1L << 1 = 2, so adding or reordering constants changes the flags of
        // every constant after them.
        return 1L << ordinal();
    }
}
