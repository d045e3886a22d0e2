/*
 * Implements FyberAdApi on top of the FairBid SDK for interstitial and rewarded video, and hands
 * banners to FyberFairbidBanner. initSDK configures the SDK and starts it once, and a static flag
 * then short-circuits every later call. For each format, the first load installs one static SDK
 * listener and each ad unit id gets a CallbackWrapper in a per-format map. The listener looks up
 * that wrapper by ad unit id to forward fill, show, click, close and reward events. The wrapper's
 * flag decides whether a fill or no-fill event is reported, so one load produces at most one
 * failure report. Show calls only check availability; their outcome arrives later through the same
 * listener and wrapper.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.adapters;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.user.Gender;
import com.fyber.fairbid.user.UserInfo;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.AdapterErrorBuilder;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.CustomAdInitCallback;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.InterstitialAdCallback;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.RewardedVideoCallback;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.MLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * FairBid Adapter API Implementation
 */

public class FyberFairBid implements FyberAdApi {


    public static final String TAG = "FyberFairBidAdapter";

    /**
     * Static, so each is set at most once per process and shared by every instance; the first load
     * of each format creates it. It then reads the callback maps of the instance that created it
     * and uses that call's adapter name in error reports.
     */
    private static RewardedListener sRvListener;
    private static InterstitialListener sIsListener;

    /**
     * Maps ad unit id to the wrapper for that unit. A wrapper is created only once per key, so
     * later loads for the same key keep the first callback even if another one is passed. Keys
     * must not be null, because ConcurrentHashMap.get and put throw NullPointerException on null
     * keys.
     */
    private final Map<String, CallbackWrapper<RewardedVideoCallback>> mRvCallback = new ConcurrentHashMap<>();
    private final Map<String, CallbackWrapper<InterstitialAdCallback>> mIsCallback = new ConcurrentHashMap<>();

    /**
     * Becomes true only after start has returned in initSDK. Because it is static, every instance
     * sees the same state.
     */
    private static boolean sIsInitialized = false;

    public FyberFairBid() {
    }

