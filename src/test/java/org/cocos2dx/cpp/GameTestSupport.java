package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.IronSource;
import com.pelredex.bubble.shooter.ad.AdManager;
import com.pelredex.bubble.shooter.privacy.ConsentHelper;
import com.pelredex.bubble.shooter.utils.AnalyticsTracker;
import com.pelredex.bubble.shooter.utils.PreferenceStore;
import com.zeus.gmc.sdk.mobileads.mintmediation.MintAds;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kotlin.Lazy;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game screen as Android does and reads what the app wrote. Robolectric gives each test
 * a new application but keeps the app's static state, so reset() clears what outlives a test.
 */
final class GameTestSupport {
    private static final long DEVICE_TIME = Instant.parse("2026-12-16T12:00:00Z").toEpochMilli();

    private GameTestSupport() {
    }

    static void reset() throws ReflectiveOperationException {
        // Robolectric's clock starts near 0; a device's wall clock reads the date.
        SystemClock.setCurrentTimeMillis(DEVICE_TIME);
        ShadowLog.clear();
        Locale.setDefault(Locale.US);
        ShadowPaoPaoLongActivity.takeReceived();
        PaoPaoLongActivity.sObj = null;
        PaoPaoLongActivity.bInTollgate = false;
        setStatic(ConsentHelper.class, "sInstance", null);
        setStatic(PreferenceStore.class, "sInstance", null);
        setStatic(AdManager.class, "provider", null);
        setStatic(AdManager.class, "gdprConsent", null);
        AdManager.setLastAdTimeMillis(0);
        System.clearProperty(FirebaseRemoteConfig.FETCH_FILE_PROPERTY);
        MobileAds.noFill = false;
        AppLovinSdk.noFill = false;
        IronSource.noFill = false;
        MintAds.noFill = false;
        MintAds.initError = null;
    }

    /**
     * Starts the game screen with the Remote Config server sending these lines (key=value); with
     * none the fetch fails and the defaults stay. Consent, the fetch and ad init are done on return.
     */
    static ActivityController<PaoPaoLongActivity> start(String... remoteConfig) throws IOException {
        if (remoteConfig.length > 0) {
            Path file = Files.createTempFile("remote-config", ".properties");
            Files.write(file, List.of(remoteConfig));
            file.toFile().deleteOnExit();
            System.setProperty(FirebaseRemoteConfig.FETCH_FILE_PROPERTY, file.toString());
        }
        ActivityController<PaoPaoLongActivity> controller = Robolectric.buildActivity(PaoPaoLongActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The messages written under this tag, once the analytics worker has written its events.
     */
    static List<String> log(String tag) {
        flushAnalytics();
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Waits until AnalyticsTracker's worker has logged every event handed to it so far.
     */
    static void flushAnalytics() {
        try {
            Field field = AnalyticsTracker.class.getDeclaredField("executorLazy");
            field.setAccessible(true);
            ((ExecutorService) ((Lazy<?>) field.get(AnalyticsTracker.INSTANCE)).getValue()).submit(() -> { }).get();
        } catch (ReflectiveOperationException | InterruptedException | ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    static long count(String tag, String message) {
        return log(tag).stream().filter(line -> line.contains(message)).count();
    }

    /**
     * The Firebase Analytics events logged under this name, as their sorted parameters.
     */
    static List<String> events(String name) {
        String prefix = "logEvent " + name + " ";
        return log("FirebaseAnalytics").stream().filter(line -> line.startsWith(prefix))
                .map(line -> line.substring(prefix.length())).collect(Collectors.toList());
    }

    static Object getStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
