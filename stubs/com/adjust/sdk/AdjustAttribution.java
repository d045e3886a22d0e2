/*
 * Stand-in for Adjust's attribution: the fields that the attribution listener reads.
 */
package com.adjust.sdk;

/**
 * Unlike Adjust's own class, this stub lacks equals; attributions compare by identity.
 */
public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String adid;
    public String costType;
    public Double costAmount;
    public String costCurrency;

    @Override
    public String toString() {
        return "tt:" + trackerToken + " tn:" + trackerName + " net:" + network + " cam:" + campaign
                + " adg:" + adgroup + " cre:" + creative + " cl:" + clickLabel + " adid:" + adid
                + " ct:" + costType + " ca:" + costAmount + " cc:" + costCurrency;
    }
}
