/*
 * Hosts the landscape music card: it inflates a layout holding the play panel, a song list page
 * and a settings page, then feeds MusicWidgetManager callbacks into those child views. The
 * listener callbacks and the UI handlers share the current app type and package, the play state
 * and the authorization flag. A handler on the main looper runs three jobs: a delayed lyric
 * request, a style reload triggered by a settings observer, and a user-activity ping. Two shared
 * animators slide the list or settings page over the play panel. Horizontal drags on the card
 * become EventBus dismiss events. Construction registers the receiver, observer and manager
 * listener, initLazyLayout must run before the control panel exists, and releaseView undoes those
 * registrations.
 */
package com.vivo.musicwidgetmix.view.steep.cardview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Outline;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.event.CardSlideEvent;
import com.vivo.musicwidgetmix.event.RemoveCardEvent;
import com.vivo.musicwidgetmix.event.SlideToRightToDismissEvent;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DensityUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.ReflectUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.view.steep.MusicControlPanelView;
import com.vivo.musicwidgetmix.view.steep.cardview.blur.MusicCardLandHelper;
import com.vivo.musicwidgetmix.view.steep.cardview.list.MusicListView;
import com.vivo.musicwidgetmix.view.steep.cardview.setting.SettingsMainViewLand;

import org.greenrobot.eventbus.EventBus;

/**
 * The constructor builds and registers everything, so a live instance holds a broadcast receiver,
 * a settings observer and a manager listener until releaseView runs.
 */
public class MusicPlayPanelContainerLand extends RelativeLayout {
    private static final String TAG = "MusicPlayPanelContainerLand";

    /**
     * The view types choose which overlay the shared open and close animators move;
     * currentAnimViewType holds one of these values, or 0 before any overlay has been shown.
     */
    private static final int VIEW_TYPE_MUSIC_LIST = 1;
    private static final int VIEW_TYPE_MUSIC_SETTINGS = 2;

    /**
     * The message codes below are dispatched by handleMessage through LandHandler.
     */
    private static final int MESSAGE_AUTO_GET_LRC = 101;
    private static final int MESSAGE_REFRESH_STYLE_DATA = 102;
    private static final int MESSAGE_REFRESH_SCREEN_OFF_TIME = 103;

    /**
     * Stays null until initLazyLayout runs, which is why every use in the listener callbacks
     * checks it first.
     */
    public MusicControlPanelView mMusicControlPanelView;
    private LayoutInflater mInflater;
    private View touchView;
    // 音乐卡片container
    private RelativeLayout musicContainer;
    // 播放页面
    private MusicPlayPanelLand mMusicPlayPanelLand;
    // 列表页面
    private MusicListView mMusicListView;
    // 设置页面
    private SettingsMainViewLand mSettingView;

    private Context mContext;
    private LandHandler mHandler;

    /**
     * The defaults below are overwritten in initMusicManager from the last app that was
     * controlled.
     */
    private int mPlayControlType = 0;
    private int mMusicType = 1;
    /**
     * Compared with each incoming superEvent so that the play panel re-reads support flags only
     * when the value changes.
     */
    private int mSupportEvent = 7;
    private String mPackageName = "com.android.bbkmusic";
    /**
     * Set by error codes 4098 and 4099 and cleared by codes 4249 and 4096, by play state 3 or 0,
     * or by a switch to another app; while it is true, navigation opens the auth view and song
     * info updates are ignored.
     */
    private boolean isAppNotAuth = false;

    /**
     * Static, so it is shared by all instances; it holds the style captured when settings open so
     * the exit report can compare it with the style at close, and releaseView clears it.
     */
    private static SteepMusicStyleData.StyleData showData;
    /**
     * Loaded from settings in initViews and replaced by each style refresh; getContainerBundle and
     * showListView dereference it directly.
     */
    private SteepMusicStyleData.StyleData musicStyleData = null;
    private ContentObserver mMusicStyleObserver = null;

    private MusicCardLandHelper.SpringDriver mSmoothAnimatorHelper;

    /**
     * The two animators are reused for both overlays, and currentAnimViewType tells them which
     * overlay to move.
     */
    private ValueAnimator openAnimator;  // 打开动画
    private ValueAnimator closeAnimator; // 关闭动画
    private int currentAnimViewType = 0; // 动画是哪个 view
    private boolean isPlaying = false;

    private boolean mIsScreenOn = true;

