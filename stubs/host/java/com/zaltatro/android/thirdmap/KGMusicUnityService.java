package com.zaltatro.android.thirdmap;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaltatro.standin.KugouBackend;

import standin.SmallPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the music app com.zaltatro.android's third-party service
 * (action com.zaltatro.android.thirdmap.KGMusicUnityService): it serves IKGMapApi with a small
 * player over the KugouBackend catalogue (a queue paged by 30, current song, play state, position,
 * play mode, favourites, local songs), the partner authorisation check and the player events.
 * A partner package is unauthorised (code 1001) until, having been told so, it opens the consent
 * screen and the listener answers there (userAnswersConsent); every other action needs the
 * verify_code issued then (code 5 otherwise). Async answers and events come from the app's own
 * worker thread.
 */
public class KGMusicUnityService extends Service {

    public static final String PACKAGE = "com.zaltatro.android";
    public static final String ACTION = "com.zaltatro.android.thirdmap.KGMusicUnityService";
    /** Play states as the app reports them: 5 playing, 6 paused. */
    public static final int STATE_PLAYING = 5;
    public static final int STATE_PAUSED = 6;
    /** The consent screen's action and the extras the partner app opens it with. */
    private static final String CONSENT_ACTION = "com.zaltatro.android.show_permission_fragment";
    private static final String CONSENT_EXTRAS = "permission_bundle";
    private static final String CONSENT_PACKAGE = " pkgname";

    private final KugouBackend backend = KugouBackend.get();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Map<String, List<IKGMapApiEventListener>> listeners = new HashMap<>();
    private final Set<String> consented = new HashSet<>();
    /** Packages told they are unauthorised, with the openAppId each asked under. */
    private final Map<String, String> asking = new HashMap<>();
    private final Set<String> verifyCodes = new HashSet<>();
    /** Play modes as the app numbers them: 0 cycle, 1 single, 2 random (the Mode order). */
    private final SmallPlayer<KugouBackend.Track> player = new SmallPlayer<>(t -> t.durationMs);

