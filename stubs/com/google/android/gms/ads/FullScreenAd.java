/*
 * Shared by the Google Mobile Ads interstitial and rewarded stand-ins: a load fills (or fails
 * with no fill when a test asks), a loaded ad shows once, running its callbacks later on the main
 * looper, and a second show fails.
 */
package com.google.android.gms.ads;

import android.util.Log;

import java.util.function.Consumer;
import java.util.function.Supplier;

public abstract class FullScreenAd {
    private final String format;
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    protected FullScreenAd(String format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    protected static <T extends FullScreenAd> void load(String format, String adUnitId, Supplier<T> create,
            Consumer<T> onLoaded, Consumer<LoadAdError> onFailed) {
        MobileAds.later(() -> {
            Log.i("MobileAds", format + " " + adUnitId + (MobileAds.noFill ? ": no fill" : " loaded"));
            if (MobileAds.noFill) {
                onFailed.accept(MobileAds.noFillError());
            } else {
                onLoaded.accept(create.get());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the ad: shown, what the format does while it shows, then dismissed.
     */
    protected void show(Runnable whileShown) {
        MobileAds.later(() -> {
            if (shown) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                }
                return;
            }
            shown = true;
            Log.i("MobileAds", format + " " + adUnitId + " shown");
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            whileShown.run();
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
