/*
 * Runs AdProvider against a local SspServer that records request paths. request() restarts the
 * server with one canned response and points the mixer, pingback and cupid urls at it (or the
 * mixer elsewhere). It then sends a request and returns what the callback put into out: an
 * AdGroup, or "code:message". awaitRequest polls the recorded paths, since pingbacks and tracking
 * requests go out after the callback and on their own schedule. AdUrls is static state shared
 * across tests, so setUp sets the context and the new API each time.
 */
package com.norvabex.sspsdk.ssp.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.constant.AdFormat;
import com.norvabex.sspsdk.ssp.AdUrls;
import com.norvabex.sspsdk.ssp.creative.AdGroup;
import com.norvabex.sspsdk.storage.PrefsStore;
import com.norvabex.sspsdk.stub.SspServer;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.ContextProvider;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdProviderTest {
    private static final String BANNER_AD = "{\"templateType\":\"banner_pic\",\"creativeObject\":"
            + "{\"url\":\"http://127.0.0.1/a.png\"}}";
    private final QyAdSlot slot = new QyAdSlot.Builder().setCodeId("code-1").setVideoEventId("ve-1").build();
    /**
     * The capacity is one, so if a second result arrives before the test polls, add throws
     * IllegalStateException in the callback.
     */
    private final BlockingQueue<Object> out = new ArrayBlockingQueue<>(1);
    private final ProviderCallback callback = new ProviderCallback() {
        @Override
        public void onError(int code, String errorInfo) {
            out.add(code + ":" + errorInfo);
        }

        @Override
        public void onSuccess(AdGroup adGroup) {
            out.add(adGroup);
        }
    };
    private SspServer server;
    private String base;

    @Before
    public void setUp() {
        ContextProvider.setContext(RuntimeEnvironment.getApplication());
        AdUrls.setNewApi(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Answers the next request with the response; returns the AdGroup or "code:message". */
    private Object request(String response, AdFormat type, String requestUrl, int[] timeouts)
            throws Exception {
        if (server != null) {
            // A fresh server for every call keeps each request log separate, so
            // getRequests().get(0) is always this call's mixer request.
            server.stop();
        }
        server = new SspServer(response);
        base = server.start();
        AdUrls.setMixerUrl(requestUrl != null ? requestUrl : base + "/mixer");
        AdUrls.setPingbackUrl(base + "/pingback");
        AdUrls.setCupidTrackingUrl(base + "/cupid");
        AdProvider.newBuilder().setSlot(slot).setAdType(type).setExtraParams("x=1")
                .setTimeouts(timeouts).setCallback(callback).build().requestAd();
        // poll returns null if no callback arrives within 10 s.
        return out.poll(10, TimeUnit.SECONDS);
    }

    private Object request(String response) throws Exception {
        return request(response, AdFormat.BANNER, null, null);
    }

    /** Waits for the stand-in to have received a request whose path starts so. */
    private String awaitRequest(String prefix) throws InterruptedException {
        // 200 tries 25 ms apart give a wait of about 5 s.
        for (int i = 0; i < 200; i++) {
            for (String path : server.getRequests()) {
                if (path.startsWith(prefix)) {
                    return path;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no request " + prefix + " in " + server.getRequests());
    }

    @Test
    public void requestsABannerAndTakesTheResponseSettings() throws Exception {
        // Besides the ads, this response carries sei, ims, reqTimeouts and a cupidTracking url.
        // The asserts below show these being copied into AdUrls and the slot.
        Object result = request("{\"sei\":\"s-1\",\"ims\":\"i-1\",\"reqTimeouts\":[1000,2000],"
                + "\"urlConfig\":{\"cupidTracking\":\"http://127.0.0.1/c\"},"
                + "\"adSlot\":{\"slotId\":\"banner-1\",\"ads\":[" + BANNER_AD + "," + BANNER_AD + "]}}");

        assertEquals(2, ((AdGroup) result).getAdCount());
        Uri sent = Uri.parse(base + server.getRequests().get(0));
        // For BANNER the query sends y=3 (the old-API splash test sends y=4), passes the code id
        // as azt, and appends the extra params last.
        assertEquals("3", sent.getQueryParameter("y"));
        assertEquals("code-1", sent.getQueryParameter("azt"));
        assertTrue(sent.getQuery().endsWith("&x=1"));
        assertTrue(awaitRequest("/pingback?").contains("t=MIXER_SUCCESS"));
        assertEquals("i-1", AdUrls.getIms());
        assertArrayEquals(new int[]{1000, 2000}, AdUrls.getReqTimeouts());
        assertEquals("http://127.0.0.1/c", AdUrls.getCupidUrl());
        assertEquals("s-1", slot.getSei());
    }

    @Test
    public void reportsEachErrorCode() throws Exception {
        // With no slot set, code 6 arrives before requestAd returns, which is why a poll without
        // waiting finds it.
        AdProvider.newBuilder().setAdType(AdFormat.BANNER).setCallback(callback).build().requestAd();
        assertEquals("6:QyAdSlot or callback is null ", out.poll());

        // The socket listens but never answers, so the 300 ms timeout passed to setTimeouts
        // expires. The result is code 1 "http time out" plus a MIXER_TIMEOUT pingback;
        // try-with-resources then closes the socket.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            assertEquals("1:http time out", request("{}", AdFormat.BANNER,
                    "http://127.0.0.1:" + silent.getLocalPort() + "/mixer", new int[]{300}));
            assertTrue(awaitRequest("/pingback?").contains("t=MIXER_TIMEOUT"));
        }
        // Port 1 on loopback refuses the connection, which gives "http error" rather than a
        // timeout.
        assertEquals("1:http error", request("{}", AdFormat.BANNER, "http://127.0.0.1:1/", null));
        // A non-JSON body gives code 2, a top-level errMsg gives code 3, and an adSlot
        // errorMessage or all ads being rejected gives code 4.
        assertTrue(((String) request("not json")).startsWith("2:"));
        assertEquals("3:gone", request("{\"errMsg\":\"gone\"}"));
        assertEquals("4:bad", request("{\"adSlot\":{\"errorMessage\":\"bad\"}}"));
        assertEquals("4:no_url", request("{\"adSlot\":{\"ads\":[{\"templateType\":\"banner_pic\","
                + "\"creativeObject\":{\"url\":\"http://127.0.0.1/a.gif\"}}]}}"));
        assertTrue(awaitRequest("/pingback?").contains("msg=invalid_ad"));

        // Code 5 caches the group; its empty ad's impression goes to the cupid url.
        assertEquals("5:", request("{\"adSlot\":{\"params\":{\"k\":\"v\"},\"emptyAds\":[{\"w\":\"0\"}]}}"));
        String impression = awaitRequest("/cupid?");
        assertTrue(impression, impression.contains("a=start") && impression.contains("k=v"));
    }

    @Test
    public void oldApiEncryptsTheQueryAndTheResponse() throws Exception {
        // With the old API, the query carries only the fixed names checked below. ee decrypts with
        // rid and 20 into a plain query holding the code id, the stored csalio value as oris, y=4
        // and the extra params.
        AdUrls.setNewApi(false);
        PrefsStore prefs = PrefsStore.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("csalio", "c-1");
        Object result = request("{\"adSlot\":{\"slotId\":\"splash-1\",\"ads\":[{\"creativeObject\":"
                + "{\"renderType\":\"image\",\"portraitUrl\":\"http://127.0.0.1/p.jpg\"}}]}}",
                AdFormat.SPLASH, null, null);

        assertEquals(1, ((AdGroup) result).getAdCount());
        Uri sent = Uri.parse(base + server.getRequests().get(0));
        assertEquals(new HashSet<>(Arrays.asList("ee", "ql", "ev", "ea", "o", "rid")),
                sent.getQueryParameterNames());
        String plain = CommonUtils.decrypt(sent.getQueryParameter("ee"), sent.getQueryParameter("rid"), 20);
        assertTrue(plain, plain.contains("&azd=code-1&") && plain.contains("&oris=c-1&")
                && plain.contains("&y=4&") && plain.endsWith("&x=1"));
        // After the request, the stored csalio value reads back as an empty string.
        assertEquals("", prefs.getString("csalio"));
    }
}
