package com.zaltatro.kgmusicaidlcop;

import static com.zaltatro.kgmusicaidlcop.KugouRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaltatro.kgmusicaidlcop.callback.CallBack;
import com.zaltatro.kgmusicaidlcop.callback.Connection;
import com.zaltatro.kgmusicaidlcop.callback.IBasePlayInfoChangeListener;
import com.zaltatro.kgmusicaidlcop.callback.IBasePlayStateChangeListener;
import com.zaltatro.kgmusicaidlcop.entity.Data;
import com.zaltatro.kgmusicaidlcop.entity.MusicListBaseData;
import com.zaltatro.kgmusicaidlcop.entity.PageList;
import com.zaltatro.kgmusicaidlcop.entity.TagBean;
import com.zaltatro.kgmusicaidlcop.interfaces.KgMapSdk;
import com.zaltatro.kgmusicaidlcop.utils.PlayMode;
import com.zaltatro.kgmusicaidlcop.utils.Target;
import com.zaltatro.standin.KugouBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The client SDK against the stand-in music app and open-API server: authorisation, the HTTP
 * jobs (cover and tags, lyric, favourites) and the gates.
 */
@RunWith(RobolectricTestRunner.class)
public class KugouSdkTest {
    private KugouRig rig;
    private KgMapSdk sdk;

    @After
    public void tearDown() {
        if (sdk != null) {
            sdk.release();
        }
        rig.close();
    }

    /** Binds and asks with the consent screen; the listener allows it there. */
    private void authorise() throws Exception {
        sdk = KGCommonSdk.getInstance(rig.app);
        AtomicInteger result = new AtomicInteger(-100);
        sdk.getAccountApi().askAuthority(KugouRig.APP_ID, KugouRig.SECRET, connection(result), true);
        waitFor("consent screen", () -> {
            Intent i = shadowOf(rig.app).peekNextStartedActivity();
            return i != null && "com.zaltatro.android.show_permission_fragment".equals(i.getAction());
        });
        assertEquals(-100, result.get());
        rig.music.userAnswersConsent(rig.app.getPackageName(), KugouRig.APP_ID, true);
        waitFor("authorised", () -> result.get() == 0);
    }

    @Test
    public void authorisedAppControlsThePlayer() throws Exception {
        rig = new KugouRig(10540);
        sdk = KGCommonSdk.getInstance(rig.app);
        assertEquals(5, sdk.getPlayControlApi().play());
        authorise();
        AtomicReference<String> state = new AtomicReference<>("");
        AtomicReference<PlayMode> mode = new AtomicReference<>();
        sdk.getPlayControlApi().registerPlayStateListener(new StateListener() {
            @Override
            public void onPlay() {
                state.set("play");
            }

            @Override
            public void onPause() {
                state.set("pause");
            }

            @Override
            public void onPlayModeChange(PlayMode playMode) {
                mode.set(playMode);
            }
        });
        sdk.getPlayControlApi().syncPlayInfo();
        KugouBackend.Track first = rig.music.currentTrack();
        assertEquals(0, sdk.getPlayControlApi().play());
        waitFor("playing", () -> "play".equals(state.get()));
        assertTrue(rig.music.isPlaying());
        assertEquals(0, sdk.getPlayControlApi().pause());
        waitFor("paused", () -> "pause".equals(state.get()));

        assertEquals(0, sdk.getPlayControlApi().next());
        KugouBackend.Track second = rig.music.currentTrack();
        assertEquals(KugouBackend.get().catalogue().get(1).hash, second.hash);
        assertEquals(0, sdk.getPlayControlApi().previous());
        assertEquals(first.hash, rig.music.currentTrack().hash);

        assertEquals(0, sdk.getPlayControlApi().pause());
        assertEquals(0, sdk.getPlayControlApi().seek(50));
        assertEquals(first.durationMs / 2, rig.music.position());

        assertEquals(0, sdk.getPlayControlApi().loopPlayMode());
        assertEquals(PlayMode.SINGLE, sdk.getPlayControlApi().getPlayMode());
        waitFor("play mode event", () -> mode.get() == PlayMode.SINGLE);

        boolean liked = KugouBackend.get().isLiked(first.hash);
        sdk.getPlayInfoApi().getCurMusic();
        assertEquals(liked, sdk.getPlayInfoApi().isCollection());
        assertEquals(0, sdk.getPlayInfoApi().collectMusic());
        sdk.getPlayInfoApi().getCurMusic();
        assertEquals(!liked, sdk.getPlayInfoApi().isCollection());
    }

    @Test
    public void currentSongComesWithCoverTagsAndDecodedLyric() throws Exception {
        rig = new KugouRig(10540);
        authorise();
        AtomicReference<String> cover = new AtomicReference<>();
        AtomicReference<List<TagBean>> tags = new AtomicReference<>();
        AtomicReference<String> lyric = new AtomicReference<>();
        sdk.getPlayInfoApi().registerPlayInfoListener(new InfoListener() {
            @Override
            public void onCoverGet(String hash, String url) {
                cover.set(url);
            }

            @Override
            public void onTagsGet(String hash, List<TagBean> list) {
                tags.set(list);
            }

            @Override
            public void onLyricGet(String source, int code, String msg, String hash, String text) {
                lyric.set(code + "|" + hash + "|" + text);
            }
        });
        Data.Song song = sdk.getPlayInfoApi().getCurMusic();
        KugouBackend.Track track = rig.music.currentTrack();
        assertEquals(track.hash, song.getMid());
        assertEquals(track.singer, song.getSinger().getName());
        waitFor("cover and tags", () -> cover.get() != null && tags.get() != null);
        assertEquals(rig.server.baseUrl() + "cover/480/" + track.hash + ".png", cover.get());
        assertEquals(1, tags.get().size());
        assertEquals(track.tagId, tags.get().get(0).getTagId());

        sdk.getPlayInfoApi().getLyric();
        waitFor("lyric", () -> lyric.get() != null);
        assertEquals("0|" + track.hash + "|" + track.lyric, lyric.get());
    }

