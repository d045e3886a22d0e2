/*
 * Loads one FairBid banner per instance and reports it through FyberBannerCallback. The SDK holds
 * a single global banner listener, so one static BannerListenerAdapter is installed once and
 * passes every event to all registered instances, and each instance ignores events for other ad
 * unit ids. loadBanner picks the container, builds options, stores its state, registers itself and
 * calls Banner.show. onLoad then hands the container view to the callback. An atomic flag lets
 * exactly one of loaded or load error reach the callback per load. destroyBanner unregisters the
 * instance and destroys its ad unit.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.banner.BannerSize;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.AdapterError;
import com.zeus.gmc.sdk.mobileads.mintmediation.mediation.AdapterErrorBuilder;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.MLog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fyber banner api
 */

public class FyberFairbidBanner implements FyberAdApi.FyberBannerApi, BannerListener {

    public static final String TAG = "FyberFairBidBanner";

    /**
     * Guarded by compareAndSet, so Banner.setBannerListener runs at most once per process even if
     * loads race.
     */
    private static final AtomicBoolean sListenerSet = new AtomicBoolean(false);
    private static final BannerListenerAdapter sListener = new BannerListenerAdapter();

    private final String mAdapterName;
    private FyberAdApi.FyberBannerCallback mCallback;

    /**
     * Re-armed by each loadBanner; the first onLoad or onError consumes it, and later ones are not
     * reported.
     */
    private final AtomicBoolean mShouldCallback = new AtomicBoolean(true);
    private String mBannerAdUnitId;

    /**
     * Held weakly so this object does not keep the container alive; a container collected before
     * onLoad turns into a load error.
     */
    private WeakReference<ViewGroup> mBannerLoadContainer;

    FyberFairbidBanner(String adapterName) {
        mAdapterName = adapterName;
    }

    private BannerOptions generateBannerOpt(int[] adSize, ViewGroup container) {
        // A null or non-pair size array yields null, which loadBanner reports as an invalid banner
        // size.
        if (adSize == null || adSize.length != 2) {
            log("generateBannerOpt: invalid banner size");
            return null;
        }
        final BannerOptions bannerOptions = new BannerOptions();
        bannerOptions.setAdaptive(FyberSetting.isFairBidAdaptiveBanner());
        bannerOptions.setRefreshMode(FyberSetting.getFairBidBannerRefreshMode());
        // Only 300x250 selects MREC; every other pair becomes SMART, including 320x50 and 728x90
        // from FyberBanner.getAdSize.
        if (adSize[0] == 300 && adSize[1] == 250) {
            bannerOptions.withSize(BannerSize.MREC);
        } else {
            bannerOptions.withSize(BannerSize.SMART);
        }
        if (container != null) {
            bannerOptions.placeInContainer(container);
        }
        return bannerOptions;
    }

    private static void log(String text) {
        MLog.d(TAG, text);
    }

    @Override
    public void destroyBanner() {
        // Unregisters first so no later SDK event reaches this object, then destroys the ad unit
        // stored by the last successful loadBanner.
        sListener.removeListener(this);
        Banner.destroy(mBannerAdUnitId);
    }

    /**
     * Load banner ads.
     */
    @Override
    public void loadBanner(Activity activity, Map<String, String> serverExtras, int[] adSize, String key, FyberAdApi.FyberBannerCallback callback) {
        log("loadBanner:" + key + ",size:" + key);

        // An app-supplied container from FyberSetting is used as it is, and the banner is placed
        // in it.
        final ViewGroup container = FyberSetting.getFairBidBannerContainer();
        // Without an app-supplied container, a new FrameLayout holds the banner. That FrameLayout
        // is the view handed to the callback on load. None is made without an activity, which is
        // reported below.
        final FrameLayout wrapperView = container == null && activity != null ? new FrameLayout(activity) : null;
        final ViewGroup bannerContainer = container == null ? wrapperView : container;
        // Generate fairbid banner options
        final BannerOptions bannerOptions = generateBannerOpt(adSize, bannerContainer);
        String emptyMessage = null;
        // A missing activity is checked first, then an invalid size, and either one becomes a load
        // check error. In that case no state is stored and no listener is registered.
        if (activity == null) {
            emptyMessage = "activity is null";
        } else if (bannerOptions == null) {
            emptyMessage = "invalid banner size";
        }
        if (emptyMessage != null) {
            if (callback != null) {
                AdapterError error = AdapterErrorBuilder.buildLoadCheckError("Banner", mAdapterName, emptyMessage);
                callback.onBannerLoadError(error);
            }
            return;
        }

        mBannerLoadContainer = new WeakReference<>(bannerContainer);
        mCallback = callback;
        mBannerAdUnitId = key;
        // Registration comes before the global listener is installed and before show, so events
        // from this show reach this instance. addListener ignores a repeat registration of the
        // same object.
        sListener.addListener(this);
        if (sListenerSet.compareAndSet(false, true)) {
            Banner.setBannerListener(sListener);
        }
        // Re-arms single delivery so that a reused instance reports the new load's result.
        mShouldCallback.set(true);
        Banner.show(key, bannerOptions, activity);
    }

