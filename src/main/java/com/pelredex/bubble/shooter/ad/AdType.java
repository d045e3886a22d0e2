/*
 * Lists the ad SDK choices, each with the integer code that getValue returns; no entry uses code
 * 2.
 */
package com.pelredex.bubble.shooter.ad;

public enum AdType {
    /**
     * 未知广告类型
     */
    UNKNOWN(-1),

    /**
     * 薄荷广告
     */
    MINT(0),

    MI(1),

    /**
     * IronSource广告
     */
    IS(3);

    private int mValue;

    private AdType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
