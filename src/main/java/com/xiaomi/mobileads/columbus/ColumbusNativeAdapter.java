/*
 * Loads native ads from the Columbus SDK and reports them through the NativeAdAdapter notify
 * methods. loadNativeAd checks the extras and context, then reads the banner flag, placement id,
 * load size and excluded packages. A load size above 1 goes through a NativeAdManager owned by
 * ColumbusAdsAdapter; otherwise a single ColumbusNativeAd loads one ad. On both paths each loaded
 * SDK ad is wrapped in a ColumbusNativeAd, which copies its creative fields and forwards click and
 * impression events. Both inner classes read the outer mContext and mPlacementId, so loadNativeAd
 * must set these before it creates them.
 */
package com.xiaomi.mobileads.columbus;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.AdListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.AdManagerListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdManager;
import com.zeus.gmc.sdk.mobileads.columbus.common.DspWeightConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumbusNativeAdapter extends NativeAdAdapter {
    private final static String TAG = "ColumbusNativeAdAdapter";
    /**
     * Overwritten by each loadNativeAd call, and read by the inner classes when they build SDK
     * objects.
     */
    private String mPlacementId;
    private Context mContext;
    private Map<String, Object> mExtras;

    @Override
    public void loadNativeAd(Context context, Map<String, Object> extras) {
        // Stored before validation, so a failed call still replaces the previous context and
        // extras.
        mContext = context;
        mExtras = extras;
        if (!(extrasAreValid(extras))) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        // A null context fails with the same code, 10009, as invalid extras.
        if (mContext == null) {
            MLog.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        // Defaults to false; only a Boolean value under "is_native_banner" changes it, and values
        // of any other type are ignored.
        boolean isNativeBannerAd = false;
        if (mExtras.containsKey("is_native_banner")) {
            Object bannerAdObj = mExtras.get("is_native_banner");
            if (bannerAdObj instanceof Boolean) {
                isNativeBannerAd = (boolean) bannerAdObj;
            }
        }
        mPlacementId = (String) mExtras.get("placementid");

        // Defaults to one ad. A null or non-Integer value makes the cast throw, and the catch
        // keeps 1. For example, 3 picks the manager path for three ads, while the string "3" falls
        // back to 1.
        int loadSize = 1;
        if (mExtras.containsKey("load_size")) {
            try {
                loadSize = (int) mExtras.get("load_size");
            } catch (Exception e) {
                // keep the default load size
            }
        }

        // Only a String value counts, and TextUtils.isEmpty treats "" like null. So loadSize 1
        // with "" takes the single-ad path without exclusions.
        String excludePkgs = null;
        Object excludePkgObj = mExtras.get("except_packages");
        if (excludePkgObj instanceof String) {
            excludePkgs = (String) mExtras.get("except_packages");
        }
        try {
            if (TextUtils.isEmpty(excludePkgs)) {
                if (loadSize > 1) {
                    new ColumbusAdsAdapter().loadNativeAd(loadSize);
                } else {
                    new ColumbusNativeAd().loadAd(isNativeBannerAd);
                }
            } else {
                if (loadSize > 1) {
                    new ColumbusAdsAdapter().loadNativeAd(loadSize, excludePkgs);
                } else {
                    new ColumbusNativeAd().loadAd(excludePkgs, isNativeBannerAd);
                }
            }
        } catch (Exception exception) {
            notifyNativeAdFailed("Zeus-Columbus load error");
            MLog.e(TAG, "Load error", exception);
        }
    }

    /**
     * Multi-ad path: this instance listens to one NativeAdManager and turns its batch result into
     * a single loaded or failed notification.
     */
    public class ColumbusAdsAdapter implements AdManagerListener {

        public ColumbusAdsAdapter() {

        }

        //NativeAdsManager
        private NativeAdManager mNativeAdsMgr;

        public void loadNativeAd(int number) {
            loadNativeAd(number, null);
        }

        /**
         * Creates a new manager on every call and registers this as the listener before loadAds,
         * because onAdsLoaded reads mNativeAdsMgr.
         */
        public void loadNativeAd(int number, String excludeApps) {
            MLog.d(TAG, "loadNativeAd: " + number);

            mNativeAdsMgr = new NativeAdManager(mContext, mPlacementId, number);
            mNativeAdsMgr.setListener(this);
            mNativeAdsMgr.loadAds(excludeApps);
        }

        @Override
        public void onAdsLoaded() {
            // Walks indices from 0 up to the requested size and keeps only non-null, loaded ads.
            // Example: for 3 requested with entries [A loaded, null, B not loaded], only A is
            // wrapped and a one-item list is reported. An empty result fails with code 10002.
            int size = mNativeAdsMgr.getRequestAdsSize();
            List<BaseNativeAd> resultPool = new ArrayList<>();
            if (mNativeAdsMgr.getAdsList() != null) {
                for (int i = 0; i < size; i++) {
                    NativeAd responseAd = (NativeAd) mNativeAdsMgr.getAdsList().get(i);
                    if (responseAd != null && responseAd.isAdLoaded()) {
                        resultPool.add(new ColumbusNativeAd(responseAd));
                    }
                }
            }
            MLog.d(TAG, "ResultPool: " + resultPool.size());
            if (resultPool.isEmpty()) {
                notifyNativeAdFailed(String.valueOf(10002));
            } else {
                notifyNativeAdLoaded(resultPool);
            }
        }

        @Override
        public void onAdError(NativeAdError error) {
            // The SDK's numeric error code is passed on as a string.
            MLog.e(TAG, "Columbus NativeAdManager error code:" + error.getErrorCode());
            notifyNativeAdFailed(String.valueOf(error.getErrorCode()));
        }

    }

    /**
     * Wraps one SDK NativeAd. Either it loads the ad itself (no-arg constructor, then loadAd) or
     * it receives an already-loaded ad from the manager path.
     */
    private class ColumbusNativeAd extends BaseNativeAd implements AdListener {
        private NativeAd mNativeAd;
        private boolean mIsNativeBannerAd;

        public ColumbusNativeAd() {

        }

        /**
         * Registers itself as the event listener and copies fields only for a non-null, loaded ad.
         * mIsNativeBannerAd stays false on this path.
         */
        public ColumbusNativeAd(NativeAd nativeAd) {
            this.mNativeAd = nativeAd;
            if (nativeAd != null && nativeAd.isAdLoaded()) {
                this.mNativeAd.setAdEventListener(this);
                updateData(nativeAd);
            }
        }

        public void loadAd(boolean isNativeBannerAd) {
            loadAd(null, isNativeBannerAd);
        }

        /**
         * The banner flag is stored before loading so that updateData in onAdLoaded can see it.
         */
        public void loadAd(String excludeApps, boolean isNativeBannerAd) {
            MLog.d(TAG, "Zeus-Columbus: mPlacementId:" + mPlacementId);
            mIsNativeBannerAd = isNativeBannerAd;

            mNativeAd = new NativeAd(mContext, mPlacementId);
            mNativeAd.setAdEventListener(this);
            mNativeAd.loadAd(excludeApps);

        }

        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            // Accepts the callback only if it refers to this instance's ad and that ad is loaded;
            // any other case is reported as a failure.
            if (mNativeAd.equals(nativeAd) && mNativeAd.isAdLoaded()) {
                MLog.i(TAG, "onAdLoaded");
                updateData(nativeAd);
                notifyNativeAdLoaded(this);
            } else {
                notifyNativeAdFailed("response is null");
            }

        }

        /**
         * Copies the creative fields into BaseNativeAd. A DSP name that appears twice keeps its
         * last weight. A null or empty weight list still sets an empty map.
         */
        private void updateData(NativeAd nativeAd) {
            setTitle(nativeAd.getAdTitle());
            setPackageName(nativeAd.getDownloadPackageName());
            setAdBody(nativeAd.getAdBody());
            setAdCoverImageUrl(nativeAd.getAdCoverImageUrl());
            setAdIconUrl(nativeAd.getAdIconUrl());
            setAdCallToAction(nativeAd.getAdCallToAction());
            setAdSocialContext(nativeAd.getSponsored());
            setAdStarRate(nativeAd.getAdStarRating());
            setAdWeight(nativeAd.getWeight());
            setIsNativeBannerAd(mIsNativeBannerAd);
            setCategoryName(nativeAd.getCategoryName());
            Map<String, Integer> dspMap = new HashMap<>();
            List<DspWeightConfig> configs = nativeAd.getDspWeight();
            if (configs != null && configs.size() > 0) {
                for (int i = 0; i < configs.size(); i++) {
                    dspMap.put(configs.get(i).getDsp(), configs.get(i).getWeight());
                    MLog.i(TAG, "Bidding->dsp==" + configs.get(i).getDsp() + "&weight=" + configs.get(i).getWeight());
                }
            } else {
                MLog.i(TAG, "Bidding->dspweight error");
            }
            MLog.i(TAG, "Bidding->mi getWeight" + nativeAd.getWeight());
            setDspWeight(dspMap);
        }

        @Override
        public void onAdError(NativeAdError error) {
            // Logs the code and message, but reports only the code.
            MLog.e(TAG, "Zeus-Columbus error code:" + error.getErrorCode() + ", Zeus-Columbus error msg:" + error.getErrorMessage());
            notifyNativeAdFailed(String.valueOf(error.getErrorCode()));
        }

        @Override
        public void onAdClicked(NativeAd nativeAd) {
            notifyNativeAdClick(this);
        }

        @Override
        public void onLoggingImpression(NativeAd nativeAd) {
            notifyNativeAdImpression(this);
        }

        @Override
        public Object getAdObject() {
            return mNativeAd;
        }

        /**
         * A null view returns false without calling the SDK.
         */
        @Override
        public boolean registerViewForInteraction(View view) {
            if (view == null) {
                return false;
            }
            mNativeAd.registerViewForInteraction(view);
            return true;
        }

        @Override
        public boolean registerViewForInteraction(View view, List<View> clickableViews) {
            // A null or empty clickable list returns false, and nothing is registered.
            if (view == null || clickableViews == null || clickableViews.size() == 0) {
                return false;
            }
            mNativeAd.registerViewForInteraction(view, clickableViews);
            return true;
        }

        @Override
        public void unregisterView() {
            // Null-checked because an instance made with the no-arg constructor has no ad until
            // loadAd runs.
            if (mNativeAd != null) {
                mNativeAd.unregisterView();
            }
        }

        @Override
        public boolean isNativeAd() {
            return true;
        }

        @Override
        public String getAdTypeName() {
            return "mi";
        }
    }

    @Override
    public String getAdKeyType() {
        return "mi";
    }

    @Override
    public String getReportPkgName(String pkgName) {
        return "mi";
    }

    @Override
    public int getReportRes(String adTypeName) {
        return 0;
    }

    @Override
    public long getDefaultCacheTime() {
        // 40 × 60 × 1000 = 2,400,000 ms, which is 40 minutes.
        return 40 * 60 * 1000;
    }

}
