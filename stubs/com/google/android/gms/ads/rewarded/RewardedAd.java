/*
 * Stand-in for Google Mobile Ads' rewarded ad: a loaded ad shows once, running its callbacks
 * (shown, the reward, then dismissed) later on the main looper; a second show fails.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        MobileAds.later(() -> {
            Log.i("MobileAds", "rewarded " + adUnitId + (MobileAds.noFill ? ": no fill" : " loaded"));
            if (MobileAds.noFill) {
                loadCallback.onAdFailedToLoad(MobileAds.noFillError());
            } else {
                loadCallback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        MobileAds.later(() -> {
            if (shown) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                }
                return;
            }
            shown = true;
            Log.i("MobileAds", "rewarded " + adUnitId + " shown");
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
