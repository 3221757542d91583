/*
 * An immutable description of one ad request slot, built only through Builder. The builder holds
 * the defaults, and the private constructor copies every value once. Unset strings default to
 * empty, the count and duration to 0, and both ids to Long.MIN_VALUE. sei is the only mutable
 * field; the builder never sets it and it starts as an empty string.
 */
package com.norvabex.sspsdk;

/** The ad slot a request asks for, built by the library's caller. */
public final class QyAdSlot {
    private final String codeId;
    private final String videoEventId;
    private final int adDuration;
    private final int adCount;
    private final long videoId;
    private final long channelId;
    private final boolean supportPreRequest;
    private final boolean supportDeepLink;
    private final int rewardVideoAdOrientation;
    private String sei = "";

    /**
     * Copies values rather than keeping a reference to the builder, so later setter calls on the
     * same Builder never change slots already built.
     */
    private QyAdSlot(Builder builder) {
        codeId = builder.codeId;
        videoEventId = builder.videoEventId;
        adDuration = builder.adDuration;
        adCount = builder.adCount;
        videoId = builder.videoId;
        channelId = builder.channelId;
        supportPreRequest = builder.supportPreRequest;
        supportDeepLink = builder.supportDeepLink;
        rewardVideoAdOrientation = builder.rewardVideoAdOrientation;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getVideoEventId() {
        return videoEventId;
    }

    /** The sei of the last response for this slot; the new API's banner request sends it back. */
    public String getSei() {
        return sei;
    }

    public void setSei(String sei) {
        this.sei = sei;
    }

    /** The roll duration asked for, in seconds. */
    public int getAdDuration() {
        return adDuration;
    }

    /**
     * 0 unless the builder set it.
     */
    public int getAdCount() {
        return adCount;
    }

    /** {@code Long.MIN_VALUE} when unset. */
    public long getVideoId() {
        return videoId;
    }

    /** {@code Long.MIN_VALUE} when unset. */
    public long getChannelId() {
        return channelId;
    }

    public boolean isSupportPreRequest() {
        return supportPreRequest;
    }

    public boolean isSupportDeepLink() {
        return supportDeepLink;
    }

    /** 1 for landscape, anything else for portrait. */
    public int getRewardVideoAdOrientation() {
        return rewardVideoAdOrientation;
    }

    /**
     * Setters return the builder for chaining and do no validation. Null, zero or negative values
     * pass through to the slot exactly as given.
     */
    public static final class Builder {
        private String codeId = "";
        private String videoEventId = "";
        private int adDuration;
        private int adCount;
        /**
         * Long.MIN_VALUE marks an id that was never set, so it stays distinct from a real 0.
         */
        private long videoId = Long.MIN_VALUE;
        private long channelId = Long.MIN_VALUE;
        private boolean supportPreRequest;
        private boolean supportDeepLink;
        /**
         * Defaults to 0, which counts as portrait because only 1 means landscape.
         */
        private int rewardVideoAdOrientation;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setVideoEventId(String videoEventId) {
            this.videoEventId = videoEventId;
            return this;
        }

        public Builder setAdDuration(int adDuration) {
            this.adDuration = adDuration;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setVideoId(long videoId) {
            this.videoId = videoId;
            return this;
        }

        public Builder setChannelId(long channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setSupportPreRequest(boolean supportPreRequest) {
            this.supportPreRequest = supportPreRequest;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            this.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setRewardVideoAdOrientation(int orientation) {
            this.rewardVideoAdOrientation = orientation;
            return this;
        }

        /**
         * Each call builds a new slot from the builder's current values, so one builder can
         * produce several slots.
         */
        public QyAdSlot build() {
            return new QyAdSlot(this);
        }
    }
}
