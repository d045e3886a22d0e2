/*
 * Stand-in for the Play Store's install-referrer service, the binder that the Play Install
 * Referrer library connects to. This app was not installed from an ad, so the referrer is the
 * organic one, with no click; the install began when the package manager says the app was first
 * installed, and the version is the app's own. Tests and the start register it with Robolectric
 * as the Play Store's service.
 */
package com.google.android.finsky.externalreferrer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class InstallReferrerBinder extends IGetInstallReferrerService.Stub {
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";
    public static final String SERVICE_CLASS = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
    public static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    private static final String ORGANIC_REFERRER = "utm_source=google-play&utm_medium=organic";

    private final PackageManager packageManager;

    public InstallReferrerBinder(Context context) {
        packageManager = context.getPackageManager();
    }

    /**
     * The library's getInstallReferrer call: the request names the package, the reply holds its
     * referrer details.
     */
    @Override
    public Bundle c(Bundle request) {
        Bundle details = new Bundle();
        details.putString("install_referrer", ORGANIC_REFERRER);
        details.putLong("referrer_click_timestamp_seconds", 0L);
        details.putLong("referrer_click_timestamp_server_seconds", 0L);
        details.putBoolean("google_play_instant", false);
        try {
            PackageInfo info = packageManager.getPackageInfo(request.getString("package_name"), 0);
            details.putLong("install_begin_timestamp_seconds", info.firstInstallTime / 1000);
            details.putLong("install_begin_timestamp_server_seconds", info.firstInstallTime / 1000);
            details.putString("install_version", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            details.putString("install_version", null);
        }
        return details;
    }
}
