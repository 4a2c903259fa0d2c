/*
 * Answers a music app's remote API binder calls from an in-memory player whose queue is fixed at
 * three built-in tracks, unlike the real player app, which plays from the user's own library.
 */
package standin.netease;

import android.app.Application;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.remote.music.api.ipc.contract.ApiEventListener;
import com.remote.music.api.ipc.contract.RemoteApi;
import com.remote.music.api.ipc.contract.RemoteApiCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.PlayerApps;
import standin.SmallPlayer;
import standin.StandInRsa;

/**
 * Stand-in for the NetEase Cloud Music app: its remote API service (RemoteApi, bound by action
 * com.netease.cloudmusic.third.api.CMApiService) over a small player. CMAPI_GET_TOKEN takes the
 * caller's encRequest (appId, ts and the ts signed by the app, encrypted with this app's public
 * key), checks it against the app registered under appId (400 when it does not match) and answers
 * a temporary token with its expiry, encrypted with that app's public key. Play-controller, list and lyric requests need a
 * live token: unknown 1502, expired 1501, revoked 508. Events go to each subscribed listener for
 * the events its listEvents() names.
 */
public class CloudMusicApp {
    public static final String PACKAGE = "com.netease.cloudmusic";
    public static final String ACTION = "com.netease.cloudmusic.third.api.CMApiService";

    static final class Track {
        final long id;
        final String name;
        final String artist;
        final long duration;

        Track(long id, String name, String artist, long duration) {
            this.id = id;
            this.name = name;
            this.artist = artist;
            this.duration = duration;
        }
    }

    private final StandInRsa keys = new StandInRsa();
    private final Map<String, String> registeredApps = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Set<String> revoked = new HashSet<>();
    private final Set<Long> liked = new HashSet<>();
    private final SmallPlayer<Track> player = new SmallPlayer<>(track -> track.duration);
    private final Map<IBinder, Object[]> listeners = new LinkedHashMap<>();
    private final List<Object[]> pendingEvents = new ArrayList<>();
    private long tokenLifetime = 30 * 60 * 1000L;

    private CloudMusicApp(String appId, String appPublicKey) {
        registeredApps.put(appId, appPublicKey);
        player.setQueue(Arrays.asList(
                new Track(28018001L, "Blue Harbour", "Wen Qi", 215_000L),
                new Track(28018002L, "Lantern Street", "He Xun", 187_000L),
                new Track(28018003L, "Old Radio", "Wen Qi", 243_000L)), 0);
        liked.add(28018002L);
    }

    public static CloudMusicApp install(Application app, String appId, String appPublicKey) {
        CloudMusicApp cm = new CloudMusicApp(appId, appPublicKey);
        PlayerApps.install(app, PACKAGE, "8.9.20", ACTION, PACKAGE + ".third.api.CMApiService", cm.binder);
        return cm;
    }

    /** This app's public key, which registered apps encrypt their token requests with. */
    public String publicKey() {
        return keys.publicKey();
    }

    /** How long tokens issued from now on live; 0 or less issues tokens that are already expired. */
    public synchronized void setTokenLifetime(long millis) {
        tokenLifetime = millis;
    }

    /** Revokes every token issued so far, as when the user signs the app out of the player. */
    public synchronized void revokeTokens() {
        revoked.addAll(tokens.keySet());
    }

    public synchronized int tokensIssued() {
        return tokens.size();
    }

    public synchronized boolean isPlaying() {
        return player.state() == SmallPlayer.State.PLAYING;
    }

    public synchronized String currentName() {
        return player.current() == null ? null : player.current().name;
    }

    private final RemoteApi.RemoteApiStub binder = new RemoteApi.RemoteApiStub() {
        @Override
        public Bundle subscribe(ApiEventListener listener) throws RemoteException {
            List<String> events = listener.listEvents();
            synchronized (CloudMusicApp.this) {
                listeners.put(listener.asBinder(), new Object[]{listener, new ArrayList<>(events)});
            }
            Bundle result = code(200);
            result.putInt("data", 0);
            return result;
        }

        @Override
        public Bundle unsubscribe(ApiEventListener listener) {
            synchronized (CloudMusicApp.this) {
                listeners.remove(listener.asBinder());
            }
            return code(200);
        }

        @Override
        public void request(String cmd, String token, Bundle data, RemoteApiCallback callback) throws RemoteException {
            Bundle result;
            synchronized (CloudMusicApp.this) {
                result = handleRequest(cmd, data == null ? new Bundle() : data);
            }
            flushEvents();
            if (callback != null) {
                callback.onResult(result);
            }
        }

        @Override
        public Bundle invoke(String cmd, Bundle params) {
            Bundle result;
            synchronized (CloudMusicApp.this) {
                result = handleInvoke(cmd);
            }
            flushEvents();
            return result;
        }
    };

