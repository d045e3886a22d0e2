/*
 * Starts the process-wide analytics setup. On start it initializes Firebase, configures the Adjust
 * SDK with an attribution listener, forwards every activity's resume and pause to Adjust, and
 * opens a single Play install referrer connection whose details are only logged. When Adjust
 * reports an attribution change, it goes to the analytics tracker, and the tracker name is saved
 * under TN_KEY. The static context becomes available only once onCreate has run.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.firebase.FirebaseApp;
import com.pelredex.bubble.shooter.utils.AnalyticsTracker;
import com.pelredex.bubble.shooter.utils.PreferenceStore;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * Set once in onCreate from the base context and never cleared, so it is null until the
     * application object has been created.
     */
    private static Context sContext;

    /**
     * Preference key that the attribution listener overwrites with the latest Adjust tracker name.
     */
    public static final String TN_KEY = "tn";
    public static final String DEFAULT_TN = "Organic";

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase is initialized first, so any later code in this process that uses the default
        // Firebase app finds it already set up.
        FirebaseApp.initializeApp(this);
        sContext = getBaseContext();
        initAdjust();
        // Registered after Adjust.onCreate, so the resume and pause calls it forwards reach an SDK
        // that is already configured.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        initGoogleReferrer();
    }

    private void initAdjust() {
        // Uses the production environment with verbose SDK logging.
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setLogLevel(LogLevel.VERBOSE);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.e(TAG, "onAttributionChanged: " + attribution.toString());
                AnalyticsTracker.INSTANCE.logAdjustAttribution(attribution);
                // Each attribution change replaces the previously stored tracker name, so only the
                // most recent one is kept.
                PreferenceStore.getInstance(MyApplication.this).saveString(TN_KEY, attribution.trackerName);
            }
        });
        Adjust.onCreate(config);
    }

    /**
     * Adjust session tracking needs a resume and pause signal from every activity, so the callback
     * is registered app-wide. Only resumed and paused do any work; the other callbacks are empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }

    private void initGoogleReferrer() {
        // Each call builds a new client, and the connection is asynchronous, so the referrer
        // details arrive later in the listener.
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
            switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    // Connection established
                    // 连接成功，可以使用该 referrerClient 获取数据
                    try {
                        // The read goes over a service connection and can throw RemoteException,
                        // which is caught below so a failed read only prints a stack trace.
                        ReferrerDetails response = referrerClient.getInstallReferrer();
                        Log.e(TAG, "onInstallReferrerSetupFinished:\n referrerUrl: " + response.getInstallReferrer() +
                                "\ninstallVersion: " + response.getInstallVersion() +
                                "\nreferrerClickTimestampServerSeconds: " + response.getReferrerClickTimestampServerSeconds() +
                                "\nreferrerClickTimestampSeconds: " + response.getReferrerClickTimestampSeconds() +
                                "\ninstallBeginTimestampServerSeconds: " + response.getInstallBeginTimestampServerSeconds() +
                                "\ninstallBeginTimestampSeconds: " + response.getInstallBeginTimestampSeconds() +
                                "\ninstantExperienceLaunched: " + response.getGooglePlayInstantParam()
                        );
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } finally {
                        // The connection is ended whether the read succeeded or threw, so the
                        // client is released after this single read.
                        referrerClient.endConnection();
                    }
                    break;
                // Any other response code is ignored, and nothing is logged or stored.
                default:
                    // 连接失败
                    break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // 已断开，可重连
            }
        });

    }
}
