/*
 * Checks, under Robolectric, that PaoPaoLongActivity's static level calls each log one event
 * carrying the level, and that startLevel sets bInTollgate while exitLevel, failLevel and
 * finishLevel clear it. It also checks that only finishLevel leads to a shown interstitial, and
 * that a null level sets the flag but logs nothing. Before each test, setUp calls
 * GameTestSupport.reset and then start.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelAnalyticsTest {

    @Before
    public void setUp() throws Exception {
        GameTestSupport.reset();
        GameTestSupport.start();
    }

    @Test
    public void eachLevelEventIsLoggedWithItsLevelAndSetsOrClearsTheTollgateFlag() {
        PaoPaoLongActivity.startLevel("7");
        assertTrue(PaoPaoLongActivity.bInTollgate);
        PaoPaoLongActivity.exitLevel("7");
        assertFalse(PaoPaoLongActivity.bInTollgate);
        PaoPaoLongActivity.startLevel("8");
        PaoPaoLongActivity.failLevel("8");
        assertFalse(PaoPaoLongActivity.bInTollgate);
        PaoPaoLongActivity.startLevel("9");
        PaoPaoLongActivity.finishLevel("9");
        assertFalse(PaoPaoLongActivity.bInTollgate);

        // Events are expected in call order, each in the form a map's toString gives with the
        // single key level. Levels 7, 8 and 9 were all started, so startLevel holds three entries,
        // while each other event holds one.
        assertEquals(List.of("{level=7}", "{level=8}", "{level=9}"), GameTestSupport.events("startLevel"));
        assertEquals(List.of("{level=7}"), GameTestSupport.events("exitLevel"));
        assertEquals(List.of("{level=8}"), GameTestSupport.events("failLevel"));
        assertEquals(List.of("{level=9}"), GameTestSupport.events("finishLevel"));
    }

    @Test
    public void onlyAFinishedLevelShowsAnInterstitial() {
        // Exit and fail come first, with no finish before them. A zero count afterwards therefore
        // shows that neither call led to a shown interstitial.
        PaoPaoLongActivity.exitLevel("1");
        PaoPaoLongActivity.failLevel("1");
        GameTestSupport.idle();
        assertEquals(0, GameTestSupport.count("MobileAds", "INTERSTITIAL_AD_UNIT_ID shown"));

        PaoPaoLongActivity.finishLevel("1");
        GameTestSupport.idle();
        // Level 1 already failed above, yet finishing it must still bring exactly one shown
        // interstitial.
        assertEquals(1, GameTestSupport.count("MobileAds", "INTERSTITIAL_AD_UNIT_ID shown"));
    }

    @Test
    public void aNullLevelLogsNothingButStillSetsTheFlag() {
        PaoPaoLongActivity.startLevel(null);

        assertTrue(PaoPaoLongActivity.bInTollgate);
        // List.of() is empty, so the null level must add no startLevel entry, although the flag
        // checked above was still set.
        assertEquals(List.of(), GameTestSupport.events("startLevel"));
    }
}
