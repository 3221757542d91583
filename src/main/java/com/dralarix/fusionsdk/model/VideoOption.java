/*
 * Holds playback settings for video ads as public mutable fields, with a getter for each. A caller
 * either uses the no-argument constructor and assigns fields directly, or chains Builder setters
 * and calls build, which copies every Builder field into a new VideoOption. The two classes
 * declare their defaults separately, so a new setting has to be added to both classes and to the
 * copying constructor to stay consistent.
 */
package com.dralarix.fusionsdk.model;

public class VideoOption {

    /**
     * Holds one of the AutoPlayPolicy values; nothing checks the range, so any int is kept as
     * given.
     */
    public int autoPlayPolicy = 0; //默认值 WIFI
    public boolean autoPlayMuted = false;
    public boolean detailPageMuted = false;
    public boolean needCoverImage = true;
    public boolean needProgressBar = true;
    public boolean enableDetailPage = true;
    public boolean enableUserControl = false;

    public VideoOption() {

    }

    /**
     * Values are copied when the object is built, so later changes to the Builder do not affect
     * this object.
     */
    public VideoOption(Builder builder) {
        autoPlayPolicy = builder.autoPlayPolicy;
        autoPlayMuted = builder.autoPlayMuted;
        detailPageMuted = builder.detailPageMuted;
        needCoverImage = builder.needCoverImage;
        needProgressBar = builder.needProgressBar;
        enableDetailPage = builder.enableDetailPage;
        enableUserControl = builder.enableUserControl;
    }

    public int getAutoPlayPolicy() {
        return autoPlayPolicy;
    }

    public boolean isAutoPlayMuted() {
        return autoPlayMuted;
    }

    public boolean isDetailPageMuted() {
        return detailPageMuted;
    }

    public boolean isEnableDetailPage() {
        return enableDetailPage;
    }

    public boolean isEnableUserControl() {
        return enableUserControl;
    }

    public boolean isNeedCoverImage() {
        return needCoverImage;
    }

    public boolean isNeedProgressBar() {
        return needProgressBar;
    }

    /**
     * Values for autoPlayPolicy; 0, the default in both classes, is WIFI.
     */
    public interface AutoPlayPolicy {
        int WIFI = 0;
        int ALWAYS = 1;
        int NEVER = 2;
    }


    public static class Builder {
        public int autoPlayPolicy = 0; //默认值 WIFI
        public boolean autoPlayMuted = false;
        public boolean detailPageMuted = false;
        public boolean needCoverImage = true;
        public boolean needProgressBar = true;
        public boolean enableDetailPage = true;
        public boolean enableUserControl = false;

        /**
         * Each setter returns the same Builder so calls can be chained, e.g. new
         * Builder().setAutoPlayMuted(true).build().
         */
        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            this.autoPlayPolicy = autoPlayPolicy;
            return this;
        }

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            this.autoPlayMuted = autoPlayMuted;
            return this;
        }

        public Builder setDetailPageMuted(boolean detailPageMuted) {
            this.detailPageMuted = detailPageMuted;
            return this;
        }

        public Builder setNeedCoverImage(boolean needCoverImage) {
            this.needCoverImage = needCoverImage;
            return this;
        }

        public Builder setNeedProgressBar(boolean needProgressBar) {
            this.needProgressBar = needProgressBar;
            return this;
        }

        public Builder setEnableDetailPage(boolean enableDetailPage) {
            this.enableDetailPage = enableDetailPage;
            return this;
        }

        public Builder setEnableUserControl(boolean enableUserControl) {
            this.enableUserControl = enableUserControl;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
