/*
 * Static helpers shared by request and report code: MD5 hex ids and hashes, AES text encryption,
 * sorted query strings, JSON-to-Java conversion, url fixes and screen-relative touch points.
 * encrypt and decrypt both build their Cipher through cipher, so they agree only when given the
 * same key and keyLength. Every hashing or crypto failure is logged through Logger and returned as
 * an empty string rather than thrown, so callers must read "" as failure.
 */
package com.norvabex.sspsdk.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/** Helpers for requests, responses and views. */
public final class CommonUtils {
    private static final String TAG = "ssp_CommonUtils";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    /**
     * URL_SAFE writes - and _ in place of + and /, NO_WRAP drops line breaks and NO_PADDING drops
     * trailing '='; decrypt decodes with these same flags, so text from another Base64 variant may
     * not parse.
     */
    private static final int BASE64 = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    /**
     * One shared SecureRandom feeds both request ids and IVs.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private CommonUtils() {
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /** A new 32-character hex id for one request, derived from the video event id. */
    public static String createRequestId(String videoEventId) {
        // The nanoTime and random long make two ids for the same video event differ, and hashing
        // fixes the length at 32 hex characters whatever the input.
        return encode(videoEventId + ":" + System.nanoTime() + ":" + RANDOM.nextLong());
    }

    /**
     * Encrypts text with AES under a key made from the first {@code keyLength} characters of
     * {@code key}; the result (random IV, then cipher text) is URL-safe Base64. "" on failure.
     */
    public static String encrypt(String text, String key, int keyLength) {
        try {
            // A fresh random IV on every call means the same text encrypted twice gives different
            // outputs.
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, key, keyLength, iv)
                    .doFinal(text.getBytes(StandardCharsets.UTF_8));
            // The output is the IV followed by the cipher text: a 5-byte text pads to one 16-byte
            // block, so 32 bytes, which unpadded Base64 writes as 43 characters.
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, BASE64);
        } catch (Exception e) {
            Logger.w(TAG, "encrypt: ", e);
            return "";
        }
    }

    /** Reverses {@link #encrypt} with the same key and key length. "" on failure. */
    public static String decrypt(String text, String key, int keyLength) {
        try {
            byte[] in = Base64.decode(text, BASE64);
            // The first 16 bytes are the IV that encrypt wrote; for shorter input the length
            // passed below is negative, doFinal throws and the catch returns "".
            byte[] iv = Arrays.copyOf(in, 16);
            return new String(cipher(Cipher.DECRYPT_MODE, key, keyLength, iv)
                    .doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.w(TAG, "decrypt: ", e);
            return "";
        }
    }

    private static Cipher cipher(int mode, String key, int keyLength, byte[] iv) throws Exception {
        // A keyLength above key.length() is clamped, so the whole key is used; a negative one
        // throws, which both callers catch.
        String part = key.substring(0, Math.min(keyLength, key.length()));
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(part.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(CIPHER);
        // Only the first 16 of the 32 SHA-256 bytes are used, which gives an AES-128 key.
        cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /** The MD5 hex of a device id, so the raw value never leaves the device; "" for none. */
    public static String encode(String text) {
        // Null and empty input both give "" without hashing.
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // For a Byte, %02x prints the unsigned value in two digits, so -1 gives "ff" and
                // 10 gives "0a", which keeps the result at 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.w(TAG, "encode: ", e);
            return "";
        }
    }

    /** "k=v&k=v" in key order; null values are left out, values URL-encoded when asked. */
    public static String buildQuery(Map<String, Object> params, boolean encode) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts the keys in String order, so {b=2, a=1} gives "a=1&b=2"
        // whatever the caller's map order; a null key throws here.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            String value = String.valueOf(entry.getValue());
            // No separator goes before the first pair; with encode set, "x y" is written as
            // "x%20y".
            sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                    .append(encode ? Uri.encode(value) : value);
        }
        return sb.toString();
    }

    /** Appends "k=v" to a url's query. */
    public static String appendParam(String url, String param) {
        return url + (url.contains("?") ? "&" : "?") + param;
    }

    public static Map<String, Object> toMap(JSONObject obj) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt keeps org.json's own values, so a JSON null arrives as JSONObject.NULL and
            // nested objects stay JSONObject.
            map.put(key, obj.opt(key));
        }
        return map;
    }

    /** null for null, so {@code putOpt} leaves the key out. */
    public static JSONArray toJsonArray(List<String> list) {
        return list == null ? null : new JSONArray(list);
    }

    /** Trims a media url and gives a scheme-relative one ("//host/...") https. */
    public static String normalizeUrl(String url) {
        String trimmed = url == null ? "" : url.trim();
        return trimmed.startsWith("//") ? "https:" + trimmed : trimmed;
    }

    public static int[] parseIntArray(JSONArray arr) {
        int[] values = new int[arr.length()];
        for (int i = 0; i < values.length; i++) {
            // optInt gives 0 for an entry that isn't a number.
            values[i] = arr.optInt(i);
        }
        return values;
    }

    public static String join(List<String> list, String separator) {
        return TextUtils.join(separator, list);
    }

    /** The view's id name, e.g. "qy_banner_core", or its class name when it has no id. */
    public static String getViewIdentifier(View view) {
        try {
            // A view with no id, or with an id that isn't in its resources, makes this throw, and
            // the class name is used instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return view.getClass().getSimpleName();
        }
    }

    /** The touch's x on the screen. */
    public static float getTouchX(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The event's x is relative to the view, so the view's screen left is added: a view at
        // screen x 30 touched at 10 gives 40.
        return location[0] + event.getX();
    }

    /** The touch's y on the screen. */
    public static float getTouchY(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // A view whose top is at screen y 100, touched 6 px inside, gives 106.
        return location[1] + event.getY();
    }
}
