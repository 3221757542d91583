package com.dralarix.fusionsdk.ads.download;

import android.app.Activity;

/**
 * 当有广告需要下载时，弹出二次确认框
 */
public interface DownloadAdConfirmListener {

    /**
     * 弹出提示框，由开发者自己实现逻辑
     *
     * @param activity activity
     * @param scene    场景 SCENES_AD_OR_NATIVE_LANDING_PAGE 或者 SCENES_WEB_LANDING_PAGE
     * @param msg      业务消息
     * @param callBack 回调给广告
     */
    void onDownloadConfirm(Activity activity, int scene, String msg, DownloadAdConfirmCallBack callBack);
}
