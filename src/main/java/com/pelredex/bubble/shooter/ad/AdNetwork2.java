package com.pelredex.bubble.shooter.ad;

/**
 * Codes are not contiguous: 2 is unused and -1 marks UNKNOWN.
 */
public enum AdNetwork2 {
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

    private AdNetwork2(int code) {
        this.code = code;
    }
}
