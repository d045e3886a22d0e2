/*
 * Keeps one rewarded video manager and one observable for each tag. They are created together on
 * first request and removed together on destroy. Each manager's callback turns every ad event into
 * a RewardState and pushes it to that tag's observable, so each Observer registered for the tag
 * receives the state as the notify argument. The two HashMaps are guarded by their own monitors;
 * getAdManager, destroyManager and addObserver lock the manager map and then the observable map.
 * An observer can be added before any manager exists, because addObserver creates the pair on
 * demand, and removing an observer also recycles the tag's manager.
 */
package com.xiaomi.miglobaladsdk.rewardedvideoad;

import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Global AdManager Holder Single instance, provides unified management of
 * all global AdManager
 */
public enum GlobalRewardManagerHolder {

    /**
     * The single enum constant gives one process-wide instance, created when the enum is first
     * used.
     */
    INSTANCE;

    private static final String TAG = "GlobalRewardManagerHolder";

    /**
     * Keyed by adTag. HashMap accepts a null key, so getAdManager(null) stores a pair under null,
     * while addObserver and removeObserver reject null or empty tags.
     */
    private final Map<String, RewardedVideoAdManager> mRewardedVideoAdManagerMap;
    /**
     * Entries are put in getAdManager and removed in destroyManager, next to the manager for the
     * same tag.
     */
    private final Map<String, RewardObservable> mRewardedVideoObservableMap;

    GlobalRewardManagerHolder() {
        mRewardedVideoAdManagerMap = new HashMap<>();
        mRewardedVideoObservableMap = new HashMap<>();
    }

    public RewardedVideoAdManager getAdManager(String adTag) {
        synchronized (mRewardedVideoAdManagerMap) {
            synchronized (mRewardedVideoObservableMap) {
                // A second call for the same tag returns the existing instance, so each tag gets
                // one manager and one observable.
                if (mRewardedVideoAdManagerMap.containsKey(adTag)) {
                    return mRewardedVideoAdManagerMap.get(adTag);
                }
                // 先创建Observable，方便创建AdManager的回调中直接使用
                final RewardObservable rewardedVideoObservable = new RewardObservable();
                final RewardedVideoAdManager rewardedVideoAdManager =
                        createRewardedVideoAdManager(adTag, rewardedVideoObservable);
                mRewardedVideoAdManagerMap.put(adTag, rewardedVideoAdManager);
                mRewardedVideoObservableMap.put(adTag, rewardedVideoObservable);
                return rewardedVideoAdManager;
            }
        }
    }

    private RewardedVideoAdManager createRewardedVideoAdManager(String adTag,
                                                                final RewardObservable observable) {
        // The callback captures this observable directly rather than looking it up in the map, so
        // events from this manager always go to the observable created with it.
        final RewardedVideoAdManager rewardedVideoAdManager =
                new RewardedVideoAdManager(MiAdManager.getContext(), adTag);
        rewardedVideoAdManager.setRewardedVideoAdCallback(new RewardedVideoAdCallback() {

            @Override
            public void adLoaded() {
                MLog.d(TAG, "adLoaded");
                // notifyState sets the changed flag first; without it, java.util.Observable's
                // notifyObservers sends nothing.
                observable.notifyState(RewardState.LOADED);
            }

            @Override
            public void adFailedToLoad(int errorCode) {
                MLog.d(TAG, "adFailedToLoad:" + errorCode);
                observable.notifyState(RewardState.FAIL);
            }

            @Override
            public void adImpression(INativeAd ad) {
                MLog.d(TAG, "adImpression");
                observable.notifyState(RewardState.IMPRESSION);
            }

            @Override
            public void adClicked(INativeAd ad) {
                MLog.d(TAG, "adClicked");
                observable.notifyState(RewardState.CLICK);
            }

            @Override
            public void adDisliked(INativeAd ad, int reason) {
                MLog.d(TAG, "AdDisliked" + reason);
                observable.notifyState(RewardState.DISLIKE);
            }

            @Override
            public void onAdStarted() {
                MLog.d(TAG, "onAdStarted");
                observable.notifyState(RewardState.START);
            }

            @Override
            public void onAdCompleted() {
                MLog.d(TAG, "onAdCompleted");
                observable.notifyState(RewardState.COMPLETED);
            }

            @Override
            public void onAdRewarded() {
                MLog.d(TAG, "onAdRewarded");
                observable.notifyState(RewardState.REWARDED);
            }

            @Override
            public void onAdDismissed() {
                MLog.d(TAG, "onAdDismissed");
                observable.notifyState(RewardState.DISMISS);
            }
        });
        return rewardedVideoAdManager;
    }

