/*
 * Sends ad and initialization analytics to Firebase Analytics, implementing SAInterface plus extra
 * tracking for retries and re-requests. Each log method builds a new Bundle from its arguments,
 * using the key names in SAContents, and passes it to track. track queues the logEvent call on one
 * background thread, so events go out in the order they were queued. The user-property setters,
 * and the second detail event in logLrEvent, call Firebase directly on the caller's thread. The
 * analytics instance and the executor are both created lazily on first use, and the first access
 * to analytics also hands the instance to MintFirebaseHelper.init.
 */
package com.pelredex.bubble.shooter.utils

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.helper.MintFirebaseHelper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object FirebaseUtils : SAInterface {
    private const val TAG = "FirebaseUtils"
    /**
     * The default lazy mode is synchronized, so MintFirebaseHelper.init runs once, on whichever
     * thread (the caller or the worker) first touches the instance.
     */
    private val mFirebaseAnalytics: FirebaseAnalytics by lazy {
        Firebase.analytics.also {
            MintFirebaseHelper.init(it)
        }
    }

    /**
     * A single worker thread keeps events in submission order; nothing here shuts it down, so it
     * lives as long as the process.
     */
    private val SINGLE_EXECUTOR: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    /**
     * User properties are set synchronously on the caller's thread, and Int and Boolean values are
     * turned into strings because setUserProperty takes a String.
     */
    fun setAdConfigProperty(adConfigProperty: Int) {
        mFirebaseAnalytics.setUserProperty("ad_config", adConfigProperty.toString())
    }

    fun setInitRetryProperty(initRetry: Boolean) {
        mFirebaseAnalytics.setUserProperty("init_retry", initRetry.toString())
    }

    fun setChannelProperty(channel: String) {
        mFirebaseAnalytics.setUserProperty("channel", channel)
    }

    fun setInitActiveProperty(initActive: Boolean) {
        mFirebaseAnalytics.setUserProperty("init_active", initActive.toString())
    }

    fun setBannerIdProperty(mBannerId: String) {
        mFirebaseAnalytics.setUserProperty("banner_id", mBannerId)
    }

    /**
     * extras are positional: 0 pid, 1 scene, 2 act, 3 mid, 4 iid, 5 abt, 6 type, 7 bid; passing
     * fewer than eight values throws ArrayIndexOutOfBoundsException.
     */
    override fun logLrEvent(vararg extras: Int) {
        val params = Bundle()
        params.putInt(SAContents.KEY_PID, extras[0])
        params.putInt(SAContents.KEY_SCENE, extras[1])
        params.putInt(SAContents.KEY_ACT, extras[2])
        params.putInt(SAContents.KEY_MID, extras[3])
        params.putInt(SAContents.KEY_IID, extras[4])
        params.putInt(SAContents.KEY_ABT, extras[5])
        params.putInt(SAContents.KEY_TYPE, extras[6])
        params.putInt(SAContents.KEY_BID, extras[7])
        track(SAContents.EVENT_LR_PARAMS, params)
        track(SAContents.EVENT_LR_PARAMS_DETAIL, params)
        // lr_params_detail is sent a second time here, synchronously, carrying only one string
        // built from pid, mid, iid and type; for extras 1 through 8 that string is "1_4_5_7".
        mFirebaseAnalytics.logEvent(SAContents.EVENT_LR_PARAMS_DETAIL) {
            param(
                SAContents.KEY_LR_DETAIL,
                "${extras[0]}_${extras[3]}_${extras[4]}_${extras[6]}"
            )
        }
    }

    /**
     * Uses the same positional layout as logLrEvent, plus extras[8] as the response code, so nine
     * values are required.
     */
    override fun logLrResponseEvent(lrError: String, vararg extras: Int) {
        val params = Bundle()
        params.putString(SAContents.KEY_LR_ERROR, lrError)
        params.putInt(SAContents.KEY_PID, extras[0])
        params.putInt(SAContents.KEY_SCENE, extras[1])
        params.putInt(SAContents.KEY_ACT, extras[2])
        params.putInt(SAContents.KEY_MID, extras[3])
        params.putInt(SAContents.KEY_IID, extras[4])
        params.putInt(SAContents.KEY_ABT, extras[5])
        params.putInt(SAContents.KEY_TYPE, extras[6])
        params.putInt(SAContents.KEY_BID, extras[7])
        params.putInt(SAContents.KEY_LR_CODE, extras[8])
        track(SAContents.EVENT_LR_RESPONSE_PARAMS, params)
    }

    override fun logMediationLoadEvent(adType: String, placement: String) {
        val params = Bundle()
        params.putString(SAContents.KEY_AD_TYPE, adType)
        params.putString(SAContents.KEY_PLACEMENT, placement)
        track(SAContents.EVENT_AD_LOAD_MEDIATION, params)
    }

    override fun logMediationResponseEvent(error: String) {
        val params = Bundle()
        params.putString(SAContents.KEY_ERROR, error)
        track(SAContents.EVENT_AD_RESPONSE_MEDIATION, params)
    }

    override fun logDSPLoadEvent(mediationId: Int, adType: String, instance: String) {
        val params = Bundle()
        params.putInt(SAContents.KEY_MEDIATION_ID, mediationId)
        params.putString(SAContents.KEY_AD_TYPE, adType)
        params.putString(SAContents.KEY_PLACEMENT, instance)
        track(SAContents.EVENT_AD_LOAD_DSP, params)
    }

    override fun logDSPResponseEvent(error: String) {
        val params = Bundle()
        var errorResult = error
        // Caps the message at 99 characters: a 100- or 150-character error keeps only its first
        // 99, while a 99-character one passes unchanged.
        if (errorResult.length >= 100) {
            errorResult = errorResult.substring(0, 99)
        }
        params.putString(SAContents.KEY_ERROR, errorResult)
        track(SAContents.EVENT_AD_RESPONSE_DSP, params)
    }

    /**
     * This method and the next three are not in SAInterface, so they are reachable only through
     * FirebaseUtils itself.
     */
    fun doReLrTrack(lrArray: String) {
        val params = Bundle()
        params.putString(SAContents.KEY_LR_ARRAY, lrArray)
        track(SAContents.EVENT_RE_LR, params)
    }

    fun doReLrResponseTrack(error: String) {
        val params = Bundle()
        params.putString(SAContents.KEY_ERROR, error)
        track(SAContents.EVENT_RE_LR_RESPONSE, params)
    }

    fun doInitRetryTrack(retryCounter: Int) {
        val params = Bundle()
        params.putInt(SAContents.KEY_RETRY_COUNTER, retryCounter)
        track(SAContents.EVENT_INIT_RETRY, params)
    }

    fun doInitStateTrack(initState: Boolean, retryCounter: Int) {
        val params = Bundle()
        params.putBoolean(SAContents.KEY_INIT_STATE, initState)
        params.putInt(SAContents.KEY_RETRY_COUNTER, retryCounter)
        track(SAContents.EVENT_INIT_STATE, params)
    }

    override fun logAdConfigEvent(adConfig: Int) {
        val params = Bundle()
        params.putInt(SAContents.KEY_AD_CONFIG, adConfig)
        track(SAContents.EVENT_AD_CONFIG, params)
    }

    /**
     * Only the numeric code goes into the bundle; the caller chooses the event name.
     */
    override fun logInitEvent(event: String, error: Int) {
        val params = Bundle()
        params.putInt(SAContents.KEY_ERROR_CODE, error)
        track(event, params)
    }

    override fun logReadyEvent(event: String, scene: String, isReady: Boolean) {
        val params = Bundle()
        params.putString(SAContents.KEY_SCENE_STR, scene)
        params.putBoolean(SAContents.KEY_IS_READY, isReady)
        track(event, params)
    }

    override fun logAdEvent(event: String, scene: String, dsp: String?, instance: String?) {
        val params = Bundle()
        params.putString(SAContents.KEY_SCENE_STR, scene)
        // A null dsp or instance is left out of the bundle rather than stored as an empty value.
        if (dsp != null) {
            params.putString(SAContents.KEY_DSP, dsp)
        }
        if (instance != null) {
            params.putString(SAContents.KEY_INSTANCE, instance)
        }
        track(event, params)
    }

    /**
     * Returns at once; the event is logged later on the single worker thread, in queue order.
     */
    private fun track(event: String, bundle: Bundle) {
        SINGLE_EXECUTOR.execute {
            mFirebaseAnalytics.logEvent(event, bundle)
        }
    }
}
