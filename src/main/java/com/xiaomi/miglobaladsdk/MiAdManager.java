/*
 * Static entry point that starts the ad SDK and keeps its process-wide state. Every
 * applicationInit overload funnels into the six-argument version. That version validates its
 * arguments, requires that setGDPRConsent was called, stores the application context, app id and
 * config key, then hands advertising-id setup and initSdk to a Runnable passed to
 * com.xiaomi.utils.c.a. initSdk starts the loader with a callback that sets the volatile
 * initialized flag and forwards completion, then starts crash monitoring, mediation config, the
 * process manager and the common components. Static getters expose the stored values to the rest
 * of the SDK.
 */
package com.xiaomi.miglobaladsdk;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.miui.zeus.utils.b_2;
import com.xiaomi.ad.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.miglobaladsdk.a.a.f;
import com.xiaomi.miglobaladsdk.loader.g;
import com.xiaomi.miglobaladsdk.loader.i;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;
import com.xiaomi.utils.network.OkHttpClientHolder;

public abstract class MiAdManager {

    private static Context appContext;
    private static String appId;
    /**
     * Default key, replaced only when applicationInit gets a non-empty key; the value persists
     * across later init calls.
     */
    private static String configKey = "miglobaladsdk_commonapp";
    private static String appVersionCode;
    /**
     * Boxed so that null means consent was never set; applicationInit stops early while it is
     * null.
     */
    private static Boolean gdprConsent;
    /**
     * volatile so a write from the loader's completion callback is seen by any thread calling
     * isInitialized.
     */
    private static volatile boolean initialized = false;

    public static void applicationInit(Context context, String appId, SdkInitializationListener listener) {
        // Passes "" so the default or previously set config key is kept.
        MiAdManager.applicationInit(context, appId, "", null, listener);
    }

    public static void applicationInit(Context context, String appId, String configKey,
                                       SdkInitializationListener listener) {
        MiAdManager.applicationInit(context, appId, configKey, null, false, listener);
    }

    public static void applicationInit(Context context, String appId, i loaderConfig,
                                       SdkInitializationListener listener) {
        MiAdManager.applicationInit(context, appId, "", loaderConfig, listener);
    }

    public static void applicationInit(Context context, String appId, String configKey,
                                       i loaderConfig,
                                       SdkInitializationListener listener) {
        MiAdManager.applicationInit(context, appId, configKey, loaderConfig, false, listener);
    }

    public static void applicationInit(Context context, String appId, String configKey,
                                       boolean useCrashMonitor,
                                       SdkInitializationListener listener) {
        MiAdManager.applicationInit(context, appId, configKey, null, useCrashMonitor,
                listener);
    }

    public static void applicationInit(final Context context, final String appId, String key,
                                       final i loaderConfig,
                                       final boolean useCrashMonitor,
                                       final SdkInitializationListener listener) {
        try {
            // This exception is caught below and only logged, so the caller sees nothing and the
            // listener is never called.
            if (TextUtils.isEmpty(appId) || context == null) {
                throw new IllegalArgumentException("Context or AppId cannot be null or empty");
            }

            // Precondition: setGDPRConsent must run first; otherwise this returns after a debug
            // log without touching any state or calling the listener.
            if (gdprConsent == null) {
                MLog.d("MiAdManager", "init failed please call method setGDPRConsent()");
                return;
            }
            // Stores the application context rather than the argument, so a short-lived context is
            // not held in a static field.
            appContext = context.getApplicationContext();
            Commons.setPersonalAd(appContext, gdprConsent);

            OkHttpClientHolder.initialize(appContext);

            b.a(appContext);
            b_2.a(appContext);
            MLog.i("MiAdManager", "sdkVersion: " + b.a.toString());

            MiAdManager.appId = appId;
            // An empty key keeps the current configKey, e.g. "miglobaladsdk_commonapp" on first
            // init.
            if (!TextUtils.isEmpty(key)) {
                configKey = key;
            }

            // appId and configKey are assigned before this Runnable is handed off, so getters
            // already return them while initSdk is pending. initSdk still receives the original
            // context, while its later steps use appContext.
            com.xiaomi.utils.c.a(new Runnable() {
                @Override
                public void run() {
                    AdvertisingIdHelper.getInstance().initAdvertising();
                    initSdk(context, loaderConfig, useCrashMonitor, listener);
                }
            });
        } catch (Exception e) {
            MLog.e("MiAdManager", "Init sdk error", e);
        }
    }

