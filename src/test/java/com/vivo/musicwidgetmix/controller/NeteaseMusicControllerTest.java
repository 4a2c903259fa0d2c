/*
 * Connects the type 6 controller to the CloudMusicApp installed in setUp, and checks playback
 * control and token handling. setUp makes a StandInRsa key pair and installs the app with its
 * public half. It then writes the private half and the app's own public key into Config before any
 * controller exists. connect builds the controller and waits until init succeeds and the
 * controller shows the app's current song. The token tests change the token lifetime or revoke
 * tokens to drive the refresh paths.
 */
package com.vivo.musicwidgetmix.controller;

import static com.vivo.musicwidgetmix.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.musicwidgetmix.thirdparty.netease.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRsa;
import standin.netease.CloudMusicApp;

@RunWith(RobolectricTestRunner.class)
public class NeteaseMusicControllerTest {
    private Application app;
    private CloudMusicApp cloudMusic;
    private final RecordingCallback callback = new RecordingCallback();
    private MusicController2 controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandInRsa appKeys = new StandInRsa();
        cloudMusic = CloudMusicApp.install(app, Config.APPID, appKeys.publicKey());
        Config.APP_PRIVATE_KEY = appKeys.privateKey();
        Config.CM_PUBLIC_KEY = cloudMusic.publicKey();
    }

    @After
    public void tearDown() {
        callback.close();
        if (controller != null) {
            controller.release();
        }
    }

    private void connect() {
        controller = MusicControllerFactory.create(app, 6, CloudMusicApp.PACKAGE, callback);
        waitFor("init", () -> callback.calls.contains("EVENT_APP_INIT_SUCCESS"));
        waitFor("the current song", () -> cloudMusic.currentName().equals(controller.getTrackName()));
    }

    @Test
    public void connectsControlsAndReadsTheCurrentSong() {
        connect();
        assertEquals("Wen Qi", controller.getArtistName());

        controller.play();
        waitFor("playing", () -> controller.isPlaying());
        assertTrue(cloudMusic.isPlaying());

        String first = controller.getTrackName();
        controller.playNext();
        waitFor("the next song", () -> !first.equals(controller.getTrackName()));
        assertEquals(cloudMusic.currentName(), controller.getTrackName());
        // The song that is now current is a liked one.
        assertTrue(controller.isFavorite());

        controller.pause();
        waitFor("paused", () -> !controller.isPlaying());
        assertFalse(cloudMusic.isPlaying());

        // Position reads back straight after seekTo, with no wait.
        controller.seekTo(30_000L);
        assertEquals(30_000L, controller.getPosition());
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheAction() {
        // Lifetime 0 means the token from connect has already expired; with the longer lifetime
        // set, the first play must fetch exactly one new token before it plays.
        cloudMusic.setTokenLifetime(0);
        connect();
        int issued = cloudMusic.tokensIssued();

        cloudMusic.setTokenLifetime(60_000L);
        controller.play();
        waitFor("playing", () -> cloudMusic.isPlaying());
        assertEquals(issued + 1, cloudMusic.tokensIssued());
    }

    @Test
    public void aRevokedTokenIsFetchedAgain() {
        connect();
        // tokensIssued reaching 2 means connect took exactly one; the first play after revoking
        // only fetches the new token and does not play, and the second play goes through.
        cloudMusic.revokeTokens();

        controller.play();
        waitFor("a second token", () -> cloudMusic.tokensIssued() == 2);
        assertFalse(cloudMusic.isPlaying());
        controller.play();
        waitFor("playing", () -> cloudMusic.isPlaying());
    }
}
