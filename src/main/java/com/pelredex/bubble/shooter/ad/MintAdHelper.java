/*
 * Wraps the MintAds mediation SDK behind the AdNetwork interface for rewarded video, interstitial
 * and banner ads, and reports each ad event to both EventReporter and AnalyticsTracker. initSDK
 * stores the reward callback and banner placement and sets the mediation mode from the channel
 * string. It then calls initMintSdk, which registers the rewarded, interstitial and impression
 * listeners before it starts SDK init. The load and show methods report an exposure or trigger
 * event and then a ready state; they load only when no ad is ready and show only when one is.
 * showBanner swaps out the single BannerAd it holds, and onDestroy, onPause and onResume pass
 * lifecycle events to the SDK.
 */
package com.pelredex.bubble.shooter.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.common.MobileAds;
import com.zeus.gmc.sdk.mobileads.mintmediation.InitCallback;
import com.zeus.gmc.sdk.mobileads.mintmediation.MintAds;
import com.zeus.gmc.sdk.mobileads.mintmediation.adapters.IronSourceSetting;
import com.zeus.gmc.sdk.mobileads.mintmediation.banner.BannerAd;
import com.zeus.gmc.sdk.mobileads.mintmediation.banner.BannerAdListener;
import com.zeus.gmc.sdk.mobileads.mintmediation.impression.ImpressionData;
import com.zeus.gmc.sdk.mobileads.mintmediation.impression.ImpressionDataListener;
import com.zeus.gmc.sdk.mobileads.mintmediation.interstitial.InterstitialAd;
import com.zeus.gmc.sdk.mobileads.mintmediation.interstitial.InterstitialAdListener;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.error.Error;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.model.Scene;
import com.zeus.gmc.sdk.mobileads.mintmediation.video.RewardedVideoAd;
import com.zeus.gmc.sdk.mobileads.mintmediation.video.RewardedVideoListener;

import com.pelredex.bubble.shooter.utils.AnalyticsTracker;
import com.pelredex.bubble.shooter.utils.EventReporter;
import com.pelredex.bubble.shooter.utils.LogUtil;

import org.cocos2dx.cpp.PaoPaoLongActivity;

public class MintAdHelper implements AdNetwork {

    /**
     * Holds at most one banner at a time, because showBanner destroys any previous BannerAd before
     * it creates the next one. onDestroy also destroys it.
     */
    private BannerAd bannerAd;

    /**
     * Replaced on every initSDK call and only run from onRewardedVideoAdRewarded. It is
     * never cleared, so any later reward event runs the last callback stored.
     */
    private Runnable rewardCallback;

    /**
     * Read only when showBanner builds a new BannerAd. A change made by initSDK therefore
     * takes effect on the next banner, not the current one.
     */
    private String bannerPlacement = "253";

