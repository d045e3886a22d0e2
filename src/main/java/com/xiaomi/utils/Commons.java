/*
 * Collects static helpers for launching activities, reading device, locale and build facts, hex
 * and DES encoding, and personalised-ad consent. Every activity launch here funnels through
 * startActivity. While the keyguard is locked, it queues a one-shot PendingIntent instead of
 * starting the activity. A single ScreenReceiver is registered on the first deferral, fires the
 * queued intents on unlock and then unregisters itself. System properties are read by reflection
 * with defaults on failure, and consent combines a flag stored in private SharedPreferences with
 * an optional system setting read by reflection.
 */
package com.xiaomi.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.MiAdManager;

import java.lang.reflect.Method;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Holds only static members; its shared state is the pending-intent list, the request-code
 * counter, the cached MCC/MNC string, the receiver reference and the consent flag.
 */
public final class Commons {

    /**
     * Output length is the input rounded up to the next multiple of 8 bytes, because PKCS5 always
     * pads; for example, 13 bytes of data give 16 and 16 bytes give 24.
     */
    public static final String CIPHER_ALGORITHM = "DES/ECB/PKCS5Padding";

    private static final String TAG = "Commons";

    private static final String KEY_PERSONAL_AD = "key_personal_ad";
    private static final String PERSONAL_AD = "personal_ad_info";
    private static final String CHANNEL_MIUI = "miui";
    private static final String CHANNEL_GOOGLE_PLAY = "gp";
    private static final String ROM_ALPHA = "alpha";
    private static final String ROM_DEV = "development";
    private static final String ROM_STABLE = "stable";
    private static final String UNKNOWN_STR = "unknown";
    /**
     * Launch intents queued while the device is locked; every access synchronizes on this list,
     * which addPendingIntent fills and ScreenReceiver drains.
     */
    private static ArrayList<PendingIntent> pendingIntents = new ArrayList();
    /**
     * Each deferral increments before use, so the first request code is 666667. Distinct codes
     * stop PendingIntent.getActivity from matching and reusing an earlier entry for an equal
     * intent.
     */
    private static AtomicInteger requestCode = new AtomicInteger(666666);
    /**
     * Filled by initMNC_MNC; getMCC_MNC recomputes it whenever it is empty.
     */
    private static String MCC_MNC;

    /**
     * Volatile so that a write from one thread is seen by readers on other threads.
     */
    private static volatile boolean sIsPersonalizedAdEnabled = true;

    /**
     * Non-null exactly while the unlock receiver is registered; register and unregister both lock
     * the class and test it, so at most one registration exists.
     */
    private static ScreenReceiver screenReceiver = null;
    private static final String PKG_NAME_SYSTEMPROPERTIES = "android.os.SystemProperties";

    /**
     * Returns true when the intent was either started or queued, and false when anything threw.
     */
    public static boolean startActivity(final Context ctx, Intent intent) {
        boolean flag = false;
        try {
            if (!(ctx instanceof Activity)) {
                // A non-Activity context has no task to launch into, so FLAG_ACTIVITY_NEW_TASK is
                // added; without it the platform rejects the start.
                intent.addFlags(0x10000000);
            }
            KeyguardManager keyguardManager =
                    (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
            // A restricted keyguard means the activity would not be usable yet, so the intent
            // waits for unlock and still counts as success.
            if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()) {
                addPendingIntent(ctx, intent);
            } else {
                ctx.startActivity(intent);
            }
            flag = true;
        } catch (Throwable e) {

        }
        return flag;
    }


