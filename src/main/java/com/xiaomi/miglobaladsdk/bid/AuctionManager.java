/*
 * Keeps the latest BidResponse for each ad unit id, starts a server auction through BidRequest and
 * turns its outcome into BidCallback calls, and reports a shown ad's price to the bid notify
 * endpoint. bid hands off to BidRequest. The result comes back through the package-private
 * BidRequestCallback and is forwarded inside a Runnable given to c.a. notifyDisplay works only
 * from the BidResponse passed to it and does not read the stored map, so callers choose which
 * response is reported.
 */
package com.xiaomi.miglobaladsdk.bid;

import android.content.Context;

import com.miui.zeus.logger.MLog;
import com.xiaomi.ad.mediationconfig.internal.ConstantManager;
import com.xiaomi.miglobaladsdk.a.a_2;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.c;
import com.xiaomi.utils.g;
import com.xiaomi.utils.h;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 竞价管理类
 */
public class AuctionManager {
    private static final String TAG = "AuctionManager";

    /**
     * Keyed by unit id. A second setBidResponse for the same id replaces the earlier response, and
     * getBidResponse returns null for an id never set or already removed.
     */
    private Map<String, BidResponse> mBidResponseData = new HashMap<String, BidResponse>();

    private BidRequest mBidRequest;

    private static final String AUCTION_LOSE = "${AUCTION_LOSS}";

    /**
     * Private, so the only instance is the one created in BidHolder.
     */
    private AuctionManager() {
    }

    public BidResponse getBidResponse(String unitId) {
        return mBidResponseData.get(unitId);
    }

    public void setBidResponse(String uintId, BidResponse bidResponse) {
        mBidResponseData.put(uintId, bidResponse);
    }

    public void removeBidResponse(String unitId) {
        mBidResponseData.remove(unitId);
    }

    /**
     * The holder class is initialised on the first getInstance call, so the JVM's
     * class-initialisation rules create the instance lazily and exactly once.
     */
    private static final class BidHolder {
        private static final AuctionManager INSTANCE = new AuctionManager();
    }

    public static AuctionManager getInstance() {
        return BidHolder.INSTANCE;
    }

    public void bid(Context context, a_2 configBean, BidCallback callback) {
        requestBidServer(context, configBean, callback);
    }

    /**
     * The caller's callback travels through BidRequest and is handed back in requestFinished, so
     * this is the callback that receives the result. If BidRequest is already loading, it returns
     * at once, and neither bidSuccess nor bidFailed is called for this request.
     */
    private void requestBidServer(final Context context, final a_2 configBean, final BidCallback callback) {
        mBidRequest = BidRequest.getInstance();
        mBidRequest.requestBidServer(context, configBean, callback, new BidRequestCallback() {
            @Override
            public void requestFinished(final BidResponse response, final BidCallback callback) {
                c.a(new Runnable() {
                    @Override
                    public void run() {
                        // A null response covers both a network error and a reply that
                        // createFromBidJson turned into null, such as an empty body or a code
                        // other than 200. Both reach the caller as bidFailed with an empty
                        // message.
                        if(response == null) {
                            callback.bidFailed("");
                        } else {
                            callback.bidSuccess(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the first bid of the response is reported, and nothing is stored or returned to the
     * caller.
     */
    public void notifyDisplay(BidResponse bidResponse, String isShowingDspName, String bidDspName) {
        // When the two names match ignoring case, the first bid's price is sent unchanged.
        // Otherwise it is recomputed in the try block below.
        boolean isShowingFacebook = isShowingDspName.equalsIgnoreCase(bidDspName);
        ArrayList<BidDataBean> bids = bidResponse.getBids();
        // With a null or empty bid list, nothing is sent and only a log line is written.
        if (bids != null && bids.size() > 0) {
            BidDataBean bidDataBean = bids.get(0);
            double price = bidDataBean.getPrice(); //首个出价的原价格
            if (!isShowingFacebook) {
                try {
                    //按 MIN_BID_RATIO~MAX_BID_RATIO 的比例放大价格，保留两位小数后换算为分
                    double scaledPrice = price * g.a(BidConstance.MIN_BID_RATIO, BidConstance.MAX_BID_RATIO);
                    // Example: a scaled price of 1.2345 formats as "1.23" and is sent as 123.0. The
                    // format is fixed to a '.' separator and no grouping, so Double reads it back.
                    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
                    numberFormat.setGroupingUsed(false);
                    numberFormat.setMaximumFractionDigits(2);
                    price = 100 * Double.valueOf(numberFormat.format(scaledPrice));
                } catch (Exception e) {
                    // Any failure while recomputing the price ends the method before the URL is
                    // built, so no notification goes out.
                    MLog.d(TAG, "bid-> handler bidreponse failed, stop notifyDisplay");
                    return;
                }
            }

            MLog.d(TAG, "bid->isShowingDspName :" + isShowingDspName + "   bidDspName：" + bidDspName);
            MLog.d(TAG, "bid->notifyDisplay lastPrice = " + price);
            MLog.d(TAG, "bid->notifyDisplay start request");
            String url;
            // Staging pairs the HTTP scheme with the test host prefix, and release pairs HTTPS
            // with the release prefix. Both use the same common host and notify path.
            if (ConstantManager.getInstace().issUseStaging()) {
                url = Commons.getRequestUrl(BidConstance.HTTP_URL, BidConstance.URl_Test, BidConstance.COMMON_URL,
                        BidConstance.BID_NOTIFY);
            } else {
                url = Commons.getRequestUrl(BidConstance.HTTPS_URL, BidConstance.URL_RELEASE, BidConstance.COMMON_URL,
                        BidConstance.BID_NOTIFY);
            }

            // The parameters come from a HashMap, so their order in the query string is not fixed.
            StringBuilder sb = new StringBuilder(url + "?");
            Map<String, String> params = new HashMap<String, String>();
            params.put(BidConstance.BID_NOTIFY_AUCTION_ID, bidResponse.getAuctionId());
            params.put(BidConstance.BID_NOTIFY_PRICE, price + "");
            params.put(BidConstance.BID_NOTIFY_NOTIFICATION_DATA,
                    bidDataBean.getNotification_data());
            params.put(BidConstance.BID_NOTIFY_NAME, isShowingDspName);

            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            String result = sb.toString();
            // Four parameters are always put, so the loop always leaves a trailing '&' and this
            // removes it, e.g. "...?a=1&b=2&" becomes "...?a=1&b=2".
            String finalUrl = result.substring(0, result.length() - 1);
            MLog.d(TAG, "bid->notifyDisplay  url：" + finalUrl);
            // The reply body and any error code are only logged. The caller learns nothing of the
            // outcome, and a failed notification is not retried here.
            h.a(finalUrl, null, null, new h.a_2() {
                @Override
                public void onResponse(int responseCode, HashMap<String, String> headers, InputStream inputStream,
                                       String contentType, long contentLength) {
                    String response = h.a(inputStream, contentType);
                    MLog.d(TAG, "bid-> notifyDisplay  onResponse " + response);
                }

                @Override
                public void onError(int errorCode, com.xiaomi.miglobaladsdk.a_2 error) {
                    MLog.d(TAG, "bid-> notifyDisplay  onError " + errorCode);
                }
            });
        } else {
            MLog.d(TAG, "bid-> notifyDisplay bids data is null");
        }
    }

    /**
     * Lets BidRequest return the parsed response, or null, together with the caller's BidCallback,
     * so AuctionManager decides how success or failure is delivered.
     */
    interface BidRequestCallback {
        void requestFinished(BidResponse response, BidCallback callback);
    }
}
