/*
 * Declares the contract that each ad provider implements: consent and activity lifecycle
 * forwarding, SDK setup with a channel, a banner id and a reward callback, interstitial and
 * rewarded loading and showing, and banner display in a container.
 */
package com.pelredex.bubble.shooter.ad

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout

interface AdNetwork {
    fun setGdprConsent(context: Context, consent: Boolean)
    fun onResume(activity: Activity?)
    fun onPause(activity: Activity?)
    fun onDestroy()

    fun loadInterstitial()
    fun showInterstitial()

    fun showRewardedAd()
    fun hideBanner(container: FrameLayout?)
    fun showBanner(activity: Activity?, container: FrameLayout?, rlw: Int)

    fun loadRewardedAd()
    /**
     * Reports whether a rewarded ad can be shown now.
     */
    fun isReady(): Boolean
    fun initSDK(
        activity: Activity?,
        channel: String?,
        initRetry: Boolean,
        bannerId: String?,
        rewardCallback: Runnable?
    )
}
