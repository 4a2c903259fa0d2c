package standin.builtin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.music.service.IMusicCallback;
import com.android.music.service.IMusicService;
import com.android.music.service.IStringListCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.PlayerApps;
import standin.SmallPlayer;
import standin.process.ActivityManagerStandIn;

/**
 * Stand-in for the phone's built-in music player app (package com.android.bbkmusic): its
 * MusicService, bound by explicit component, serving IMusicService over a small player. It keeps
 * an online and a local song list (the play queue is one of them), the current index, play state,
 * position, repeat mode (0 list, 1 single, 2 shuffle, 3 in order), favourites, each song's mood
 * tags and lyric text (handed out as a .lrc file path), and answers the imusic actions
 * (requestExtras synchronously, registerCallback one-way) and events (queryByIds registers a
 * listener for event names, fetchInfo removes it). Until the user has agreed to the player's
 * terms, play actions answer -1; action_start_auth is the player's own agreement step. Without a
 * signed-in account, favourite actions answer 7.
 */
public class BuiltInMusicService extends Service {
    public static final ComponentName COMPONENT =
            new ComponentName("com.android.bbkmusic", "com.android.bbkmusic.service.MusicService");

    static final int OK = 0;
    static final int ERR_NOT_AGREED = -1;
    static final int ERR_UNKNOWN = 1;
    static final int ERR_PARAM = 5;
    static final int ERR_NOT_LOGIN = 7;
    static final int PAGE_SIZE = 20;

    /** One song of the player's library. */
    public static final class Song {
        public final String id;
        public final String trackId;
        public final String title;
        public final String artist;
        public final long duration;
        public final boolean local;
        public final int[] tagIds;
        public final String lyric;

