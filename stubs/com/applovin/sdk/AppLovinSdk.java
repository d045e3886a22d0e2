/*
 * Stand-in for the AppLovin MAX SDK. No ad server is reached: initialization completes, loads
 * fill with placeholder ads, and every callback comes later on the main looper.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    public static final String TAG = "AppLovinSdk";
    /**
     * Set only by tests: every load then fails with no fill.
     */
    public static volatile boolean noFill;
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    private String mediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        later(() -> {
            Log.i(TAG, "initialized, mediation provider " + INSTANCE.mediationProvider);
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    /**
     * Runs the callback later on the main looper, as the SDK does.
     */
    public static void later(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
