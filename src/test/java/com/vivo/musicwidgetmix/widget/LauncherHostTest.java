/*
 * Hosts the app's launcher widgets in LauncherHost, with the built-in player that setUp installs,
 * and drives them the way a user would. home() starts the launcher and sends the bind broadcast,
 * and every test calls it before anything else, so the launcher field is always set by the time
 * tearDown runs. The tests check that both widgets drive the same player, that a song update
 * without names does not stick, what a killed app leaves on the widget, the long-press edit page,
 * and the double widget's source-switching popup.
 */
package com.vivo.musicwidgetmix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.vivo.musicwidgetmix.AppRunner;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.TestApp;
import com.vivo.musicwidgetmix.activity.WidgetAppEditActivity;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppListUtils;
import com.vivo.musicwidgetmix.view.steep.MusicAnimTextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import standin.AudioServer;
import standin.SmallPlayer;
import standin.audio.AudioManagerStandIn;
import standin.audio.VisualizerStandIn;
import standin.builtin.BuiltInMusicService;
import standin.display.WindowManagerStandIn;
import standin.launcher.LauncherHost;
import standin.session.SessionControllerShadow;
import standin.session.SessionMusicApp;
import standin.widget.AppWidgetManagerStandIn;

/**
 * The launcher widgets and the double widget's popup as the launcher hosts them, with the
 * stand-in built-in player as the music app the service controls.
 */
@RunWith(AppRunner.class)
@Config(shadows = {VisualizerStandIn.class, AudioManagerStandIn.class, AppWidgetManagerStandIn.class,
        WindowManagerStandIn.class, SessionControllerShadow.class})