    /**
     * The add and the receiver registration happen under the list lock, so ScreenReceiver cannot
     * drain the list between them.
     */
    private static void addPendingIntent(Context ctx, Intent intent) {

        synchronized (pendingIntents) {
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx,
                    requestCode.addAndGet(1), intent, PendingIntent.FLAG_ONE_SHOT);
            pendingIntents.add(pendingIntent);
            registerScreenReceiver(ctx);
        }
    }

    /**
     * Registers through the passed context; screenReceiver keeps the same object so that
     * unregisterScreenReceiver can remove it.
     */
    private static synchronized void registerScreenReceiver(Context ctx) {
        if (null == screenReceiver) {
            screenReceiver = new ScreenReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            ctx.registerReceiver(screenReceiver, intentFilter);
        }
    }

    private static synchronized void unregisterScreenReceiver(Context ctx) {
        if (null != screenReceiver) {
            ctx.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    /**
     * Reacts only to ACTION_USER_PRESENT, sent when the user dismisses the keyguard, so queued
     * launches run right after unlock.
     */
    private static class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (!Intent.ACTION_USER_PRESENT.equals(action)) {
                return;
            }
            synchronized (pendingIntents) {
                try {
                    for (PendingIntent pendingIntent : pendingIntents) {
                        if (pendingIntent != null) {
                            pendingIntent.send();
                        }
                    }
                    // This runs only when every send succeeded; an exception skips the clear and
                    // the unregister, so the queue and the receiver stay in place for the next
                    // unlock.
                    pendingIntents.clear();
                    unregisterScreenReceiver(ctx);
                } catch (Exception e) {

                }
            }
        }
    }


    public static boolean isGooglePlayUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        if (url.startsWith("https://play.google.com")
                || url.startsWith("http://play.google.com")
                || url.startsWith("market:"))
            return true;
        return false;
    }

    public static void openGooglePlayByUrl(String url, Context context) {
        if (TextUtils.isEmpty(url)) return;
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }


    /**
     * Resolves the launch intent through the context from MiAdManager but starts it with the
     * caller's context; nothing happens if the package has no launcher entry.
     */
    public static void openApp(Context context, String packageName) {
        Context appContext = MiAdManager.getContext();
        PackageManager packageManager = appContext.getPackageManager();
        Intent intent = null;
        try {
            //通过包名启动进程
            intent = packageManager.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            MLog.e(TAG, "stackError", e);
        }
        if (intent != null) {
            startActivity(context, intent);
        }
    }


    /**
     * Without a deeplink, it falls back to openApp and returns true even if that launched nothing.
     * Otherwise, it reports whether the VIEW intent was started or queued.
     */
    public static boolean openAppByDeeplink(Context context, String packageName, String deeplink) {

        if (TextUtils.isEmpty(deeplink)) {
            openApp(context, packageName);
            return true;
        } else {
            return startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)));
        }
    }

    /**
     * Always recomputes and overwrites the cache; a null context returns an empty string and
     * leaves the cache untouched.
     */
    public static String initMNC_MNC(Context context) {
        if (context == null) {
            return "";
        }
        MCC_MNC = com.miui.zeus.utils.e.b.b(context);
        return MCC_MNC;
    }

    /**
     * An empty computed value is never reused, so each call retries until a non-empty one is
     * cached.
     */
    public static String getMCC_MNC(Context context) {
        if (!TextUtils.isEmpty(MCC_MNC)) {
            return MCC_MNC;
        } else {
            return initMNC_MNC(context);
        }
    }

    public static String getLanguage(Context context) {
        final Locale locale = getLocale(context);

        return locale != null ? locale.getLanguage() : null;
    }


    public static String getCountry(Context context) {
        final Locale locale = getLocale(context);

        return locale != null ? locale.getCountry() : null;
    }

    /**
     * Falls back to Locale.getDefault() whenever the context, its resources or the configuration
     * locale is missing, so the null branches in getLanguage and getCountry are not reached
     * through this method.
     */
    private static Locale getLocale(Context context) {
        Locale locale;

        if (context == null) {
            locale = Locale.getDefault();
        } else {
            Resources resources = context.getResources();

            if (resources != null) {
                Configuration config = resources.getConfiguration();

                locale = config != null ? config.locale : null;

                if (locale == null) {
                    locale = Locale.getDefault();
                }
            } else {
                locale = Locale.getDefault();
            }
        }
        return locale;
    }

    /**
     * SystemProperties is hidden from the public SDK, so get(key, default) is called reflectively;
     * any reflection failure returns defaultValue.
     */
    private static String getSystemVariable(final String property, String defaultValue) {
        try {
            Method method = Class.forName(PKG_NAME_SYSTEMPROPERTIES).getMethod("get", String.class, String.class);
            return (String) method.invoke(null, property, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns 0 when the package lookup throws, which looks the same as a real version code of 0.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            MLog.e(TAG, "stackError", e);
        }

        return 0;
    }

    public static String getAppPackageName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            MLog.e(TAG, "stackError", e);
        }

        return "";
    }

    /**
     * The key bytes are turned into a String with the platform default charset and then read as
     * hex. DESKeySpec needs at least 8 key bytes, so fewer than 16 hex characters make key
     * creation throw; bytes beyond 8 are ignored.
     */
    public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        Key k = keyGenerator(new String(key));
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    private static Key keyGenerator(String keyStr) throws Exception {
        byte keyValue[] = hexString2Bytes(keyStr);
        DESKeySpec keySpec = new DESKeySpec(keyValue);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(keySpec);
    }

    /**
     * Pairs characters high nibble first, so "1aF0" gives {0x1a, (byte)0xf0}. The loop runs size/2
     * times, so an odd trailing character is dropped.
     */
    public static byte[] hexString2Bytes(String src) {
        int size = src.length();
        byte[] ret = new byte[size / 2];
        for (int i = 0; i < size / 2; i++) {
            ret[i] = (byte) (parse(src.charAt(i * 2)) << 4 | parse(src.charAt(i * 2 + 1)));
        }
        return ret;
    }

    /**
     * Masking with 0xFF prints negative bytes as two unsigned digits, and single digits get a
     * leading '0', so {0x05, (byte)0xAB} gives "05ab". Null or empty input returns null, not "".
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        if ((b != null) && (b.length > 0)) {
            for (int i = 0; i < b.length; i++) {
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            return sb.toString();
        }
        return null;
    }

    // Converts a single hex digit character to its 4-bit value
    private static int parse(char c) {
        // Ranges are tested from the highest down, and the 0x0f mask keeps every result in 0..15;
        // for example, 'f' gives 15 and 'B' gives 11.
        if (c >= 'a') return (c - 'a' + 10) & 0x0f;
        if (c >= 'A') return (c - 'A' + 10) & 0x0f;
        return (c - '0') & 0x0f;
    }

    /**
     * TextUtils.isDigitsOnly returns true for "", so the emptiness test is what makes "" and null
     * return false.
     */
    public static boolean isDigitsOnly(String input) {
        return !TextUtils.isEmpty(input) && TextUtils.isDigitsOnly(input);
    }

    /**
     * Null, non-numeric or out-of-range input such as "2147483648" is logged and yields 0, the
     * same as a real "0".
     */
    public static int parseInt(final String input) {
        int value = 0;

        try {
            value = Integer.parseInt(input);
        } catch (Exception e) {
            MLog.e(TAG, "stackError", e);
        }

        return value;
    }


    /**
     * Linear scan that stops at the first match.
     */
    public static boolean containIntKey(int[] array, int key) {
        boolean result = false;
        for (int type : array) {
            if (type == key) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the text after the last dot, or the whole string when there is none. Query strings
     * stay attached, so "a/b.png?x=1" gives "png?x=1", and input made only of dots splits to
     * nothing and gives "".
     */
    public static String getImageType(String url) {
        if (url != null) {
            String[] typeSplit = url.split("\\.");
            return typeSplit.length > 0 ? typeSplit[typeSplit.length - 1] : "";
        }
        return null;
    }

    /**
     * The main process is the one named exactly like the package; a null process name compares
     * unequal and gives false.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null)
            return false;
        String pkgName = context.getPackageName();
        try {
            String processName = getCurProcessName(context);
            return pkgName.equals(processName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取当前进程名
     */
    public static String getCurProcessName(Context context) {
        // Returns null when the service or the process list is unavailable or the pid is not
        // listed; the list is fetched once for the check and again to iterate.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    /**
     * Uses the single-argument get, which returns "" for an unset key; a reflection failure also
     * leaves "", so callers treat empty as absent.
     */
    private static String getSystemProperties(String key) {
        String sysProp = "";
        try {
            Method method = Class.forName(PKG_NAME_SYSTEMPROPERTIES).getMethod("get", String.class);
            sysProp = (String) method.invoke(null, key);
        } catch (Exception e) {

        }

        return sysProp;
    }

    /**
     * Falls back to Build.MODEL when the property is empty, and returns def only when the model is
     * empty too.
     */
    public static String SP2(String Item, String def) {
        String result = getSystemProperties(Item);
        if (TextUtils.isEmpty(result)) {
            result = Build.MODEL;
        }

        return TextUtils.isEmpty(result) ? def : result;
    }

    public static String getChannel() {
        return isMiui() ? CHANNEL_MIUI : CHANNEL_GOOGLE_PLAY;
    }

    public static boolean isMiui() {
        // The null default makes an unset property or a reflection failure yield null, which
        // isEmpty turns into false.
        return !TextUtils.isEmpty(getSystemVariable("ro.miui.ui.version.name", null));
    }

    public static String getMiuiVersion() {
        return getSystemVariable("ro.build.version.incremental", UNKNOWN_STR);
    }

    public static String getDevice() {
        return getSystemVariable("ro.product.device", UNKNOWN_STR);
    }

    public static String getModel() {
        return getSystemVariable("ro.product.model", UNKNOWN_STR);
    }

    public static String getMiuiVersionName() {
        return getSystemVariable("ro.miui.ui.version.name", UNKNOWN_STR);
    }

    /**
     * The checks run in the order alpha, development, stable, so an "_alpha" mod_device wins even
     * when the incremental also matches the development pattern.
     */
    public static String getBuildType() {
        if (isAlphaBuild()) {
            return ROM_ALPHA;
        } else if (isDevelopmentBuild()) {
            return ROM_DEV;
        } else if (isStableBuild()) {
            return ROM_STABLE;
        } else {
            return UNKNOWN_STR;
        }
    }

    private static boolean isAlphaBuild() {
        return getSystemVariable("ro.product.mod_device", "").contains("_alpha");
    }

    private static boolean isDevelopmentBuild() {
        String incremental = Build.VERSION.INCREMENTAL;
        // For example, "21.3.15" and "21.3.15-internal" match, while an incremental starting with
        // letters does not.
        return !TextUtils.isEmpty(incremental) && incremental.matches("\\d+.\\d+.\\d+(-internal)?");
    }

    private static boolean isStableBuild() {
        // Stable means a "user" build type whose incremental fails the development pattern.
        return "user".equals(Build.TYPE) && !isDevelopmentBuild();
    }

    /**
     * Prefers the ro.miui.region property, then the first default LocaleList entry on API 24 and
     * later, then Locale.getDefault(); it returns "unknown" rather than an empty string.
     */
    public static String getRegion() {
        String miuiRegion = getSystemProperties("ro.miui.region");

        if (TextUtils.isEmpty(miuiRegion)) {
            if (Build.VERSION.SDK_INT >= 24) {
                LocaleList localeList = LocaleList.getDefault();
                if (localeList.size() > 0) {
                    miuiRegion = localeList.get(0).getCountry();
                }
            }

            if (TextUtils.isEmpty(miuiRegion)) {
                miuiRegion = Locale.getDefault().getCountry();
            }
        }

        return TextUtils.isEmpty(miuiRegion) ? UNKNOWN_STR : miuiRegion;
    }

    public static String obtainTriggerId() {
        return UUID.randomUUID().toString();
    }

    public static void setPersonalizedAdEnabled(boolean enable) {
        sIsPersonalizedAdEnabled = enable;
    }

    /**
     * A stored false from setPersonalAd returns false at once. Otherwise, the system Ad settings
     * class is probed by reflection. A missing class, an exception or a non-Boolean result all
     * give true, so only a Boolean from the system setting can override the stored true.
     */
    public static boolean isPersonalizedAdEnabled(Context context) {

        Boolean userSet = Boolean.valueOf(getPersonalAd(context));
        MLog.i(TAG, "user setPersonalAd = " + userSet);
        if (!userSet.booleanValue()) {
            MLog.i(TAG, "isPersonalizedAdEnabled: false");
            return false;
        }

        try {
            Class pClass = Class.forName("android.provider.MiuiSettings$Ad");
            // No declared methods is treated as the setting being unavailable, so the result
            // defaults to true without attempting the lookup.
            if (pClass.getDeclaredMethods().length == 0) {
                MLog.i(TAG, "No get systemPersonalizedAdEnabled");
                MLog.i(TAG, "isPersonalizedAdEnabled: true");
                return true;
            }
            Method privacyState = pClass.getDeclaredMethod("isPersonalizedAdEnabled", ContentResolver.class);
            Object isSystemPersonalizedEnabled = privacyState.invoke(null, context.getContentResolver());
            MLog.i(TAG, "isPersonalizedAdEnabled: " + isSystemPersonalizedEnabled);
            if (isSystemPersonalizedEnabled instanceof Boolean) {
                return (Boolean) isSystemPersonalizedEnabled;
            }
        } catch (Exception e) {
            MLog.e(TAG, "isPersonalizedAdEnabled exception: ", e);
        }

        MLog.i(TAG, "isPersonalizedAdEnabled: true");
        return true;
    }

    /**
     * Upper-case two-letter country codes, 28 entries, compared exactly against getRegion().
     */
    private static final Set<String> EU = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "CY", "CZ",
            "DE", "DK", "EE", "ES", "FI", "FR",
            "GB", "GR", "HR", "HU", "IE", "IT",
            "LT", "LU", "LV", "MT", "NL", "PL",
            "PT", "RO", "SE", "SI", "SK"));

    /**
     * An empty or "unknown" region counts as inside the set.
     */
    private static boolean isInEURegion() {
        String region = getRegion();
        if (TextUtils.isEmpty(region) || TextUtils.equals(region, UNKNOWN_STR)) {
            return true;
        }
        return EU.contains(region);
    }

    /**
     * Delegates straight to isPersonalizedAdEnabled; the region is not consulted.
     */
    public static boolean isAdEnableInEURegion(Context context) {
        return isPersonalizedAdEnabled(context);
    }

    /**
     * Integer values come back as decimal text, so 123 gives "123". Any other non-String value
     * makes the cast throw, which the catch logs before returning null, and a missing key also
     * gives null.
     */
    public static String getMetaData(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            MLog.e(TAG, "application is null or name is null");
            return null;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                Object result = appInfo.metaData.get(name);
                if (result != null && (result instanceof Integer)) {
                    return result.toString();
                }
                return (String) result;
            }
        } catch (Exception e) {
            MLog.e(TAG, "GetMetaData Exception", e);
        }
        return null;
    }

    public static void setPersonalAd(Context context, Boolean status) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(
                PERSONAL_AD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_PERSONAL_AD, status);
        // apply() writes to disk asynchronously, but getPersonalAd in this process sees the new
        // value immediately.
        editor.apply();
    }

    public static Boolean getPersonalAd(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(
                PERSONAL_AD, Context.MODE_PRIVATE);
        // Defaults to true when never set, so consent holds until setPersonalAd(false) is called.
        return sp.getBoolean(KEY_PERSONAL_AD, true);
    }

    public static String getRequestUrl(String... url) {
        StringBuilder requestUrl = new StringBuilder();
        if (url != null && url.length > 0) {
            for (String u : url) {
                requestUrl.append(u);
            }
        }
        return requestUrl.toString();
    }

}
