/*
 * Checks what the game screen does before ad init: remote-config values, fetched from the
 * simulated server or left at their defaults, reach AdManager and the Analytics user properties;
 * an installation auth token arrives; and the GDPR consent flag comes from the stored IAB TCF
 * purpose-1 choice, or else from the default locale. Each test resets static state and the locale
 * to US first.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.pelredex.bubble.shooter.ad.AdManager;
import com.pelredex.bubble.shooter.ad.AppLovinProvider;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game screen's start: remote config, the installation token, and consent before ad init.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    @Before
    public void setUp() throws ReflectiveOperationException {
        GameTestSupport.reset();
    }

    @Test
    public void fetchedRemoteConfigValuesReachAdInit() throws Exception {
        // Each string becomes one key=value line returned by the simulated Remote Config server.
        GameTestSupport.start("ad_sdk_config_id=5", "key_channel=IronSourceMediation", "key_init_retry=true",
                "ad_banner_id=301");

        assertEquals(List.of("ad_config {adConfig=5}"), GameTestSupport.log("EventReporter"));
        // Id 5 selects AppLovinProvider, matching AdNetworkType.MAX.
        assertEquals(AppLovinProvider.class, GameTestSupport.getStatic(AdManager.class, "provider").getClass());
        assertEquals(List.of("{adConfig=5}"), GameTestSupport.events("ad_config"));
        assertTrue(GameTestSupport.log("FirebaseAnalytics").containsAll(List.of("setUserProperty ad_config=5",
                "setUserProperty channel=IronSourceMediation", "setUserProperty init_retry=true",
                "setUserProperty banner_id=301")));
        // The update line appears once here and not at all when the fetch fails.
        assertEquals(1, GameTestSupport.count("PaoPaoLongActivity", "Config params updated: true"));
    }

    @Test
    public void afterAFailedFetchTheFieldsAreReReadFromTheDefaults() throws Exception {
        GameTestSupport.start();

        // With no lines the fetch fails, and the user properties still come from the defaults: id
        // 4, empty channel, no retry, banner 253.
        assertEquals(0, GameTestSupport.count("PaoPaoLongActivity", "Config params updated"));
        assertTrue(GameTestSupport.log("FirebaseAnalytics").containsAll(List.of("setUserProperty ad_config=4",
                "setUserProperty channel=", "setUserProperty init_retry=false", "setUserProperty banner_id=253")));
    }

    @Test
    public void anInstallationTokenIsReceived() throws Exception {
        GameTestSupport.start();

        assertEquals(List.of("Installation auth token received"), GameTestSupport.log("Installations"));
    }

    @Test
    public void aStoredConsentChoiceBeatsTheLocale() throws Exception {
        // The first character is purpose 1, so all zeros means no consent even under the US
        // locale.
        storeConsent("00000000000");
        GameTestSupport.start();
        assertEquals(Boolean.FALSE, GameTestSupport.getStatic(AdManager.class, "gdprConsent"));

        GameTestSupport.reset();
        // A German locale alone would give no consent, yet the stored 1 wins.
        Locale.setDefault(Locale.GERMANY);
        storeConsent("11111111111");
        GameTestSupport.start();
        assertEquals(Boolean.TRUE, GameTestSupport.getStatic(AdManager.class, "gdprConsent"));
    }

    @Test
    public void withNoStoredChoiceAnEeaLocaleGivesNoConsentAndAnyOtherGivesConsent() throws Exception {
        // With no stored choice an EEA locale gives false, and ad init still runs and reports id
        // 4.
        Locale.setDefault(Locale.GERMANY);
        GameTestSupport.start();
        assertEquals(Boolean.FALSE, GameTestSupport.getStatic(AdManager.class, "gdprConsent"));
        assertEquals(List.of("ad_config {adConfig=4}"), GameTestSupport.log("EventReporter"));

        // Norway is in the EEA but not the EU.
        GameTestSupport.reset();
        Locale.setDefault(new Locale("nb", "NO"));
        GameTestSupport.start();
        assertEquals(Boolean.FALSE, GameTestSupport.getStatic(AdManager.class, "gdprConsent"));

        GameTestSupport.reset();
        Locale.setDefault(Locale.US);
        GameTestSupport.start();
        assertEquals(Boolean.TRUE, GameTestSupport.getStatic(AdManager.class, "gdprConsent"));
    }

    private static void storeConsent(String purposeConsents) {
        // commit writes synchronously, so the choice is in place before the screen starts and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IABTCF_PurposeConsents", purposeConsents).commit();
    }
}
