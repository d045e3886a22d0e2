/*
 * Stand-in for Mint mediation's interstitial (see MintFullscreenAd): a show runs shown, then
 * closed, with no scene.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.interstitial;

import com.zeus.gmc.sdk.mobileads.mintmediation.MintAds;
import com.zeus.gmc.sdk.mobileads.mintmediation.MintFullscreenAd;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.error.Error;

public class InterstitialAd {
    private static InterstitialAdListener sListener;

    public static final MintFullscreenAd AD = new MintFullscreenAd() {
        @Override
        protected void availabilityChanged(boolean available) {
            sListener.onInterstitialAdAvailabilityChanged(available);
        }

        @Override
        protected void showFailed(Error error) {
            sListener.onInterstitialAdShowFailed(null, error);
        }

        // Closed follows showed at once here, while the real SDK reports closed only when the user
        // dismisses the ad.
        @Override
        protected void shown() {
            sListener.onInterstitialAdShowed(null);
            MintAds.impression("Interstitial", "Interstitial");
            sListener.onInterstitialAdClosed(null);
        }
    };

    public static void setAdListener(InterstitialAdListener listener) {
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
