/*
 * Stand-in for Mint mediation's impression-level revenue data.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.impression;

public class ImpressionData {
    private final String mediationId;
    private final String adType;
    private final String placementId;
    private final double revenue;
    private final String currency;

    public ImpressionData(String mediationId, String adType, String placementId, double revenue, String currency) {
        this.mediationId = mediationId;
        this.adType = adType;
        this.placementId = placementId;
        this.revenue = revenue;
        this.currency = currency;
    }

    public String getMediationId() {
        return mediationId;
    }

    public String getAdType() {
        return adType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }
}
