/*
 * Stands in for the Ximalaya app's control service. install() registers its binder under the app's
 * package and action, and each execute or executeAsync call runs handle() under the instance lock
 * against a three-track queue. Status and event callbacks are queued while handle() runs, and they
 * run only after the lock is released. A listener whose callback throws RemoteException is
 * dropped.
 */
package standin.ximalaya;

import android.app.Application;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.ximalaya.ting.android.host.service.xmcontrolapi.IXmApiCallback;
import com.ximalaya.ting.android.host.service.xmcontrolapi.IXmControlApi;
import com.ximalaya.ting.android.host.service.xmcontrolapi.IXmEventChangCallBack;
import com.ximalaya.ting.android.host.service.xmcontrolapi.IXmPlayStatusChangeCallBack;
import com.ximalaya.ting.android.host.service.xmcontrolapi.Song;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.PlayerApps;
import standin.SmallPlayer;

/**
 * Stand-in for the Ximalaya app: its control API service (IXmControlApi, bound by action
 * com.ximalaya.ting.android.xiaoai.controll.action) over a small player of audio-book tracks.
 * init() answers ret 8 until the user has opened the app once, then ret 0 with verifyResult true for
 * the app that binds it; actions answer ret 0, 2 before init, 9 when there is nothing to play.
 * Play status goes to registered IXmPlayStatusChangeCallBacks, play-mode changes to registered
 * event listeners. Play modes are the player SDK's: 1 single loop, 2 list, 3 list loop, 4 random.
 */
public class XimalayaApp {
    public static final String PACKAGE = "com.ximalaya.ting.android";
    public static final String ACTION = "com.ximalaya.ting.android.xiaoai.controll.action";

    /**
     * Every track in this stub reports the same fixed duration of 600,000 ms, which is ten
     * minutes, whatever the track is.
     */
    private final SmallPlayer<Song> player = new SmallPlayer<>(song -> 600_000L);
    private final List<IXmPlayStatusChangeCallBack> statusListeners = new ArrayList<>();
    private final Map<IBinder, Object[]> eventListeners = new LinkedHashMap<>();
    private final List<Runnable> pendingCallbacks = new ArrayList<>();
    private boolean userOpenedApp = true;
    private boolean initialised;

    private XimalayaApp() {
        Song.Album album = new Song.Album("Tales of the Silk Road", "");
        player.setQueue(Arrays.asList(
                new Song("9001", "Chapter 1: Dunhuang", album, false),
                new Song("9002", "Chapter 2: The Oasis", album, true),
                new Song("9003", "Chapter 3: Kashgar", album, false)), 0);
        player.setMode(SmallPlayer.Mode.LIST_LOOP);
    }

    public static XimalayaApp install(Application app) {
        XimalayaApp xm = new XimalayaApp();
        PlayerApps.install(app, PACKAGE, "9.1.30", ACTION, PACKAGE + ".xiaoai.XmControlService", xm.binder);
        return xm;
    }

    /** Whether the user has opened the app once; until then init() answers ret 8. */
    public synchronized void setUserOpenedApp(boolean opened) {
        userOpenedApp = opened;
    }

    public synchronized boolean isPlaying() {
        return player.state() == SmallPlayer.State.PLAYING;
    }

    public synchronized String currentTitle() {
        return player.current() == null ? null : player.current().getTitle();
    }

    private final IXmControlApi.Stub binder = new IXmControlApi.Stub() {
        @Override
        public Bundle init() {
            synchronized (XimalayaApp.this) {
                Bundle result = new Bundle();
                if (!userOpenedApp) {
                    result.putInt("ret", 8);
                    return result;
                }
                initialised = true;
                result.putInt("ret", 0);
                result.putBoolean("verifyResult", true);
                return result;
            }
        }

        @Override
        public Bundle execute(String action, Bundle params) {
            return call(action, params);
        }

        @Override
        public void executeAsync(String action, Bundle params, IXmApiCallback callback) throws RemoteException {
            Bundle result = call(action, params);
            if (callback != null) {
                callback.onReturn(result);
            }
        }

        @Override
        public void registerPlayStatueChangeListener(IXmPlayStatusChangeCallBack callback) {
            synchronized (XimalayaApp.this) {
                statusListeners.add(callback);
            }
        }

        @Override
        public void unRegisterPlayStatuChangeListener(IXmPlayStatusChangeCallBack callback) {
            synchronized (XimalayaApp.this) {
                statusListeners.removeIf(listener -> listener.asBinder() == callback.asBinder());
            }
        }

        @Override
        public void registerEventListener(List<String> events, IXmEventChangCallBack callback) {
            synchronized (XimalayaApp.this) {
                eventListeners.put(callback.asBinder(), new Object[]{callback, new ArrayList<>(events)});
            }
        }

        @Override
        public void unregisterEventListener(List<String> events, IXmEventChangCallBack callback) {
            synchronized (XimalayaApp.this) {
                eventListeners.remove(callback.asBinder());
            }
        }
    };

