/*
 * Routes the game's ad calls to one ad SDK chosen at startup. init first reports the ad type,
 * channel, retry flag and banner id to SAUtils and FirebaseUtils analytics. It then asks
 * AdSdkFactory for the AdHelperInterface matching the type code, stores it in sAdSdk and
 * initializes it. Each other forwarding method does nothing while sAdSdk is null, so an unknown
 * type turns the whole helper into a no-op. The class also keeps the shared reward-video timestamp
 * that the SDK helpers read through isNeedLoad to space out load requests.
 */
package com.pelredex.bubble.shooter.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import com.pelredex.bubble.shooter.utils.FirebaseUtils;
import com.pelredex.bubble.shooter.utils.SAUtils;

import org.cocos2dx.cpp.PaoPaoLongActivity;

public class AdHelper {
    private static final String TAG = "AdHelper";
    /**
     * Single SDK instance shared by all callers; it is replaced on each init call.
     */
    private static AdHelperInterface sAdSdk;

    public static void init(Activity activity, int adSdkType, String channel, boolean isInitRetry, String bannerId) {
        SAUtils.logAdConfigEvent(adSdkType);
        FirebaseUtils.INSTANCE.logAdConfigEvent(adSdkType);
        FirebaseUtils.INSTANCE.setAdConfigProperty(adSdkType);
        FirebaseUtils.INSTANCE.setInitRetryProperty(isInitRetry);
        FirebaseUtils.INSTANCE.setChannelProperty(channel);
        FirebaseUtils.INSTANCE.setBannerIdProperty(bannerId);
        // Analytics are logged before this call, so the chosen type is recorded even if the
        // factory returns null.
        sAdSdk = AdSdkFactory.INSTANCE.createSDK(adSdkType);
        initSDK(activity, channel, isInitRetry, bannerId);
    }

    public static void initSDK(Activity activity, String channel, boolean isInitRetry, String bannerId) {
        if (sAdSdk == null) {
            return;
        }
        // The SDK runs this callback when a rewarded video grants its reward, which hands the
        // reward to the game activity.
        sAdSdk.initSDK(activity, channel, isInitRetry, bannerId, new Runnable() {
            @Override
            public void run() {
                PaoPaoLongActivity.getReward();
            }
        });
    }

    public static void loadInterstitial() {
        if (sAdSdk == null) {
            return;
        }
        sAdSdk.loadInterstitial();
    }

    public static void showInterstitial(Activity activity) {
        if (sAdSdk == null) {
            return;
        }
        sAdSdk.showInterstitial();
    }

    public static void loadRewardVideo(Activity activity) {
        if (sAdSdk == null) {
            return;
        }
        sAdSdk.loadRewardVideo();
    }

    public static void showRewardVideo(Activity activity) {
        if (sAdSdk == null) {
            return;
        }
        sAdSdk.showRewardVideo();
    }

    public static void showBanner(Activity activity, FrameLayout adContainerBanner, int rlw) {
        if (sAdSdk == null) {
            return;
        }
        sAdSdk.showBanner(activity, adContainerBanner, rlw);
    }

    public static void hideBanner(FrameLayout adContainerBanner) {
        if (sAdSdk == null) {
            return;
        }
        sAdSdk.hideBanner(adContainerBanner);
    }

    public static void onResume(Activity activity) {
        if (sAdSdk == null) {
            return;
        }
        sAdSdk.onResume(activity);
    }

    public static void onPause(Activity activity) {
        if (sAdSdk == null) {
            return;
        }
        sAdSdk.onPause(activity);
    }

    public static void onDestroy() {
        if (sAdSdk == null) {
            return;
        }
        sAdSdk.onDestroy();
    }

    /**
     * Minimum gap of 30 000 ms between reward-video load requests.
     */
    private static final long REQUEST_INTERVAL = 30 * 1000;
    /**
     * Starting at 0 makes the first isNeedLoad call return true.
     */
    private static long mRewardVideoLastLoadTime = 0;

    public static void updateRewardVideoLastLoadTime(long time) {
        mRewardVideoLastLoadTime = time;
    }

    /**
     * The gap must strictly exceed 30 000 ms: with a last load at 1 000, a check at 31 000 gives
     * 30 000 and returns false, while a check at 31 001 returns true.
     */
    public static boolean isNeedLoad() {
        return System.currentTimeMillis() - mRewardVideoLastLoadTime > REQUEST_INTERVAL;
    }
}
