/*
 * String helpers: an emptiness check that treats null as empty, and reading a file extension from
 * a url.
 */
package com.norvabex.sspsdk.util;

/** String helpers. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * The extension of a url's last path segment with its dot, e.g. ".png" for
     * "http://h/a/b.png?x=1"; "" when the segment has none.
     */
    public static String getFileExtension(String url) {
        // Cutting at the first '?' or '#' keeps dots in a query or fragment from being read; a
        // null url throws.
        String path = url.split("[?#]", 2)[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // The last dot is used, so "a.tar.gz" gives ".gz" and "a/.hidden" gives ".hidden".
        return dot < 0 ? "" : name.substring(dot);
    }
}
