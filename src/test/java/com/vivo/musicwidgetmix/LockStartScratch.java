package com.vivo.musicwidgetmix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.AudioServer;
import standin.audio.AudioManagerStandIn;
import standin.audio.VisualizerStandIn;
import standin.builtin.BuiltInMusicService;
import standin.keyguard.KeyguardHost;
import standin.session.SessionControllerShadow;
import standin.session.SessionMusicApp;
import standin.widget.AppWidgetManagerStandIn;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {SessionControllerShadow.class, VisualizerStandIn.class, AudioManagerStandIn.class,
        AppWidgetManagerStandIn.class})
public class LockStartScratch {
    @Test
    public void t() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        BuiltInMusicService builtIn = BuiltInMusicService.install(app);
        SessionMusicApp player = new SessionMusicApp(app, "cn.kuwo.player", "10.0", false).start();
        shadowOf(Looper.getMainLooper()).idle();
        player.player().play();
        new AudioServer(app).trackStarted(player.packageName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.android.bbkmusic";
        info.versionName = "10.3.1.0";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + info.packageName)));
        shadowOf(Looper.getMainLooper()).idle();
        builtIn.player().play();
        new AudioServer(app).trackStarted("com.android.bbkmusic");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("=====HOST " + com.vivo.musicwidgetmix.utils.AppUtils.getLastPlayControlPkg(app));
        KeyguardHost host = Robolectric.buildActivity(KeyguardHost.class, new Intent(app, KeyguardHost.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=====REPORTS " + host.reports);
    }
}