    /**
     * Handles only the two actions registered in initMusicManager; an intent with no action is
     * dropped, and any exception thrown by the manager is logged, not rethrown.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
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
            } catch (Exception e) {
                LogUtils.debug(TAG, "onReceive error:", e);
            }
        }
    };

    /**
     * Forwards clicks on the list page to playback, to opening the app or to closing the list, and
     * reports each click with the list type and "landscape".
     */
    private MusicListView.MusicListListener onListListener = new MusicListView.MusicListListener() {
        @Override
        public void onSongClick(int listType, int musicIndex) {
            LogUtils.debug(TAG, "onPlay: listType=" + listType + ",musicIndex=" + musicIndex);
            DataCollectUtils.reportMusicPanelListContentClickEvent(mPlayControlType, mMusicListView.getListType(), "s_list", "landscape");
            MusicWidgetManager.getInstance().playMusicWithId(mContext, listType, musicIndex);
        }

        @Override
        public void onPanelClick(String from) {
            LogUtils.debug(TAG, "musicListView:onEnterMusic:from=" + from);
            DataCollectUtils.reportMusicPanelListContentClickEvent(mPlayControlType, mMusicListView.getListType(), "m_source", "landscape");
            // An unauthorized app is not opened: the card hides, the auth view is shown, and the
            // keyguard is asked to dismiss if it is locked so the auth view can be reached.
            if (isAppNotAuth) {
                MusicWidgetManager.getInstance().hideMusicCardFallback(mContext, "music_panel_land");
                MusicWidgetManager.getInstance().showAuthView(mContext);
                if (AppUtils2.isKeyguardLocked3(mContext)) {
                    AppUtils.sendDismissKeyguardBroadcast(mContext);
                }
            } else {
                entryMusic(from);
            }
        }

        @Override
        public void onBackClick() {
            hideListView();
        }

        @Override
        public void loadSongs(int listType, int musicId) {
            MusicWidgetManager.getInstance().getSongList(mContext, listType, musicId);
        }
    };

    private boolean hasLazyInit = false;

    /**
     * Bridges manager events to the child views; every child is null-checked because some
     * callbacks can arrive before the views or the lazy control panel exist.
     */
    private MusicWidgetManager.MusicWidgetListener musicWidgetEventListener = new MusicWidgetManager.MusicWidgetListener() {
        @Override
        public void onUnbind() {
            LogUtils.debug(TAG, "==onRecheckInfo==");
            String packageName = AppUtils.getLastPlayControlPkg(mContext);
            int playControlType = AppUtils.getPlayControlType(mContext);
            mPackageName = packageName;
            mPlayControlType = playControlType;
            MusicWidgetManager.getInstance().init(mContext, playControlType, packageName);
        }

        @Override
        public void onPlayControlChanged(int playControlType, String packageName) {
            LogUtils.debug(TAG, "onMusicAppChanged-->playControlType=" + playControlType +
                    ",packageName=" + packageName);
            // Only the same control type with an equal, non-empty package counts as the same app,
            // and this is worked out before the fields are overwritten below.
            boolean isSameApp = false;
            if (mPlayControlType == playControlType && !TextUtils.isEmpty(packageName)) {
                if (packageName.equals(mPackageName)) {
                    isSameApp = true;
                }
            }
            mPlayControlType = playControlType;
            mPackageName = packageName;
            // The new app's support flags, loop mode, favorite and VIP state are pulled again from
            // the manager, because the values the panel holds belong to the previous app.
            if (mMusicPlayPanelLand != null) {
                mMusicPlayPanelLand.onMusicAppChanged(playControlType, packageName);
                if (mMusicControlPanelView != null) {
                    mMusicControlPanelView.setMusicAppInfo(playControlType, packageName);
                }
                mMusicPlayPanelLand.setSupportEvent(MusicWidgetManager.getInstance().getSupportEvent());
                mMusicPlayPanelLand.setLoopMode(MusicWidgetManager.getInstance().getLoopMode());
                mMusicPlayPanelLand.setFavorite(MusicWidgetManager.getInstance().isFavorite(), "MusicPlayPanelContainerLand$onMusicAppChanged");
                mMusicPlayPanelLand.onVipStateChanged(MusicWidgetManager.getInstance().getVipState());
            }
            if (mSettingView != null) {
                mSettingView.onMusicAppChanged();
            }
            // A switch to another app clears the unauthorized flag, so the previous app's auth
            // failure does not block the new one.
            if (!isSameApp) {
                isAppNotAuth = false;
            }
            if (mMusicListView != null) {
                mMusicListView.setMusicType(playControlType, packageName);
            }
        }

        @Override
        public void onPlayStateChanged(int state) {
            // States of 2 and above count as playing; for example, state 3 gives true and state 1
            // gives false.
            isPlaying = state >= 2;
            if (mMusicControlPanelView != null) {
                mMusicControlPanelView.setIsPlayingForCard(isPlaying, false);
            }
            LogUtils.debug(TAG, "onPlayStateChanged-->playState=" + state);
            // Play state 3 or 0 arriving while the app is marked unauthorized clears the flag and
            // updates the panel's auth display.
            if (isAppNotAuth && (state == 3 || state == 0)) {
                isAppNotAuth = false;
                if (mMusicPlayPanelLand != null) {
                    mMusicPlayPanelLand.setMusicAppAuthState(isAppNotAuth);
                }
            }
            if (mMusicPlayPanelLand != null) {
                mMusicPlayPanelLand.onPlayStateChanged(state);
            }
            if (mSettingView != null) {
                mSettingView.onPlayStateChanged();
            }
            if (mMusicListView != null) {
                mMusicListView.onPlayStateChanged(state);
            }
        }

        @Override
        public void onSongInfoChanged(String albumPath, String title, String artist, int musicType, int superEvent) {
            LogUtils.debug(TAG, "onMusicInfoChanged-->trackName=" + title + ",artistName=" + artist);
            // While the app is unauthorized, song info changes are dropped completely, including
            // the lyric request.
            if (!isAppNotAuth) {
                if (mHandler != null) {
                    // Each change cancels any pending lyric request and schedules a new one for
                    // 1000 ms later, so several track changes within a second end in a single
                    // requestLrcPath call.
                    mHandler.removeMessages(MESSAGE_AUTO_GET_LRC);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_AUTO_GET_LRC, 1000);
                }
                if (mMusicPlayPanelLand != null) {
                    mMusicPlayPanelLand.onMusicInfoChanged(albumPath, title, artist);
                    mMusicPlayPanelLand.setFavorite(MusicWidgetManager.getInstance().isFavorite(), "MusicPlayPanelContainerLand$onMusicInfoChanged");
                }
                // The support flags are re-read from the manager, not taken from the arguments,
                // whenever musicType or superEvent differs from the last value seen; the stored
                // values are updated afterwards.
                if (mMusicType != musicType) {
                    if (mMusicPlayPanelLand != null) {
                        mMusicPlayPanelLand.setSupportEvent(MusicWidgetManager.getInstance().getSupportEvent());
                    }
                    mMusicType = musicType;
                }
                if (mSupportEvent != superEvent) {
                    if (mMusicPlayPanelLand != null) {
                        mMusicPlayPanelLand.setSupportEvent(MusicWidgetManager.getInstance().getSupportEvent());
                    }
                    mSupportEvent = superEvent;
                }
                // The list is paused only while it is on screen.
                if (mMusicListView != null && mMusicListView.getVisibility() == VISIBLE) {
                    mMusicListView.pauseList();
                }
            }
        }

