/*
 * Works out whether an app is installed, being downloaded by the system DownloadManager, or
 * neither, and sets the bound button's text to match. Call bind before getStatus or getExtraInfo;
 * until then the status is idle and the extra info is "". Each bind asks the package manager and
 * the download manager again, so calling it again refreshes the button.
 */
package com.norvabex.sspsdk.ssp.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.norvabex.sspsdk.component.button.DownloadButton;
import com.norvabex.sspsdk.util.AppUtils;

/**
 * Ties a {@link DownloadButton} to an app: installed, being downloaded by the system's download
 * manager, or neither. The button shows the state as its text.
 */
public final class DownloadBinder {
    /**
     * Compare against these constants, not against ranges, because the values are not consecutive.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_INSTALLED = 5;

    private final DownloadButton button;
    private int status = STATUS_IDLE;
    private String packageName = "";

    public DownloadBinder(DownloadButton button) {
        this.button = button;
    }

    /**
     * @param url     the app's download url
     * @param apkName the app's package name
     */
    public void bind(String url, String apkName) {
        packageName = apkName;
        // An installed app always counts as installed, even while a download of the same url is
        // still listed.
        if (AppUtils.isAppInstalled(apkName)) {
            status = STATUS_INSTALLED;
        } else {
            status = isDownloading(url) ? STATUS_DOWNLOADING : STATUS_IDLE;
        }
        button.setText(status == STATUS_INSTALLED ? "立即打开"
                : status == STATUS_DOWNLOADING ? "下载中" : "立即下载");
    }

    private boolean isDownloading(String url) {
        DownloadManager manager = (DownloadManager) button.getContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // Only pending, running and paused downloads count, so a finished or failed download
        // leaves the status idle. Try-with-resources closes the cursor, even on the early return.
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterByStatus(
                DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING
                        | DownloadManager.STATUS_PAUSED))) {
            int column = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
            while (cursor.moveToNext()) {
                // The url must equal the download's uri exactly; a url that differs only in a
                // query parameter does not match.
                if (url.equals(cursor.getString(column))) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getStatus() {
        return status;
    }

    /** The package to open when installed, else "". */
    public String getExtraInfo() {
        return status == STATUS_INSTALLED ? packageName : "";
    }
}
