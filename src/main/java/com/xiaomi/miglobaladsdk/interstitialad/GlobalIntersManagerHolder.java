/*
 * A single process-wide holder keeps one InterstitialAdManager per tag id, each paired with an
 * Observable that rebroadcasts that manager's callback events as IntersState values to every
 * registered Observer. getAdManager creates the pair lazily, and addObserver creates it first if
 * it is missing. removeObserver recycles the manager's ad and unregisters one observer but leaves
 * both map entries in place. destroyManager destroys the ad, drops all observers and removes both
 * entries, so the next getAdManager or addObserver builds a fresh pair.
 */
package com.xiaomi.miglobaladsdk.interstitialad;

import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public enum GlobalIntersManagerHolder {
    INSTANCE;

    private static final String TAG = "GlobalRewardManagerHolder";

    /**
     * Both maps are keyed by tag id and a key is meant to be in both at once, because getAdManager
     * and destroyManager change them only while holding both locks.
     */
    private final Map<String, InterstitialAdManager> mInterstitialAdManagerMap = new HashMap<>();
    private final Map<String, IntersStateObservable> mInterstitialObservableMap = new HashMap<>();

    /**
     * Returns the cached manager for tagId, or creates and caches a new manager with its
     * observable. It locks the manager map and then the observable map. A null tagId is accepted
     * as a key, since HashMap allows one.
     */
    public InterstitialAdManager getAdManager(String tagId) {
        synchronized (mInterstitialAdManagerMap) {
            synchronized (mInterstitialObservableMap) {
                if (mInterstitialAdManagerMap.containsKey(tagId)) {
                    return mInterstitialAdManagerMap.get(tagId);
                }
                // The observable is created before the manager so that the manager's callback can
                // capture it and route events to it.
                IntersStateObservable observable = new IntersStateObservable();
                InterstitialAdManager interstitialAdManager = createInterstitialAdManager(tagId, observable);

                mInterstitialAdManagerMap.put(tagId, interstitialAdManager);
                mInterstitialObservableMap.put(tagId, observable);
                return interstitialAdManager;
            }
        }
    }

    /**
     * Builds a manager on MiAdManager's context and installs a callback that turns each event into
     * an IntersState. For example, onAdLoadedFailed(3) logs the code and sends FAIL, and the error
     * code itself is not passed on to observers.
     */
    private InterstitialAdManager createInterstitialAdManager(String tagId, final IntersStateObservable observable) {
        InterstitialAdManager interstitialAdManager = new InterstitialAdManager(MiAdManager.getContext(), tagId);
        interstitialAdManager.setInterstitialAdCallback(new InterstitialAdCallback() {
            @Override
            public void onAdLoaded() {
                MLog.d(TAG, "onAdLoaded");
                observable.notifyState(IntersState.LOADED);
            }

            @Override
            public void onAdLoadedFailed(int errorCode) {
                MLog.d(TAG, "onAdLoadedFailed " + errorCode);
                observable.notifyState(IntersState.FAIL);
            }

            @Override
            public void onAdDisplayed() {
                MLog.d(TAG, "onAdDisplayed");
                observable.notifyState(IntersState.DISPLAY);
            }

            @Override
            public void onAdDismissed() {
                MLog.d(TAG, "onAdDismissed");
                observable.notifyState(IntersState.DISMISS);
            }

            @Override
            public void onAdClicked() {
                MLog.d(TAG, "onAdClicked");
                observable.notifyState(IntersState.CLICK);
            }

            @Override
            public void adDisliked(INativeAd nativeAd, int value) {
                MLog.d(TAG, "AdDisliked nativeAd");
                observable.notifyState(IntersState.DISLIKE);
            }
        });
        return interstitialAdManager;
    }

    /**
     * destroyAd also clears the manager's callback, so no further events reach the observable once
     * the entries are removed. A tagId with no entries is a no-op.
     */
    public void destroyManager(String tagId) {
        synchronized (mInterstitialAdManagerMap) {
            synchronized (mInterstitialObservableMap) {
                InterstitialAdManager interstitialAdManager = mInterstitialAdManagerMap.get(tagId);
                if (interstitialAdManager != null) {
                    interstitialAdManager.destroyAd();
                    mInterstitialAdManagerMap.remove(tagId);
                }
                IntersStateObservable observable = mInterstitialObservableMap.get(tagId);
                if (observable != null) {
                    // Unregisters every observer at once, not just the one given to
                    // removeObserver.
                    observable.deleteObservers();
                    mInterstitialObservableMap.remove(tagId);
                }
            }
        }
    }

    public void addObserver(Observer observer, String tagId) {
        if (observer == null) {
            MLog.e(TAG, "observer is null!");
            return;
        }
        if (TextUtils.isEmpty(tagId)) {
            MLog.e(TAG, "tagId is null!");
            return;
        }

        // The locks are taken in getAdManager's order, so the two can't wait on each other.
        synchronized (mInterstitialAdManagerMap) {
            synchronized (mInterstitialObservableMap) {
                IntersStateObservable observable = mInterstitialObservableMap.get(tagId);
                if (observable == null) {
                    // getAdManager takes the same two monitors again, which works because Java's
                    // synchronized is reentrant. The second lookup below then finds the newly
                    // created observable.
                    getAdManager(tagId);
                }

                observable = mInterstitialObservableMap.get(tagId);
                if (observable != null) {
                    observable.addObserver(observer);
                    MLog.d(TAG, "tagId" + tagId + "observer size:" + observable.countObservers());
                }
            }
        }
    }

    /**
     * The ad is recycled whenever a manager exists for tagId, even if this observer was never
     * registered. Both map entries stay, so later addObserver calls reuse the same manager.
     */
    public void removeObserver(Observer observer, String tagId) {
        if (observer == null) {
            MLog.e(TAG, "observer is null!");
            return;
        }
        if (TextUtils.isEmpty(tagId)) {
            MLog.e(TAG, "tagId is null!");
            return;
        }

        synchronized (mInterstitialAdManagerMap) {
            InterstitialAdManager interstitialAdManager = mInterstitialAdManagerMap.get(tagId);
            if (interstitialAdManager != null) {
                MLog.d(TAG, "recycle ad!");
                interstitialAdManager.recycleAd();
            }
        }

        // This lock is taken only after the manager-map lock has been released, so the two locks
        // are never held together here.
        synchronized (mInterstitialObservableMap) {
            IntersStateObservable observable = mInterstitialObservableMap.get(tagId);
            if (observable == null) {
                MLog.e(TAG, "observable is null, no need to remove!");
                return;
            }
            observable.deleteObserver(observer);
            MLog.d(TAG, "tagId" + tagId + "observer size:" + observable.countObservers());
        }
    }

    /**
     * Observable.notifyObservers does nothing unless setChanged was called first, so notifyState
     * sets it before each notification. The IntersState reaches each Observer as the update
     * argument.
     */
    private class IntersStateObservable extends Observable {

        private void notifyState(IntersState state) {
            setChanged();
            notifyObservers(state);
        }

    }
}
