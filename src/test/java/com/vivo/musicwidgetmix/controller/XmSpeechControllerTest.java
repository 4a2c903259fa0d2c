package com.vivo.musicwidgetmix.controller;

import static com.vivo.musicwidgetmix.controller.PlayerAppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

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
    private final PlayerAppTestSupport.RecordingCallback callback = new PlayerAppTestSupport.RecordingCallback();
    private MusicController2 controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ximalaya = XimalayaApp.install(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.release();
        }
    }

    @Test
    public void connectsControlsAndReadsTheCurrentTrack() throws Exception {
        controller = MusicControllerFactory.create(app, 4, XimalayaApp.PACKAGE, callback);
        waitFor(() -> callback.events.contains("EVENT_APP_INIT_SUCCESS"));
        // One second after init the controller asks for the current song and the play mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> ximalaya.currentTitle().equals(controller.getTrackName()));
        assertEquals("Tales of the Silk Road", controller.getArtistName());

        controller.play();
        waitFor(() -> controller.isPlaying());
        assertTrue(ximalaya.isPlaying());

        String first = controller.getTrackName();
        controller.playNext();
        waitFor(() -> !first.equals(controller.getTrackName()));
        assertEquals(ximalaya.currentTitle(), controller.getTrackName());

        controller.pause();
        waitFor(() -> !controller.isPlaying());
        assertFalse(ximalaya.isPlaying());

        controller.switchLoopMode();
        waitFor(() -> controller.getLoopMode() == 2);
    }

    @Test
    public void anAppNeverOpenedReportsNotInitialised() throws Exception {
        ximalaya.setUserOpenedApp(false);
        controller = MusicControllerFactory.create(app, 4, XimalayaApp.PACKAGE, callback);
        waitFor(() -> callback.events.contains("EVENT_APP_NOT_INIT"));
        assertFalse(callback.events.contains("EVENT_APP_INIT_SUCCESS"));
    }
}
