/*
 * Builds the type 5 controller through MusicControllerFactory against a KugouRig, and checks
 * playback, song details, lists and one direct SDK call. The SDK and controller retry and poll in
 * the background, so every check goes through waitFor with a 20 ms interval. authorise is the
 * shared first step: it waits for the not-authorised event, calls onInit to raise the consent
 * screen, answers yes and waits until the current song shows on the controller. The test also
 * subscribes itself on the default EventBus to collect cover paths.
 */
package com.vivo.musicwidgetmix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vivo.musicwidgetmix.TestApp;
import com.vivo.musicwidgetmix.event.ImageUpdateEvent;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.zaltatro.kgmusicaidlcop.KGCommonSdk;
import com.zaltatro.kgmusicaidlcop.KugouRig;
import com.zaltatro.kgmusicaidlcop.callback.CallBack;
import com.zaltatro.kgmusicaidlcop.entity.MusicListBaseData;
import com.zaltatro.standin.KugouBackend;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * KugouMusicController as the service builds and drives it (player type 5), against the stand-in
 * music app and open-API server.
 */
@RunWith(RobolectricTestRunner.class)
public class KugouMusicControllerTest {
    /**
     * Cover file paths in arrival order; onCover skips empty paths, so covers.get(0) always names
     * a written file.
     */
    private final List<String> covers = new CopyOnWriteArrayList<>();
    private KugouRig rig;
    private RecordingCallback callback;
    private KugouMusicController controller;

    @Subscribe
    public void onCover(ImageUpdateEvent event) {
        if (!event.getPath().isEmpty()) {
            covers.add(event.getPath());
        }
    }

    /** The SDK and the controller retry and poll after short delays: the clock moves on while waiting. */
    private static void waitFor(String what, BooleanSupplier condition) {
        TestApp.waitFor(what, Duration.ofMillis(20), condition);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        callback.close();
        // controller is still null if authorise stopped before the factory returned.
        if (controller != null) {
            controller.release();
        }
        rig.close();
    }

    /** Not authorised at first; the service's onInit opens the consent screen, the listener allows. */
    private KugouBackend.Track authorise() throws Exception {
        // The rig comes first because its app is the factory's context; registering on EventBus
        // before the controller exists means no cover event is missed.
        rig = new KugouRig(10540);
        EventBus.getDefault().register(this);
        callback = new RecordingCallback();
        // Built as the service builds the controller of player type 5.
        controller = (KugouMusicController) MusicControllerFactory.create(rig.app, 5, "com.zaltatro.android", callback);
        waitFor("not authorised", () -> callback.calls.contains("EVENT_APP_NOT_AUTH"));
        controller.onInit();
        // The consent intent is only peeked while waiting, then taken with getNextStartedActivity,
        // so userAnswersConsent receives that exact intent.
        waitFor("consent screen", () -> {
            Intent i = shadowOf(rig.app).peekNextStartedActivity();
            return i != null && "com.zaltatro.android.show_permission_fragment".equals(i.getAction());
        });
        rig.music.userAnswersConsent(shadowOf(rig.app).getNextStartedActivity(), true);
        waitFor("authorised", () -> callback.calls.contains("EVENT_APP_AUTH_SUCCESS"));
        KugouBackend.Track track = rig.music.currentTrack();
        waitFor("current song", () -> track.name.equals(controller.getTrackName()));
        return track;
    }

    @Test
    public void authorisedControllerPlaysPausesSkipsSeeksLoopsAndFavourites() throws Exception {
        KugouBackend.Track first = authorise();
        assertEquals(first.singer, controller.getArtistName());

        controller.play();
        waitFor("playing", () -> controller.isPlaying());
        assertTrue(rig.music.isPlaying());
        controller.pause();
        waitFor("paused", () -> controller.getPlayState() == 0);
        assertFalse(rig.music.isPlaying());

        controller.playNext();
        KugouBackend.Track second = KugouBackend.get().catalogue().get(1);
        waitFor("next song", () -> second.name.equals(controller.getTrackName()));
        controller.pause();
        // Waiting for the second song's duration makes the quarter-point seek use it; the seek is
        // then checked on the app at once, with no wait.
        waitFor("duration", () -> controller.getDuration() == second.durationMs);
        controller.seekTo(second.durationMs / 4);
        assertEquals(second.durationMs / 4, rig.music.position());

        controller.switchLoopMode();
        waitFor("single loop", () -> controller.getLoopMode() == 2);

        // The liked state starts from whatever the backend holds, so the test flips it rather than
        // assume a value; both sides show the change with no wait.
        boolean liked = KugouBackend.get().isLiked(second.hash);
        assertEquals(liked, controller.isFavorite());
        controller.setFavorite(!liked);
        assertEquals(!liked, KugouBackend.get().isLiked(second.hash));
        assertEquals(!liked, controller.isFavorite());
    }

