/*
 * Runs the app as a flip phone for the whole class and checks two paths. In the first, a skip sent
 * through another media-session client to a playing music app changes the song on the compact
 * lock-screen widget. In the second, the lock-screen card shows while a music app plays, and
 * tapping it starts FlipActivity on display 1 and closes the card. Each test starts a
 * SessionMusicApp, plays it, reports the start through AudioServer and settles before it acts.
 */
package com.vivo.musicwidgetmix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaController;
import android.widget.TextView;

import com.vivo.musicwidgetmix.AppRunner;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.TestApp;
import com.vivo.musicwidgetmix.activity.FlipActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import standin.AudioServer;
import standin.audio.AudioManagerStandIn;
import standin.audio.VisualizerStandIn;
import standin.display.WindowManagerStandIn;
import standin.keyguard.KeyguardHost;
import standin.session.SessionControllerShadow;
import standin.session.SessionMusicApp;
import standin.widget.AppWidgetManagerStandIn;

/**
 * The app on a flip phone (AppRunner's flip setting, as the start command's -Dflip=true): the
 * compact lock-screen widget follows the music app, and the lock screen's float opens the player
 * on the outer screen.
 */
@RunWith(AppRunner.class)
@Config(shadows = {SessionControllerShadow.class, VisualizerStandIn.class, AudioManagerStandIn.class,
        AppWidgetManagerStandIn.class, WindowManagerStandIn.class})
public class FlipPhoneTest {

    @BeforeClass
    public static void flipPhone() {
        // Set before any test in the class runs, so the app that AppRunner starts is already in
        // its flip setting.
        System.setProperty("flip", "true");
    }

    @AfterClass
    public static void noFlipPhone() {
        // Cleared afterwards so that later test classes in the same JVM run without the flip
        // setting.
        System.clearProperty("flip");
    }

    private static void settle() {
        // Two seconds lets posted work, broadcasts and the widgets' updates catch up after each
        // step that changes playback.
        TestApp.settle(Duration.ofSeconds(2));
    }

    @Test
    public void aSkipInTheMusicAppReachesTheCompactWidget() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The returned id is the only handle on this widget; it is used later to fetch the views
        // that were last pushed to it.
        int id = shadowOf(widgets).createWidget(MusicCompactWidgetProvider.class,
                R.layout.layout_widget_xflip_compact_lock);
        SessionMusicApp player = new SessionMusicApp(app, "cn.kuwo.player", "10.0", false).start();
        player.player().play();
        // Playback is reported by package name through AudioServer as well as through the player's
        // own session.
        new AudioServer(app).trackStarted(player.packageName());
        settle();

        // The skip goes through a separate MediaController on the player's session token, the way
        // another app would send it, and not through the player object.
        new MediaController(app, player.token()).getTransportControls().skipToNext();
        settle();

        TextView song = shadowOf(widgets).getViewFor(id).findViewById(R.id.track_name);
        // The expected title is the one the session reports after a single skip.
        assertEquals("Tidewater", song.getText().toString());
    }

    @Test
    public void theLockScreenFloatShowsWhileThePlayerPlaysAndOpensItOnTheOuterScreen() {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.withBuiltInPlayer(app, "10.3.1.0");
        SessionMusicApp player = new SessionMusicApp(app, "cn.kuwo.player", "10.0", false).start();
        player.player().play();
        new AudioServer(app).trackStarted(player.packageName());
        settle();
        // The lock-screen host is started with EXTRA_TYPE 3 and brought up to resumed by setup().
        KeyguardHost host = Robolectric.buildActivity(KeyguardHost.class,
                new Intent(app, KeyguardHost.class).putExtra(KeyguardHost.EXTRA_TYPE, 3)).setup().get();
        settle();
        assertTrue(host.isCardShown());

        // The card's song name is the tap target that should open the player.
        host.card().findViewById(R.id.text_song_name).performClick();

        // The player is started for a result, so the launch is read from the for-result queue
        // together with its ActivityOptions bundle.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(new ComponentName(app, FlipActivity.class), started.intent.getComponent());
        // Launch display 1 is the display the test expects for the outer screen.
        assertEquals(1, ActivityOptions.fromBundle(started.options).getLaunchDisplayId());
        // After launching, the host must no longer be showing.
        assertFalse(host.isShowing());
    }
}
