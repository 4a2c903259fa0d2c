/*
 * Serves QQ Music's third-party API and its verify deep link from a fixed library of four tracks
 * set up at install, where the real app answers from its own catalogue and the user's account.
 */
package standin.qqmusic;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.qqmusic.third.api.contract.IQQMusicApi;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.PlayerApps;
import standin.SmallPlayer;
import standin.StandInRsa;

/**
 * Stand-in for the QQ Music app: its third-party API service (IQQMusicApi, bound by action
 * com.tencent.qqmusic.third.api.QQMusicApiService) over a small player with a song library, the
 * current play list, a local folder (100), a favourites folder and lyrics; events to registered
 * IQQMusicApiEventListeners; and the OpenID side: the qqmusic:// verify deep link that authorises a
 * registered app and answers at the app's callback URL, and requestAuth, which checks an authorised
 * app's request against the appId it was verified under and hands it its openId/openToken encrypted
 * with that app's public key. Every API call from an app that is
 * not authorised answers code 5.
 */
public class QQMusicApp {
    public static final String PACKAGE = "com.tencent.qqmusic";
    public static final String ACTION = "com.tencent.qqmusic.third.api.QQMusicApiService";

    // Result codes of the API.
    static final int OK = 0;
    static final int ERR_UNKNOWN_METHOD = 1;
    static final int ERR_PARAMS = 2;
    static final int ERR_OPEN_ID = 4;
    static final int ERR_NOT_AUTH = 5;
    static final int ERR_LIST_EMPTY = 101;

    static final String FAVOURITE_FOLDER_ID = "201";
    static final String LOCAL_FOLDER_ID = "100";
    static final int PAGE_SIZE = 20;

    static final class Track {
        final String id;
        final String mid;
        final String title;
        final String singer;
        final List<Integer> labels;
        final String lyric;

        Track(String id, String mid, String title, String singer, List<Integer> labels, String lyric) {
            this.id = id;
            this.mid = mid;
            this.title = title;
            this.singer = singer;
            this.labels = labels;
            this.lyric = lyric;
        }
    }

    private final Application app;
    private final String clientPackage;
    private final StandInRsa keys = new StandInRsa();
    private final Map<String, String> registeredApps = new HashMap<>();
    /** Authorised packages with the appId each was verified under. */
    private final Map<String, String> authorised = new HashMap<>();
    private final Map<String, String[]> openIds = new HashMap<>();
    private final Map<String, Track> library = new LinkedHashMap<>();
    private final List<Track> localFolder = new ArrayList<>();
    private final Set<String> favouriteMids = new LinkedHashSet<>();
    /**
     * Every track here lasts 200,000 ms whatever the song, so getTotalTime gives the same length
     * for each track, where the real app reports each song's own length.
     */
    private final SmallPlayer<Track> player = new SmallPlayer<>(track -> 200_000L);
    private final Map<IBinder, Object[]> listeners = new LinkedHashMap<>();
    private final List<Object[]> pendingEvents = new ArrayList<>();

    private QQMusicApp(Application app, String appId, String appPublicKey) {
        this.app = app;
        this.clientPackage = app.getPackageName();
        registeredApps.put(appId, appPublicKey);
        add(new Track("1001", "0039MnYb0qxYhV", "Morning Light", "Lin Yue", Arrays.asList(93), lrc("Morning Light")));
        add(new Track("1002", "004Z8Ihr0JIu5s", "River Song", "Chen Bo", Arrays.asList(1, 75), lrc("River Song")));
        add(new Track("1003", "001Qu4I30eVFYb", "Night Train", "Lin Yue", new ArrayList<>(), lrc("Night Train")));
        add(new Track("1004", "002WLDmw0vkHtC", "Paper Boats", "Zhao Min", Arrays.asList(75), lrc("Paper Boats")));
        player.setQueue(Arrays.asList(library.get("1001"), library.get("1002"), library.get("1003")), 0);
        localFolder.add(library.get("1003"));
        localFolder.add(library.get("1004"));
    }

