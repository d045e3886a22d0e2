package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.google.android.finsky.externalreferrer.InstallReferrerBinder;

/**
 * Robolectric starts this in place of MyApplication (its Test prefix), on a device that has the
 * Play Store with its install-referrer service. A test that wants no Play Store names
 * MyApplication in its Config.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        installPlayStore();
        super.onCreate();
    }

    private void installPlayStore() {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = InstallReferrerBinder.PLAY_STORE_PACKAGE;
        playStore.versionCode = 83_000_000;
        shadowOf(getPackageManager()).installPackage(playStore);

        ComponentName service = new ComponentName(InstallReferrerBinder.PLAY_STORE_PACKAGE,
                InstallReferrerBinder.SERVICE_CLASS);
        shadowOf(getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(getPackageManager()).addIntentFilterForService(service, new IntentFilter(InstallReferrerBinder.ACTION));
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(InstallReferrerBinder.ACTION).setComponent(service), service, new InstallReferrerBinder(this));
    }
}