public class LauncherHostTest {
    // Shared by every test and used to build intents, read strings and send the bind broadcast.
    private Application app;
    // The built-in player whose state the widget buttons change.
    private BuiltInMusicService player;
    // Assigned only in home(); tearDown relies on it being set.
    private ActivityController<LauncherHost> launcher;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        player = TestApp.withBuiltInPlayer(app, "10.3.1.0");
    }

    @After
    public void tearDown() {
        // Takes the launcher back through pause, stop and destroy so its widgets unbind before the
        // next test starts.
        launcher.pause().stop().destroy();
    }

    private LauncherHost home() {
        launcher = Robolectric.buildActivity(LauncherHost.class).setup();
        // a music app started playing: the app asks its widgets to bind the service
        app.sendBroadcast(new Intent("vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND"));
        // Two seconds lets the widgets bind the service and receive the first song before the test
        // reads them.
        idle(2);
        return launcher.get();
    }

    private static void idle(int seconds) {
        // Seconds are turned into a Duration for TestApp.settle.
        TestApp.settle(Duration.ofSeconds(seconds));
    }

    @Test
    public void widgetsShowTheSongAndTheirPlayButtonsReachThePlayer() {
        LauncherHost home = home();
        View twoByThree = home.widget(LauncherHost.ID_DOUBLE);

        // The play button lies inside the control panel, so it is looked up in two steps; the
        // player is expected to be paused until this click.
        twoByThree.findViewById(R.id.music_control_panel).findViewById(R.id.menu_play_control).performClick();
        idle(1);

        // The double widget's press starts playback, and the single widget's press below pauses
        // that same player.
        assertEquals(SmallPlayer.State.PLAYING, player.player().state());
        assertEquals("Old Radio", ((MusicAnimTextView) twoByThree.findViewById(R.id.track_name)).getText());
        assertEquals("Dan Ray", ((MusicAnimTextView) twoByThree.findViewById(R.id.artist_name)).getText());
        // the 1x3 widget sends the song to the launcher as the title under it
        assertEquals("Old Radio", home.title(LauncherHost.ID_SINGLE).toString());

        // The 1x3 widget has its own play button id, iv_play_control.
        home.widget(LauncherHost.ID_SINGLE).findViewById(R.id.iv_play_control).performClick();
        idle(1);
        assertEquals(SmallPlayer.State.PAUSED, player.player().state());
    }

    @Test
    public void songWithoutTrackOrArtistNameIsFollowedByTheNextSong() {
        LauncherHost home = home();
        View twoByThree = home.widget(LauncherHost.ID_DOUBLE);
        // The listener is read from the private aidlListener field so that song updates can be fed
        // to the widget directly, without the service.
        MusicWidgetManager.MusicWidgetListener listener = ReflectionHelpers.getField(twoByThree, "aidlListener");

        // An update with an empty track and a null artist comes first; the widget must not keep it
        // once the named song arrives.
        listener.onSongInfoChanged("", null, null, 1, 0);
        listener.onSongInfoChanged("", "Night Train", "Dan Ray", 1, 0);

        assertEquals("Night Train", ((MusicAnimTextView) twoByThree.findViewById(R.id.track_name)).getText());
        assertEquals("Dan Ray", ((MusicAnimTextView) twoByThree.findViewById(R.id.artist_name)).getText());
    }

    @Test
    public void killedPlayingAppLeavesItsNameAndAPlayButtonOnTheWidget() {
        LauncherHost home = home();
        // A second music app starts and plays, and the widget switches over to it.
        SessionMusicApp kuwo = new SessionMusicApp(app, "cn.kuwo.player", "10.0", false).start();
        kuwo.player().play();
        new AudioServer(app).trackStarted(kuwo.packageName());
        idle(2);
        View twoByThree = home.widget(LauncherHost.ID_DOUBLE);
        View play = twoByThree.findViewById(R.id.music_control_panel).findViewById(R.id.menu_play_control);
        // While an app plays, the button describes itself as pause.
        assertEquals(app.getString(R.string.text_description_pause), play.getContentDescription());

        // Killing the app is the only change made; the widget has to notice it on its own within
        // the settle time.
        kuwo.die();
        idle(2);
        // The expected text is the app name looked up for the current play control type and the
        // dead app's package.
        String name = AppInfoUtils.getAppName(app, MusicWidgetManager.getInstance().getPlayControlType(),
                kuwo.packageName());
        assertEquals(name, ((MusicAnimTextView) twoByThree.findViewById(R.id.track_name)).getText());
        assertEquals(app.getString(R.string.text_description_play), play.getContentDescription());
    }

    @Test
    public void longPressMenuOpensTheAppListEditPage() throws Exception {
        LauncherHost home = home();

        // Index 0 is the first entry in the double widget's long-press shortcut menu.
        home.openShortcut(LauncherHost.ID_DOUBLE, 0);

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName(app, WidgetAppEditActivity.class), started.getComponent());
        // The "value" extra is a JSON string whose source field names the widget the edit page was
        // opened from.
        assertEquals("comp_2*3c", new JSONObject(started.getStringExtra("value")).getString("source"));
    }

    @Test
    public void popupOpensAndSwitchesTheSourceApp() {
        // the user's sources: the built-in player's local songs (3) and its online songs (0)
        AppListUtils.saveList(app, "musicwidget_list_type_key", Arrays.asList("3", "0"));
        LauncherHost home = home();
        // Playback starts through the manager before the popup opens.
        MusicWidgetManager.getInstance().play(app, "test");
        idle(1);

        // The small tile opens the popup; popupReports records the callbacks that the popup sends
        // to the launcher.
        home.nanoTile().performClick();
        idle(1);
        assertTrue(home.popup().isShowing());
        assertTrue(home.popupReports.contains("onPopupWindowShowed"));
        View panel = home.popup().getContentView();
        // music_app_2 is the second source in the saved list, "0", so choosing it should report 0,
        // set the control type to 0, move the player off its local source and close the popup.
        panel.findViewById(R.id.music_app_2).performClick();
        idle(2);

        assertTrue(home.popupReports.contains("onMusicAppSelected 0"));
        assertEquals(0, MusicWidgetManager.getInstance().getPlayControlType());
        assertFalse(player.isLocalSource());
        assertFalse(home.popup().isShowing());
    }
}
