package com.pelredex.bubble.shooter.ad

object AdNetworkFactory {
    /**
     * Maps an AdNetwork2 code to its provider. An unknown id returns null, so callers must handle
     * having no network.
     */
    fun createNetwork(networkId: Int): com.pelredex.bubble.shooter.ad.AdNetwork? {
        // Every call builds a new provider. Nothing is cached here.
        if (com.pelredex.bubble.shooter.ad.AdNetwork2.IS.code == networkId) {
            return com.pelredex.bubble.shooter.ad.IronSourceProvider()
        } else if (com.pelredex.bubble.shooter.ad.AdNetwork2.MINT.code == networkId) {
            return com.pelredex.bubble.shooter.ad.MintAdHelper()
        } else if (com.pelredex.bubble.shooter.ad.AdNetwork2.ADMOB.code == networkId) {
            return com.pelredex.bubble.shooter.ad.AdMobProvider()
        } else if (com.pelredex.bubble.shooter.ad.AdNetwork2.MAX.code == networkId) {
            return com.pelredex.bubble.shooter.ad.AppLovinProvider()
        }
        return null
    }
}