        @Override
        public void onLrcPathChanged(String lrcPath, String title) {
            // A lyric path has arrived, so the delayed automatic request queued by
            // onSongInfoChanged is no longer needed.
            if (mHandler != null) {
                mHandler.removeMessages(MESSAGE_AUTO_GET_LRC);
            }
            if (mMusicPlayPanelLand != null) {
                mMusicPlayPanelLand.onLrcChanged(false, lrcPath, title, "MusicPlayPanelContainerLand-onLrcChanged");
            }
        }

        @Override
        public void onFavoriteChanged(boolean isFavorite) {
            if (mMusicPlayPanelLand != null) {
                mMusicPlayPanelLand.setFavorite(isFavorite, "MusicPlayPanelContainerLand$onFavoriteStateChanged");
            }
        }

        @Override
        public void onLoopModeChanged(int loopMode) {
            if (mMusicPlayPanelLand != null) {
                mMusicPlayPanelLand.setLoopMode(loopMode);
            }
        }

        @Override
        public void onSongListChanged(MusicData.MusicList musicList) {
            // The list view receives whatever the manager loaded, including results of loadSongs
            // requests from the list.
            if (mMusicListView != null) {
                mMusicListView.setData(musicList);
            }

        }

        @Override
        public void onVipStateChanged(int vipState) {
            LogUtils.debug(TAG, "onVipStateChanged-->vipState=" + vipState);
            if (mMusicPlayPanelLand != null) {
                mMusicPlayPanelLand.onVipStateChanged(vipState);
            }
        }

        @Override
        public void onMusicError(int errorCode) {
            LogUtils.debug(TAG, "onPlayError errorType = " + errorCode);
            // Handling is moved onto the main thread through MainThreadUtils because it changes
            // view state.
            MainThreadUtils.runOnMainThread(() -> handlePlayError(errorCode));
        }

        private void handlePlayError(int errorCode) {
            if (mMusicListView != null) {
                mMusicListView.onPlayError(errorCode);
            }
            // Only these four codes change the auth flag; any other code is only passed on to the
            // list view.
            if (errorCode == 4098 || errorCode == 4099) {
                // app在微件未授权
                isAppNotAuth = true;
                if (mMusicPlayPanelLand != null) {
                    mMusicPlayPanelLand.setMusicAppAuthState(isAppNotAuth);
                }
            } else if (errorCode == 4249 || errorCode == 4096) {
                isAppNotAuth = false;
                if (mMusicPlayPanelLand != null) {
                    mMusicPlayPanelLand.setMusicAppAuthState(isAppNotAuth);
                }
            }
        }

        // Stops only the music service; the container's listeners stay registered.
        @Override
        public void onServiceRelease() {
            MusicWidgetManager.getInstance().stopMusicServiceOnly(MainApplication.getInstance());
        }

