/*
 * Stand-in for Google Mobile Ads' interstitial (see FullScreenAd).
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd(String adUnitId) {
        super("interstitial", adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        load("interstitial", adUnitId, () -> new InterstitialAd(adUnitId), loadCallback::onAdLoaded,
                loadCallback::onAdFailedToLoad);
    }

    /**
     * The activity is ignored in this stub; the real SDK shows the ad over it.
     */
    public void show(Activity activity) {
        show(() -> { });
    }
}
