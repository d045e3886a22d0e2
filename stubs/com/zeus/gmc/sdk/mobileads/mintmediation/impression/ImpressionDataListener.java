/*
 * Stand-in for Mint mediation's impression listener.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.impression;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
