/*
 * Wraps a delegate object and forwards configuration, listener, load and destroy calls to it; each
 * forwarding call does nothing when the delegate is null. The constructor swaps an Activity for
 * its application context before building the delegate, so the delegate is never handed the
 * Activity itself. Loading and preloading both go through one private method and differ only in a
 * boolean flag. Reading loaded ads runs on the UI thread through ThreadHelper, and the caller
 * waits for the result; the list read asks for the ad count kept from the last non-null load
 * config.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.miglobaladsdk.AdLoadParams;
import com.xiaomi.miglobaladsdk.a.b;
import com.xiaomi.miglobaladsdk.nativead.d;
import com.xiaomi.utils.ThreadHelper;

import java.util.List;
import java.util.concurrent.Callable;

public class NativeAdManager {
    private d nativeAdDelegate = null;
    /**
     * Stays 1 until setLoadConfig receives a non-null bean, and is passed as the requested count
     * in getAdList.
     */
    private int adSize = 1;

    public NativeAdManager(final Context context, String positionId) {
        Context tmpContext = context;
        // Only an Activity is replaced; any other Context, such as an Application or Service, is
        // passed through as given.
        if (tmpContext instanceof Activity) {
            tmpContext = tmpContext.getApplicationContext();
        }
        nativeAdDelegate = new d(tmpContext, positionId);
    }

    public void setLoadConfig(final LoadConfigBean loadConfigBean) {
        // adSize is copied before the delegate check. A null bean leaves adSize unchanged but is
        // still forwarded to the delegate.
        if (loadConfigBean != null) {
            adSize = loadConfigBean.adSize;
        }
        if (nativeAdDelegate == null) {
            return;
        }
        nativeAdDelegate.a(loadConfigBean);
    }

    public void setNativeAdManagerListener(NativeAdManagerListener nativeAdManagerListener) {
        if (nativeAdDelegate == null) {
            return;
        }
        nativeAdDelegate.a(nativeAdManagerListener);
    }

    public void setDisableAdType(List<String> disableAdType) {
        if (nativeAdDelegate == null) {
            return;
        }
        nativeAdDelegate.a(disableAdType);
    }

    /**
     * preload native ad.
     */
    public void preloadAd() {
        preloadAd(null);
    }

    /**
     * load native ad immediately .
     */
    public void loadAd() {
        loadAd(null);
    }

    public void preloadAd(String tag) {
        loadAdInternal(true, tag);
    }

    public void loadAd(String tag) {
        loadAdInternal(false, tag);
    }

    /**
     * isPreLoad is true when called from preloadAd and false from loadAd; tag is null when the
     * no-argument overloads are used.
     */
    private void loadAdInternal(boolean isPreLoad, String tag) {
        if (nativeAdDelegate == null) {
            return;
        }
        nativeAdDelegate.a(isPreLoad, tag);
    }

    public INativeAd getAd() {
        // The callable runs on the UI thread while the calling thread waits for its return value;
        // it returns null when there is no delegate.
        return ThreadHelper.runOnUiThreadBlockingNoException(new Callable<INativeAd>() {
            @Override
            public INativeAd call() throws Exception {
                if (nativeAdDelegate != null) {
                    return nativeAdDelegate.k();
                }
                return null;
            }
        });
    }

    public List<INativeAd> getAdList() {
        return ThreadHelper.runOnUiThreadBlockingNoException(new Callable<List<INativeAd>>() {
            @Override
            public List<INativeAd> call() throws Exception {
                if (nativeAdDelegate != null) {
                    // Uses adSize as last set by setLoadConfig: 3 after a bean with adSize 3,
                    // otherwise 1.
                    return nativeAdDelegate.d(adSize);
                }
                return null;
            }
        });
    }

    public String getExtraInfo(String key) {
        // Does not involve nativeAdDelegate, so the result does not depend on this manager
        // instance; the key is passed straight through.
        return b.a().a(key);
    }

    public void destroyAd() {
        // The listener is cleared first through the same forwarding path, so the delegate no
        // longer holds the old listener when it is torn down.
        setNativeAdManagerListener(null);
        if (nativeAdDelegate == null) {
            return;
        }
        nativeAdDelegate.a();
    }

    /**
     * Kept so old callers still compile; the parameter is ignored.
     */
    @Deprecated
    public void setLoadParams(AdLoadParams loadParams) {

    }

    public interface NativeAdManagerListener {

        /**
         * ad load fail reason
         *
         * @param errorCode reason
         */
        void adFailedToLoad(int errorCode);

        /**
         * ad load success
         */
        void adLoaded();


        /**
         * ad has shown
         *
         * @param ad native ad data
         */
        void adImpression(INativeAd ad);


        /**
         * ad clicked
         *
         * @param ad native ad data
         */
        void adClicked(INativeAd ad);

        /**
         * click close button
         *
         * @param reason closed reason
         */
        void adDisliked(INativeAd ad, int reason);

    }

    /**
     * Adds a load callback that carries a count, alongside the inherited no-argument adLoaded.
     */
    public interface NativeAdListManagerListener extends NativeAdManagerListener {
        void adLoaded(int size);
    }

}
