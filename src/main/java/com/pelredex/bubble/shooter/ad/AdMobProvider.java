package com.pelredex.bubble.shooter.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.zeus.gmc.sdk.mobileads.columbus.ad.AdGlobalSdk;

import java.lang.ref.WeakReference;

import org.cocos2dx.cpp.PaoPaoLongActivity;

public class AdMobProvider implements AdNetwork {
    /**
     * Static, and holds the provider through a WeakReference, so pending delayed messages do not
     * keep it alive. Messages arriving after it is collected are dropped. what 1 retries the
     * interstitial and 2 retries the rewarded ad.
     */
    private static class RetryHandler extends Handler {
        private final WeakReference<AdMobProvider> providerRef;

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            AdMobProvider provider = providerRef.get();
            if (provider == null)
                return;
            switch (msg.what) {
                case 1:
                    provider.requestInterstitial(true);
                    break;
                case 2:
                    provider.requestRewarded(true);
                    break;
            }
        }

        private RetryHandler(@NonNull AdMobProvider provider) {
            providerRef = new WeakReference<>(provider);
        }

    }

    /**
     * Waits 15 s between retries. With the cap of 10 retries per round, a failing unit gives up
     * after about 150 s.
     */
    private final long retryDelayMillis = 15000L;
    private int interstitialRetryCount;
    private int rewardedRetryCount;
    private final RetryHandler retryHandler = new RetryHandler(this);
    private RewardedAd rewardedAd;
    private AdView bannerView;

    private InterstitialAd interstitialAd;

    private Activity activity;
    private Runnable rewardCallback;

    private boolean interstitialLoading;
    private boolean rewardedLoading;

    /**
     * Requires the activity as well, because both show and load need it.
     */
    private boolean isInterstitialReady() {
        return interstitialAd != null && activity != null;
    }

    /**
     * Returns early with no activity (initSDK has not run yet), with an ad already held, or
     * with a load in flight, so at most one interstitial request is outstanding.
     */
    private void requestInterstitial(boolean retry) {
        if (activity == null) return;

        if (isInterstitialReady()) return;
        if (interstitialLoading) return;

        // Set before the cap check. The give-up path clears it again so later fresh loads are not
        // blocked.
        interstitialLoading = true;

        // Only handler retries count toward the cap, and a fresh call resets it. On the 11th retry
        // the counter goes back to 0 and nothing is requested until a fresh call.
        if (retry) {
            interstitialRetryCount++;
            if (interstitialRetryCount > 10) {
                interstitialRetryCount = 0;
                interstitialLoading = false;
                return;
            }
        } else {
            interstitialRetryCount = 0;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(activity, "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd mInterstitialAd) {
                        interstitialRetryCount = 0;

                        interstitialAd = mInterstitialAd;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                //预加载视频插屏
                                loadInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show. The unusable ad
                                // is dropped first, or the request would return at once.
                                interstitialAd = null;
                                requestInterstitial(true);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAd = null;
                            }
                        });

                        interstitialLoading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                        interstitialLoading = false;

                        // Removing first leaves at most one pending interstitial retry after
                        // repeated failures.
                        retryHandler.removeMessages(1);
                        retryHandler.sendEmptyMessageDelayed(1, retryDelayMillis);
                    }
                });
    }

    private void loadAds() {
        loadInterstitial();
        loadRewardedAd();
    }

    private void onSdkInitialized(InitializationStatus initializationStatus) {
        loadAds();
    }

    @Override
    public void setGdprConsent(@NonNull Context context, boolean consent) {
        // Sets only the consent flag of AdGlobalSdk. MobileAds itself is started from
        // initSDK.
        AdGlobalSdk.setGDPRConsent(consent);
    }

    @Override
    public boolean isReady() {
        return rewardedAd != null;
    }

    @Override
    public void initSDK(@NonNull Activity activity, @NonNull String channel, boolean initRetry, @NonNull String bannerId, @NonNull Runnable rewardCallback) {
        // Loads started from the init callback return early while activity is null, and the SDK
        // may run that callback at once when it is already initialized, so the fields are set
        // first.
        this.activity = activity;
        this.rewardCallback = rewardCallback;
        MobileAds.initialize(activity, status -> onSdkInitialized(status));
    }

    @Override
    public void loadInterstitial() {
        requestInterstitial(false);
    }

    @Override
    public void loadRewardedAd() {
        requestRewarded(false);
    }

    @Override
    public void showRewardedAd() {
        // Does nothing if no rewarded ad is held. The reward callback runs only when the user
        // earns the reward, not when the ad closes.
        if (rewardedAd != null) {
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    if (rewardCallback != null) rewardCallback.run();
                }
            });
        }
    }

    @Override
    public void hideBanner(@NonNull FrameLayout container) {
        // Only empties the container. bannerView keeps its reference.
        container.removeAllViews();
    }

    @Override
    public void showBanner(@NonNull Activity activity, @NonNull FrameLayout container, int rlw) {

        // Each call builds a new AdView. The previous one is destroyed here, and removeAllViews
        // below drops it from the container.
        if (bannerView != null) {
            bannerView.destroy();
        }
        bannerView = new AdView(activity);
        bannerView.setAdSize(AdSize.BANNER);
        bannerView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");

        bannerView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

        });

        AdRequest adRequest = new AdRequest.Builder().build();

        bannerView.loadAd(adRequest);

        container.removeAllViews();
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned bottom-centre at its natural size.
        adParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

        container.addView(bannerView, adParams);
    }

    @Override
    public void showInterstitial() {

        if (interstitialAd != null && activity != null) {
            interstitialAd.show(activity);
        }
    }

    /**
     * Public, unlike requestInterstitial. If an ad is already held, it signals readiness to the
     * game again and returns. Otherwise it follows the same single-flight rule and 10-retry cap as
     * the interstitial.
     */
    public void requestRewarded(boolean retry) {
        if (activity == null) return;

        if (isReady()) {
            PaoPaoLongActivity.initShiPinSuccess();
            return;
        }
        if (rewardedLoading) return;

        rewardedLoading = true;

        if (retry) {
            rewardedRetryCount++;
            if (rewardedRetryCount > 10) {
                rewardedRetryCount = 0;
                rewardedLoading = false;
                return;
            }
        } else {
            rewardedRetryCount = 0;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(activity, "YOUR_ADMOB_REWARDED_AD_UNIT_ID",
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
                        rewardedAd = null;
                        rewardedLoading = false;

                        // Removing first leaves at most one pending rewarded retry.
                        retryHandler.removeMessages(2);
                        retryHandler.sendEmptyMessageDelayed(2, retryDelayMillis);
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd mRewardedAd) {
                        rewardedRetryCount = 0;

                        rewardedAd = mRewardedAd;
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.

                                //预加载激励视频
                                rewardedAd = null;
                                // rewardedAd is cleared just above. Otherwise isReady stays true
                                // and this call would only signal the used ad again instead of
                                // loading.
                                loadRewardedAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show. As on dismiss,
                                // the ad is cleared so that a new one is loaded.
                                rewardedAd = null;
                                loadRewardedAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                        // Signals the game before clearing the loading flag.
                        PaoPaoLongActivity.initShiPinSuccess();

                        rewardedLoading = false;
                    }
                });
    }

    @Override
    public void onDestroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void onPause(@NonNull Activity activity) {
    }

    @Override
    public void onResume(@NonNull Activity activity) {
    }
}
