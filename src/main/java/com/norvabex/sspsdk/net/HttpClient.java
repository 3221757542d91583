/*
 * Runs each HttpRequest on a shared pool of daemon threads named "ssp-http" and reports the
 * outcome to the request's listener on that same pool thread, not on the caller's. execute only
 * queues the work; run opens the connection, applies the timeouts, reads the body of a 2xx
 * response and always disconnects before any callback. A body, even an empty one, leads to
 * onSuccess. Every other outcome goes to onError with a status: the HTTP code for a non-2xx
 * answer, -4 for a timeout and -1 for any other I/O failure.
 */
package com.norvabex.sspsdk.net;

import com.norvabex.sspsdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs {@link HttpRequest}s off the main thread and calls their listener on that thread. */
public final class HttpClient {
    private static final String TAG = "ssp_HttpClient";
    private static final HttpClient INSTANCE = new HttpClient();

    /**
     * A cached pool makes a new thread when none is idle, so one slow request never holds up the
     * others. Daemon threads don't keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ssp-http");
        thread.setDaemon(true);
        return thread;
    });

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void execute(HttpRequest request) {
        executor.execute(() -> run(request));
    }

    private static void run(HttpRequest request) {
        long start = System.currentTimeMillis();
        int status = -1;
        String body = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(request.getMethod());
            // The first value is the connect timeout and the last is the read timeout. {3000} sets
            // both to 3000; {3000, 8000, 1000} connects within 3000 and reads within 1000, and the
            // middle value is ignored. Null or empty leaves the connection's defaults.
            int[] timeouts = request.getTimeouts();
            if (timeouts != null && timeouts.length > 0) {
                connection.setConnectTimeout(timeouts[0]);
                connection.setReadTimeout(timeouts[timeouts.length - 1]);
            }
            // Only a status from 200 to 299 has its body read. A 404 leaves body null, so the
            // listener gets onError with 404.
            status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                body = read(connection.getInputStream());
            }
        } catch (SocketTimeoutException e) {
            status = -4;
        } catch (IOException e) {
            Logger.w(TAG, "request failed: " + request.getUrl(), e);
            status = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        AdRequestListener listener = request.getListener();
        if (listener == null) {
            return;
        }
        AdRequestListener.RequestInfo info = new AdRequestListener.RequestInfo(request.getUrl(),
                status, System.currentTimeMillis() - start);
        if (body != null) {
            listener.onSuccess(body, info);
        } else {
            listener.onError(status, info);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop stops at the end of the stream, and the bytes are decoded as UTF-8 whatever
            // charset the response declares.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
