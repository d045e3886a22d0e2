/*
 * Stand-in for IronSource's banner layout: a load fills it with a placeholder bar; once destroyed
 * it is empty and loads nothing more.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import adstandin.BannerPlaceholder;

public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private BannerListener bannerListener;
    private boolean destroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    void load() {
        if (destroyed) {
            return;
        }
        if (IronSource.noFill) {
            bannerListener.onBannerAdLoadFailed(new IronSourceError(606, "No fill"));
            return;
        }
        removeAllViews();
        // The size is never passed on in this stub and appears only in toString; the real layout
        // shows its banner at that size.
        addView(BannerPlaceholder.create(getContext(), Color.rgb(0x2E, 0x7D, 0x32)));
        bannerListener.onBannerAdLoaded();
    }

    void destroy() {
        destroyed = true;
        removeAllViews();
    }

    @Override
    public String toString() {
        return "banner " + size + (destroyed ? " destroyed" : "");
    }
}
