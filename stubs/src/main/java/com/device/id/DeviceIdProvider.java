/*
 * Synchronized, so concurrent first calls in one process agree.
 */
package com.device.id;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * STAND-IN for the device id library: a random id made on first use and kept in the app's
 * preferences, so every later call on this device gives the same id.
 */
public class DeviceIdProvider {

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
