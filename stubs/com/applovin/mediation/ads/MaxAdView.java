/*
 * Stand-in for AppLovin MAX's banner view: a load fills it with a placeholder bar. Auto-refresh
 * is only a switch here.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

import adstandin.BannerPlaceholder;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike MAX, where extra parameters shape the banner's request, this stub only writes them to
     * the log when a load fills.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void loadAd() {
        AppLovinSdk.later(() -> {
            if (AppLovinSdk.noFill) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No Fill"));
                return;
            }
            removeAllViews();
            addView(BannerPlaceholder.create(getContext(), Color.rgb(0x6A, 0x1B, 0x9A)),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            Log.i(AppLovinSdk.TAG, "banner " + adUnitId + " loaded " + extraParameters);
            listener.onAdLoaded(new MaxAd(adUnitId, "BANNER"));
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        Log.i(AppLovinSdk.TAG, "banner " + adUnitId + " auto-refresh on");
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        Log.i(AppLovinSdk.TAG, "banner " + adUnitId + " auto-refresh off");
    }
}
