/*
 * Maps an integer ad type to a new helper instance by comparing it with the AdType values; any
 * other value yields null.
 */
package com.pelredex.bubble.shooter.ad

object AdSdkFactory {
    fun createSDK(type: Int): AdHelperInterface? {
        var adSDK: AdHelperInterface? = null
        if (AdType.IS.getValue() == type) {
            adSDK = ISHelper()
        } else if (AdType.MINT.getValue() == type) {
            // mint
            adSDK = MintHelper()
        }
        return adSDK
    }
}
