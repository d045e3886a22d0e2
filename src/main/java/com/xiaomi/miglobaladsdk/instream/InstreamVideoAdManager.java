package com.xiaomi.miglobaladsdk.instream;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

/**
 * Public entry for in-stream video ads. It wraps InstreamVideoAdManagerInternal, registers itself
 * as that manager's listener and forwards each event to the InstreamVideoAdCallback, if one is
 * set.
 */
public class InstreamVideoAdManager implements NativeAdManager.NativeAdManagerListener {
    private static final String TAG = "InstreamVideoAdManager";

    private final InstreamVideoAdManagerInternal mInstreamVideoAdManagerInternal;
    private InstreamVideoAdCallback mInstreamVideoAdCallback;

    /**
     * @param context the context
     * @param adTag   the ad tag id
     */
    public InstreamVideoAdManager(Context context, String adTag) {
        mInstreamVideoAdManagerInternal = new InstreamVideoAdManagerInternal(context, adTag);
        // The listener and the "is_instream" flag are set here in the constructor, so every later
        // load or preload carries them.
        mInstreamVideoAdManagerInternal.setListener(this);
        mInstreamVideoAdManagerInternal.setParam("is_instream", true);
    }

    /**
     * set instream ad callback
     * @param callback the callback
     */
    public void setInstreamAdCallback(InstreamVideoAdCallback callback) {
        // The same callback is kept here, for forwarding listener events, and is also handed to
        // the internal manager.
        mInstreamVideoAdCallback = callback;
        mInstreamVideoAdManagerInternal.setCallback(callback);
    }

    /**
     * load ad, the ad video is stretched to fill the containerView
     * @param containerView the containerView to fill the ad view
     */
    public void loadAd(ViewGroup containerView) {
        loadInternal(containerView, true, 0, 0, false);
    }

    /**
     * like {@link #loadAd(ViewGroup)}, with a view to show while the video is loading
     * @param containerView the containerView to fill the ad view
     * @param loadingView the view shown while loading
     */
    public void loadAd(ViewGroup containerView, View loadingView) {
        loadInternal(containerView, loadingView, true, 0, 0, false);
    }

    /**
     * load ad with fixed w and h
     * @param containerView the containerView to fill the ad view
     * @param w specific w for ad video, won't fill containerView
     * @param h specific h for ad video, won't fill containerView
     */
    public void loadAd(ViewGroup containerView, int w, int h) {
        loadInternal(containerView, false, w, h, false);
    }

    /**
     * preload ad, the ad video is stretched to fill the containerView
     * @param containerView the containerView to fill the ad view
     */
    public void preload(ViewGroup containerView) {
        loadInternal(containerView, true, 0, 0, true);
    }

    /**
     * preload ad like above
     * @param containerView the containerView to fill the ad view
     * @param w specific w for ad video, won't fill containerView
     * @param h specific h for ad video, won't fill containerView
     */
    public void preload(ViewGroup containerView, int w, int h) {
        loadInternal(containerView, false, w, h, true);
    }

    private void loadInternal(ViewGroup containerView, boolean isStretch, int width, int height, boolean isPreload) {
        loadInternal(containerView, null, isStretch, width, height, isPreload);
    }

    private void loadInternal(ViewGroup containerView, View loadingView, boolean isStretch, int width, int height, boolean isPreload) {
        // A missing container or missing layout params only logs and returns. No load starts and
        // adFailedToLoad is never called.
        if (containerView == null || containerView.getLayoutParams() == null) {
            MLog.e(TAG, "containerView should not be null and layoutParams should not be null");
            return;
        }

        // In stretch mode both sides become MATCH_PARENT and the given sizes are ignored.
        // loadAd(container) sends -1 x -1, while loadAd(container, 320, 180) sends 320 x 180.
        int w = isStretch ? ViewGroup.LayoutParams.MATCH_PARENT : width;
        int h = isStretch ? ViewGroup.LayoutParams.MATCH_PARENT : height;

        // All params must be set before load() so that this request sees them. The loading view
        // may be null.
        mInstreamVideoAdManagerInternal.setParam("container_width", w);
        mInstreamVideoAdManagerInternal.setParam("container_height", h);
        mInstreamVideoAdManagerInternal.setParam("ad_container_view", containerView);
        mInstreamVideoAdManagerInternal.setParam("ad_loading_view", loadingView);
        mInstreamVideoAdManagerInternal.load(isPreload);
    }

    /**
     * get ad type
     * @return ad type
     */
    public String getAdType() {
        return mInstreamVideoAdManagerInternal.getAdType();
    }

    /**
     * show this ad if it is ready
     * @return true if show correctly otherwise false
     */
    public boolean showAd() {
        // Showing checks readiness with type 2, while the public isReady() uses type 1. When not
        // ready it returns false and the internal show() is never called.
        if (isReady(2)) {
            return mInstreamVideoAdManagerInternal.show();
        }

        return false;
    }

    /**
     * destroy the ad
     */
    public void destroyAd() {
        mInstreamVideoAdManagerInternal.destroy();
    }

    /**
     * get ready status
     * @return true : if ad is ready otherwise false
     */
    public boolean isReady() {
        return isReady(1);
    }

    private boolean isReady(int readyType) {
        if (mInstreamVideoAdManagerInternal != null) {
            return mInstreamVideoAdManagerInternal.isReady(readyType);
        }
        return false;
    }

    @Override
    public void adLoaded() {
        // With no callback set, listener events are dropped silently.
        if (mInstreamVideoAdCallback != null) {
            mInstreamVideoAdCallback.adLoaded();
        }
    }

    @Override
    public void adFailedToLoad(int errorCode) {
        if (mInstreamVideoAdCallback != null) {
            mInstreamVideoAdCallback.adFailedToLoad(errorCode);
        }
    }

    @Override
    public void adImpression(INativeAd nativeAd) {
        if (mInstreamVideoAdCallback != null) {
            mInstreamVideoAdCallback.adImpression(nativeAd);
        }
    }

    @Override
    public void adClicked(INativeAd nativeAd) {
        if (mInstreamVideoAdCallback != null) {
            mInstreamVideoAdCallback.adClicked(nativeAd);
        }
    }

    @Override
    public void adDisliked(INativeAd ad, int value) {
        if (mInstreamVideoAdCallback != null) {
            mInstreamVideoAdCallback.adDisliked(ad, value);
        }
    }

    /**
     * Forwards the host's lifecycle so the internal manager can resume or pause playback state.
     */
    public void onResume() {
        if (mInstreamVideoAdManagerInternal != null) {
            mInstreamVideoAdManagerInternal.resume();
        }
    }

    public void onPause() {
        if (mInstreamVideoAdManagerInternal != null) {
            mInstreamVideoAdManagerInternal.pause();
        }
    }
}
