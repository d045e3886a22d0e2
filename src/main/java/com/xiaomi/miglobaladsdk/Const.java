/*
 * Shared constants for the SDK: log and file names, config request field names, short lookup-key
 * strings, time units, default cache lifetimes in milliseconds, and the single config host with
 * its URL. Cache lifetimes are built from the time units, so changing ONE_MINUTE or ONE_HOUR
 * rescales them all. Everything is a compile-time constant except the config-type arrays, and
 * getDomainList, which builds a fresh list from the host constant on each call.
 */
package com.xiaomi.miglobaladsdk;

import java.util.ArrayList;
import java.util.List;

public final class Const {

    public static final String TAG = "MIADSDK";
    public static final String FILE_NAME = "MiAdBlacklistConfig";
    public static final String CONFIG_LOG_TAG = "MiAdBlacklistConfig";
    public static final String CHANNEL = "overseaSdkAd";
    public static final String VALUE_APP_KEY = "MiAdSdk_i18n";

    /**
     * The underscores only group digits; the int value is 300100.
     */
    public static final int VERSION = 30_01_00;

    /**
     * final fixes only the array reference, so elements stay writable by any caller. This set
     * lists "1", "3", "4" and "5" and leaves out "2", the value CONFIG_TYPE_BLACKLIST holds.
     */
    public static final String[] CONFIG_TYPE_ALL = {"1", "3", "4", "5"};
    public static final String[] CONFIG_TYPE_DSP = {"1"};
    public static final String[] CONFIG_TYPE_BLACKLIST = {"2"};
    public static final String[] CONFIG_TYPE_REPORT = {"3"};
    public static final String[] CONFIG_TYPE_LOGEVENTS = {"4"};
    public static final String[] CONFIG_TYPE_SETTINGS = {"5"};

    /**
     * 常量
     */
    public static final long ONE_SECOND = 1000;
    /**
     * Long arithmetic: ONE_MINUTE = 60 × 1000 = 60,000 ms and ONE_HOUR = 60 × 60,000 = 3,600,000
     * ms.
     */
    public static final long ONE_MINUTE = 60 * ONE_SECOND;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    /**
     * -1 serves as the "not set" default for long and int values.
     */
    public static final long DEFAULT_LONG_VALUE = -1L;
    public static final int DEFAULT_INT_VALUE = -1;
    public static final int DEFAULT_DSP_PARALLELISM_DEGREE = -1;

    public static final String GDPR_WARNING = "Personalized ad is disabled in EU region";
    public static final int DEFAULT_AD_SIZE = 1;

    public static final String AD_CONFIG_HOST_DESTINATION = "api.ad.intl.xiaomi.com";
    /**
     * Built by concatenating the scheme, host and path, so changing AD_CONFIG_HOST_DESTINATION
     * also changes this URL and the entry returned by getDomainList.
     */
    public static final String AD_CONFIG_URL_DESTINATION = "https://" + AD_CONFIG_HOST_DESTINATION + "/filter/text";

    //Config fields
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_STATUS = "status";
    public static final String KEY_CACHETIME = "cacheTime";
    public static final String KEY_LASTMODIFIED = "lastmodified";
    public static final String KEY_REQUEST_APPKEY = "appKey";
    public static final String KEY_REQUEST_VERSION = "version";
    public static final String KEY_REQUEST_CLIENTINFO = "clientInfo";

    /**
     * Same string as KEY_REQUEST_VERSION, so the two collide if both are written into one map or
     * JSON object.
     */
    public static final String KEY_VERSIONCODE = "version";
    public static final String KEY_KEYWORDS = "keywords";
    public static final String KEY_APP = "app";
    public static final String KEY_CT = "ct";
    public static final String KEY_FB = "fb";
    public static final String KEY_MT = "mt";
    public static final String KEY_MI = "mi";
    public static final String KEY_FB_B = "fb_b";
    public static final String KEY_FB_H = "fb_h";
    public static final String KEY_FB_L = "fb_l";
    public static final String KEY_YD = "yd";
    public static final String KEY_MP = "mp";

