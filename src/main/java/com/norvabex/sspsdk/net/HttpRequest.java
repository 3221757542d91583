/*
 * Holds the method, url, timeouts and optional listener of one request. HttpRequestBuilder fills
 * them in, and HttpClient reads them when the request runs.
 */
package com.norvabex.sspsdk.net;

/** One HTTP request for {@link HttpClient}. */
public final class HttpRequest {
    private final String method;
    private final int[] timeouts;
    private final String url;
    private final AdRequestListener listener;

    private HttpRequest(HttpRequestBuilder builder) {
        method = builder.method;
        // The array is kept by reference, not copied. A later change to the caller's array changes
        // the timeouts of a request that has not run yet.
        timeouts = builder.timeouts;
        url = builder.url;
        listener = builder.listener;
    }

    public String getMethod() {
        return method;
    }

    /** {connect, read} in ms; a single value is used for both. */
    public int[] getTimeouts() {
        return timeouts;
    }

    public String getUrl() {
        return url;
    }

    /** May be null: the outcome is then dropped. */
    public AdRequestListener getListener() {
        return listener;
    }

    public static final class HttpRequestBuilder {
        /**
         * GET unless set. The url, listener and timeouts start null, and null timeouts leave the
         * connection's default timeouts.
         */
        private String method = "GET";
        private int[] timeouts;
        private String url;
        private AdRequestListener listener;

        public HttpRequestBuilder setMethod(String method) {
            this.method = method;
            return this;
        }

        public HttpRequestBuilder setTimeouts(int[] timeouts) {
            this.timeouts = timeouts;
            return this;
        }

        public HttpRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public HttpRequestBuilder setListener(AdRequestListener listener) {
            this.listener = listener;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
