/*
 * Ad network choices, each with an int code; UNKNOWN is -1 and the codes skip 2.
 */
package com.pelredex.bubble.shooter.ad;

public enum AdNetworkType {
    UNKNOWN(-1),
    MINT(0),
    MI(1),//Mi
    IS(3),//IronSource
    ADMOB(4),//AdMob
    MAX(5),//Max
    ;

    private int code;

    public int getCode() {
        return code;
    }

    private AdNetworkType(int code) {
        this.code = code;
    }
}
