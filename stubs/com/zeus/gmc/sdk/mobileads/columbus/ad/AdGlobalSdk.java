/*
 * Stand-in for the Columbus ad SDK's global settings: keeps the GDPR consent.
 */
package com.zeus.gmc.sdk.mobileads.columbus.ad;

import android.util.Log;

public class AdGlobalSdk {
    private static boolean sGdprConsent;

    public static void setGDPRConsent(boolean consent) {
        sGdprConsent = consent;
        Log.i("AdGlobalSdk", "GDPR consent " + consent);
    }
}