    /**
     * Installs the app and its service; appId/appPublicKey is the caller registered with QQ Music.
     */
    public static QQMusicApp install(Application app, String appId, String appPublicKey) {
        QQMusicApp qq = new QQMusicApp(app, appId, appPublicKey);
        PlayerApps.install(app, PACKAGE, "12.5.0.8", ACTION, PACKAGE + ".third.api.QQMusicApiService", qq.binder);
        return qq;
    }

    /** QQ Music's public key, which the registered app holds. */
    public String publicKey() {
        return keys.publicKey();
    }

    public synchronized boolean isPlaying() {
        return player.state() == SmallPlayer.State.PLAYING;
    }

    public synchronized String currentTitle() {
        Track track = player.current();
        return track == null ? null : track.title;
    }

    public synchronized String currentMid() {
        Track track = player.current();
        return track == null ? null : track.mid;
    }

    public synchronized boolean isFavourite(String mid) {
        return favouriteMids.contains(mid);
    }

    private void add(Track track) {
        library.put(track.id, track);
    }

    /**
     * Lyrics are built from the title alone, as two fixed lines five seconds apart, where the real
     * app gives each song's own lyric text.
     */
    private static String lrc(String title) {
        return "[ti:" + title + "]\n[00:00.00]" + title + ", first line\n[00:05.00]" + title + ", second line\n";
    }