    @Override
    public void onClick(@NonNull String adUnitId) {
        // The shared listener delivers every banner's events, so each handler filters on its own
        // ad unit id. Two instances with the same key both receive them.
        if (!TextUtils.equals(mBannerAdUnitId, adUnitId)) {
            return;
        }
        log("onClick: " + adUnitId);
        if (mCallback != null) {
            mCallback.onBannerClick();
        }
    }

    @Override
    public void onError(@NonNull String adUnitId, @NonNull BannerError bannerError) {
        if (!TextUtils.equals(mBannerAdUnitId, adUnitId)) {
            return;
        }
        log("onError: " + adUnitId + ", " + bannerError);
        // compareAndSet makes only the first of load and error count. For example, onLoad followed
        // by onError reports loaded and drops the error, whereas clicks and shows are not gated.
        if (mCallback != null && mShouldCallback.compareAndSet(true, false)) {
            String errorMessage = bannerError == null ? "unknown" : bannerError.getErrorMessage();
            AdapterError error = AdapterErrorBuilder.buildLoadError("Banner", mAdapterName, errorMessage);
            mCallback.onBannerLoadError(error);
        }
    }

    @Override
    public void onLoad(@NonNull String adUnitId) {
        if (!TextUtils.equals(mBannerAdUnitId, adUnitId)) {
            return;
        }
        log("onLoad: " + adUnitId);

        // The view handed over is the banner container, either the app-supplied one or the
        // FrameLayout made in loadBanner.
        ViewGroup view = mBannerLoadContainer == null ? null : mBannerLoadContainer.get();
        if (view == null) {
            log("onLoad: banner container is null");
            if (mCallback != null && mShouldCallback.compareAndSet(true, false)) {
                AdapterError error = AdapterErrorBuilder.buildLoadCheckError("Banner", mAdapterName, "banner container is null");
                mCallback.onBannerLoadError(error);
            }
            return;
        }
        if (mCallback != null && mShouldCallback.compareAndSet(true, false)) {
            mCallback.onBannerLoaded(view);
        }
    }

    @Override
    public void onRequestStart(@NonNull String adUnitId) {
        if (!TextUtils.equals(mBannerAdUnitId, adUnitId)) {
            return;
        }
        log("onRequestStart: " + adUnitId);
    }

    @Override
    public void onShow(@NonNull String adUnitId, @NonNull ImpressionData impressionData) {
        if (!TextUtils.equals(mBannerAdUnitId, adUnitId)) {
            return;
        }
        log("onShow: " + adUnitId + ", " + impressionData);
        if (mCallback != null) {
            mCallback.onBannerShowSuccess();
        }
    }

    /**
     * Fans each SDK banner event out to every registered instance; each instance then filters by
     * its own ad unit id.
     */
    private static class BannerListenerAdapter implements BannerListener {

        /**
         * A copy-on-write list lets instances register or unregister while an event is being
         * dispatched; each loop works on a snapshot of the list.
         */
        private final List<BannerListener> sListeners = new CopyOnWriteArrayList<>();

        private void addListener(BannerListener listener) {
            if (listener == null) {
                return;
            }
            if (!sListeners.contains(listener)) {
                sListeners.add(listener);
            }
        }

        /**
         * Removal matches by equals; an instance that is not registered leaves the list unchanged.
         */
        private void removeListener(BannerListener listener) {
            if (listener == null) {
                return;
            }
            sListeners.remove(listener);
        }

        @Override
        public void onClick(@NonNull String adUnitId) {
            for (BannerListener listener : sListeners) {
                listener.onClick(adUnitId);
            }
        }

        @Override
        public void onError(@NonNull String adUnitId, @NonNull BannerError bannerError) {
            for (BannerListener listener : sListeners) {
                listener.onError(adUnitId, bannerError);
            }
        }

        @Override
        public void onLoad(@NonNull String adUnitId) {
            for (BannerListener listener : sListeners) {
                listener.onLoad(adUnitId);
            }
        }

        @Override
        public void onRequestStart(@NonNull String adUnitId) {
            for (BannerListener listener : sListeners) {
                listener.onRequestStart(adUnitId);
            }
        }

        @Override
        public void onShow(@NonNull String adUnitId, @NonNull ImpressionData impressionData) {
            for (BannerListener listener : sListeners) {
                listener.onShow(adUnitId, impressionData);
            }
        }
    }
}
