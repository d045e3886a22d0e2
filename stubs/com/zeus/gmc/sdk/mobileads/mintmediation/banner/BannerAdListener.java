/*
 * Stand-in for Mint mediation's banner listener.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.banner;

import android.view.View;

public interface BannerAdListener {
    void onAdReady(View view);

    void onAdFailed(String error);

    void onAdClicked();
}
