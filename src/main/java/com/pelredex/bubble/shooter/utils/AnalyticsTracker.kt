/*
 * Sends level, ad and attribution events and user properties to Firebase Analytics. Each log
 * method packs its fields into a Bundle and passes it to logAsync. logAsync runs logEvent on one
 * single-thread executor, so events leave the caller's thread and are logged in the order they
 * were submitted. The property setters call Firebase directly on the caller's thread. The Firebase
 * instance and the executor are both created lazily, on first use.
 */
package com.pelredex.bubble.shooter.utils

import android.os.Bundle
import com.adjust.sdk.AdjustAttribution
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.helper.MintFirebaseHelper
import java.util.concurrent.Executors

object AnalyticsTracker {
    /**
     * Creating the analytics instance also passes it to MintFirebaseHelper.init, so that init runs
     * once, on the first log or property call.
     */
    private val firebaseLazy = lazy {
        Firebase.analytics.also {
            MintFirebaseHelper.init(it)
        }
    }
    private val firebaseAnalytics by firebaseLazy

    /**
     * A single worker thread keeps logEvent calls in the order they were submitted, and it is only
     * started when the first event is logged.
     */
    private val executorLazy = lazy {
        Executors.newSingleThreadExecutor()
    }
    private val executor by executorLazy

    fun logAdConfig(adConfig: Int) {
        val bundle = Bundle().apply { putInt("adConfig", adConfig) }
        logAsync("ad_config", bundle)
    }

    fun logSceneEvent(event: String, scene: String, dsp: String?, instance: String?) {
        val bundle = Bundle().apply {
            putString("sceneStr", scene)
            // A null dsp or instance leaves that key out of the bundle instead of storing it.
            dsp?.let { putString("dsp", it) }
            instance?.let { putString("instance", it) }
        }
        logAsync(event, bundle)
    }

    fun logAdImpression(data: Bundle) {
        logAsync("ad_impression", data)
    }

    fun logAdjustAttribution(attribution: AdjustAttribution) {
        val bundle = Bundle().apply {
            putString("trackerToken", attribution.trackerToken)
            putString("trackerName", attribution.trackerName)
            putString("adgroup", attribution.adgroup)
            putString("adid", attribution.adid)
            putString("campaign", attribution.campaign)
            putString("clickLabel", attribution.clickLabel)
            putString("costCurrency", attribution.costCurrency)
            putString("costType", attribution.costType)
            putString("creative", attribution.creative)
            putString("network", attribution.network)
            putDouble("costAmount", attribution.costAmount.toDouble())
        }
        logAsync("adjust_attribution", bundle)
    }

    fun logExitLevel(level: String?) {
        // A null level logs nothing, and the other level events use the same early return.
        level ?: return
        val bundle = Bundle().apply { putString("level", level) }
        logAsync("exitLevel", bundle)
    }

    fun logFailLevel(level: String?) {
        level ?: return
        val bundle = Bundle().apply { putString("level", level) }
        logAsync("failLevel", bundle)
    }

    fun logFinishLevel(level: String?) {
        level ?: return
        val bundle = Bundle().apply { putString("level", level) }
        logAsync("finishLevel", bundle)
    }

    fun logErrorCode(event: String, errorCode: Int) {
        val bundle = Bundle().apply { putInt("errorCode", errorCode) }
        logAsync(event, bundle)
    }

    fun logReadyState(event: String, scene: String, ready: Boolean) {
        val bundle = Bundle().apply {
            putString("sceneStr", scene)
            putBoolean("isReady", ready)
        }
        logAsync(event, bundle)
    }

    fun logStartLevel(level: String?) {
        level ?: return
        val bundle = Bundle().apply { putString("level", level) }
        logAsync("startLevel", bundle)
    }

    /**
     * User properties are stored as strings, so an int such as 3 is stored as "3" and a boolean
     * true as "true".
     */
    fun setAdConfigProperty(adConfig: Int) {
        firebaseAnalytics.setUserProperty("ad_config", adConfig.toString())
    }

    fun setBannerIdProperty(bannerId: String) {
        firebaseAnalytics.setUserProperty("banner_id", bannerId)
    }

    fun setChannelProperty(channel: String) {
        firebaseAnalytics.setUserProperty("channel", channel)
    }

    fun setInitActiveProperty(active: Boolean) {
        firebaseAnalytics.setUserProperty("init_active", active.toString())
    }

    fun setInitRetryProperty(retry: Boolean) {
        firebaseAnalytics.setUserProperty("init_retry", retry.toString())
    }

    /**
     * The bundle is read later on the executor thread, so a caller must not change it after
     * passing it in, and this applies to the bundle given to logAdImpression.
     */
    private fun logAsync(event: String, bundle: Bundle) {
        executor.execute {
            firebaseAnalytics.logEvent(event, bundle)
        }
    }
}
