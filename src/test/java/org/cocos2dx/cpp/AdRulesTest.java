/*
 * Checks the timing and signalling rules beneath the ad providers on the simulated main looper,
 * whose clock idleFor advances: the 30-second load gate, quiet no-ops for an id no network
 * handles, Mint's and IronSource's readiness signals, AdMob's fixed retry schedule and AppLovin's
 * capped exponential back-off. It also checks how Mint's init result is classified and how its
 * impressions and events reach both EventReporter and Firebase Analytics. Each test resets shared
 * static state, then starts the game screen with the remote-config lines it needs.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.pelredex.bubble.shooter.R;
import com.pelredex.bubble.shooter.ad.AdManager;
import com.zeus.gmc.sdk.mobileads.mintmediation.MintAds;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.error.Error;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

/**
 * The rules the ad jobs rest on: load gates and retries, readiness signals, Mint's init results
 * and its events.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    /**
     * Idling exactly this long must still block a load, and one millisecond more must allow it.
     */
    private static final Duration THIRTY_SECONDS = Duration.ofSeconds(30);
    private static final Duration ONE_MILLISECOND = Duration.ofMillis(1);

    @Before
    public void setUp() throws ReflectiveOperationException {
        GameTestSupport.reset();
    }

    @Test
    public void canShowAdOnlyStrictlyMoreThanThirtySecondsAfterTheLastLoad() {
        // reset sets the last ad time to 0, so measured against the device clock the gate starts
        // open.
        assertTrue(AdManager.canShowAd());

        AdManager.setLastAdTimeMillis(ShadowSystem.currentTimeMillis());
        GameTestSupport.idleFor(THIRTY_SECONDS);
        // At exactly 30 000 ms elapsed canShowAd is still false, so the gate needs strictly more
        // than 30 s.
        assertFalse(AdManager.canShowAd());

        GameTestSupport.idleFor(ONE_MILLISECOND);
        assertTrue(AdManager.canShowAd());
    }

    @Test
    public void anIdThatNoNetworkHasMakesEveryAdCallReturnQuietly() throws Exception {
        // Id 1 is MI's enum code, yet no provider serves it, so the only report written is
        // ad_config.
        PaoPaoLongActivity activity = GameTestSupport.start("ad_sdk_config_id=1").get();

        PaoPaoLongActivity.showBannerGuangGao();
        PaoPaoLongActivity.initChaPingGuangGao(1);
        PaoPaoLongActivity.showChaPingGuangGao();
        PaoPaoLongActivity.initShiPinGuangGao();
        PaoPaoLongActivity.showShiPinGuangGao();
        PaoPaoLongActivity.finishLevel("1");
        GameTestSupport.idle();

        assertFalse(PaoPaoLongActivity.isVideoAdReady());
        assertEquals(List.of(), ShadowPaoPaoLongActivity.takeReceived());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_container_banner)).getChildCount());
        assertEquals(List.of("ad_config {adConfig=1}"), GameTestSupport.log("EventReporter"));
    }

    @Test
    public void mintGatesRewardedLoadsAndSignalsAnAlreadyAvailableVideo() throws Exception {
        GameTestSupport.start("ad_sdk_config_id=0");
        // The first call passes the gate, reports isReady=false and loads; initShiPinSuccess
        // arrives once the looper runs the load.
        PaoPaoLongActivity.initShiPinGuangGao();
        GameTestSupport.idle();
        assertEquals(List.of("initShiPinSuccess"), ShadowPaoPaoLongActivity.takeReceived());

        GameTestSupport.idleFor(THIRTY_SECONDS);
        PaoPaoLongActivity.initShiPinGuangGao();
        // Exactly 30 s later the call is gated: no callback and no second ad_rewarded_expose.
        assertEquals(List.of(), ShadowPaoPaoLongActivity.takeReceived());
        assertEquals(1, GameTestSupport.count("EventReporter", "ad_rewarded_expose"));

        GameTestSupport.idleFor(ONE_MILLISECOND);
        PaoPaoLongActivity.initShiPinGuangGao();
        // Past the gate the video is already loaded, so initShiPinSuccess arrives without idling
        // and the report says isReady=true.
        assertEquals(List.of("initShiPinSuccess"), ShadowPaoPaoLongActivity.takeReceived());
        // subList(2, 6) skips the ad_config line and Mint's init-result line.
        assertEquals(List.of("ad_rewarded_expose {sceneStr=RewardVideo}",
                "ad_rewarded_ready {sceneStr=load, isReady=false}",
                "ad_rewarded_expose {sceneStr=RewardVideo}",
                "ad_rewarded_ready {sceneStr=load, isReady=true}"), GameTestSupport.log("EventReporter").subList(2, 6));
    }

    @Test
    public void ironSourceSignalsAnAvailableVideoOnlyOutsideTheGate() throws Exception {
        GameTestSupport.start("ad_sdk_config_id=3");
        // IronSource signals its video during start with no explicit load call.
        assertEquals(List.of("initShiPinSuccess"), ShadowPaoPaoLongActivity.takeReceived());

        PaoPaoLongActivity.initShiPinGuangGao();
        GameTestSupport.idleFor(THIRTY_SECONDS);
        // The call made right after start falls inside the gate, so even 30 s of idling brings no
        // callback.
        assertEquals(List.of(), ShadowPaoPaoLongActivity.takeReceived());

        GameTestSupport.idleFor(ONE_MILLISECOND);
        PaoPaoLongActivity.initShiPinGuangGao();
        GameTestSupport.idle();
        assertEquals(List.of("initShiPinSuccess"), ShadowPaoPaoLongActivity.takeReceived());
    }

    @Test
    public void adMobRetriesANoFillEveryFifteenSecondsTenTimesUntilAFreshCall() throws Exception {
        // noFill makes every AdMob load fail; start alone issues the first rewarded request, since
        // the default id 4 selects AdMob.
        MobileAds.noFill = true;
        GameTestSupport.start();
        assertEquals(1, rewardedNoFills());

        // The retry fires at exactly 15 000 ms: still one failure at 14 999, the second at 15 000.
        GameTestSupport.idleFor(Duration.ofMillis(14_999));
        assertEquals(1, rewardedNoFills());
        GameTestSupport.idleFor(ONE_MILLISECOND);
        assertEquals(2, rewardedNoFills());

        GameTestSupport.idleFor(Duration.ofSeconds(15 * 20));
        // 300 s would allow 20 retries, yet the count stops at 11: the first attempt plus 10
        // retries.
        assertEquals(11, rewardedNoFills());

        PaoPaoLongActivity.initShiPinGuangGao();
        GameTestSupport.idle();
        // A fresh call tries once at once (12) and restarts the ten-retry budget, reaching 22.
        assertEquals(12, rewardedNoFills());
        GameTestSupport.idleFor(Duration.ofSeconds(15 * 20));
        assertEquals(22, rewardedNoFills());

        MobileAds.noFill = false;
        PaoPaoLongActivity.initShiPinGuangGao();
        GameTestSupport.idle();
        assertEquals(List.of("initShiPinSuccess"), ShadowPaoPaoLongActivity.takeReceived());
    }

    @Test
    public void appLovinBacksOffTwoToTheMinOfSixAndTheFailuresSoFarSeconds() throws Exception {
        AppLovinSdk.noFill = true;
        GameTestSupport.start("ad_sdk_config_id=5");

        // Interstitial and rewarded failures share one counter: 1, 2, 3 ... give 2, 4, 8 ... 64 s.
        List<Integer> interstitialFailures = new ArrayList<>();
        List<Integer> rewardedFailures = new ArrayList<>();
        // Sampling once per simulated second for 150 s records the second at which each new
        // failure first appears.
        for (int second = 0; second <= 150; second++) {
            addIfNew(interstitialFailures, second, GameTestSupport.count(AppLovinSdk.TAG, "INTER YOUR_MAX_INTERSTITIAL_AD_UNIT_ID: no fill"));
            addIfNew(rewardedFailures, second, GameTestSupport.count(AppLovinSdk.TAG, "REWARDED YOUR_MAX_REWARDED_AD_UNIT_ID: no fill"));
            GameTestSupport.idleFor(Duration.ofSeconds(1));
        }

        // Each failure raises the shared counter n and waits 2^min(6, n) s: interstitial gets n =
        // 1, 3, 5, 7 (2, 8, 32, 64 s), rewarded gets n = 2, 4, 6, 8 (4, 16, 64, 64 s).
        assertEquals(List.of(0, 2, 10, 42, 106), interstitialFailures);
        assertEquals(List.of(0, 4, 20, 84, 148), rewardedFailures);
    }

    @Test
    public void mintInitLogsSuccessAndTreatsOnlyError121AsAFailure() throws Exception {
        GameTestSupport.start("ad_sdk_config_id=0");
        // Index 1 follows the ad_config line; a successful init is reported with errorCode -1.
        assertEquals("init_success {errorCode=-1}", GameTestSupport.log("EventReporter").get(1));

        GameTestSupport.reset();
        // Only code 121 is reported as init_failed and sets the init_active user property to
        // false.
        MintAds.initError = new Error(121, "init failed");
        GameTestSupport.start("ad_sdk_config_id=0");
        assertEquals("init_failed {errorCode=121}", GameTestSupport.log("EventReporter").get(1));
        assertEquals(List.of("{errorCode=121}"), GameTestSupport.events("init_failed"));
        assertTrue(GameTestSupport.log("FirebaseAnalytics").contains("setUserProperty init_active=false"));

        GameTestSupport.reset();
        // Any other code, here 5, still counts as success and is passed on as its errorCode.
        MintAds.initError = new Error(5, "network error");
        GameTestSupport.start("ad_sdk_config_id=0");
        assertEquals("init_success {errorCode=5}", GameTestSupport.log("EventReporter").get(1));
        assertEquals(List.of("{errorCode=5}"), GameTestSupport.events("init_success"));
        assertTrue(GameTestSupport.log("FirebaseAnalytics").contains("setUserProperty init_active=true"));
    }

    @Test
    public void eachMintImpressionIsLoggedWithItsRevenue() throws Exception {
        // ad_banner_id=301 becomes the banner impression's ad_unit_name; the rewarded impression
        // uses its scene name.
        GameTestSupport.start("ad_sdk_config_id=0", "ad_banner_id=301");

        PaoPaoLongActivity.showBannerGuangGao();
        PaoPaoLongActivity.initShiPinGuangGao();
        GameTestSupport.idle();
        PaoPaoLongActivity.showShiPinGuangGao();
        GameTestSupport.idle();

        assertEquals(List.of("{ad_format=Banner, ad_source=Mint, ad_unit_name=301, currency=USD, value=0.0}",
                "{ad_format=RewardedVideo, ad_source=Mint, ad_unit_name=RewardedVideo, currency=USD, value=0.0}"),
                GameTestSupport.events("ad_impression"));
    }

    @Test
    public void mintAdEventsReachBothSinksWithANullSceneAsNullAndAsEmpty() throws Exception {
        GameTestSupport.start("ad_sdk_config_id=0");

        PaoPaoLongActivity.initChaPingGuangGao(1);
        GameTestSupport.idle();
        PaoPaoLongActivity.showChaPingGuangGao();
        GameTestSupport.idle();

        List<String> reported = GameTestSupport.log("EventReporter");
        // EventReporter writes a null scene as the text null, while the Firebase event carries an
        // empty sceneStr.
        assertTrue(reported.contains("ad_interstitial_show {sceneStr=null}"));
        assertTrue(reported.contains("ad_interstitial_close {sceneStr=null}"));
        assertTrue(reported.contains("interstitial_scene_ready {sceneStr=show, isReady=true}"));
        assertEquals(List.of("{sceneStr=}"), GameTestSupport.events("ad_interstitial_show"));
        assertEquals(List.of("{sceneStr=}"), GameTestSupport.events("ad_interstitial_close"));
        // Firebase parameters are listed sorted by key, so isReady comes before sceneStr.
        assertEquals(List.of("{isReady=false, sceneStr=load}", "{isReady=true, sceneStr=show}"),
                GameTestSupport.events("interstitial_scene_ready"));
    }

    private static void addIfNew(List<Integer> failures, int second, long count) {
        // Adds the current second once for each failure not yet recorded, so failures within one
        // sampled second all get that second.
        while (failures.size() < count) {
            failures.add(second);
        }
    }

    private static long rewardedNoFills() {
        return GameTestSupport.count("MobileAds", "rewarded YOUR_ADMOB_REWARDED_AD_UNIT_ID: no fill");
    }
}
