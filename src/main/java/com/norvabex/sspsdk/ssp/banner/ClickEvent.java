/*
 * Describes one click on a banner. The area, the clicked view's id name and the press position are
 * fixed by ClickEventBuilder when the event is built, while mode and payload can still be set
 * afterwards. The event reaches a BannerListener through onEvent, and toString prints every field.
 */
package com.norvabex.sspsdk.ssp.banner;

import com.norvabex.sspsdk.constant.ClickArea;

/** One click on a banner. */
public final class ClickEvent {
    private final ClickArea clickArea;
    private final String viewIdentifier;
    private final int x;
    private final int y;
    /**
     * The builder sets neither mode nor payload, so a new event has mode 0 and a null payload
     * until setMode and setPayload are called.
     */
    private int mode;
    private String payload;

    private ClickEvent(ClickEventBuilder builder) {
        clickArea = builder.clickArea;
        viewIdentifier = builder.viewIdentifier;
        x = builder.x;
        y = builder.y;
    }

    public ClickArea getClickArea() {
        return clickArea;
    }

    /** The id name of the clicked view, null when not given. */
    public String getViewIdentifier() {
        return viewIdentifier;
    }

    /** Where the press went down, on the screen. */
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** 0 unset, 1 open the installed app (payload: its package), 2 download under way. */
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "ClickEvent{" + clickArea + ", view=" + viewIdentifier + ", at=" + x + "," + y
                + ", mode=" + mode + ", payload=" + payload + "}";
    }

    public static final class ClickEventBuilder {
        /**
         * A builder with nothing set gives an event with a null area, a null view id and position
         * 0,0.
         */
        private ClickArea clickArea;
        private String viewIdentifier;
        private int x;
        private int y;

        public ClickEventBuilder setClickArea(ClickArea clickArea) {
            this.clickArea = clickArea;
            return this;
        }

        public ClickEventBuilder setViewIdentifier(String viewIdentifier) {
            this.viewIdentifier = viewIdentifier;
            return this;
        }

        public ClickEventBuilder setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public ClickEvent build() {
            return new ClickEvent(this);
        }
    }
}
