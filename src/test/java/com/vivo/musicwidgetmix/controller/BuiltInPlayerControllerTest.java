/*
 * Drives the built-in player through MusicControllerFactory for types 0 and 3, and checks each
 * command against the player service installed in setUp. create builds the controller, sets local
 * mode for type 3 and idles the main looper, so the bind and first state arrive before any assert.
 * Every later command is followed by idle for the same reason. Some tests clear the player's
 * agreed or signedIn flag before create, or make its component unbindable, to reach the not-init,
 * not-login and bind-failure reports.
 */
package com.vivo.musicwidgetmix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vivo.musicwidgetmix.event.SongListGotEvent;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.vivo.musicwidgetmix.utils.AppListUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import standin.SmallPlayer;
import standin.builtin.BuiltInMusicService;

/**
 * The built-in player (types 0 and 3) driven through the factory as the service drives it, with
 * the stand-in player app bound the way Android binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class BuiltInPlayerControllerTest {
    private Application app;
    /**
     * Installed fresh for each test, so every test starts with the player on its online list.
     */
    private BuiltInMusicService player;
    private RecordingCallback callback;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        player = BuiltInMusicService.install(app);
        callback = new RecordingCallback();
    }

    @After
    public void tearDown() {
        callback.close();
    }

    /**
     * Local mode is set only on MusicController instances and is true only for type 3; it is set
     * before idle, so the first update after binding is already read in that mode.
     */
    private MusicController2 create(int type) {
        MusicController2 controller = MusicControllerFactory.create(app, type,
                AppListUtils.idToPackageName(String.valueOf(type)), callback);
        if (controller instanceof MusicController) {
            ((MusicController) controller).setLocalMode(type == 3);
        }
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SmallPlayer.State state() {
        return player.player().state();
    }

    @Test
    public void builtInPlayerIsControlledThroughTheFactory() {
        MusicController2 controller = create(0);

        assertTrue(controller instanceof MusicController);
        assertEquals(Arrays.asList("onConnected", "EVENT_APP_INIT_SUCCESS"), callback.calls);
        assertTrue(controller.isInitSuccess());
        assertTrue(controller.isServiceBound());
        assertEquals("Morning Road", controller.getTrackName());
        assertEquals("Ana Lima", controller.getArtistName());
        // The music id has two parts joined by '|': the second part is empty for this song but
        // 5002 for the next one.
        assertEquals("1001|", controller.getMusicId());
        assertEquals(1, controller.getMusicTag());

        controller.play();
        idle();
        assertEquals(SmallPlayer.State.PLAYING, state());
        assertEquals(3, controller.getPlayState());

        controller.playNext();
        idle();
        assertEquals("Blue Hour", controller.getTrackName());
        assertEquals("1002|5002", controller.getMusicId());
        assertEquals(2, controller.getMusicTag());
        controller.playPrevious();
        idle();
        assertEquals("Morning Road", controller.getTrackName());

        // No idle is needed here: position reads back straight after seekTo.
        controller.seekTo(30_000);
        assertEquals(30_000, controller.getPosition());
        assertEquals(200_000, controller.getDuration());

        controller.pause();
        idle();
        assertEquals(SmallPlayer.State.PAUSED, state());
        assertEquals(0, controller.getPlayState());

        controller.setFavorite(true);
        idle();
        assertTrue(player.isFavourite(player.player().current()));
        assertTrue(controller.isFavorite());
        controller.setFavorite(false);
        idle();
        assertFalse(player.isFavourite(player.player().current()));
        assertFalse(controller.isFavorite());

        // Each row is the player's repeat mode, then the controller's loop mode, after one switch:
        // three switches go through repeat modes 1, 2 and 0, and the controller's value is one
        // higher each time.
        int[][] loop = {{1, 2}, {2, 3}, {0, 1}};
        for (int[] step : loop) {
            controller.switchLoopMode();
            idle();
            assertEquals(step[0], player.repeatMode());
            assertEquals(step[1], controller.getLoopMode());
        }

        controller.getCurrentList(0);
        idle();
        MusicData.MusicList list = callback.lists.get(callback.lists.size() - 1).getMusicList();
        assertEquals(1, list.getListType());
        assertEquals(3, list.getSongList().size());
        assertEquals("1001|", list.getSongList().get(0).getMusicId());
        assertEquals("Paper Boats", list.getSongList().get(2).getTrackName());
        assertFalse(list.isHasMore());

        // Index 2 of list type 1 is the last song of the three-song list, Paper Boats, and playing
        // it also starts the player.
        controller.playSongAt(1, 2);
        idle();
        assertEquals("Paper Boats", controller.getTrackName());
        assertEquals(SmallPlayer.State.PLAYING, state());
        controller.release();
    }

    @Test
    public void localSongsAreTheListOfType3() {
        MusicController2 controller = create(3);

        assertTrue(controller instanceof MusicController);
        // The player is on its online list, so a local controller shows no song until it plays.
        assertEquals("", controller.getTrackName());
        assertEquals(0, controller.getPlayState());

        controller.play();
        idle();
        // Playing in local mode moves the player to its local source, whose first song is Old
        // Radio with tag 5.
        assertTrue(player.isLocalSource());
        assertEquals("Old Radio", controller.getTrackName());
        assertEquals(3, controller.getPlayState());
        assertEquals("2001|6001", controller.getMusicId());
        assertEquals(5, controller.getMusicTag());

        controller.getLocalList(0);
        idle();
        MusicData.MusicList list = callback.lists.get(callback.lists.size() - 1).getMusicList();
        assertEquals(3, list.getListType());
        assertEquals(Arrays.asList("Old Radio", "Night Train"),
                Arrays.asList(list.getSongList().get(0).getTrackName(), list.getSongList().get(1).getTrackName()));
        controller.release();
    }

    @Test
    public void goneOrDeadPlayerAppIsReported() {
        MusicController2 controller = create(0);
        // die reports onDisconnected with no idle, and leaves the controller both unbound and not
        // initialised.
        player.die(app);
        assertEquals("onDisconnected", callback.calls.get(callback.calls.size() - 1));
        assertFalse(controller.isServiceBound());
        assertFalse(controller.isInitSuccess());
        controller.release();

        RecordingCallback missing = new RecordingCallback();
        // With the component unbindable, the bind fails at once, so onBindFailed is the only
        // callback and the controller is released unused.
        shadowOf(app).declareComponentUnbindable(BuiltInMusicService.COMPONENT);
        MusicControllerFactory.create(app, 0, "com.android.bbkmusic", missing).release();
        assertEquals(Arrays.asList("onBindFailed"), missing.calls);
        missing.close();
    }

    @Test
    public void playerNotSetUpReportsNotInitUntilGreeted() {
        // With agreement off, play yields EVENT_APP_NOT_INIT and the player stays STOPPED until
        // onInit has run.
        player.agreed = false;
        MusicController2 controller = create(3);

        controller.play();
        idle();
        assertEquals("EVENT_APP_NOT_INIT", callback.calls.get(callback.calls.size() - 1));
        assertEquals(SmallPlayer.State.STOPPED, state());

        // The service's greeting (sayHi) starts the player's own agreement step.
        controller.onInit();
        controller.play();
        idle();
        assertEquals(SmallPlayer.State.PLAYING, state());
        controller.release();
    }

    @Test
    public void favouriteWithoutAccountReportsNotLogin() {
        // Without a signed-in account, favouriting reports EVENT_NOT_LOGIN and the song stays
        // unfavourited.
        player.signedIn = false;
        MusicController2 controller = create(0);

        controller.setFavorite(true);
        idle();
        assertEquals("EVENT_NOT_LOGIN", callback.calls.get(callback.calls.size() - 1));
        assertFalse(controller.isFavorite());
        controller.release();
    }

    @Test
    public void emptyFirstListIsAskedAgainAfterFiveSeconds() {
        MusicController2 controller = create(0);

        // The first favourites request finds an empty list and reports nothing; the controller
        // asks again after five seconds, so favouriting the playing song in between makes the
        // retry return it as list type 2.
        controller.getFavoriteList(0);
        idle();
        assertTrue(callback.lists.isEmpty());

        player.player().play();
        controller.setFavorite(true);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SongListGotEvent event = callback.lists.get(0);
        assertEquals(2, event.getMusicList().getListType());
        assertEquals("Morning Road", event.getMusicList().getSongList().get(0).getTrackName());
        controller.release();
    }
}
