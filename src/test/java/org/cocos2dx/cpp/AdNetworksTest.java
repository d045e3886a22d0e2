/*
 * Runs the same four ad scenarios once for each network id that remote config can select, driving
 * the game's static JNI entry points and reading the device log. Each parameter row gives the id
 * sent as ad_sdk_config_id plus that network's expectations: the banner's view class, the tag and
 * message that mark an interstitial as shown, and flags for reloading after a reward, forwarding
 * pause and resume, and keeping the banner after destroy. setUp resets the shared static state
 * before starting the screen, so each case begins from a fresh fetch and ad init.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.pelredex.bubble.shooter.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.android.controller.ActivityController;

/**
 * Banner, interstitial, rewarded video and lifecycle through the game's entry points, for each
 * network that remote config can pick.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AdNetworksTest {
    private final int networkId;
    private final Class<? extends View> bannerType;
    private final String logTag;
    private final String interstitialShown;
    private final boolean reloadsAfterReward;
    private final boolean passesLifecycleOn;
    private final boolean keepsBannerOnDestroy;

    private ActivityController<PaoPaoLongActivity> game;

    /**
     * {0} names each run after the row's label, which the constructor receives but does not keep.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> networks() {
        // Columns: label, network id, banner class, log tag, interstitial-shown message,
        // reloadsAfterReward, passesLifecycleOn, keepsBannerOnDestroy; id 1 has no row, and
        // AdRulesTest shows every ad call is a no-op for it.
        return List.of(
                new Object[] {"Mint", 0, TextView.class, "MintHelper", "onInterstitialAdShowed", false, true, false},
                new Object[] {"IronSource", 3, IronSourceBannerLayout.class, "IronSource", "interstitial shown", true, true, false},
                new Object[] {"AdMob", 4, AdView.class, "MobileAds", "INTERSTITIAL_AD_UNIT_ID shown", true, false, false},
                new Object[] {"AppLovin MAX", 5, MaxAdView.class, "AppLovinSdk", "INTERSTITIAL_AD_UNIT_ID shown", true, false, true});
    }

    public AdNetworksTest(String name, int networkId, Class<? extends View> bannerType, String logTag,
            String interstitialShown, boolean reloadsAfterReward, boolean passesLifecycleOn, boolean keepsBannerOnDestroy) {
        this.networkId = networkId;
        this.bannerType = bannerType;
        this.logTag = logTag;
        this.interstitialShown = interstitialShown;
        this.reloadsAfterReward = reloadsAfterReward;
        this.passesLifecycleOn = passesLifecycleOn;
        this.keepsBannerOnDestroy = keepsBannerOnDestroy;
    }

    @Before
    public void setUp() throws Exception {
        // Must run first: static fields such as AdManager's provider outlive a test and would
        // otherwise keep the previous row's network.
        GameTestSupport.reset();
        game = GameTestSupport.start("ad_sdk_config_id=" + networkId);
    }

    @Test
    public void bannerShowsInTheBannerContainer() {
        // The banner height is 50 dp for every network, converted with the activity's own dp2px.
        assertEquals(PaoPaoLongActivity.dp2px(game.get(), 50), PaoPaoLongActivity.getBannerHeight());

        PaoPaoLongActivity.showBannerGuangGao();
        GameTestSupport.idle();

        FrameLayout container = game.get().findViewById(R.id.ad_container_banner);
        // The container must hold exactly one view, of the row's banner class, with a visible "Ad"
        // label somewhere inside it.
        assertEquals(1, container.getChildCount());
        assertEquals(bannerType, container.getChildAt(0).getClass());
        assertTrue(placeholderIn(container).isShown());
    }

    @Test
    public void interstitialShowsWhenAskedAndWhenALevelIsFinished() {
        PaoPaoLongActivity.initChaPingGuangGao(1);
        GameTestSupport.idle();
        PaoPaoLongActivity.showChaPingGuangGao();
        GameTestSupport.idle();
        assertEquals(1, GameTestSupport.count(logTag, interstitialShown));

        // A second load precedes finishLevel, whose own show must raise the count of matching
        // lines from 1 to 2.
        PaoPaoLongActivity.initChaPingGuangGao(1);
        GameTestSupport.idle();
        PaoPaoLongActivity.finishLevel("1");
        GameTestSupport.idle();
        assertEquals(2, GameTestSupport.count(logTag, interstitialShown));
    }

    @Test
    public void rewardedVideoIsSignalledThenRewardsOnce() {
        PaoPaoLongActivity.initShiPinGuangGao();
        GameTestSupport.idle();
        // takeReceived drains the received callbacks, so the later comparison sees only what the
        // show produced.
        assertTrue(ShadowPaoPaoLongActivity.takeReceived().contains("initShiPinSuccess"));
        assertTrue(PaoPaoLongActivity.isVideoAdReady());

        PaoPaoLongActivity.showShiPinGuangGao();
        GameTestSupport.idle();

        // Rows that reload after a reward also signal the next video, e.g. IronSource expects
        // [getReward, initShiPinSuccess] while Mint expects only [getReward].
        assertEquals(reloadsAfterReward ? List.of("getReward", "initShiPinSuccess") : List.of("getReward"),
                ShadowPaoPaoLongActivity.takeReceived());
    }

    @Test
    public void pauseResumeAndDestroyReachTheNetwork() {
        PaoPaoLongActivity.showBannerGuangGao();
        GameTestSupport.idle();
        FrameLayout container = game.get().findViewById(R.id.ad_container_banner);

        // One pause, one resume and one destroy, so each forwarded lifecycle message is expected
        // exactly once or not at all.
        game.pause().resume().destroy();
        GameTestSupport.idle();

        String activity = PaoPaoLongActivity.class.getSimpleName();
        // Mint writes lifecycle lines under MintAds instead of its row tag MintHelper; every other
        // row uses one tag for both.
        String lifecycleTag = networkId == 0 ? "MintAds" : logTag;
        assertEquals(passesLifecycleOn ? 1 : 0, GameTestSupport.count(lifecycleTag, "onPause " + activity));
        assertEquals(passesLifecycleOn ? 1 : 0, GameTestSupport.count(lifecycleTag, "onResume " + activity));
        // Only the MAX row expects the labelled banner to remain in the container after destroy.
        assertEquals(keepsBannerOnDestroy, placeholderIn(container) != null);
    }

    /**
     * The stand-in banner's "Ad" bar inside this view, or null.
     */
    private static TextView placeholderIn(View view) {
        // contentEquals compares the text as a CharSequence, which need not be a String.
        if (view instanceof TextView && "Ad".contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first, returning the first match in child order.
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView placeholder = placeholderIn(group.getChildAt(i));
                if (placeholder != null) {
                    return placeholder;
                }
            }
        }
        return null;
    }
}
