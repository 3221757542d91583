/*
 * Carries what a pingback reports about one ad request: the message, ad type, code id and extra
 * params. AdRequestBuilder builds it and AdDispatcher.report reads it. A builder with nothing set
 * gives an empty message and code id, the UNKNOW ad type and no extra params.
 */
package com.norvabex.sspsdk.ssp.report;

import com.norvabex.sspsdk.constant.AdFormat;

import java.util.Collections;
import java.util.Map;

/** What one pingback reports about an ad request. */
public final class AdRequest {
    private final String message;
    private final AdFormat adType;
    private final String codeId;
    private final Map<String, Object> params;

    private AdRequest(AdRequestBuilder builder) {
        message = builder.message;
        adType = builder.adType;
        codeId = builder.codeId;
        // The map is kept as given, not copied; AdDispatcher.report copies it before adding its
        // own keys.
        params = builder.params;
    }

    public String getMessage() {
        return message;
    }

    public AdFormat getAdType() {
        return adType;
    }

    public String getCodeId() {
        return codeId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public static final class AdRequestBuilder {
        private String message = "";
        private AdFormat adType = AdFormat.UNKNOW;
        private String codeId = "";
        /**
         * The default empty map cannot be changed, so code that needs extra params must pass its
         * own map to setParams.
         */
        private Map<String, Object> params = Collections.emptyMap();

        public AdRequestBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AdRequestBuilder setAdType(AdFormat adType) {
            this.adType = adType;
            return this;
        }

        public AdRequestBuilder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public AdRequestBuilder setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
