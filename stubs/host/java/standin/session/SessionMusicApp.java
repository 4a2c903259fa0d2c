/*
 * Models a media-session music app inside the test process. Calls that reach SessionBinder are
 * posted to the main looper and applied to the SmallPlayer, the favourites or the loop mode.
 * publish() then builds a fresh PlaybackState and MediaMetadata and hands them to the Robolectric
 * controller and to each registered callback. The session appears among the active sessions only
 * after start(). die() tells the callbacks and then takes out only this app's controller, leaving
 * the other controllers in place.
 */
package standin.session;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ParceledListSlice;
import android.media.MediaMetadata;
import android.media.Rating;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.PlayerApps;
import standin.SmallPlayer;
import standin.process.ActivityManagerStandIn;

/**
 * Stand-in for a music app that is driven through its platform media session (the apps of types
 * 2, 9-21 and the MediaBrowserService apps): a small player with a song library, the play queue,
 * favourites (heart rating) and a loop mode, behind the session's controller binder. Transport
 * commands (play, pause, next, previous, seek, rate, playFromMediaId, custom actions) reach the
 * player one-way, and every change is published as the session's PlaybackState and MediaMetadata.
 * In Robolectric the system's MediaSessionManager and MediaController are shadows, so publishing
 * goes through them the way the system forwards a session's state to its controllers. A partner
 * app also speaks the vivomusicmix session keys (LOOP_MODE, support_event, the PLAY_MODE action,
 * error 105 for an empty queue).
 */
public class SessionMusicApp {
    public static final String PLAY_MODE_ACTION = "vivomusicmix.media.action.PLAY_MODE";
    public static final String LOOP_MODE_KEY = "vivomusicmix.media.metadata.LOOP_MODE";
    public static final String SUPPORT_EVENT_KEY = "vivomusicmix.media.metadata.support_event";
    /** play/pause, next, previous, lyric, seek, favourite, loop mode, current and favourite lists. */
    static final long PARTNER_EVENTS = 0x1 | 0x2 | 0x4 | 0x8 | 0x10 | 0x40 | 0x80 | 0x100 | 0x200;
    static final int ERROR_LIST_EMPTY = 105;

    /** One song of the app's library. */
    public static final class Track {
        public final String id;
        public final String title;
        public final String artist;
        public final long duration;
        public final boolean local;

        public Track(String id, String title, String artist, long duration, boolean local) {
            this.id = id;
            this.title = title;
            this.artist = artist;
            this.duration = duration;
            this.local = local;
        }
    }

    private final Context context;
    private final String packageName;
    private final boolean partner;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Track> library = new ArrayList<>();
    private final Set<String> favourites = new LinkedHashSet<>();
    private final SmallPlayer<Track> player = new SmallPlayer<>(track -> track.duration);
    private final SessionBinder binder = new SessionBinder();
    private final MediaSession.Token token;
    private MediaController controller;
    private final List<ISessionControllerCallback> callbacks = new ArrayList<>();
    /** 1 list loop, 2 single loop, 3 shuffle. */
    private int loopMode = 1;
    private int errorCode = 0;

    public SessionMusicApp(Context context, String packageName, String versionName, boolean partner) {
        this.context = context;
        this.packageName = packageName;
        this.partner = partner;
        PlayerApps.installPackage(context, packageName, 0, versionName);
        library.add(new Track("a1", "First Light", "Iris Vale", 200_000, false));
        library.add(new Track("a2", "Tidewater", "Jon Hale", 180_000, false));
        library.add(new Track("a3", "Ember", "Kai Moss", 220_000, false));
        library.add(new Track("l1", "Home Demo", "Lea Park", 120_000, true));
        player.setQueue(library.subList(0, 3), 0);
        // The token wraps this object's own binder directly, where a platform MediaSession gets
        // its controller binder from the system's session service.
        token = new MediaSession.Token(Process.myUid(), binder);
    }

    public String packageName() {
        return packageName;
    }

    public SmallPlayer<Track> player() {
        return player;
    }

    public int loopMode() {
        return loopMode;
    }

    public boolean isFavourite(Track track) {
        return track != null && favourites.contains(track.id);
    }

    /** The session's token, as the app hands it out (for example from its MediaBrowserService). */
    public MediaSession.Token token() {
        return token;
    }

    /** The app opens its session: the system lists it among the active sessions. */
    public SessionMusicApp start() {
        controller = new MediaController(context, token);
        shadowOf(controller).setPackageName(packageName);
        publish();
        shadowOf(sessionManager()).addController(controller);
        return this;
    }