    private static Bundle code(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        return bundle;
    }

    private Bundle handleRequest(String cmd, Bundle data) {
        JSONObject body;
        try {
            body = new JSONObject(data.getString("data", "{}"));
        } catch (Exception e) {
            return code(502);
        }
        if ("CMAPI_GET_TOKEN".equals(cmd)) {
            return issueToken(body.optString("encRequest"));
        }
        int tokenCode = checkToken(body.optString("token"));
        if (tokenCode != 200) {
            return code(tokenCode);
        }
        if (!"vivoyuanzi".equals(data.getString("channel"))) {
            return code(600);
        }
        String action = body.optString("action");
        switch (cmd) {
            case "CMAPI_PLAY_CONTROLLER":
                return control(action, body);
            case "CMD_GET_PLAY_LIST_CURRENT":
                return currentList();
            case "CMD_GET_COMPLETE_LYRIC":
                return lyric();
            default:
                return code(506);
        }
    }

    private Bundle issueToken(String encRequest) {
        try {
            JSONObject request = new JSONObject(keys.decrypt(encRequest));
            String appKey = registeredApps.get(request.getString("appId"));
            String ts = request.getString("ts");
            if (appKey == null || !StandInRsa.verify(appKey, ts, request.getString("sign"))) {
                return code(400);
            }
            String token = UUID.randomUUID().toString();
            long expireTime = System.currentTimeMillis() + tokenLifetime;
            tokens.put(token, expireTime);
            JSONObject answer = new JSONObject();
            answer.put("token", token);
            answer.put("expireTime", String.valueOf(expireTime));
            Bundle result = code(200);
            result.putString("encResult", StandInRsa.encryptFor(appKey, answer.toString()));
            return result;
        } catch (Exception e) {
            return code(502);
        }
    }

    private int checkToken(String token) {
        Long expireTime = tokens.get(token);
        if (expireTime == null) {
            return 1502;
        }
        if (revoked.contains(token)) {
            return 508;
        }
        return System.currentTimeMillis() < expireTime ? 200 : 1501;
    }

    private Bundle control(String action, JSONObject body) {
        switch (action) {
            case "play":
            case "resume":
                if (!player.play()) {
                    return code(512);
                }
                statusChanged();
                break;
            case "pause":
                player.pause();
                statusChanged();
                break;
            case "next":
            case "previous":
                if (!("next".equals(action) ? player.next() : player.previous())) {
                    return code(512);
                }
                player.play();
                infoChanged();
                statusChanged();
                break;
            case "seek":
                player.seekTo(body.optLong("seekProgress"));
                progress();
                break;
            case "changeMode": {
                int mode = body.optInt("playMode", -1);
                if (mode == 1) {
                    player.setMode(SmallPlayer.Mode.LIST_LOOP);
                } else if (mode == 2) {
                    player.setMode(SmallPlayer.Mode.SHUFFLE);
                } else if (mode == 3) {
                    player.setMode(SmallPlayer.Mode.SINGLE_LOOP);
                } else {
                    return code(502);
                }
                Bundle event = new Bundle();
                event.putInt("playMode", mode);
                pendingEvents.add(new Object[]{"EVENT_PLAY_MODE_CHANGED", event});
                break;
            }
            case "subscribe":
            case "unsubscribe": {
                Track track = player.current();
                if (track == null) {
                    return code(502);
                }
                boolean changed = "subscribe".equals(action) ? liked.add(track.id) : liked.remove(track.id);
                if (changed) {
                    Bundle event = new Bundle();
                    event.putBoolean("subscribeStatus", liked.contains(track.id));
                    pendingEvents.add(new Object[]{"EVENT_SUBSCRIBE_STATUS_CHANGED", event});
                }
                break;
            }
            case "goToPlayMusicForCurrent": {
                long songId = body.optLong("songId");
                List<Track> queue = player.queue();
                for (int i = 0; i < queue.size(); i++) {
                    if (queue.get(i).id == songId) {
                        player.skipTo(i);
                        player.play();
                        infoChanged();
                        statusChanged();
                        return code(200);
                    }
                }
                return code(502);
            }
            default:
                return code(1510);
        }
        return code(200);
    }

