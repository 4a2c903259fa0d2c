package com.vivo.musicwidgetmix.card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.musicwidgetmix.MainActivity;
import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.service.MusicWidgetMixService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.builtin.BuiltInMusicService;

@RunWith(com.vivo.musicwidgetmix.AppRunner.class)
@Config(application = MainApplication.class, shadows = {standin.display.WindowManagerStandIn.class, standin.audio.VisualizerStandIn.class, standin.audio.AudioManagerStandIn.class})
public class ScratchCardTest {
    @Test
    public void t() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("V density " + com.vivo.musicwidgetmix.utils.DisplayUtils.getDefaultDisplayDensity(0)+" "+com.vivo.musicwidgetmix.utils.DisplayUtils.dp2px(10));
        BuiltInMusicService player = BuiltInMusicService.install(app);
        MainApplication.getInstance().setShouldShowStatement(false);
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.android.bbkmusic"; info.versionName = "9.8.0.0";
        info.applicationInfo = new android.content.pm.ApplicationInfo(); info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.android.bbkmusic")));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        com.vivo.musicwidgetmix.manager.MusicWidgetManager.getInstance().play(app, "x");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try { line.append(" #").append(view.getResources().getResourceEntryName(view.getId())); } catch (RuntimeException e) { }
        }
        line.append(" ").append(view.getWidth()).append("x").append(view.getHeight());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) line.append(" \"").append(((TextView) view).getText()).append('"');
        System.out.println("V " + line);
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
