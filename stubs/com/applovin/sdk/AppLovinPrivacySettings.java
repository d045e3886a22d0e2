/*
 * Stand-in for AppLovin's privacy settings: keeps the user's consent.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    private static boolean sHasUserConsent;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        sHasUserConsent = hasUserConsent;
        Log.i(AppLovinSdk.TAG, "has user consent " + hasUserConsent);
    }
}
