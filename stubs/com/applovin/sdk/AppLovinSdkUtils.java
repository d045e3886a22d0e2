/*
 * Stand-in for AppLovin's utilities: dp to pixels, and a size in dp.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.TypedValue;

public class AppLovinSdkUtils {
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Lacks AppLovin's getWidth; only the height can be read.
     */
    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }
}
