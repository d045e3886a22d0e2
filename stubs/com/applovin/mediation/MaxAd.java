/*
 * Stand-in for AppLovin MAX's ad: which ad unit and format it is.
 */
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final String format;

    public MaxAd(String adUnitId, String format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    @Override
    public String toString() {
        return format + " " + adUnitId;
    }
}
