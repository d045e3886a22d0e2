/*
 * Shared keys, values and numbers for the bidding flow. They cover query parameter names for the
 * auction and notify requests, JSON field names read from the auction reply, the pieces from which
 * request URLs are assembled, integer ad type codes and the price scaling bounds.
 */
package com.xiaomi.miglobaladsdk.bid;

public interface BidConstance {
    /**
     * Class name given to g.a in BidRequest.getHttpParams, where the result is cast to BidAdapter.
     */
    String BID_FACEBOOK_ADAPTER = "com.xiaomi.mobileads.facebook.FacebookBidAdapter";

    String BID_APP_KEY = "appkey";
    String BID_PLACEMENT_ID = "placement_id";
    String BID_BANNER_SIZE = "banner_size";
    String BID_AD_TYPE = "ad_type";

    String BID_DSP = "dsp";
    String BID_CLIENT_INFO = "clientInfo";
    String BID_TOKEN = "bidtoken";
    String BID_APV = "apv";
    String BID_BUNDLE = "bundle";
    String BID_PLACEMENTID = "placementid";
    String BID_V = "v";
    String BID_SIGN = "sign";
    /**
     * BID_DSP_PRICE and BID_PRICE are both "price" but are read from different objects: entries of
     * dspList and entries of bids.
     */
    String BID_DSP_PRICE = "price";
    String BID_IS_TEST = "istest";
    //---------------广告类型 Start---------------//
    int BANNER = 0;
    int NATIVE = 1;
    int VIDEO = 2;
    int INTERSTITIAL = 3;
    //---------------广告类型   End---------------//

    String BID_AUCTION_ID = "auctionId";
    String BID_CUR = "cur";
    String BID_EXT = "ext";
    String BID_PRICE = "price";
    String BID_ADM = "adm";
    String BID_NURL =  "nurl";
    String BID_LURL =  "lurl";
    String BID_IMPID =  "impid";
    String BID_ID =  "id";
    String BID_BIDID = "bidid";
    String BID_NOTIFYTION_DATA = "notification_data";
    String BID_MEDIA = "media";

    /**
     * Commons.getRequestUrl receives the scheme, host prefix, this common part and a path, in that
     * order. Staging pairs HTTP_URL with URl_Test, and release pairs HTTPS_URL with URL_RELEASE.
     */
    String COMMON_URL = "ad.intl.example/";
    String URl_Test = "test.";
    String URL_RELEASE = "api.";
    //---------------竞价服务 Start---------------//
    String BID_AUCTION = "bid/auction";
    //---------------竞价服务   End---------------//

    //---------------竞价通知 Start---------------//
    String BID_NOTIFY = "bid/notify";

    String BID_NOTIFY_AUCTION_ID = "auction_id";
    /**
     * notifyDisplay sends the price under this key and multiplies it by 100 only when it
     * recomputes the price.
     */
    String BID_NOTIFY_PRICE = "clearing_price_cents";
    String BID_NOTIFY_NOTIFICATION_DATA = "notification_data";
    String BID_NOTIFY_NAME = "name";
    String BID_NOTIFY_REASON = "notify_reason";

    String BID_NOTIFY_PLATFORM_ID = "${PLATFORM_ID}";

    String BID_NOTIFY_DISPLAY = "https://an.facebook.com/" + BID_NOTIFY_PLATFORM_ID +
            "/placementbid.ortb/bks/notifyDisplay";

    //---------------竞价通知   End---------------//

    String REQUEST_BID_V = "1.0";

    /**
     * Compared with the "code" field inside the auction JSON, not with the HTTP status code.
     */
    int REQUEST_SUCCESS = 200;

    String HTTP_URL = "http://";
    String HTTPS_URL = "https://";

    /**
     * Bounds passed to g.a when notifyDisplay recomputes the price for a display whose DSP name
     * differs from the bid's.
     */
    double MIN_BID_RATIO = 1.01;
    double MAX_BID_RATIO = 1.20;
}