    @Test
    public void currentSongGetsCoverTagAndLyricFromTheServer() throws Exception {
        KugouBackend.Track track = authorise();
        assertEquals(track.hash, controller.getMusicId());
        // Tag 1706 (Happy) is mood type 1 in the controller's table.
        assertEquals(1706, track.tagId);
        waitFor("mood tag", () -> controller.getMusicTag() == 1);
        // The lyric comes base64-encoded from the server and is decoded with its charset.
        waitFor("lyric", () -> track.lyric.equals(controller.lyric));
        // The cover is the server's PNG for this song, one colour taken from its hash.
        waitFor("cover", () -> !covers.isEmpty());
        BufferedImage cover = ImageIO.read(new File(covers.get(0)));
        assertEquals(480, cover.getWidth());
        // The first pixel, with alpha masked off by 0xffffff, must equal the hash's first six hex
        // digits read as RGB; for example, a hash starting 3fa2c1 gives 0x3fa2c1.
        assertEquals(Integer.parseInt(track.hash.substring(0, 6), 16), cover.getRGB(0, 0) & 0xffffff);
    }

    @Test
    public void listPagesAndPlayingAnIndexInThem() throws Exception {
        authorise();
        // Page 1 is the second page; at 30 songs a page, its ten songs are queue positions 30 to
        // 39, so playSongAt(1, 33) plays the song at page index 3.
        controller.getCurrentList(1);
        waitFor("page 2 of the queue", () -> callback.lists.size() == 1);
        MusicData.MusicList page = callback.lists.get(0).getMusicList();
        assertEquals(1, page.getListType());
        assertEquals(10, page.getSongList().size());
        assertFalse(page.isHasMore());
        controller.playSongAt(1, 33);
        assertEquals(page.getSongList().get(3).getMusicId(), rig.music.currentTrack().hash);
        waitFor("song 34", () -> rig.music.currentTrack().name.equals(controller.getTrackName()));

        // Favourites come from the open API, 30 a page; playing one hands the page to the app.
        List<KugouBackend.Track> liked = KugouBackend.get().likedSongs();
        controller.getFavoriteList(0);
        waitFor("favourites page 1", () -> callback.lists.size() == 2);
        MusicData.MusicList favourites = callback.lists.get(1).getMusicList();
        assertEquals(2, favourites.getListType());
        // All liked songs fit in the first favourites page here, so the sizes match and index 4
        // lines up.
        assertEquals(liked.size(), favourites.getSongList().size());
        assertEquals(liked.get(4).hash, favourites.getSongList().get(4).getMusicId());
        controller.playSongAt(2, 4);
        waitFor("favourite 5 playing", () -> liked.get(4).hash.equals(rig.music.currentTrack().hash));
    }

    @Test
    public void aListIdWithoutAnUnderscoreFailsWithCodeOne() throws Exception {
        authorise();
        AtomicInteger failed = new AtomicInteger();
        // failed stays 0 until a callback runs: onSuccess marks it -1, and onFail stores the error
        // code, which must be 1.
        KGCommonSdk.getInstance(rig.app).getInfoFlowApi().getSongListById("favourites", new CallBack<MusicListBaseData>() {
            @Override
            public void onSuccess(MusicListBaseData data) {
                failed.set(-1);
            }

            @Override
            public void onFail(int errorCode) {
                failed.set(errorCode);
            }
        });
        waitFor("list refused", () -> failed.get() != 0);
        assertEquals(1, failed.get());
    }
}
