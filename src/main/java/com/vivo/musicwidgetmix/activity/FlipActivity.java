/*
 * Hosts a music control panel (MusicPlayPanelFlip) and an on-demand song list dialog, and connects
 * both to the shared MusicWidgetManager singleton. onCreate builds the views, registers a settings
 * observer for the panel style and a broadcast receiver, then initializes the manager with the
 * last-used player package and subscribes musicManagerListener. That listener's callbacks push
 * play state, track info, lyrics, favorite and loop mode into the panel and the list. Deferred
 * work runs as numbered messages on one ActivityHandler bound to the main looper, and several of
 * these are debounced by removing a message and sending it again. Resume and pause toggle the card
 * state and schedule a reflective cold-start capture request, and onDestroy undoes the
 * registrations in releaseView.
 */
package com.vivo.musicwidgetmix.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.view.steep.cardview.MusicPlayPanelFlip;
import com.vivo.musicwidgetmix.view.steep.cardview.list.FlipMusicListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FlipActivity extends AppCompatActivity {

    private static final String TAG = "MusicWidgetMixFlipActivity";

    /**
     * Message ids handled in handleMessage2: CHECK_INFO asks the manager for the lyrics path,
     * STYLE_DATA_CHANGED rereads the style setting, and SAVE_UPTIME records user activity.
     */
    private static final int MSG_DO_CHECK_INFO = 101;
    private static final int MSG_STYLE_DATA_CHANGED = 102;
    private static final int MSG_SAVE_UPTIME = 103;

    /**
     * Delayed requests that ask the system activity manager to capture this activity's cold-start
     * snapshot or to drop it.
     */
    private static final int MSG_CAPTURE_ACTIVITY = 104;
    private static final int MSG_REMOVE_CAPTURE_ACTIVITY = 105;

    /**
     * The list dialog currently held, or null; showListView cancels it before building a new one,
     * and the close button clears it.
     */
    private AlertDialog dialog;

    private Context context;
    private RelativeLayout musicContainer;
    private MusicPlayPanelFlip musicPlayPanel;
    private FlipMusicListView listView;
    private SteepMusicStyleData.StyleData styleData;
    private ActivityHandler handler;
    private ContentObserver styleObserver;
    /**
     * Last known player identity and media state. playMode and supportFlags start at fixed values,
     * so the first onSongInfoChanged that reports different values refreshes the panel's supported
     * events.
     */
    private int playControlType = 0;
    private int playMode = 1;
    private int supportFlags = 7;
    private String packageName = "com.android.bbkmusic";

    /**
     * True while the music app has not authorized this widget, and while it is set
     * onSongInfoChanged ignores track updates. It starts as the inverse of isAppAuth, is cleared
     * by play state 0 or 3, by a package switch or by error 4249/4096, and is set again by error
     * 4098/4099.
     */
    private boolean authPending = false;
    /**
     * Derived from the last play state (2 or above counts as playing) and handed to each new list
     * view.
     */
    private boolean playing = false;
    private View touchView;

    /**
     * Routes handler messages back to the activity: the base WeakHandler handling runs first, then
     * handleMessage2 runs only when the reference it supplies is non-null.
     */
    private static class ActivityHandler extends WeakHandler {

        @Override
        protected void handleMessage(Message msg, Object ref) {
            dispatchActivityMessage(msg, (FlipActivity) ref);
        }

        ActivityHandler(FlipActivity ref, Looper looper) {
            super(ref, looper);
        }

        protected void dispatchActivityMessage(Message msg, FlipActivity ref) {
            super.handleMessage(msg, ref);
            if (ref != null) {
                ref.handleMessage2(msg);
            }
        }
    }

    /**
     * Runs on the main looper the handler was created with. MSG_DO_CHECK_INFO first removes any
     * queued duplicate of itself, so only this dispatch issues the lyrics request.
     */
    private void handleMessage2(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_STYLE_DATA_CHANGED:
                setStyleData(DeviceSettingsUtils.getSettingsStyleData(context));
                break;
            case MSG_SAVE_UPTIME:
                // The user-activity write is handed to ThreadPoolManager instead of running on the
                // main looper.
                ThreadPoolManager.getInstance().execute(this::saveUptime);
                break;
            case MSG_CAPTURE_ACTIVITY:
                captureActivityForColdStart();
                break;
            case MSG_REMOVE_CAPTURE_ACTIVITY:
                removeCaptureForColdStart();
                break;
            case MSG_DO_CHECK_INFO:
                if (handler != null) {
                    handler.removeMessages(MSG_DO_CHECK_INFO);
                }
                MusicWidgetManager.getInstance().requestLrcPath();
                break;
            default:
                break;
        }
    }

    /**
     * Reports the current uptime (milliseconds since boot, not counting deep sleep) as the time of
     * the last user activity.
     */
    private void saveUptime() {
        DeviceSettingsUtils.sendUserActivity(context, SystemClock.uptimeMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flip);
        context = this;
        // The handler is created before initViews because the style observer is bound to it and
        // the touch listener posts to it.
        handler = new ActivityHandler(this, context.getMainLooper());
        initViews();
    }

    private void initViews() {
        LogUtils.debug(TAG, "initViews");
        touchView = findViewById(R.id.touch_view);
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.debug(TAG, "event:" + event.getAction());
                // Acts only while the keyguard is locked. Each touch cancels the pending save and
                // re-arms it 300 ms out, so a burst of touches ending at time t writes one uptime
                // at about t + 300 ms.
                if (AppUtils2.isKeyguardLocked3(context)) {
                    if (handler != null) {
                        handler.removeMessages(MSG_SAVE_UPTIME);
                        handler.sendEmptyMessageDelayed(MSG_SAVE_UPTIME, 300L);
                    }
                }
                // Returning false does not consume the event, so normal touch dispatch continues.
                return false;
            }
        });

        musicContainer = (RelativeLayout) findViewById(R.id.music_container);
        musicPlayPanel = (MusicPlayPanelFlip) findViewById(R.id.view_music_playpanel);
        musicPlayPanel.setListener(new MusicPlayPanelFlip.PanelListener() {
            @Override
            public void onSettingClicked() {
            }
            @Override
            public void onListClicked(int listType) {
                showListView(listType);
            }
        });
        // Because it is built with the handler, onChange is delivered on the handler's looper. It
        // only posts MSG_STYLE_DATA_CHANGED, and the setting is reread when that message is
        // handled.
        styleObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                LogUtils.debug(TAG, "MusicStyleObserver onChange");
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_STYLE_DATA_CHANGED);
                }
            }
        };
        // notifyForDescendants is true, so changes under this settings URI also trigger the
        // observer.
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("musicwidgetmix_steep_style_data"),
                true, styleObserver);
        styleData = DeviceSettingsUtils.getSettingsStyleData(context);
        initMusicManager();
    }

    private void setStyleData(SteepMusicStyleData.StyleData data) {
        styleData = data;
        musicPlayPanel.setMusicStyleData(styleData);
    }

    /**
     * Registers for service-bind and package-remove broadcasts, then initializes the manager with
     * the last controlling package and control type. When no package is stored, it falls back to
     * the built-in default. Right after init, the panel's favorite and loop state are seeded from
     * the manager.
     */
    private void initMusicManager() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND");
        intentFilter.addAction("vivo.intent.action.MUSIC_WIDGET_PACKAGE_REMOVE");
        context.registerReceiver(serviceReceiver, intentFilter);

        packageName = AppUtils.getLastPlayControlPkg(context);
        if (packageName == null) {
            packageName = "com.android.bbkmusic";
        }
        playControlType = AppUtils.getPlayControlType(context);
        LogUtils.debug(TAG, "initMusicManager-->packageName=" + packageName
                + ",playControlType=" + playControlType);

        MusicWidgetManager.getInstance().init(context, playControlType, packageName);
        MusicWidgetManager.getInstance().addListener(musicManagerListener);
        if (musicPlayPanel != null) {
            musicPlayPanel.setFavorite(
                    MusicWidgetManager.getInstance().isFavorite(),
                    "MusicWidgetMixFlipActivity$initMusicManager");
        }
        if (musicPlayPanel != null) {
            musicPlayPanel.setLoopMode(MusicWidgetManager.getInstance().getLoopMode());
        }
        authPending = !MusicWidgetManager.getInstance().isAppAuth();
    }

    /**
     * Both actions are forwarded to the manager: a bind broadcast starts binding and a package
     * removal clears listener state. An exception from the manager is logged rather than
     * propagated out of onReceive.
     */
    private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                if (action != null) {
                    LogUtils.debug(TAG, "receive action:" + action);
                    switch (action) {
                        case "vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND":
                            MusicWidgetManager.getInstance().startBind();
                            break;
                        case "vivo.intent.action.MUSIC_WIDGET_PACKAGE_REMOVE":
                            MusicWidgetManager.getInstance().clearListenerState();
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                LogUtils.debug(TAG, "onReceive error:", e);
            }
        }
    };

    /**
     * Called with true from onResume and with false from onPause. On hide with the list view
     * visible, the list's exposure is reported (list type, whether it has songs, page origin)
     * before the panel is told. Every call re-arms the cold-start capture 100 ms later, so a quick
     * resume/pause pair collapses into one capture.
     */
    public void onMusicCardStateChanged(boolean show) {
        LogUtils.debug(TAG, "onMusicCardStateChanged-->showing = " + show);
        if (!show && listView != null && listView.getVisibility() == View.VISIBLE) {
            DataCollectUtils.reportMusicPanelListExposureEvent(playControlType, listView.getListType(), listView.hasSongs(),
                    listView.getPageFrom(), "flip");
        }
        musicPlayPanel.onMusicCardStateChanged(show);
        musicPlayPanel.setIsTrackNameFocused(true);
        if (handler != null) {
            handler.removeMessages(MSG_CAPTURE_ACTIVITY);
            handler.sendEmptyMessageDelayed(MSG_CAPTURE_ACTIVITY, 100);
        }
    }

    /**
     * Manager callbacks; each callback that touches the panel or the list view checks it for null
     * first, so callbacks that arrive before a list is opened only reach the panel.
     */
    private MusicWidgetManager.MusicWidgetListener musicManagerListener =
            new MusicWidgetManager.MusicWidgetListener() {

        @Override
        public void onSongListChanged(MusicData.MusicList musicList) {
            // Delivers a loaded page of songs to the list view; the page is dropped if no list has
            // been opened.
            LogUtils.debug(TAG, "onSongListCallback-->musicList=");
            if (listView != null) {
                listView.onSongsLoaded(musicList);
            }
        }

        @Override
        public void onStartBind() {
            LogUtils.debug(TAG, "onRebindService");
            MusicWidgetManager.getInstance().startMusicService(context);
        }

        // After an unbind, rereads the stored package and control type, updates both fields and
        // reinitializes the manager with them.
        @Override
        public void onUnbind() {
            LogUtils.debug(TAG, "==onRecheckInfo==");
            String appPackage = AppUtils.getLastPlayControlPkg(context);
            int playType = AppUtils.getPlayControlType(context);
            packageName = appPackage;
            playControlType = playType;
            MusicWidgetManager.getInstance().init(context, playType, appPackage);
        }

        @Override
        public void onPlayStateChanged(int playState) {
            // For example, states 2 and 3 mark playing, while 0 and 1 do not.
            playing = playState >= 2;
            LogUtils.debug(TAG, "onPlayStateChanged-->playState="+playState);

            // A pending authorization counts as resolved only when the state reaches 3 or 0, at
            // which point the panel's auth state is set to false; any other state leaves it
            // pending.
            if (authPending) {
                if (playState == 3 || playState == 0) {
                    authPending = false;
                    if (musicPlayPanel != null) {
                        musicPlayPanel.setMusicAppAuthState(false);
                    }
                }
            }

            if (musicPlayPanel != null) {
                musicPlayPanel.onPlayStateChanged(playState);
            }
            if (listView != null) {
                listView.onPlayStateChanged(playState);
            }
        }

        @Override
        public void onPlayControlChanged(int playctlType, String appPackage) {
            LogUtils.debug(TAG, "onMusicAppChanged-->playControlType=" + playctlType
                    + ",packageName=" + appPackage);
            // Computed before the fields are overwritten because it compares against the previous
            // values. Example: previous (1, "a") with incoming (1, "a") is the same package and
            // keeps authPending; incoming (2, "a"), or an empty package, counts as different and
            // clears it.
            boolean isSamePackage = playControlType == playctlType &&
                    !TextUtils.isEmpty(appPackage) && appPackage.equals(packageName);
            playControlType = playctlType;
            packageName = appPackage;

            if (musicPlayPanel != null) {
                musicPlayPanel.onMusicAppChanged(playctlType, appPackage);
                musicPlayPanel.setSupportEvent(MusicWidgetManager.getInstance().getSupportEvent(),
                        "MusicWidgetMixFlipActivity$" + "onMusicAppChanged");
                musicPlayPanel.setLoopMode(MusicWidgetManager.getInstance().getLoopMode());
                musicPlayPanel.setFavorite(MusicWidgetManager.getInstance().isFavorite(),
                        "MusicWidgetMixFlipActivity$onMusicAppChanged");
            }

            if (!isSamePackage) {
                authPending = false;
            }

            if (listView != null) {
                listView.updateAccountType(playctlType, appPackage);
            }
        }

        @Override
        public void onSongInfoChanged(String uri, String musicName, String artist,
                                             int playMode, int mediaSupportFlags) {
            LogUtils.debug(TAG, "onMusicInfoChanged-->trackName=" + musicName
                    + ",artistName=" + artist);
            // While authorization is pending, a track update is dropped entirely, including lyrics
            // scheduling and list handling.
            if (authPending) {
                return;
            }

            // Debounces the lyrics request: each accepted track change restarts a 1000 ms timer.
            // For example, three changes 200 ms apart produce one requestLrcPath about 1 s after
            // the last one.
            if (handler != null) {
                handler.removeMessages(MSG_DO_CHECK_INFO);
                handler.sendEmptyMessageDelayed(MSG_DO_CHECK_INFO, 1000);
            }

            if (musicPlayPanel != null) {
                musicPlayPanel.onMusicInfoChanged(uri, musicName, artist);
                musicPlayPanel.setFavorite(
                        MusicWidgetManager.getInstance().isFavorite(),
                        "MusicWidgetMixFlipActivity$onMusicInfoChanged");
            }

            // FlipActivity.this.playMode is the field, and the bare playMode is the parameter that
            // shadows it. A change in play mode or in media support flags rereads supported events
            // from the manager, and if both changed, setSupportEvent runs twice.
            if (FlipActivity.this.playMode != playMode) {
                if (musicPlayPanel != null) {
                    musicPlayPanel.setSupportEvent(
                            MusicWidgetManager.getInstance().getSupportEvent(),
                            "MusicWidgetMixFlipActivity" + "$onMusicInfoChanged");
                }
                FlipActivity.this.playMode = playMode;
            }
            if (supportFlags != mediaSupportFlags) {
                if (musicPlayPanel != null) {
                    musicPlayPanel.setSupportEvent(
                            MusicWidgetManager.getInstance().getSupportEvent(),
                            "MusicWidgetMixFlipActivity" + "$onMusicInfoChanged");
                }
                supportFlags = mediaSupportFlags;
            }

            // A visible list view is paused on every accepted track change.
            if (listView != null) {
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.onPause();
                }
            }
        }

        @Override
        public void onLrcPathChanged(String lrcPath, String audioId) {
            if (handler != null) {
                handler.removeMessages(MSG_DO_CHECK_INFO);
            }
            if (musicPlayPanel != null) {
                musicPlayPanel.onLrcChanged(false, lrcPath, audioId,
                        "MusicWidgetMixFlipActivity-onLrcChanged");
            }
        }

        @Override
        public void onFavoriteChanged(boolean isLiked) {
            if (musicPlayPanel != null) {
                musicPlayPanel.setFavorite(isLiked,
                        "MusicWidgetMixFlipActivity$onFavoriteStateChanged");
            }
        }

        @Override
        public void onLoopModeChanged(int loopMode) {
            if (musicPlayPanel != null) {
                musicPlayPanel.setLoopMode(loopMode);
            }
        }

        @Override
        public void onVipStateChanged(int vipState) {
            LogUtils.debug(TAG, "onVipStateChanged-->vipState=" + vipState);
        }

        @Override
        public void onServiceRelease() {
            MusicWidgetManager.getInstance().stopMusicServiceOnly(context);
        }

        @Override
        public void onMusicError(int errorType) {
            LogUtils.debug(TAG, "onPlayError errorType = " + errorType);
            // Handling is posted to the main thread before any view is touched.
            MainThreadUtils.runOnMainThread(() -> handlePlayError(errorType));
        }

        // The list view sees every error. Codes 4249 or 4096 clear authPending, and 4098 or 4099
        // set it; any other code leaves it unchanged, and the panel hears the new value only in
        // those four cases.
        private void handlePlayError(int errorType) {
            if (listView != null) {
                listView.onPlayError(errorType);
            }
            if (errorType == 4249 || errorType == 4096) {
                authPending = false;
                if (musicPlayPanel != null) {
                    musicPlayPanel.setMusicAppAuthState(authPending);
                }
            } else if (errorType == 4098 || errorType == 4099) {
                authPending = true;
                if (musicPlayPanel != null) {
                    musicPlayPanel.setMusicAppAuthState(authPending);
                }
            }
        }
    };

    /**
     * Bridges list requests to the manager. Pages are fetched by list type and offset, and a
     * tapped item is reported to two analytics events before it is played by id.
     */
    private FlipMusicListView.ListEventListener listListener = new FlipMusicListView.ListEventListener() {

        @Override
        public void requestSongs(int listType, int offset) {
            MusicWidgetManager.getInstance().getSongList(context, listType, offset);
        }

        @Override
        public void notifyItemAction(int listType, int playId) {
            LogUtils.debug(TAG, "onPlay: listType=" + listType + ",musicIndex=" + playId);
            // listView is non-null here because this listener is attached only to list views
            // created in showListView.
            DataCollectUtils.reportMusicPanelListContentClickEvent(playControlType, listView.getListType(), "s_list",
                    "flip");
            DataCollectUtils.reportPannelMusicListClickEvent("flip", playControlType,
                    "s_list", listType);
            MusicWidgetManager.getInstance().playMusicWithId(context, listType, playId);
        }
    };

    /**
     * Each call builds a fresh list view that replaces the field, and sets its dark mode, list
     * type, page origin and current playing state before the dialog exists. The panel's app
     * selector, marquee and talkback are quieted before the dialog opens.
     */
    private void showListView(int listType) {
        DataCollectUtils.reportPannelMusicListExposureEvent("flip", playControlType, listType);
        String dialogTitle;
        listView = new FlipMusicListView(context);
        listView.setListener(listListener);
        boolean darkMode = DeviceSettingsUtils.isNightModeUsed(context);

        listView.setDarkMode(darkMode);
        LogUtils.debug(TAG, "showListView listType = " + listType);
        listView.updateListType(listType, DeviceSettingsUtils.isNightModeUsed(context));
        listView.setPageFrom("panel");
        listView.setPlayingState(playing);
        musicPlayPanel.dismissAppSelectView(false);
        musicPlayPanel.setMarqueeState(false, 350L);
        musicPlayPanel.hideTalkBack();
        // Title by list type: 1 is the current playlist and 2 is favorites. 3 is local when
        // playControlType is 3 and downloads otherwise. Any other type gets an empty title.
        switch (listType) {
            case 1:
                dialogTitle = context.getResources().getString(R.string.title_current_playlist);
                break;
            case 2:
                dialogTitle = context.getResources().getString(R.string.title_favorites_playlist);
                break;
            case 3:
                if (playControlType == 3) {
                    dialogTitle =
                            context.getResources().getString(R.string.title_local_playlist);
                } else {
                    dialogTitle =
                            context.getResources().getString(R.string.title_download_playlist);
                }
                break;
            default:
                dialogTitle = "";
        }
        if (context == null) {
            return;
        }
        // A dialog still open from an earlier call is cancelled before the new one replaces it, so
        // at most one list dialog is held.
        AlertDialog alertDialog = dialog;
        if (alertDialog != null) {
            alertDialog.cancel();
            dialog = null;
        }
        AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(context, 51314692));
        builder.setTitle(dialogTitle);
        builder.setView(listView);
        // The close button reports a cancel event with the list type, then dismisses the dialog
        // and clears the field.
        builder.setNegativeButton(
                getResources().getString(R.string.text_dialog_close),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        DataCollectUtils.reportPannelMusicListClickEvent("flip",
                                playControlType, "cancel", listType);
                        dialog.dismiss();
                        dialog.cancel();
                        dialog = null;
                    }
                });
        dialog = builder.create();
        dialog.show();
        // After showing, the dialog window's title is replaced with the open-card tip string.
        dialog.getWindow()
                .setTitle(getResources().getString(R.string.text_description_open_card_tip));
    }

    /**
     * The cold-start capture is removed directly before the handler is cleared;
     * removeCallbacksAndMessages then drops pending messages, and once handler is null the handler
     * no longer forwards messages to the activity. Any exception in teardown is logged so
     * destruction continues.
     */
    private void releaseView() {
        // All teardown steps share one try block, so an exception in one step skips every step
        // after it.
        try {
            if (handler != null) {
                handler.removeMessages(MSG_REMOVE_CAPTURE_ACTIVITY);
                removeCaptureForColdStart();
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            MusicWidgetManager.getInstance().removeListener(musicManagerListener);
            context.getContentResolver().unregisterContentObserver(styleObserver);
            context.unregisterReceiver(serviceReceiver);
            if (listView != null) {
                listView.release();
            }
            musicPlayPanel.releaseView();
            listListener = null;
        } catch (Exception e) {
            LogUtils.debug(TAG, "releaseView error = " + e.toString(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onMusicCardStateChanged(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onMusicCardStateChanged(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseView();
    }

    // Asks the system activity manager, via reflection, to capture this activity for cold start.
    private void captureActivityForColdStart() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // getService is looked up as a static method declared on the ActivityManager runtime
            // class and called with no arguments; its result is the target of the capture call.
            Object mIActivityManager = invokeStaticMethod(am.getClass(), "getService", null, (Object[]) null);
            LogUtils.debug(TAG, "captureActivityForColdStart, mIActivityManager=" + mIActivityManager);
            if (mIActivityManager != null) {
                // The capture call passes this package and this activity's class name. Only the
                // three reflective exceptions are caught and logged.
                invokeMethod(mIActivityManager, "captureActivityForColdStart",
                        new Class[] {String.class, String.class},
                        getPackageName(), FlipActivity.class.getName());
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LogUtils.error(TAG, " captureActivityForColdStart = " + e.getMessage());
        }
    }

    private void removeCaptureForColdStart() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        try {
            Object mIActivityManager = invokeStaticMethod(am.getClass(), "getService", null, (Object[]) null);
            LogUtils.debug(TAG, "removeCaptureDataForColdStart, mIActivityManager=" + mIActivityManager);
            if (mIActivityManager != null) {
                // Removal is keyed by package name only, with no activity name.
                invokeMethod(mIActivityManager, "removeCaptureDataForColdStart",
                        new Class[] {String.class}, getPackageName());
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LogUtils.error(TAG, " removeCaptureDataForColdStart = " + e.getMessage());
        }
    }

    /**
     * Finds a method declared on clas itself rather than inherited, makes it accessible and
     * invokes it with a null receiver. A null argsType matches a method with no parameters.
     */
    public static Object invokeStaticMethod(Class<?> clas, String methodName, Class<?>[] argsType,
            Object... args)
            throws NoSuchMethodException, SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        Method m = clas.getDeclaredMethod(methodName, argsType);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    /**
     * Same as invokeStaticMethod but for an instance method, resolved on the runtime class of cls;
     * a method declared only on a superclass is not found and raises NoSuchMethodException.
     */
    public static Object invokeMethod(Object cls, String methodName, Class<?>[] argsType,
            Object... args)
            throws NoSuchMethodException, SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        Method m = cls.getClass().getDeclaredMethod(methodName, argsType);
        m.setAccessible(true);
        return m.invoke(cls, args);
    }
}
