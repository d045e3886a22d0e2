package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelredex.bubble.shooter.ad.AdManager;
import com.pelredex.bubble.shooter.ad.AdMobProvider;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        GameTestSupport.reset();
    }

    @Test
    public void appStartsAndPicksTheNetworkFromTheRemoteConfigDefaults() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

        PaoPaoLongActivity activity = GameTestSupport.start().get();

        assertSame(activity, PaoPaoLongActivity.sObj);
        assertEquals(List.of("ad_config {adConfig=4}"), GameTestSupport.log("EventReporter"));
        assertEquals(AdMobProvider.class, GameTestSupport.getStatic(AdManager.class, "provider").getClass());
    }
}
