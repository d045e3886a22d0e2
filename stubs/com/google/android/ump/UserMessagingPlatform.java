/*
 * Stand-in for Google's User Messaging Platform. No consent form is required at start. The
 * privacy options form is a plain dialog, Consent or Do not consent; the choice is stored in the
 * default shared preferences as the IAB TCF purpose consents string, one digit per purpose, as the
 * real form stores it, and then the dismissed listener runs.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class UserMessagingPlatform {
    private static final String PURPOSE_CONSENTS_KEY = "IABTCF_PurposeConsents";
    private static final int PURPOSE_COUNT = 11;
    private static ConsentInformation sConsentInformation;
    private static Context sApplicationContext;

    /**
     * One consent information per application.
     */
    public static synchronized ConsentInformation getConsentInformation(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sConsentInformation == null || sApplicationContext != applicationContext) {
            sConsentInformation = new ConsentInformation();
            sApplicationContext = applicationContext;
        }
        return sConsentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy options")
                .setMessage("Allow personalised ads and the use of your data for them?")
                .setPositiveButton("Consent", (dialog, which) -> store(activity, '1'))
                .setNegativeButton("Do not consent", (dialog, which) -> store(activity, '0'))
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show();
    }

    private static void store(Context context, char consent) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PURPOSE_CONSENTS_KEY, String.valueOf(consent).repeat(PURPOSE_COUNT))
                .apply();
    }
}
