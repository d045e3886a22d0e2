/*
 * Contract for an ad provider: it shows and hides a banner inside a FrameLayout, loads and shows
 * interstitial and rewarded-video ads, and forwards activity lifecycle calls. The reward callback
 * is supplied once, to initSDK.
 */
package com.pelredex.bubble.shooter.ad

import android.app.Activity
import android.widget.FrameLayout

interface AdHelperInterface {
    fun showBanner(activity: Activity, adContainerBanner: FrameLayout, rlw: Int)
    fun hideBanner(adContainerBanner: FrameLayout)
    fun showInterstitial()
    fun loadInterstitial()
    fun onResume(activity: Activity)
    fun onPause(activity: Activity)
    fun onDestroy()

    fun loadRewardVideo()
    fun showRewardVideo()

    fun initSDK(
        activity: Activity,
        channel: String,
        initRetry: Boolean,
        bannerId: String,
        onReward: Runnable
    )
}
