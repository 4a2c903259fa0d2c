/*
 * Tests MusicWidgetMixService through the MusicWidgetManager singleton, the way the cards and
 * widgets call it, with BuiltInMusicService as the player being controlled. setUp resets the
 * singleton and the sticky events, installs the player, creates the service, and makes binding by
 * class name reach that service instance. The tests then play from a screen and, after letting the
 * main looper run, check both the player state and what the Recorder listener received. The tests
 * cover transport, favourite and loop mode, song lists, the lyric path, player death, a widget
 * button press and the audio level from the Visualizer.
 */
package com.vivo.musicwidgetmix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.TestApp;
import com.vivo.musicwidgetmix.service.MusicWidgetMixService;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.vivo.musicwidgetmix.visualizer.VisualizerAudioManager;
import com.vivo.musicwidgetmix.widget.MusicCompactWidgetProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.SmallPlayer;
import standin.audio.AudioManagerStandIn;
import standin.audio.VisualizerStandIn;
import standin.builtin.BuiltInMusicService;
import standin.widget.AppWidgetManagerStandIn;

/**
 * MusicWidgetMixService driven through MusicWidgetManager the way the cards and widgets call it,
 * with the stand-in built-in player app as the source the service controls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VisualizerStandIn.class, AudioManagerStandIn.class, AppWidgetManagerStandIn.class})
public class MusicWidgetManagerTest {
    private static final String FROM = "music_panel";

    private Application app;
    private BuiltInMusicService player;
    private ServiceController<MusicWidgetMixService> service;
    private MusicWidgetManager manager;
    // Registered in setUp; every listener callback writes its latest value into one of the
    // Recorder's fields.
    private final Recorder listener = new Recorder();

    /** What the screens see through their MusicWidgetListener. */
    static class Recorder extends MusicWidgetManager.MusicWidgetListener {
        /**
         * Starts at -100, so an assertion on a real state only passes after the service has
         * reported one.
         */
        int playState = -100;
        String trackName;
        String artistName;
        String musicId;
        boolean favorite;
        int loopMode;
        MusicData.MusicList songList;
        String lrcPath;
        String lrcMusicId;
        final List<Integer> errors = new ArrayList<>();
        boolean released;

        @Override
        public void onPlayStateChanged(int playState) {
            this.playState = playState;
        }

        @Override
        public void onSongInfoChanged(String musicId, String trackName, String artistName, int musicType, int supportEvent) {
            this.musicId = musicId;
            this.trackName = trackName;
            this.artistName = artistName;
        }

        @Override
        public void onFavoriteChanged(boolean isFavorite) {
            favorite = isFavorite;
        }

        @Override
        public void onLoopModeChanged(int loopMode) {
            this.loopMode = loopMode;
        }

        @Override
        public void onSongListChanged(MusicData.MusicList musicList) {
            songList = musicList;
        }

        @Override
        public void onLrcPathChanged(String lrcPath, String musicId) {
            this.lrcPath = lrcPath;
            lrcMusicId = musicId;
        }

        @Override
        public void onMusicError(int errorCode) {
            errors.add(errorCode);
        }

        @Override
        public void onServiceRelease() {
            released = true;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a manager bound by an earlier test in this process goes, as in a new process
        ReflectionHelpers.setStaticField(MusicWidgetManager.class, "sInstance", null);
        // Removing sticky events keeps earlier tests' state from being delivered to this test's
        // manager.
        EventBus.getDefault().removeAllStickyEvents();
        player = TestApp.withBuiltInPlayer(app, "10.3.1.0");
        // Runs whatever the player's installation posted before the service is created.
        idle(0);
        // the system starts the app's own service when the manager binds it by class name
        service = Robolectric.buildService(MusicWidgetMixService.class).create();
        Intent bind = new Intent().setClassName(app, MusicWidgetMixService.class.getName());
        // The binder returned by this service instance is registered for the class-name intent, so
        // the manager's bind connects to the service this test destroys in tearDown.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MusicWidgetMixService.class), service.get().onBind(bind));
        manager = MusicWidgetManager.getInstance();
        // The listener is added before any play, so it sees the first reports the service makes.
        manager.addListener(listener);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Play from a screen before the service is bound: the manager binds and the player plays. */
    private void startPlaying() {
        manager.play(app, FROM);
        // Two seconds of looper time cover binding the service, connecting to the player and
        // starting playback.
        idle(2);
    }

    private BuiltInMusicService.Song current() {
        return player.player().current();
    }

    @Test
    public void bindsAndRelaysTheSongAndPlayStateOfThePlayer() {
        startPlaying();

        assertEquals(SmallPlayer.State.PLAYING, player.player().state());
        assertEquals(3, listener.playState);
        assertTrue(manager.isPlaying());
        // a fresh install starts on the built-in player's local songs (type 3)
        assertEquals(3, manager.getPlayControlType());
        assertEquals("Old Radio", listener.trackName);
        assertEquals("Dan Ray", listener.artistName);
        assertEquals("Old Radio", manager.getTrackName(true));
    }

    @Test
    public void playPauseNextPreviousAndSeekReachThePlayer() {
        startPlaying();

        manager.pause(app, FROM);
        idle(1);
        assertEquals(SmallPlayer.State.PAUSED, player.player().state());
        assertFalse(manager.isPlaying());

        manager.playNext(app, FROM);
        idle(1);
        assertEquals("Night Train", current().title);
        assertEquals("Night Train", listener.trackName);
        // Skipping while paused resumes playing, as playState 3 shows.
        assertEquals(3, listener.playState);

        manager.playPrev(app, FROM);
        idle(1);
        assertEquals("Old Radio", current().title);
        assertEquals("Old Radio", listener.trackName);

        manager.seekTo(app, 60_000);
        idle(1);
        // Playback continues during the one-second idle, so the position is checked to within 1
        // 000 ms.
        assertEquals(60_000, player.player().position(), 1_000);
        assertEquals(60_000, manager.getPosition(), 1_000);
        assertEquals(150_000, manager.getDuration());
    }

    @Test
    public void favouriteAndLoopModeGoToThePlayerAndBack() {
        startPlaying();

        manager.setFavorite(app, true);
        idle(1);
        assertTrue(player.isFavourite(current()));
        assertTrue(listener.favorite);
        assertTrue(manager.isFavorite());

        manager.switchLoopMode(app);
        idle(1);
        // The player's repeat mode 1 is reported to the screens as MUSIC_LOOP_MODE_SINGLE.
        assertEquals(1, player.repeatMode());
        assertEquals(MusicData.LoopMode.MUSIC_LOOP_MODE_SINGLE, listener.loopMode);
        assertEquals(MusicData.LoopMode.MUSIC_LOOP_MODE_SINGLE, manager.getLoopMode());
        // the mood tag of "Old Radio" and no VIP offer, each read under its own name
        assertEquals(5, manager.getMusicTag());
        assertEquals(0, manager.getVipState());
    }

    @Test
    public void songListArrivesAndAnItemOfItPlays() {
        startPlaying();

        manager.getSongList(app, MusicData.ListType.LIST_TYPE_CURRENT_LIST, 0);
        idle(1);
        assertNotNull(listener.songList);
        assertEquals(2, listener.songList.getSongList().size());
        // Two songs, with Night Train at index 1.
        assertEquals("Night Train", listener.songList.getSongList().get(1).getTrackName());

        // The last argument is the index into the current list, so 1 plays Night Train.
        manager.playMusicWithId(app, MusicData.ListType.LIST_TYPE_CURRENT_LIST, 1);
        idle(1);
        assertEquals("Night Train", current().title);
        assertEquals("Night Train", listener.trackName);
    }

    @Test
    public void lyricPathOfTheCurrentSongReachesTheScreens() throws Exception {
        startPlaying();
        // Cleared after startPlaying, so a non-null path afterwards must come from requestLrcPath.
        listener.lrcPath = null;

        manager.requestLrcPath();
        idle(1);
        assertNotNull(listener.lrcPath);
        assertEquals(manager.getMusicId(), listener.lrcMusicId);
        assertEquals(listener.lrcPath, manager.getLrcPath());
        // The reported path must name a readable UTF-8 file holding the current song's lyric.
        String lyric = new String(Files.readAllBytes(new File(listener.lrcPath).toPath()), StandardCharsets.UTF_8);
        assertTrue(lyric.contains("Old radio"));
    }

    @Test
    public void deadPlayerEndsTheServiceWithTheExitCode() {
        startPlaying();
        // Pausing first means the player dies while paused.
        manager.pause(app, FROM);
        idle(1);

        // the player's process ends; MainApplication's process observer reports it on the bus
        player.die(app);
        // The bus event is posted by hand, naming the player's package as "com.android.bbkmusic".
        EventBus.getDefault().post(new com.vivo.musicwidgetmix.event.ProcessDiedEvent("com.android.bbkmusic"));
        idle(2);

        // After the player dies, the screens get error code 4249 and the release call, and the
        // manager falls back to play state -1 and an empty track name.
        assertTrue(listener.errors.contains(4249));
        assertTrue(listener.released);
        assertEquals(-1, manager.getPlayState());
        assertEquals("", manager.getTrackName(true));
    }

    @Test
    public void compactWidgetNextButtonReachesThePlayer() {
        startPlaying();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Creates a widget instance with the compact lock-screen layout; its views stay empty
        // until the provider updates them.
        int id = shadowOf(widgets).createWidget(MusicCompactWidgetProvider.class, R.layout.layout_widget_xflip_compact_lock);
        // the lock screen host shows the widget: a full redraw binds its buttons
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app, MusicCompactWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        idle(1);
        // The host's view for the widget shows the relayed track name once the update has run.
        View widget = shadowOf(widgets).getViewFor(id);
        assertEquals("Old Radio", ((TextView) widget.findViewById(R.id.track_name)).getText().toString());

        // Clicking the next button sends the widget's command through to the player, and the new
        // song comes back to the listener.
        widget.findViewById(R.id.item_next).performClick();
        idle(1);

        assertEquals("Night Train", current().title);
        assertEquals("Night Train", listener.trackName);
    }

    /** A Visualizer waveform (8-bit unsigned, 128 is silence) of one value. */
    private static byte[] waveform(int value) {
        // 1024 bytes all set to one value; loudnessOf copies the capture buffer's full length from
        // this array, so the buffer must be no longer than 1024.
        byte[] bytes = new byte[1024];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    private int loudnessOf(byte[] waveform) {
        // Reaches VisualizerAudioManager's private visualizer so that its shadow can be fed a
        // chosen waveform.
        Visualizer visualizer = ReflectionHelpers.getField(VisualizerAudioManager.getInstance(), "visualizer");
        VisualizerStandIn shadow = Shadow.extract(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] bytes) {
                System.arraycopy(waveform, 0, bytes, 0, bytes.length);
                return Visualizer.SUCCESS;
            }
        });
        // enough frames for the smoothing and the beat history to settle
        for (int i = 0; i < 40; i++) {
            // Each trigger delivers one capture of the fixed waveform.
            shadow.triggerDataCapture();
        }
        // The level is read after all the frames, so it reflects the settled value.
        return manager.getAudioLevel(app);
    }

    @Test
    public void loudnessComesFromTheCapturedWaveform() {
        // Granted before any poll, so the capture can be set up once polling starts.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        startPlaying();
        // the first poll starts the capture
        manager.getAudioLevel(app);
        idle(0);

        // 128 is silence, so the level is 0.
        assertEquals(0, loudnessOf(waveform(128)));
        // half of full scale: 10 + 60 * log10(0.5) = -8.06 dB, level 96
        assertEquals(96, loudnessOf(waveform(192)));

        // polling stops: the capture ends a second later
        idle(2);
        // With no polls for two seconds, the manager's enabled flag is false again.
        assertFalse(ReflectionHelpers.<Boolean>getField(VisualizerAudioManager.getInstance(), "enabled"));
    }
}
