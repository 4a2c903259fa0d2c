package com.vivo.musicwidgetmix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import standin.launcher.LauncherHost;
import standin.session.SessionControllerShadow;
import standin.session.SessionMusicApp;
import standin.widget.AppWidgetManagerStandIn;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {SessionControllerShadow.class, VisualizerStandIn.class, AudioManagerStandIn.class,
        AppWidgetManagerStandIn.class, standin.display.WindowManagerStandIn.class})
public class LockStartScratch {
    @Test
    public void t() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BuiltInMusicService builtIn = BuiltInMusicService.install(app);
        SessionMusicApp player = new SessionMusicApp(app, "cn.kuwo.player", "10.0", false).start();
        shadowOf(Looper.getMainLooper()).idle();
        player.player().play();
        new AudioServer(app).trackStarted(player.packageName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LauncherHost host = Robolectric.buildActivity(LauncherHost.class, new Intent(app, LauncherHost.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(host.getWindow().getDecorView(), "");
        png(host.getWindow().getDecorView(), "/tmp/lockwork/l1.png");
        host.nanoTile().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        png(host.popup().getContentView().getRootView(), "/tmp/lockwork/popup.png");
        print(host.popup().getContentView().getRootView(), "");
        standin.keyguard.KeyguardHost kg = Robolectric.buildActivity(standin.keyguard.KeyguardHost.class, new Intent(app, standin.keyguard.KeyguardHost.class).putExtra("type", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        png(kg.getWindow().getDecorView(), "/tmp/lockwork/k2.png");
        print(kg.getWindow().getDecorView(), "");
        standin.keyguard.KeyguardHost kg3 = Robolectric.buildActivity(standin.keyguard.KeyguardHost.class, new Intent(app, standin.keyguard.KeyguardHost.class).putExtra("type", 3)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        png(kg3.getWindow().getDecorView(), "/tmp/lockwork/k3.png");
        System.out.println("K3 " + kg3.reports);
    }
    static void png(View root, String file) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
    }
    static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try { line.append(" #").append(view.getResources().getResourceEntryName(view.getId())); } catch (RuntimeException e) { }
        }
        line.append(" v=").append(view.getVisibility()).append(" a=").append(view.getAlpha()).append(" sc=").append(view.getScaleX()).append(view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null ? " d=" + ((android.widget.ImageView) view).getDrawable().getBounds() + " al=" + ((android.widget.ImageView) view).getDrawable().getAlpha() + " tr=" + view.getTranslationX() + "," + view.getTranslationY() + " ia=" + ((android.widget.ImageView) view).getImageAlpha(): "").append(" [").append(view.getLeft()).append(",").append(view.getTop()).append(" ").append(view.getWidth()).append("x").append(view.getHeight()).append("]");
        if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append("\" c=").append(Integer.toHexString(((TextView) view).getCurrentTextColor())).append(" s=").append(((TextView) view).getTextSize());
        System.out.println("V " + line);
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
