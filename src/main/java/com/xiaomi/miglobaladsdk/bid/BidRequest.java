/*
 * Sends one auction request at a time to the bid server and turns the JSON reply into a
 * BidResponse. requestBidServer sets the shared mIsLoading flag and chooses the staging or release
 * URL. getHttpParams then collects and signs the parameters, encodeParameters URL-encodes them,
 * and the full query URL goes to h.a. Both h.a callbacks report a parsed response or null through
 * AuctionManager's BidRequestCallback and only then clear mIsLoading. Until the flag is cleared,
 * further calls are ignored.
 */
package com.xiaomi.miglobaladsdk.bid;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.ad.mediationconfig.internal.ConstantManager;
import com.xiaomi.miglobaladsdk.a.a_2;
import com.xiaomi.miglobaladsdk.loader.g;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.c;
import com.xiaomi.utils.h;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidRequest {
    private static final String TAG = "BidRequest";

    private static final String AUCTION_PRICE = "${AUCTION_PRICE}";

    /**
     * Set under the requestBidServer lock but cleared in the h.a callbacks, which do not take that
     * lock. volatile makes the cleared value visible to the next caller.
     */
    private volatile boolean mIsLoading;

    private BidRequest() {
    }

    private static final class BidHolder {
        private static final BidRequest INSTANCE = new BidRequest();
    }

    public static BidRequest getInstance() {
        return BidHolder.INSTANCE;
    }

    /**
     * synchronized makes checking and setting mIsLoading a single step, so two callers cannot both
     * start a request. A call that finds a request in flight returns without invoking either
     * callback.
     */
    public synchronized void requestBidServer(final Context context, final a_2 configBean,
                                 final BidCallback callback, final AuctionManager.BidRequestCallback requestCallback) {
        if (mIsLoading) {
            MLog.d(TAG, "bid->requesting bid server, please wait");
            return;
        }
        mIsLoading = true;
        // URL building, parameter signing and the network call all happen inside a Runnable given
        // to c.a.
        c.a(new Runnable() {
            @Override
            public void run() {
                MLog.d(TAG, "bid->start to request bid server");

                String url;
                if (ConstantManager.getInstace().issUseStaging()) {
                    url = Commons.getRequestUrl(BidConstance.HTTP_URL, BidConstance.URl_Test, BidConstance.COMMON_URL,
                            BidConstance.BID_AUCTION);
                } else {
                    url = Commons.getRequestUrl(BidConstance.HTTPS_URL, BidConstance.URL_RELEASE,
                            BidConstance.COMMON_URL,
                            BidConstance.BID_AUCTION);
                }
                Map<String, String> params = getHttpParams(context, configBean, url);
                url = url + "?" + encodeParameters(params);
                MLog.d(TAG, "bid->request url: " + url);
                h.a(url, null, null, new h.a_2() {
                    @Override
                    public void onResponse(int responseCode, HashMap<String, String> headers,
                                           InputStream inputStream, String contentType, long contentLength) {
                        String response = h.a(inputStream, contentType);
                        MLog.d(TAG, "bid->" + "responseCode：" + responseCode + "   response : " + response);
                        // A null result here, from an empty body or a code other than 200, reaches
                        // AuctionManager the same way as a network error.
                        BidResponse bidResponse = parseResponse(response);
                        requestCallback.requestFinished(bidResponse, callback);
                        // Cleared only after the result has been passed on. A new request started
                        // synchronously inside requestFinished would therefore still be rejected.
                        mIsLoading = false;
                    }

                    @Override
                    public void onError(int errorCode, com.xiaomi.miglobaladsdk.a_2 error) {
                        MLog.e(TAG, "bid->onError=" + errorCode);
                        requestCallback.requestFinished(null, callback);
                        mIsLoading = false;
                    }
                });
            }
        });
    }

    /**
     * 获取请求参数
     */
    private Map<String, String> getHttpParams(Context context, a_2 configBean, String url) {
        // Builds clientInfo (with the impression list), apv, bundle, bidtoken, placementid, v and
        // istest, then adds a sign computed over all of them.
        Map<String, String> params = new HashMap<String, String>();
        String pkgName = com.miui.zeus.utils.android.a_2.a(context).getPackageName();
        // The adapter object is obtained by class name through g.a and cast to BidAdapter. Its
        // getBiddingToken result is sent as bidtoken.
        BidAdapter bidAdapter = (BidAdapter) g.a(BidConstance.BID_FACEBOOK_ADAPTER);
        String bidToken = bidAdapter.getBiddingToken(context);
        MLog.e(TAG, "bid->fb bidToken =" + bidToken);

        // If the client info JSON cannot be built, the clientInfo parameter is left out and the
        // request goes ahead with the other parameters.
        try {
            JSONObject infoObj = com.miui.zeus.utils.a.a_2.e(context);
            infoObj.put("impRequests", buildImpRequest(configBean));
            params.put(BidConstance.BID_CLIENT_INFO, infoObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put(BidConstance.BID_APV, "3.0.1.0");
        params.put(BidConstance.BID_BUNDLE, pkgName);
        params.put(BidConstance.BID_TOKEN, bidToken);
        params.put(BidConstance.BID_PLACEMENTID, configBean.d);
        params.put(BidConstance.BID_V, BidConstance.REQUEST_BID_V);
        // "1" when the staging switch is on and "0" otherwise, matching the host chosen in
        // requestBidServer.
        params.put(BidConstance.BID_IS_TEST,
                ConstantManager.getInstace().issUseStaging() ? "1" : "0");

        // Copied in the HashMap's iteration order, which is the order the sign helper receives.
        List<com.miui.zeus.utils.c.a_2> netParamsList = new ArrayList<com.miui.zeus.utils.c.a_2>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            netParamsList.add(new com.miui.zeus.utils.c.a_2(entry.getKey(), entry.getValue()));
        }

        // The sign covers every parameter added above, so sign must be added after them and is not
        // part of its own input. Host and path come from the request's own URL.
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        String sign = com.miui.zeus.utils.e.c.a(host, path, netParamsList, "");
        MLog.e(TAG, "bid->" + "host：" + host + "  path：" + path + "  sign：" + sign);

        params.put(BidConstance.BID_SIGN, sign);
        return params;
    }

    /**
     * 将参数拼接为 URL 编码的查询串
     */
    private String encodeParameters(Map<String, String> params) {
        // Example: {"v":"1.0","bundle":"a b"} yields "v=1.0&bundle=a+b" or the reverse order,
        // since URLEncoder turns a space into '+' and HashMap order is not fixed. '&' is written
        // before every entry except the first, so no trailing separator is left.
        StringBuilder encodedParams = new StringBuilder();
        try {
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    encodedParams.append('&');
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

                first = false;
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            // Every Java platform must support UTF-8, so this branch is reached only if that
            // guarantee fails.
            throw new RuntimeException("Encoding not supported: " + encodedParams, uee);
        }
    }

    private BidResponse parseResponse(String response) {
        return createFromBidJson(response);
    }

    /**
     * 解析内部聚合数据
     */
    private BidResponse createFromBidJson(String json) {
        MLog.d(TAG, "bid->: createFromBidJson->json= " + json);
        // Example replies: null or "" give null. {"code":0}, or a reply with no code field (optInt
        // yields 0), also gives null, because a response is built only when code is 200.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        BidResponse bidConfigResponse = null;
        try {
            JSONObject object = new JSONObject(json);
            int code = object.optInt("code");
            if (code == BidConstance.REQUEST_SUCCESS) {
                JSONArray bidsArray = object.optJSONArray("bids");
                JSONArray dspListArray = object.optJSONArray("dspList");
                // The response object exists before the arrays are read. If a later entry fails to
                // parse, such as a non-object inside bids, the catch still returns this partly
                // filled response rather than null.
                bidConfigResponse = new BidResponse();
                String cur = object.optString("cur");
                String auctionId = object.optString("auctionId");
                String bidid = object.optString("bidid");
                bidConfigResponse.setCur(cur);
                bidConfigResponse.setBidid(bidid);
                bidConfigResponse.setAuctionId(auctionId);
                ArrayList<BidDspListBean> bidDspListBeans = new ArrayList<BidDspListBean>();
                // When dspList is absent, setDspList is never called. When it is present, its
                // entries are sorted by BidDspListBean's own ordering before being stored.
                if (dspListArray != null) {
                    for (int i = 0; i < dspListArray.length(); i++) {
                        BidDspListBean bidDspListBean = new BidDspListBean();
                        JSONObject dspListObject = dspListArray.getJSONObject(i);
                        String dsp = dspListObject.optString(BidConstance.BID_DSP);
                        // optDouble gives NaN for a missing or non-numeric price, and optString
                        // gives "" for missing text, so entries with absent fields are still kept.
                        double price = dspListObject.optDouble(BidConstance.BID_DSP_PRICE);
                        bidDspListBean.setDsp(dsp);
                        bidDspListBean.setPrice(price);
                        bidDspListBeans.add(bidDspListBean);
                    }
                    Collections.sort(bidDspListBeans);
                    bidConfigResponse.setDspList(bidDspListBeans);
                }
                ArrayList<BidDataBean> bidsDataArray = new ArrayList<BidDataBean>();
                // Bids keep the server's order, and notifyDisplay later reports only the first
                // one.
                if (bidsArray != null) {
                    for (int i = 0; i < bidsArray.length(); i++) {
                        JSONObject objectIndex = bidsArray.getJSONObject(i);
                        String id = objectIndex.optString(BidConstance.BID_ID);
                        String adm = objectIndex.optString(BidConstance.BID_ADM);
                        String impid = objectIndex.optString(BidConstance.BID_IMPID);
                        String ext = objectIndex.optString(BidConstance.BID_EXT);
                        String notification_data =
                                objectIndex.optString(BidConstance.BID_NOTIFYTION_DATA);
                        double price = objectIndex.optDouble(BidConstance.BID_PRICE);
                        String nurl = objectIndex.optString(BidConstance.BID_NURL);
                        String lurl = objectIndex.optString(BidConstance.BID_LURL);
                        BidDataBean bidDataBean = new BidDataBean();
                        bidDataBean.setIid(id);
                        bidDataBean.setAdm(adm);
                        bidDataBean.setImpid(impid);
                        bidDataBean.setExt(ext);
                        bidDataBean.setNotification_data(notification_data);
                        bidDataBean.setPrice(price);
                        bidDataBean.setNurl(nurl);
                        bidDataBean.setLurl(lurl);
                        bidsDataArray.add(bidDataBean);
                    }
                    bidConfigResponse.setBids(bidsDataArray);
                }
            }
        } catch (Exception e) {
            MLog.e(TAG, "bid->DspConfig: ConfigResponse create error", e);
        }
        return bidConfigResponse;
    }

    /**
     * Returns a one-element array holding {"tagId": configBean.c}. If building it throws, the
     * empty array is returned and the request proceeds without an impression entry.
     */
    private JSONArray buildImpRequest(a_2 configBean) {
        JSONArray impRequests = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("tagId", configBean.c);
            impRequests.put(object);
        } catch (Exception e) {
            MLog.e(TAG, "buildImpRequest exception:", e);
        }
        return impRequests;
    }
}
