/*
 * Turns the creative's click type string into an enum by exact match, with UNKNOWN as the
 * fallback.
 */
package com.norvabex.sspsdk.constant;

/** What a click on the ad does, from the creative's {@code clickThroughType}. */
public enum ClickThrough {
    /** Opens {@code clickThroughUrl}. */
    DEFAULT("0"),
    /** Downloads the app. */
    DIRECT_DOWNLOAD("1"),
    UNKNOWN("");

    private final String value;

    ClickThrough(String value) {
        this.value = value;
    }

    /** Any value not listed above is UNKNOWN. */
    public static ClickThrough fromValue(String value) {
        for (ClickThrough type : values()) {
            // UNKNOWN is excluded from matching, so it is reached only as the fallback. "0" gives
            // DEFAULT, while "2" or null give UNKNOWN.
            if (type != UNKNOWN && type.value.equals(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
