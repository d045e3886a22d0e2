/*
 * Stand-in for the Yandex Mobile Ads SDK's switches for its debug error indicator and logging.
 */
package com.yandex.mobile.ads.common;

public class MobileAds {
    private static boolean sDebugErrorIndicator;
    private static boolean sLogging;

    public static void enableDebugErrorIndicator(boolean enable) {
        sDebugErrorIndicator = enable;
    }

    public static void enableLogging(boolean enable) {
        sLogging = enable;
    }
}
