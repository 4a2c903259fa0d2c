/*
 * Tests MusicController2 for player type 1 against an in-process QQMusicApp. The tests cover
 * caller verification through deep links, the connection handshake, and the playback, favourite
 * and favourite-list commands. Each test builds its controller with connect(), which waits until
 * the handshake settles on either init success or not-authorised. verifyThroughQQMusic() has to
 * run before connect() for the handshake to pass. RecordingCallback collects what the controller
 * reports, while this instance listens on the EventBus for QQAuthEvent.
 */
package com.vivo.musicwidgetmix.controller;

import static com.vivo.musicwidgetmix.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.vivo.musicwidgetmix.activity.QQAuthCallbackActivity;
import com.vivo.musicwidgetmix.event.QQAuthEvent;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.vivo.musicwidgetmix.thirdparty.qqmusic.api.openId.OpenIDHelper;
import com.vivo.musicwidgetmix.thirdparty.qqmusic.contract.CommonCmd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInRsa;
import standin.qqmusic.QQMusicApp;

@RunWith(RobolectricTestRunner.class)
public class QQMusicControllerTest {
    /**
     * The same id is given to QQMusicApp.install and to verifyCallerIdentity, so the verification
     * request names the app QQMusicApp was installed for.
     */
    private static final String APP_ID = "YOUR_QQ_MUSIC_APP_ID";

    private Application app;
    private QQMusicApp qq;
    private RecordingCallback callback;
    /**
     * A thread-safe list, since the auth event may be posted off the test thread while waitFor
     * polls it.
     */
    private final List<QQAuthEvent> authorised = new CopyOnWriteArrayList<>();
    private MusicController2 controller;

    @Subscribe
    public void onAuth(QQAuthEvent event) {
        authorised.add(event);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandInRsa appKeys = new StandInRsa();
        // QQMusicApp holds the app's public key, and OpenIDHelper gets the matching private key
        // plus QQMusicApp's own public key, so each side holds the other's key before any
        // verification.
        qq = QQMusicApp.install(app, APP_ID, appKeys.publicKey());
        OpenIDHelper.APP_PRIVATE_KEY = appKeys.privateKey();
        OpenIDHelper.QQ_MUSIC_PUBLIC_KEY = qq.publicKey();
        callback = new RecordingCallback();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        callback.close();
        // Still null when a test failed before connect().
        if (controller != null) {
            controller.release();
        }
    }

    /** The service's MSG_REQUEST_AUTH path up to the deep link QQ Music answers with. */
    private Intent verifyThroughQQMusic() {
        // Requests verification with the current time encrypted through OpenIDHelper; the request
        // leaves as an activity start.
        CommonCmd.verifyCallerIdentity(app, APP_ID, app.getPackageName(),
                OpenIDHelper.getEncryptString(String.valueOf(System.currentTimeMillis())), "musicwidgetmix://xxx");
        Intent toQQ = shadowOf(app).getNextStartedActivity();
        // The request must be addressed to QQMusicApp's package; openDeepLink handles it and
        // starts the answer, which is returned as the next started activity.
        assertEquals(QQMusicApp.PACKAGE, toQQ.getPackage());
        qq.openDeepLink(toQQ);
        return shadowOf(app).getNextStartedActivity();
    }

    private MusicController2 connect() {
        MusicController2 created = MusicControllerFactory.create(app, 1, QQMusicApp.PACKAGE, callback);
        // Waits for either outcome, so each caller can assert which one the handshake reported.
        waitFor("the handshake", () -> callback.calls.contains("EVENT_APP_INIT_SUCCESS")
                || callback.calls.contains("EVENT_APP_NOT_AUTH"));
        return created;
    }

