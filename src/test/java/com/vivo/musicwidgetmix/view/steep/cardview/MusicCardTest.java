/*
 * Drives MainActivity's music card end to end under AppRunner, with the built-in player installed
 * by TestApp as the music source and the shadows listed in @Config replacing the window, audio,
 * visualizer, routing, media session and Bluetooth services. Each test acts through tap, which
 * clicks a view and then lets time run through idle, and checks both sides: the player's state,
 * song, queue, favourites and repeat mode, and what the card's views show. setUp installs the
 * player and builds the activity, and tearDown destroys whichever card the field holds, so tests
 * that restart the card must reassign it. Most tests call playFromTheCard first or before their
 * action, so the player is already playing.
 */
package com.vivo.musicwidgetmix.view.steep.cardview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.musicwidgetmix.AppRunner;
import com.vivo.musicwidgetmix.MainActivity;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.TestApp;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.view.steep.MusicAnimTextView;
import com.vivo.musicwidgetmix.view.steep.MusicControlPanelView;
import com.vivo.musicwidgetmix.view.steep.cardview.list.fastscroll.views.FastScrollRecyclerView;
import com.vivo.musicwidgetmix.view.steep.cardview.setting.SettingsMainView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import standin.AudioServer;
import standin.SmallPlayer;
import standin.audio.AudioManagerStandIn;
import standin.audio.AudioRoutingStandIn;
import standin.audio.VisualizerStandIn;
import standin.bluetooth.BluetoothAdapterStandIn;
import standin.builtin.BuiltInMusicService;
import standin.display.WindowManagerStandIn;
import standin.session.SessionControllerShadow;
import standin.session.SessionMusicApp;

/**
 * The music card as MainActivity shows it, on the app as Android starts it, with the stand-in
 * built-in player as the music app: each of the card's jobs, done by tapping the card.
 */
@RunWith(AppRunner.class)
@Config(shadows = {WindowManagerStandIn.class, VisualizerStandIn.class,
        AudioManagerStandIn.class, AudioRoutingStandIn.class, SessionControllerShadow.class,
        BluetoothAdapterStandIn.class})
