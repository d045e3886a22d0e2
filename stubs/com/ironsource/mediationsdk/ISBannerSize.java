/*
 * Stand-in for IronSource's banner sizes.
 */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize("BANNER", 320, 50);

    private final String description;
    private final int width;
    private final int height;

    public ISBannerSize(String description, int width, int height) {
        this.description = description;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return description + " " + width + "x" + height;
    }
}