    /**
     * Builds the single interstitial listener. Each event looks up the wrapper for its ad unit id
     * and is ignored when the unit was never loaded with a callback.
     */
    private InterstitialListener createInterstitialListener(final String adapterName) {
        return new InterstitialListener() {

            // Guards the map lookup, since ConcurrentHashMap.get throws on a null key.
            private CallbackWrapper<InterstitialAdCallback> getCallback(String adUnitId) {
                if (adUnitId == null) {
                    return null;
                }
                return mIsCallback.get(adUnitId);
            }

            @Override
            public void onAvailable(@NonNull String adUnitId) {
                logd("interstitial onAvailable:" + adUnitId);

                CallbackWrapper<InterstitialAdCallback> wrapper = getCallback(adUnitId);
                InterstitialAdCallback callback = wrapper == null ? null : wrapper.getCallback();
                if (callback != null) {
                    // Reports a fill only while the wrapper's flag is true, then sets the flag
                    // true. After a reported no-fill, the next availability therefore arrives
                    // silently and only the one after it is reported.
                    if (wrapper.shouldCallbackFillOrNoFill()) {
                        callback.onInterstitialAdLoadSuccess();
                    }
                    wrapper.didLoadAdSuccess();
                }
            }

            @Override
            public void onClick(@NonNull String adUnitId) {
                logd("interstitial onClick:" + adUnitId);

                CallbackWrapper<InterstitialAdCallback> wrapper = getCallback(adUnitId);
                InterstitialAdCallback callback = wrapper == null ? null : wrapper.getCallback();
                if (callback != null)
                    callback.onInterstitialAdClick();
            }

            @Override
            public void onHide(@NonNull String adUnitId) {
                logd("interstitial onHide:" + adUnitId);

                CallbackWrapper<InterstitialAdCallback> wrapper = getCallback(adUnitId);
                InterstitialAdCallback callback = wrapper == null ? null : wrapper.getCallback();
                if (callback != null)
                    callback.onInterstitialAdClosed();
            }

            @Override
            public void onRequestStart(@NonNull String adUnitId) {
                // Only logs; it produces no mediation event.
                logd("interstitial onRequestStart:" + adUnitId);
            }

            @Override
            public void onShow(@NonNull String adUnitId, @NonNull ImpressionData impressionData) {
                logd("interstitial onShow:" + adUnitId + ",impression:" + impressionData);
                CallbackWrapper<InterstitialAdCallback> wrapper = getCallback(adUnitId);
                InterstitialAdCallback callback = wrapper == null ? null : wrapper.getCallback();
                if (callback != null)
                    callback.onInterstitialAdShowSuccess();
            }

            @Override
            public void onShowFailure(@NonNull String adUnitId, @NonNull ImpressionData impressionData) {
                logd("interstitial onShowFailure:" + adUnitId + ",impression:" + impressionData);

                CallbackWrapper<InterstitialAdCallback> wrapper = getCallback(adUnitId);
                InterstitialAdCallback callback = wrapper == null ? null : wrapper.getCallback();
                // The ad unit id takes the message slot of the show error.
                if (callback != null)
                    callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", adapterName, adUnitId));
            }

            @Override
            public void onUnavailable(@NonNull String adUnitId) {
                logd("interstitial onUnAvailable:" + adUnitId);

                CallbackWrapper<InterstitialAdCallback> wrapper = getCallback(adUnitId);
                InterstitialAdCallback callback = wrapper == null ? null : wrapper.getCallback();
                if (callback != null) {
                    // Reports a no-fill once and then clears the flag, so repeated unavailability
                    // is not reported again until a new load re-arms it. For example, load,
                    // unavailable, unavailable gives exactly one failure callback.
                    if (wrapper.shouldCallbackFillOrNoFill()) {
                        callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError("Interstitial", adapterName, adUnitId));
                    }
                    wrapper.didLoadAdFailed();
                }
            }
        };
    }

    /**
     * Builds the single rewarded listener, with the same lookup and fill/no-fill rules as the
     * interstitial one.
     */
    private RewardedListener createRewardedListener(final String adapterName) {
        return new RewardedListener() {
            private CallbackWrapper<RewardedVideoCallback> getCallback(String adUnitId) {
                if (adUnitId == null) {
                    return null;
                }
                return mRvCallback.get(adUnitId);
            }

            @Override
            public void onAvailable(@NonNull String adUnitId) {
                logd("rewarded onAvailable:" + adUnitId);

                CallbackWrapper<RewardedVideoCallback> wrapper = getCallback(adUnitId);
                RewardedVideoCallback callback = wrapper == null ? null : wrapper.getCallback();
                if (callback != null) {
                    if (wrapper.shouldCallbackFillOrNoFill()) {
                        callback.onRewardedVideoLoadSuccess();
                    }
                    wrapper.didLoadAdSuccess();
                }
            }

            @Override
            public void onClick(@NonNull String adUnitId) {
                logd("rewarded onClick:" + adUnitId);

                CallbackWrapper<RewardedVideoCallback> wrapper = getCallback(adUnitId);
                RewardedVideoCallback callback = wrapper == null ? null : wrapper.getCallback();
                if (callback != null)
                    callback.onRewardedVideoAdClicked();
            }

            @Override
            public void onCompletion(@NonNull String adUnitId, boolean userRewarded) {
                logd("rewarded onCompletion:" + adUnitId + ",b:" + userRewarded);

                CallbackWrapper<RewardedVideoCallback> wrapper = getCallback(adUnitId);
                RewardedVideoCallback callback = wrapper == null ? null : wrapper.getCallback();
                if (callback != null) {
                    // The ended event is always sent first, and the rewarded event follows only
                    // when the SDK says the user earned the reward.
                    callback.onRewardedVideoAdEnded();
                    if (userRewarded) {
                        callback.onRewardedVideoAdRewarded();
                    }
                }
            }

            @Override
            public void onHide(@NonNull String adUnitId) {
                logd("rewarded onHide:" + adUnitId);

                CallbackWrapper<RewardedVideoCallback> wrapper = getCallback(adUnitId);
                RewardedVideoCallback callback = wrapper == null ? null : wrapper.getCallback();
                if (callback != null)
                    callback.onRewardedVideoAdClosed();
            }

            @Override
            public void onRequestStart(@NonNull String adUnitId) {
                logd("rewarded onRequestStart:" + adUnitId);
            }

            @Override
            public void onShow(@NonNull String adUnitId, @NonNull ImpressionData impressionData) {
                logd("rewarded onShow:" + adUnitId + ",impression:" + impressionData);

                CallbackWrapper<RewardedVideoCallback> wrapper = getCallback(adUnitId);
                RewardedVideoCallback callback = wrapper == null ? null : wrapper.getCallback();
                if (callback != null) {
                    // Show success is reported before started, and both are reported for every
                    // impression.
                    callback.onRewardedVideoAdShowSuccess();
                    callback.onRewardedVideoAdStarted();
                }
            }

            @Override
            public void onShowFailure(@NonNull String adUnitId, @NonNull ImpressionData impressionData) {
                logd("rewarded onShowFailure:" + adUnitId + ",impression:" + impressionData);

                CallbackWrapper<RewardedVideoCallback> wrapper = getCallback(adUnitId);
                RewardedVideoCallback callback = wrapper == null ? null : wrapper.getCallback();
                if (callback != null)
                    callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", adapterName, adUnitId));
            }

            @Override
            public void onUnavailable(@NonNull String adUnitId) {
                logd("rewadrded onUnavailable:" + adUnitId);

                CallbackWrapper<RewardedVideoCallback> wrapper = getCallback(adUnitId);
                RewardedVideoCallback callback = wrapper == null ? null : wrapper.getCallback();
                if (callback != null) {
                    if (wrapper.shouldCallbackFillOrNoFill()) {
                        callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadError("Rewarded Video", adapterName, adUnitId));
                    }
                    wrapper.didLoadAdFailed();
                }
            }
        };
    }

    @Override
    public FyberBannerApi createBanner(String adapterName) {
        // Returns a new banner object on each call; each object manages its own listener
        // registration and ad unit.
        return new FyberFairbidBanner(adapterName);
    }

    @Override
    public String getMediationVersion() {
        try {
            // Reads the SDK's public static SDK_VERSION field by reflection. Any failure, such as
            // a missing field or a non-String value, returns an empty string instead of throwing.
            return (String) FairBid.class.getDeclaredField("SDK_VERSION").get(null);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
            return "";
        }
    }

    @Override
    public void initSDK(final Activity activity, int mediation,
                        boolean testMode, Boolean hasUserConsent,
                        Boolean ccpaPrivacy, Boolean coppa,
                        Integer age, String gender,
                        String key, final String adapterName,
                        final CustomAdInitCallback callback) {
        logd("initSDK:" + key);
        // Once the SDK has started, later calls report success at once, and their key and privacy
        // arguments are not applied.
        if (isSDKInitSucceed()) {
            if (callback != null) {
                callback.onAdapterInitSucceed(mediation);
            }
            return;
        }

        // The activity is required because both start and the UserInfo privacy calls take it.
        if (activity == null) {
            if (callback != null) {
                callback.onAdapterInitFailed(mediation, AdapterErrorBuilder.buildInitError(null, adapterName, "Activity is null"));
            }
            return;
        }

        //fairBid coppa and age.
        boolean isUserAChild = Boolean.TRUE.equals(coppa);
        // The user counts as a child when coppa is TRUE or age is under 13. For example, coppa
        // null with age 12 gives a child, while age 13 or a null age does not.
        if (!isUserAChild && age != null && age < 13) {
            isUserAChild = true;
        }
        // All options are set on the configured instance before start, which is the point at which
        // the SDK begins with them.
        FairBid fairBid = FairBid.configureForAppId(key);
        if (isUserAChild) {
            fairBid.setUserAChild(true);
        }

        // FyberSetting switches can turn off automatic requesting and the advertising id. Test
        // mode only turns on SDK logging.
        if (!FyberSetting.isFairBidAutoLoadAd()) {
            fairBid.disableAutoRequesting();
        }
        if (!FyberSetting.isFairBidEnableAAID()) {
            fairBid.disableAdvertisingId();
        }
        if (testMode) {
            fairBid.enableLogs();
        }
        // The user's privacy choices reach the SDK before it starts; an unknown one is left unset.
        if (hasUserConsent != null) {
            UserInfo.setGdprConsent(hasUserConsent, activity);
        }
        if (ccpaPrivacy != null) {
            // TRUE selects the first fixed privacy string and FALSE the second.
            UserInfo.setIabUsPrivacyString(ccpaPrivacy ? "1YYN" : "1YNN", activity);
        }
        fairBid.start(activity);
        // The flag is set only after start returns, so if start throws, the flag stays false and
        // the exception propagates to the caller.
        sIsInitialized = true;
        if (callback != null) {
            callback.onAdapterInitSucceed(mediation);
        }
    }

    @Override
    public boolean isInterstitialAvailable(String key) {
        // Availability comes straight from the SDK for the given ad unit id.
        return Interstitial.isAvailable(key);
    }

    @Override
    public boolean isRewardedVideoAvailable(String key) {
        return Rewarded.isAvailable(key);
    }

    @Override
    public boolean isSDKInitSucceed() {
        return sIsInitialized;
    }

    @Override
    public void loadInterstitial(Context context, String key, Map<String, Object> params, String adapterName, InterstitialAdCallback callback) {
        logd("loadInterstitial:" + key);
        // An already available ad is reported as loaded immediately, without a request and without
        // touching the wrapper or its flag.
        if (isInterstitialAvailable(key)) {
            if (callback != null)
                callback.onInterstitialAdLoadSuccess();
            return;
        }
        // The listener is installed on the first load of this format only, and later loads reuse
        // it.
        if (sIsListener == null) {
            sIsListener = createInterstitialListener(adapterName);
            Interstitial.setInterstitialListener(sIsListener);
        }
        CallbackWrapper<InterstitialAdCallback> wrapper = mIsCallback.get(key);
        // With no existing wrapper and a null callback, the request still goes out, but none of
        // its events are reported.
        if (wrapper == null && callback != null) {
            wrapper = new CallbackWrapper<>(callback);
            mIsCallback.put(key, wrapper);
        }
        if (wrapper != null) {
            // Re-arms the flag so that the fill or no-fill from this request is reported even
            // after an earlier no-fill.
            wrapper.willLoadAd();
        }
        Interstitial.request(key);
    }

    @Override
    public void loadRewardedVideo(Context context, String key, Map<String, Object> params, String adapterName, RewardedVideoCallback callback) {
        logd("loadRewardedVideo:" + key);
        if (isRewardedVideoAvailable(key)) {
            if (callback != null)
                callback.onRewardedVideoLoadSuccess();
            return;
        }
        if (sRvListener == null) {
            sRvListener = createRewardedListener(adapterName);
            Rewarded.setRewardedListener(sRvListener);
        }
        CallbackWrapper<RewardedVideoCallback> wrapper = mRvCallback.get(key);
        if (wrapper == null && callback != null) {
            wrapper = new CallbackWrapper<>(callback);
            mRvCallback.put(key, wrapper);
        }
        if (wrapper != null) {
            wrapper.willLoadAd();
        }
        Rewarded.request(key);
    }

    /**
     * Does nothing; age affects the SDK only through the child flag in initSDK.
     */
    @Override
    public void setUserAge(int age) {

    }

    @Override
    public void setUserGender(String gender) {
        // Only the exact strings "male" and "female" set a gender. Any other value, including null
        // or "Male", leaves the SDK's gender unchanged.
        if ("male".equals(gender)) {
            UserInfo.setGender(Gender.MALE);
        } else if ("female".equals(gender)) {
            UserInfo.setGender(Gender.FEMALE);
        }
    }

    @Override
    public void showInterstitialAd(Activity activity, String key, String adapterName, InterstitialAdCallback callback) {
        logd("showInterstitialAd:" + key);
        // Only an available ad is shown, and the callback passed here is not used on that path.
        // Show success or failure is then reported through the listener to the callback stored at
        // load time for this key.
        if (isInterstitialAvailable(key)) {
            Interstitial.show(key, activity);
        } else {
            if (callback != null)
                callback.onInterstitialAdShowFailed(
                        AdapterErrorBuilder.buildShowError(
                                "Interstitial",
                                adapterName, "Interstitial is not available"));
        }
    }

    @Override
    public void showRewardedVideo(Activity activity, String key, String adapterName, RewardedVideoCallback callback) {
        // Same rules as showInterstitialAd, using the rewarded listener and map.
        logd("showRewardedVideo:" + key);
        if (isRewardedVideoAvailable(key)) {
            Rewarded.show(key, activity);
        } else {
            if (callback != null)
                callback.onRewardedVideoAdShowFailed(
                        AdapterErrorBuilder.buildShowError(
                                "Rewarded Video",
                                adapterName, "Rewarded video is not available"));
        }
    }

    private static void logd(String text) {
        MLog.d(TAG, text);
    }

    /**
     * Pairs a mediation callback with one flag that decides whether the next fill or no-fill event
     * is reported. Sequence: willLoadAd sets it true, a reported failure sets it false, and any
     * success sets it true again.
     */
    private static class CallbackWrapper<T> {

        private final T mCallback;

        /**
         * Starts true, so the first fill or no-fill after creation is reported.
         */
        private boolean mShouldCallback = true;

        public CallbackWrapper(@NonNull T callback) {
            mCallback = callback;
        }

        T getCallback() {
            return mCallback;
        }

        void didLoadAdFailed() {
            mShouldCallback = false;
        }

        void didLoadAdSuccess() {
            mShouldCallback = true;
        }

        boolean shouldCallbackFillOrNoFill() {
            return mShouldCallback;
        }

        void willLoadAd() {
            mShouldCallback = true;
        }
    }
}
