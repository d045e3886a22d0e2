/*
 * Stand-in for the Mint mediation SDK. No mediation server is reached: init completes (or fails
 * with the error a test sets), loads fill with placeholder ads, a show runs the ad's callbacks in
 * order, and every callback comes later on the main looper. Each impression reaches the impression
 * listener; a placeholder ad earns nothing, so its revenue is 0.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zeus.gmc.sdk.mobileads.mintmediation.impression.ImpressionData;
import com.zeus.gmc.sdk.mobileads.mintmediation.impression.ImpressionDataListener;
import com.zeus.gmc.sdk.mobileads.mintmediation.interstitial.InterstitialAd;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.error.Error;
import com.zeus.gmc.sdk.mobileads.mintmediation.video.RewardedVideoAd;

public class MintAds {
    public static final String TAG = "MintAds";
    /**
     * Set only by tests: every load then fails with no fill.
     */
    public static volatile boolean noFill;
    /**
     * Set only by tests: init then ends with this error.
     */
    public static volatile Error initError;

    private static ImpressionDataListener sImpressionDataListener;
    private static boolean sGdprConsent;

    public static void setDebugEnable(boolean enable) {
        Log.i(TAG, "debug " + enable);
    }

    public static void setStagingEnable(boolean enable) {
        Log.i(TAG, "staging " + enable);
    }

    public static void setGDPRConsent(boolean consent) {
        sGdprConsent = consent;
    }

    public static void setImpressionDataListener(ImpressionDataListener listener) {
        sImpressionDataListener = listener;
    }

    public static void init(Activity activity, String appKey, String channel, InitCallback callback) {
        Log.i(TAG, "init " + appKey + ", channel " + channel + ", GDPR consent " + sGdprConsent);
        InterstitialAd.AD.clear();
        RewardedVideoAd.AD.clear();
        later(() -> {
            Error error = initError;
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onError(error);
            }
        });
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    /**
     * Called by the ad stand-ins when an ad is shown.
     */
    public static void impression(String adType, String placementId) {
        if (sImpressionDataListener != null) {
            sImpressionDataListener.onImpressionSuccess(new ImpressionData("Mint", adType, placementId, 0.0, "USD"));
        }
    }

    /**
     * Runs the callback later on the main looper, as the SDK does.
     */
    public static void later(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
