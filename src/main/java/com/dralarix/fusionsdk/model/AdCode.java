/*
 * Value object for one load request, filled through its Builder and read by FusionAdSDK's load
 * methods.
 */
package com.dralarix.fusionsdk.model;

/**
 * One ad request: the code id from the ad config, the screen orientation, the user id and how
 * many ads to load. Built through Builder, in the style of VideoOption.
 */
public class AdCode {

    public String codeId;
    /**
     * These defaults only matter for direct field use; the constructor overwrites them with the
     * Builder's values, whose own defaults are the same.
     */
    public int orientation = 0;
    /**
     * Left null or empty, reward video loads use FusionAdSDK's static user id instead.
     */
    public String userId;
    /**
     * Number of ads asked for in a native express load; 1 unless the Builder sets it.
     */
    public int adCount = 1;

    /**
     * Copies the Builder's values once, so later Builder changes do not reach this AdCode, while
     * its public fields stay writable.
     */
    public AdCode(Builder builder) {
        codeId = builder.codeId;
        orientation = builder.orientation;
        userId = builder.userId;
        adCount = builder.adCount;
    }

    public String getCodeId() {
        return codeId;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getUserId() {
        return userId;
    }

    public int getAdCount() {
        return adCount;
    }

    public static class Builder {
        public String codeId;
        public int orientation = 0;
        public String userId;
        public int adCount = 1;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public AdCode build() {
            return new AdCode(this);
        }
    }
}