    private Bundle currentList() {
        try {
            JSONArray items = new JSONArray();
            for (Track track : player.queue()) {
                items.put(new JSONObject().put("id", track.id).put("type", 0)
                        .put("name", track.name).put("singerName", track.artist));
            }
            if (items.length() == 0) {
                return code(701);
            }
            Bundle result = code(200);
            result.putString("data", new JSONObject().put("items", items).toString());
            return result;
        } catch (Exception e) {
            return code(504);
        }
    }

    /**
     * Lyrics here are two lines made from the current track's name and artist, starting at 0 and
     * 4000 ms, unlike the real app, which returns the song's own lyric text.
     */
    private Bundle lyric() {
        Track track = player.current();
        if (track == null) {
            return code(801);
        }
        try {
            JSONArray lines = new JSONArray();
            lines.put(new JSONObject().put("content", track.name).put("startTime", 0));
            lines.put(new JSONObject().put("content", track.artist + " - " + track.name).put("startTime", 4000));
            Bundle result = code(200);
            result.putString("data", new JSONObject().put("lyricLines", lines).toString());
            return result;
        } catch (Exception e) {
            return code(802);
        }
    }

    private Bundle handleInvoke(String cmd) {
        switch (cmd) {
            case "CMAPI_SYNC_GET_INFOS": {
                Bundle result = info();
                result.putInt("code", 200);
                return result;
            }
            case "CMD_GET_CUR_TIME": {
                Bundle result = code(200);
                result.putInt("current_time", (int) player.position());
                return result;
            }
            case "CMD_START_PROGRESS_LISTEN": {
                Bundle result = code(200);
                result.putBoolean("listen_state", true);
                return result;
            }
            default:
                return code(506);
        }
    }

    private int remoteMode() {
        switch (player.mode()) {
            case SHUFFLE:
                return 2;
            case SINGLE_LOOP:
                return 3;
            default:
                return 1;
        }
    }

    private Bundle info() {
        Bundle info = new Bundle();
        Track track = player.current();
        if (track != null) {
            info.putLong("id", track.id);
            info.putString("name", track.name);
            info.putString("artist", track.artist);
            info.putString("cover", "");
            info.putInt("current_time", (int) player.position());
            info.putInt("total_time", (int) track.duration);
            info.putBoolean("subscribeStatus", liked.contains(track.id));
        }
        info.putInt("status", player.state() == SmallPlayer.State.PLAYING ? 1 : 0);
        info.putInt("playMode", remoteMode());
        return info;
    }

    private void infoChanged() {
        pendingEvents.add(new Object[]{"EVENT_PLAY_INFO", info()});
    }

    private void statusChanged() {
        Bundle event = new Bundle();
        event.putInt("status", player.state() == SmallPlayer.State.PLAYING ? 1 : 0);
        pendingEvents.add(new Object[]{"EVENT_PLAY_STATUS", event});
    }

    private void progress() {
        Bundle event = new Bundle();
        event.putInt("current_time", (int) player.position());
        event.putInt("total_time", (int) player.duration());
        pendingEvents.add(new Object[]{"EVENT_PLAY_PROGRESS", event});
    }

    private void flushEvents() {
        List<Object[]> events;
        List<Object[]> targets;
        synchronized (this) {
            events = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
            targets = new ArrayList<>(listeners.values());
        }
        for (Object[] event : events) {
            for (Object[] target : targets) {
                @SuppressWarnings("unchecked")
                List<String> wanted = (List<String>) target[1];
                if (wanted.contains(event[0])) {
                    try {
                        ((ApiEventListener) target[0]).onEvent((String) event[0], (Bundle) event[1]);
                    } catch (RemoteException e) {
                        synchronized (this) {
                            listeners.remove(((ApiEventListener) target[0]).asBinder());
                        }
                    }
                }
            }
        }
    }
}
