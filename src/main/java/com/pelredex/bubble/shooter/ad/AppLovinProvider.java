/*
 * Serves interstitial, rewarded and banner ads through the AppLovin MAX SDK. initSDK stores the
 * activity and reward callback, then loads both full-screen ad types once the SDK is initialized.
 * Failed loads retry after 2, 4, 8 up to 64 seconds, using one counter for both ad types. Rewarded
 * loads go through AdManager's 30-second gate and report readiness to the game through
 * initShiPinSuccess.
 */
package com.pelredex.bubble.shooter.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.zeus.gmc.sdk.mobileads.columbus.ad.AdGlobalSdk;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.PaoPaoLongActivity;

public class AppLovinProvider implements AdNetwork {
    private MaxInterstitialAd interstitialAd;
    /**
     * Shared by the interstitial and rewarded listeners, so a load in one resets the backoff of
     * the other.
     */
    private int retryAttempt;
    /**
     * Set only by initSDK; loads create their ad objects with this activity.
     */
    private Activity activity;
    private MaxAdView bannerView;
    private MaxRewardedAd rewardedAd;
    private Runnable rewardCallback;

    private void loadAds() {
        loadInterstitial();
        loadRewardedAd();
    }

    @Override
    public void setGdprConsent(@NonNull Context context, boolean consent) {
        // Consent goes both to AppLovin's privacy settings and to AdGlobalSdk.
        AppLovinPrivacySettings.setHasUserConsent(consent, context);
        AdGlobalSdk.setGDPRConsent(consent);
    }

    @Override
    public boolean isReady() {
        // When the rewarded ad is not ready, this check also starts loadRewardedAd, which may
        // still return early because of the 30-second gate.
        boolean isReady = rewardedAd != null && rewardedAd.isReady();
        if (!isReady) {
            loadRewardedAd();
        }
        return isReady;
    }

    @Override
    public void initSDK(@NonNull Activity activity, @NonNull String channel, boolean initRetry, @NonNull String bannerId, @NonNull Runnable rewardCallback) {
        // loadAds in the init callback uses activity, and the SDK may run that callback at once
        // when it is already initialized, so the fields are set first.
        this.activity = activity;
        this.rewardCallback = rewardCallback;
        // The mediation provider is set before initializeSdk runs.
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Loading waits for this callback, so ads are not requested before the SDK is
                // ready.
                loadAds();
                // AppLovin SDK is initialized, start loading ads
            }
        });
    }

    @Override
    public void loadInterstitial() {
        // Each call builds a new interstitial with a new listener and replaces the field.
        interstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                retryAttempt = 0;
            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // After the ad closes, the same instance loads the next ad.
                interstitialAd.loadAd();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Interstitial ad failed to load
                // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)
                retryAttempt++;
                // The exponent is capped at 6. retryAttempt 1 gives 2 s, 3 gives 8 s, and 6 or
                // more gives 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // Interstitial ad failed to display; load the next ad.
                interstitialAd.loadAd();
            }
        });

        // Load the first ad
        interstitialAd.loadAd();
    }

    @Override
    public void loadRewardedAd() {
        // Returns while a rewarded load was started in the last 30 seconds, as recorded at the end
        // of this method.
        if (!AdManager.canShowAd()) return;
        // With an ad already ready, the game is told at once and no new load starts.
        if (rewardedAd != null && rewardedAd.isReady()) {
            PaoPaoLongActivity.initShiPinSuccess();
            return;
        }
        rewardedAd = MaxRewardedAd.getInstance("YOUR_MAX_REWARDED_AD_UNIT_ID", activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
                // Runs the reward callback from AdManager, which gives the reward to the game.
                if (rewardCallback != null) rewardCallback.run();
            }

            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                retryAttempt = 0;
                // The game is told that a rewarded video can be shown.
                PaoPaoLongActivity.initShiPinSuccess();
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(final MaxAd maxAd) {
                // The reload goes straight to loadAd, so it does not wait for the 30-second gate
                // in loadRewardedAd.
                rewardedAd.loadAd();
            }

            @Override
            public void onAdClicked(final MaxAd maxAd) {
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
                // Rewarded ad failed to load
                // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)
                retryAttempt++;
                // Same backoff as the interstitial, counted on the shared retryAttempt.
                long delayMillis =
                        TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {
            }

            @Override
            public void onRewardedVideoStarted(final MaxAd maxAd) {

            }

            @Override
            public void onRewardedVideoCompleted(final MaxAd maxAd) {

            }
        });
        rewardedAd.loadAd();
        // The time is recorded after the load starts, which arms the 30-second gate for later
        // calls.
        AdManager.setLastAdTimeMillis(System.currentTimeMillis());
    }

    @Override
    public void showRewardedAd() {
        // Does nothing when no ready ad exists; it does not start a load.
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
        }
    }

    @Override
    public void hideBanner(@NonNull FrameLayout container) {
        if (bannerView == null) {
            return;
        }
        // The view stays in the container; it is only hidden and stops refreshing, and showBanner
        // replaces it later.
        bannerView.setVisibility(View.GONE);
        bannerView.stopAutoRefresh();
    }

    @Override
    public void showBanner(@NonNull Activity activity, @NonNull FrameLayout container, int rlw) {
        // Each call makes a new banner view; removeAllViews below drops the previous one from the
        // container.
        bannerView = new MaxAdView("YOUR_MAX_BANNER_AD_UNIT_ID", activity);
        bannerView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(final MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(final MaxAd ad) {
            }

            @Override
            public void onAdLoaded(final MaxAd ad) {
                // The banner is shown and refreshed only once an ad has loaded.
                bannerView.setVisibility(View.VISIBLE);
                bannerView.startAutoRefresh();
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            }
        });

        // The adaptive banner height is given in dp and converted to pixels here.
        int height = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());

        // Stretch to the width of the screen
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);

        bannerView.setLayoutParams(params);
        // Turns on adaptive sizing, matching the adaptive height used for the layout.
        bannerView.setExtraParameter("adaptive_banner", "true");

        container.removeAllViews();
        container.addView(bannerView);

        // Load the ad
        bannerView.loadAd();
    }

    @Override
    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
        } else {
            // With no ready interstitial, a new one is created and loaded, replacing the field.
            loadInterstitial();
        }
    }

    /**
     * AdManager forwards destroy, pause and resume here; this provider does nothing for them.
     */
    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause(@NonNull Activity activity) {
    }

    @Override
    public void onResume(@NonNull Activity activity) {
    }
}