    /**
     * The app's process ends: its session is destroyed (every controller hears it) and leaves the
     * active sessions, and the activity manager reports the process's death to its observers.
     */
    public void die() {
        for (ISessionControllerCallback callback : new ArrayList<>(callbacks)) {
            try {
                callback.onSessionDestroyed();
            } catch (RemoteException ignored) {
                // that controller's app is gone too
            }
        }
        callbacks.clear();
        ActivityManagerStandIn.processDied(context, packageName);
        if (controller == null) {
            return;
        }
        List<MediaController> others = new ArrayList<>(sessionManager().getActiveSessions(null));
        others.remove(controller);
        controller = null;
        shadowOf(sessionManager()).clearControllers();
        for (MediaController other : others) {
            shadowOf(sessionManager()).addController(other);
        }
    }

    private MediaSessionManager sessionManager() {
        return (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
    }

    /** The songs of a list the app offers: 1 the play queue, 2 favourites, 3 local songs. */
    public List<Track> list(int listType) {
        if (listType == 1) {
            return player.queue();
        }
        List<Track> tracks = new ArrayList<>();
        for (Track track : library) {
            if (listType == 2 ? favourites.contains(track.id) : track.local) {
                tracks.add(track);
            }
        }
        return tracks;
    }

    PlaybackState playbackState() {
        int state;
        switch (player.state()) {
            case PLAYING:
                state = PlaybackState.STATE_PLAYING;
                break;
            case PAUSED:
                state = PlaybackState.STATE_PAUSED;
                break;
            default:
                state = PlaybackState.STATE_STOPPED;
                break;
        }
        PlaybackState.Builder builder = new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
                        | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackState.ACTION_SEEK_TO | PlaybackState.ACTION_SET_RATING);
        if (errorCode != 0) {
            builder.setState(PlaybackState.STATE_ERROR, player.position(), 0f);
            // The platform state carries no error code, only the message.
            builder.setErrorMessage("error " + errorCode);
        } else {
            builder.setState(state, player.position(), state == PlaybackState.STATE_PLAYING ? 1f : 0f);
        }
        return builder.build();
    }

