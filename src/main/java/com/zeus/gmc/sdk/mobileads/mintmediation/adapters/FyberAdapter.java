/*
 * Sends interstitial and rewarded-video calls to a single shared FyberAdApi. That object is
 * created lazily and set to a FairBid or a Marketplace implementation, depending on
 * FyberSetting.isUseFairBid. Init, load, show and user-data calls are posted to the main thread
 * inside CatchExceptionRunnable, where thrown errors are printed and, for tasks that take a
 * callback, reported through it. A null adUnitId on either load or on interstitial show is
 * rejected synchronously. Availability checks, isSDKInitSucceed and getMediationVersion query the
 * shared API directly on the caller's thread.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.AdapterErrorBuilder;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.BaseAdsAdapter;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.CustomAdInitCallback;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.InterstitialAdCallback;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.RewardedVideoCallback;

import java.util.Map;

public class FyberAdapter extends BaseAdsAdapter {

    /**
     * volatile, so the double-checked locking in getFyberAdApi publishes a fully built instance to
     * other threads.
     */
    private static volatile FyberAdApi mFyberAdApi;

    /**
     * Every posted task runs on the main thread, whatever thread the caller is on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The unlocked null test skips the lock once the instance exists; the second test inside the
     * lock stops two threads from both creating one. If construction throws, the error is printed,
     * the field stays null and null is returned, so the next call tries again.
     */
    static FyberAdApi getFyberAdApi() {
        if (mFyberAdApi == null) {
            synchronized (FyberAdApi.class) {
                if (mFyberAdApi == null) {
                    try {
                        // The choice is made only when the instance is first created; once it is
                        // cached, the setting is not read again.
                        if (FyberSetting.isUseFairBid()) {
                            mFyberAdApi = new FyberFairBid();
                        } else {
                            mFyberAdApi = new FyberMarketplace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mFyberAdApi;
    }

    @Override
    public int getAdNetworkId() {
        return 30;
    }

    @Override
    public String getAdapterVersion() {
        return "8.2.3.1.9.10.0";
    }

    @Override
    public String getMediationVersion() {
        return getFyberAdApi().getMediationVersion();
    }

    @Override
    protected void initSDKInternal(final Context context, final Map<String, Object> dataMap, final CustomAdInitCallback callback) throws Throwable {
        // Init runs later on the main thread. Any throw there, including from requireActivity, is
        // printed by CatchExceptionRunnable and reported to the callback as an init failure.
        mMainHandler.post(new CatchExceptionRunnable() {
            @Override
            void runWithCatchException() throws Throwable {
                // The consent, privacy, age, gender and app key fields are read when the task runs
                // on the main thread, not when initSDKInternal is called.
                getFyberAdApi().initSDK(
                        requireActivity(context),
                        getAdNetworkId(),
                        isTestMode(dataMap),
                        mUserConsent,
                        mUSPrivacyLimit,
                        mAgeRestricted,
                        mUserAge,
                        mUserGender,
                        mAppKey,
                        mAdapterName,
                        callback
                );
            }

            @Override
            void onException(Throwable e) {
                if (callback != null) {
                    callback.onAdapterInitFailed(getAdNetworkId(), AdapterErrorBuilder.buildInitError(null, mAdapterName, e.getMessage()));
                }
            }
        });
    }

    @Override
    public boolean isSDKInitSucceed() {
        return getFyberAdApi().isSDKInitSucceed();
    }

    @Override
    public boolean isInterstitialAdAvailable(String pid) {
        // A null pid returns false without touching the shared API.
        if (pid == null) {
            return false;
        }
        return getFyberAdApi().isInterstitialAvailable(pid);
    }

    @Override
    public void loadInterstitialAd(Context context, final String adUnitId, final Map<String, Object> extras, final InterstitialAdCallback callback) {
        // The null check runs on the caller's thread before anything is posted, so the failure
        // callback can fire before loadInterstitialAd returns.
        if (adUnitId == null) {
            if (callback != null) {
                callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Interstitial", mAdapterName, "adUnitId is null"));
            }
            return;
        }
        // Any Throwable from the posted load is reported as an interstitial load failure carrying
        // its message.
        mMainHandler.post(new CatchExceptionRunnable() {
            @Override
            void runWithCatchException() throws Throwable {
                getFyberAdApi().loadInterstitial(context, adUnitId, extras, mAdapterName, callback);
            }

            @Override
            void onException(Throwable e) {
                if (callback != null) {
                    callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError("Interstitial", mAdapterName, e.getMessage()));
                }
            }
        });
    }

    @Override
    public boolean isRewardedVideoAvailable(String pid) {
        if (pid == null) {
            return false;
        }
        return getFyberAdApi().isRewardedVideoAvailable(pid);
    }

    @Override
    public void loadRewardedVideo(Context context, final String adUnitId, final Map<String, Object> extras, final RewardedVideoCallback callback) {
        // Same synchronous null-id rejection as the interstitial load, reported as a
        // rewarded-video load failure.
        if (adUnitId == null) {
            if (callback != null) {
                callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Rewarded Video", mAdapterName, "adUnitId is null"));
            }
            return;
        }
        mMainHandler.post(new CatchExceptionRunnable() {
            @Override
            void runWithCatchException() throws Throwable {
                getFyberAdApi().loadRewardedVideo(context, adUnitId, extras, mAdapterName, callback);
            }

            @Override
            void onException(Throwable e) {
                if (callback != null) {
                    callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadError("Rewarded Video", mAdapterName, e.getMessage()));
                }
            }
        });
    }

    @Override
    public void setUserAge(Context context, final int age) {
        // The base class records the age first, and then a posted task forwards it to the shared
        // API. This task has no onException, so a failure is only printed.
        super.setUserAge(context, age);
        mMainHandler.post(new CatchExceptionRunnable() {
            @Override
            void runWithCatchException() throws Throwable {
                getFyberAdApi().setUserAge(age);
            }
        });
    }

    @Override
    public void setUserGender(Context context, final String gender) {
        // Same pattern as setUserAge: record in the base class, then forward to the shared API on
        // the main thread, where failures are only printed.
        super.setUserGender(context, gender);
        mMainHandler.post(new CatchExceptionRunnable() {
            @Override
            void runWithCatchException() throws Throwable {
                getFyberAdApi().setUserGender(gender);
            }
        });
    }

    @Override
    public void showInterstitialAd(final Context context, final String adUnitId, final InterstitialAdCallback callback) {
        if (adUnitId == null) {
            if (callback != null) {
                callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, "adUnitId is null"));
            }
            return;
        }
        // The show uses the activity from requireActivity. Any throw is reported as a show failure.
        mMainHandler.post(new CatchExceptionRunnable() {
            @Override
            void runWithCatchException() throws Throwable {
                getFyberAdApi().showInterstitialAd(requireActivity(context), adUnitId, mAdapterName, callback);
            }

            @Override
            void onException(Throwable e) {
                if (callback != null) {
                    callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, e.getMessage()));
                }
            }
        });
    }

    @Override
    public void showRewardedVideo(final Context context, final String adUnitId, final RewardedVideoCallback callback) {
        // The show runs on the main thread; any Throwable, including one from requireActivity, is
        // reported through onRewardedVideoAdShowFailed.
        mMainHandler.post(new CatchExceptionRunnable() {
            @Override
            void runWithCatchException() throws Throwable {
                getFyberAdApi().showRewardedVideo(requireActivity(context), adUnitId, mAdapterName, callback);
            }

            @Override
            void onException(Throwable e) {
                if (callback != null) {
                    callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, e.getMessage()));
                }
            }
        });
    }

    /**
     * Catches Throwable so a failing posted task cannot crash the main looper. Errors are printed
     * and handed to onException, where a task with a callback reports the failure.
     */
    private static abstract class CatchExceptionRunnable implements Runnable {

        abstract void runWithCatchException() throws Throwable;

        /**
         * The default does nothing, so tasks that do not override it, such as the user age and
         * gender updates, only print the error.
         */
        void onException(Throwable e) {
        }

        @Override
        public void run() {
            // Catching Throwable covers Errors as well as exceptions, so nothing thrown inside
            // escapes to the main looper.
            try {
                runWithCatchException();
            } catch (Throwable e) {
                e.printStackTrace();
                onException(e);
            }
        }
    }
}
