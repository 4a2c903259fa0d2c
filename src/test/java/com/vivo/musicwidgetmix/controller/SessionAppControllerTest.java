/*
 * Tests the factory's media-session controllers against a SessionMusicApp whose session is listed
 * among the system's active sessions. Every session callback and controller update runs on the
 * Robolectric main looper. Because of this, each command is followed by idle() before its effect
 * is asserted. Type 9 yields a MediaSessionController and type 2 a SessionMusicController. The
 * tests check connection, the transport controls, disconnection when the app dies, the play errors
 * reported when no session exists, and that null session events and null states are tolerated.
 */
package com.vivo.musicwidgetmix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.musicwidgetmix.event.SongInfoChangeEvent;
import com.vivo.musicwidgetmix.utils.AppListUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.SmallPlayer;
import standin.session.SessionMusicApp;

/**
 * Media-session apps (types 2 and 9-21) driven through the factory as the service drives them,
 * with the stand-in app's session among the system's active sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionAppControllerTest {
    private Application app;
    private RecordingCallback callback;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        callback = new RecordingCallback();
    }

    @After
    public void tearDown() {
        callback.close();
    }

    /**
     * Runs every task queued on the main looper without moving the clock, so results that are only
     * posted become visible.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionAppIsControlledThroughTheFactory() {
        // The type id "9" is mapped to its package, so the factory receives the same pair the
        // service would pass.
        String pkg = AppListUtils.idToPackageName("9");
        SessionMusicApp music = new SessionMusicApp(app, pkg, "10.0", false).start();
        MusicController2 controller = MusicControllerFactory.create(app, 9, pkg, callback);
        idle();

        assertTrue(controller instanceof MediaSessionController);
        // The exact list shows that connecting produces just these two reports, in this order.
        assertEquals(Arrays.asList("onConnected", "EVENT_APP_INIT_SUCCESS"), callback.calls);
        assertTrue(controller.isInitSuccess());
        assertEquals("First Light", controller.getTrackName());
        assertEquals("Iris Vale", controller.getArtistName());
        assertEquals(200_000, controller.getDuration());
        // 23 is the support mask this controller reports for the session app; it is compared as a
        // plain value.
        assertEquals(23, controller.getSupportEvent());

        controller.play();
        idle();
        assertEquals(SmallPlayer.State.PLAYING, music.player().state());
        // 3 is what the controller reports while the player is PLAYING, and 0 is what it reports
        // once the player is PAUSED.
        assertEquals(3, controller.getPlayState());
        controller.playNext();
        idle();
        assertEquals("Tidewater", controller.getTrackName());
        controller.playPrevious();
        idle();
        assertEquals("First Light", controller.getTrackName());
        controller.seekTo(45_000);
        idle();
        assertEquals(45_000, controller.getPosition());
        controller.pause();
        idle();
        assertEquals(SmallPlayer.State.PAUSED, music.player().state());
        assertEquals(0, controller.getPlayState());

        // Ending the app removes its session, which must leave onDisconnected as the last report
        // and the controller unbound.
        music.die();
        idle();
        assertEquals("onDisconnected", callback.calls.get(callback.calls.size() - 1));
        assertFalse(controller.isServiceBound());
        controller.release();
    }

    @Test
    public void anyOtherAppIsFollowedThroughItsSession() {
        SessionMusicApp music = new SessionMusicApp(app, "org.example.radio", "1.0", false).start();
        MusicController2 controller = MusicControllerFactory.create(app, 2, "org.example.radio", callback);
        idle();

        // Any package given with type 2 gets the generic session controller rather than
        // MediaSessionController.
        assertTrue(controller instanceof SessionMusicController);
        assertEquals("First Light", controller.getTrackName());
        // The event mask goes to getSupportEvent; the music type stays the default.
        assertEquals(23, controller.getSupportEvent());
        assertEquals(0, controller.getMusicType());

        controller.play();
        idle();
        assertEquals(3, controller.getPlayState());
        controller.playNext();
        idle();
        assertEquals("Tidewater", controller.getTrackName());
        controller.seekTo(10_000);
        idle();
        assertEquals(10_000, controller.getPosition());
        controller.pause();
        idle();
        assertEquals(SmallPlayer.State.PAUSED, music.player().state());

        music.die();
        idle();
        // Nothing but onDisconnected was recorded, so this controller reports no connect or init
        // events through the callback.
        assertEquals(Arrays.asList("onDisconnected"), callback.calls);
        controller.release();
    }

    @Test
    public void playWithoutSessionReportsSlowStartThenFailure() {
        String pkg = AppListUtils.idToPackageName("14");
        // No SessionMusicApp is started, so no session exists for this package.
        MusicController2 controller = MusicControllerFactory.create(app, 14, pkg, callback);
        idle();
        // Clearing after creation leaves only what play() reports.
        callback.clear();

        controller.play();
        idle();
        Bundle slow = callback.last("EVENT_PLAY_ERROR");
        assertEquals("ERROR_TYPE_PLAYSTART_SLOW", slow.getString("KEY_PLAY_ERROR_TYPE"));

        // Advancing the looper clock by five seconds lets the pending start time out; the later
        // report replaces the slow one as the last EVENT_PLAY_ERROR, and the play state falls back
        // to 0.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals("ERROR_TYPE_OTHER", callback.last("EVENT_PLAY_ERROR").getString("KEY_PLAY_ERROR_TYPE"));
        assertEquals(0, controller.getPlayState());
        controller.release();
    }

    /** The session as the system lists it, the controller object the app's controllers use. */
    private MediaController activeSession() {
        // Assumes the started app's session is the first, and here the only, active session.
        return app.getSystemService(MediaSessionManager.class).getActiveSessions(null).get(0);
    }

    @Test
    public void sessionEventWithoutExtrasAndMissingStateAreIgnored() {
        String pkg = AppListUtils.idToPackageName("9");
        SessionMusicApp music = new SessionMusicApp(app, pkg, "10.0", false).start();
        MusicController2 controller = MusicControllerFactory.create(app, 9, pkg, callback);
        idle();

        // Sends the event to every callback the controllers registered on the session, with null
        // extras; play still reaching the player afterwards shows the null was tolerated.
        for (MediaController.Callback registered : shadowOf(activeSession()).getCallbacks()) {
            registered.onSessionEvent("org.example.event", null);
        }
        shadowOf(activeSession()).executeOnPlaybackStateChanged(null);
        idle();
        controller.play();
        idle();
        assertEquals(SmallPlayer.State.PLAYING, music.player().state());
        controller.release();
    }

    @Test
    public void anyOtherAppIgnoresAMissingState() {
        new SessionMusicApp(app, "org.example.radio", "1.0", false).start();
        MusicController2 controller = MusicControllerFactory.create(app, 2, "org.example.radio", callback);
        idle();

        shadowOf(activeSession()).executeOnPlaybackStateChanged(null);
        idle();
        assertEquals("First Light", controller.getTrackName());
        controller.release();
    }

    /** Reads the controller's song when the song-change event reaches a subscriber. */
    public static class SongInfoReader {
        /**
         * The reader queries the controller inside the subscriber, so the recorded name is
         * whatever the controller holds at the moment the event is posted.
         */
        final MusicController2 controller;
        final List<String> names = new ArrayList<>();

        SongInfoReader(MusicController2 controller) {
            this.controller = controller;
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onSongInfo(SongInfoChangeEvent event) {
            names.add(controller.getTrackName());
        }
    }

    @Test
    public void songChangeAndProgressShowTheCurrentSong() {
        String pkg = AppListUtils.idToPackageName("9");
        new SessionMusicApp(app, pkg, "10.0", false).start();
        MusicController2 controller = MusicControllerFactory.create(app, 9, pkg, callback);
        idle();
        controller.play();
        idle();

        SongInfoReader reader = new SongInfoReader(controller);
        controller.playNext();
        idle();
        EventBus.getDefault().unregister(reader);
        // One name, and the new one: a single skip posts one event, and it is posted after the
        // controller has taken the new song.
        assertEquals(Arrays.asList("Tidewater"), reader.names);
        // the session reports its position only on changes; the progress runs on while it plays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The player started at 0 and ten seconds of looper time have passed, so the extrapolated
        // position is 10 000 ms.
        assertEquals(10_000, controller.getPosition());
        controller.release();
    }
}
