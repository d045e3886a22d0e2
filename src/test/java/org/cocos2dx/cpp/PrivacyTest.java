/*
 * Checks the privacy flow under Robolectric in two tests. The first checks whether the privacy
 * button should show, both before any activity exists and after one is set up. The second checks
 * that a choice made in the privacy form is stored and is read back when the game starts again.
 * That test reads AdManager's static gdprConsent by name through GameTestSupport.getStatic and
 * expects it to go from true to false once the form's negative button is pressed.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;

import com.pelredex.bubble.shooter.ad.AdManager;
import com.pelredex.bubble.shooter.privacy.ConsentHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    @Before
    public void setUp() throws ReflectiveOperationException {
        // Only reset runs here. Unlike LevelAnalyticsTest, start is not called, so the first test
        // begins with no game started and the second starts the game itself.
        GameTestSupport.reset();
    }

    @Test
    public void thePrivacyButtonShowsBeforeAnyActivityAndThenAsConsentSays() {
        // This call comes before any activity is built, so the static method must answer without
        // one, and true is expected.
        assertTrue(PaoPaoLongActivity.shouldDisplayPrivacySettingButton());

        // setup drives the new activity through create, start and resume. ConsentHelper must then
        // report that privacy options are required, and the button must still show.
        PaoPaoLongActivity activity = Robolectric.buildActivity(PaoPaoLongActivity.class).setup().get();
        assertTrue(ConsentHelper.getInstance(activity).isPrivacyOptionsRequired());
        assertTrue(PaoPaoLongActivity.shouldDisplayPrivacySettingButton());
    }

    @Test
    public void aChoiceInThePrivacyFormIsStoredAndReadAtTheNextStart() throws Exception {
        GameTestSupport.start();
        assertEquals(Boolean.TRUE, GameTestSupport.getStatic(AdManager.class, "gdprConsent"));

        PaoPaoLongActivity.showPrivacySettingDialog();
        GameTestSupport.idle();
        // The dialog is taken after idle, as the latest AlertDialog that Robolectric recorded, and
        // it must be showing.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // The negative button must close the form and store the expected IABTCF_PurposeConsents
        // string in the default shared preferences.
        form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameTestSupport.idle();

        assertFalse(form.isShowing());
        assertEquals("00000000000", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("IABTCF_PurposeConsents", null));
        // A second start must read the stored choice back, which turns gdprConsent false.
        GameTestSupport.start();
        assertEquals(Boolean.FALSE, GameTestSupport.getStatic(AdManager.class, "gdprConsent"));
    }
}