    /**
     * LogUtil.adSdkInitStarted is set true before anything else, so it stays true even if init
     * later fails. The debug flags and all three listeners are set before MintAds.init, so they
     * are already in place when init starts and SDK events begin.
     */
    private void initMintSdk(Activity activity, String channel, boolean initRetry) {
        LogUtil.adSdkInitStarted = true;
        // Turns off the error indicator and logging of the Yandex Mobile Ads SDK, which is
        // imported alongside the mediation SDK.
        MobileAds.enableDebugErrorIndicator(false);
        MobileAds.enableLogging(false);
        MintAds.setDebugEnable(false);
        MintAds.setStagingEnable(false);

        setRewardedVideoListener();
        setInterstitialListener();

        MintAds.setImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                // Copies revenue, currency, mediation id, ad type and placement id from each
                // impression into one Bundle for AnalyticsTracker. Any exception from reading the
                // impression is caught and printed, so it does not propagate into the SDK
                // callback.
                try {
                    double revenue = impressionData.getRevenue();
                    String currency = impressionData.getCurrency();
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_source", impressionData.getMediationId());
                    bundle.putString("ad_format", impressionData.getAdType());
                    bundle.putString("ad_unit_name", impressionData.getPlacementId());
                    bundle.putDouble("value", revenue);
                    bundle.putString("currency", currency);
                    AnalyticsTracker.INSTANCE.logAdImpression(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The result of init is reported only through the InitCallback below. Exceptions thrown
        // synchronously here reach the catch block in initSDK.
        MintAds
                .init(activity, "YOUR_MINT_APP_KEY", channel, new InitCallback() {
                    @Override
                    public void onSuccess() {
                        Log.e("MintHelper", "init success ");
                        // A real onSuccess reports code -1. The error branch reports under the
                        // same init_success name but with the actual error code, so the two paths
                        // can still be told apart.
                        EventReporter.reportErrorCode("init_success", -1);
                        AnalyticsTracker.INSTANCE.logErrorCode("init_success", -1);
                        AnalyticsTracker.INSTANCE.setInitActiveProperty(true);
                    }

                    @Override
                    public void onError(Error error) {
                        Log.e("MintHelper", "init failed, code: " + error.getErrorCode() + ", message: " + error.getErrorMessage());
                        // Only error code 121 counts as a failed init. It is reported as
                        // init_failed with that code, and the init-active property is set to
                        // false.
                        if (error.getErrorCode() == 121) {
                            EventReporter.reportErrorCode("init_failed", error.getErrorCode());
                            AnalyticsTracker.INSTANCE.logErrorCode("init_failed", error.getErrorCode());
                            AnalyticsTracker.INSTANCE.setInitActiveProperty(false);
                        } else {
                            // Any error other than 121 is treated as a successful init
                            EventReporter.reportErrorCode("init_success", error.getErrorCode());
                            AnalyticsTracker.INSTANCE.logErrorCode("init_success", error.getErrorCode());
                            AnalyticsTracker.INSTANCE.setInitActiveProperty(true);
                        }
                    }
                });
    }

    /**
     * Static because it reads no instance state, and it registers one global interstitial
     * listener. Show, click and close events report the scene's original data. A null scene sends
     * null to EventReporter but an empty string to AnalyticsTracker. Availability changes and show
     * failures are only logged.
     */
    private static void setInterstitialListener() {
        InterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialAdAvailabilityChanged(boolean available) {
                Log.e("MintHelper", "onInterstitialAdAvailabilityChanged " + available);
            }

            @Override
            public void onInterstitialAdShowed(Scene scene) {
                Log.e("MintHelper", "onInterstitialAdShowed " + scene);

                try {
                    EventReporter.reportScene("ad_interstitial_show", scene == null ? null : scene.getOriData(), null, null);
                    AnalyticsTracker.INSTANCE.logSceneEvent("ad_interstitial_show", scene == null ? "" : scene.getOriData(), null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInterstitialAdShowFailed(Scene scene, Error error) {
                Log.e("MintHelper", "onInterstitialAdShowFailed " + scene);
            }

            @Override
            public void onInterstitialAdClicked(Scene scene) {
                Log.e("MintHelper", "onInterstitialAdClicked " + scene);
                try {
                    EventReporter.reportScene("ad_interstitial_click", scene == null ? null : scene.getOriData(), null, null);
                    AnalyticsTracker.INSTANCE.logSceneEvent("ad_interstitial_click", scene == null ? "" : scene.getOriData(), null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInterstitialAdClosed(Scene scene) {
                Log.e("MintHelper", "onInterstitialAdClosed " + scene);
                try {
                    EventReporter.reportScene("ad_interstitial_close", scene == null ? null : scene.getOriData(), null, null);
                    AnalyticsTracker.INSTANCE.logSceneEvent("ad_interstitial_close", scene == null ? "" : scene.getOriData(), null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Instance method because the reward handler reads rewardCallback. The events run in a fixed
     * pattern: each one is logged, then reported to both sinks inside its own try, so a reporting
     * exception never stops the next step.
     */
    private void setRewardedVideoListener() {
        RewardedVideoAd.setAdListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Log.e("MintHelper", "onRewardedVideoAvailabilityChanged " + available);
                // When the ad becomes available, the game is told through
                // PaoPaoLongActivity.initShiPinSuccess. loadRewardedAd makes the same call when an
                // ad is already ready, so the game hears about readiness in both cases.
                if (available) {
                    PaoPaoLongActivity.initShiPinSuccess();
                }
            }

            @Override
            public void onRewardedVideoAdStarted(Scene scene) {
                Log.e("MintHelper", "onRewardedVideoAdStarted " + scene);
                try {
                    EventReporter.reportScene("ad_rewarded_start", scene == null ? null : scene.getOriData(), null, null);
                    AnalyticsTracker.INSTANCE.logSceneEvent("ad_rewarded_start", scene == null ? "" : scene.getOriData(), null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdEnded(Scene scene) {
                Log.e("MintHelper", "onRewardedVideoAdEnded " + scene);
                try {
                    EventReporter.reportScene("ad_rewarded_end", scene == null ? null : scene.getOriData(), null, null);
                    AnalyticsTracker.INSTANCE.logSceneEvent("ad_rewarded_end", scene == null ? "" : scene.getOriData(), null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdShowed(Scene scene) {
                Log.e("MintHelper", "onRewardedVideoAdShowed " + scene);
                try {
                    EventReporter.reportScene("ad_rewarded_show", scene == null ? null : scene.getOriData(), null, null);
                    AnalyticsTracker.INSTANCE.logSceneEvent("ad_rewarded_show", scene == null ? "" : scene.getOriData(), null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdShowFailed(Scene scene, Error error) {
                Log.e("MintHelper", "onRewardedVideoAdShowFailed " + scene);
                try {
                    EventReporter.reportScene("ad_rewarded_show_failed", scene == null ? null : scene.getOriData(), null, null);
                    AnalyticsTracker.INSTANCE.logSceneEvent("ad_rewarded_show_failed", scene == null ? "" : scene.getOriData(), null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdClicked(Scene scene) {
                Log.e("MintHelper", "onRewardedVideoAdClicked " + scene);
                try {
                    EventReporter.reportScene("ad_rewarded_click", scene == null ? null : scene.getOriData(), null, null);
                    AnalyticsTracker.INSTANCE.logSceneEvent("ad_rewarded_click", scene == null ? "" : scene.getOriData(), null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdRewarded(Scene scene) {
                Log.e("MintHelper", "onRewardedVideoAdRewarded " + scene);
                try {
                    EventReporter.reportScene("ad_rewarded_rewarded", scene == null ? null : scene.getOriData(), null, null);
                    AnalyticsTracker.INSTANCE.logSceneEvent("ad_rewarded_rewarded", scene == null ? "" : scene.getOriData(), null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after reporting and outside the try block, so an exception thrown by the
                // callback is not caught here. The null check covers initSDK never having run, or
                // having been given a null callback.
                if (rewardCallback != null) {
                    rewardCallback.run();
                }
            }

            @Override
            public void onRewardedVideoAdClosed(Scene scene) {
                Log.e("MintHelper", "onRewardedVideoAdClosed " + scene);
                try {
                    EventReporter.reportScene("ad_rewarded_close", scene == null ? null : scene.getOriData(), null, null);
                    AnalyticsTracker.INSTANCE.logSceneEvent("ad_rewarded_close", scene == null ? "" : scene.getOriData(), null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setGdprConsent(@NonNull Context context, boolean consent) {
        // Only consent is set here. SDK init happens in initSDK through initMintSdk.
        MintAds.setGDPRConsent(true);
    }

    @Override
    public boolean isReady() {
        // Reflects only rewarded-video readiness. It says nothing about interstitials or banners.
        return RewardedVideoAd.isReady();
    }

    @Override
    public void initSDK(Activity activity, String channel, boolean initRetry, String bannerId, Runnable rewardCallback) {
        // The callback is stored before init, so it is in place for any reward event. bannerId
        // must be non-null. An empty one keeps the current placement, for example the default
        // "253".
        this.rewardCallback = rewardCallback;
        if (!bannerId.isEmpty()) {
            bannerPlacement = bannerId;
        }

        try {
            if (channel != null && channel.contains("MaxMediation")) {
            }
            // Mediation mode is set before initMintSdk so it is in force for init.
            if (channel != null && channel.contains("IronSourceMediation")) {
                IronSourceSetting.setMediationMode(true);
            }
            // Any exception from setup or init is only printed. In that case no init_success or
            // init_failed event is reported.
            initMintSdk(activity, channel, initRetry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadInterstitial() {
        // The exposure event is sent on every call. A load is requested only when no interstitial
        // is ready, so repeated calls while an ad is cached start no new requests. Unlike
        // loadRewardedAd, this method has no AdManager.canShowAd check.
        EventReporter.reportScene("interstitial_scene_expose", "Interstitial", null, null);
        AnalyticsTracker.INSTANCE.logSceneEvent("interstitial_scene_expose", "Interstitial", null, null);

        boolean isReady = InterstitialAd.isReady();
        EventReporter.reportReady("interstitial_scene_ready", "load", isReady);
        AnalyticsTracker.INSTANCE.logReadyState("interstitial_scene_ready", "load", isReady);
        if (!isReady) {
            InterstitialAd.loadAd();
        }
    }

    @Override
    public void loadRewardedAd() {
        // When AdManager.canShowAd is false, the method returns before reporting anything, so no
        // exposure or ready event is logged for that call.
        if (!AdManager.canShowAd()) {
            return;
        }
        EventReporter.reportScene("ad_rewarded_expose", "RewardVideo", null, null);
        AnalyticsTracker.INSTANCE.logSceneEvent("ad_rewarded_expose", "RewardVideo", null, null);

        boolean isReady = RewardedVideoAd.isReady();
        EventReporter.reportReady("ad_rewarded_ready", "load", isReady);
        AnalyticsTracker.INSTANCE.logReadyState("ad_rewarded_ready", "load", isReady);
        // If an ad is already ready, the game is notified at once and nothing is loaded. Otherwise
        // a load is requested, and AdManager.setLastAdTimeMillis records the time of that request.
        // The time is recorded only when a load is actually started.
        if (isReady) {
            PaoPaoLongActivity.initShiPinSuccess();
        } else {
            RewardedVideoAd.loadAd();
            AdManager.setLastAdTimeMillis(System.currentTimeMillis());
        }
    }

    @Override
    public void showRewardedAd() {
        EventReporter.reportScene("ad_rewarded_trigger", "RewardVideo", null, null);
        AnalyticsTracker.INSTANCE.logSceneEvent("ad_rewarded_trigger", "RewardVideo", null, null);

        boolean isReady = RewardedVideoAd.isReady();
        EventReporter.reportReady("ad_rewarded_ready", "show", isReady);
        AnalyticsTracker.INSTANCE.logReadyState("ad_rewarded_ready", "show", isReady);
        // When no ad is ready, nothing is shown, no load is started and the reward callback cannot
        // fire. The only trace is the ready-state report with false.
        if (isReady) {
            RewardedVideoAd.showAd();
        }
    }

    @Override
    public void hideBanner(FrameLayout bannerContainer) {
        // Only removes the views; the held BannerAd is not destroyed until the next showBanner
        // call or onDestroy. Unlike showBanner, this method does not check for null, so the
        // container must be non-null.
        bannerContainer.removeAllViews();
    }

    @Override
    public void showBanner(Activity activity, FrameLayout bannerContainer, int rlw) {
        // A null container returns before bannerAd is touched, so the existing banner stays alive.
        if (bannerContainer == null) {
            return;
        }
        bannerContainer.removeAllViews();
        if (bannerAd != null) {
            bannerAd.destroy();
        }

        // Uses bannerPlacement as it is at this moment, for example the default "253" when initSDK
        // was given an empty bannerId. The listener captures this call's bannerContainer.
        bannerAd = new BannerAd(activity, bannerPlacement, new BannerAdListener() {
            @Override
            public void onAdReady(View bannerView) {
                try {
                    Log.e("MintHelper", "bannerAd onAdReady");
                    // A View that already has a parent cannot be added to another ViewGroup;
                    // Android throws IllegalStateException. So the view is detached from any
                    // earlier parent first.
                    if (bannerView.getParent() != null) {
                        ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                    }
                    // The container is cleared again when the ad arrives, so that only this banner
                    // ends up in it even if other views were added after showBanner cleared it.
                    bannerContainer.removeAllViews();
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    // The banner is sized to its own content and sits at the bottom centre of the
                    // container.
                    lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    bannerContainer.addView(bannerView, lp);

                    EventReporter.reportScene("ad_banner_show", "banner", null, null);
                    AnalyticsTracker.INSTANCE.logSceneEvent("ad_banner_show", "banner", null, null);
                } catch (Exception e) {
                    LogUtil.logError("MintHelper", "bannerAd had Exception:" + e.getLocalizedMessage(), e);
                }
            }

            @Override
            public void onAdFailed(String error) {
                Log.e("MintHelper", "banner onAdFailed, error = " + error);
            }

            @Override
            public void onAdClicked() {
                Log.e("MintHelper", "banner onAdClicked");
                EventReporter.reportScene("ad_banner_click", "banner", null, null);
                AnalyticsTracker.INSTANCE.logSceneEvent("ad_banner_click", "banner", null, null);
            }
        });
        bannerAd.loadAd();

        // Sent as soon as the load is requested, whatever the outcome. ad_banner_show is sent only
        // when onAdReady places a view, so the two counts differ by the number of loads that never
        // became ready.
        EventReporter.reportScene("banner_scene_expose", "banner", null, null);
        AnalyticsTracker.INSTANCE.logSceneEvent("banner_scene_expose", "banner", null, null);
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            // Destroys only the banner. The rewarded, interstitial and impression listeners
            // registered on the SDK stay in place.
            bannerAd.destroy();
        }
    }

    @Override
    public void onPause(Activity activity) {
        // Passes the activity pause to the SDK; onResume passes the matching resume, so the two
        // should be called in pairs from the activity lifecycle.
        MintAds.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        MintAds.onResume(activity);
    }

    @Override
    public void showInterstitial() {
        EventReporter.reportScene("interstitial_scene_trigger", "Interstitial", null, null);
        AnalyticsTracker.INSTANCE.logSceneEvent("interstitial_scene_trigger", "Interstitial", null, null);

        // An interstitial is shown only when it is ready, and no load is started when it is not.
        // Loading is left to loadInterstitial.
        boolean isReady = InterstitialAd.isReady();
        EventReporter.reportReady("interstitial_scene_ready", "show", isReady);
        AnalyticsTracker.INSTANCE.logReadyState("interstitial_scene_ready", "show", isReady);
        if (isReady) {
            InterstitialAd.showAd();
        }
    }
}
