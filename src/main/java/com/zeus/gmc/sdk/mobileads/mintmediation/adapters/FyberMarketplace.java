/*
 * Adapts the Inneractive (Fyber Marketplace) ad SDK to the mediation layer's callback interfaces
 * for interstitial and rewarded video ads. A load creates a new ad spot with a fullscreen
 * controller. On success, its request listener attaches event listeners, stores the spot in the
 * per-format map under its placement id, then reports load success. Availability checks read those
 * maps, and a show removes the spot from its map before displaying it, so one load backs at most
 * one show. Server privacy and user settings are applied only after a successful SDK
 * initialization.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUserConfig;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.AdapterErrorBuilder;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.CustomAdInitCallback;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.InterstitialAdCallback;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.RewardedVideoCallback;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.MLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fyber Marketplace 的适配器
 */

public class FyberMarketplace implements FyberAdApi {
    /**
     * Tag passed to MLog for every log line written by this adapter.
     */
    public static final String TAG = "FyberMarketplaceAdapter";

    /**
     * Interstitial spots that finished loading, keyed by placement id, with at most one spot per
     * placement. Wrapped with Collections.synchronizedMap so each single put, get, remove or
     * containsKey call is atomic.
     */
    private final Map<String, InneractiveAdSpot> mIsAds = Collections.synchronizedMap(new HashMap<String, InneractiveAdSpot>());
    /**
     * Rewarded video counterpart of mIsAds. It is filled by the rewarded load listener and emptied
     * by showRewardedVideo through showSpot.
     */
    private final Map<String, InneractiveAdSpot> mRvAds = Collections.synchronizedMap(new HashMap<String, InneractiveAdSpot>());

