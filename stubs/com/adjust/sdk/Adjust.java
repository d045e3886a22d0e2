/*
 * Stand-in for the Adjust SDK. There is no Adjust server here: onCreate keeps the config, the
 * first resume starts a session, and since no ad click led to this install the attribution is
 * Organic; it reaches the attribution listener later on the main looper. Resumes and pauses are
 * written to the device log under the tag Adjust.
 */
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static final String ORGANIC = "Organic";
    private static AdjustConfig sConfig;
    private static boolean sSessionStarted;

    public static synchronized void onCreate(AdjustConfig config) {
        sConfig = config;
        sSessionStarted = false;
        log("onCreate app token " + config.appToken + ", environment " + config.environment);
    }

    public static synchronized void onResume() {
        log("onResume");
        if (sConfig == null || sSessionStarted) {
            return;
        }
        sSessionStarted = true;
        log("session started");
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = ORGANIC;
        attribution.network = ORGANIC;
        attribution.adid = UUID.randomUUID().toString();
        attribution.costAmount = 0.0;
        OnAttributionChangedListener listener = sConfig.onAttributionChangedListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionChanged(attribution));
        }
    }

    public static synchronized void onPause() {
        log("onPause");
    }

    private static void log(String message) {
        if (sConfig != null && sConfig.logLevel == LogLevel.VERBOSE) {
            Log.v(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }
}
