package com.norvabex.sspsdk.constant;

/** Keys of the extra values an ad item carries. */
public enum ExtraKey {
    /** The {@link ClickArea} of the last click. */
    KEY_CLICK_AREA
}
