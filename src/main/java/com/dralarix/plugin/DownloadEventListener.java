/*
 * Receives a download ad's finished download, with its size in bytes, and the later install.
 */
package com.dralarix.plugin;

public interface DownloadEventListener {
    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
