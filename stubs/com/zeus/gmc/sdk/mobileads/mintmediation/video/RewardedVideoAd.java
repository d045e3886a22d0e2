/*
 * Stand-in for Mint mediation's rewarded video (see MintFullscreenAd): a show runs shown,
 * started, ended, rewarded, then closed, with no scene.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.video;

import com.zeus.gmc.sdk.mobileads.mintmediation.MintAds;
import com.zeus.gmc.sdk.mobileads.mintmediation.MintFullscreenAd;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.error.Error;

public class RewardedVideoAd {
    private static RewardedVideoListener sListener;

    public static final MintFullscreenAd AD = new MintFullscreenAd() {
        @Override
        protected void availabilityChanged(boolean available) {
            sListener.onRewardedVideoAvailabilityChanged(available);
        }

        @Override
        protected void showFailed(Error error) {
            sListener.onRewardedVideoAdShowFailed(null, error);
        }

        // All five callbacks run at once here, while the real SDK spaces started, ended and
        // rewarded over playback and sends closed on dismissal.
        @Override
        protected void shown() {
            sListener.onRewardedVideoAdShowed(null);
            MintAds.impression("RewardedVideo", "RewardedVideo");
            sListener.onRewardedVideoAdStarted(null);
            sListener.onRewardedVideoAdEnded(null);
            sListener.onRewardedVideoAdRewarded(null);
            sListener.onRewardedVideoAdClosed(null);
        }
    };

    public static void setAdListener(RewardedVideoListener listener) {
        sListener = listener;
    }

    public static boolean isReady() {
        return AD.isReady();
    }

    public static void loadAd() {
        AD.load();
    }

    public static void showAd() {
        AD.show();
    }
}
