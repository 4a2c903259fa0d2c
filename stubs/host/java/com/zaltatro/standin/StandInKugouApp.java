package com.zaltatro.standin;

import android.app.Application;
import android.content.Intent;

import com.zaltatro.android.thirdmap.KGMusicUnityService;

import org.robolectric.Robolectric;

import standin.PlayerApps;

/**
 * Stand-in for installing the music app com.zaltatro.android on the device (Robolectric): the
 * package at a given versionCode, and its KGMusicUnityService reachable through bindService with
 * the service action and package, as Android would bind it.
 */
public final class StandInKugouApp {

    private StandInKugouApp() {
    }

    public static KGMusicUnityService install(Application app, int versionCode) {
        Intent intent = new Intent(KGMusicUnityService.ACTION).setPackage(KGMusicUnityService.PACKAGE);
        KGMusicUnityService service = Robolectric.buildService(KGMusicUnityService.class, intent).create().get();
        PlayerApps.install(app, KGMusicUnityService.PACKAGE, versionCode,
                versionCode / 1000 + "." + versionCode % 1000 / 100 + "." + versionCode % 100,
                KGMusicUnityService.ACTION, KGMusicUnityService.class.getName(), service.onBind(intent));
        return service;
    }
}
