/*
 * Forwards load, show, readiness and teardown calls to an inner a_2 object, and passes itself to
 * that object at construction. Listener events it receives are relayed to the stored
 * RewardedVideoAdCallback when one is set; the same callback is also handed to the inner object
 * directly. recycleAd is package-private and is called by GlobalRewardManagerHolder when an
 * observer is removed.
 */
package com.xiaomi.miglobaladsdk.rewardedvideoad;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

public class RewardedVideoAdManager implements NativeAdManager.NativeAdManagerListener {

    private final String TAG = "RewardedVideoAdManager";

    private RewardedVideoAdCallback mRewardedVideoAdCallback;
    private a_2 mRewardedVideoAdManagerInternal;

    public RewardedVideoAdManager(Context context, String positionId) {
        mRewardedVideoAdManagerInternal = new a_2(context, positionId);
        // Passes this object, a NativeAdManagerListener, to the inner object; the overrides below
        // relay those events to mRewardedVideoAdCallback.
        mRewardedVideoAdManagerInternal.a(this);
    }

    public void setLoadConfig(final LoadConfigBean loadConfigBean) {
        if (null != mRewardedVideoAdManagerInternal) {
            mRewardedVideoAdManagerInternal.a(loadConfigBean);
        }
    }

    /**
     * set activity
     */
    public void setLoadConfig(Activity activity) {
        if (null != mRewardedVideoAdManagerInternal) {
            // Builds a config that carries only the activity.
            mRewardedVideoAdManagerInternal.a(new LoadConfigBean.Builder()
                    .setActivity(activity).build());
        }
    }

    public void setRewardedVideoAdCallback(RewardedVideoAdCallback callback) {
        this.mRewardedVideoAdCallback = callback;
        if (mRewardedVideoAdManagerInternal != null) {
            // The cast to Object selects the a(Object) overload rather than a(LoadConfigBean), and
            // this holds even when the callback is null.
            mRewardedVideoAdManagerInternal.a((Object) mRewardedVideoAdCallback);
        }
    }

    public void loadAd() {
        mRewardedVideoAdManagerInternal.a(false);
    }

    public void preLoadAd() {
        mRewardedVideoAdManagerInternal.a(true);
    }

    public String getAdType() {
        // Returns null before a callback is set and after destroyAd, because destroyAd clears the
        // callback.
        if (mRewardedVideoAdCallback == null) {
            return null;
        }
        return mRewardedVideoAdManagerInternal.g();
    }

    public boolean showAd(Activity activity) {
        return mRewardedVideoAdManagerInternal.a(activity);
    }


    public void destroyAd() {
        // Clearing the callback first also passes null to the inner object, so the relays below
        // stop before teardown.
        setRewardedVideoAdCallback(null);
        mRewardedVideoAdManagerInternal.a();
    }

    void recycleAd() {
        mRewardedVideoAdManagerInternal.c();
    }

    public boolean isReady() {
        // Asks for 1 ad; the private overload is where the count is passed on.
        return isReady(1);
    }

    private boolean isReady(int adCount) {
        if (mRewardedVideoAdManagerInternal != null) {
            return mRewardedVideoAdManagerInternal.a(adCount);
        }
        return false;
    }

    public boolean isAdPositionOpen() {
        if (mRewardedVideoAdManagerInternal != null) {
            return mRewardedVideoAdManagerInternal.f();
        }
        return false;
    }


    @Override
    public void adLoaded() {
        // Each relay drops the event when no callback is set, for example after destroyAd.
        if (mRewardedVideoAdCallback != null) {
            mRewardedVideoAdCallback.adLoaded();
        }
    }


    @Override
    public void adFailedToLoad(int errorCode) {
        if (mRewardedVideoAdCallback != null) {
            mRewardedVideoAdCallback.adFailedToLoad(errorCode);
        }
    }


    @Override
    public void adImpression(INativeAd ad) {
        if (mRewardedVideoAdCallback != null) {
            mRewardedVideoAdCallback.adImpression(ad);
        }
    }


    @Override
    public void adClicked(INativeAd ad) {
        if (mRewardedVideoAdCallback != null) {
            mRewardedVideoAdCallback.adClicked(ad);
        }
    }

    @Override
    public void adDisliked(INativeAd ad, int reason) {
        if (mRewardedVideoAdCallback != null) {
            mRewardedVideoAdCallback.adDisliked(ad, reason);
        }
    }
}