    /**
     * Builds the listener that turns one interstitial spot's display events into
     * InterstitialAdCallback calls. adUnit is captured only for building show errors. Every
     * callback use is null-checked, so with a null callback events are still logged.
     */
    private InneractiveFullscreenAdEventsListenerWithImpressionData createInterstitialEventListener(
            final String adUnit, final InterstitialAdCallback callback
    ) {
        return new InneractiveFullscreenAdEventsListenerWithImpressionData() {
            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                logd("interstitial onAdClicked:" + inneractiveAdSpot);
                if (callback != null) {
                    callback.onInterstitialAdClick();
                }
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                logd("interstitial onAdWillOpenExternalApp:" + inneractiveAdSpot);
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                logd("interstitial onAdWillCloseInternalBrowser:" + inneractiveAdSpot);
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                logd("interstitial onAdEnteredErrorState, spot=" + inneractiveAdSpot + ", error=" + adDisplayError);
                if (callback != null) {
                    // A null display error still yields a show-failed report, with a fixed message
                    // in place of the error text. The error code here is always 10.
                    String method = adDisplayError == null ? "Show Unknown Internal Error" : adDisplayError.getMessage();
                    callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError(
                            "Interstitial", adUnit, 10, method
                    ));
                }
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                logd("interstitial onAdDismissed:" + inneractiveAdSpot);
                if (callback != null) {
                    callback.onInterstitialAdClosed();
                }
                // The spot was already removed from mIsAds by showSpot, so the dismissal is where
                // it is released. Destroy runs after the close callback, and any exception from it
                // is printed and swallowed, so the close report is not affected.
                try {
                    inneractiveAdSpot.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 展示成功由带 ImpressionData 的回调通知
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                logd("(ignore)interstitial onAdImpression");
            }

            // Reports show success once per impression: with the price when pricing data exists,
            // otherwise without a value. Example: a pricing whose value is 0.5 yields
            // onInterstitialAdShowSuccess(0.5), while a null impressionData or a null pricing
            // yields the no-argument overload.
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot, ImpressionData impressionData) {
                logd("interstitial onAdImpression, spot=" + inneractiveAdSpot + ", impressionData=" + impressionData);
                if (callback == null) {
                    return;
                }
                if (impressionData != null) {
                    ImpressionData.Pricing pricing = impressionData.getPricing();
                    if (pricing != null) {
                        callback.onInterstitialAdShowSuccess(pricing.getValue());
                        return;
                    }

                }
                callback.onInterstitialAdShowSuccess();
            }

        };
    }

    /**
     * Builds the request listener for one interstitial load. The listener closes over placementId
     * because that is the map key the loaded spot is stored under, and each load gets its own
     * listener and therefore its own callback.
     */
    private InneractiveAdSpot.RequestListener createInterstitialLoadListener(
            final String placementId, final String adUnit, final InterstitialAdCallback callback
    ) {
        return new InneractiveAdSpot.RequestListener() {
            // A null spot, or one whose selected controller is not fullscreen, is rejected before
            // anything is stored. As a result, mIsAds only receives spots that already have the
            // interstitial event listener attached.
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot) {
                logd("onInneractiveSuccessfulAdRequest:" + spot);
                if (spot == null) {
                    if (callback != null) {
                        callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError(
                                "Interstitial", adUnit, 10, "Ad spot is null"
                        ));
                    }
                    return;
                }
                if (!(spot.getSelectedUnitController() instanceof InneractiveFullscreenUnitController)) {
                    if (callback != null) {
                        callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError(
                                "Interstitial", adUnit, 10, "Controller not support"
                        ));
                    }
                    // On this path the spot is not stored anywhere, so it is destroyed here rather
                    // than left behind.
                    spot.destroy();
                    return;
                }
                ((InneractiveFullscreenUnitController) spot.getSelectedUnitController()).
                        setEventsListener(createInterstitialEventListener(adUnit, callback));

                // Keyed by placement id, so a second successful load for the same placement
                // replaces the earlier spot, which is destroyed. The listener is set before the
                // spot is stored and before load success is reported, so no show can reach a spot
                // without it.
                InneractiveAdSpot replaced = mIsAds.put(placementId, spot);
                // The identity check keeps the spot just stored from being destroyed if the SDK
                // reports success twice for the same spot object.
                if (replaced != null && replaced != spot) {
                    replaced.destroy();
                }
                if (callback != null) {
                    callback.onInterstitialAdLoadSuccess();
                }
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                logd("onInneractiveFailedAdRequest:" + inneractiveErrorCode);
                // The spot made for this load is never stored, so it is destroyed here.
                if (inneractiveAdSpot != null) {
                    inneractiveAdSpot.destroy();
                }
                if (callback != null) {
                    // The message joins the enum ordinal and name with no separator: a constant
                    // NAME at ordinal n gives "code=nmessage=NAME". The numeric code sent to the
                    // mediation layer comes from code2Mint, not from the ordinal.
                    String method = "code=" + inneractiveErrorCode.ordinal() + "message=" + inneractiveErrorCode;
                    callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError(
                            "Interstitial", adUnit, code2Mint(inneractiveErrorCode), method
                    ));
                }
            }

        };
    }

    /**
     * Rewarded counterpart of createInterstitialEventListener. Reward delivery is not handled
     * here; it goes through the separate listener from createRewardedVideoRewardListener.
     */
    private InneractiveFullscreenAdEventsListenerWithImpressionData createRewardedVideoEventListener(
            final String adUnit, final RewardedVideoCallback callback
    ) {
        return new InneractiveFullscreenAdEventsListenerWithImpressionData() {
            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                logd("rewarded onAdClicked:" + inneractiveAdSpot);
                if (callback != null) {
                    callback.onRewardedVideoAdClicked();
                }
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                logd("rewarded onAdWillOpenExternalApp:" + inneractiveAdSpot);
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                logd("rewarded onAdWillCloseInternalBrowser:" + inneractiveAdSpot);
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                logd("rewarded onAdEnteredErrorState:" + inneractiveAdSpot + ", error=" + adDisplayError);
                if (callback != null) {
                    // As for interstitials, a null display error gets a fixed message, and the
                    // code is always 10.
                    String method = adDisplayError == null ? "Show Unknown Internal Error" : adDisplayError.getMessage();
                    callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError(
                            "Rewarded Video", adUnit, 10, method
                    ));
                }
            }

            // Ended is reported before closed, so the mediation layer sees the video finish before
            // the ad closes. The spot is then destroyed, having been removed from mRvAds by
            // showSpot, and exceptions from destroy are swallowed.
            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                logd("rewarded onAdDismissed:" + inneractiveAdSpot);
                if (callback != null) {
                    callback.onRewardedVideoAdEnded();
                    callback.onRewardedVideoAdClosed();
                }
                try {
                    inneractiveAdSpot.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 展示成功由带 ImpressionData 的回调通知
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                logd("rewarded (ignore)onAdImpression:" + inneractiveAdSpot);
            }

            // In both branches show success is reported before started, so started never comes
            // first. The price is passed only when both impressionData and its pricing are
            // non-null.
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot, ImpressionData impressionData) {
                logd("rewarded onAdImpression, spot=" + inneractiveAdSpot + ", impressionData=" + impressionData);
                if (callback == null) {
                    return;
                }
                if (impressionData != null) {
                    ImpressionData.Pricing pricing = impressionData.getPricing();
                    if (pricing != null) {
                        callback.onRewardedVideoAdShowSuccess(pricing.getValue());
                        callback.onRewardedVideoAdStarted();
                        return;
                    }
                }

                callback.onRewardedVideoAdShowSuccess();
                callback.onRewardedVideoAdStarted();
            }

        };
    }

    /**
     * Follows the same flow as the interstitial load listener, but also attaches the reward
     * listener and stores into mRvAds. The same replace-and-destroy rule applies when a placement
     * loads twice.
     */
    private InneractiveAdSpot.RequestListener createRewardedVideoLoadListener(
            final String placementId, final String adUnit, final RewardedVideoCallback callback
    ) {
        return new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot) {
                logd("rewarded onInneractiveSuccessfulAdRequest:" + spot);
                if (spot == null) {
                    if (callback != null) {
                        callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadError(
                                "Rewarded Video", adUnit,
                                10, "Ad spot is null"
                        ));
                    }
                    return;
                }
                if (!(spot.getSelectedUnitController() instanceof InneractiveFullscreenUnitController)) {
                    if (callback != null) {
                        callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadError(
                                "Rewarded Video", adUnit,
                                10, "Controller not support"
                        ));
                    }
                    spot.destroy();
                    return;
                }
                // Both the event and reward listeners are attached before the spot is stored and
                // load success is reported. Any show of this spot therefore already has both
                // listeners in place.
                final InneractiveFullscreenUnitController c = (InneractiveFullscreenUnitController) spot.getSelectedUnitController();
                c.setEventsListener(createRewardedVideoEventListener(adUnit, callback));
                c.setRewardedListener(createRewardedVideoRewardListener(callback));
                InneractiveAdSpot replaced = mRvAds.put(placementId, spot);
                if (replaced != null && replaced != spot) {
                    replaced.destroy();
                }
                if (callback != null) {
                    callback.onRewardedVideoLoadSuccess();
                }
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                logd("rewarded onInneractiveFailedAdRequest:" + inneractiveErrorCode);
                // A spot from a failed request is never stored, so it is destroyed here.
                if (inneractiveAdSpot != null) {
                    inneractiveAdSpot.destroy();
                }
                if (callback != null) {
                    String method = "code=" + inneractiveErrorCode.ordinal() + "message=" + inneractiveErrorCode;
                    callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadError(
                            "Rewarded Video", adUnit,
                            code2Mint(inneractiveErrorCode), method
                    ));
                }
            }

        };
    }

    /**
     * Forwards the SDK reward event to onRewardedVideoAdRewarded. No reward amount or type is
     * passed on.
     */
    private InneractiveFullScreenAdRewardedListener createRewardedVideoRewardListener(
            final RewardedVideoCallback callback
    ) {
        return new InneractiveFullScreenAdRewardedListener() {
            @Override
            public void onAdRewarded(InneractiveAdSpot inneractiveAdSpot) {
                logd("rewarded onAdRewarded:" + inneractiveAdSpot);
                if (callback != null) {
                    callback.onRewardedVideoAdRewarded();
                }
            }

        };
    }

    private static void logd(String msg) {
        MLog.d(TAG, msg);
    }

    private static void loge(String msg) {
        MLog.e(TAG, msg);
    }

    /**
     * Reads the SDK's global user params, creating a fresh config when none exists, sets the age
     * and writes the config back. Any age under 13, including 0 or a negative value, also calls
     * currentAudienceAppliesToCoppa. Example: age 12 sets the age plus that call, while age 13
     * sets the age only.
     */
    static void setFyberUserAge(int age) {
        InneractiveUserConfig userConfig = InneractiveAdManager.getUserParams();
        if (userConfig == null) {
            userConfig = new InneractiveUserConfig();
        }
        userConfig.setAge(age);
        if (age < 13) {
            InneractiveAdManager.currentAudienceAppliesToCoppa();
        }
        InneractiveAdManager.setUserParams(userConfig);
    }

    static void setFyberUserGender(String gender) {
        InneractiveUserConfig inneractiveUserConfig = InneractiveAdManager.getUserParams();
        if (inneractiveUserConfig == null) {
            inneractiveUserConfig = new InneractiveUserConfig();
        }
        // Only the exact lowercase strings male and female change the gender. Any other value,
        // including null or "Male", keeps the existing gender, yet the config is still written
        // back.
        if ("male".equals(gender)) {
            inneractiveUserConfig.setGender(InneractiveUserConfig.Gender.MALE);
        } else if ("female".equals(gender)) {
            inneractiveUserConfig.setGender(InneractiveUserConfig.Gender.FEMALE);
        }
        InneractiveAdManager.setUserParams(inneractiveUserConfig);
    }

    /**
     * Applies server-provided settings once initialization has succeeded. A null argument means
     * the server gave no value, and that setting is left as it is.
     */
    private void setMetaDataAfterInitSuccess(Boolean usPrivacyLimit, Boolean serverAdvertisingConsent,
                                             Boolean serverAge, Integer serverUserAge,
                                             String serverUserGender) {
        // Chooses one of two fixed privacy strings according to the flag. A null flag sets neither
        // string.
        if (usPrivacyLimit != null) {
            if (usPrivacyLimit) {
                InneractiveAdManager.setUSPrivacyString("1YYN");
            } else {
                InneractiveAdManager.setUSPrivacyString("1YNN");
            }
        }
        if (serverAdvertisingConsent != null) {
            InneractiveAdManager.setGdprConsent(serverAdvertisingConsent);
        }
        // Only an explicit true triggers the COPPA call; false does not call anything.
        if (serverAge != null && serverAge) {
            InneractiveAdManager.currentAudienceAppliesToCoppa();
        }

        // Age and gender are written into the config returned by getUserParams, so values set
        // earlier through setUserAge or setUserGender stay unless the server supplies its own. As
        // in setFyberUserAge, a server age under 13 also triggers the COPPA call.
        InneractiveUserConfig inneractiveUserConfig = InneractiveAdManager.getUserParams();
        if (inneractiveUserConfig == null) {
            inneractiveUserConfig = new InneractiveUserConfig();
        }
        if (serverUserAge != null) {
            inneractiveUserConfig.setAge(serverUserAge);
            if (serverUserAge < 13) {
                InneractiveAdManager.currentAudienceAppliesToCoppa();
            }
        }
        if (serverUserGender != null) {
            if ("male".equals(serverUserGender)) {
                inneractiveUserConfig.setGender(InneractiveUserConfig.Gender.MALE);
            } else if ("female".equals(serverUserGender)) {
                inneractiveUserConfig.setGender(InneractiveUserConfig.Gender.FEMALE);
            }
        }

        InneractiveAdManager.setUserParams(inneractiveUserConfig);
    }

    /**
     * Maps an SDK error code to a mediation error code by group. Configuration, input and spot
     * errors give 211, NO_FILL gives 261, load timeouts and connection errors give 221,
     * SDK_NOT_INITIALIZED gives 242, and every other constant gives 251.
     * SDK_NOT_INITIALIZED_OR_CONFIG_ERROR falls in the 211 group, not with SDK_NOT_INITIALIZED.
     */
    static int code2Mint(InneractiveErrorCode code) {
        int errCode;
        switch (code) {
            case UNKNOWN_APP_ID:
            case INVALID_INPUT:
            case ERROR_CODE_NATIVE_VIDEO_NOT_SUPPORTED:
            case NATIVE_ADS_NOT_SUPPORTED_FOR_OS:
            case ERROR_CONFIGURATION_MISMATCH:
            case ERROR_CONFIGURATION_NO_SUCH_SPOT:
            case SPOT_DISABLED:
            case UNSUPPORTED_SPOT:
            case SDK_NOT_INITIALIZED_OR_CONFIG_ERROR:
                errCode = 211;
                break;
            case NO_FILL:
                errCode = 261;
                break;
            case LOAD_TIMEOUT:
            case CONNECTION_ERROR:
            case CONNECTION_TIMEOUT:
                errCode = 221;
                break;
            case SDK_NOT_INITIALIZED:
                errCode = 242;
                break;
            default:
                errCode = 251;
                break;
        }
        return errCode;
    }

    /**
     * Returns null once the spot has been handed to the SDK for display, or a short message that
     * the callers wrap into a show error. The argument checks run in order (empty placement id,
     * null map, null activity, finishing activity), and the first one that fails decides the
     * message.
     */
    private String showSpot(Activity activity, Map<String, InneractiveAdSpot> ads, String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return "Spot id is empty";
        }
        if (ads == null) {
            return "Map is null";
        }

        if (activity == null) {
            return "Activity is null";
        }

        if (activity.isFinishing()) {
            return "Activity is finishing";
        }

        // The entry is taken out before the readiness check, so a spot is shown at most once and a
        // spot that is not ready is destroyed. Either way the next show for this placement needs
        // a new load. The checks above return before this line, so a bad argument leaves the
        // stored ad in place.
        InneractiveAdSpot ad = ads.remove(placementId);
        if (ad != null && ad.isReady()) {
            InneractiveUnitController controller = ad.getSelectedUnitController();
            if (controller instanceof InneractiveFullscreenUnitController) {
                ((InneractiveFullscreenUnitController) controller).show(activity);
                // Null signals that this call raised no error. Show success is reported later by
                // the impression callback, not here.
                return null;
            } else {
                return "Controller not support";
            }
        } else {
            if (ad != null) {
                ad.destroy();
            }
            return "Ad not ready";
        }

    }

    // public method

    @Override
    public FyberBannerApi createBanner(String placementId) {
        // Banners are served by a separate object created per placement; this adapter keeps no
        // banner state.
        return new FyberMarketplaceBanner(placementId);
    }

    @Override
    public String getMediationVersion() {
        // Returns the SDK's own version string.
        return InneractiveAdManager.getVersion();
    }

    /**
     * If the SDK was already initialized, success is reported at once, without calling initialize
     * again and without applying the server settings from setMetaDataAfterInitSuccess. requestId
     * is echoed in every callback so the caller can match the result to its request.
     */
    @Override
    public void initSDK(Activity activity, final int requestId,
                        boolean isGDPRRegion, final Boolean serverAdvertisingConsent,
                        final Boolean usPrivacyLimit,
                        final Boolean serverAge, final Integer serverUserAge,
                        final String serverUserGender, String appId,
                        final String adUnit, final CustomAdInitCallback callback) {
        logd("initSDK:" + appId);
        if (InneractiveAdManager.wasInitialized()) {
            logd("initSDK: already initialized");
            callback.onAdapterInitSucceed(requestId);
            return;
        }
        if (activity == null) {
            loge("initSDK: context is null");
            callback.onAdapterInitFailed(requestId, AdapterErrorBuilder.buildInitError(
                    null, adUnit, "Activity is null"
            ));
            return;
        }

        // When the server gives no consent value, any stored GDPR consent data is cleared before
        // initialization.
        if (serverAdvertisingConsent == null) {
            InneractiveAdManager.clearGdprConsentData();
        }

        InneractiveAdManager.initialize(activity.getApplicationContext(), appId, new OnFyberMarketplaceInitializedListener() {
            @Override
            public void onFyberMarketplaceInitialized(FyberInitStatus status) {
                // Any status other than SUCCESSFULLY is reported as a failure, using the status
                // ordinal as code and its name as message, and the server settings are not
                // applied.
                logd("onFyberMarketplaceInitialized:" + status);
                if (FyberInitStatus.SUCCESSFULLY == status) {
                    setMetaDataAfterInitSuccess(usPrivacyLimit, serverAdvertisingConsent,
                            serverAge, serverUserAge, serverUserGender);
                    callback.onAdapterInitSucceed(requestId);
                } else {
                    callback.onAdapterInitFailed(requestId, AdapterErrorBuilder.buildInitError(
                            null, adUnit, status.ordinal(), status.name()
                    ));
                }
            }
        });
    }

    /**
     * An interstitial counts as available only when a spot is stored for the placement and the SDK
     * still reports it ready. A stored spot that is no longer ready stays in the map until a show
     * removes and destroys it or a new load replaces it.
     */
    @Override
    public boolean isInterstitialAvailable(String placementId) {
        if (!mIsAds.containsKey(placementId)) {
            return false;
        }
        InneractiveAdSpot adSpot = mIsAds.get(placementId);
        return adSpot != null && adSpot.isReady();
    }

    /**
     * Applies the same rule as isInterstitialAvailable, checked against mRvAds.
     */
    @Override
    public boolean isRewardedVideoAvailable(String placementId) {
        if (!mRvAds.containsKey(placementId)) {
            return false;
        }
        InneractiveAdSpot adSpot = mRvAds.get(placementId);
        return adSpot != null && adSpot.isReady();
    }

    @Override
    public boolean isSDKInitSucceed() {
        // Reads the SDK's global initialization state, so the result does not depend on this
        // adapter instance.
        return InneractiveAdManager.wasInitialized();
    }

    /**
     * Each call creates a new spot with its own fullscreen controller, so overlapping loads for
     * one placement never share a spot. Whichever succeeds last is the one left in mIsAds. An
     * empty placement id fails at once with a check error, and no spot is created.
     */
    @Override
    public void loadInterstitial(Context context, String placementId, Map<String, Object> extras, String adUnit, InterstitialAdCallback callback) {
        logd("loadInterstitial:" + placementId);
        if (TextUtils.isEmpty(placementId)) {
            if (callback != null) {
                callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError(
                        "Interstitial", adUnit, "Fyber spot id is empty"
                ));
            }
            return;
        }
        InneractiveAdSpot adSpot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController mFullscreenUnitController = new InneractiveFullscreenUnitController();
        adSpot.addUnitController(mFullscreenUnitController);
        adSpot.setRequestListener(createInterstitialLoadListener(placementId, adUnit, callback));
        adSpot.requestAd(new InneractiveAdRequest(placementId));
    }

    /**
     * Follows the same steps as loadInterstitial. The one difference is that an empty placement id
     * fails with a load error carrying code 10 instead of a check error.
     */
    @Override
    public void loadRewardedVideo(Context context, String placementId, Map<String, Object> extras, String adUnit, RewardedVideoCallback callback) {
        logd("loadRewardedVideo:" + placementId);
        if (TextUtils.isEmpty(placementId)) {
            if (callback != null) {
                callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadError(
                        "Rewarded Video", adUnit, 10, "Fyber spot id is empty"
                ));
            }
            return;
        }
        InneractiveAdSpot adSpot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController mFullscreenUnitController = new InneractiveFullscreenUnitController();
        adSpot.addUnitController(mFullscreenUnitController);
        adSpot.setRequestListener(createRewardedVideoLoadListener(placementId, adUnit, callback));
        adSpot.requestAd(new InneractiveAdRequest(placementId));
    }

    /**
     * Both setters change the SDK's global user params, the same params that
     * setMetaDataAfterInitSuccess updates after initialization.
     */
    @Override
    public void setUserAge(int age) {
        setFyberUserAge(age);
    }

    @Override
    public void setUserGender(String gender) {
        setFyberUserGender(gender);
    }

    /**
     * Only failures are reported here, each with code 10 and the message from showSpot. Success
     * comes later from the event listener attached at load time.
     */
    @Override
    public void showInterstitialAd(Activity activity, String placementId, String adUnit, InterstitialAdCallback callback) {
        logd("showInterstitialAd:" + placementId);
        String error = showSpot(activity, mIsAds, placementId);
        if (error == null) {
            return;
        }
        if (callback != null) {
            callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError(
                    "Interstitial", adUnit, 10, error
            ));
        }
    }

    /**
     * Follows the same flow as showInterstitialAd, using mRvAds. Started, rewarded and closed
     * events arrive later through the listeners attached at load time.
     */
    @Override
    public void showRewardedVideo(Activity activity, final String placementId, String adUnit, RewardedVideoCallback callback) {
        logd("showRewardedVideo:" + placementId);
        String error = showSpot(activity, mRvAds, placementId);
        if (error == null) {
            return;
        }
        if (callback != null) {
            callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError(
                    "Rewarded Video", adUnit, 10, error
            ));
        }
    }

}
