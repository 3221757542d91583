/*
 * Checks whether a package is installed by asking the package manager for its info; an empty or
 * null name gives false without asking.
 */
package com.norvabex.sspsdk.util;

import android.content.pm.PackageManager;

/** Questions about other apps on the device. */
public final class AppUtils {
    private AppUtils() {
    }

    public static boolean isAppInstalled(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that becomes false.
            ContextProvider.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
