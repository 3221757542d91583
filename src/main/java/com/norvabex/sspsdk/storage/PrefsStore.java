/*
 * Wraps the app's private "ssp_prefs" SharedPreferences in one process-wide instance, created on
 * the first getInstance call. When it is created, it works out whether the library ran before.
 * Writes go through apply, which saves in the background.
 */
package com.norvabex.sspsdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** The library's values kept across launches. */
public final class PrefsStore {
    private static final String LAUNCHED = "launched";
    private static PrefsStore instance;

    private final SharedPreferences prefs;
    private final boolean firstLaunch;

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences("ssp_prefs", Context.MODE_PRIVATE);
        // The flag is read before it is written. The first process after install sees true and
        // keeps it for its whole life, and every later process sees false.
        firstLaunch = !prefs.getBoolean(LAUNCHED, false);
        prefs.edit().putBoolean(LAUNCHED, true).apply();
    }

    public static synchronized PrefsStore getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the instance does not hold on to the activity or
            // service that first asked for it.
            instance = new PrefsStore(context.getApplicationContext());
        }
        return instance;
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** "" when unset. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    /** Whether this process is the first run of the app with the library. */
    public boolean isFirstLaunch() {
        return firstLaunch;
    }
}
