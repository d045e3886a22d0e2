/*
 * Stand-in for Firebase's FirebaseApp: the default app of this process, bound to its
 * application context. Remote Config's stand-in
 * lives as long as it.
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp sDefault;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Makes the default app for this application; the same application gets the same app back.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sDefault == null || sDefault.applicationContext != applicationContext) {
            sDefault = new FirebaseApp(applicationContext);
            Log.i("FirebaseApp", "Default FirebaseApp initialized");
        }
        return sDefault;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return sDefault;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
