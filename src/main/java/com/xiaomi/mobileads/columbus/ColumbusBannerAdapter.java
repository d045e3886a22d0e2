/*
 * Adapts the SDK's BannerAdView to the host's native-ad adapter interface. loadNativeAd checks the
 * extras, the context and webview availability, converts the requested BannerAdSize list into SDK
 * AdSize values, then builds an inner ColumbusBannerAd and starts its load. The inner ad is the
 * view's event listener. It forwards load, error, click, impression and close events to the
 * adapter's notify methods and to an optional, weakly held BannerAdCallback. The host places the
 * banner with registerViewForInteraction and tears it down with unregisterView. mContainerView is
 * shared state written by the inner ad and cleared by both the adapter and the inner ad.
 */
package com.xiaomi.mobileads.columbus;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdCallback;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad.AdSize;
import com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad.BannerAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad.BannerAdListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad.BannerAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColumbusBannerAdapter extends NativeAdAdapter {

    private static final String TAG = "ColumbusBannerAdapter";
    /**
     * Set only by a successful registerViewForInteraction. removeAdapterListener and
     * unregisterView both empty it before clearing it.
     */
    private ViewGroup mContainerView;
    /**
     * Held weakly so this adapter does not keep the caller's callback from being collected. Every
     * use checks both the reference and its referent for null.
     */
    private WeakReference<BannerAdCallback> mBannerAdCallback;
    private String mPlacementId;
    private Context mContext;
    /**
     * Sizes as the caller sent them; mAdSizeList holds the same entries converted one for one, in
     * the same order.
     */
    private List<BannerAdSize> mBannerSizes;
    private List<AdSize> mAdSizeList;
    /**
     * Starts true, so extras without support_webview build a banner with webview allowed and skip
     * the installation check.
     */
    private Boolean mIsWebViewSupported = true;

    private static final String WEBVIEW_PKG_NAME = "com.google.android.webview";

    @Override
    public void loadNativeAd(Context mContext, Map<String, Object> extras) {
        MLog.i(TAG, "load Mi banner");
        // Stored before any check because isAppInstalled reads this field. It is replaced by the
        // application context just before the ad is built.
        this.mContext = mContext;
        // Each failure below reports through notifyNativeAdFailed and returns without creating an
        // ad.
        if (!extrasAreValid(extras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (mContext == null) {
            MLog.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        // Three cases: key absent keeps webview allowed with no check; false only logs and
        // continues with webview disallowed; true fails the load when the package named by
        // WEBVIEW_PKG_NAME is not installed.
        if (extras.containsKey("support_webview")) {
            mIsWebViewSupported = (Boolean) extras.get("support_webview");
            if (!mIsWebViewSupported) {
                MLog.e(TAG, "webview banner is not supported!");
            } else if (!isAppInstalled(WEBVIEW_PKG_NAME)) {
                notifyNativeAdFailed("webview is updating and is unavailable now");
                return;
            }
        }

        // Any other object, or none, leaves mBannerAdCallback as it was, so a callback from an
        // earlier load can still receive events.
        Object objCallback = extras.get("extra_object");
        if (objCallback instanceof BannerAdCallback) {
            mBannerAdCallback = new WeakReference<>((BannerAdCallback)objCallback);
        }

        mPlacementId = (String) extras.get("placementid");
        // When the key is absent, mBannerSizes keeps whatever an earlier load set.
        if (extras.containsKey("banner_ad_sizes")) {
            mBannerSizes = (List<BannerAdSize>) extras.get("banner_ad_sizes");
        }

        if (mBannerSizes == null || mBannerSizes.isEmpty()) {
            MLog.e(TAG, "MiAdSize cannot be null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        // A new list is built on each load. For example, requested sizes 320x50 and 300x250 give
        // two AdSize entries in that order, and the view gets them through setAdSizeList.
        mAdSizeList = new ArrayList<>();
        for (BannerAdSize size : mBannerSizes) {
            AdSize adSize = new AdSize(size.getWidth(), size.getHeight());
            mAdSizeList.add(adSize);
        }

        this.mContext = getApplicationContext(mContext);
        // The adapter keeps no field for this object; the view holds it as its event listener.
        ColumbusBannerAd columbusBannerAd = new ColumbusBannerAd(this.mContext, mPlacementId, mAdSizeList, mIsWebViewSupported);
        columbusBannerAd.loadAd();
    }

    @Override
    public void removeAdapterListener() {
        setNativeAdAdapterListener(null);
        if (mContainerView != null) {
            mContainerView.removeAllViews();
            mContainerView = null;
        }
    }

    /**
     * Prefers the application context and falls back to the given one when it has none; a null
     * argument returns null.
     */
    private Context getApplicationContext(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            return context.getApplicationContext();
        }
        return context;
    }

    /**
     * Counts the package as installed unless getPackageInfo throws NameNotFoundException. It
     * depends on mContext having been set at the start of loadNativeAd.
     */
    private boolean isAppInstalled(String pkgName) {
        boolean isInstalled = true;

        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
            MLog.e(TAG, "isAppInstalled exception", e);
        }

        return isInstalled;
    }

    @Override
    public int getReportRes(String type) {
        return 0;
    }

    @Override
    public String getReportPkgName(String type) {
        return "mib";
    }

    @Override
    public String getAdKeyType() {
        return "mib";
    }

    @Override
    public long getDefaultCacheTime() {
        return 2400000L;
    }

    /**
     * One instance per load. The constructor configures the view and registers this object as its
     * listener, so the SDK callbacks below arrive here.
     */
    private class ColumbusBannerAd extends BaseNativeAd implements BannerAdListener {

        private INativeAd.IOnBannerClosedListener mIOnBannerClosedListener;
        private BannerAdView mBannerAdView;

        public ColumbusBannerAd(Context mContext, String placeId, List<AdSize> adSizeList, boolean isSupported) {
            MLog.e(TAG, "isSupported" + isSupported);
            mBannerAdView = new BannerAdView(mContext);
            mBannerAdView.setPlaceId(placeId);
            mBannerAdView.setAdSizeList(adSizeList);
            mBannerAdView.setWebViewAllowed(isSupported);
            mBannerAdView.setAdEventListener(this);
        }

        public void loadAd() {
            MLog.d(TAG, "loadAd");
            mBannerAdView.loadAd();
        }

        @Override
        public void onAdLoaded(int width, int height) {
            MLog.d(TAG, "onAdLoaded width:" + width + "height:" + height);

            // The callback alone does not count as success. If the view still reports no loaded
            // ad, the load becomes a failure and the caller's callback is not told.
            if (!mBannerAdView.isAdLoaded()) {
                ColumbusBannerAdapter.this.notifyNativeAdFailed("response is null");
                return;
            }
            MLog.i(TAG, "onAdLoaded");
            // The host is notified first; the optional callback then gets the width and height
            // passed in by the SDK.
            ColumbusBannerAdapter.this.notifyNativeAdLoaded(this);
            if (mBannerAdCallback != null) {
                BannerAdCallback bannerAdCallback = mBannerAdCallback.get();
                if (null != bannerAdCallback) {
                    bannerAdCallback.adLoaded(width, height); // width height can be used.
                }
            }
        }

        @Override
        public void onAdError(BannerAdError bannerAdError) {
            MLog.e(TAG, "Zeus-Columbus error code:" + bannerAdError.getErrorCode()
                    + ", Zeus-Columbus error msg:" + bannerAdError.getErrorMessage());
            // The SDK's numeric error code is passed on as a string, the same form loadNativeAd
            // uses for its own failures.
            ColumbusBannerAdapter.this.notifyNativeAdFailed(String.valueOf(bannerAdError.getErrorCode()));
        }

        @Override
        public void onAdClicked() {
            notifyNativeAdClick(this);
        }

        @Override
        public void onLoggingImpression() {
            notifyNativeAdImpression(this);
        }

        @Override
        public void onAdClosed() {
            MLog.d(TAG, "onAdClosed");
            // The weak callback is told first, then the listener from setBannerClosedListener;
            // either may be absent.
            if (mBannerAdCallback != null) {
                BannerAdCallback bannerAdCallback = mBannerAdCallback.get();
                if (null != bannerAdCallback) {
                    bannerAdCallback.adClosed();
                }
            }
            if (mIOnBannerClosedListener != null) {
                mIOnBannerClosedListener.onBannerClosed();
            }
        }

        @Override
        public Object getAdObject() {
            // Returns the BannerAdView itself, which becomes null after unregisterView.
            return mBannerAdView;
        }

        @Override
        public void setBannerClosedListener(INativeAd.IOnBannerClosedListener listener) {
            MLog.d(TAG, "setBannerClosedListener");
            mIOnBannerClosedListener = listener;
        }

        @Override
        public boolean registerViewForInteraction(View container) {
            MLog.d(TAG, "registerViewForInteraction");

            // Cleared first so a failed registration leaves no container from an earlier call.
            mContainerView = null;

            if (container == null) {
                MLog.e(TAG, "Container is null!");
                return false;
            }

            if (!(container instanceof ViewGroup)) {
                MLog.e(TAG, "Container is not ViewGroup!");
                return false;
            }

            mContainerView = (ViewGroup) container;
            if (mContainerView == null || mBannerAdView == null) {
                MLog.e(TAG, "mBannerAdView is null!");
                return false;
            }

            // Old children are removed and the banner is detached from any previous parent,
            // because an Android view can have only one parent and addView throws if the child
            // already has one.
            mContainerView.removeAllViews();
            removeViewFromParent(mBannerAdView);
            mContainerView.addView(mBannerAdView);
            return true;
        }

        private void removeViewFromParent(View child) {
            ViewGroup parent = (ViewGroup)child.getParent();
            if (parent == null) {
                return;
            }
            parent.removeView(child);
        }

        @Override
        public void unregisterView() {

            // Teardown order: drop the closed listener, empty the container, then destroy the view
            // and null it. After that, getAdObject returns null and a repeat call skips the
            // destroy.
            mIOnBannerClosedListener = null;

            if (mContainerView != null) {
                mContainerView.removeAllViews();
                mContainerView = null;
            }

            if (mBannerAdView != null) {
                mBannerAdView.destroy();
                mBannerAdView = null;
            }
        }

        @Override
        public String getAdTypeName() {
            return "mib";
        }

        @Override
        public boolean isNativeAd() {
            return false;
        }
    }
}
