/*
 * Shared by the Mint interstitial and rewarded video stand-ins (see MintAds): a load fills and
 * reports the change in availability; a show of a ready ad reports it gone and runs the format's
 * show callbacks, all later on the main looper.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation;

import com.zeus.gmc.sdk.mobileads.mintmediation.utils.error.Error;

public abstract class MintFullscreenAd {
    private boolean ready;

    protected abstract void availabilityChanged(boolean available);

    protected abstract void showFailed(Error error);

    /**
     * The format's callbacks from shown to closed.
     */
    protected abstract void shown();

    /**
     * Called by MintAds.init: a new SDK session holds no ad yet.
     */
    void clear() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        MintAds.later(() -> {
            if (MintAds.noFill || ready) {
                return;
            }
            ready = true;
            availabilityChanged(true);
        });
    }

    public void show() {
        MintAds.later(() -> {
            if (!ready) {
                showFailed(new Error(331, "No ad available"));
                return;
            }
            ready = false;
            availabilityChanged(false);
            shown();
        });
    }
}
