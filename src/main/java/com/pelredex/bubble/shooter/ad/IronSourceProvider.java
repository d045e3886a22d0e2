package com.pelredex.bubble.shooter.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.cocos2dx.cpp.PaoPaoLongActivity;

/**
 * Uses the static IronSource API. Availability is tracked by the SDK, so no load state or retry
 * counters are kept here.
 */
public class IronSourceProvider implements AdNetwork {

    private IronSourceBannerLayout bannerLayout;
    private Runnable rewardCallback;

    /**
     * Only load failures are acted on, and only by logging. Nothing here reloads after an
     * interstitial closes.
     */
    private void setupInterstitialListener() {
        IronSource.setInterstitialListener(new InterstitialListener() {
            /**
             * Invoked when Interstitial Ad is ready to be shown after load function was called.
             */
            @Override
            public void onInterstitialAdReady() {
            }

            /**
             * invoked when there is no Interstitial Ad available after calling load function.
             *
             * @param ironSourceError - IronSourceError Object which represents the reason of
             *                        the error
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                Log.e("ISHelper", "onInterstitialAdLoadFailed: " + ironSourceError.getErrorMessage());
            }

            /**
             * Invoked when the Interstitial Ad Unit is opened
             */
            @Override
            public void onInterstitialAdOpened() {
            }

            /*
             * Invoked when the ad is closed and the user is about to return to the application.
             */
            @Override
            public void onInterstitialAdClosed() {
            }

            /*
             * Invoked when the ad was opened and shown successfully.
             */
            @Override
            public void onInterstitialAdShowSucceeded() {
            }

            /**
             * Invoked when the ad was failed to show.
             * @param ironSourceError - An object which represents the reason of showInterstitial failure.
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            }

            /*
             * Invoked when the end user clicked on the interstitial ad, for supported networks only.
             */
            @Override
            public void onInterstitialAdClicked() {

            }
        });
    }

    private void setupRewardedListener() {
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            /**
             * Invoked when the RewardedVideo ad view has opened.
             * Your Activity will lose focus. Please avoid performing heavy
             * tasks till the video ad will be closed.
             */
            @Override
            public void onRewardedVideoAdOpened() {
            }

            /**
             * Invoked when the RewardedVideo ad view is about to be closed.
             * Your activity will now regain its focus.
             */
            @Override
            public void onRewardedVideoAdClosed() {

            }

            /**
             * Invoked when there is a change in the ad availability status.
             *
             * @param available - value will change to true when rewarded videos are available.
             *                  You can then show the video by calling showRewardedVideo().
             *                  Value will change to false when no videos are available.
             */
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                // A video became available: tell the game and stamp lastAdTimeMillis, which opens
                // the 30 s window checked by AdManager.canShowAd. A change to false is ignored.
                if (available) {
                    PaoPaoLongActivity.initShiPinSuccess();
                    AdManager.setLastAdTimeMillis(System.currentTimeMillis());
                }
            }

            /**
             * Invoked when the user completed the video and should be rewarded.
             * If using server-to-server callbacks you may ignore this events and wait
             * for the callback from the ironSource server.
             *
             * @param placement - the Placement the user completed a video from.
             */
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Reward is granted on the SDK reward event, independent of when the video closes.
                if (rewardCallback != null) rewardCallback.run();
            }

            /**
             * Invoked when the Rewarded Video failed to show
             *
             * @param ironSourceError error object containing the error code and error description
             */
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            }

            /**
             * Invoked when the end user clicked on the RewardedVideo ad
             */
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
            }

            /**
             * Invoked when the video ad starts playing
             */
            @Override
            public void onRewardedVideoAdStarted() {
            }

            /**
             * Invoked when the video ad finishes playing
             */
            @Override
            public void onRewardedVideoAdEnded() {
            }
        });
    }

    @Override
    public void setGdprConsent(@NonNull Context context, boolean consent) {

    }

    @Override
    public boolean isReady() {
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void initSDK(@NonNull Activity activity, @NonNull String channel, boolean initRetry, @NonNull String bannerId, Runnable rewardCallback) {
        this.rewardCallback = rewardCallback;

        // Listeners and the callback are set before IronSource.init so events raised during
        // startup reach them.
        setupInterstitialListener();
        setupRewardedListener();
        IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY");
    }

    @Override
    public void loadInterstitial() {
        IronSource.loadInterstitial();
    }

    @Override
    public void loadRewardedAd() {
        // Requests no load. Within 30 s of the last availability stamp it returns without
        // signalling. Otherwise it signals only if a video is already available.
        if (!AdManager.canShowAd()) return;
        if (IronSource.isRewardedVideoAvailable()) {
            PaoPaoLongActivity.initShiPinSuccess();
        }
    }

    @Override
    public void showRewardedAd() {
        // Plays the rewarded video when one is available, and does nothing otherwise.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        }
    }

    @Override
    public void hideBanner(@NonNull FrameLayout container) {
        // Hides and destroys the current banner but leaves the field set.
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.GONE);
            IronSource.destroyBanner(bannerLayout);
        }
    }

    @Override
    public void showBanner(Activity activity, FrameLayout container, int rlw) {
        if (container == null) {
            return;
        }
        // createBanner may return null, in which case the container is left untouched.
        bannerLayout = IronSource.createBanner(activity, ISBannerSize.BANNER);
        if (bannerLayout == null) {
            return;
        }
        container.removeAllViews();
        // Index 0 places the banner beneath any children added later.
        container.addView(bannerLayout, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        // The listener is attached before loadBanner so the loaded event is not missed. The banner
        // becomes visible only on that event.
        bannerLayout.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                bannerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {

            }

            @Override
            public void onBannerAdClicked() {

            }

            @Override
            public void onBannerAdScreenPresented() {

            }

            @Override
            public void onBannerAdScreenDismissed() {

            }

            @Override
            public void onBannerAdLeftApplication() {

            }
        });
        IronSource.loadBanner(bannerLayout);
    }

    @Override
    public void onDestroy() {
        IronSource.destroyBanner(bannerLayout);
    }

    @Override
    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    @Override
    public void showInterstitial() {
        // When no interstitial is ready, this starts a load and shows nothing. The caller has to
        // try again later.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            IronSource.loadInterstitial();
        }
    }
}
