/*
 * Connects the Audience Network native ad SDK to the mediation layer's native-ad flow.
 * initSDKInternal stores the application context, applies any test settings and starts SDK init,
 * reporting the result to the init callback; isSDKInitSucceed later queries the SDK through that
 * stored context. createNativeAd builds one FacebookNativeAdImpl per load. That object loads the
 * ad in internalLoad and turns the SDK listener events into NativeAdCallback calls. When
 * registerNativeView gets a NativeAdView, it places the SDK media, icon and AdChoices views into
 * it, and destroy releases those views and the ad.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.AdapterErrorBuilder;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.BaseNativeAdapter;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.CustomAdInitCallback;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.NativeAdCallback;
import com.zeus.gmc.sdk.mobileads.mintmediation.nativead.AdIconView;
import com.zeus.gmc.sdk.mobileads.mintmediation.nativead.AdInfo;
import com.zeus.gmc.sdk.mobileads.mintmediation.nativead.MediaController;
import com.zeus.gmc.sdk.mobileads.mintmediation.nativead.NativeAdOptions;
import com.zeus.gmc.sdk.mobileads.mintmediation.nativead.NativeAdView;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookNative extends BaseNativeAdapter {

    /**
     * Extras key for a bid payload: when internalLoad finds this entry, its value is handed to
     * withBid on the load config.
     */
    private static final String PAY_LOAD = "pay_load";
    private Context mAppContext;
    /**
     * Marks the AdChoices view this adapter adds to a NativeAdView. registerNativeView removes
     * every child carrying this tag before adding a fresh one, so registering the same view twice
     * still leaves exactly one options view.
     */
    private final String TAG_EXTRA_NATIVE_AD_VIEW = "tag_extra_native_ad_view";

    @Override
    protected AdNetworkingNativeAd createNativeAd(Activity activity, String instanceID, Map<String, String> adStringMap, NativeAdOptions options, NativeAdCallback callback) {
        // The ad is built with the application context rather than the activity.
        return new FacebookNativeAdImpl(activity.getApplicationContext(), instanceID, adStringMap, options, callback);
    }

    @Override
    public int getAdNetworkId() {
        return 3;
    }

    @Override
    public String getAdapterVersion() {
        return "6.16.0.1.9.10.0";
    }

    @Override
    public String getMediationVersion() {
        return "6.16.0";
    }

    @Override
    public boolean isSDKInitSucceed() {
        // Stays false until initSDKInternal has stored a context, so a query made before init
        // never reaches the SDK.
        if (mAppContext == null) {
            return false;
        }
        return AudienceNetworkAds.isInitialized(mAppContext);
    }

    @Override
    protected void initSDKInternal(Context context, Map<String, Object> data, final CustomAdInitCallback callback) throws Exception {
        // Kept for isSDKInitSucceed; a null context leaves this null, and isSDKInitSucceed then
        // keeps returning false.
        mAppContext = context == null ? null : context.getApplicationContext();
        // When the SDK already reports itself initialized, success is reported synchronously and
        // none of the test settings below are applied again.
        if (AudienceNetworkAds.isInitialized(context)) {
            callback.onAdapterInitSucceed(getAdNetworkId());
        } else {
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
            Boolean isTestMode = isTestMode(data);
            // Boolean.TRUE.equals treats a null from isTestMode as test mode off.
            if (Boolean.TRUE.equals(isTestMode)) {
                AdSettings.setTestMode(true);
                AdSettings.turnOnSDKDebugger(context);
            }
            List<String> testDeviceList = getTestDeviceList(data);
            // A null or empty list adds no test devices.
            if (testDeviceList != null && !testDeviceList.isEmpty()) {
                AdSettings.addTestDevices(testDeviceList);
            }
            // On this path the init callback is only called from the listener below, once the SDK
            // delivers an InitResult.
            AudienceNetworkAds.buildInitSettings(context)
                    .withInitListener(new AudienceNetworkAds.InitListener() {
                        @Override
                        public void onInitialized(AudienceNetworkAds.InitResult result) {
                            log("onInitialized result=" + result);
                            // A null result is reported as a failure with the same code as a
                            // failed result, so each branch of this listener reports exactly one
                            // outcome.
                            if (result == null) {
                                callback.onAdapterInitFailed(getAdNetworkId(), AdapterErrorBuilder.buildInitError("", mAdapterName, 151,
                                        "Facebook SDK init failed, unknown init result"));
                                return;
                            }
                            if (result.isSuccess()) {
                                callback.onAdapterInitSucceed(getAdNetworkId());
                                return;
                            } else {
                                callback.onAdapterInitFailed(getAdNetworkId(), AdapterErrorBuilder.buildInitError("",  mAdapterName, 151,
                                        "Facebook SDK init failed," + result.getMessage()));
                            }
                        }
                    })
                    .initialize();
        }
    }

    /**
     * Wraps one SDK NativeAd together with the views created for it. It is registered as that ad's
     * listener, so load, click and impression events arrive here and are forwarded to callback.
     */
    private class FacebookNativeAdImpl extends AdNetworkingNativeAd implements NativeAdListener {
        private NativeAd mNativeAd;
        private MediaView mFbMediaView;
        private MediaView mFbIconView;

        /**
         * AdChoices corner, taken from the adChoicesPlacement extra in internalLoad. A value of 0
         * means top-left, 2 bottom-right and 3 bottom-left; any other value, including the default
         * -1, means top-right.
         */
        private Integer mAdChoicePlacement = -1;

        /**
         * The app's media and icon containers, saved by registerNativeView so that destroy can
         * empty the SDK views placed inside them.
         */
        private com.zeus.gmc.sdk.mobileads.mintmediation.nativead.MediaView mediaView;
        private AdIconView adIconView;

        protected FacebookNativeAdImpl(Context context, String instanceID, Map<String, String> adStringMap, NativeAdOptions options, NativeAdCallback callback) {
            super(context, instanceID, adStringMap, options, callback);
        }

        @Override
        protected void destroy() {
            // The SDK views are destroyed first, then the ad is unregistered and destroyed, and
            // the app containers are emptied last. Each reference is nulled, so a second call
            // skips every step. An exception is only printed, and any steps after the failing one
            // do not run.
            try {
                if (context != null) {
                    context = null;
                }
                if (mFbMediaView != null) {
                    (mFbMediaView).destroy();
                    mFbMediaView = null;
                }
                if (mFbIconView != null) {
                    (mFbIconView).destroy();
                    mFbIconView = null;
                }
                if (mNativeAd != null) {
                    (mNativeAd).unregisterView();
                    (mNativeAd).destroy();
                    mNativeAd = null;
                }
                if (mediaView != null) {
                    mediaView.removeAllViews();
                    mediaView = null;
                }
                if (adIconView != null) {
                    adIconView.removeAllViews();
                    adIconView = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void internalLoad() {
            // A new NativeAd is created on each load and replaces any earlier one held in
            // mNativeAd.
            mNativeAd = new NativeAd(context, mInstancesKey);
            NativeAdBase.NativeAdLoadConfigBuilder loadConfigBuilder = mNativeAd.buildLoadAdConfig();
            // With a pay_load entry present, its string is given to withBid; without one, the
            // config carries no bid.
            if (extras.containsKey(PAY_LOAD)) {
                loadConfigBuilder.withBid(extras.get(PAY_LOAD));
            }
            loadConfigBuilder.withAdListener(this);
            // parseInt throws NumberFormatException on a non-numeric value, which leaves
            // internalLoad before loadAd is called.
            if (extras.get("adChoicesPlacement") != null) {
                mAdChoicePlacement = Integer.parseInt(extras.get("adChoicesPlacement"));
            }
            if (mAdChoicePlacement == null) {
                mAdChoicePlacement = -1;
            }
            // loadAd runs last, so the config already carries the listener and any bid; the
            // outcome arrives in onAdLoaded or onError.
            mNativeAd.loadAd(loadConfigBuilder.build());
        }

        @Override
        public void onAdClicked(Ad ad) {
            log("Native onAdClicked ad=" + ad);
            if (callback != null) {
                callback.onNativeAdClick();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            log("Native onAdLoaded ad=" + ad);
            // Copies the headline, body and call-to-action text of the loaded ad into AdInfo;
            // setAdObject(this) attaches this wrapper to it.
            AdInfo mAdInfo = new AdInfo();
            mAdInfo.setDesc(mNativeAd.getAdBodyText());
            mAdInfo.setType(getAdNetworkId());
            mAdInfo.setCallToActionText(mNativeAd.getAdCallToAction());
            mAdInfo.setTitle(mNativeAd.getAdHeadline());
            MediaController mediaController = new MediaController() {
            };
            mAdInfo.setMediaController(mediaController);
            // The video flag is true only when the creative type equals VIDEO.
            mAdInfo.setVideoAd(mNativeAd.getAdCreativeType().equals(NativeAd.AdCreativeType.VIDEO));
            mAdInfo.setAdObject(this);
            if (callback != null) {
                callback.onNativeAdLoadSuccess(mAdInfo);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            log("Native onError ad=" + ad + " error=" + adError);
            if (callback != null) {
                // loadCode2Mint maps the SDK error code to a mediation code; the raw code and
                // message go into the error text.
                callback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadError("Native", mAdapterName,
                        FacebookAdapter.loadCode2Mint(adError.getErrorCode()),
                        "code=" + adError.getErrorCode() + ",message=" + adError.getErrorMessage()));
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            log("Native onLoggingImpression ad=" + ad);
            if (callback != null) {
                // The SDK's impression event is reported as show success; no other method here
                // calls onNativeAdShowSuccess.
                callback.onNativeAdShowSuccess();
            }
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
            log("Native onMediaDownloaded ad=" + ad);
        }

        @Override
        protected void registerNativeView(NativeAdView adView) {
            // Without a loaded ad, registration does nothing.
            if (mNativeAd == null) {
                return;
            }
            try {
                // This layout is not added to adView; it is passed to both AdOptionsView and
                // registerViewForInteraction.
                NativeAdLayout nativeAdLayout = new NativeAdLayout(adView.getContext());
                List<View> clickableViews = new ArrayList<>();
                // Each view that is present among media, icon, title, description and
                // call-to-action becomes clickable. The media and icon containers are also saved
                // in fields for the steps below and for destroy.
                if (adView.getMediaView() != null) {
                    clickableViews.add(mediaView = adView.getMediaView());
                }
                if (adView.getAdIconView() != null) {
                    clickableViews.add(adIconView = adView.getAdIconView());
                }
                if (adView.getTitleView() != null) {
                    clickableViews.add(adView.getTitleView());
                }
                if (adView.getDescView() != null) {
                    clickableViews.add(adView.getDescView());
                }
                if (adView.getCallToActionView() != null) {
                    clickableViews.add(adView.getCallToActionView());
                }
                List<View> removeViewList = new ArrayList<>();
                // Tagged children are collected first and removed afterwards, because removing
                // while indexing by getChildAt would shift the indices and skip views.
                for (int i = 0; i < adView.getChildCount(); i++) {
                    View view = adView.getChildAt(i);
                    if (TAG_EXTRA_NATIVE_AD_VIEW.equals(view.getTag())) {
                        removeViewList.add(view);
                    }
                }
                for (View view : removeViewList) {
                    adView.removeView(view);
                }
                FrameLayout adOptionsView = new AdOptionsView(adView.getContext(), mNativeAd, nativeAdLayout);
                adOptionsView.setTag(TAG_EXTRA_NATIVE_AD_VIEW);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Example: adChoicesPlacement "2" gives ALIGN_PARENT_BOTTOM plus
                // ALIGN_PARENT_RIGHT.
                if (0 == mAdChoicePlacement) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if (2 == mAdChoicePlacement) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else if (3 == mAdChoicePlacement) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }

                adView.addView(adOptionsView, layoutParams);

                // Replaces the contents of the app's media container with an SDK MediaView. If
                // there is no container, mFbMediaView is not reassigned here.
                if (mediaView != null) {
                    mediaView.removeAllViews();
                    mFbMediaView = new MediaView(adView.getContext());
                    mediaView.addView(mFbMediaView);
                    // getLayoutParams is non-null at this point because addView gave the child
                    // default parameters; width and height then fill the container.
                    mFbMediaView.getLayoutParams().height = LinearLayout.LayoutParams.FILL_PARENT;
                    mFbMediaView.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
                }
                if (adIconView != null) {
                    adIconView.removeAllViews();
                    mFbIconView = new MediaView(adView.getContext());
                    adIconView.addView(mFbIconView);
                    mFbIconView.getLayoutParams().height = LinearLayout.LayoutParams.FILL_PARENT;
                    mFbIconView.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
                }
                // Hands the layout, the SDK media and icon views and the clickable list to the ad,
                // so the SDK handles interaction with them.
                mNativeAd.registerViewForInteraction(nativeAdLayout, mFbMediaView, mFbIconView, clickableViews);
                // Moved to the front after registration so the AdChoices view is drawn above the
                // other children.
                adOptionsView.bringToFront();
            } catch (Throwable e) {
                MLog.e(TAG, "Register Native View Error", e);
            }
        }
    }
}
