/*
 * Stand-in for the SSP's ad server, which can't be had here: a small local HTTP server on
 * 127.0.0.1 (a port chosen at start) that answers every request with the ad JSON it was given.
 * A request of the old API (it carries "ee") gets that JSON encrypted with its "rid", as
 * AdProvider decrypts it. It keeps each request's path and query so a run can read what was sent.
 */
package com.norvabex.sspsdk.stub;

import com.norvabex.sspsdk.util.CommonUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The stand-in SSP server (see the comment at the top of this file). */
public final class SspServer {
    private final String adJson;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public SspServer(String adJson) {
        this.adJson = adJson;
    }

    /** Starts the server and returns its base url, "http://127.0.0.1:port". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = query.containsKey("ee")
                    ? CommonUtils.encrypt(adJson, query.get("rid"), 20) : adJson;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The path and query of each request received so far, in order. */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1
                    ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }
}