    public static final String KEY_AB = "ab";
    public static final String KEY_AB_BANNER = "abb";
    public static final String KEY_AB_INTERSTITIAL = "abi";
    public static final String KEY_AB_REWARDED_VIDEO = "abr";

    public static final String KEY_AL_BANNER = "alb";
    public static final String KEY_AL_INTERSTITIAL = "ali";
    public static final String KEY_AL_REWARDED_VIDEO = "alr";

    public static final String KEY_FB_BANNER = "fbb";
    public static final String KEY_FB_INTERSTITIAL = "fbi";
    public static final String KEY_FB_REWARDED_VIDEO = "fbr";
    public static final String KEY_FB_INSTREAM = "fbis";

    public static final String KEY_MP_BANNER = "mpb";
    public static final String KEY_MP_INTERSTITIAL = "mpi";
    public static final String KEY_MP_REWARDED_VIDEO = "mpr";

    public static final String KEY_MI_BANNER = "mib";

    public static final String KEY_VG_INTERSTITIAL = "vgi";
    public static final String KEY_VG_REWARDED_VIDEO = "vgr";

    public static final String KEY_CB_INTERSTITIAL = "cbi";
    public static final String KEY_CB_REWARDED_VIDEO = "cbr";

    public static final String KEY_AC_BANNER = "acb";
    public static final String KEY_AC_INTERSTITIAL = "aci";
    public static final String KEY_AC_REWARDED_VIDEO = "acr";

    public static final String KEY_IRS_BANNER = "irsb";
    public static final String KEY_IRS_INTERSTITIAL = "irsi";
    public static final String KEY_IRS_REWARDED_VIDEO = "irsr";

    public static final String KEY_TJ_INTERSTITIAL = "tji";
    public static final String KEY_TJ_REWARDED_VIDEO = "tjr";

    public static final String KEY_UT_BANNER = "utb";
    public static final String KEY_UT_INTERSTITIAL = "uti";
    public static final String KEY_UT_REWARDED_VIDEO = "utr";
    public static final String KEY_GOOGLE_AUDIO = "gga";
    public static final String KEY_TT_AUDIO = "tta";
    public static final String KEY_GOOGLE_INSTREAM = "gis";
    public static final String DEFAULT_USERINFO = "alpha";


    /**
     * The four ad formats available as enum values.
     */
    public enum AdType {
        NATIVE, BANNER, VIDEO, INTERSTITIAL
    }

    /**
     * Default cache lifetimes in milliseconds, for example mi = 40 × 60,000 = 2,400,000 ms and
     * ADMOB_APP_OPEN = 4 × 3,600,000 = 14,400,000 ms. min_cache_time equals the facebook value of
     * 1,800,000 ms.
     */
    public static final class cacheTime {

        public static final long mi = 40 * ONE_MINUTE;//小米默认缓存过期时间
        public static final long google = ONE_HOUR;//google默认缓存过期时间
        public static final long admob = ONE_HOUR;//admob默认缓存过期时间
        public static final long ADMOB_APP_OPEN = 4 * ONE_HOUR;//admob-appopen默认缓存过期时间
        public static final long facebook = 30 * ONE_MINUTE;//facebook默认缓存过期时间
        public static final long facebook_rewarded_video = ONE_HOUR;//facebook_rewarded_video默认缓存过期时间
        public static final long MOPUB = ONE_HOUR;//MOPUB默认缓存过期时间
        public static final long VUNGLE = ONE_HOUR;//VUNGLE默认缓存过期时间
        public static final long CHARTBOOST = ONE_HOUR;//CHARTBOOST默认缓存过期时间
        public static final long TAPJOY = ONE_HOUR;
        public static final long TRITON = ONE_HOUR;
        public static final long ADCOLONY = ONE_HOUR;
        public static final long ironsource = ONE_HOUR;
        public static final long min_cache_time = 30 * ONE_MINUTE;


    }

    /**
     * Returns a new mutable list on each call, holding only the config host, so a caller's changes
     * never reach other callers.
     */
    public static List<String> getDomainList() {
        List<String> domainList = new ArrayList<>();
        domainList.add(AD_CONFIG_HOST_DESTINATION);
        return domainList;
    }

}
