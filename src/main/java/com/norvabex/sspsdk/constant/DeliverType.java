/*
 * Maps the creative's numeric deliverType to an enum, treating every code other than 1 as
 * unsupported.
 */
package com.norvabex.sspsdk.constant;

/** How an ad is delivered, from the creative's {@code deliverType}. */
public enum DeliverType {
    DELIVER_UNSUPPORTED(0),
    DELIVER_SKIPPABLE_PRE_ROLL(1);

    private final int code;

    DeliverType(int code) {
        this.code = code;
    }

    /** Any code not listed above is DELIVER_UNSUPPORTED. */
    public static DeliverType fromCode(int code) {
        for (DeliverType type : values()) {
            // For example, 1 gives DELIVER_SKIPPABLE_PRE_ROLL, while 0, 2 or -1 give
            // DELIVER_UNSUPPORTED.
            if (type.code == code) {
                return type;
            }
        }
        return DELIVER_UNSUPPORTED;
    }
}
