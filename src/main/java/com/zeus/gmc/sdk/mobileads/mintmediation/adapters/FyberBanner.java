/*
 * Adapts the mediation banner slot to the banner API returned by FyberAdapter.getFyberAdApi().
 * loadAd runs the base checks, destroys any banner from an earlier load, then creates a new banner
 * object and loads it at a size picked from the banner description. Load, click, show and error
 * events come back through the FyberBannerCallback methods, which forward them to the base class's
 * onIns* reporting unless this event has been destroyed.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.adapters;

import android.app.Activity;
import android.view.View;

import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.AdapterError;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.AdapterErrorBuilder;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.BaseBannerEvent;

import java.util.Map;

/**
 * FairBid Banner
 */

public class FyberBanner extends BaseBannerEvent implements FyberAdApi.FyberBannerCallback {

    private FyberAdApi.FyberBannerApi mBannerApi;

    /**
     * Maps the banner description to a width/height pair: "RECTANGLE" gives 300x250, "SMART" on a
     * large screen gives 728x90, and anything else gives 320x50, including "SMART" on a small
     * screen or no description at all.
     */
    private int[] getAdSize(Activity activity, Map<String, String> localExtras) {
        final String desc = getBannerDesc(localExtras);
        if ("RECTANGLE".equals(desc)) {
            return new int[]{300, 250};
        }
        if ("SMART".equals(desc) && isLargeScreen(activity)) {
            return new int[]{728, 90};
        }
        return new int[]{320, 50};
    }

    /**
     * Destroy API: ad related.
     */
    @Override
    public void destroy(Activity activity) {
        // The null check lets destroy run more than once, and clearing the field stops any later
        // use of the destroyed banner.
        if (mBannerApi != null) {
            mBannerApi.destroyBanner();
            mBannerApi = null;
        }
    }

    /**
     * Load API
     */
    @Override
    public void loadAd(Activity activity, Map<String, String> serverExtras) throws Throwable {
        super.loadAd(activity, serverExtras);

        // When check returns false, the load stops here and no banner object is created.
        if (!check(activity, serverExtras, "Banner")) {
            return;
        }

        // The banner from a previous load is destroyed before the field is replaced, which also
        // detaches it from the shared banner listener.
        if (mBannerApi != null) {
            mBannerApi.destroyBanner();
        }

        // Any throwable from creating or loading the banner is reported as a load error with code
        // 251 instead of escaping loadAd.
        try {
            mBannerApi = FyberAdapter.getFyberAdApi().createBanner(mAdapterName);
            mBannerApi.loadBanner(activity, serverExtras, getAdSize(activity, serverExtras), mInstancesKey, this);
        } catch (Throwable t) {
            t.printStackTrace();
            onInsError(AdapterErrorBuilder.buildLoadError("Banner", mAdapterName, 251, t.getMessage()));
        }
    }

    /**
     * {@link FyberAdApi.FyberBannerCallback}: banner related.
     */
    @Override
    public void onBannerClick() {
        // Events that arrive after destroy are dropped; the other banner callbacks below apply the
        // same guard.
        if (isDestroyed) {
            return;
        }
        onInsClicked();
    }

    @Override
    public void onBannerLoadError(AdapterError error) {
        if (isDestroyed) {
            return;
        }
        onInsError(error);
    }

    @Override
    public void onBannerLoaded(View bannerView) {
        if (isDestroyed) {
            return;
        }
        onInsReady(bannerView);
    }

    @Override
    public void onBannerShowSuccess() {
        if (isDestroyed) {
            return;
        }
        onInsShowSuccess();
    }

    /**
     * Mediation id of this adapter.
     */
    @Override
    public int getMediation() {
        return 30;
    }
}