public class MusicCardTest {
    // The application Robolectric created for the run, used for system services, strings and
    // shadowOf lookups of started activities and popups.
    private Application app;
    // The installed built-in player. Tests read its SmallPlayer's state, current song, queue,
    // position and duration, along with its favourites, repeat mode and source, to check what the
    // card's taps reached.
    private BuiltInMusicService player;
    // Controller of the card's activity. Tests that restart the card replace it, and tearDown
    // destroys the one held at the end.
    private ActivityController<MainActivity> card;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the player app is on the phone and the user agreed to the app's statement earlier
        player = TestApp.withBuiltInPlayer(app, "9.8.0.0");
        // One second of idling lets the work queued by installing the player run before
        // MainActivity is created.
        idle(1);
        card = Robolectric.buildActivity(MainActivity.class).setup();
        // Another second after setup lets the card's own start-up work finish before a test's
        // first tap.
        idle(1);
    }

    @After
    public void tearDown() {
        // Moves through pause, stop and destroy in lifecycle order on the current controller,
        // which is the rebuilt card in tests that restart it.
        card.pause().stop().destroy();
    }

    /** Runs the card for that long, its pool threads finishing their work as it goes. */
    private static void idle(double seconds) {
        // Converts seconds to whole milliseconds: 1.5 becomes 1500 and 0.6 becomes 600. The long
        // cast drops anything below a millisecond.
        TestApp.settle(Duration.ofMillis((long) (seconds * 1000)));
    }

    private <T extends View> T view(int id) {
        // Looks the id up in the current activity each time, so after a restart it returns the new
        // card's views.
        return card.get().findViewById(id);
    }

    private void tap(int id) {
        // performClick returns true only when the view has a click listener, so the assertion
        // fails on a tap nothing handles. The 1.5 s of idling then lets the command reach the
        // player and the card redraw.
        assertTrue(view(id).performClick());
        idle(1.5);
    }

    private String shownTrack() {
        // The card's track name view. Tests compare its text with the player's current title to
        // check that the card followed a change.
        return ((MusicAnimTextView) view(R.id.tv_trackname)).getText();
    }

    private void playFromTheCard() {
        // Starts playback with the card's play button and confirms it, so later steps begin from a
        // playing player on the song "Old Radio".
        tap(R.id.menu_play_control);
        assertEquals(SmallPlayer.State.PLAYING, player.player().state());
    }

    @Test
    public void playPauseNextAndPreviousReachThePlayer() {
        playFromTheCard();
        assertEquals("Old Radio", shownTrack());
        assertEquals("Dan Ray", ((MusicAnimTextView) view(R.id.tv_artistname)).getText());

        // A second tap on the same control toggles playback, leaving the player paused.
        tap(R.id.menu_play_control);
        assertEquals(SmallPlayer.State.PAUSED, player.player().state());

        // Next, then previous, is checked on both the player's current title and the shown name.
        // Previous returns to the song playback started on.
        tap(R.id.menu_next);
        assertEquals("Night Train", player.player().current().title);
        assertEquals("Night Train", shownTrack());

        tap(R.id.menu_prev);
        assertEquals("Old Radio", player.player().current().title);
        assertEquals("Old Radio", shownTrack());
    }

    @Test
    public void cardShownAgainStillControlsThePlayer() {
        playFromTheCard();
        // Pauses before the wait, so the five idle minutes pass with the player paused.
        tap(R.id.menu_play_control);
        // paused for five minutes, the service lets the app go and the card unbinds it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The old card is destroyed and a new one built. The next taps pass only if the new card
        // reaches the player again.
        card.pause().stop().destroy();
        card = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1);

        tap(R.id.menu_next);
        assertEquals("Night Train", player.player().current().title);
        tap(R.id.menu_play_control);
        assertEquals(SmallPlayer.State.PAUSED, player.player().state());
    }

    @Test
    public void longPressThenSlideSeeksThePlayer() {
        playFromTheCard();
        View panel = view(R.id.music_panel_layout);
        // Every event of the gesture shares this down time, as one touch sequence needs. Event
        // times then run 700, 800 and 900 ms after it.
        long down = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // Holding still for 600 ms lets the long press fire, which shows the seek layout.
        idle(0.6);
        assertEquals(View.VISIBLE, view(R.id.seek_layout).getVisibility());
        // The first move keeps the finger at x 100, and the second slides it to x 200, 100 to the
        // right.
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_MOVE, 100, 200, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_MOVE, 200, 200, 0));
        // Progress is read before the finger lifts, while the seek bar still holds the dragged
        // value.
        int progress = ((android.widget.SeekBar) view(R.id.play_time_seekbar)).getProgress();
        // Lifting the finger commits the seek, and the second of idling lets it reach the player.
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_UP, 200, 200, 0));
        idle(1);

        // sliding 100 of the 200 dp the bar spans moves about half of the song
        assertTrue("progress " + progress, progress > 4000);
        long duration = player.player().duration();
        // Progress runs on a 0..10000 scale, so progress * duration / 10000 is the position it
        // stands for. With progress 5000 and a duration of 200000 that is 100000. The delta of
        // 2000 allows for playback during the second of idling.
        assertEquals(progress * duration / 10000, player.player().position(), 2000);
    }

    @Test
    public void favouriteIconMarksTheSongInThePlayer() {
        playFromTheCard();
        // The first tap marks the current song in the player and sets the icon's content
        // description to the favourite text. The second tap clears the mark.
        tap(R.id.iv_favorite);
        assertTrue(player.isFavourite(player.player().current()));
        assertEquals(app.getString(R.string.text_description_favorite), view(R.id.iv_favorite).getContentDescription());

        tap(R.id.iv_favorite);
        assertFalse(player.isFavourite(player.player().current()));
    }

    @Test
    public void loopModeIconChangesThePlayersRepeatMode() {
        playFromTheCard();
        // Only a change is checked, not which mode follows, so the test holds for any order of
        // repeat modes.
        int before = player.repeatMode();
        CharSequence shownBefore = view(R.id.iv_loop_mode).getContentDescription();
        tap(R.id.iv_loop_mode);
        assertNotEquals(before, player.repeatMode());
        assertNotEquals(shownBefore, view(R.id.iv_loop_mode).getContentDescription());
    }

    @Test
    public void songListShowsThePlayersQueueAndPlaysThePickedSong() {
        playFromTheCard();
        tap(R.id.iv_list_current);
        // Two more seconds on top of tap's idling give the list time to fill from the player's
        // queue.
        idle(2);
        assertEquals(View.VISIBLE, view(R.id.view_list).getVisibility());
        RecyclerView list = view(R.id.rv_song);
        // One row for each song in the player's queue.
        assertEquals(player.player().queue().size(), list.getAdapter().getItemCount());

        // findViewHolderForAdapterPosition returns null for a row that is not laid out, hence the
        // assertNotNull. Row 1 is the queue's second song, the same "Night Train" that next
        // reaches.
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertNotNull(second);
        second.itemView.performClick();
        idle(2);
        assertEquals("Night Train", player.player().current().title);
        assertEquals(SmallPlayer.State.PLAYING, player.player().state());
    }

    @Test
    public void songListMeasuresEverySongRowAlike() {
        playFromTheCard();
        tap(R.id.iv_list_current);
        idle(2);
        FastScrollRecyclerView list = view(R.id.rv_song);
        int rows = list.getAdapter().getItemCount();
        assertTrue(rows > 1);
        // The list's total content height must equal the row count times the first child's height,
        // which holds only when each song row measures the same.
        assertEquals(rows * list.getChildAt(0).getHeight(), list.getTotalContentHeight());
    }

    @Test
    public void lyricsOpenOnTheStateAreaWithTheSongsLines() {
        playFromTheCard();
        // Tapping the lyric area opens the lyrics layout. The header carries the track name, and
        // the ListView's adapter yields LyricLine items, the first of which is checked.
        tap(R.id.lrc_click_layout);
        idle(1);
        assertEquals(View.VISIBLE, view(R.id.lrc_layout).getVisibility());
        assertEquals("Old Radio", ((android.widget.TextView) view(R.id.tv_lrc_trackname)).getText().toString());
        ListView lines = view(R.id.lv_lyric);
        assertEquals(View.VISIBLE, view(R.id.lyricview).getVisibility());
        assertEquals("Old radio", ((com.vivo.musicwidgetmix.lrc.LyricLine) lines.getAdapter().getItem(0)).getText());

        // a tap on the lyrics closes them
        view(R.id.layout_lyric).performClick();
        idle(1);
        // The lyrics layout is GONE, not merely hidden, after the tap on the lyrics.
        assertEquals(View.GONE, view(R.id.lrc_layout).getVisibility());
    }

    @Test
    public void featuresTheSourceAppLacksShowATipNamingTheApp() {
        // a media-session app that can only play, skip and seek becomes the source
        SessionMusicApp kuwo = new SessionMusicApp(app, "cn.kuwo.player", "10.0", false).start();
        // Idling lets the session app register before it plays.
        idle(1);
        kuwo.player().play();
        // Playing and then reporting the track as started through AudioServer makes this package
        // the last play-control package, which the next assertion checks.
        new AudioServer(app).trackStarted(kuwo.packageName());
        idle(2);
        assertEquals("cn.kuwo.player", AppUtils.getLastPlayControlPkg(app));
        // The expected app name is looked up for the manager's current control type and this
        // package, and both tip strings are formatted with it.
        String appName = AppInfoUtils.getAppName(app, MusicWidgetManager.getInstance().getPlayControlType(),
                "cn.kuwo.player");
        android.widget.TextView tip = view(R.id.tv_feature_are_not_provided);

        tap(R.id.iv_favorite);
        // The tip appears at once, and three seconds of idling hide it again.
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(app.getString(R.string.card_main_feature_not_supported_yet, appName), tip.getText().toString());
        idle(3);
        assertEquals(View.GONE, tip.getVisibility());

        tap(R.id.iv_loop_mode);
        assertEquals(app.getString(R.string.card_main_feature_not_supported_yet, appName), tip.getText().toString());

        // Lyrics get their own tip string, and the lyrics layout stays hidden.
        tap(R.id.lrc_click_layout);
        assertEquals(app.getString(R.string.lyrics_are_not_provided_yet, appName), tip.getText().toString());
        assertEquals(View.GONE, view(R.id.lrc_layout).getVisibility());
    }

    @Test
    public void outputListShowsTheDevicesAndSwitchesToTheBluetoothHeadset() {
        // the outputs as the card's context sees them
        AudioManager audio = view(R.id.view_music_playpanel).getContext().getSystemService(AudioManager.class);
        // Two audio outputs: the built-in speaker and a wired headset.
        shadowOf(audio).setOutputDevices(List.of(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(),
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        // the host's Bluetooth headset, connected over A2DP
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Stand-in Buds");
        // An A2DP proxy holding the headset as connected. setProfileProxy hands it out when the
        // card asks the adapter for that profile, and the HEADSET profile gets an empty instance.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        ((ShadowBluetoothA2dp) Shadow.extract(a2dp)).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
        playFromTheCard();

        tap(R.id.iv_output);
        idle(2);
        assertEquals(View.VISIBLE, view(R.id.output_switch_layout).getVisibility());
        ListView devices = view(R.id.output_list);
        // Three rows: the two audio outputs, then the connected headset at index 2.
        assertEquals(3, devices.getAdapter().getCount());
        assertEquals(headset, devices.getAdapter().getItem(2));

        // The row's view, position and id are all 2, which picks the headset. Afterwards the A2DP
        // proxy reports it as the active device, and AudioSystem's force-use value for usage 1,
        // read through reflection, is 4.
        devices.performItemClick(devices.getAdapter().getView(2, null, devices), 2, 2);
        idle(1);
        assertEquals(headset, ReflectionHelpers.callInstanceMethod(a2dp, "getActiveDevice"));
        assertEquals(4, (int) ReflectionHelpers.callStaticMethod(android.media.AudioSystem.class, "getForceUse",
                ReflectionHelpers.ClassParameter.from(int.class, 1)));
        // each profile proxy the list and the switch asked for is closed again
        assertEquals(0, ((BluetoothAdapterStandIn) Shadow.extract(adapter)).openProxies());

        // the speaker row routes the music back to the speaker
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        idle(1);
        // After the speaker row the same force-use value reads 1.
        assertEquals(1, (int) ReflectionHelpers.callStaticMethod(android.media.AudioSystem.class, "getForceUse",
                ReflectionHelpers.ClassParameter.from(int.class, 1)));
    }

    @Test
    public void outputListShowsAHeadsetWhoseNameIsNotYetKnown() {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // No name is set on this device, unlike the previous test.
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:66");
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        ((ShadowBluetoothA2dp) Shadow.extract(a2dp)).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
        // it is the device the music plays on
        ReflectionHelpers.callInstanceMethod(a2dp, "setActiveDevice",
                ReflectionHelpers.ClassParameter.from(BluetoothDevice.class, headset));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
        playFromTheCard();

        tap(R.id.iv_output);
        idle(2);
        ListView devices = view(R.id.output_list);
        // The headset is expected as the last row, whatever outputs come before it.
        int row = devices.getAdapter().getCount() - 1;
        assertEquals(headset, devices.getAdapter().getItem(row));
        // getView must still build a row for a device whose name was never set.
        assertNotNull(devices.getAdapter().getView(row, null, devices));
    }

    @Test
    public void builtInSourceWithoutPackageNameShowsTheAppName() {
        MusicPlayPanel panel = view(R.id.view_music_playpanel);
        // Calls the panel directly with type 3 and a null package. The track name must then show
        // the app name AppInfoUtils gives for the same arguments.
        panel.onMusicAppChanged(3, null);
        idle(1);
        assertEquals(AppInfoUtils.getAppName(app, 3, null), shownTrack());
    }

    @Test
    public void appListSwitchesTheSourceToThePickedApp() {
        playFromTheCard();
        // Playback started from the card leaves the control type at 3.
        assertEquals(3, MusicWidgetManager.getInstance().getPlayControlType());
        tap(R.id.menu_media);
        MusicControlPanelView controls = view(R.id.music_control_panel);
        assertTrue(controls.isAppListVisible());
        // The app list opens in a PopupWindow whose content is a ListView of string items.
        ListView apps = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Stays -1 when no item is "0", which the assertion after the loop catches. The loop keeps
        // the last matching row.
        int row = -1;
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if ("0".equals(apps.getAdapter().getItem(i))) {
                row = i;
            }
        }
        assertTrue("the built-in player's online music is listed", row >= 0);
        // Picking the row closes the list and switches the control type to 0, and the player
        // leaves its local source.
        apps.performItemClick(apps.getAdapter().getView(row, null, apps), row, row);
        idle(2);

        assertFalse(controls.isAppListVisible());
        assertEquals(0, MusicWidgetManager.getInstance().getPlayControlType());
        assertFalse(player.isLocalSource());
    }

    @Test
    public void styleAndColourChosenInSettingsAreReadBackAfterARestart() {
        // Opens settings and picks the black theme, the circle button style, the big button size
        // and the third colour swatch.
        tap(R.id.iv_setting);
        assertEquals(View.VISIBLE, view(R.id.view_setting).getVisibility());
        tap(R.id.layout_black);
        tap(R.id.view_circle);
        tap(R.id.tv_big);
        ViewGroup swatches = view(R.id.layout_color_select);
        swatches.getChildAt(2).performClick();
        idle(1);

        // Reads the style back through DeviceSettingsUtils rather than from the views, so it
        // checks what was stored.
        SteepMusicStyleData.StyleData saved = DeviceSettingsUtils.getSettingsStyleData(app);
        assertTrue(saved.isDarkMode());
        assertEquals(SteepMusicStyleData.ButtonStyle.BUTTON_STYLE_CIRCLE, saved.getButtonStyle());
        assertEquals(SteepMusicStyleData.ButtonSize.BUTTON_SIZE_BIG, saved.getButtonSize());
        assertFalse(saved.isDefaultColor());

        // the card starts again: it is dark, and its settings page shows what was chosen
        card.pause().stop().destroy();
        // After the rebuild the panel's background is the dark colour, so the stored style was
        // applied on start.
        card = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1);
        assertEquals(app.getColor(R.color.color_background_dark),
                ((ColorDrawable) view(R.id.view_music_playpanel).getBackground()).getColor());
        tap(R.id.iv_setting);
        assertEquals(View.VISIBLE, view(R.id.iv_black_selected).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.view_circle).findViewById(R.id.iv_selected).getVisibility());
        // The unselected style's mark is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view(R.id.view_normal).findViewById(R.id.iv_selected).getVisibility());
        ViewGroup shownSwatches = view(R.id.layout_color_select);
        assertEquals(View.VISIBLE, shownSwatches.getChildAt(2).findViewById(R.id.iv_selected).getVisibility());
        // The first swatch only has to be not VISIBLE, either INVISIBLE or GONE.
        assertNotEquals(View.VISIBLE, shownSwatches.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
    }

    @Test
    public void settingsPageReleasedWithTheCardTakesALaterRefresh() {
        tap(R.id.iv_setting);
        SettingsMainView settings = view(R.id.view_setting);
        // The page is released first, then a play-state change and a style refresh are sent to it.
        // The test has no assertion and passes as long as none of these calls throws, including
        // during the idling.
        settings.releaseView();
        // a play-state change and a style refresh still reach the page afterwards
        settings.onPlayStateChanged();
        settings.refreshStyleView();
        idle(1);
    }

    @Test
    public void trackNameOpensTheSourceApp() {
        playFromTheCard();
        tap(R.id.tv_trackname);
        // the built-in player's local music opens on its local songs page
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("vivomusic://nodesign?from=deeplink&cmd=act_local&type=2&tab=0", started.getDataString());
    }

    @Test
    public void backClosesTheOpenPageFirstThenTheCard() {
        tap(R.id.iv_setting);
        // The first back press hides the open settings page and leaves the activity running.
        card.get().onBackPressed();
        idle(1);
        assertEquals(View.GONE, view(R.id.view_setting).getVisibility());
        assertFalse(card.get().isFinishing());

        // With no page open, the second back press finishes the activity.
        card.get().onBackPressed();
        assertTrue(card.get().isFinishing());
    }
}
