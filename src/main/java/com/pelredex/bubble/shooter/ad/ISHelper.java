package com.pelredex.bubble.shooter.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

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
 * Implements AdHelperInterface on the IronSource SDK. initSDK must run first: it stores the reward
 * callback, registers the interstitial and rewarded listeners, then calls IronSource.init.
 * Rewarded availability arrives only through the listener, which tells the game through
 * initShiPinSuccess and stamps AdHelper's shared load time. A granted reward runs the stored
 * callback. The current banner is kept in a field so that hideBanner and onDestroy can destroy it.
 */
public class ISHelper implements AdHelperInterface{
    private static final String TAG = "ISHelper";
    /**
     * Set by initSDK and run from onRewardedVideoAdRewarded; rewards are dropped while it is null.
     */
    private Runnable onReward;
    /**
     * The banner most recently created by showBanner, read by hideBanner and onDestroy.
     */
    private IronSourceBannerLayout banner;
    private static final String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";

    @Override
    public void showBanner(Activity activity, FrameLayout adContainerBanner, int rlw) {
        // A null container means there is nowhere to place the banner, so nothing is created.
        if (adContainerBanner == null) {
            return;
        }
        // A new banner is created on every call and replaces the previous field value.
        banner = IronSource.createBanner(activity, ISBannerSize.BANNER);
        if (banner == null) {
            return;
        }
        // The container is cleared so that only the new banner remains in it.
        adContainerBanner.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 puts the banner first in the container, filling its width with a height that
        // wraps the ad.
        adContainerBanner.addView(banner, 0, layoutParams);
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                // The banner is made visible once it has loaded, which also undoes the GONE state
                // set by hideBanner on the view it holds.
                banner.setVisibility(View.VISIBLE);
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
        // The load starts only after the listener is attached, so the loaded event reaches it.
        IronSource.loadBanner(banner);
    }

    @Override
    public void loadInterstitial() {
        IronSource.loadInterstitial();
    }

    @Override
    public void showInterstitial() {
        // When no interstitial is ready, the call requests one instead of showing, so a later call
        // can succeed.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            IronSource.loadInterstitial();
        }
    }

    @Override
    public void showRewardVideo() {
        // Unlike the interstitial path, an unavailable rewarded video triggers no load here;
        // IronSource reports availability through the listener.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        }
    }

    @Override
    public void onResume(Activity activity) {
        // Forwards the activity lifecycle to IronSource, which the SDK expects from the host
        // activity.
        IronSource.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    @Override
    public void onDestroy() {
        IronSource.destroyBanner(banner);
    }

    @Override
    public void initSDK(Activity activity, String channel, boolean isInitRetry, String bannerId, Runnable onReward) {
        // Listeners are registered before IronSource.init so that events raised during or right
        // after init are not missed.
        this.onReward = onReward;
        setInterstitialListener();
        setRewardVideoListener();
        IronSource.init(activity, APP_KEY);
    }

    @Override
    public void loadRewardVideo() {
        // Within 30 s of the last recorded availability this call returns early.
        if (!AdHelper.isNeedLoad()) {
            return;
        }
        // This only checks availability and reports a ready video to the game; it makes no load
        // request itself.
        if (IronSource.isRewardedVideoAvailable()) {
            PaoPaoLongActivity.initShiPinSuccess();
        }
    }

    private void setRewardVideoListener() {
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                // Only the change to available is acted on; losing availability is not reported to
                // the game.
                if (available) {
                    PaoPaoLongActivity.initShiPinSuccess();
                    // Stamping the time here makes loadRewardVideo skip its check for the next 30
                    // s.
                    AdHelper.updateRewardVideoLastLoadTime(System.currentTimeMillis());
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAdStarted() {

            }

            @Override
            public void onRewardedVideoAdEnded() {

            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Runs the callback given to initSDK, which AdHelper points at the game's reward
                // handler.
                if (onReward != null) {
                    onReward.run();
                }
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {

            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {

            }
        });
    }

    private void setInterstitialListener() {
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {

            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                // Load failures are only logged; the next showInterstitial call asks for another
                // load.
                Log.e(TAG, "onInterstitialAdLoadFailed: " + ironSourceError.getErrorMessage());
            }

            @Override
            public void onInterstitialAdOpened() {

            }

            @Override
            public void onInterstitialAdClosed() {

            }

            @Override
            public void onInterstitialAdShowSucceeded() {

            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

            }

            @Override
            public void onInterstitialAdClicked() {

            }
        });
    }

    @Override
    public void hideBanner(FrameLayout adContainerBanner) {
        if (banner != null) {
            // The banner is hidden before it is destroyed, and the field keeps its reference
            // afterwards.
            banner.setVisibility(View.GONE);
            IronSource.destroyBanner(banner);
        }
    }
}
