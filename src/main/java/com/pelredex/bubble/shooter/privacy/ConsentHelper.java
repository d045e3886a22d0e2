package com.pelredex.bubble.shooter.privacy;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers consent through Google's User Messaging Platform, one instance per process. The callback
 * runs once the consent form, if one is required, is dismissed, and also when any step fails.
 */
public class ConsentHelper {
    private static final String TAG = "ConsentHelper";
    /**
     * IAB TCF purpose consents as the consent form stores them; the first digit is purpose 1.
     */
    private static final String PURPOSE_CONSENTS_KEY = "IABTCF_PurposeConsents";
    private static ConsentHelper sInstance;

    private final ConsentInformation consentInformation;

    public interface ConsentCallback {
        void onReady(ConsentHelper consentHelper);
    }

    private ConsentHelper(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static synchronized ConsentHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConsentHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public void requestConsent(Activity activity, ConsentCallback callback) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    if (formError != null) {
                        Log.w(TAG, "consent form: " + formError.getErrorCode() + " " + formError.getMessage());
                    }
                    callback.onReady(this);
                }),
                requestError -> {
                    Log.w(TAG, "consent info update: " + requestError.getErrorCode() + " " + requestError.getMessage());
                    callback.onReady(this);
                });
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptions(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }

    /**
     * The stored purpose-1 consent, or null when no choice is stored.
     */
    public Boolean hasUserConsent(Context context) {
        String purposeConsents = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PURPOSE_CONSENTS_KEY, "");
        if (purposeConsents.isEmpty()) {
            return null;
        }
        return purposeConsents.charAt(0) == '1';
    }
}