        public Song(String id, String trackId, String title, String artist, long duration, boolean local,
                    int[] tagIds, String lyric) {
            this.id = id;
            this.trackId = trackId;
            this.title = title;
            this.artist = artist;
            this.duration = duration;
            this.local = local;
            this.tagIds = tagIds;
            this.lyric = lyric;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Song> library = new ArrayList<>();
    private final Set<String> favourites = new LinkedHashSet<>();
    private final SmallPlayer<Song> player = new SmallPlayer<>(song -> song.duration);
    private final Map<IBinder, Listener> listeners = new LinkedHashMap<>();
    private boolean localSource = false;
    private int repeatMode = 0;
    private boolean dead = false;
    /** The user has gone through the player's first-use agreement. */
    public boolean agreed = true;
    /** An account is signed in (favourites need one). */
    public boolean signedIn = true;
    /** The account is new to the player's VIP offer. */
    public boolean newUser = false;

    private static final class Listener {
        final IStringListCallback callback;
        final Set<String> events;

        Listener(IStringListCallback callback, Set<String> events) {
            this.callback = callback;
            this.events = events;
        }
    }

    /** Installs the player app in its current version (see install(app, versionName)). */
    public static BuiltInMusicService install(Application app) {
        return install(app, "10.3.1.0");
    }

    /**
     * Installs the player app in the given version, starts its service the way the system would
     * and lets bindService on its component (and on nothing else) reach it.
     */
    public static BuiltInMusicService install(Application app, String versionName) {
        PlayerApps.installPackage(app, COMPONENT.getPackageName(), 0, versionName);
        BuiltInMusicService service = Robolectric.buildService(BuiltInMusicService.class).create().get();
        Intent intent = new Intent().setComponent(COMPONENT);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, COMPONENT, service.onBind(intent));
        return service;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        library.add(new Song("1001", "-1", "Morning Road", "Ana Lima", 200_000, false, new int[]{101}, "[00:00.00]Morning road\n[00:05.00]Open sky"));
        library.add(new Song("1002", "5002", "Blue Hour", "Ben Ode", 180_000, false, new int[]{201, 999}, "[00:00.00]Blue hour"));
        library.add(new Song("1003", "5003", "Paper Boats", "Cleo Marr", 240_000, false, new int[]{}, ""));
        library.add(new Song("2001", "6001", "Old Radio", "Dan Ray", 150_000, true, new int[]{501}, "[00:00.00]Old radio"));
        library.add(new Song("2002", "6002", "Night Train", "Eve Sol", 210_000, true, new int[]{301}, ""));
        fillQueue(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public SmallPlayer<Song> player() {
        return player;
    }

    public int repeatMode() {
        return repeatMode;
    }

    public boolean isFavourite(Song song) {
        return song != null && favourites.contains(song.id);
    }

    public boolean isLocalSource() {
        return localSource;
    }

    /**
     * The app's process ends: its binder is dead from now on, every connection to the service
     * hears onServiceDisconnected, as the system tells them (connections to other services stay),
     * and the activity manager reports the process's death to its observers.
     */
    public void die(Application app) {
        dead = true;
        List<ServiceConnection> live = new ArrayList<>(shadowOf(app).getBoundServiceConnections());
        live.removeAll(shadowOf(app).getUnboundServiceConnections());
        Map<ServiceConnection, Object> bound = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "serviceConnectionDataForServiceConnection");
        for (ServiceConnection connection : live) {
            Object data = bound.get(connection);
            // Connections whose class is in android.* are skipped here, though the system tells
            // every connection bound to the service when its process dies.
            if (data != null && COMPONENT.equals(ReflectionHelpers.getField(data, "componentNameForBindService"))
                    && !connection.getClass().getName().startsWith("android.")) {
                connection.onServiceDisconnected(COMPONENT);
            }
        }
        ActivityManagerStandIn.processDied(app, COMPONENT.getPackageName());
    }

    private void fillQueue(boolean local) {
        localSource = local;
        List<Song> songs = new ArrayList<>();
        for (Song song : library) {
            if (song.local == local) {
                songs.add(song);
            }
        }
        player.setQueue(songs, 0);
    }

    private void applyRepeatMode(int mode) {
        repeatMode = mode;
        player.setMode(mode == 1 ? SmallPlayer.Mode.SINGLE_LOOP
                : mode == 2 ? SmallPlayer.Mode.SHUFFLE : SmallPlayer.Mode.LIST_LOOP);
    }

    private List<Song> list(int listType, boolean favouriteLocalOnly) {
        List<Song> songs = new ArrayList<>();
        if (listType == 1) {
            return player.queue();
        }
        for (Song song : library) {
            if (listType == 2 && favourites.contains(song.id) && (!favouriteLocalOnly || song.local)) {
                songs.add(song);
            } else if (listType == 3 && song.local) {
                songs.add(song);
            }
        }
        return songs;
    }

    private Song find(String id, String trackId) {
        for (Song song : library) {
            if ((id != null && !id.isEmpty() && id.equals(song.id))
                    || (trackId != null && !trackId.isEmpty() && trackId.equals(song.trackId))) {
                return song;
            }
        }
        return null;
    }

    static JSONObject songJson(Song song) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", song.id);
        json.put("trackId", song.trackId);
        json.put("trackName", song.title);
        json.put("artistName", song.artist);
        json.put("musicType", song.local ? 1002 : 1001);
        JSONArray tags = new JSONArray();
        for (int tagId : song.tagIds) {
            tags.put(new JSONObject().put("id", tagId));
        }
        json.put("tagInfo", tags);
        json.put("smallImg", "");
        return json;
    }

    private String lyricFile(Song song) throws IOException {
        File dir = new File(getCacheDir(), "lyrics");
        dir.mkdirs();
        File file = new File(dir, song.id + ".lrc");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(song.lyric.getBytes(StandardCharsets.UTF_8));
        }
        return file.getAbsolutePath();
    }

    private void emit(String event, Bundle extra) {
        main.post(() -> {
            for (Listener listener : new ArrayList<>(listeners.values())) {
                if (listener.events.contains(event)) {
                    try {
                        listener.callback.onEvent(event, extra);
                    } catch (RemoteException ignored) {
                        // the listening app went away
                    }
                }
            }
        });
    }

    private void emitState() {
        Bundle extra = new Bundle();
        extra.putBoolean("isplaying", player.state() == SmallPlayer.State.PLAYING);
        emit("API_EVENT_PLAY_STATE_CHANGED", extra);
    }

    private void emitSong() {
        Song song = player.current();
        if (song == null) {
            return;
        }
        Bundle extra = new Bundle();
        try {
            extra.putString("song", songJson(song).toString());
        } catch (JSONException e) {
            return;
        }
        emit("API_EVENT_PLAY_SONG_CHANGED", extra);
    }

    private int startPlaying(boolean local) {
        if (!agreed) {
            return ERR_NOT_AGREED;
        }
        if (local != localSource) {
            fillQueue(local);
            emit("API_EVENT_PLAY_LIST_CHANGED", new Bundle());
            emitSong();
        }
        if (!player.play()) {
            emit("API_EVENT_PLAY_LIST_EMPTY", new Bundle());
            return OK;
        }
        emitState();
        return OK;
    }

