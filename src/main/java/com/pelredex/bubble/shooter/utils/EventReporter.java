package com.pelredex.bubble.shooter.utils;

import android.util.Log;

/**
 * The second event sink beside AnalyticsTracker: the same event names and parameter keys, written
 * to the device log.
 */
public class EventReporter {
    private static final String TAG = "EventReporter";

    public static void reportAdConfig(int adConfig) {
        report("ad_config", "adConfig=" + adConfig);
    }

    public static void reportErrorCode(String event, int errorCode) {
        report(event, "errorCode=" + errorCode);
    }

    /**
     * scene may be null; a null dsp or instance leaves its key out.
     */
    public static void reportScene(String event, String scene, String dsp, String instance) {
        StringBuilder params = new StringBuilder("sceneStr=").append(scene);
        if (dsp != null) {
            params.append(", dsp=").append(dsp);
        }
        if (instance != null) {
            params.append(", instance=").append(instance);
        }
        report(event, params.toString());
    }

    public static void reportReady(String event, String scene, boolean ready) {
        report(event, "sceneStr=" + scene + ", isReady=" + ready);
    }

    private static void report(String event, String params) {
        Log.i(TAG, event + " {" + params + "}");
    }
}