    private static boolean initSdk(final Context context, i loaderConfig,
                                   boolean useCrashMonitor,
                                   final SdkInitializationListener listener) {
        // When ad tracking is limited and com.xiaomi.utils.a_2.b() returns 0, the loader never
        // starts, initialized stays false and the listener is never called; the false result is
        // ignored by the Runnable.
        if (AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabled() && com.xiaomi.utils.a_2.b() == 0) {
            MLog.e("MiAdManager", "Google adTracking limit");
            return false;
        }

        com.xiaomi.miglobaladsdk.loader.a_2.a().a(context, loaderConfig == null ? null : loaderConfig.a(),
                new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        // The flag is set before the listener runs, so the listener already sees
                        // isInitialized() return true.
                        initialized = true;
                        if (null != listener) {
                            listener.onInitializationFinished();
                        }
                    }
                });
        // These steps run right after the loader is started and do not wait for its completion
        // callback.
        initCrashMonitor(useCrashMonitor);
        MediationConfigProxySdk.init(appContext);
        initProcessManager(appContext);
        initCommonComponents(appContext);
        com.xiaomi.a.a_2.a();
        return true;
    }

    public static void setPersonalizedAdEnabled(boolean enabled) {
        Commons.setPersonalizedAdEnabled(enabled);
    }

    private static void initCrashMonitor(boolean useCrashMonitor) {
        MLog.w("MiAdManager", "initCrashMonitor: " + useCrashMonitor);
        if (!useCrashMonitor) {
            return;
        }
        // applicationInit has already called b_2.a with the same context; it is called again here
        // only when crash monitoring is enabled.
        b_2.a(appContext);
        com.miui.zeus.monitor.crash.b.a().a(b.b).a(false)
                .a(appContext, "MEDIATION");
    }

    /**
     * Null until applicationInit gets past its argument and consent checks.
     */
    public static Context getContext() {
        return appContext;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getConfigKey() {
        return configKey;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setAppVersionCode(String appVersionCode) {
        MiAdManager.appVersionCode = appVersionCode;
    }

    public static String getAppVersionCode() {
        return appVersionCode;
    }

    /**
     * Sets the same b.c value that isDebug returns and turns on MLog debug output.
     */
    public static void enableDebug() {
        b.c = true;
        MLog.setDebugOn(true);
    }

    public static void disenableOnlyMainProcess() {
        com.xiaomi.miglobaladsdk.a.b.a().b();
    }

    public static void onlyMainProcess() {
        com.xiaomi.miglobaladsdk.a.b.a().c();
    }

    public static boolean isDebug() {
        return b.c;
    }

    private static void initProcessManager(Context context) {
        com.xiaomi.miglobaladsdk.a.b.a().a(context);
        com.xiaomi.miglobaladsdk.a.b.a().a(false);
    }

    private static void initCommonComponents(Context context) {
        f.a().a(context);
        f.a().b();
    }

    public static void setDefaultConfig(String key, boolean v) {
        com.xiaomi.miglobaladsdk.a.b.a().a(key, v);
    }

    public static void addAdapterClass(String adapter, String clsName) {
        g.a().a(adapter, clsName);
    }

    /**
     * Only a later applicationInit passes this value to Commons.setPersonalAd, so changing it
     * after init updates just the stored field.
     */
    public static void setGDPRConsent(Boolean consent) {
        gdprConsent = consent;
    }
}
