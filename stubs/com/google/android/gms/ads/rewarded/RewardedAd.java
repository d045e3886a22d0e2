/*
 * Stand-in for Google Mobile Ads' rewarded ad (see FullScreenAd): while it shows, the user earns
 * the reward.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId) {
        super("rewarded", adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        load("rewarded", adUnitId, () -> new RewardedAd(adUnitId), loadCallback::onAdLoaded,
                loadCallback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // This stub always pays 1 of type reward; the real SDK pays what the ad unit is set to
        // give.
        show(() -> rewardListener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}
