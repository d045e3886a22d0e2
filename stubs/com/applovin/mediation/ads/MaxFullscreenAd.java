/*
 * Shared by the AppLovin MAX interstitial and rewarded stand-ins: a load fills (or fails with no
 * fill when a test asks), a ready ad shows once, and every callback comes later on the main looper.
 */
package com.applovin.mediation.ads;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

abstract class MaxFullscreenAd<L extends MaxAdListener> {
    private final String adUnitId;
    private final String format;
    L listener;
    private boolean ready;

    MaxFullscreenAd(String adUnitId, String format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinSdk.later(() -> {
            Log.i(AppLovinSdk.TAG, format + " " + adUnitId + (AppLovinSdk.noFill ? ": no fill" : " loaded"));
            if (AppLovinSdk.noFill) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No Fill"));
                return;
            }
            ready = true;
            listener.onAdLoaded(ad());
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        AppLovinSdk.later(() -> {
            if (!ready) {
                listener.onAdDisplayFailed(ad(), new MaxError(-23, "Ad not ready"));
                return;
            }
            ready = false;
            Log.i(AppLovinSdk.TAG, format + " " + adUnitId + " shown");
            listener.onAdDisplayed(ad());
            onDisplayed(ad());
            listener.onAdHidden(ad());
        });
    }

    /**
     * What the format does between being displayed and being hidden.
     */
    abstract void onDisplayed(MaxAd ad);

    private MaxAd ad() {
        return new MaxAd(adUnitId, format);
    }
}