    public void destroyManager(String adTag) {
        synchronized (mRewardedVideoAdManagerMap) {
            synchronized (mRewardedVideoObservableMap) {
                final RewardedVideoAdManager rewardedVideoAdManager =
                        mRewardedVideoAdManagerMap.get(adTag);
                // destroyAd runs while both locks are held; a tag with no entries does nothing.
                if (rewardedVideoAdManager != null) {
                    rewardedVideoAdManager.destroyAd();
                    mRewardedVideoAdManagerMap.remove(adTag);
                }
                final RewardObservable observable =
                        mRewardedVideoObservableMap.get(adTag);
                if (observable != null) {
                    // Clears the listeners on the detached observable, so a callback arriving
                    // later from the destroyed manager notifies nobody.
                    observable.deleteObservers();
                    mRewardedVideoObservableMap.remove(adTag);
                }
            }
        }
    }

    public void addObserver(Observer observer, String adTag) {
        if (observer == null) {
            MLog.e(TAG, "observer is null!");
            return;
        }
        // TextUtils.isEmpty is true for both null and an empty string; the log text says null in
        // either case.
        if (TextUtils.isEmpty(adTag)) {
            MLog.e(TAG, "tagId is null!");
            return;
        }
        // The locks are taken in getAdManager's order, so the two can't wait on each other.
        synchronized (mRewardedVideoAdManagerMap) {
            synchronized (mRewardedVideoObservableMap) {
                RewardObservable rewardObservable = mRewardedVideoObservableMap.get(adTag);
                if (rewardObservable == null) {
                    // getAdManager takes the same two monitors again; Java monitors are reentrant,
                    // so this nested call does not block the current thread.
                    getAdManager(adTag); // 获取管理器时，已经创建Observable
                }
                // 添加Observer
                rewardObservable = mRewardedVideoObservableMap.get(adTag);
                if (rewardObservable != null) {
                    // java.util.Observable skips an observer that is already registered, so adding
                    // the same observer twice does not double its notifications.
                    rewardObservable.addObserver(observer);
                    MLog.d(TAG, "tagId" + adTag + "observer size:" + rewardObservable.countObservers());
                }
            }
        }

    }

    public void removeObserver(Observer observer, String adTag) {
        if (observer == null) {
            MLog.e(TAG, "observer is null!");
            return;
        }
        if (TextUtils.isEmpty(adTag)) {
            MLog.e(TAG, "tagId is null!");
            return;
        }
        // Unlike addObserver, the two locks here are taken one after the other and never held
        // together, and a missing manager does not stop the observer removal below.
        synchronized (mRewardedVideoAdManagerMap) {
            RewardedVideoAdManager adManager = mRewardedVideoAdManagerMap.get(adTag);
            if (adManager != null) {
                MLog.e(TAG, "recycleAd!");
                // recycleAd runs whenever any observer is removed for a tag that has a manager,
                // even if other observers are still registered.
                adManager.recycleAd();
            }
        }
        synchronized (mRewardedVideoObservableMap) {
            RewardObservable rewardedVideoObservable =
                    mRewardedVideoObservableMap.get(adTag);
            if (rewardedVideoObservable == null) {
                MLog.e(TAG, "observable is null, no need to remove!");
                return;
            }
            rewardedVideoObservable.deleteObserver(observer);
            MLog.d(TAG, "tagId" + adTag + "observer size:" + rewardedVideoObservable.countObservers());
        }
    }

    /**
     * setChanged is protected in Observable, so this subclass exposes it through notifyState; the
     * class is inner, not static.
     */
    private class RewardObservable extends Observable {

        /**
         * Notify Observer rewardState change.
         *
         * @param state RewardedVideoState
         */
        private void notifyState(RewardState state) {
            setChanged();
            // notifyObservers calls every observer on the thread that fired the callback, and
            // clears the changed flag before doing so.
            notifyObservers(state);
        }

    }
}
