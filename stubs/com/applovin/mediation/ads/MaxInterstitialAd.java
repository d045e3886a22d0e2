/*
 * Stand-in for AppLovin MAX's interstitial (see MaxFullscreenAd).
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends MaxFullscreenAd<MaxAdListener> {
    /**
     * Unlike MAX, the activity is ignored.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, "INTER");
    }

    @Override
    void onDisplayed(MaxAd ad) {
    }
}
