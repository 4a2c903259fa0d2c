/*
 * Tests MusicController2 for player type 4 against an in-process XimalayaApp. It checks the init
 * handshake, reading the current track, the play, next, pause and loop controls, and the
 * not-initialised report for an app the user never opened.
 */
package com.vivo.musicwidgetmix.controller;

import static com.vivo.musicwidgetmix.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.ximalaya.XimalayaApp;

@RunWith(RobolectricTestRunner.class)
public class XmSpeechControllerTest {
    private Application app;
    private XimalayaApp ximalaya;
    /**
     * Created with the test instance, so each test's callback is registered on the bus before
     * setUp runs, and it is closed in tearDown.
     */
    private final RecordingCallback callback = new RecordingCallback();
    private MusicController2 controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ximalaya = XimalayaApp.install(app);
    }

    @After
    public void tearDown() {
        callback.close();
        if (controller != null) {
            controller.release();
        }
    }

    @Test
    public void connectsControlsAndReadsTheCurrentTrack() {
        // Type 4 with XimalayaApp's package makes the factory build the controller for this
        // player.
        controller = MusicControllerFactory.create(app, 4, XimalayaApp.PACKAGE, callback);
        waitFor("init", () -> callback.calls.contains("EVENT_APP_INIT_SUCCESS"));
        // One second after init the controller asks for the current song and the play mode.
        waitFor("the current track", Duration.ofMillis(100),
                () -> ximalaya.currentTitle().equals(controller.getTrackName()));
        assertEquals("Tales of the Silk Road", controller.getArtistName());

        controller.play();
        waitFor("playing", () -> controller.isPlaying());
        assertTrue(ximalaya.isPlaying());

        String first = controller.getTrackName();
        controller.playNext();
        waitFor("the next song", () -> !first.equals(controller.getTrackName()));
        assertEquals(ximalaya.currentTitle(), controller.getTrackName());

        controller.pause();
        waitFor("paused", () -> !controller.isPlaying());
        assertFalse(ximalaya.isPlaying());

        controller.switchLoopMode();
        // Polled until getLoopMode reports 2, which the wait's label calls single loop.
        waitFor("single loop", () -> controller.getLoopMode() == 2);
    }

    @Test
    public void anAppNeverOpenedReportsNotInitialised() {
        // Set before the controller is created, so the handshake sees an app never opened and
        // reports EVENT_APP_NOT_INIT instead of init success.
        ximalaya.setUserOpenedApp(false);
        controller = MusicControllerFactory.create(app, 4, XimalayaApp.PACKAGE, callback);
        waitFor("not initialised", () -> callback.calls.contains("EVENT_APP_NOT_INIT"));
        assertFalse(callback.calls.contains("EVENT_APP_INIT_SUCCESS"));
    }
}