    /** The handshake of a verified app reports init and the current song; the controls reach QQ Music. */
    @Test
    public void handshakeAndControlRoundTrip() {
        // The answer is not needed here: verifying before connect() is what lets the handshake
        // succeed.
        verifyThroughQQMusic();
        controller = connect();

        assertTrue(callback.calls.contains("onConnected"));
        assertFalse(callback.calls.contains("EVENT_APP_NOT_AUTH"));
        waitFor("the current song", () -> qq.currentTitle().equals(controller.getTrackName()));
        assertEquals("Lin Yue", controller.getArtistName());

        controller.play();
        waitFor("playing", () -> controller.isPlaying());
        assertTrue(qq.isPlaying());

        String first = controller.getTrackName();
        controller.playNext();
        waitFor("the next song", () -> !first.equals(controller.getTrackName()));
        assertEquals(qq.currentTitle(), controller.getTrackName());

        controller.pause();
        waitFor("paused", () -> !controller.isPlaying());
        assertFalse(qq.isPlaying());

        // Checked at once without waiting, so getPosition must reflect the seek as soon as seekTo
        // returns.
        controller.seekTo(50_000L);
        assertEquals(50_000L, controller.getPosition());

        controller.switchLoopMode();
        waitFor("single loop", () -> controller.getLoopMode() == 2);
    }

    @Test
    public void handshakeOfAnUnverifiedAppReportsNotAuthorised() {
        controller = connect();

        assertTrue(callback.calls.contains("EVENT_APP_NOT_AUTH"));
        // With the handshake not authorised, play must not start QQMusicApp.
        controller.play();
        assertFalse(qq.isPlaying());
    }

    @Test
    public void favouriteIsAddedCheckedAndRemovedByTheSongMid() {
        verifyThroughQQMusic();
        controller = connect();
        waitFor("the current song", () -> qq.currentTitle().equals(controller.getTrackName()));
        // The mid is taken before toggling, so the same song can be checked in QQMusicApp after
        // the controller has moved away and back.
        String mid = qq.currentMid();

        controller.setFavorite(true);
        waitFor("favourite", () -> controller.isFavorite());
        assertTrue(qq.isFavourite(mid));

        // Leaving the song and coming back reads the flag again with isFavouriteMid.
        controller.playNext();
        waitFor("the next song, not a favourite", () -> !controller.isFavorite());
        controller.playPrevious();
        waitFor("back at the favourite", () -> controller.isFavorite());

        controller.setFavorite(false);
        waitFor("not a favourite", () -> !controller.isFavorite());
        assertFalse(qq.isFavourite(mid));
    }

    @Test
    public void authDeepLinkGivesTheControllerTheOpenIdForTheFavouriteList() {
        controller = connect();
        assertTrue(callback.calls.contains("EVENT_APP_NOT_AUTH"));

        Intent answer = verifyThroughQQMusic();
        // Resolving the answer through the package manager checks that the manifest routes it to
        // QQAuthCallbackActivity.
        ResolveInfo handler = app.getPackageManager().resolveActivity(answer, 0);
        assertEquals(QQAuthCallbackActivity.class.getName(), handler.activityInfo.name);
        Robolectric.buildActivity(QQAuthCallbackActivity.class, answer).setup();
        waitFor("QQAuthEvent", () -> !authorised.isEmpty());
        assertTrue(authorised.get(0).getResult());

        // As the service does on EVENT_APP_AUTH_SUCCESS for QQ: a fresh controller.
        controller.release();
        callback.clear();
        controller = connect();
        assertFalse(callback.calls.contains("EVENT_APP_NOT_AUTH"));
        waitFor("the current song", () -> qq.currentTitle().equals(controller.getTrackName()));
        controller.setFavorite(true);
        waitFor("favourite", () -> controller.isFavorite());

        controller.getFavoriteList(0);
        // The list comes back as a SongListGotEvent on the bus, which RecordingCallback collects.
        waitFor("the favourite list", () -> !callback.lists.isEmpty());
        MusicData.MusicList list = callback.lists.get(0).getMusicList();
        assertEquals(2, list.getListType());
        // Exactly one song, because only the current song was marked as a favourite.
        assertEquals(1, list.getSongList().size());
        assertEquals(qq.currentTitle(), list.getSongList().get(0).getTrackName());
        assertFalse(callback.calls.contains("EVENT_ACTION_ERROR"));
    }
}
