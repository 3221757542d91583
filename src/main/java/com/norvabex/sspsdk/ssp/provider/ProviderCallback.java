package com.norvabex.sspsdk.ssp.provider;

import androidx.annotation.NonNull;

import com.norvabex.sspsdk.ssp.creative.AdGroup;

/** 参数解析回调 */
public interface ProviderCallback {
    /**
     * 回调错误信息
     *
     * @param code      错误码
     * @param errorInfo 错误信息
     */
    void onError(int code, @NonNull String errorInfo);

    /**
     * 参数解析成功后回调adGroup
     *
     * @param adGroup 广告包
     */
    void onSuccess(AdGroup adGroup);
}
