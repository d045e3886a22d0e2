/*
 * Stand-in for Mint mediation's banner (see MintAds): a load hands a placeholder bar to the
 * listener; destroy takes it down and ends the banner.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.banner;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zeus.gmc.sdk.mobileads.mintmediation.MintAds;

import adstandin.BannerPlaceholder;

public class BannerAd {
    private final Activity activity;
    private final String placementId;
    private final BannerAdListener listener;
    private View view;
    private boolean destroyed;

    public BannerAd(Activity activity, String placementId, BannerAdListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        MintAds.later(() -> {
            if (destroyed) {
                return;
            }
            if (MintAds.noFill) {
                listener.onAdFailed("No fill");
                return;
            }
            view = BannerPlaceholder.create(activity, Color.rgb(0x00, 0x79, 0x6B));
            listener.onAdReady(view);
            // Nothing here ever calls onAdClicked, so no click reaches the listener, unlike the
            // real banner, which reports a tap on its ad.
            MintAds.impression("Banner", placementId);
        });
    }

    public void destroy() {
        destroyed = true;
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        Log.i(MintAds.TAG, "banner " + placementId + " destroyed");
    }
}