    private int skip(boolean forward) {
        if (!agreed) {
            return ERR_NOT_AGREED;
        }
        boolean moved = forward ? player.next() : player.previous();
        if (!moved) {
            emit("API_EVENT_PLAY_LIST_EMPTY", new Bundle());
            return OK;
        }
        player.play();
        emitSong();
        emitState();
        return OK;
    }

    private Bundle handle(String action, Bundle args) throws JSONException, IOException {
        Bundle result = new Bundle();
        int code = OK;
        Song current = player.current();
        switch (action) {
            case "get_song_info":
                result.putString("data", current == null ? null : songJson(current).toString());
                break;
            case "get_is_playing":
                result.putBoolean("data", player.state() == SmallPlayer.State.PLAYING);
                break;
            case "get_repeat_mode":
                result.putInt("data", repeatMode);
                break;
            case "get_current_time":
                result.putLong("data", player.position());
                break;
            case "get_total_time":
                result.putLong("data", player.duration());
                break;
            case "action_set_repeat_mode":
                applyRepeatMode(args == null ? 0 : args.getInt("repeatmode"));
                Bundle mode = new Bundle();
                mode.putInt("repeatmode", repeatMode);
                emit("API_EVENT_PLAY_MODE_CHANGED", mode);
                break;
            case "action_play_local":
                code = startPlaying(true);
                break;
            case "action_play_online":
                code = startPlaying(false);
                break;
            case "action_pause":
                player.pause();
                emitState();
                break;
            case "action_play_next_mix":
                code = skip(true);
                break;
            case "action_play_prev_mix":
                code = skip(false);
                break;
            case "action_start_auth":
                agreed = true;
                break;
            case "get_is_favorite": {
                if (!signedIn) {
                    code = ERR_NOT_LOGIN;
                    break;
                }
                Song song = current;
                String json = args == null ? null : args.getString("song");
                if (json != null) {
                    JSONObject asked = new JSONObject(json);
                    song = find(asked.optString("id"), asked.optString("trackId"));
                }
                result.putBoolean("data", isFavourite(song));
                break;
            }
            case "action_favorite": {
                if (!signedIn) {
                    code = ERR_NOT_LOGIN;
                    break;
                }
                Song song = args == null ? null : find(args.getString("song_id"), args.getString("song_track_id"));
                if (song == null) {
                    code = ERR_PARAM;
                    break;
                }
                if (args.getBoolean("isFavorite")) {
                    favourites.add(song.id);
                } else {
                    favourites.remove(song.id);
                }
                emit("API_EVENT_SONG_FAVORITE_STATE_CHANGED", new Bundle());
                break;
            }
            case "get_lrc_path":
                if (current != null) {
                    result.putString("data", lyricFile(current));
                    result.putString("song_id", current.id);
                    result.putString("song_track_id", current.trackId);
                }
                break;
            case "get_music_list": {
                int page = args == null ? 0 : args.getInt("page");
                List<Song> songs = list(args == null ? 1 : args.getInt("listType"),
                        args != null && args.getBoolean("is_get_favor_local_song"));
                JSONArray data = new JSONArray();
                for (int i = page * PAGE_SIZE; i < Math.min(songs.size(), (page + 1) * PAGE_SIZE); i++) {
                    data.put(songJson(songs.get(i)));
                }
                result.putString("data", data.toString());
                result.putBoolean("has_next_page", songs.size() > (page + 1) * PAGE_SIZE);
                break;
            }
            case "action_play_list": {
                if (!agreed) {
                    code = ERR_NOT_AGREED;
                    break;
                }
                int listType = args == null ? 1 : args.getInt("listType");
                int position = args == null ? 0 : args.getInt("position");
                List<Song> songs = list(listType, false);
                if (position < 0 || position >= songs.size()) {
                    code = ERR_PARAM;
                    break;
                }
                if (listType != 1) {
                    player.setQueue(songs, position);
                    localSource = listType == 3;
                    emit("API_EVENT_PLAY_LIST_CHANGED", new Bundle());
                } else {
                    player.skipTo(position);
                }
                player.play();
                emitSong();
                emitState();
                break;
            }
            case "is_new_user":
                result.putInt("vip_state", newUser ? 1 : 0);
                break;
            default:
                code = ERR_UNKNOWN;
                break;
        }
        result.putInt("code", code);
        return result;
    }

