/*
 * Maps each banner layout to the dimensionRatio string applied to its image: the strip uses 32:5
 * and every other style uses 16:9.
 */
package com.norvabex.sspsdk;

/** Banner layouts, each with the ratio of its image. */
public enum QyBannerStyle {
    /** A full-width strip. */
    QYBANNER_STRIP("H,32:5"),
    /** The title over the image. */
    QYBANNER_TITLEIN("H,16:9"),
    /** The title and name below the image. */
    QYBANNER_TITLEBELOW("H,16:9"),
    /** The icon and title above the image. */
    QYBANNER_TITLEABOVE("H,16:9");

    /**
     * The format is "H,w:h", where the leading H makes the height the derived side. A 320px-wide
     * strip image is therefore 50px tall (320 × 5 / 32).
     */
    private final String imageRadio;

    QyBannerStyle(String imageRadio) {
        this.imageRadio = imageRadio;
    }

    /** The image's ConstraintLayout {@code dimensionRatio}: its height follows its width. */
    public String getImageRadio() {
        return imageRadio;
    }
}
