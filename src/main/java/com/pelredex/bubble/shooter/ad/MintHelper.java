package com.pelredex.bubble.shooter.ad;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelredex.bubble.shooter.R;
import com.pelredex.bubble.shooter.utils.FirebaseUtils;
import com.pelredex.bubble.shooter.utils.MintAdUtils;
import com.pelredex.bubble.shooter.utils.SAUtils;
import com.zeus.gmc.sdk.mobileads.mintmediation.InitCallback;
import com.zeus.gmc.sdk.mobileads.mintmediation.MintAds;
import com.zeus.gmc.sdk.mobileads.mintmediation.banner.BannerAd;
import com.zeus.gmc.sdk.mobileads.mintmediation.banner.BannerAdListener;
import com.zeus.gmc.sdk.mobileads.mintmediation.interstitial.InterstitialAd;
import com.zeus.gmc.sdk.mobileads.mintmediation.interstitial.InterstitialAdListener;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.error.Error;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.model.Scene;
import com.zeus.gmc.sdk.mobileads.mintmediation.video.RewardedVideoAd;
import com.zeus.gmc.sdk.mobileads.mintmediation.video.RewardedVideoListener;

import org.cocos2dx.cpp.PaoPaoLongActivity;

/**
 * Implements AdHelperInterface on the Mint mediation SDK and reports each ad step to both SAUtils
 * and FirebaseUtils analytics. initSDK stores the reward callback and banner id, configures the
 * SDK, then calls MintAds.init. Only the init success callback registers the rewarded and
 * interstitial listeners and issues the first loads. The show methods check readiness and fall
 * back to the matching load method when no ad is ready. Rewarded loads are throttled through
 * AdHelper's shared timestamp, and showBanner builds a new banner each time after destroying the
 * previous one.
 */
public class MintHelper implements AdHelperInterface{
    private static final String TAG = "MintHelper";
    /**
     * Set from initSDK; the rewarded listener runs it when the SDK grants a reward, and skips it
     * while null.
     */
    private Runnable mOnReward;
    /**
     * The current banner, kept so it can be destroyed before a new one is built and again in
     * onDestroy.
     */
    private BannerAd bannerAd;
    /**
     * Default banner id used unless initSDK receives a non-empty one.
     */
    private String mBannerId = "253";

    @Override
    public void initSDK(Activity activity, String channel, boolean isInitRetry, String bannerId, Runnable onReward) {
        mOnReward = onReward;
        // An empty id keeps the default; bannerId must not be null, because isEmpty would then
        // throw a NullPointerException.
        if (!bannerId.isEmpty()) {
            mBannerId = bannerId;
        }
        // Calls the private three-argument overload, which does the SDK setup.
        initSDK(activity, channel, isInitRetry);
    }

