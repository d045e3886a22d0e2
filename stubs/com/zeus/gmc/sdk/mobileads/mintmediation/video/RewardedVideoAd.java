/*
 * Stand-in for Mint mediation's rewarded video (see MintAds): a load fills and reports the change
 * in availability; a show runs shown, started, ended, rewarded, then closed, with no scene.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.video;

import com.zeus.gmc.sdk.mobileads.mintmediation.MintAds;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.error.Error;

public class RewardedVideoAd {
    private static RewardedVideoListener sListener;
    private static boolean sReady;

    public static void setAdListener(RewardedVideoListener listener) {
        sListener = listener;
    }

    /**
     * Called by MintAds.init: a new SDK session holds no ad yet.
     */
    public static void onSdkInit() {
        sReady = false;
    }

    public static boolean isReady() {
        return sReady;
    }

    public static void loadAd() {
        MintAds.later(() -> {
            if (MintAds.noFill || sReady) {
                return;
            }
            sReady = true;
            sListener.onRewardedVideoAvailabilityChanged(true);
        });
    }

    public static void showAd() {
        MintAds.later(() -> {
            if (!sReady) {
                sListener.onRewardedVideoAdShowFailed(null, new Error(331, "No ad available"));
                return;
            }
            sReady = false;
            sListener.onRewardedVideoAvailabilityChanged(false);
            sListener.onRewardedVideoAdShowed(null);
            MintAds.impression("RewardedVideo", "RewardedVideo");
            sListener.onRewardedVideoAdStarted(null);
            sListener.onRewardedVideoAdEnded(null);
            sListener.onRewardedVideoAdRewarded(null);
            sListener.onRewardedVideoAdClosed(null);
        });
    }
}
