/*
 * Loads and shows a Columbus SDK rewarded video through the NativeAdAdapter framework.
 * loadNativeAd checks the extras and picks a context: the activity from a LoadConfigBean if one is
 * available, otherwise the context passed in. It also records the placement id and any
 * RewardedVideoAdCallback, held weakly. It then creates a ColumbusRewardedVideoAd, whose SDK load
 * runs on a background executor. SDK events return through RewardedVideoAdListener and go to the
 * framework notify methods, and completion and close also go to the weakly held callback.
 * registerViewForInteraction shows the video, and unregisterView destroys it.
 */
package com.xiaomi.mobileads.columbus;

import android.content.Context;
import android.view.View;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;
import com.xiaomi.utils.ThreadHelper;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.RewardedVideoAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.RewardedVideoAdListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ColumbusRewardedVideoAdapter extends NativeAdAdapter {

    private final String TAG = "ColumbusRewardedVideoAdapter";
    private Context mContext;
    private String mPlacementID;
    /**
     * Held weakly so the adapter does not keep the caller's callback alive; once it has been
     * collected, callback calls are skipped.
     */
    private WeakReference<RewardedVideoAdCallback> mWeakCallback;

    @Override
    public void loadNativeAd(Context context, Map<String, Object> extras) {
        if (!extrasAreValid(extras)) {
            MLog.i(TAG, "load columbus rewarded video failed: extras are not valid");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        // Assigned only after validation, unlike the native adapter.
        mContext = context;
        try {
            LoadConfigBean loadConfigBean = null;
            // A value of another type makes the cast throw, and the catch below reports a load
            // failure.
            if (extras.containsKey("load_config_adapter")) {
                loadConfigBean = (LoadConfigBean) extras.get("load_config_adapter");
            }
            // A non-null activity from initActivity replaces the context passed in, so the SDK ad
            // is built with that activity.
            if (loadConfigBean != null && loadConfigBean.initActivity.get() != null) {
                mContext = loadConfigBean.initActivity.get();
            }
            mPlacementID = (String) extras.get("placementid");
            Object callbackObj = extras.get("extra_object");
            // A value that is not a RewardedVideoAdCallback leaves mWeakCallback unchanged, so a
            // callback from an earlier load remains.
            if (callbackObj instanceof RewardedVideoAdCallback) {
                mWeakCallback = new WeakReference<>((RewardedVideoAdCallback) callbackObj);
            }
            (new ColumbusRewardedVideoAdapter.ColumbusRewardedVideoAd()).loadAd();
        } catch (Exception e) {
            // A thrown exception is logged and reported as a load failure, as the other adapters do.
            MLog.e(TAG, "loadNativeAd Exception", e);
            notifyNativeAdFailed("Zeus-Columbus load error");
        }
    }

    private class ColumbusRewardedVideoAd extends BaseNativeAd implements RewardedVideoAdListener {
        private RewardedVideoAd mRewardedVideoAd;

        /**
         * Uses the outer mContext and mPlacementID, so loadNativeAd must set both before this
         * constructor runs.
         */
        private ColumbusRewardedVideoAd() {
            mRewardedVideoAd = new RewardedVideoAd(mContext, mPlacementID);
            mRewardedVideoAd.setAdListener(this);
        }

        public void loadAd() {
            if (mRewardedVideoAd != null) {
                // The SDK load runs on a CACHED_EXECUTOR thread, and its result comes back through
                // the listener methods.
                ThreadHelper.CACHED_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        mRewardedVideoAd.loadAd();
                    }
                });
            }
        }

        @Override
        public Object getAdObject() {
            return mRewardedVideoAd;
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // The view is ignored; this shows the video and returns false if the ad has not loaded
            // yet.
            if (mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded()) {
                mRewardedVideoAd.show();
            } else {
                return false;
            }
            return true;
        }

        @Override
        public void unregisterView() {
            if (mRewardedVideoAd != null) {
                // Also clears the outer context after destroying the SDK ad.
                mRewardedVideoAd.destroy();
                mContext = null;
            }
        }

        @Override
        public void onAdLoaded() {
            notifyNativeAdLoaded(this);
        }

        @Override
        public void onError(NativeAdError error) {
            // A null error is dropped, so no failure is reported for it.
            if (error != null) {
                notifyNativeAdFailed(String.valueOf(error.getErrorCode()));
            }
        }

        @Override
        public void onLoggingImpression() {
            notifyNativeAdImpression(this);
        }

        @Override
        public void onRewardedVideoCompleted() {
            MLog.i(TAG, "onRewardedVideoCompleted");
            // The external callback receives completed and then rewarded, followed by the
            // framework notifications in the same order.
            if (mWeakCallback != null) {
                RewardedVideoAdCallback rewardedVideoAdCallback = mWeakCallback.get();
                if (rewardedVideoAdCallback != null) {
                    rewardedVideoAdCallback.onAdCompleted();
                    rewardedVideoAdCallback.onAdRewarded();
                }
            }
            notifyRewardedAdCompleted(this);
            notifyRewardedAdRewarded(this);
        }

        @Override
        public void onAdClicked() {
            notifyNativeAdClick(this);
        }

        @Override
        public void onAdClosed() {
            // The external callback is told of dismissal only if it is still reachable; the
            // framework is always notified.
            if (mWeakCallback != null) {
                RewardedVideoAdCallback rewardedVideoAdCallback = mWeakCallback.get();
                if (rewardedVideoAdCallback != null) {
                    MLog.i(TAG, "onAdDismissed()");
                    rewardedVideoAdCallback.onAdDismissed();
                }
            }
            notifyRewardedAdDismissed(this);
        }

        @Override
        public String getAdTypeName() {
            return "mir";
        }
    }

    @Override
    public String getAdKeyType() {
        return "mir";
    }

    @Override
    public String getReportPkgName(String pkgName) {
        return "mir";
    }

    @Override
    public int getReportRes(String adTypeName) {
        return 0;
    }

    @Override
    public long getDefaultCacheTime() {
        // 40 minutes, the same as the native adapter: 2,400,000 ms.
        return 40 * 60 * 1000;
    }
}
