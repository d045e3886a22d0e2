/*
 * Analytics contract for reporting ad requests, loads and responses, implemented by FirebaseUtils;
 * the vararg Int methods depend on a fixed positional order of values.
 */
package com.pelredex.bubble.shooter.utils

interface SAInterface {
    /**
     * FirebaseUtils reads eight extras here and nine in logLrResponseEvent.
     */
    fun logLrEvent(vararg extras: Int)
    fun logLrResponseEvent(lrError: String, vararg extras: Int)
    fun logMediationLoadEvent(adType: String, placement: String)
    fun logMediationResponseEvent(error: String)
    fun logDSPLoadEvent(mediationId: Int, adType: String, instance: String)
    fun logDSPResponseEvent(error: String)
    fun logAdConfigEvent(adConfig: Int)
    fun logInitEvent(event: String, error: Int)
    fun logReadyEvent(event: String, scene: String, isReady: Boolean)
    fun logAdEvent(event: String, scene: String, dsp: String?, instance: String?)
}
