package com.pelredex.bubble.shooter.utils;

import android.util.Log;

public class LogUtil {
    /**
     * Set once an ad SDK's initialisation has begun.
     */
    public static boolean adSdkInitStarted = false;

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
