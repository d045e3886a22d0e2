/*
 * Stand-in for Google Mobile Ads' banner view: a load fills it with a placeholder bar.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import adstandin.BannerPlaceholder;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Google Mobile Ads throws when the ad size or ad unit ID is unset before loadAd. This stub
     * loads anyway and logs null for the missing value.
     */
    public void loadAd(AdRequest request) {
        MobileAds.later(() -> {
            if (destroyed) {
                return;
            }
            if (MobileAds.noFill) {
                adListener.onAdFailedToLoad(MobileAds.noFillError());
                return;
            }
            removeAllViews();
            addView(BannerPlaceholder.create(getContext(), Color.rgb(0x1A, 0x73, 0xE8)));
            Log.i("MobileAds", "banner " + adUnitId + " " + adSize + " loaded");
            adListener.onAdLoaded();
        });
    }

    /**
     * Destroys the banner: its placeholder goes, and no load fills it again.
     */
    public void destroy() {
        destroyed = true;
        removeAllViews();
        Log.i("MobileAds", "banner " + adUnitId + " destroyed");
    }
}
