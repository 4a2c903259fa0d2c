/*
 * Installs a reader app with one article, builds the type 7 controller and checks that each
 * command changes the reader's state, with the article shown as the track. Init is awaited before
 * play, and the controller and callback are released and closed at the end of the test itself.
 */
package com.vivo.musicwidgetmix.controller;

import static com.vivo.musicwidgetmix.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.newsreader.NewsReaderApp;

@RunWith(RobolectricTestRunner.class)
public class NewsReaderControllerTest {

    @Test
    public void connectsReadsAloudAndShowsTheArticle() {
        Application app = RuntimeEnvironment.getApplication();
        NewsReaderApp reader = NewsReaderApp.install(app, "City parks open late this summer", "Evening Desk", 95_000L);
        RecordingCallback callback = new RecordingCallback();
        MusicController2 controller = MusicControllerFactory.create(app, 7, NewsReaderApp.PACKAGE, callback);
        waitFor("init", () -> callback.calls.contains("EVENT_APP_INIT_SUCCESS"));
        assertTrue(callback.calls.contains("onConnected"));

        controller.play();
        waitFor("playing", () -> controller.isPlaying());
        assertEquals("PLAY", reader.state());
        assertEquals("City parks open late this summer", controller.getTrackName());
        assertEquals("Evening Desk", controller.getArtistName());
        // The article's length in ms comes back as the duration, its title as the track and its
        // source as the artist.
        assertEquals(95_000L, controller.getDuration());

        // The widget's next and previous buttons pause and resume the reading.
        controller.playNext();
        assertEquals("PAUSE", reader.state());
        assertFalse(controller.isPlaying());
        controller.playPrevious();
        assertEquals("PLAY", reader.state());

        controller.pause();
        // pause stops the reading outright, giving STOP rather than the PAUSE that next gives.
        assertEquals("STOP", reader.state());
        assertFalse(controller.isPlaying());
        controller.release();
        callback.close();
    }
}
