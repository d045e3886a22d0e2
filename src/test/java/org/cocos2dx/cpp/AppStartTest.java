/*
 * Boots the real application class and game activity under Robolectric and checks start-up
 * effects: the default remote config selecting AdMob (id 4), the banner container placed in the
 * window, Adjust attribution and session callbacks, and a single install-referrer read. Each test
 * resets static state first, as the other game tests do.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.pelredex.bubble.shooter.R;
import com.pelredex.bubble.shooter.ad.AdManager;
import com.pelredex.bubble.shooter.ad.AdMobProvider;
import com.pelredex.bubble.shooter.utils.PreferenceStore;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The app's start as Android runs it: MyApplication, then the game screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static final String ORGANIC_REFERRER = "referrerUrl: utm_source=google-play&utm_medium=organic";

    @Before
    public void setUp() throws ReflectiveOperationException {
        GameTestSupport.reset();
    }

    @Test
    public void appStartsAndPicksTheNetworkFromTheRemoteConfigDefaults() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Before any activity starts the banner height reads 0.
        assertEquals(0, PaoPaoLongActivity.getBannerHeight());

        PaoPaoLongActivity activity = GameTestSupport.start().get();

        assertSame(activity, PaoPaoLongActivity.sObj);
        View banner = activity.findViewById(R.id.ad_container_banner);
        // The banner container sits two levels below the window's decor view.
        assertSame(activity.getWindow().getDecorView(), banner.getParent().getParent());
        assertEquals(List.of("ad_config {adConfig=4}"), GameTestSupport.log("EventReporter"));
        // Reads AdManager's private provider field; with no fetched config the default id 4 gives
        // AdMobProvider.
        assertEquals(AdMobProvider.class, GameTestSupport.getStatic(AdManager.class, "provider").getClass());
    }

    @Test
    public void adjustAttributionIsLoggedAndItsTrackerNameStored() throws Exception {
        GameTestSupport.start();

        // Read straight from PreferenceStore's file, where MyApplication stores the tracker name
        // under TN_KEY.
        assertEquals("Organic", RuntimeEnvironment.getApplication()
                .getSharedPreferences(PreferenceStore.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(MyApplication.TN_KEY, null));
        List<String> attributions = GameTestSupport.events("adjust_attribution");
        assertEquals(1, attributions.size());
        assertTrue(attributions.get(0).contains("network=Organic, trackerName=Organic"));
    }

    @Test
    public void everyResumeAndPauseReachesAdjust() throws Exception {
        ActivityController<PaoPaoLongActivity> game = GameTestSupport.start();

        // setup already resumed once, so one more resume makes 2 and two pauses make 2, while the
        // session starts only once.
        game.pause().resume().pause();

        assertEquals(2, GameTestSupport.count("Adjust", "onResume"));
        assertEquals(2, GameTestSupport.count("Adjust", "onPause"));
        assertEquals(1, GameTestSupport.count("Adjust", "session started"));
    }

    @Test
    public void installReferrerIsReadOnceAndTheConnectionEnded() throws Exception {
        GameTestSupport.start();

        assertEquals(1, GameTestSupport.count("MyApplication", ORGANIC_REFERRER));
        // One unbound connection shows the referrer client connected and was then ended, with the
        // referrer URL logged once.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    @Config(application = MyApplication.class)
    public void withoutThePlayStoreNoReferrerIsRead() throws Exception {
        GameTestSupport.start();

        assertEquals(0, GameTestSupport.count("MyApplication", "referrerUrl"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
