/*
 * Wraps an InterstitialAdManagerInternal for one ad tag and registers itself as that manager's
 * listener. Load results, impressions, clicks and dislikes come back through the
 * NativeAdManagerListener methods and are forwarded to the stored InterstitialAdCallback. The
 * expected order is: set the callback and, if needed, a load config; call loadAd or preload; wait
 * for onAdLoaded; call showAd with an activity; call destroyAd when done. The callback is kept
 * both here, for forwarding, and on the internal manager.
 */
package com.xiaomi.miglobaladsdk.interstitialad;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

public class InterstitialAdManager implements NativeAdManager.NativeAdManagerListener {

    private final String TAG = "InterstitialAdManager";
    private InterstitialAdManagerInternal mInterstitialAdManagerInternal;
    private InterstitialAdCallback mInterstitialAdCallback;

    public InterstitialAdManager(Context context, String adTag) {
        mInterstitialAdManagerInternal = new InterstitialAdManagerInternal(context, adTag);
        mInterstitialAdManagerInternal.setListener(this);
    }

    public void setLoadConfig(LoadConfigBean loadConfigBean) {
        if (mInterstitialAdManagerInternal != null) {
            mInterstitialAdManagerInternal.setLoadConfig(loadConfigBean);
        }
    }

    /**
     * Shortcut that wraps the activity in a LoadConfigBean whose only setting is that activity.
     */
    public void setLoadConfig(Activity activity) {
        if (mInterstitialAdManagerInternal != null) {
            LoadConfigBean config = new LoadConfigBean.Builder().setActivity(activity).build();
            mInterstitialAdManagerInternal.setLoadConfig(config);
        }
    }

    /**
     * 设置插屏广告事件监听器
     *
     * @param listener 事件监听器
     */
    public void setInterstitialAdCallback(InterstitialAdCallback listener) {
        // Passing null clears the callback both here and on the internal manager, which silences
        // every forwarding method below.
        mInterstitialAdCallback = listener;
        if (mInterstitialAdManagerInternal != null) {
            mInterstitialAdManagerInternal.setCallback(listener);
        }
    }

    /**
     * 加载广告，加载成功后会触发onAdLoaded回调，之后可以使用showAd展示广告；
     */
    public void loadAd() {
        if (mInterstitialAdManagerInternal == null) {
            return;
        }
        // loadAd and preload differ only in the flag passed to load: false here, true in preload.
        mInterstitialAdManagerInternal.load(false);
    }

    /**
     * 预加载广告，加载成功后会触发onAdLoaded回调，之后可以使用showAd展示广告；
     */
    public void preload() {
        if (mInterstitialAdManagerInternal == null) {
            return;
        }
        mInterstitialAdManagerInternal.load(true);
    }

    public String getAdType() {
        if (mInterstitialAdCallback == null) {
            return null;
        }

        return mInterstitialAdManagerInternal.getAdType();
    }

    /**
     * 展示插屏广告
     *
     * @param activity 在该activity上展示广告
     * @return 返回false表示没成功调用展示接口
     */
    public boolean showAd(Activity activity) {
        if (mInterstitialAdManagerInternal == null) {
            return false;
        }

        return mInterstitialAdManagerInternal.show(activity);
    }

    /**
     * 销毁广告，同时清除广告事件监听器
     */
    public void destroyAd() {
        // The callback is cleared before the destroy call, so any listener event raised during or
        // after destruction is dropped by the null checks below.
        setInterstitialAdCallback(null);
        if (mInterstitialAdManagerInternal == null) {
            return;
        }

        mInterstitialAdManagerInternal.destroy();
    }

    /**
     * Package-private. GlobalIntersManagerHolder.removeObserver calls it when an observer is
     * removed, while keeping the manager cached.
     */
    void recycleAd() {
        mInterstitialAdManagerInternal.recycle();
    }

    /**
     * Delegates with readyType 1. It returns false only when no internal manager exists.
     */
    public boolean isReady() {
        return isReady(1);
    }

    private boolean isReady(int readyType) {
        if (mInterstitialAdManagerInternal != null) {
            return mInterstitialAdManagerInternal.isReady(readyType);
        }
        return false;
    }

    public boolean isAdPositionOpen() {
        if (mInterstitialAdManagerInternal != null) {
            return mInterstitialAdManagerInternal.isAdPositionOpen();
        }
        return false;
    }

    /**
     * The listener methods map the internal manager's events onto the callback. adLoaded becomes
     * onAdLoaded, and adFailedToLoad passes its error code unchanged to onAdLoadedFailed.
     */
    @Override
    public void adLoaded() {
        if (mInterstitialAdCallback != null) {
            mInterstitialAdCallback.onAdLoaded();
        }
    }

    @Override
    public void adFailedToLoad(int errorCode) {
        if (mInterstitialAdCallback != null) {
            mInterstitialAdCallback.onAdLoadedFailed(errorCode);
        }
    }

    /**
     * Only a callback that implements InterstitialAdCallbackExtra receives the impression here,
     * along with the ad. A plain callback gets nothing from this method.
     */
    @Override
    public void adImpression(INativeAd nativeAd) {
        if (null != mInterstitialAdCallback && mInterstitialAdCallback instanceof InterstitialAdCallbackExtra) {
            ((InterstitialAdCallbackExtra) mInterstitialAdCallback).onAdDisplayed(nativeAd);
        }
    }

    /**
     * An InterstitialAdCallbackExtra receives the clicked ad. Any other callback gets the
     * no-argument onAdClicked instead, so every non-null callback is told of the click exactly
     * once.
     */
    @Override
    public void adClicked(INativeAd nativeAd) {
        if (mInterstitialAdCallback != null) {
            if (mInterstitialAdCallback instanceof InterstitialAdCallbackExtra) {
                ((InterstitialAdCallbackExtra) mInterstitialAdCallback).onAdClicked(nativeAd);
            } else {
                mInterstitialAdCallback.onAdClicked();
            }
        }
    }

    @Override
    public void adDisliked(INativeAd ad, int value) {
        if (mInterstitialAdCallback != null) {
            mInterstitialAdCallback.adDisliked(ad, value);
        }
    }

}