    private void checkAlive() throws RemoteException {
        if (dead) {
            throw new DeadObjectException();
        }
    }

    private final IMusicService.Stub binder = new IMusicService.Stub() {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public Bundle requestExtras(String key, Bundle extras) throws RemoteException {
            checkAlive();
            try {
                return handle(key, extras);
            } catch (JSONException | IOException e) {
                throw new RemoteException(e.toString());
            }
        }

        @Override
        public void registerCallback(String key, Bundle extras, IMusicCallback callback) throws RemoteException {
            checkAlive();
            main.post(() -> {
                try {
                    Bundle result = handle(key, extras);
                    if (callback != null) {
                        callback.onResult(result);
                    }
                } catch (JSONException | IOException | RemoteException ignored) {
                    // the caller went away or sent an unreadable song
                }
            });
        }

        @Override
        public Bundle queryByIds(List<String> ids, IStringListCallback callback) throws RemoteException {
            checkAlive();
            listeners.put(callback.asBinder(), new Listener(callback, new LinkedHashSet<>(ids)));
            return null;
        }

        @Override
        public Bundle fetchInfo(List<String> ids, IStringListCallback callback) throws RemoteException {
            checkAlive();
            listeners.remove(callback.asBinder());
            return null;
        }

        @Override
        public boolean isShuffleOn() throws RemoteException {
            checkAlive();
            return localSource;
        }

        @Override
        public String getTitle() throws RemoteException {
            checkAlive();
            Song song = player.current();
            return song == null ? "" : song.title;
        }

        @Override
        public String getArtist() throws RemoteException {
            checkAlive();
            Song song = player.current();
            return song == null ? "" : song.artist;
        }

        @Override
        public long getElapsedTime() throws RemoteException {
            checkAlive();
            return player.position();
        }

        @Override
        public long getRemainingTime() throws RemoteException {
            checkAlive();
            return player.duration();
        }

        @Override
        public long getOffsetForId(long id) throws RemoteException {
            checkAlive();
            player.seekTo(id);
            return player.position();
        }

        // The calls below are not used by the controller; the stand-in does not serve them.
        @Override public boolean isContainsTrack(String path) { throw unused(); }
        @Override public void insertTracks(String[] tracks, int position, boolean flag, boolean secondFlag) { throw unused(); }
        @Override public void play() { throw unused(); }
        @Override public void next() { throw unused(); }
        @Override public void previous() { throw unused(); }
        @Override public long getCurrentPosition() { throw unused(); }
        @Override public long getDuration() { throw unused(); }
        @Override public long getBufferedPosition() { throw unused(); }
        @Override public long getTotalPlayed() { throw unused(); }
        @Override public int getPlaybackState() { throw unused(); }
        @Override public String getAlbum() { throw unused(); }
        @Override public String[] getTrackPaths() { throw unused(); }
        @Override public boolean isPlaying() { throw unused(); }
        @Override public long getBitrate() { throw unused(); }
        @Override public String getCoverUrl() { throw unused(); }
        @Override public int getQueueSize() { throw unused(); }
        @Override public void setRepeatMode(int mode) { throw unused(); }
        @Override public void stopPlayback() { throw unused(); }
        @Override public void skipToStart() { throw unused(); }
        @Override public byte[] getCoverBytes() { throw unused(); }
        @Override public boolean isBuffering() { throw unused(); }
        @Override public int getVolume() { throw unused(); }
        @Override public int getPlayMode() { throw unused(); }
        @Override public String getCurrentPath() { throw unused(); }
        @Override public boolean isMuted() { throw unused(); }
        @Override public void enqueueTracks(String[] tracks, int position) { throw unused(); }
        @Override public int getIndexForId(long id) { throw unused(); }
        @Override public int findPosition(int first, int second) { throw unused(); }
        @Override public void clearPlaylist() { throw unused(); }
        @Override public void releaseService() { throw unused(); }
        @Override public void removeAt(int index) { throw unused(); }
        @Override public int getTrackState(int index) { throw unused(); }
        @Override public int getRepeatFor(int index) { throw unused(); }
        @Override public int findIndex(int first, int second) { throw unused(); }
        @Override public int countBetween(int start, int end) { throw unused(); }
    };

    private static UnsupportedOperationException unused() {
        return new UnsupportedOperationException("not served by the stand-in player");
    }
}
