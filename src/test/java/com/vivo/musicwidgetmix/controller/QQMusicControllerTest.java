package com.vivo.musicwidgetmix.controller;

import static com.vivo.musicwidgetmix.controller.PlayerAppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.vivo.musicwidgetmix.activity.QQAuthCallbackActivity;
import com.vivo.musicwidgetmix.event.QQAuthEvent;
import com.vivo.musicwidgetmix.event.SongListGotEvent;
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
    private static final String APP_ID = "YOUR_QQ_MUSIC_APP_ID";

    private Application app;
    private QQMusicApp qq;
    private final PlayerAppTestSupport.RecordingCallback callback = new PlayerAppTestSupport.RecordingCallback();
    private final List<Object> posted = new CopyOnWriteArrayList<>();
    private MusicController2 controller;

    public static class Recorder {
        final List<Object> events;

        Recorder(List<Object> events) {
            this.events = events;
        }

        @Subscribe
        public void onEvent(QQAuthEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onEvent(SongListGotEvent event) {
            events.add(event);
        }
    }

    private final Recorder recorder = new Recorder(posted);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandInRsa appKeys = new StandInRsa();
        qq = QQMusicApp.install(app, APP_ID, appKeys.publicKey());
        OpenIDHelper.APP_PRIVATE_KEY = appKeys.privateKey();
        OpenIDHelper.QQ_MUSIC_PUBLIC_KEY = qq.publicKey();
        EventBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(recorder);
        if (controller != null) {
            controller.release();
        }
    }

    /** The service's MSG_REQUEST_AUTH path up to the deep link QQ Music answers with. */
    private Intent verifyThroughQQMusic() {
        CommonCmd.verifyCallerIdentity(app, APP_ID, app.getPackageName(),
                OpenIDHelper.getEncryptString(String.valueOf(System.currentTimeMillis())), "musicwidgetmix://xxx");
        Intent toQQ = shadowOf(app).getNextStartedActivity();
        assertEquals(QQMusicApp.PACKAGE, toQQ.getPackage());
        qq.openDeepLink(toQQ);
        return shadowOf(app).getNextStartedActivity();
    }

    private MusicController2 connect() throws InterruptedException {
        MusicController2 created = MusicControllerFactory.create(app, 1, QQMusicApp.PACKAGE, callback);
        waitFor(() -> callback.events.contains("EVENT_APP_INIT_SUCCESS") || callback.events.contains("EVENT_APP_NOT_AUTH"));
        return created;
    }

    @Test
    public void handshakeOfAnAuthorisedAppReportsInitAndTheCurrentSong() throws Exception {
        verifyThroughQQMusic();
        controller = connect();

        assertTrue(callback.connected);
        assertEquals("EVENT_APP_INIT_SUCCESS", callback.events.get(0));
        waitFor(() -> qq.currentTitle().equals(controller.getTrackName()));
        assertEquals("Lin Yue", controller.getArtistName());
    }

    @Test
    public void handshakeOfAnUnverifiedAppReportsNotAuthorised() throws Exception {
        controller = connect();

        assertTrue(callback.events.contains("EVENT_APP_NOT_AUTH"));
        controller.play();
        assertFalse(qq.isPlaying());
    }

    @Test
    public void controlRoundTrip() throws Exception {
        verifyThroughQQMusic();
        controller = connect();

        controller.play();
        waitFor(() -> controller.isPlaying());
        assertTrue(qq.isPlaying());

        String first = controller.getTrackName();
        controller.playNext();
        waitFor(() -> !first.equals(controller.getTrackName()));
        assertEquals(qq.currentTitle(), controller.getTrackName());

        controller.pause();
        waitFor(() -> !controller.isPlaying());
        assertFalse(qq.isPlaying());

        controller.seekTo(50_000L);
        assertEquals(50_000L, controller.getPosition());

        controller.switchLoopMode();
        waitFor(() -> controller.getLoopMode() == 2);
    }

    @Test
    public void favouriteIsAddedCheckedAndRemovedByTheSongMid() throws Exception {
        verifyThroughQQMusic();
        controller = connect();
        waitFor(() -> qq.currentTitle().equals(controller.getTrackName()));
        String mid = qq.currentMid();

        controller.setFavorite(true);
        waitFor(() -> controller.isFavorite());
        assertTrue(qq.isFavourite(mid));

        // Leaving the song and coming back reads the flag again with isFavouriteMid.
        controller.playNext();
        waitFor(() -> !controller.isFavorite());
        controller.playPrevious();
        waitFor(() -> controller.isFavorite());

        controller.setFavorite(false);
        waitFor(() -> !controller.isFavorite());
        assertFalse(qq.isFavourite(mid));
    }

    @Test
    public void authDeepLinkGivesTheControllerTheOpenIdForTheFavouriteList() throws Exception {
        controller = connect();
        assertTrue(callback.events.contains("EVENT_APP_NOT_AUTH"));

        Intent answer = verifyThroughQQMusic();
        ResolveInfo handler = app.getPackageManager().resolveActivity(answer, 0);
        assertEquals(QQAuthCallbackActivity.class.getName(), handler.activityInfo.name);
        Robolectric.buildActivity(QQAuthCallbackActivity.class, answer).setup();
        waitFor(() -> !posted.isEmpty());
        assertTrue(((QQAuthEvent) posted.get(0)).getResult());

        // As the service does on EVENT_APP_AUTH_SUCCESS for QQ: a fresh controller.
        controller.release();
        callback.events.clear();
        controller = connect();
        assertEquals("EVENT_APP_INIT_SUCCESS", callback.events.get(0));
        waitFor(() -> qq.currentTitle().equals(controller.getTrackName()));
        controller.setFavorite(true);
        waitFor(() -> controller.isFavorite());

        controller.getFavoriteList(0);
        waitFor(() -> posted.stream().anyMatch(e -> e instanceof SongListGotEvent));
        MusicData.MusicList list = ((SongListGotEvent) posted.stream()
                .filter(e -> e instanceof SongListGotEvent).findFirst().get()).getMusicList();
        assertEquals(2, list.getListType());
        assertEquals(1, list.getSongList().size());
        assertEquals(qq.currentTitle(), list.getSongList().get(0).getTrackName());
        assertFalse(callback.events.contains("EVENT_ACTION_ERROR"));
    }
}
