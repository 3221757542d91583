/*
 * Checks DelegateActivity's permission flow. onCreate asks for phone state, external storage and
 * fine location under request code 1024 unless all three are already granted. One denial in the
 * result opens the app's settings page and finishes the activity; with all granted it finishes at
 * once with no request.
 */
package com.dralarix.fusionsdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DelegateActivityTest {

    @Test
    public void asksForTheThreePermissionsAndOpensSettingsOnDenial() {
        // create() alone is enough, since the request has been made by the time onCreate returns.
        ActivityController<DelegateActivity> controller = Robolectric.buildActivity(DelegateActivity.class).create();
        DelegateActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                request.requestedPermissions);
        // The activity stays open while the request is pending.
        assertFalse(activity.isFinishing());

        // A single denial among the three results is enough to open settings.
        activity.onRequestPermissionsResult(1024, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dywgame.wztf", settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesAtOnceWhenAllAreGranted() {
        // All three are granted on the application before the activity is built, so its check
        // finds them granted.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        DelegateActivity activity = Robolectric.buildActivity(DelegateActivity.class).create().get();
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        assertTrue(activity.isFinishing());
    }
}
