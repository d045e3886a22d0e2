/*
 * String constants for the analytics code: KEY_ names are parameter keys put into event bundles,
 * and EVENT_ names are event names passed to Firebase logEvent.
 */
package com.pelredex.bubble.shooter.utils

object SAContents {
    /**
     * Keys used by logAdConfigEvent, doInitStateTrack, logInitEvent, logReadyEvent and logAdEvent.
     */
    const val KEY_AD_CONFIG = "adConfig"
    const val KEY_INIT_STATE = "initState"
    const val KEY_ERROR_CODE = "errorCode"
    const val KEY_SCENE_STR = "sceneStr"
    const val KEY_IS_READY = "isReady"
    const val KEY_DSP = "dsp"
    const val KEY_INSTANCE = "instance"

    /**
     * KEY_PID through KEY_BID match extras positions 0 to 7 of logLrEvent and logLrResponseEvent;
     * KEY_LR_CODE takes position 8 in the response event.
     */
    const val KEY_PID = "pid"
    const val KEY_SCENE = "scene"
    const val KEY_ACT = "act"
    const val KEY_MID = "mid"
    const val KEY_IID = "iid"
    const val KEY_ABT = "abt"
    const val KEY_TYPE = "type"
    const val KEY_BID = "bid"
    const val KEY_LR_DETAIL = "lrDetail"
    const val KEY_LR_ERROR = "lrError"
    const val KEY_LR_CODE = "lrCode"

    /**
     * KEY_PLACEMENT holds the placement in mediation loads and the instance in DSP loads.
     */
    const val KEY_AD_TYPE = "adType"
    const val KEY_PLACEMENT = "placement"
    const val KEY_MEDIATION_ID = "mediationId"
    const val KEY_ERROR = "error"

    /**
     * Used only by doReLrTrack as the key for the request array string.
     */
    const val KEY_LR_ARRAY = "\u2264"
    const val KEY_RETRY_COUNTER = "retryCounter"

    /**
     * EVENT_AD_CONFIG has the same text as the "ad_config" user property, and EVENT_INIT_STATE has
     * the same text as KEY_INIT_STATE.
     */
    const val EVENT_AD_CONFIG = "ad_config"
    const val EVENT_INIT_SUCCESS = "init_success"
    const val EVENT_INIT_FAILED = "init_failed"
    const val EVENT_INIT_STATE = "initState"

    /**
     * FirebaseUtils does not reference these scene and ad event names itself; logReadyEvent and
     * logAdEvent take the event name as an argument instead.
     */
    const val EVENT_INTERSTITIAL_SCENE_READY = "interstitial_scene_ready"
    const val EVENT_INTERSTITIAL_SCENE_TRIGGER = "interstitial_scene_trigger"
    const val EVENT_INTERSTITIAL_SCENE_EXPOSE = "interstitial_scene_expose"
    const val EVENT_BANNER_SCENE_EXPOSE = "banner_scene_expose"

    const val EVENT_AD_INTERSTITIAL_SHOW = "ad_interstitial_show"
    const val EVENT_AD_INTERSTITIAL_CLICK = "ad_interstitial_click"
    const val EVENT_AD_INTERSTITIAL_CLOSE = "ad_interstitial_close"
    const val EVENT_AD_BANNER_SHOW = "ad_banner_show"
    const val EVENT_AD_BANNER_CLICK = "ad_banner_click"

    const val EVENT_AD_REWARDED_READY = "ad_rewarded_ready"
    const val EVENT_AD_REWARDED_TRIGGER = "ad_rewarded_trigger"
    const val EVENT_AD_REWARDED_EXPOSE = "ad_rewarded_expose"
    const val EVENT_AD_REWARDED_SHOW = "ad_rewarded_show"
    const val EVENT_AD_REWARDED_START = "ad_rewarded_start"
    const val EVENT_AD_REWARDED_COMPLETE = "ad_rewarded_complete"
    const val EVENT_AD_REWARDED_END = "ad_rewarded_end"
    const val EVENT_AD_REWARDED_CLICK = "ad_rewarded_click"
    const val EVENT_AD_REWARDED_SKIP = "ad_rewarded_skip"
    const val EVENT_AD_REWARDED_CLOSE = "ad_rewarded_close"
    const val EVENT_AD_REWARDED_SHOW_FAILED = "ad_rewarded_show_failed"
    const val EVENT_AD_REWARDED_REWARDED = "ad_rewarded_rewarded"

    /**
     * logLrEvent sends lr_params_detail twice and lr_params once per call.
     */
    const val EVENT_LR_PARAMS_DETAIL = "lr_params_detail"
    const val EVENT_LR_PARAMS = "lr_params"
    const val EVENT_LR_RESPONSE_PARAMS = "lr_response_params"

    const val EVENT_AD_LOAD_MEDIATION = "ad_load_mediation"
    const val EVENT_AD_LOAD_DSP = "ad_load_dsp"
    const val EVENT_AD_RESPONSE_MEDIATION = "ad_response_mediation"
    const val EVENT_AD_RESPONSE_DSP = "ad_response_dsp"

    const val EVENT_RE_LR = "re_lr"
    const val EVENT_RE_LR_RESPONSE = "re_lr_response"

    /**
     * This name matches the "init_retry" user property set by setInitRetryProperty.
     */
    const val EVENT_INIT_RETRY = "init_retry"

}