    private Bundle call(String action, Bundle params) {
        Bundle result;
        List<Runnable> callbacks;
        synchronized (this) {
            result = handle(action, params == null ? new Bundle() : params);
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        for (Runnable callback : callbacks) {
            callback.run();
        }
        return result;
    }

    private static Bundle ret(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("ret", code);
        return bundle;
    }

    private Bundle handle(String action, Bundle params) {
        if (!initialised) {
            return ret(2);
        }
        Bundle result = ret(0);
        switch (action) {
            case "play":
                if (!player.play()) {
                    return ret(9);
                }
                status(IXmPlayStatusChangeCallBack::onPlayStart);
                break;
            case "pause":
                player.pause();
                status(IXmPlayStatusChangeCallBack::onPlayPause);
                break;
            case "playNext":
            case "playPre":
            case "toPlayIndex": {
                Song last = player.current();
                boolean moved = "playNext".equals(action) ? player.next()
                        : "playPre".equals(action) ? player.previous() : player.skipTo(params.getInt("playIndex", -1));
                if (!moved || !player.play()) {
                    return ret(9);
                }
                Song current = player.current();
                status(listener -> listener.onSoundSwitch(last, current));
                status(IXmPlayStatusChangeCallBack::onPlayStart);
                break;
            }
            case "playHistory":
                // The last listened track is the current one; autoPlay starts it.
                if (player.current() == null) {
                    return ret(9);
                }
                if (params.getBoolean("autoPlay", false)) {
                    player.play();
                    status(IXmPlayStatusChangeCallBack::onPlayStart);
                }
                break;
            case "getPlayMode":
                result.putInt("playMode", remoteMode());
                break;
            case "setPlayMode": {
                int mode = params.getInt("playMode", -1);
                if (mode == 1) {
                    player.setMode(SmallPlayer.Mode.SINGLE_LOOP);
                } else if (mode == 2 || mode == 3) {
                    player.setMode(SmallPlayer.Mode.LIST_LOOP);
                } else if (mode == 4) {
                    player.setMode(SmallPlayer.Mode.SHUFFLE);
                } else {
                    return ret(1);
                }
                event("XM_API_EVENT_PLAY_MODE_CHANGED", new Bundle());
                break;
            }
            case "getCurrentSong":
                result.putParcelable("currentSong", player.current());
                break;
            case "getCurrentTime":
                result.putLong("currentTime", player.position());
                break;
            case "getTotalTime":
                result.putLong("totalTime", player.duration());
                break;
            case "isPlaying":
                result.putBoolean("isPlaying", player.state() == SmallPlayer.State.PLAYING);
                break;
            case "getSongList":
                result.putParcelableArrayList("songList", new ArrayList<>(player.queue()));
                break;
            default:
                return ret(1);
        }
        return result;
    }

    private int remoteMode() {
        switch (player.mode()) {
            case SINGLE_LOOP:
                return 1;
            case SHUFFLE:
                return 4;
            default:
                return 3;
        }
    }

    private interface StatusCall {
        void call(IXmPlayStatusChangeCallBack listener) throws RemoteException;
    }

    private void status(StatusCall call) {
        List<IXmPlayStatusChangeCallBack> targets = new ArrayList<>(statusListeners);
        pendingCallbacks.add(() -> {
            for (IXmPlayStatusChangeCallBack listener : targets) {
                try {
                    call.call(listener);
                } catch (RemoteException e) {
                    synchronized (this) {
                        statusListeners.remove(listener);
                    }
                }
            }
        });
    }

    private void event(String name, Bundle extra) {
        List<Object[]> targets = new ArrayList<>(eventListeners.values());
        pendingCallbacks.add(() -> {
            for (Object[] target : targets) {
                @SuppressWarnings("unchecked")
                List<String> wanted = (List<String>) target[1];
                if (wanted.contains(name)) {
                    try {
                        ((IXmEventChangCallBack) target[0]).onEvnet(name, extra);
                    } catch (RemoteException e) {
                        synchronized (this) {
                            eventListeners.remove(((IXmEventChangCallBack) target[0]).asBinder());
                        }
                    }
                }
            }
        });
    }
}
