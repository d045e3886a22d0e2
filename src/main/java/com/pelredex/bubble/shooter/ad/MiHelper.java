/*
 * Wraps the ad SDK's rewarded-video and interstitial managers behind static methods called by the
 * game. initMi may replace the default placement ids, but only before initSDK's completion
 * callback builds the managers, because the ids are read at construction. That callback creates
 * both managers, attaches their callbacks and requests the first loads. Until it runs, the
 * managers are null and the load, show and destroy methods return without effect. Load results and
 * rewards reach the game through static calls on PaoPaoLongActivity.
 */
package com.pelredex.bubble.shooter.ad;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdManager;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdManager;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdManager;

import org.cocos2dx.cpp.PaoPaoLongActivity;

public class MiHelper {

    private static final String TAG = "MiHelper";

    /**
     * These managers are shared by every method here and stay null until the SDK init callback
     * creates them, which is why each entry point checks for null first.
     */
    private static BannerAdManager sBannerAdManager;
    private static RewardedVideoAdManager sRewardedVideoAdManager;
    private static InterstitialAdManager sInterstitialAdManager;

    /**
     * Default placement ids, used unless initMi replaces them before the managers are built.
     */
    private static String mColumbusRewardId = "1.367.29.0";
    private static String mColumbusInterstitialId = "1.367.00.0";

    /**
     * Only stores the ids; a manager that already exists keeps the id it was built with.
     */
    public static void initMi(String rewardId, String interstitialId) {
        mColumbusRewardId = rewardId;
        mColumbusInterstitialId = interstitialId;
    }

    static void initSDK(Activity activity) {
        MiAdManager.enableDebug();
        MiAdManager.setGDPRConsent(true);
        // Setup runs inside the completion lambda, so the managers exist only once SDK init
        // completes. The managers are built before the loads are requested, because the load
        // methods return early while a manager is null.
        MiAdManager.applicationInit(activity, "GLOBAL_POP_SHOOTER", () -> {
            setRewardVideoListener(activity);
            setInterstitialListener(activity);
            loadRewardVideo();
            loadInterstitial();
        });

    }

    private static void setRewardVideoListener(Activity activity) {
        sRewardedVideoAdManager = new RewardedVideoAdManager(activity, mColumbusRewardId);
        sRewardedVideoAdManager.setLoadConfig(new LoadConfigBean.Builder().setActivity(activity).build());
        sRewardedVideoAdManager.setRewardedVideoAdCallback(new RewardedVideoAdCallback() {
            @Override
            public void adLoaded() {
                Log.d(TAG, "RewardVideo adLoaded");
                // Signals the game that a rewarded video is available; this covers loads that
                // finish after loadRewardVideo has already checked readiness.
                PaoPaoLongActivity.initShiPinSuccess();
            }

            @Override
            public void adFailedToLoad(int errorCode) {

                Log.d(TAG, "RewardVideo adFailedToLoad" + errorCode);
            }

            @Override
            public void adClicked(INativeAd iNativeAd) {
            }

            @Override
            public void adDisliked(INativeAd iNativeAd, int i) {

            }

            @Override
            public void adImpression(INativeAd iNativeAd) {

            }

            @Override
            public void onAdStarted() {

            }

            @Override
            public void onAdCompleted() {
            }

            @Override
            public void onAdRewarded() {
                // The game's reward is granted only on this rewarded event, not on completion or
                // dismissal.
                PaoPaoLongActivity.getReward();
            }

            @Override
            public void onAdDismissed() {

            }
        });

        sRewardedVideoAdManager.setLoadConfig(new LoadConfigBean.Builder().setActivity(activity).build());
    }


    static void setInterstitialListener(Activity activity) {
        sInterstitialAdManager = new InterstitialAdManager(activity, mColumbusInterstitialId);
        sInterstitialAdManager.setLoadConfig(new LoadConfigBean.Builder().setActivity(activity).build());
        if (sInterstitialAdManager == null) {
            return;
        }
        sInterstitialAdManager.setInterstitialAdCallback(new InterstitialAdCallback() {

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "Interstitial onAdLoaded");
            }

            @Override
            public void onAdDisplayed() {

            }

            @Override
            public void adDisliked(INativeAd iNativeAd, int i) {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLoadedFailed(int errorCode) {
                Log.d(TAG, "Interstitial adFailedToLoad" + errorCode);
            }

            @Override
            public void onAdDismissed() {

            }
        });
    }

    static void loadInterstitial() {
        if (sInterstitialAdManager == null) {
            return;
        }
        sInterstitialAdManager.loadAd();
    }

    static void showInterstitial(Activity activity) {
        if (sInterstitialAdManager == null) {
            return;
        }
        // When no ad is ready, this call only starts a load and shows nothing. The caller must
        // call again after the load completes.
        if (sInterstitialAdManager.isReady()) {
            sInterstitialAdManager.showAd(activity);
        } else {
            sInterstitialAdManager.loadAd();
        }
    }


    static void loadRewardVideo() {
        // AdHelper decides whether a load is wanted at all; when it says no, neither the load nor
        // the timestamp update happens.
        if (!AdHelper.isNeedLoad()) {
            return;
        }
        if (sRewardedVideoAdManager == null) {
            return;
        }

        // Readiness is checked right after the load request. If an ad is not ready yet, the
        // request time is passed to AdHelper, and adLoaded signals success once the load completes.
        sRewardedVideoAdManager.loadAd();
        if (sRewardedVideoAdManager.isReady()) {
            PaoPaoLongActivity.initShiPinSuccess();
        } else {
            // Records when this load was requested, so AdHelper has the time of the latest
            // rewarded-video load.
            AdHelper.updateRewardVideoLastLoadTime(System.currentTimeMillis());
        }
    }

    static void showRewardVideo(Activity activity) {
        if (sRewardedVideoAdManager == null) {
            return;
        }
        // As with interstitials, a miss starts a load rather than waiting; the video appears only
        // on a later call.
        if (sRewardedVideoAdManager.isReady()) {
            sRewardedVideoAdManager.showAd(activity);
        } else {
            sRewardedVideoAdManager.loadAd();
        }

    }

    /**
     * Releases whichever managers were created; if SDK init never completed, both are null and
     * nothing happens.
     */
    static void onDestroy() {
        if (sRewardedVideoAdManager != null) {
            sRewardedVideoAdManager.destroyAd();
        }
        if (sInterstitialAdManager != null) {
            sInterstitialAdManager.destroyAd();
        }

    }

    /**
     * Pause and resume do no work; the managers are left untouched.
     */
    static void onPause() {
    }

    static void onResume() {
    }

    /**
     * Banner calls have no effect, and sBannerAdManager is never assigned, so no banner is loaded
     * or shown.
     */
    static void hideBanner(FrameLayout adContainerBanner) {
    }

    static void showBanner(Activity activity, FrameLayout adContainerBanner) {
    }
}
