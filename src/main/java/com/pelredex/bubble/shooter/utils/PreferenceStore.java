/*
 * Wraps one private shared-preferences file behind a lazily created per-process instance;
 * getInstance must run before any save, and each saveString writes one string key asynchronously
 * through apply.
 */
package com.pelredex.bubble.shooter.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own key-value store over shared preferences, one instance per process.
 */
public class PreferenceStore {
    public static final String PREFERENCES_NAME = "preference_store";
    private static PreferenceStore sInstance;

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, not the caller's, so the instance outliving any
            // activity does not hold one alive.
            sInstance = new PreferenceStore(context.getApplicationContext());
        }
        return sInstance;
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