    private void initSDK(Activity activity, String channel, boolean isInitRetry) {
        // Logging and debug mode are turned on, staging is off and GDPR consent is passed as
        // granted before init, since these settings are applied ahead of the init call.
        MintAdUtils.ENABLE_LOG = true;
        MintAds.setDebugEnable(true);
        MintAds.setStagingEnable(false);
        MintAds.setGDPRConsent(true);
        // The default locale comes from the app's string resources.
        MintAds.setLocalDefault(activity.getResources().getString(R.string.local_default));
        MintAds.init(activity, "YOUR_MINT_APP_KEY", channel, new InitCallback() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "init success ");
                // Listeners are set and the first loads issued only after init succeeds, so no ad
                // request reaches the SDK before it is ready.
                setRewardVideoListener();
                setInterstitialListener();
                // The interstitial is loaded right away; the rewarded load goes through the 30 s
                // throttle in loadRewardVideo.
                loadInterstitial();
                loadRewardVideo();
                // Code -1 marks a success that has no error code.
                SAUtils.logInitEvent("init_success", -1);
                FirebaseUtils.INSTANCE.logInitEvent("init_success", -1);
                FirebaseUtils.INSTANCE.setInitActiveProperty(true);
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "init failed, code: " + error.getErrorCode() + ", message: " + error.getErrorMessage());
                // Only error code 121 is recorded as init_failed with the init-active property
                // false; any other code is logged under init_success with that code and the
                // property set to true.
                if (error.getErrorCode() == 121) {
                    SAUtils.logInitEvent("init_failed", error.getErrorCode());
                    FirebaseUtils.INSTANCE.logInitEvent("init_failed", error.getErrorCode());
                    FirebaseUtils.INSTANCE.setInitActiveProperty(false);
                } else {
                    SAUtils.logInitEvent("init_success", error.getErrorCode());
                    FirebaseUtils.INSTANCE.logInitEvent("init_success", error.getErrorCode());
                    FirebaseUtils.INSTANCE.setInitActiveProperty(true);
                }
            }
        });
    }

    /**
     * Replaces any earlier rewarded listener; each callback logs an analytics event keyed to its
     * stage, using the scene's raw data.
     */
    private void setRewardVideoListener() {
        RewardedVideoAd.setAdListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Log.e(TAG, "onRewardedVideoAvailabilityChanged " + available);
                // Only the change to available is reported to the game; unlike the IronSource
                // path, no load timestamp is recorded here.
                if (available) {
                    PaoPaoLongActivity.initShiPinSuccess();
                }
            }

            @Override
            public void onRewardedVideoAdShowed(Scene scene) {
                Log.e(TAG, "onRewardedVideoAdShowed " + scene);
                SAUtils.logAdEvent("ad_rewarded_show", scene.getOriData(), null, null);
                FirebaseUtils.INSTANCE.logAdEvent("ad_rewarded_show", scene.getOriData(), null, null);
            }

            @Override
            public void onRewardedVideoAdShowFailed(Scene scene, Error error) {
                Log.e(TAG, "onRewardedVideoAdShowFailed " + scene);
                SAUtils.logAdEvent("ad_rewarded_show_failed", scene.getOriData(), null, null);
                FirebaseUtils.INSTANCE.logAdEvent("ad_rewarded_show_failed", scene.getOriData(), null, null);
            }

            @Override
            public void onRewardedVideoAdClicked(Scene scene) {
                Log.e(TAG, "onRewardedVideoAdClicked " + scene);
                SAUtils.logAdEvent("ad_rewarded_click", scene.getOriData(), null, null);
                FirebaseUtils.INSTANCE.logAdEvent("ad_rewarded_click", scene.getOriData(), null, null);
            }

            @Override
            public void onRewardedVideoAdClosed(Scene scene) {
                Log.e(TAG, "onRewardedVideoAdClosed " + scene);
                SAUtils.logAdEvent("ad_rewarded_close", scene.getOriData(), null, null);
                FirebaseUtils.INSTANCE.logAdEvent("ad_rewarded_close", scene.getOriData(), null, null);
            }

            @Override
            public void onRewardedVideoAdStarted(Scene scene) {
                Log.e(TAG, "onRewardedVideoAdStarted " + scene);
                SAUtils.logAdEvent("ad_rewarded_start", scene.getOriData(), null, null);
                FirebaseUtils.INSTANCE.logAdEvent("ad_rewarded_start", scene.getOriData(), null, null);
            }

            @Override
            public void onRewardedVideoAdEnded(Scene scene) {
                Log.e(TAG, "onRewardedVideoAdEnded " + scene);
                SAUtils.logAdEvent("ad_rewarded_end", scene.getOriData(), null, null);
                FirebaseUtils.INSTANCE.logAdEvent("ad_rewarded_end", scene.getOriData(), null, null);
            }

            @Override
            public void onRewardedVideoAdRewarded(Scene scene) {
                Log.e(TAG, "onRewardedVideoAdRewarded " + scene);
                SAUtils.logAdEvent("ad_rewarded_rewarded", scene.getOriData(), null, null);
                FirebaseUtils.INSTANCE.logAdEvent("ad_rewarded_rewarded", scene.getOriData(), null, null);
                // Runs the reward callback after the analytics event has been logged.
                if (mOnReward != null) {
                    mOnReward.run();
                }
            }
        });
    }

    /**
     * Static because this listener uses no instance state, only the TAG constant and the analytics
     * helpers.
     */
    private static void setInterstitialListener() {
        InterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialAdAvailabilityChanged(boolean available) {
                Log.e(TAG, "onInterstitialAdAvailabilityChanged " + available);
            }

            @Override
            public void onInterstitialAdShowed(Scene scene) {
                Log.e(TAG, "onInterstitialAdShowed " + scene);
                SAUtils.logAdEvent("ad_interstitial_show", scene.getOriData(), null, null);
                FirebaseUtils.INSTANCE.logAdEvent("ad_interstitial_show", scene.getOriData(), null, null);
            }

            @Override
            public void onInterstitialAdShowFailed(Scene scene, Error error) {
                // Show failures are only logged here, with no analytics event, unlike the other
                // interstitial callbacks.
                Log.e(TAG, "onInterstitialAdShowFailed " + scene);
            }

            @Override
            public void onInterstitialAdClosed(Scene scene) {
                Log.e(TAG, "onInterstitialAdClosed " + scene);
                SAUtils.logAdEvent("ad_interstitial_close", scene.getOriData(), null, null);
                FirebaseUtils.INSTANCE.logAdEvent("ad_interstitial_close", scene.getOriData(), null, null);
            }

            @Override
            public void onInterstitialAdClicked(Scene scene) {
                Log.e(TAG, "onInterstitialAdClicked " + scene);
                SAUtils.logAdEvent("ad_interstitial_click", scene.getOriData(), null, null);
                FirebaseUtils.INSTANCE.logAdEvent("ad_interstitial_click", scene.getOriData(), null, null);
            }
        });
    }

    /**
     * 加载插屏
     */
    @Override
    public void loadInterstitial() {
        // An expose event is logged on every call, before readiness is checked.
        SAUtils.logAdEvent("interstitial_scene_expose", "Interstitial", null, null);
        FirebaseUtils.INSTANCE.logAdEvent("interstitial_scene_expose", "Interstitial", null, null);
        boolean isReady = InterstitialAd.isReady();
        SAUtils.logReadyEvent("interstitial_scene_ready", "load", isReady);
        FirebaseUtils.INSTANCE.logReadyEvent("interstitial_scene_ready", "load", isReady);
        // A load is requested only when no interstitial is ready, so a cached ad is not reloaded.
        if (!isReady) {
            InterstitialAd.loadAd();
        }
    }

    /**
     * 打开插屏
     */
    @Override
    public void showInterstitial() {
        SAUtils.logAdEvent("interstitial_scene_trigger", "Interstitial", null, null);
        FirebaseUtils.INSTANCE.logAdEvent("interstitial_scene_trigger", "Interstitial", null, null);
        boolean isReady = InterstitialAd.isReady();
        SAUtils.logReadyEvent("interstitial_scene_ready", "show", isReady);
        FirebaseUtils.INSTANCE.logReadyEvent("interstitial_scene_ready", "show", isReady);
        // When nothing is ready, the fallback load logs its own expose and ready events besides
        // the trigger and ready events logged here.
        if (isReady) {
            InterstitialAd.showAd();
        } else {
            loadInterstitial();
        }
    }

    /**
     * 加载激励视频
     */
    @Override
    public void loadRewardVideo() {
        // Returns early unless more than 30 s have passed since the last recorded load, so
        // repeated calls send at most one request per interval.
        if (!AdHelper.isNeedLoad()) {
            return;
        }
        SAUtils.logAdEvent("ad_rewarded_expose", "RewardVideo", null, null);
        FirebaseUtils.INSTANCE.logAdEvent("ad_rewarded_expose", "RewardVideo", null, null);
        boolean isReady = RewardedVideoAd.isReady();
        SAUtils.logReadyEvent("ad_rewarded_ready", "load", isReady);
        FirebaseUtils.INSTANCE.logReadyEvent("ad_rewarded_ready", "load", isReady);
        // A video already ready is reported to the game at once, and the timestamp is left
        // unchanged.
        if (isReady) {
            PaoPaoLongActivity.initShiPinSuccess();
        } else {
            RewardedVideoAd.loadAd();
            // The time is stamped when the request is sent, not when it completes, so a failed
            // load still blocks retries for 30 s.
            AdHelper.updateRewardVideoLastLoadTime(System.currentTimeMillis());
        }
    }

    /**
     * 打开激励视频
     */
    @Override
    public void showRewardVideo() {
        SAUtils.logAdEvent("ad_rewarded_trigger", "RewardVideo", null, null);
        FirebaseUtils.INSTANCE.logAdEvent("ad_rewarded_trigger", "RewardVideo", null, null);
        boolean isReady = RewardedVideoAd.isReady();
        SAUtils.logReadyEvent("ad_rewarded_ready", "show", isReady);
        FirebaseUtils.INSTANCE.logReadyEvent("ad_rewarded_ready", "show", isReady);
        // The fallback goes through loadRewardVideo, so within 30 s of the last request a failed
        // show triggers no new load.
        if (isReady) {
            RewardedVideoAd.showAd();
        } else {
            loadRewardVideo();
        }
    }

    @Override
    public void showBanner(Activity activity, FrameLayout adContainerBanner, int rlw) {
        // A null container means there is nowhere to place the banner, so nothing is built or
        // loaded.
        if (adContainerBanner == null) {
            return;
        }
        adContainerBanner.removeAllViews();
        // The previous banner is destroyed before it is replaced, so only one BannerAd stays
        // alive.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // The container is captured by the listener and filled when the ad view arrives.
        bannerAd = new BannerAd(activity, mBannerId, new BannerAdListener() {
            @Override
            public void onAdReady(View view) {
                try {
                    Log.e(TAG, "bannerAd onAdReady");
                    // An Android view can have only one parent, and addView throws if the view is
                    // still attached elsewhere, so it is detached first.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    // The container is cleared again because the callback can fire after other
                    // views were added.
                    adContainerBanner.removeAllViews();
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The ad keeps its own size and sits at the bottom center of the container.
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                    adContainerBanner.addView(view, layoutParams);
                    SAUtils.logAdEvent("ad_banner_show", "banner", null, null);
                    FirebaseUtils.INSTANCE.logAdEvent("ad_banner_show", "banner", null, null);
                } catch (Exception e) {
                    MintAdUtils.printException(TAG, "bannerAd had Exception:" + e.getLocalizedMessage(), e);
                }
            }

            @Override
            public void onAdFailed(String error) {
                Log.e(TAG, "banner onAdFailed, error = " + error);
            }

            @Override
            public void onAdClicked() {
                Log.e(TAG, "banner onAdClicked");
                SAUtils.logAdEvent("ad_banner_click", "banner", null, null);
                FirebaseUtils.INSTANCE.logAdEvent("ad_banner_click", "banner", null, null);
            }
        });
        // The expose event is logged when the load is requested; ad_banner_show follows only once
        // the view is placed.
        bannerAd.loadAd();
        SAUtils.logAdEvent("banner_scene_expose", "banner", null, null);
        FirebaseUtils.INSTANCE.logAdEvent("banner_scene_expose", "banner", null, null);

    }

    @Override
    public void hideBanner(FrameLayout adContainerBanner) {
        // Only the views are removed; bannerAd stays alive until the next showBanner or onDestroy
        // destroys it, and a null container throws a NullPointerException.
        adContainerBanner.removeAllViews();
    }

    @Override
    public void onResume(Activity activity) {
        // Forwards the activity lifecycle to MintAds.
        MintAds.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        MintAds.onPause(activity);
    }

    @Override
    public void onDestroy() {
        // Only the banner is released here; the interstitial and rewarded listeners stay
        // registered.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }
}
