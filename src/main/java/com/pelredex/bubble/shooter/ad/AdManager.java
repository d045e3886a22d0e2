/*
 * Routes the game's ad calls to one AdNetwork, chosen by an int code in init, and keeps some
 * static state beside it. init reports the configuration to analytics first, then creates the
 * provider. Each forwarding method returns at once (isRewardedReady returns false) while provider
 * is null, so calls made before init do nothing. GDPR consent is remembered so that a value set
 * before init is applied once the provider exists. lastAdTimeMillis is written by providers
 * through setLastAdTimeMillis and drives the 30-second gate in canShowAd.
 */
package com.pelredex.bubble.shooter.ad;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import org.cocos2dx.cpp.PaoPaoLongActivity;

import com.pelredex.bubble.shooter.utils.AnalyticsTracker;
import com.pelredex.bubble.shooter.utils.EventReporter;

public class AdManager {

    /**
     * Starts at 0, so canShowAd returns true until a provider records a time.
     */
    private static long lastAdTimeMillis; // 上次视频广告加载的时间
    /**
     * Null until init; the result of createNetwork is null-checked, so it may stay null after
     * init.
     */
    private static AdNetwork provider;

    /**
     * Boolean rather than boolean so that null means no answer yet, and nothing is forwarded in
     * that case.
     */
    private static Boolean gdprConsent;

    public static void removeBanner(FrameLayout container) {
        if (provider == null) {
            return;
        }
        provider.hideBanner(container);
    }

    /**
     * Consent stored earlier is applied before initProvider starts the SDK.
     */
    public static void init(Activity activity, int adNetwork, String channel, boolean initRetry, String bannerId) {
        EventReporter.reportAdConfig(adNetwork);
        AnalyticsTracker.INSTANCE.logAdConfig(adNetwork);
        AnalyticsTracker.INSTANCE.setAdConfigProperty(adNetwork);
        AnalyticsTracker.INSTANCE.setInitRetryProperty(initRetry);
        AnalyticsTracker.INSTANCE.setChannelProperty(channel);
        AnalyticsTracker.INSTANCE.setBannerIdProperty(bannerId);
        provider = AdNetworkFactory.INSTANCE.createNetwork(adNetwork);
        if (gdprConsent != null && provider != null) {
            provider.setGdprConsent(activity, gdprConsent);
        }
        initProvider(activity, channel, initRetry, bannerId);
    }

    public static void initProvider(Activity activity, String channel, boolean initRetry, String bannerId) {
        if (provider == null) {
            return;
        }
        // The provider runs this callback from its reward listener, which hands the reward to the
        // game through getReward.
        provider.initSDK(activity, channel, initRetry, bannerId, new Runnable() {
            @Override
            public void run() {
                PaoPaoLongActivity.getReward();
            }
        });
    }

    /*
     * 30s间隔
     */
    public static boolean canShowAd() {
        // Strictly greater than 30000 ms. With a last load at 100000 and now 130000, delta is
        // 30000 and the result is false; at 130001 it is true.
        long delta = System.currentTimeMillis() - lastAdTimeMillis;
        return delta > 30 * 1000;
    }

    /*
     * 视频广告
     */
    public static boolean isRewardedReady() {
        if (provider == null) {
            return false;
        }
        return provider.isReady();
    }

    /**
     * 加载插屏广告视频
     */
    public static void loadInterstitial() {
        if (provider == null) {
            return;
        }
        provider.loadInterstitial();
    }

    /**
     * 加载激励视频广告
     */
    public static void loadRewarded(Activity activity) {
        if (provider == null) {
            return;
        }
        provider.loadRewardedAd();
    }


    public static void destroyAds() {
        if (provider == null) {
            return;
        }
        provider.onDestroy();
    }

    public static void pauseAds(Activity activity) {
        if (provider == null) {
            return;
        }
        provider.onPause(activity);
    }

    public static void resumeAds(Activity activity) {
        if (provider == null) {
            return;
        }
        provider.onResume(activity);
    }

    /**
     * Stores the value even when null, but forwards only non-null values, and only to a provider
     * that exists; init applies the stored value later.
     */
    public static void setGdprConsent(Context context, Boolean consent) {
        gdprConsent = consent;
        if (provider != null && consent != null) {
            provider.setGdprConsent(context, consent);
        }
    }


    public static void showBanner(Activity activity, FrameLayout container, int rlw) {
        if (provider == null) {
            return;
        }
        provider.showBanner(activity, container, rlw);
    }

    public static void showInterstitialAd(Activity activity) {
        if (provider == null) {
            return;
        }
        provider.showInterstitial();
    }

    /**
     * 展示激励视频广告
     */
    public static void showRewardedAd(Activity activity) {
        if (provider == null) {
            return;
        }
        provider.showRewardedAd();
    }

    /**
     * Providers call this right after starting or getting a rewarded ad, which closes canShowAd
     * for the next 30 seconds.
     */
    public static void setLastAdTimeMillis(long value) {
        lastAdTimeMillis = value;
    }
}
