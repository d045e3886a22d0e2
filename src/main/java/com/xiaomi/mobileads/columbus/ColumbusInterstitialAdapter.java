/*
 * Wraps the SDK's InterstitialAd in the host's native-ad adapter interface. loadNativeAd checks
 * the extras and may swap the caller's context for an activity from a LoadConfigBean. It then
 * reads the placement id and an optional InterstitialAdCallback, which it holds weakly. The inner
 * ColumbusInterstitialAd creates its InterstitialAd from the adapter's mContext and mPlacementId
 * when constructed, so both must be set before it is built. Its listener forwards SDK events to
 * the notify methods and to the callback. The ad is shown through registerViewForInteraction and
 * released through unregisterView.
 */
package com.xiaomi.mobileads.columbus;

import android.content.Context;
import android.view.View;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.InterstitialAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.InterstitialAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.InterstitialAdListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ColumbusInterstitialAdapter extends NativeAdAdapter {

    private static final String TAG = "ColumbusInterstitialAdapter";
    private String mPlacementId;
    private WeakReference<InterstitialAdCallback> mWeakCallback;
    private Map<String, Object> mExtras;
    private Context mContext;

    @Override
    public void loadNativeAd(Context context, Map<String, Object> extras) {
        this.mContext = context;
        this.mExtras = extras;
        // Any exception from the casts or from building and loading the ad becomes a load failure
        // instead of reaching the host.
        try {
            if (!extrasAreValid(mExtras)) {
                notifyNativeAdFailed(String.valueOf(10009));
                return;
            }
            LoadConfigBean loadBean = null;
            if (extras.containsKey("load_config_adapter")) {
                loadBean = (LoadConfigBean) extras.get("load_config_adapter");
            }
            // An activity from the load configuration replaces the caller's context whenever
            // initActivity.get() returns non-null; otherwise the caller's context is used.
            if (null != loadBean && loadBean.initActivity.get() != null) {
                mContext = loadBean.initActivity.get();
            }
            // Must be set before the inner ad is constructed, since its field initializer reads
            // mPlacementId and mContext.
            mPlacementId = (String) mExtras.get("placementid");

            Object objCallback = extras.get("extra_object");
            // Any other object leaves mWeakCallback as it was, so a callback from an earlier load
            // can still receive events.
            if (objCallback instanceof InterstitialAdCallback) {
                mWeakCallback = new WeakReference<>((InterstitialAdCallback)objCallback);
            }

            ColumbusInterstitialAd interstitialAd = new ColumbusInterstitialAd();
            interstitialAd.loadAd();
        } catch (Exception e) {
            notifyNativeAdFailed("Zeus-Columbus load error");
            MLog.e(TAG, "Load error", e);
        }
    }

    @Override
    public int getReportRes(String type) {
        return 0;
    }

    @Override
    public String getReportPkgName(String type) {
        return ColumbusAdapterConfiguration.KEY_MI_INTERSTITIAL;
    }

    @Override
    public String getAdKeyType() {
        return ColumbusAdapterConfiguration.KEY_MI_INTERSTITIAL;
    }

    @Override
    public long getDefaultCacheTime() {
        return 2400000L;
    }

    private class ColumbusInterstitialAd extends BaseNativeAd {

        /**
         * Field initializers run at construction, so the SDK ad takes the context and placement id
         * that loadNativeAd has just set.
         */
        private InterstitialAd mInterstitialAd = new InterstitialAd(ColumbusInterstitialAdapter.this.mContext,
                ColumbusInterstitialAdapter.this.mPlacementId);

        private ColumbusInterstitialAd() {
            mInterstitialAd.setAdEventListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    MLog.d(TAG, "onAdLoaded");
                    ColumbusInterstitialAdapter.this.notifyNativeAdLoaded(ColumbusInterstitialAd.this);
                }

                @Override
                public void onAdError(InterstitialAdError adError) {
                    MLog.d(TAG, "onAdError " + adError.getErrorCode());
                    // The SDK's numeric error code is passed to the host as a string.
                    ColumbusInterstitialAdapter.this.notifyNativeAdFailed(String.valueOf(adError.getErrorCode()));
                }

                @Override
                public void onLoggingImpression() {
                    // The optional callback hears onAdDisplayed before the host is told of the
                    // impression.
                    MLog.d(TAG, "onLoggingImpression");
                    if (mWeakCallback != null) {
                        InterstitialAdCallback interstitialAdCallback = mWeakCallback.get();
                        if (null != interstitialAdCallback) {
                            interstitialAdCallback.onAdDisplayed();
                        }
                    }
                    notifyNativeAdImpression(ColumbusInterstitialAd.this);
                }

                @Override
                public void onAdClicked() {
                    MLog.d(TAG, "onAdClicked");
                    notifyNativeAdClick(ColumbusInterstitialAd.this);
                }

                @Override
                public void onAdClosed() {
                    // Closing reaches only the optional callback; the host gets no notify call for
                    // it.
                    MLog.d(TAG, "onAdClosed");
                    if (mWeakCallback != null) {
                        InterstitialAdCallback interstitialAdCallback = mWeakCallback.get();
                        if (null != interstitialAdCallback) {
                            interstitialAdCallback.onAdDismissed();
                        }
                    }
                }
            });
        }

        private void loadAd() {
            if (mInterstitialAd != null) {
                mInterstitialAd.loadAd();
            }
        }

        @Override
        public boolean registerViewForInteraction(View container) {
            if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.registerViewForInteraction();
                MLog.d(TAG, "show ad");
            }
            return true;
        }

        @Override
        public void unregisterView() {
            // Releases the SDK ad through destroy; the reference stays in the field.
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
            }
            MLog.d(TAG, "unregisterView");
        }

        @Override
        public Object getAdObject() {
            // Returns this wrapper, not the SDK's InterstitialAd, while the banner adapter returns
            // its view.
            return this;
        }

        @Override
        public String getAdTypeName() {
            return ColumbusAdapterConfiguration.KEY_MI_INTERSTITIAL;
        }
    }
}
