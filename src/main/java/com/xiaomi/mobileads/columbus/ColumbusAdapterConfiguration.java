/*
 * Maps the four ad-type keys to adapter class names and starts the ad SDK with an app key and
 * secret read through getMetaData. The map is static and filled once by the static initializer,
 * and getAdapterMap hands back that same map. initializeNetwork stops at the first missing input
 * and then acts only in the default process.
 */
package com.xiaomi.mobileads.columbus;

import android.content.Context;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.loader.BaseAdapterConfiguration;
import com.xiaomi.utils.Commons;
import com.zeus.gmc.sdk.mobileads.columbus.ad.AdGlobalSdk;

import java.util.HashMap;
import java.util.Map;

public class ColumbusAdapterConfiguration extends BaseAdapterConfiguration {

    private static final String TAG = "ColumbusAdapterConfiguration";

    public static final String KEY_APP_KEY = "com.xiaomi.mobileads.columbus.APP_KEY";
    public static final String KEY_APP_SECRET = "com.xiaomi.mobileads.columbus.APP_SECRET";

    protected static final String KEY_MI_INTERSTITIAL = "mii";
    protected static final String KEY_MI_REWARDED_VIDEO = "mir";

    /**
     * Keys are the strings the adapters use for their type; the banner and interstitial adapters
     * return "mib" and KEY_MI_INTERSTITIAL from getAdKeyType. Values are class names, not
     * instances.
     */
    private static HashMap<String, String> adapterMap = new HashMap<>();

    static {
        adapterMap.put("mi", ColumbusNativeAdapter.class.getName());
        adapterMap.put("mib", ColumbusBannerAdapter.class.getName());
        adapterMap.put(KEY_MI_INTERSTITIAL, ColumbusInterstitialAdapter.class.getName());
        adapterMap.put(KEY_MI_REWARDED_VIDEO, ColumbusRewardedVideoAdapter.class.getName());
    }

    @Override
    public Map<String, String> getAdapterMap() {
        MLog.i(TAG, "AdAdapter: " + adapterMap.toString());
        // Returns the shared static map itself, so any change a caller makes to it is seen by
        // every later call.
        return adapterMap;
    }

    @Override
    public void initializeNetwork(Context context) {
        if (context == null) {
            MLog.e(TAG, "Context can not be null!");
            return;
        }

        String appKey = getMetaData(context.getApplicationContext(), KEY_APP_KEY);
        if (appKey == null) {
            MLog.e(TAG, "appKey cannot be null");
            return;
        }

        String appSecret = getMetaData(context.getApplicationContext(), KEY_APP_SECRET);
        if (appSecret == null) {
            MLog.e(TAG, "appSecret cannot be null");
            return;
        }

        // The key and secret are checked before the process check, so a missing value is logged in
        // every process. Only the default process goes on to set consent and initialize.
        if (!isDefaultProcess(context)) {
            return;
        }

        AdGlobalSdk.setGDPRConsent(Commons.getPersonalAd(context));
        AdGlobalSdk.initialize(context, appKey, appSecret);
    }
}