    MediaMetadata metadata() {
        Track track = player.current();
        if (track == null) {
            return null;
        }
        MediaMetadata.Builder builder = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, track.id)
                .putString(MediaMetadata.METADATA_KEY_TITLE, track.title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, track.artist)
                .putLong(MediaMetadata.METADATA_KEY_DURATION, track.duration);
        if (partner) {
            builder.putRating(MediaMetadata.METADATA_KEY_RATING, Rating.newHeartRating(isFavourite(track)));
            builder.putLong(LOOP_MODE_KEY, loopMode);
            builder.putLong(SUPPORT_EVENT_KEY, PARTNER_EVENTS);
        }
        return builder.build();
    }

    /**
     * Tells every registered controller the session's current state; the system's view of the
     * session (Robolectric's MediaController shadow, which answers getPlaybackState/getMetadata)
     * gets it too.
     */
    void publish() {
        PlaybackState state = playbackState();
        MediaMetadata metadata = metadata();
        if (controller != null) {
            shadowOf(controller).setPlaybackState(state);
            shadowOf(controller).setMetadata(metadata);
        }
        for (ISessionControllerCallback callback : new ArrayList<>(callbacks)) {
            try {
                callback.onMetadataChanged(metadata);
                callback.onPlaybackStateChanged(state);
            } catch (RemoteException ignored) {
                // that controller's app is gone
            }
        }
    }

    private void command(Runnable work) {
        main.post(() -> {
            work.run();
            publish();
        });
    }

    private void play() {
        errorCode = player.play() ? 0 : (partner ? ERROR_LIST_EMPTY : 0);
    }

    private void skip(boolean forward) {
        if (forward ? player.next() : player.previous()) {
            player.play();
        }
    }

    private void setLoopMode(int mode) {
        loopMode = mode;
        player.setMode(mode == 2 ? SmallPlayer.Mode.SINGLE_LOOP
                : mode == 3 ? SmallPlayer.Mode.SHUFFLE : SmallPlayer.Mode.LIST_LOOP);
    }

    private void playFromMediaId(String mediaId, Bundle extras) {
        String list = extras == null ? null : extras.getString("vivomusicmix_key_list");
        int listType = "vivomusicmix_favorite_list".equals(list) ? 2
                : "vivomusicmix_local_list".equals(list) ? 3 : 1;
        List<Track> tracks = list(listType);
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).id.equals(mediaId)) {
                player.setQueue(tracks, i);
                play();
                return;
            }
        }
    }

    final class SessionBinder extends ISessionController.Stub {
        @Override
        public String getPackageName() {
            return packageName;
        }

        @Override
        public String getTag() {
            return "StandInSession";
        }

        @Override
        public void play(String caller) {
            command(SessionMusicApp.this::play);
        }

        @Override
        public void pause(String caller) {
            command(player::pause);
        }

        @Override
        public void next(String caller) {
            command(() -> skip(true));
        }

        @Override
        public void previous(String caller) {
            command(() -> skip(false));
        }

        @Override
        public void seekTo(String caller, long pos) {
            command(() -> player.seekTo(pos));
        }

        @Override
        public void rate(String caller, Rating rating) {
            command(() -> {
                Track track = player.current();
                if (track != null && rating != null && rating.getRatingStyle() == Rating.RATING_HEART) {
                    if (rating.hasHeart()) {
                        favourites.add(track.id);
                    } else {
                        favourites.remove(track.id);
                    }
                }
            });
        }

        @Override
        public void playFromMediaId(String caller, String mediaId, Bundle extras) {
            command(() -> SessionMusicApp.this.playFromMediaId(mediaId, extras));
        }

        @Override
        public void sendCustomAction(String caller, String action, Bundle args) {
            command(() -> {
                if (partner && PLAY_MODE_ACTION.equals(action) && args != null) {
                    setLoopMode(args.getInt(LOOP_MODE_KEY, 1));
                } else if (MediaSessionCompat.ACTION_SET_REPEAT_MODE.equals(action) && args != null) {
                    int repeat = args.getInt(MediaSessionCompat.ACTION_ARGUMENT_REPEAT_MODE);
                    setLoopMode(repeat == 1 ? 2 : 1);
                }
            });
        }

        @Override
        public void sendCommand(String caller, String command, Bundle args, ResultReceiver cb) {
            // The session offers no compat extra binder: no answer, so compat controllers use
            // the platform callbacks.
        }

        @Override
        public void registerCallback(String caller, ISessionControllerCallback cb) {
            callbacks.add(cb);
        }

        @Override
        public void unregisterCallback(ISessionControllerCallback cb) {
            callbacks.removeIf(registered -> registered.asBinder() == cb.asBinder());
        }

        @Override
        public MediaMetadata getMetadata() {
            return metadata();
        }

        @Override
        public PlaybackState getPlaybackState() {
            return playbackState();
        }

        // The calls below are not made by the controllers; the stand-in does not serve them.
        @Override public boolean sendMediaButton(String caller, KeyEvent event) { throw unused(); }
        @Override public Bundle getSessionInfo() { throw unused(); }
        @Override public PendingIntent getLaunchPendingIntent() { throw unused(); }
        @Override public MediaController.PlaybackInfo getVolumeAttributes() { throw unused(); }
        @Override public void adjustVolume(String a, String b, int c, int d) { throw unused(); }
        @Override public void setVolumeTo(String a, String b, int c, int d) { throw unused(); }
        @Override public void prepare(String caller) { throw unused(); }
        @Override public void prepareFromMediaId(String caller, String id, Bundle extras) { throw unused(); }
        @Override public void prepareFromSearch(String caller, String query, Bundle extras) { throw unused(); }
        @Override public void prepareFromUri(String caller, Uri uri, Bundle extras) { throw unused(); }
        @Override public void playFromSearch(String caller, String query, Bundle extras) { throw unused(); }
        @Override public void playFromUri(String caller, Uri uri, Bundle extras) { throw unused(); }
        @Override public void skipToQueueItem(String caller, long id) { throw unused(); }
        @Override public void stop(String caller) { throw unused(); }
        @Override public Bundle getExtras() { throw unused(); }
        @Override public int getRatingType() { throw unused(); }
        @Override public long getFlags() { throw unused(); }
        @Override public void fastForward(String caller) { throw unused(); }
        @Override public void rewind(String caller) { throw unused(); }
        @Override public void setPlaybackSpeed(String caller, float speed) { throw unused(); }
        @Override public ParceledListSlice getQueue() { throw unused(); }
        @Override public CharSequence getQueueTitle() { throw unused(); }
    }

    /**
     * Each session call listed after the existing comment throws this exception, where a platform
     * session's controller binder serves those calls.
     */
    private static UnsupportedOperationException unused() {
        return new UnsupportedOperationException("not served by the stand-in session");
    }
}
