/*
 * Stand-in for the IronSource SDK's static API. No ad server is reached: after init a rewarded
 * video loads on its own, and again after each one is shown, as the SDK does; interstitials and
 * banners load when asked. Loads fill with placeholder ads, and every callback comes later on the
 * main looper. Lifecycle calls are written to the device log under the tag IronSource.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    private static final String TAG = "IronSource";
    /**
     * Set only by tests: every load then fails with no fill.
     */
    public static volatile boolean noFill;

    private static InterstitialListener sInterstitialListener;
    private static RewardedVideoListener sRewardedVideoListener;
    private static boolean sRewardedVideoAvailable;
    private static boolean sInterstitialReady;

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static void init(Activity activity, String appKey) {
        sRewardedVideoAvailable = false;
        sInterstitialReady = false;
        Log.i(TAG, "init " + appKey);
        later(IronSource::loadRewardedVideo);
    }

    public static boolean isRewardedVideoAvailable() {
        return sRewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        later(() -> {
            if (!sRewardedVideoAvailable) {
                sRewardedVideoListener.onRewardedVideoAdShowFailed(
                        new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
                return;
            }
            sRewardedVideoAvailable = false;
            Log.i(TAG, "rewarded video shown");
            sRewardedVideoListener.onRewardedVideoAdOpened();
            sRewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
            sRewardedVideoListener.onRewardedVideoAdStarted();
            sRewardedVideoListener.onRewardedVideoAdEnded();
            // This stub always sends rewarded just before closed; the real SDK may deliver these
            // two callbacks in either order.
            sRewardedVideoListener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo"));
            sRewardedVideoListener.onRewardedVideoAdClosed();
            later(IronSource::loadRewardedVideo);
        });
    }

    public static void loadInterstitial() {
        later(() -> {
            if (noFill) {
                sInterstitialListener.onInterstitialAdLoadFailed(new IronSourceError(520, "No fill"));
                return;
            }
            sInterstitialReady = true;
            sInterstitialListener.onInterstitialAdReady();
        });
    }

    public static boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    public static void showInterstitial() {
        later(() -> {
            if (!sInterstitialReady) {
                sInterstitialListener.onInterstitialAdShowFailed(
                        new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
                return;
            }
            sInterstitialReady = false;
            Log.i(TAG, "interstitial shown");
            sInterstitialListener.onInterstitialAdOpened();
            sInterstitialListener.onInterstitialAdShowSucceeded();
            sInterstitialListener.onInterstitialAdClosed();
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        later(banner::load);
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner == null) {
            return;
        }
        banner.destroy();
        Log.i(TAG, "destroyBanner " + banner);
    }

    /**
     * Only logs in this stub, as does onPause; the real SDK passes the activity's lifecycle on to
     * its mediated ad networks.
     */
    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    private static void loadRewardedVideo() {
        if (noFill || sRewardedVideoAvailable) {
            return;
        }
        sRewardedVideoAvailable = true;
        sRewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
    }

    private static void later(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