    public KGMusicUnityService() {
        player.setQueue(backend.catalogue().subList(0, 40), 0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        worker.shutdownNow();
        super.onDestroy();
    }

    /**
     * The listener's answer on the screen a partner app opened (the intent it started); ignored
     * unless that is the consent screen, opened for a package told it is unauthorised.
     */
    public void userAnswersConsent(Intent screen, boolean allow) {
        Bundle extras = screen == null || !PACKAGE.equals(screen.getPackage())
                || !CONSENT_ACTION.equals(screen.getAction()) ? null : screen.getBundleExtra(CONSENT_EXTRAS);
        String packageName = extras == null ? null : extras.getString(CONSENT_PACKAGE);
        String openAppId;
        synchronized (this) {
            openAppId = asking.remove(packageName);
        }
        if (openAppId == null) {
            return;
        }
        Bundle event = new Bundle();
        event.putBoolean("click_auth", allow);
        if (allow) {
            synchronized (this) {
                consented.add(packageName);
            }
            putAuthority(event, openAppId);
            event.putInt("code", 0);
        } else {
            event.putInt("code", 201);
        }
        sendEvent("API_EVENT_CLICK_AUTHORITY", event);
    }

    /** The song the player is on, or null with an empty queue. */
    public KugouBackend.Track currentTrack() {
        return player.current();
    }

    public boolean isPlaying() {
        return player.state() == SmallPlayer.State.PLAYING;
    }

    public long position() {
        return player.position();
    }

    private final IKGMapApi.Stub binder = new IKGMapApi.Stub() {
        @Override
        public Bundle execute(String method, Bundle args) {
            return handle(method, args == null ? new Bundle() : args);
        }

        @Override
        public void executeAsync(String method, Bundle args, IKGMapApiCallback callback) {
            Bundle in = args == null ? new Bundle() : args;
            worker.execute(() -> {
                Bundle result = handle(method, in);
                if (callback != null) {
                    try {
                        callback.onResult(result);
                    } catch (RemoteException ignored) {
                        // the caller went away
                    }
                }
            });
        }

        @Override
        public Bundle registerEventListener(List<String> events, IKGMapApiEventListener listener) {
            synchronized (listeners) {
                for (String e : events) {
                    List<IKGMapApiEventListener> list = listeners.get(e);
                    if (list == null) {
                        list = new ArrayList<>();
                        listeners.put(e, list);
                    }
                    if (indexOf(list, listener) < 0) {
                        list.add(listener);
                    }
                }
            }
            return code(0);
        }

        @Override
        public Bundle unregisterEventListener(List<String> events, IKGMapApiEventListener listener) {
            synchronized (listeners) {
                for (String e : events) {
                    List<IKGMapApiEventListener> list = listeners.get(e);
                    int at = list == null ? -1 : indexOf(list, listener);
                    if (at >= 0) {
                        list.remove(at);
                    }
                }
            }
            return code(0);
        }
    };

    private static int indexOf(List<IKGMapApiEventListener> list, IKGMapApiEventListener l) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).asBinder() == l.asBinder()) {
                return i;
            }
        }
        return -1;
    }

    private Bundle handle(String method, Bundle in) {
        try {
            if ("v2_check_authority".equals(method) || "v1_refresh_token".equals(method)) {
                return checkAuthority(in);
            }
            synchronized (this) {
                if (!verifyCodes.contains(in.getString("verify_code"))) {
                    return code(5);
                }
            }
            return action(method, in);
        } catch (Exception e) {
            return code(1);
        }
    }

    private Bundle checkAuthority(Bundle in) {
        String appId = in.getString("openAppId");
        String secret = appId == null ? null : backend.secretOf(appId);
        if (secret == null || !secret.equals(in.getString("secretKey"))) {
            return code(201);
        }
        synchronized (this) {
            if (!consented.contains(in.getString("packageName"))) {
                asking.put(in.getString("packageName"), appId);
                return code(1001);
            }
        }
        Bundle out = code(0);
        putAuthority(out, appId);
        return out;
    }

    private void putAuthority(Bundle out, String openAppId) {
        String verifyCode = UUID.randomUUID().toString();
        synchronized (this) {
            verifyCodes.add(verifyCode);
        }
        long now = System.currentTimeMillis();
        out.putString("verify_code", verifyCode);
        out.putString("openId", backend.openIdFor(openAppId));
        out.putString("ShortToken", backend.issueToken());
        out.putLong("ShortTokenOut", KugouBackend.TOKEN_SECONDS);
        out.putLong("ShortTokenLAST", now);
        out.putLong("noLoginOut", KugouBackend.TOKEN_SECONDS);
        out.putLong("noLoginLast", now);
    }

    private Bundle action(String method, Bundle in) throws Exception {
        List<String> events = new ArrayList<>();
        Bundle out;
        synchronized (this) {
            advanceIfFinished(events);
            out = code(0);
            switch (method) {
                case "v1_support_ok":
                    break;
                case "v1_play": {
                    int at = in.getInt("play_index", -1);
                    if (currentTrack() == null) {
                        return code(1003);
                    }
                    if (at != player.index() && player.skipTo(at)) {
                        events.add("API_EVENT_PLAY_SONG_CHANGED");
                    }
                    setPlaying(true, events);
                    break;
                }
                case "v1_pause":
                    setPlaying(false, events);
                    break;
                case "v1_next":
                case "v1_previous":
                    if (!("v1_next".equals(method) ? player.next() : player.previous())) {
                        return code(1003);
                    }
                    events.add("API_EVENT_PLAY_SONG_CHANGED");
                    setPlaying(true, events);
                    break;
                case "v1_play_seek": {
                    KugouBackend.Track t = currentTrack();
                    if (t == null) {
                        return code(1003);
                    }
                    player.seekTo(t.durationMs * Math.max(0, Math.min(100, in.getInt("progress"))) / 100);
                    events.add("API_EVENT_PLAY_STATE_CHANGED");
                    break;
                }
                case "v1_loop_play_mode":
                    player.setMode(SmallPlayer.Mode.values()[(player.mode().ordinal() + 1) % 3]);
                    events.add("API_EVENT_PLAY_MODE_CHANGED");
                    break;
                case "v1_query_play_mode":
                    out.putInt("playMode", player.mode().ordinal());
                    break;
                case "v1_sync_playing_info":
                    out.putInt("playState", isPlaying() ? STATE_PLAYING : STATE_PAUSED);
                    break;
                case "v1_getCurrentSong": {
                    KugouBackend.Track t = currentTrack();
                    if (t != null) {
                        out.putString("data", songJson(t).toString());
                        out.putBoolean("liked", backend.isLiked(t.hash));
                    }
                    break;
                }
                case "v1_getCurrTime":
                    out.putLong("currentTime", position());
                    break;
                case "v1_getTotalTime":
                    out.putLong("totalTime", player.duration());
                    break;
                case "v1_collect_song": {
                    KugouBackend.Track t = currentTrack();
                    if (t == null) {
                        return code(1003);
                    }
                    backend.toggleLiked(t.hash);
                    events.add("API_EVENT_COLLECTION_SUCCEED");
                    break;
                }
                case "v1_cur_index_in_page":
                    out.putInt("page", player.index() / KugouBackend.PAGE_SIZE + 1);
                    out.putInt("pagePosition", player.index() % KugouBackend.PAGE_SIZE);
                    break;
                case "v1_cur_page": {
                    int page = in.containsKey("targetPage") ? in.getInt("targetPage")
                            : player.index() / KugouBackend.PAGE_SIZE + 1;
                    putPage(out, player.queue(), page);
                    break;
                }
                case "v1_action_play_index": {
                    int at = (in.getInt("page") - 1) * KugouBackend.PAGE_SIZE + in.getInt("pagePosition");
                    if (!player.skipTo(at)) {
                        return code(1003);
                    }
                    events.add("API_EVENT_PLAY_SONG_CHANGED");
                    setPlaying(true, events);
                    break;
                }
                case "v1_do_query_inter_list":
                    if (!"local".equals(in.getString("inner_target"))) {
                        return code(1);
                    }
                    putPage(out, backend.localSongs(), Math.max(1, in.getInt("page", 1)));
                    break;
                case "v1_do_play_inter_list": {
                    if (!"local".equals(in.getString("inner_target"))) {
                        return code(1);
                    }
                    int page = in.getInt("page", 1);
                    int at = in.getInt("play_index", 0);
                    if (page != Integer.MIN_VALUE) {
                        at += (page - 1) * KugouBackend.PAGE_SIZE;
                    }
                    if (!replaceQueue(backend.localSongs(), at, events)) {
                        return code(1003);
                    }
                    break;
                }
                case "v1_do_playlist": {
                    List<KugouBackend.Track> songs = new ArrayList<>();
                    JSONArray raw = new JSONObject(in.getString("raw", "{}")).optJSONArray("data");
                    for (int i = 0; raw != null && i < raw.length(); i++) {
                        KugouBackend.Track t = backend.findByHash(raw.getJSONObject(i).optString("hash"));
                        if (t != null) {
                            songs.add(t);
                        }
                    }
                    if (!replaceQueue(songs, in.getInt("play_index", 0), events)) {
                        return code(1003);
                    }
                    break;
                }
                case "v1_query_vip_services":
                    out.putString("result", backend.vipCheckJson());
                    break;
                default:
                    return code(1);
            }
        }
        for (String e : events) {
            sendEvent(e, eventBundle(e));
        }
        return out;
    }

    private boolean replaceQueue(List<KugouBackend.Track> songs, int at, List<String> events) {
        if (songs.isEmpty() || at < 0 || at >= songs.size()) {
            return false;
        }
        player.setQueue(songs, at);
        events.add("API_EVENT_PLAY_SONG_CHANGED");
        setPlaying(true, events);
        events.add("API_EVENT_PLAY_LIST_CHANGED");
        return true;
    }

    private void setPlaying(boolean play, List<String> events) {
        if (play) {
            player.play();
        } else {
            player.pause();
        }
        events.add("API_EVENT_PLAY_STATE_CHANGED");
    }

    /** A song that played to its end moves the player on as the play mode says. */
    private void advanceIfFinished(List<String> events) {
        KugouBackend.Track t = currentTrack();
        if (isPlaying() && t != null && position() >= t.durationMs && player.next()) {
            events.add("API_EVENT_PLAY_SONG_CHANGED");
        }
    }

    private void putPage(Bundle out, List<KugouBackend.Track> songs, int page) {
        int size = KugouBackend.PAGE_SIZE;
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(songs.size(), page * size); i++) {
            data.put(songJson(songs.get(i)));
        }
        out.putString("data", data.toString());
        out.putInt("page", page);
        out.putInt("pages", (songs.size() + size - 1) / size);
        out.putInt("maxSongs", songs.size());
        out.putInt("playListSize", songs.size());
        out.putInt("playListIndex", player.index());
    }

    private Bundle eventBundle(String event) {
        synchronized (this) {
            Bundle b = code(0);
            b.putInt("playState", isPlaying() ? STATE_PLAYING : STATE_PAUSED);
            b.putInt("playMode", player.mode().ordinal());
            if ("API_EVENT_PLAY_LIST_CHANGED".equals(event)) {
                putPage(b, player.queue(), player.index() / KugouBackend.PAGE_SIZE + 1);
            }
            return b;
        }
    }

    private void sendEvent(String event, Bundle data) {
        List<IKGMapApiEventListener> targets;
        synchronized (listeners) {
            List<IKGMapApiEventListener> list = listeners.get(event);
            targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (IKGMapApiEventListener l : targets) {
            worker.execute(() -> {
                try {
                    l.onEvent(event, data);
                } catch (RemoteException ignored) {
                    // the listener's process went away
                }
            });
        }
    }

    private static JSONObject songJson(KugouBackend.Track t) {
        try {
            JSONObject song = new JSONObject();
            song.put("mid", t.hash);
            song.put("mixSongId", String.valueOf(t.mixSongId));
            song.put("name", t.name);
            song.put("singer", new JSONObject().put("name", t.singer));
            song.put("album", new JSONObject().put("name", t.album));
            if (t.absPath != null) {
                song.put("absPath", t.absPath);
            }
            song.put("vip", t.vip);
            return song;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle code(int code) {
        Bundle b = new Bundle();
        b.putInt("code", code);
        return b;
    }
}