    /**
     * The qqmusic://qq.com/other/openid deep link (CommonCmd.verifyCallerIdentity): checks the
     * caller's encrypted, signed nonce against the app registered under appId, authorises its
     * package, and opens the caller's callback URL with cmd=verify and ret 0 (or 1 on failure).
     */
    public void openDeepLink(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || !"qqmusic".equals(uri.getScheme())) {
            return;
        }
        try {
            JSONObject params = new JSONObject(uri.getQueryParameter("p"));
            if (!"verify".equals(params.optString("cmd"))) {
                return;
            }
            String appKey = registeredApps.get(params.optString("appId"));
            String packageName = params.optString("packageName");
            boolean ok = appKey != null && checkCaller(appKey, params.optString("encryptString")) != null;
            if (ok) {
                synchronized (this) {
                    authorised.put(packageName, params.optString("appId"));
                }
            }
            Uri callback = Uri.parse(params.getString("callbackUrl")).buildUpon()
                    .appendQueryParameter("cmd", "verify")
                    .appendQueryParameter("ret", ok ? "0" : "1").build();
            Intent answer = new Intent(Intent.ACTION_VIEW, callback);
            answer.setPackage(packageName);
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(answer);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns the caller's nonce when encryptString decrypts and carries its valid signature. */
    private String checkCaller(String appKey, String encryptString) {
        try {
            JSONObject request = new JSONObject(keys.decrypt(encryptString));
            String nonce = request.getString("nonce");
            return StandInRsa.verify(appKey, nonce, request.getString("sign")) ? nonce : null;
        } catch (Exception e) {
            return null;
        }
    }

    private final IQQMusicApi.Stub binder = new IQQMusicApi.Stub() {
        @Override
        public Bundle execute(String method, Bundle args) {
            return call(method, args);
        }

        @Override
        public void executeAsync(String method, Bundle args, IQQMusicApiCallback callback) throws RemoteException {
            Bundle result = call(method, args);
            if (callback != null) {
                callback.onReturn(result);
            }
        }

        @Override
        public Bundle registerEventListener(List<String> eventList, IQQMusicApiEventListener listener) {
            synchronized (QQMusicApp.this) {
                listeners.put(listener.asBinder(), new Object[]{listener, new ArrayList<>(eventList)});
            }
            return code(OK);
        }

        @Override
        public Bundle unregisterEventListener(List<String> eventList, IQQMusicApiEventListener listener) {
            synchronized (QQMusicApp.this) {
                listeners.remove(listener.asBinder());
            }
            return code(OK);
        }
    };

    private Bundle call(String method, Bundle args) {
        Bundle result;
        List<Object[]> events;
        synchronized (this) {
            result = handle(method, args == null ? new Bundle() : args);
            events = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
        }
        for (Object[] event : events) {
            fire((String) event[0], (Bundle) event[1]);
        }
        return result;
    }

    private static Bundle code(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        return bundle;
    }

    private Bundle handle(String method, Bundle args) {
        if (!authorised.containsKey(clientPackage)) {
            Bundle refused = code(ERR_NOT_AUTH);
            refused.putString("error", "caller not authorised");
            return refused;
        }
        Bundle r = code(OK);
        switch (method) {
            case "hi":
                if (args.getInt("sdkVersionCode") <= 0) {
                    return code(ERR_PARAMS);
                }
                break;
            case "getPlaybackState":
                r.putInt("data", playState());
                break;
            case "getCurrentSong":
                r.putString("data", player.current() == null ? null : json(player.current()).toString());
                break;
            case "getCurrTime":
                r.putLong("data", player.position());
                break;
            case "getTotalTime":
                r.putLong("data", player.duration());
                break;
            case "playMusic":
            case "resumeMusic":
                if (!player.play()) {
                    return code(ERR_LIST_EMPTY);
                }
                stateChanged();
                break;
            case "pauseMusic":
                player.pause();
                stateChanged();
                break;
            case "skipToNext":
            case "skipToPrevious":
                if (!("skipToNext".equals(method) ? player.next() : player.previous()) || !player.play()) {
                    return code(ERR_LIST_EMPTY);
                }
                songChanged();
                stateChanged();
                break;
            case "seekForward":
                player.seekTo(player.position() + args.getLong("time"));
                break;
            case "seekBack":
                player.seekTo(player.position() - args.getLong("time"));
                break;
            case "getPlayMode":
                r.putInt("data", player.mode().ordinal());
                break;
            case "setPlayMode": {
                int mode = args.getInt("playMode", -1);
                if (mode < 0 || mode >= SmallPlayer.Mode.values().length) {
                    return code(ERR_PARAMS);
                }
                player.setMode(SmallPlayer.Mode.values()[mode]);
                Bundle event = new Bundle();
                event.putInt("playMode", mode);
                pendingEvents.add(new Object[]{"API_EVENT_PLAY_MODE_CHANGED", event});
                break;
            }
            case "isFavouriteMid": {
                ArrayList<String> mids = args.getStringArrayList("midList");
                if (mids == null) {
                    return code(ERR_PARAMS);
                }
                boolean[] data = new boolean[mids.size()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = favouriteMids.contains(mids.get(i));
                }
                r.putBooleanArray("data", data);
                break;
            }
            case "addToFavourite":
            case "removeFromFavourite": {
                ArrayList<String> mids = args.getStringArrayList("midList");
                List<Track> tracks = mids == null ? null : byMid(mids);
                if (tracks == null) {
                    return code(ERR_PARAMS);
                }
                boolean add = "addToFavourite".equals(method);
                for (Track track : tracks) {
                    if (add ? favouriteMids.add(track.mid) : favouriteMids.remove(track.mid)) {
                        Bundle event = new Bundle();
                        event.putString("song", json(track).toString());
                        event.putBoolean("isFavorite", add);
                        pendingEvents.add(new Object[]{"API_EVENT_SONG_FAVORITE_STATE_CHANGED", event});
                    }
                }
                break;
            }
            case "getFavouriteFolderId":
                r.putString("data", FAVOURITE_FOLDER_ID);
                break;
            case "getLyricWithId": {
                Track track = library.get(args.getString("songId"));
                if (track == null) {
                    return code(ERR_PARAMS);
                }
                r.putString("data", track.lyric);
                break;
            }
            case "getPlayList":
                page(r, player.queue(), args.getInt("page"));
                break;
            case "getSongList":
                if (args.getInt("folderType") == 101 && FAVOURITE_FOLDER_ID.equals(args.getString("folderId"))) {
                    String[] issued = openIds.get(clientPackage);
                    if (issued == null || !issued[0].equals(args.getString("openId"))
                            || !issued[1].equals(args.getString("openToken"))) {
                        return code(ERR_OPEN_ID);
                    }
                    page(r, byMid(new ArrayList<>(favouriteMids)), args.getInt("page"));
                } else if (args.getInt("folderType") == 100 && LOCAL_FOLDER_ID.equals(args.getString("folderId"))) {
                    page(r, localFolder, args.getInt("page"));
                } else {
                    return code(ERR_PARAMS);
                }
                break;
            case "playSongIdAtIndex": {
                ArrayList<String> ids = args.getStringArrayList("songIdList");
                List<Track> tracks = new ArrayList<>();
                for (String id : ids == null ? new ArrayList<String>() : ids) {
                    if (library.containsKey(id)) {
                        tracks.add(library.get(id));
                    }
                }
                int index = args.getInt("index");
                if (tracks.isEmpty() || index < 0 || index >= tracks.size()) {
                    return code(ERR_LIST_EMPTY);
                }
                player.setQueue(tracks, index);
                player.play();
                pendingEvents.add(new Object[]{"API_EVENT_PLAY_LIST_CHANGED", new Bundle()});
                songChanged();
                stateChanged();
                break;
            }
            case "requestAuth": {
                String appKey = registeredApps.get(authorised.get(clientPackage));
                String nonce = checkCaller(appKey, args.getString("encryptString"));
                if (nonce == null) {
                    return code(ERR_PARAMS);
                }
                String[] issued = openIds.get(clientPackage);
                if (issued == null) {
                    issued = new String[]{UUID.randomUUID().toString(), UUID.randomUUID().toString()};
                    openIds.put(clientPackage, issued);
                }
                try {
                    String answerNonce = String.valueOf(System.currentTimeMillis());
                    JSONObject answer = new JSONObject();
                    answer.put("openId", issued[0]);
                    answer.put("openToken", issued[1]);
                    answer.put("nonce", answerNonce);
                    answer.put("sign", keys.sign(answerNonce));
                    r.putString("encryptString", StandInRsa.encryptFor(appKey, answer.toString()));
                } catch (Exception e) {
                    return code(ERR_PARAMS);
                }
                break;
            }
            default:
                return code(ERR_UNKNOWN_METHOD);
        }
        return r;
    }

    private int playState() {
        switch (player.state()) {
            case PLAYING:
                return 4;
            case PAUSED:
                return 5;
            default:
                return 6;
        }
    }

    private void stateChanged() {
        Bundle event = new Bundle();
        event.putInt("playState", playState());
        pendingEvents.add(new Object[]{"API_EVENT_PLAY_STATE_CHANGED", event});
    }

    private void songChanged() {
        Bundle event = new Bundle();
        event.putString("playSong", json(player.current()).toString());
        pendingEvents.add(new Object[]{"API_EVENT_PLAY_SONG_CHANGED", event});
    }

    private List<Track> byMid(List<String> mids) {
        List<Track> tracks = new ArrayList<>();
        for (String mid : mids) {
            Track found = null;
            for (Track track : library.values()) {
                if (track.mid.equals(mid)) {
                    found = track;
                }
            }
            if (found == null) {
                return null;
            }
            tracks.add(found);
        }
        return tracks;
    }

    private static void page(Bundle r, List<Track> tracks, int page) {
        JSONArray array = new JSONArray();
        int from = page * PAGE_SIZE;
        for (int i = from; i < Math.min(tracks.size(), from + PAGE_SIZE); i++) {
            array.put(json(tracks.get(i)));
        }
        r.putString("data", array.toString());
        r.putBoolean("hasMore", from + PAGE_SIZE < tracks.size());
    }

    private static JSONObject json(Track track) {
        try {
            JSONObject song = new JSONObject();
            song.put("id", track.id);
            song.put("mid", track.mid);
            song.put("type", 1);
            song.put("title", track.title);
            song.put("singer", new JSONObject().put("title", track.singer));
            song.put("album", new JSONObject().put("coverUri", ""));
            song.put("labelIdList", new JSONArray(track.labels));
            return song;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void fire(String event, Bundle extras) {
        List<Object[]> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners.values());
        }
        for (Object[] target : targets) {
            @SuppressWarnings("unchecked")
            List<String> wanted = (List<String>) target[1];
            if (wanted.contains(event)) {
                try {
                    ((IQQMusicApiEventListener) target[0]).onEvent(event, extras);
                } catch (RemoteException e) {
                    synchronized (this) {
                        listeners.remove(((IQQMusicApiEventListener) target[0]).asBinder());
                    }
                }
            }
        }
    }
}