    @Test
    public void queuePageFavouritesAndPlayingAnIndex() throws Exception {
        rig = new KugouRig(10540);
        authorise();
        AtomicReference<PageList> page = new AtomicReference<>();
        sdk.getPlayInfoApi().getTargetPage(callback(page), 2);
        waitFor("page 2", () -> page.get() != null);
        assertEquals(10, page.get().getSongList().size());
        assertEquals(40, page.get().getMaxSongs());

        assertEquals(0, sdk.getPlayControlApi().playIndex(2, 3));
        assertEquals(page.get().getSongList().get(3).getMid(), rig.music.currentTrack().hash);
        assertTrue(rig.music.isPlaying());

        AtomicReference<MusicListBaseData> liked = new AtomicReference<>();
        sdk.getInfoFlowApi().getSongListById("collection_1_1", callback(liked));
        waitFor("favourites", () -> liked.get() != null);
        List<KugouBackend.Track> likedTracks = KugouBackend.get().likedSongs();
        assertEquals(likedTracks.size(), liked.get().getCount());
        assertEquals(likedTracks.get(4).hash, liked.get().getSongList().get(4).getMid());

        AtomicReference<Integer> played = new AtomicReference<>();
        sdk.getInfoFlowApi().playSongById("collection_1_1", callback(played), 4);
        waitFor("favourites playing", () -> played.get() != null);
        assertEquals(likedTracks.get(4).hash, rig.music.currentTrack().hash);
    }

    @Test
    public void theServerRefusesABadSignatureAndUnknownPartner() throws Exception {
        rig = new KugouRig(10540);
        RetrofitUtils.init(KugouRig.APP_ID, "", KugouRig.SECRET);
        String business = "{\"data\":[{\"entity_id\":0,\"hash\":\"" + KugouBackend.get().catalogue().get(0).hash + "\"}]}";
        Map<String, Object> signed = RetrofitUtils.getFiledMap(rig.app, "-", new Target("mediainfo.v2kmr_audio", 2), business);
        assertEquals(1, post(signed).getInt("status"));

        signed.put("business_data", business.replace("\"entity_id\":0", "\"entity_id\":1"));
        JSONObject refused = post(signed);
        assertEquals(0, refused.getInt("status"));
        assertEquals(20003, refused.getInt("error_code"));

        RetrofitUtils.init("another-app", "", KugouRig.SECRET);
        assertEquals(20001, post(RetrofitUtils.getFiledMap(rig.app, "-", new Target("mediainfo.v2kmr_audio", 2), business))
                .getInt("error_code"));
    }

    @Test
    public void musicAppBelowVersion10540IsRefused() throws Exception {
        rig = new KugouRig(10539);
        sdk = KGCommonSdk.getInstance(rig.app);
        AtomicInteger result = new AtomicInteger(-100);
        sdk.getAccountApi().askAuthority(KugouRig.APP_ID, KugouRig.SECRET, connection(result), true);
        assertEquals(1000, result.get());
        assertTrue(shadowOf(rig.app).getBoundServiceConnections().isEmpty());
        assertNull(shadowOf(rig.app).peekNextStartedActivity());
        sdk = null;
    }

    private static JSONObject post(Map<String, Object> form) throws Exception {
        Response<ResponseBody> response = RetrofitUtils.get().create(RetrofitUtils.HttpService.class)
                .getWith256(form, 1).execute();
        return new JSONObject(response.body().string());
    }

    private static Connection connection(AtomicInteger result) {
        return new Connection() {
            @Override
            public void onRepeatInit() {
                result.set(0);
            }

            @Override
            public void onSuccess(int code) {
                result.set(code);
            }

            @Override
            public void onLostConn() {
                result.set(-2);
            }

            @Override
            public void onFail(int code) {
                result.set(code);
            }
        };
    }

    private static <T> CallBack<T> callback(AtomicReference<T> out) {
        return new CallBack<T>() {
            @Override
            public void onSuccess(T data) {
                out.set(data);
            }

            @Override
            public void onFail(int errorCode) {
                throw new AssertionError("failed with " + errorCode);
            }
        };
    }

    private abstract static class StateListener implements IBasePlayStateChangeListener {
        @Override
        public void onError(int code, int errorType) {
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onBufferingEnd() {
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onSeekComplete() {
        }
    }

    private abstract static class InfoListener implements IBasePlayInfoChangeListener {
        @Override
        public void onInitInfo(Data.Song musicBean) {
        }

        @Override
        public void onNewSongUpdate(Data.Song musicBean) {
        }

        @Override
        public void onPlayListChanged(List<Data.Song> playList, int curIndex) {
        }

        @Override
        public void onPreShowPlayList(List<Data.Song> playList, int curIndex) {
        }

        @Override
        public void onProgressUpdate(long curTime, long totalT, int curIndex) {
        }

        @Override
        public void onLikedChanged(boolean like) {
        }

        @Override
        public void onBlockByOthersCodes(int code) {
        }
    }
}
