package com.pelredex.bubble.shooter.ad

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout

/**
 * Common surface for every ad provider. AdNetworkFactory picks the implementation from a network
 * id.
 */
interface AdNetwork {
    fun initialize(context: Context, debug: Boolean)
    fun onResume(activity: Activity?)
    fun onPause(activity: Activity?)
    fun onDestroy()

    fun loadInterstitial()
    fun showInterstitial()

    fun loadBanner()
    fun setBannerContainer(container: FrameLayout?)
    fun showBanner(activity: Activity?, container: FrameLayout?, adType: Int)

    fun loadRewardedAd()
    /**
     * Reports whether an ad can be shown now.
     */
    fun isReady(): Boolean
    fun showRewardedAd(
        activity: Activity?,
        claimId: String?,
        inMainThread: Boolean,
        adIdentification: String?,
        runnable: Runnable?
    )
}