        @Override
        public void onStartBind() {
            LogUtils.debug(TAG, "onRebindService");
            MusicWidgetManager.getInstance().startMusicService(MainApplication.getInstance());
        }
    };

    /**
     * Delegates with no attributes, so every path goes through the density-context constructor
     * below.
     */
    public MusicPlayPanelContainerLand(Context context) {
        this(context, null);
    }

    public MusicPlayPanelContainerLand(Context context, AttributeSet attrs) {
        // The context is wrapped by createDensityContext both for the superclass and for mContext,
        // so inflation and later resource lookups use the same wrapped context.
        super(DisplayUtils.createDensityContext(context), attrs);
        mContext = DisplayUtils.createDensityContext(context);
        // The handler is created before initViews because the touch listener and the content
        // observer built there both use mHandler.
        mHandler = new LandHandler(this, mContext.getMainLooper());
        initViews();
    }

    /**
     * Routes messages back to the container; the container is passed in through the WeakHandler
     * base class.
     */
    private static class LandHandler extends WeakHandler {

        LandHandler(MusicPlayPanelContainerLand reference, Looper looper) {
            super(reference, looper);
        }

        @Override
        protected void handleMessage(Message msg, Object reference) {
            dispatchToPanel(msg, (MusicPlayPanelContainerLand) reference);
        }

        /**
         * The base class handles the message first; the container's handler runs only when the
         * reference is still non-null.
         */
        protected void dispatchToPanel(Message msg, MusicPlayPanelContainerLand reference) {
            super.handleMessage(msg, reference);
            if (reference != null) {
                reference.handleMessage(msg);
            }
        }
    }

    /**
     * Runs on the main looper; messages posted after releaseView never arrive because releaseView
     * clears the queue and drops the handler.
     */
    private void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MESSAGE_AUTO_GET_LRC:
                if (mHandler != null) {
                    // Removes any further queued copies so one lyric request goes out, even if
                    // several messages were queued.
                    mHandler.removeMessages(MESSAGE_AUTO_GET_LRC);
                }
                MusicWidgetManager.getInstance().requestLrcPath();
                break;
            case MESSAGE_REFRESH_STYLE_DATA:
                // Re-reads the whole style from settings and pushes it to every child view.
                setMusicStyleData(DeviceSettingsUtils.getSettingsStyleData(mContext));
                break;
            case MESSAGE_REFRESH_SCREEN_OFF_TIME:
                // sendUserActivity runs on the thread pool with the uptime taken when the task
                // runs, keeping settings work off the main thread.
                ThreadPoolManager.getInstance().execute(() -> {
                    DeviceSettingsUtils.sendUserActivity(mContext, SystemClock.uptimeMillis());
                });
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: views are inflated and found first, the observer and style come next,
     * initAnimator needs musicContainer, and initMusicManager seeds mMusicPlayPanelLand.
     */
    private void initViews() {
        LogUtils.debug(TAG, "initViews");
        mInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View containerView = mInflater.inflate(R.layout.music_card_container_land, this);
        ReflectUtils.callMethod(containerView, "setNightMode", 0);
        touchView = containerView.findViewById(R.id.touch_view);
        // While the keyguard is locked, each touch event pushes the user-activity ping 300 ms
        // later, so a continuous gesture produces one ping after it ends; returning false lets the
        // touch continue to the views beneath.
        touchView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                LogUtils.debug(TAG, "event:" + event.getAction());
                if (AppUtils2.isKeyguardLocked3(mContext) && mHandler != null) {
                    mHandler.removeMessages(MESSAGE_REFRESH_SCREEN_OFF_TIME);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_SCREEN_OFF_TIME, 300);
                }
                return false;
            }
        });

        musicContainer = (RelativeLayout) containerView.findViewById(R.id.music_container);
        // Each outline is a rounded rect with a 17 dp radius; clipping is turned off here but
        // turned on again in initAnimator, so the container ends up clipped.
        musicContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DisplayUtils.dp2px(17.0f));
            }
        });
        musicContainer.setClipToOutline(false);

        mSettingView = (SettingsMainViewLand) containerView.findViewById(R.id.view_setting);
        mSettingView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DisplayUtils.dp2px(17.0f));
            }
        });
        mSettingView.setClipToOutline(true);
        // Closing settings also queues a style reload, because the user may have changed the style
        // while the settings page was open.
        mSettingView.setListener(new SettingsMainViewLand.BackPressListener() {
            @Override
            public void onBackPress(SteepMusicStyleData.StyleData data) {
                hideSettingView();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MESSAGE_REFRESH_STYLE_DATA);
                }
            }
        });

        // 播放界面
        mMusicPlayPanelLand = (MusicPlayPanelLand) containerView.findViewById(R.id.view_music_playpanel);
        mMusicPlayPanelLand.setListener(new MusicPlayPanelLand.OnPlayerActionListener() {
            @Override
            public void onNavigate(String from) {
                LogUtils.debug(TAG, "musicPlayPanel:onEnterMusic:from=" + from);
                if (isAppNotAuth) {
                    MusicWidgetManager.getInstance().hideMusicCardFallback(mContext, "music_panel_land");
                    MusicWidgetManager.getInstance().showAuthView(mContext);
                    if (AppUtils2.isKeyguardLocked3(mContext)) {
                        AppUtils.sendDismissKeyguardBroadcast(mContext);
                    }
                } else {
                    entryMusic(from);
                }
            }

            @Override
            public void onSettingClick() {
                showSettingView();
                if (mSettingView != null) {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("easy_transfer_support_music", Context.MODE_PRIVATE);
                    boolean easyTransferEnd = sharedPreferences.getBoolean("easy_transfer_end", false);
                    if (easyTransferEnd) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("easy_transfer_end", false);
                        editor.apply();
                        mSettingView.refreshStyleView();
                    } else {
                        mSettingView.initPlayPauseShape();
                        mSettingView.initStyleColorSelectView();
                    }
                }
            }

            @Override
            public void onListClick(int listType) {
                showListView(listType);
            }

            // The play panel counts as interactive only when neither the list nor the settings
            // overlay is visible; a null overlay counts as not visible.
            @Override
            public boolean isInteractive() {
                return (mMusicListView == null || mMusicListView.getVisibility() != VISIBLE)
                        && (mSettingView == null || mSettingView.getVisibility() != VISIBLE);
            }
        });

        // 列表界面
        mMusicListView = (MusicListView) containerView.findViewById(R.id.view_list);
        mMusicListView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DisplayUtils.dp2px(17.0f));
            }
        });
        mMusicListView.setClipToOutline(true);
        mMusicListView.setListener(onListListener);

        // Built on mHandler, so onChange is delivered on the main looper; it only queues a style
        // reload, and repeated changes each queue one.
        mMusicStyleObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                LogUtils.debug(TAG, "MusicStyleObserver onChange");
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MESSAGE_REFRESH_STYLE_DATA);
                }
            }
        };
        // notifyForDescendants is true, so changes under descendant URIs of this settings key also
        // trigger the observer.
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                "musicwidgetmix_steep_style_data"), true, mMusicStyleObserver);
        // The first style is read once here; later updates come only through
        // MESSAGE_REFRESH_STYLE_DATA.
        musicStyleData = DeviceSettingsUtils.getSettingsStyleData(mContext);
        mMusicListView.setDarkMode(musicStyleData.isDarkMode());

        initAnimator();
        initMusicManager();
    }

    // 获取当前播放状态和样式信息
    public Bundle getContainerBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPlaying", isPlaying);
        bundle.putBoolean("isDarkMode", musicStyleData.isDarkMode());
        bundle.putInt("buttonSize", musicStyleData.getButtonSize());
        bundle.putInt("buttonStyle", musicStyleData.getButtonStyle());
        bundle.putString("buttonColor", musicStyleData.getCustomColor().getRightColor());
        return bundle;
    }

    /**
     * Replaces the stored style and pushes it to the list, play panel and settings; the control
     * panel gets it only after initLazyLayout has created it.
     */
    private void setMusicStyleData(SteepMusicStyleData.StyleData styleData) {
        musicStyleData = styleData;
        mMusicListView.setDarkMode(musicStyleData.isDarkMode());
        mMusicPlayPanelLand.setMusicStyleData(musicStyleData);
        mSettingView.refreshColorPreView(musicStyleData);
        mSettingView.isRefreshBgColor();
        if (mMusicControlPanelView != null) {
            mMusicControlPanelView.setMusicStyleData(musicStyleData);
        }
    }

    /**
     * Registers the receiver, restores the last app, falling back to the default package when none
     * is stored, initializes the manager, then seeds the panel with the manager's current
     * favorite, loop and VIP state.
     */
    private void initMusicManager() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND");
        filter.addAction("vivo.intent.action.MUSIC_WIDGET_PACKAGE_REMOVE");
        mContext.registerReceiver(mRefreshReceiver, filter);
        mPackageName = AppUtils.getLastPlayControlPkg(mContext);
        if (mPackageName == null) {
            mPackageName = "com.android.bbkmusic";
        }
        mPlayControlType = AppUtils.getPlayControlType(mContext);
        LogUtils.debug(TAG, "initMusicManager-->packageName=" + mPackageName +
                ",playControlType=" + mPlayControlType);
        MusicWidgetManager.getInstance().init(mContext, mPlayControlType, mPackageName);
        // The listener is added after init, and the seeding below reads the manager's values
        // directly, so the panel starts with current state even if no callback fires.
        MusicWidgetManager.getInstance().addListener(musicWidgetEventListener);
        if (mMusicPlayPanelLand != null) {
            mMusicPlayPanelLand.setFavorite(MusicWidgetManager.getInstance().isFavorite(), "MusicPlayPanelContainerLand$initMusicManager");
        }
        if (mMusicPlayPanelLand != null) {
            mMusicPlayPanelLand.setLoopMode(MusicWidgetManager.getInstance().getLoopMode());
        }
        if (mMusicPlayPanelLand != null) {
            mMusicPlayPanelLand.onVipStateChanged(MusicWidgetManager.getInstance().getVipState());
        }
        // The auth flag starts as the negation of the manager's current auth check.
        isAppNotAuth = !MusicWidgetManager.getInstance().isAppAuth();
    }

    /**
     * Hiding the card closes the settings and list pages at once, without animation; the list
     * exposure is reported before reset, while the list is still visible.
     */
    public void onMusicCardStateChanged(boolean visible) {
        LogUtils.debug(TAG, "onMusicCardStateChanged-->showing = " + visible);
        if (!visible) {
            mSettingView.setVisibility(View.GONE);
            mSettingView.reSetToInit();
            if (mMusicListView != null && mMusicListView.getVisibility() == VISIBLE) {
                DataCollectUtils.reportMusicPanelListExposureEvent(mPlayControlType, mMusicListView.getListType(), mMusicListView.hasSongs(), mMusicListView.getPageFrom(), "landscape");
            }
            mMusicListView.reset();
            mMusicListView.setVisibility(View.GONE);
        }
        mMusicPlayPanelLand.onMusicCardStateChanged(visible);
        // The track name is set focused on every state change, whether the card is shown or
        // hidden.
        mMusicPlayPanelLand.setIsTrackNameFocused(true);
    }

    /**
     * The body runs only on the first call; later calls just set hasLazyInit again, so the control
     * panel is looked up and configured once.
     */
    public void initLazyLayout() {
        if (!hasLazyInit) {
            mMusicControlPanelView = (MusicControlPanelView) findViewById(R.id.lock_v2_music_control_panel);
            mMusicControlPanelView.initView(1, false, false, false, true);
            mMusicControlPanelView.setTouchListener(null);
            if (mMusicControlPanelView != null) {
                mMusicControlPanelView.setMusicAppInfo(mPlayControlType, mPackageName);
                mMusicControlPanelView.setIsPlayingForCard(isPlaying, false);
            }
        }
        hasLazyInit = true;
    }

    /**
     * The style is captured before opening, so hideSettingView can report both the style at open
     * and the style at close.
     */
    private void showSettingView() {
        LogUtils.debug(TAG, "showSettingView");
        DataCollectUtils.reportMusicPanelSettingExposureEvent("landscape");
        showData = DeviceSettingsUtils.getSettingsStyleData(mContext);
        currentAnimViewType = VIEW_TYPE_MUSIC_SETTINGS;
        // currentAnimViewType must be set before start, because onAnimationStart reads it to
        // choose which overlay to place.
        openAnimator.start();
        mMusicPlayPanelLand.dismissAppSelectView(false);
        mMusicPlayPanelLand.setMarqueeState(false, 350L);
        mMusicPlayPanelLand.hideTalkBack();
    }

    /**
     * The exit report compares the style captured at open with the style stored now; the marquee
     * restarts after 1000 ms.
     */
    private void hideSettingView() {
        LogUtils.debug(TAG, "hideSettingView");
        DataCollectUtils.reportMusicPanelSettingExitEvent(showData, DeviceSettingsUtils.getSettingsStyleData(mContext), "landscape");
        currentAnimViewType = VIEW_TYPE_MUSIC_SETTINGS;
        closeAnimator.start();
        mMusicPlayPanelLand.setMarqueeState(true, 1000L);
        if (mSettingView != null) {
            mSettingView.reSetToInit();
        }
        if (mMusicPlayPanelLand != null) {
            mMusicPlayPanelLand.setSettingTalkBack();
        }
    }

    /**
     * The list type, dark mode, page source and play state are set before the animation starts so
     * the list is ready when it slides in.
     */
    private void showListView(int listType) {
        LogUtils.debug(TAG, "showListView listType = " + listType);
        mMusicListView.setListType(listType, musicStyleData.isDarkMode());
        mMusicListView.setPageFrom("panel");
        mMusicListView.setPlayingState(isPlaying);
        currentAnimViewType = VIEW_TYPE_MUSIC_LIST;
        openAnimator.start();
        mMusicPlayPanelLand.dismissAppSelectView(false);
        mMusicPlayPanelLand.setMarqueeState(false, 350L);
        mMusicPlayPanelLand.hideTalkBack();
    }

    /**
     * The list exposure is reported on close; the list is reset straight away while the close
     * animation is still running.
     */
    private void hideListView() {
        LogUtils.debug(TAG, "hideListView");
        if (mMusicListView != null) {
            DataCollectUtils.reportMusicPanelListExposureEvent(mPlayControlType, mMusicListView.getListType(), mMusicListView.hasSongs(), mMusicListView.getPageFrom(), "landscape");
        }
        currentAnimViewType = VIEW_TYPE_MUSIC_LIST;
        closeAnimator.start();
        mMusicPlayPanelLand.setMarqueeState(true, 1000L);
        mMusicListView.reset();
        // A VIP exposure is reported again only if the VIP layout is visible and the play panel is
        // showing.
        if (mMusicPlayPanelLand.isVipLayoutVisible() && mMusicPlayPanelLand.isViewShowing) {
            LogUtils.debug(TAG, "isVipShowing");
            DataCollectUtils.reportMusicPannelVipExposureEvent(mPlayControlType, "none");
        }
        if (mMusicPlayPanelLand != null) {
            mMusicPlayPanelLand.setListTalkBack();
        }
    }

    /**
     * Both animators write the same formulas: the overlay sits at SLIDE_DISTANCE times (1 - t) and
     * the play panel at TRANSLATION_DISTANCE times t, with t in 0..1.
     */
    private void initAnimator() {
        musicContainer.setClipToOutline(true);
        // The distances are worked in px: at t = 0.5 the overlay sits at 262 dp to the right and
        // the play panel is shifted 50.5 dp to the left.
        final float TRANSLATION_DISTANCE = -DisplayUtils.dp2px(101.0f); // 平移距离（dp）
        final float SLIDE_DISTANCE = DisplayUtils.dp2px(524.0f); // 平移距离（dp）
        // 打开动画参数
        final PathInterpolator INTERPOLATOR_OPEN = new PathInterpolator(0.0f, 0.5f, 0.0f, 1.0f);
        final PathInterpolator INTERPOLATOR_OPEN_MAIN = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
        final PathInterpolator INTERPOLATOR_OPEN_LIST = new PathInterpolator(0.08f, 0.25f, 0.13f, 1.0f);

        // The open animation runs t from 0 to 1 over 500 ms, so the overlay slides in from the
        // right as the panel moves left.
        openAnimator = ValueAnimator.ofFloat(0f, 1f);
        openAnimator.setDuration(500);
        openAnimator.setInterpolator(new PathInterpolator(0.34f, 0.74f, 0.24f, 1.0f));
        openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                // 列表/设置
                if (currentAnimViewType == VIEW_TYPE_MUSIC_LIST) {
                    mMusicListView.setTranslationX(SLIDE_DISTANCE * (1 - t));
                } else if (currentAnimViewType == VIEW_TYPE_MUSIC_SETTINGS) {
                    mSettingView.setTranslationX(SLIDE_DISTANCE * (1 - t));
                }
                // 播放界面左移
                mMusicPlayPanelLand.setTranslationX(TRANSLATION_DISTANCE * t);
            }
        });
        openAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mMusicPlayPanelLand.setAlpha(1f);
                if (currentAnimViewType == VIEW_TYPE_MUSIC_LIST) {
                    mMusicListView.setTranslationX(SLIDE_DISTANCE);
                    mMusicListView.setVisibility(VISIBLE);
                } else if (currentAnimViewType == VIEW_TYPE_MUSIC_SETTINGS) {
                    mSettingView.setTranslationX(SLIDE_DISTANCE);
                    mSettingView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMusicPlayPanelLand.setTranslationX(0f);
                mMusicPlayPanelLand.setAlpha(1f);
                if (currentAnimViewType == VIEW_TYPE_MUSIC_LIST) {
                    mMusicListView.setTranslationX(0f);
                    mMusicListView.setVisibility(VISIBLE);
                } else if (currentAnimViewType == VIEW_TYPE_MUSIC_SETTINGS) {
                    mSettingView.setTranslationX(0f);
                    mSettingView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mMusicPlayPanelLand.setTranslationX(0f);
                mMusicPlayPanelLand.setAlpha(1f);
                if (currentAnimViewType == VIEW_TYPE_MUSIC_LIST) {
                    mMusicListView.setTranslationX(0f);
                    mMusicListView.setVisibility(VISIBLE);
                } else if (currentAnimViewType == VIEW_TYPE_MUSIC_SETTINGS) {
                    mSettingView.setTranslationX(0f);
                    mSettingView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // 关闭动画参数
        final PathInterpolator INTERPOLATOR_CLOSE_COVER = new PathInterpolator(0.44f, 0.35f, 0.43f, 1.0f);
        final LinearInterpolator INTERPOLATOR_OPEN_COVER = new LinearInterpolator();
        final PathInterpolator INTERPOLATOR_OPEN_TXT = new PathInterpolator(0.0f, 0.7f, 0.0f, 1.0f);

        // The close animation runs t from 1 down to 0 over 400 ms: at t = 1 the overlay is at 0
        // and the panel at -101 dp, and at t = 0 the overlay is 524 dp to the right.
        closeAnimator = ValueAnimator.ofFloat(1f, 0f);
        closeAnimator.setDuration(400);
        closeAnimator.setInterpolator(new PathInterpolator(0.4f, 0.0f, 0.31f, 1.0f));
        closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                // 列表/设置
                if (currentAnimViewType == VIEW_TYPE_MUSIC_LIST) {
                    mMusicListView.setTranslationX(SLIDE_DISTANCE * (1 - t));
                } else if (currentAnimViewType == VIEW_TYPE_MUSIC_SETTINGS) {
                    mSettingView.setTranslationX(SLIDE_DISTANCE * (1 - t));
                }
                // 播放界面左移
                mMusicPlayPanelLand.setTranslationX(TRANSLATION_DISTANCE * t);
            }
        });
        closeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (currentAnimViewType == VIEW_TYPE_MUSIC_LIST) {
                    mMusicListView.setTranslationX(0f);
                    mMusicListView.setVisibility(VISIBLE);
                } else if (currentAnimViewType == VIEW_TYPE_MUSIC_SETTINGS) {
                    mSettingView.setTranslationX(0f);
                    mSettingView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMusicPlayPanelLand.setTranslationX(0f);
                mMusicPlayPanelLand.setAlpha(1f);
                if (currentAnimViewType == VIEW_TYPE_MUSIC_LIST) {
                    mMusicListView.setVisibility(GONE);
                } else if (currentAnimViewType == VIEW_TYPE_MUSIC_SETTINGS) {
                    mSettingView.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mMusicPlayPanelLand.setTranslationX(0f);
                mMusicPlayPanelLand.setAlpha(1f);
                if (currentAnimViewType == VIEW_TYPE_MUSIC_LIST) {
                    mMusicListView.setVisibility(GONE);
                } else if (currentAnimViewType == VIEW_TYPE_MUSIC_SETTINGS) {
                    mSettingView.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Back is handled in order: an open list first, then open settings, and otherwise the result
     * of closing the play panel's app selector.
     */
    public boolean onBack() {
        if (mMusicListView.getVisibility() == VISIBLE) {
            hideListView();
            return true;
        } else if (mSettingView.getVisibility() == VISIBLE) {
            hideSettingView();
            return true;
        } else {
            return mMusicPlayPanelLand.dismissAppSelectView(true);
        }
    }

    /**
     * getY includes any translation, and the cast truncates the value to whole pixels.
     */
    public int getMainPanelTop() {
        return (int) musicContainer.getY();
    }

    /**
     * Hides the card, opens the current app by control type and package, and asks the keyguard to
     * dismiss if it is locked.
     */
    private void entryMusic(String from) {
        LogUtils.debug(TAG, "entryMusic:from=" + from);
        MusicWidgetManager.getInstance().hideMusicCardFallback(mContext, "music_panel_land");
        AppUtils.openMusicByType(mContext, mPlayControlType, mPackageName);
        LogUtils.debug(TAG, "entryMusic:1");
        if (AppUtils2.isKeyguardLocked3(mContext)) {
            LogUtils.debug(TAG, "entryMusic:2");
            AppUtils.sendDismissKeyguardBroadcast(mContext);
        }
    }

    /**
     * The handler is cleared and dropped first so no queued message runs against released views;
     * if any step throws, the later steps are skipped and the error is only logged.
     */
    public void releaseView() {
        try {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            openAnimator.cancel();
            closeAnimator.cancel();
            MusicWidgetManager.getInstance().removeListener(musicWidgetEventListener);
            mContext.getContentResolver().unregisterContentObserver(mMusicStyleObserver);
            mContext.unregisterReceiver(mRefreshReceiver);
            if (mMusicListView != null) {
                mMusicListView.release();
            }
            if (mMusicControlPanelView != null) {
                mMusicControlPanelView.releaseView();
            }
            mSettingView.releaseView();
            mMusicPlayPanelLand.releaseView();
            onListListener = null;
            showData = null;
        } catch (Exception e) {
            LogUtils.debug(TAG, "releaseView error = " + e.toString(), e);
        }
    }

    /**
     * The displacement from ACTION_DOWN, in raw screen pixels; ACTION_UP reads deltaX to decide
     * whether to dismiss.
     */
    private float deltaX = 0.0f;
    private float deltaY = 0.0f;

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == SCREEN_STATE_OFF) {
            LogUtils.debug(TAG, "onScreenStateChanged SCREEN_STATE_OFF");
            EventBus.getDefault().post(new RemoveCardEvent(true));
            mIsScreenOn = false;
        } else {
            mIsScreenOn = true;
        }
    }

    /**
     * Becomes true once a drag has moved more than 10 px horizontally from the down point, in
     * either direction, and is cleared on release.
     */
    private boolean isHandleHide = false;
    private final PointF mLastPos = new PointF();
    private final PointF mDownPos = new PointF();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMusicListView != null && mMusicListView.getVisibility() == VISIBLE) {
            return false;
        }
        if (mSettingView != null && mSettingView.getVisibility() == VISIBLE) {
            return false;
        }

        if (mMusicPlayPanelLand.isLrcShowing() || mMusicPlayPanelLand.isTouchListIcon()
                || mMusicPlayPanelLand.isSwitchOutputVisible() || mMusicPlayPanelLand.isAppListVisible()) {
            return false;
        }

        // While the seek bar is visible, any pending drag is forgotten so the seek gesture cannot
        // end up dismissing the card.
        if (mMusicPlayPanelLand.getSeekBarVisible()) {
            isHandleHide = false;
            return false;
        }

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Both positions start at the raw down point, and the deltas are reset for the new
                // gesture.
                mDownPos.set(ev.getRawX(), ev.getRawY());
                mLastPos.set(mDownPos);
                deltaX = 0;
                deltaY = 0;

                break;

            case MotionEvent.ACTION_MOVE:
                // A move with no change since the last event is ignored and leaves the stored
                // positions untouched.
                float dx = ev.getRawX() - mLastPos.x;
                float dy = ev.getRawY() - mLastPos.y;
                if (dx == 0 && dy == 0) {
                    LogUtils.debug(TAG, "Invalid touch event ACTION_MOVE.");
                    return false;
                }
                mLastPos.set(ev.getRawX(), ev.getRawY());
                // The deltas are measured from the down point, not from the previous event.
                deltaX = mLastPos.x - mDownPos.x;
                deltaY = mLastPos.y - mDownPos.y;
                if (Math.abs(deltaX) > 10) {
                    isHandleHide = true;
                }
                // Each rightward move posts the current offset so listeners can make the card
                // follow the finger.
                if (deltaX > 0) {
                    EventBus.getDefault().post(new SlideToRightToDismissEvent(deltaX, true));
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release or cancel after a drag, the card is dismissed only if deltaX is over
                // 20 dp; at a density of 3 that is 60 px, so a 40 px right drag or a 50 px left
                // drag posts CardSlideEvent instead; returning true intercepts the release.
                if (isHandleHide) {
                    isHandleHide = false;
                    if (deltaX > DensityUtils.dpToPx(mContext, 20.0f)) {
                        EventBus.getDefault().post(new SlideToRightToDismissEvent(0.0f, true));
                    } else {
                        EventBus.getDefault().post(new CardSlideEvent(0, true));
                    }
                    return true;
                }
                break;

            // Other actions, such as extra pointers, are never intercepted.
            default:
                return false;
        }

        return false;
    }

    /**
     * Only stores the helper reference; it is not read anywhere else in this class.
     */
    public void setSmoothScrollHelper(MusicCardLandHelper.SpringDriver mSmoothAnimatorHelper) {
        this.mSmoothAnimatorHelper = mSmoothAnimatorHelper;
    }

}
