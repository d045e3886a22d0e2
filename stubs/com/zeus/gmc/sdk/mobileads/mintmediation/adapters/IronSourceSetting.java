/*
 * Stand-in for Mint mediation's IronSource adapter setting: whether IronSource runs in mediation
 * mode.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.adapters;

public class IronSourceSetting {
    private static boolean sMediationMode;

    public static void setMediationMode(boolean mediationMode) {
        sMediationMode = mediationMode;
    }
}
