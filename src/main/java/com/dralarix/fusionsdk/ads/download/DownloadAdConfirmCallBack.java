package com.dralarix.fusionsdk.ads.download;

/**
 * 下载确认框的回调
 */
public interface DownloadAdConfirmCallBack {

    /**
     * 确认下载
     */
    void onConfirm();

    /**
     * 取消下载
     */
    void onCancel();


}
