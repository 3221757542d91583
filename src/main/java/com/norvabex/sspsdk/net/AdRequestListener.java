/*
 * The callback contract for one ad HTTP request. RequestInfo carries the url, the status or error
 * code, and the elapsed time, so both outcomes can be reported the same way.
 */
package com.norvabex.sspsdk.net;

/** The outcome of an {@link HttpRequest}, called on the HTTP thread. */
public interface AdRequestListener {
    /**
     * @param code -4 for a timeout, -1 when the request could not be made, otherwise the HTTP
     *             status
     */
    void onError(int code, RequestInfo info);

    /** @param ad the response body */
    void onSuccess(String ad, RequestInfo info);

    /** What one request did. */
    final class RequestInfo {
        private final String url;
        private final int responseCode;
        private final long durationMs;

        /**
         * Immutable once built: three final fields and no setters.
         */
        public RequestInfo(String url, int responseCode, long durationMs) {
            this.url = url;
            this.responseCode = responseCode;
            this.durationMs = durationMs;
        }

        public String getUrl() {
            return url;
        }

        /** The HTTP status, or the error code {@link AdRequestListener#onError} got. */
        public int getResponseCode() {
            return responseCode;
        }

        public long getDurationMs() {
            return durationMs;
        }
    }
}
