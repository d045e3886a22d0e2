/*
 * Stand-in for Mint mediation's interstitial listener.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.interstitial;

import com.zeus.gmc.sdk.mobileads.mintmediation.utils.error.Error;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.model.Scene;

public interface InterstitialAdListener {
    void onInterstitialAdAvailabilityChanged(boolean available);

    void onInterstitialAdShowed(Scene scene);

    void onInterstitialAdShowFailed(Scene scene, Error error);

    void onInterstitialAdClicked(Scene scene);

    void onInterstitialAdClosed(Scene scene);
}
