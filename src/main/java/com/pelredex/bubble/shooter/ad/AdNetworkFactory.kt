package com.pelredex.bubble.shooter.ad

object AdNetworkFactory {
    /**
     * Maps an AdNetworkType code to its provider. An unknown id returns null, so callers must
     * handle having no network.
     */
    fun createNetwork(networkId: Int): AdNetwork? {
        // Every call builds a new provider. Nothing is cached here.
        if (AdNetworkType.IS.code == networkId) {
            return IronSourceProvider()
        } else if (AdNetworkType.MINT.code == networkId) {
            return MintAdHelper()
        } else if (AdNetworkType.ADMOB.code == networkId) {
            return AdMobProvider()
        } else if (AdNetworkType.MAX.code == networkId) {
            return AppLovinProvider()
        }
        return null
    }
}
