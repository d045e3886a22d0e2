/*
 * Java side of a Cocos2d-x game's bridge to native code. The static @Keep methods are called by
 * name from native code and route banner, interstitial and rewarded ad requests through the
 * singleton sObj to AdManager on the UI thread. They also report level start, exit, fail and
 * finish to analytics and expose the privacy options dialog. onCreate registers the singleton,
 * overlays the banner layout, reads cached Remote Config values and then starts a fetch. It also
 * requests consent, and the ad SDK is initialized only in the consent callback, using whatever
 * config fields are set at that moment.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.pelredex.bubble.shooter.ad.AdManager;
import com.pelredex.bubble.shooter.ad.AdNetworkType;
import com.pelredex.bubble.shooter.privacy.ConsentHelper;
import com.pelredex.bubble.shooter.utils.AnalyticsTracker;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

import timber.log.Timber;

public class PaoPaoLongActivity extends Cocos2dxActivity {
    private static final String TAG = "PaoPaoLongActivity";
    private static final String CHANNEL_KEY = "key_channel";
    private static final String H5_AD = "h5_ad";
    private static final String INIT_RETRY_KEY = "key_init_retry";
    private static final String AD_SDK_REMOTE_CONFIG_KEY = "ad_sdk_config_id";
    /**
     * Fields from here to mRlw hold their defaults until Remote Config supplies a value;
     * AdManager.init and showBanner read them at call time.
     */
    private long mAdSdkConfigId = AdNetworkType.ADMOB.getCode();
    private String mChannel = "";
    private boolean mInitRetry = false;
    private static final String AD_BANNER_ID = "ad_banner_id";
    private String mBannerId = "253";
    private static final String AD_BANNER_RLW = "ad_banner_rlw";
    private int mRlw = 30;
    private FrameLayout adContainerBanner;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Set in onCreate. getBannerHeight, showPrivacySettingDialog and
     * shouldDisplayPrivacySettingButton check it for null; the other bridge methods require
     * onCreate to have run first.
     */
    public static PaoPaoLongActivity sObj;
    /**
     * True from startLevel until exitLevel, failLevel or finishLevel, and reset to false in
     * onCreate.
     */
    public static boolean bInTollgate ;
    /**
     * Kept in a field so the activity holds a strong reference to the consent listener for its
     * whole lifetime.
     */
    private ConsentHelper.ConsentCallback mUMPListener;


    @Keep
    public static void showBannerGuangGao()
    {
        Log.d(TAG, "showBannerGuangGao is called");

        sObj.showBanner();
    }

    @Keep
    public static int getBannerHeight()
    {
        if(sObj == null)
        {
            return 0;
        }

        try {
            // The banner height is a fixed 50 dp converted to pixels; for example, at density 2.0
            // it is 100 px, and at 2.625 it is 131 px because 131.25 is truncated.
            return dp2px(sObj, 50);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Keep
    public static void initChaPingGuangGao(int nVediostyleID)
    {
        Log.d(TAG, "initChaPingGuangGao is called");

        // The nVediostyleID argument is ignored, and every call loads the same interstitial.
        sObj.loadInterstitial();
    }

    @Keep
    public static void initShiPinGuangGao()
    {
        Log.d(TAG, "initShiPinGuangGao is called");

        sObj.loadRewardVideo();
    }

    public static native void initShiPinSuccess();

    public static native void getReward();

    @Keep
    public static boolean isVideoAdReady()
    {
        Log.d(TAG, "isVideoAdReady is called");
        // Asks AdManager directly, so unlike the show methods it does not need sObj.
        return AdManager.isRewardedReady();
    }

    @Keep
    public static void showPrivacySettingDialog() {
        if(sObj == null)
        {
            return;
        }

        sObj.showUpdatePrivacyDialog();
    }

    @Keep
    public static boolean shouldDisplayPrivacySettingButton() {
        if(sObj == null)
        {
            // With no activity yet, this answers true, so the game shows the privacy button by
            // default.
            return true;
        }

        return ConsentHelper.getInstance(sObj).isPrivacyOptionsRequired();
    }

    public static native void buyResult(int code, int result);

    @Keep
    public static void showShiPinGuangGao()
    {
        Log.d(TAG, "showShiPinGuangGao is called");

        sObj.showRewardVideo();
    }

    @Keep
    public static void showChaPingGuangGao()
    {
        Log.d(TAG, "showChaPingGuangGao is called");
        sObj.showInterstitial();
    }

    @Keep
    public static void startLevel(String name)
    {
        bInTollgate = true;

        Log.d(TAG, "startLevel " + name);

        AnalyticsTracker.INSTANCE.logStartLevel(name);
    }

    @Keep
    public static void exitLevel(String name)
    {
        bInTollgate = false;

        AnalyticsTracker.INSTANCE.logExitLevel(name);

        Log.d(TAG, "exitLevel " + name);
    }

    @Keep
    public static void failLevel(String name)
    {
        bInTollgate = false;

        AnalyticsTracker.INSTANCE.logFailLevel(name);

        Log.d(TAG, "failLevel " + name);
    }

    @Keep
    public static void finishLevel(String name)
    {
        bInTollgate = false;

        Log.d(TAG, "finishLevel " + name);

        AnalyticsTracker.INSTANCE.logFinishLevel(name);

        // Finishing a level is the only level event that also shows an interstitial.
        sObj.showInterstitial();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sObj = this;
        bInTollgate = false;
        initAdView();

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Forces a fresh installation token; the result is only logged and not stored.
        FirebaseInstallations.getInstance().getToken(true)
            .addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<InstallationTokenResult> task) {
                  if (task.isSuccessful() && task.getResult() != null) {
                      Log.d("Installations", "Installation auth token received");
                  } else {
                    Log.e("Installations", "Unable to get Installation auth token");
                  }
                }
            });

        // Both setters are asynchronous, so getAll below sees only values that are already active
        // or applied by the time it runs.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.firebase_config_data);
        FirebaseRemoteConfigSettings settings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600)
                        .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(settings);

        Map<String, FirebaseRemoteConfigValue> config = mFirebaseRemoteConfig.getAll();

        // Each key overrides its field only when present; otherwise the field keeps its declared
        // default.
        if(config != null && !config.isEmpty()) {
            if (config.containsKey(AD_SDK_REMOTE_CONFIG_KEY))
                mAdSdkConfigId = mFirebaseRemoteConfig.getLong(AD_SDK_REMOTE_CONFIG_KEY);

             if (config.containsKey(CHANNEL_KEY))
                mChannel = mFirebaseRemoteConfig.getString(CHANNEL_KEY);

             if (config.containsKey(INIT_RETRY_KEY))
                mInitRetry = mFirebaseRemoteConfig.getBoolean(INIT_RETRY_KEY);

             if (config.containsKey(AD_BANNER_ID))
                mBannerId = mFirebaseRemoteConfig.getString(AD_BANNER_ID);

             if(config.containsKey(AD_BANNER_RLW))
                mRlw = (int)mFirebaseRemoteConfig.getLong(AD_BANNER_RLW);
        }

        // Passing the activity makes this an activity-scoped listener, which the Tasks API removes
        // when the activity stops.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            Boolean updated = task.getResult();
                            Log.d(TAG, "Config params updated: " + updated);
                        }

                        // These run even when the fetch failed, and unlike the block above they
                        // overwrite every field; Remote Config's static defaults apply to missing
                        // keys, so with no ad_banner_rlw anywhere mRlw becomes 0 and mChannel
                        // becomes empty.
                        mAdSdkConfigId = mFirebaseRemoteConfig.getLong(AD_SDK_REMOTE_CONFIG_KEY);
                        mChannel = mFirebaseRemoteConfig.getString(CHANNEL_KEY);
                        mInitRetry = mFirebaseRemoteConfig.getBoolean(INIT_RETRY_KEY);
                        mBannerId = mFirebaseRemoteConfig.getString(AD_BANNER_ID);
                        mRlw = (int)mFirebaseRemoteConfig.getLong(AD_BANNER_RLW);

                        Timber.tag(TAG).d("mAdSdkConfigId:" + mAdSdkConfigId + " mChannel:"
                                + mChannel + " mInitRetry:" + mInitRetry + " mBannerId:" + mBannerId);
                    }
                });

        // The consent callback, not onCreate, triggers AdManager.init, so the ad SDK starts only
        // after consent is resolved.
        mUMPListener = new ConsentListener(this);
        ConsentHelper.getInstance(this).requestConsent(this, mUMPListener);
    }

    private void loadInterstitial() {
        // runOnUiThread posts to the main thread when the bridge is called from another thread, or
        // runs at once if already on it; the other show and load helpers use the same pattern.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                AdManager.loadInterstitial();
            }
        });
    }

    private void loadRewardVideo() {
        runOnUiThread(() -> AdManager.loadRewarded(this));
    }

    private void initAdView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent and added directly to the decor view, so the banner container
        // overlays the game's own view instead of replacing it.
        FrameLayout rootLayout = (FrameLayout) inflater.inflate(R.layout.activity_game, null);

        ((FrameLayout) getWindow().getDecorView()).addView(rootLayout);

        adContainerBanner = rootLayout.findViewById(R.id.ad_container_banner);
    }

    private void showBanner() {
        // mRlw is read when the runnable runs, so it reflects any Remote Config update made before
        // then.
        runOnUiThread(() -> AdManager.showBanner(PaoPaoLongActivity.this, adContainerBanner, mRlw));
    }

    private void hideBanner() {
        runOnUiThread(() -> AdManager.removeBanner(adContainerBanner));
    }

    private void showInterstitial() {
        runOnUiThread(() -> AdManager.showInterstitialAd(this));
    }

    private void showRewardVideo() {
        runOnUiThread(() -> AdManager.showRewardedAd(PaoPaoLongActivity.this));
    }

    private void showUpdatePrivacyDialog() {
        runOnUiThread(() -> {
            // Errors from the privacy options form are ignored.
            ConsentHelper.getInstance(PaoPaoLongActivity.this).showPrivacyOptions(PaoPaoLongActivity.this, error -> {
            });
        });
    }

    /**
     * The result is truncated toward zero, not rounded.
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ads are torn down after the Cocos2d-x teardown in super.onDestroy.
        AdManager.destroyAds();
    }

    @Override
    protected void onPause() {
        super.onPause();

        AdManager.pauseAds(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AdManager.resumeAds(this);
    }

    /**
     * A static class with a WeakReference, so a helper that keeps the callback does not keep a
     * destroyed activity alive.
     */
    private static class ConsentListener implements ConsentHelper.ConsentCallback {

        private final WeakReference<PaoPaoLongActivity> activityRef;

        private ConsentListener(PaoPaoLongActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReady(ConsentHelper consentHelper) {
            PaoPaoLongActivity activity = activityRef.get();
            // If the activity has been collected, consent is not applied and the ad SDK is not
            // initialized.
            if (activity == null) {
                return;
            }

            // Obtain the user consent parameter.
            Boolean hasUserConsent = consentHelper.hasUserConsent(activity);
            // A stored user choice is passed through as is.
            if (hasUserConsent != null) {
                AdManager.setGdprConsent(activity, hasUserConsent);
            } else {
                // No stored choice: treat users in these countries as not consenting
                Locale locale = Locale.getDefault();
                // Fallback: the default locale's country is matched against the fixed list. For
                // example, de_DE gives "DE", sets inEea and sends consent false, while en_US gives
                // "US" and sends consent true.
                boolean inEea = false;
                if (locale != null) {
                    String country = locale.getCountry();
                    if (country != null) {
                        final String[] EU_COUNTRIES = {
                                "FR", "DE", "IT", "ES", "GB", "IE", "NL", "BE", "PT", "AT", "GR", "DK", "SE", "FI",
                                "PL", "CZ", "SK", "HU", "RO", "BG", "HR", "SI", "LT", "LV", "EE", "CY", "LU", "MT",
                                "IS", "LI", "NO"
                        };
                        for (String code : EU_COUNTRIES) {
                            if (code.equals(country)) {
                                inEea = true;
                                break;
                            }
                        }
                    }
                }
                AdManager.setGdprConsent(activity, !inEea);
            }

            // Consent is set before init, and the config fields are read now, so they hold the
            // cached or fetched values depending on whether fetchAndActivate has finished.
            // mAdSdkConfigId is cast from long to int.
            AdManager.init(activity, (int) activity.mAdSdkConfigId, activity.mChannel, activity.mInitRetry, activity.mBannerId);
        }
    }
}
