package com.zaltatro.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zaltatro.android.thirdmap.KGMusicUnityService;

import org.robolectric.Robolectric;

/**
 * Stand-in for installing the music app com.zaltatro.android on the device (Robolectric): the
 * package at a given versionCode, and its KGMusicUnityService reachable through bindService with
 * the service action and package, as Android would bind it.
 */
public final class StandInKugouApp {

    private StandInKugouApp() {
    }

    public static KGMusicUnityService install(Application app, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = KGMusicUnityService.PACKAGE;
        info.versionCode = versionCode;
        info.versionName = versionCode / 1000 + "." + versionCode % 1000 / 100 + "." + versionCode % 100;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = KGMusicUnityService.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);

        Intent intent = new Intent(KGMusicUnityService.ACTION).setPackage(KGMusicUnityService.PACKAGE);
        KGMusicUnityService service = Robolectric.buildService(KGMusicUnityService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(KGMusicUnityService.PACKAGE, KGMusicUnityService.class.getName()),
                service.onBind(intent));
        return service;
    }
}
