/*
 * Stand-in for Mint mediation's interstitial (see MintAds): a load fills and reports the change
 * in availability; a show runs shown, then closed, with no scene.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.interstitial;

import com.zeus.gmc.sdk.mobileads.mintmediation.MintAds;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.error.Error;

public class InterstitialAd {
    private static InterstitialAdListener sListener;
    private static boolean sReady;

    public static void setAdListener(InterstitialAdListener listener) {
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
            sListener.onInterstitialAdAvailabilityChanged(true);
        });
    }

    public static void showAd() {
        MintAds.later(() -> {
            if (!sReady) {
                sListener.onInterstitialAdShowFailed(null, new Error(331, "No ad available"));
                return;
            }
            sReady = false;
            sListener.onInterstitialAdAvailabilityChanged(false);
            sListener.onInterstitialAdShowed(null);
            MintAds.impression("Interstitial", "Interstitial");
            sListener.onInterstitialAdClosed(null);
        });
    }
}
