/*
 * Stand-in for Mint mediation's Firebase helper: keeps the app's Firebase Analytics instance.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.utils.helper;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MintFirebaseHelper {
    private static FirebaseAnalytics sFirebaseAnalytics;

    public static void init(FirebaseAnalytics firebaseAnalytics) {
        sFirebaseAnalytics = firebaseAnalytics;
    }
}
