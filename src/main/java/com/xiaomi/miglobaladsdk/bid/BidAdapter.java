/*
 * Base class that gives every BidApi method an empty body and a null bidding token, so a concrete
 * bidder overrides only what it uses. BidRequest casts the object it obtains for the configured
 * adapter class to this type and calls getBiddingToken.
 */
package com.xiaomi.miglobaladsdk.bid;

import android.content.Context;

import java.util.Map;

public abstract class BidAdapter implements BidApi {

    /**
     * bidder可以返回服务端竞价token
     * SDK在准备竞价时调用该方法，bidder返回自己所需的竞价token
     * @param context  上下文
     * @return 包含发起竞价信息的token
     */
    @Override
    public String getBiddingToken(Context context) {
        // Whatever is returned here is sent unchanged as the bidtoken query parameter of the
        // auction request.
        return null;
    }

    /**
     * SDK调用进行初始化的方法
     * */
    @Override
    public void initBid(Context context, Map<String, Object> configParams, BidCallback callback) {

    }

    /**
     * SDK在发起竞价时调用该方法
     */
    @Override
    public void executeBid(Context context, Map<String, Object> configParams, BidCallback callback) {

    }

    /**
     * SDK在广告竞价胜利时调用该方法
     */
    @Override
    public void notifyWin(String bidType, Map<String, Object> configParams) {

    }

    /**
     * SDK在广告竞价失败时的回调方法
     */
    @Override
    public void notifyLose(String bidType, Map<String, Object> configParams) {

    }
}
