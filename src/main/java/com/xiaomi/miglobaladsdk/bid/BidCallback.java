package com.xiaomi.miglobaladsdk.bid;

/**
 * 竞价回调接口
 */
public interface BidCallback {
    /**
     * 竞价成功回调方法
     */
    void bidSuccess(BidResponse bidResponse);

    /**
     * 竞价失败回调方法
     */
    void bidFailed(String errorMsg);
}
