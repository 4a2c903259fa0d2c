/*
 * Drives apps that expose a media browser service through MusicControllerFactory, and checks that
 * each command reaches the installed music app and comes back through the controller's getters.
 * Each test installs the app, builds the controller and calls idle after every command. Binding,
 * connection callbacks and state updates are posted to the main looper, so they only land when it
 * runs. The RecordingCallback made in setUp collects callback names and list events in order.
 */
package com.vivo.musicwidgetmix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.vivo.musicwidgetmix.utils.AppListUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.SmallPlayer;
import standin.session.BrowserMusicService;
import standin.session.SessionControllerShadow;
import standin.session.SessionMusicApp;

/**
 * Apps reached through their MediaBrowserService (type 8, and the partner apps of types 16, 19
 * and 20) driven through the factory as the service drives them, with the stand-in app's browser
 * service bound the way Android binds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SessionControllerShadow.class)
public class BrowserAppControllerTest {
    /**
     * Intent action the partner services are installed under; type 8 uses the platform's
     * MediaBrowserService action, so the two kinds differ only in this action and the partner
     * flag.
     */
    private static final String PARTNER_ACTION = "com.vivo.musicwidgetmix.support.service";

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
     * Runs every task already posted to the main looper; without it the connection and state
     * callbacks would not have run and the asserts would read stale values.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers the app's browser service as the package plus ".BrowserService" under the given
     * action, so the factory's bind resolves to it; the returned app lets tests read the player's
     * own state.
     */
    private SessionMusicApp install(String pkg, String version, boolean partner, String action) {
        SessionMusicApp music = new SessionMusicApp(app, pkg, version, partner);
        BrowserMusicService.install(app, music, pkg + ".BrowserService", action);
        return music;
    }

    @Test
    public void audiobookAppIsControlledThroughItsBrowserService() {
        String pkg = AppListUtils.idToPackageName("8");
        SessionMusicApp music = install(pkg, "8.0", false, "android.media.browse.MediaBrowserService");
        MusicController2 controller = MusicControllerFactory.create(app, 8, pkg, callback);
        idle();

        assertTrue(controller instanceof MediaBrowserController);
        // Order matters: connection first, then the init-success event, and nothing else before
        // the first command.
        assertEquals(Arrays.asList("onConnected", "EVENT_APP_INIT_SUCCESS"), callback.calls);
        assertTrue(controller.isInitSuccess());
        assertEquals("First Light", controller.getTrackName());

        controller.play();
        idle();
        assertEquals(SmallPlayer.State.PLAYING, music.player().state());
        // The controller reports 3 while the app's player is PLAYING and 0 once it is PAUSED.
        assertEquals(3, controller.getPlayState());
        controller.playNext();
        idle();
        assertEquals("Tidewater", controller.getTrackName());
        controller.playPrevious();
        idle();
        assertEquals("First Light", controller.getTrackName());
        controller.seekTo(20_000);
        idle();
        assertEquals(20_000, controller.getPosition());
        controller.switchLoopMode();
        idle();
        assertEquals(1, music.loopMode());
        controller.pause();
        idle();
        assertEquals(SmallPlayer.State.PAUSED, music.player().state());
        assertEquals(0, controller.getPlayState());
        controller.release();
    }

    @Test
    public void partnerAppIsControlledThroughItsBrowserService() {
        String pkg = AppListUtils.idToPackageName("19");
        SessionMusicApp music = install(pkg, "6.1.0", true, PARTNER_ACTION);
        MusicController2 controller = MusicControllerFactory.create(app, 19, pkg, callback);
        idle();

        assertTrue(controller instanceof CooperateController);
        assertEquals(Arrays.asList("onConnected", "EVENT_APP_INIT_SUCCESS"), callback.calls);
        assertEquals("First Light", controller.getTrackName());
        assertEquals("a1", controller.getMusicId());
        assertEquals(0x3DF, controller.getSupportEvent());

        controller.play();
        idle();
        assertEquals(3, controller.getPlayState());
        controller.playNext();
        idle();
        assertEquals("Tidewater", controller.getTrackName());
        controller.seekTo(15_000);
        idle();
        assertEquals(15_000, controller.getPosition());

        controller.setFavorite(true);
        idle();
        assertTrue(music.isFavourite(music.player().current()));
        assertTrue(controller.isFavorite());
        controller.switchLoopMode();
        idle();
        assertEquals(2, music.loopMode());
        assertEquals(2, controller.getLoopMode());

        controller.getCurrentList(0);
        idle();
        // Each list request appends an event to callback.lists, so the newest one is the page just
        // asked for.
        MusicData.MusicList page0 = callback.lists.get(callback.lists.size() - 1).getMusicList();
        assertEquals(1, page0.getListType());
        assertEquals(2, page0.getSongList().size());
        assertTrue(page0.isHasMore());
        // The page index that came with the first page is passed back to ask for the next one,
        // which starts with Ember and has nothing after it.
        controller.getCurrentList(page0.getPageIndex());
        idle();
        MusicData.MusicList page1 = callback.lists.get(callback.lists.size() - 1).getMusicList();
        assertEquals("Ember", page1.getSongList().get(0).getTrackName());
        assertFalse(page1.isHasMore());

        // Index 2 in list type 1 is the first song of the second page, since the first page held
        // two songs, so Ember becomes current.
        controller.playSongAt(1, 2);
        idle();
        assertEquals("Ember", controller.getTrackName());
        controller.pause();
        idle();
        assertEquals(0, controller.getPlayState());
        controller.release();
    }

    @Test
    public void lunaVersionChoosesPartnerOrSessionControl() {
        String pkg = AppListUtils.idToPackageName("16");
        // For the same package and type, version 6.0.0 with the partner service gives partner
        // control, while 5.9.1 with only a session started gives plain media-session control.
        install(pkg, "6.0.0", true, PARTNER_ACTION);
        MusicController2 partner = MusicControllerFactory.create(app, 16, pkg, callback);
        assertTrue(partner instanceof CooperateController);
        partner.release();

        new SessionMusicApp(app, pkg, "5.9.1", false).start();
        MusicController2 session = MusicControllerFactory.create(app, 16, pkg, callback);
        assertTrue(session instanceof MediaSessionController);
        session.release();
    }

    @Test
    public void playAfterTheSessionEndedConnectsAgain() {
        // Each row is a player type and the action its service is installed under; only type 19 is
        // installed as a partner, and both rows run the same die-and-replay steps.
        String[][] apps = {{"8", "android.media.browse.MediaBrowserService"}, {"19", PARTNER_ACTION}};
        for (String[] type : apps) {
            String pkg = AppListUtils.idToPackageName(type[0]);
            SessionMusicApp music = install(pkg, "6.1.0", "19".equals(type[0]), type[1]);
            MusicController2 controller = MusicControllerFactory.create(app, Integer.parseInt(type[0]), pkg, callback);
            idle();
            music.die();
            idle();
            assertFalse(controller.isServiceBound());

            // the first press connects again, the next one plays
            controller.play();
            idle();
            assertTrue(controller.isServiceBound());
            controller.play();
            idle();
            assertEquals(SmallPlayer.State.PLAYING, music.player().state());
            controller.release();
        }
    }
}
