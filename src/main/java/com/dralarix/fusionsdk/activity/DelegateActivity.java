/*
 * Asks for three runtime permissions on API 23 and later (phone state, external storage write and
 * fine location), then closes itself. onCreate collects only the permissions that are not yet
 * granted. If any remain, it requests them under code 1024 and leaves the activity open for
 * onRequestPermissionsResult, which finishes the activity in every case. When nothing is missing,
 * or the device is older than API 23, onCreate finishes at once. If the user denies any requested
 * permission, a long toast appears and the system settings page for this app is opened before the
 * activity closes.
 */
package com.dralarix.fusionsdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class DelegateActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // The finish call below runs here only when there is nothing left to ask for.
            if (permissions.size() != 0 ) {
                String[] permissionArray = new String[permissions.size()];
                permissions.toArray(permissionArray);
                requestPermissions(permissionArray, 1024);
                return;
            }
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the code sent in onCreate is handled; a result with any other code still reaches
        // the finish call below.
        if(requestCode == 1024) {
            boolean hasPermissionDismiss = false;
            for (int retRes : grantResults) {
                // One denial is enough to open the app's settings page, while an empty result
                // array counts as all granted.
                if (retRes == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                    break;
                }
            }
            if (!hasPermissionDismiss) {
                //权限申请完成
            } else {
                Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
        finish();
    }
}
