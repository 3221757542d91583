/*
 * Each format carries two numeric codes because the two request APIs number formats differently.
 * For example, SPLASH is 1 on the new API and 4 on the old one.
 */
package com.norvabex.sspsdk.constant;

/** Ad formats, with the codes the new and the old request API send as {@code y}. */
public enum AdFormat {
    SPLASH(1, 4),
    ROLL(2, 1),
    BANNER(3, 2),
    REWARD(4, 3),
    UNKNOW(0, 0);

    private final int code;
    private final int legacyCode;

    AdFormat(int code, int legacyCode) {
        this.code = code;
        this.legacyCode = legacyCode;
    }

    /** The code the new API sends. */
    public int getCode() {
        return code;
    }

    /** The code the old API sends. */
    public int getLegacyCode() {
        return legacyCode;
    }
}
