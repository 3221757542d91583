/*
 * Each click area carries a lowercase string name, which getValue returns.
 */
package com.norvabex.sspsdk.constant;

/** Where a click landed on an ad. */
public enum ClickArea {
    GRAPHIC("graphic"),
    BUTTON("button"),
    NEGATIVE("negative");

    private final String value;

    ClickArea(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
