/*
 * Hosts the music card's main play panel together with a song list page and a settings page that
 * slide in over it, and connects all of them to MusicWidgetManager. Service callbacks arrive
 * through one listener, which passes app, play state, song info, favorite, loop mode, VIP and
 * error changes to the panel, the list, the settings page and the control panel view once it has
 * been found. One pair of open and close animators slides whichever page currentAnimViewType
 * selects in from the right, while the panel shifts left. A handler on the main looper debounces
 * lyric requests and user-activity pings and applies style reloads. Horizontal drags on the panel
 * become dismiss or slide-back events on the default EventBus, and releaseView undoes the
 * registrations made during construction.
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
import android.view.animation.Interpolator;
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
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.ReflectUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.view.steep.MusicControlPanelView;
import com.vivo.musicwidgetmix.view.steep.cardview.blur.MusicCardSlideHelper;
import com.vivo.musicwidgetmix.view.steep.cardview.list.MusicListView;
import com.vivo.musicwidgetmix.view.steep.cardview.setting.SettingsMainView;

import org.greenrobot.eventbus.EventBus;

/**
 * Built either from code or from XML; every child view comes from the single layout inflated in
 * initViews, so any member that reaches a child assumes construction has finished.
 */
public class MusicPlayPanelContainer extends RelativeLayout {

    private static final String TAG = "MusicPlayPanelContainer";

    /**
     * Values of currentAnimViewType that pick the page the shared animators move; the initial 0
     * matches neither, so the animator callbacks then touch only the play panel.
     */
    private static final int VIEW_TYPE_MUSIC_LIST = 1;
    private static final int VIEW_TYPE_MUSIC_SETTINGS = 2;

    /**
     * What codes for mHandler. The lyric and screen-off messages are removed before they are sent
     * again, so at most one of each is ever waiting in the queue.
     */
    private static final int MESSAGE_AUTO_GET_LRC = 101;
    private static final int MESSAGE_REFRESH_STYLE_DATA = 102;
    private static final int MESSAGE_REFRESH_SCREEN_OFF_TIME = 103;

    private LayoutInflater mInflater;
    private RelativeLayout musicContainer;
    private MusicPlayPanel mMusicPlayPanel;
    private SettingsMainView mSettingView;
    private MusicListView mMusicListView;
    private View touchView;
    /**
     * Stays null until initLazyLayout finds it, so every other use in this class checks for null
     * first.
     */
    public MusicControlPanelView mMusicControlPanelView;

    /**
     * Static, so all instances share it. It holds the style captured when settings open, which
     * hideSettingView compares with the current style for its report; releaseView clears it.
     */
    private static SteepMusicStyleData.StyleData showData;

    private Context mContext;
    private ContainerMessageHandler mHandler;
    /**
     * Defaults that initMusicManager replaces. mMusicType and mSupportEvent serve only as change
     * detectors for incoming song info.
     */
    private int mPlayControlType = 0;
    private int mMusicType = 1;
    private int mSupportEvent = 7;
    private String mPackageName = "com.android.bbkmusic";

    /**
     * True while the current app is treated as not authorized. It is set from isAppAuth at start
     * and by error codes 4098 and 4099. It is cleared by 4249 and 4096, by play state 0 or 3, or
     * by a switch to a different app. While it is true, entry clicks open the auth view instead of
     * the app, and song info is ignored.
     */
    private boolean isAppNotAuth = false;
    /**
     * Read from system settings in initViews before any use; getContainerBundle and showListView
     * dereference it without a null check.
     */
    private SteepMusicStyleData.StyleData musicStyleData = null;

    private ContentObserver mMusicStyleObserver = null;

    private ValueAnimator closeAnimator;
    private ValueAnimator openAnimator;
    /**
     * Set just before an animator starts; the listeners read it on every frame, so changing it
     * during an animation moves the other page instead.
     */
    private int currentAnimViewType = 0;
    private boolean isPlaying = false;
    private boolean mIsScreenOn = true;

    private MusicCardSlideHelper.SpringHelper mSmoothAnimatorHelper;

    /**
     * Registered in initMusicManager and unregistered in releaseView. It forwards only the two
     * actions in its filter to the manager, and it catches and logs any exception so none leaves
     * onReceive.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                if (action != null) {
                    LogUtils.d(TAG, "receive action:" + action);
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
                LogUtils.d(TAG, "onReceive error:", e);
            }
        }
    };

    /**
     * Callbacks from the song list. Song clicks and panel clicks first report an analytics event
     * tagged with the list's current type.
     */
    private MusicListView.MusicListListener onListListener = new MusicListView.MusicListListener() {

        @Override
        public void onBackClick() {
            hideListView();
        }

        @Override
        public void loadSongs(int listType, int pageIndex) {
            MusicWidgetManager.getInstance().getSongList(mContext, listType, pageIndex);
        }

        @Override
        public void onSongClick(int listType, int musicId) {
            LogUtils.d(TAG, "onPlay: listType=" + listType + ",musicIndex=" + musicId);
            DataCollectUtils.reportMusicPanelListContentClickEvent(mPlayControlType, mMusicListView.getListType(), "s_list", "portrait");
            MusicWidgetManager.getInstance().playMusicWithId(mContext, listType, musicId);
        }

        @Override
        public void onPanelClick(String from) {
            LogUtils.d(TAG, "musicListView:onEnterMusic:from=" + from);
            DataCollectUtils.reportMusicPanelListContentClickEvent(mPlayControlType, mMusicListView.getListType(), "m_source", "portrait");
            // An app that is not authorized is not launched. The card is hidden, the auth view is
            // shown, and a dismiss request is broadcast if the keyguard is locked.
            if (isAppNotAuth) {
                MusicWidgetManager.getInstance().hideMusicCard(mContext, "music_panel");
                MusicWidgetManager.getInstance().showAuthView(mContext);
                if (AppUtils2.isKeyguardLocked3(mContext)) {
                    AppUtils.sendDismissKeyguardBroadcast(mContext);
                }
            } else {
                entryMusic(from);
            }
        }
    };

    /**
     * Drag state for onInterceptTouchEvent, measured in raw screen pixels from the ACTION_DOWN
     * point.
     */
    private float deltaY;
    private float deltaX;
    private float downX;
    /**
     * Ensures the body of initLazyLayout runs only once.
     */
    private boolean hasLazyInit = false;

    /**
     * Added to the manager at the end of initMusicManager and removed in releaseView; every
     * callback checks its target views for null before using them.
     */
    private MusicWidgetManager.MusicWidgetListener musicWidgetEventListener = new MusicWidgetManager.MusicWidgetListener() {

        @Override
        public void onStartBind() {
            LogUtils.d(TAG, "onRebindService");
            MusicWidgetManager.getInstance().startMusicService(MainApplication.getInstance());
        }

        @Override
        public void onUnbind() {
            // Reads the last controlling package and control type again and re-initialises the
            // manager with them. Unlike initMusicManager, it does not substitute the default
            // package when the package is null.
            LogUtils.d(TAG, "==onRecheckInfo==");
            String packageName = AppUtils.getLastPlayControlPkg(mContext);
            int playControlType = AppUtils.getPlayControlType(mContext);
            mPackageName = packageName;
            mPlayControlType = playControlType;
            MusicWidgetManager.getInstance().init(mContext, playControlType, packageName);
        }

        @Override
        public void onPlayControlChanged(int playControlType, String packageName) {
            LogUtils.d(TAG, "onMusicAppChanged-->playControlType=" + playControlType + ",packageName=" + packageName);
            // Computed before the fields are overwritten. For example, the same type with a new
            // package gives false, which clears isAppNotAuth below, so a different app starts out
            // as authorized.
            boolean isSameApp = mPlayControlType == playControlType && !TextUtils.isEmpty(packageName) && packageName.equals(mPackageName);
            mPlayControlType = playControlType;
            mPackageName = packageName;
            if (mMusicPlayPanel != null) {
                mMusicPlayPanel.onMusicAppChanged(playControlType, packageName);
                if (mMusicControlPanelView != null) {
                    mMusicControlPanelView.setMusicAppInfo(playControlType, packageName);
                }
                // Refreshes support flags, loop mode, favorite and VIP state from the manager's
                // current values, so the panel shows the new app's state straight away.
                mMusicPlayPanel.setSupportEvent(MusicWidgetManager.getInstance().getSupportEvent());
                mMusicPlayPanel.setLoopMode(MusicWidgetManager.getInstance().getLoopMode());
                mMusicPlayPanel.setFavorite(MusicWidgetManager.getInstance().isFavorite(), "MusicPlayPanelContainer$onMusicAppChanged");
                mMusicPlayPanel.onVipStateChanged(MusicWidgetManager.getInstance().getVipState());
            }
            if (mSettingView != null) {
                mSettingView.onMusicAppChanged();
            }
            if (!isSameApp) {
                isAppNotAuth = false;
            }
            if (mMusicListView != null) {
                mMusicListView.setMusicType(playControlType, packageName);
            }
        }

        @Override
        public void onPlayStateChanged(int playState) {
            // Play states of 2 and above count as playing: 2 or 3 gives true, while 0 or 1 gives
            // false.
            isPlaying = playState >= 2;
            if (mMusicControlPanelView != null) {
                mMusicControlPanelView.setIsPlayingForCard(isPlaying, false);
            }
            LogUtils.d(TAG, "onPlayStateChanged-->playState=" + playState);
            // Play state 3 or 0 clears a pending not-authorized flag and tells the panel to drop
            // its auth display.
            if (isAppNotAuth && (playState == 3 || playState == 0)) {
                isAppNotAuth = false;
                if (mMusicPlayPanel != null) {
                    mMusicPlayPanel.setMusicAppAuthState(isAppNotAuth);
                }
            }
            if (mMusicPlayPanel != null) {
                mMusicPlayPanel.onPlayStateChanged(playState);
            }
            if (mSettingView != null) {
                mSettingView.onPlayStateChanged();
            }
            if (mMusicListView != null) {
                mMusicListView.onPlayStateChanged(playState);
            }
        }

        @Override
        public void onSongInfoChanged(String songCover, String songName, String artistName, int musicType, int supportEvent) {
            LogUtils.d(TAG, "onMusicInfoChanged-->trackName=" + songName + ",artistName=" + artistName + "supportEvent:" + supportEvent);
            // While the app is not authorized, song info is dropped entirely, including the lyric
            // request scheduled below.
            if (isAppNotAuth) {
                return;
            }
            if (mHandler != null) {
                // Debounced lyric request: each song change restarts a 1000 ms timer. Three
                // changes 200 ms apart give a single requestLrcPath call, 1000 ms after the last
                // change. onLrcPathChanged cancels the request if a path arrives first.
                mHandler.removeMessages(MESSAGE_AUTO_GET_LRC);
                mHandler.sendEmptyMessageDelayed(MESSAGE_AUTO_GET_LRC, 1000);
            }
            if (mMusicPlayPanel != null) {
                mMusicPlayPanel.onMusicInfoChanged(songCover, songName, artistName);
                mMusicPlayPanel.setFavorite(MusicWidgetManager.getInstance().isFavorite(), "MusicPlayPanelContainer$onMusicInfoChanged");
            }
            // On a change of music type or supported events, the panel reads the support flags
            // again from the manager; it does not use the supportEvent argument for this.
            if (mMusicType != musicType) {
                if (mMusicPlayPanel != null) {
                    mMusicPlayPanel.setSupportEvent(MusicWidgetManager.getInstance().getSupportEvent());
                }
                mMusicType = musicType;
            }
            LogUtils.d(TAG, "onMusicInfoChanged-->mSupportEvent=" + mSupportEvent + ", supportEvent:" + supportEvent);
            if (mSupportEvent != supportEvent) {
                if (mMusicPlayPanel != null) {
                    mMusicPlayPanel.setSupportEvent(MusicWidgetManager.getInstance().getSupportEvent());
                }
                mSupportEvent = supportEvent;
            }
            if (mMusicListView != null && mMusicListView.getVisibility() == View.VISIBLE) {
                mMusicListView.pauseList();
            }
        }

        @Override
        public void onLrcPathChanged(String lyricPath, String songName) {
            if (mHandler != null) {
                // A lyric path has arrived, so the pending automatic request is no longer needed.
                mHandler.removeMessages(MESSAGE_AUTO_GET_LRC);
            }
            if (mMusicPlayPanel != null) {
                mMusicPlayPanel.onLrcChanged(false, lyricPath, songName, "MusicPlayPanelContainer-onLrcChanged");
            }
        }

        @Override
        public void onFavoriteChanged(boolean isFavorite) {
            if (mMusicPlayPanel != null) {
                mMusicPlayPanel.setFavorite(isFavorite, "MusicPlayPanelContainer$onFavoriteStateChanged");
            }
        }

        @Override
        public void onLoopModeChanged(int loopType) {
            if (mMusicPlayPanel != null) {
                mMusicPlayPanel.setLoopMode(loopType);
            }
        }

        @Override
        public void onSongListChanged(MusicData.MusicList musicList) {
            if (mMusicListView != null) {
                mMusicListView.setData(musicList);
            }
        }

        @Override
        public void onVipStateChanged(int vipState) {
            LogUtils.d(TAG, "onVipStateChanged-->vipState=" + vipState);
            if (mMusicPlayPanel != null) {
                mMusicPlayPanel.onVipStateChanged(vipState);
            }
        }

        @Override
        public void onServiceRelease() {
            MusicWidgetManager.getInstance().stopMusicServiceOnly(MainApplication.getInstance());
        }

        @Override
        public void onMusicError(int errorType) {
            LogUtils.d(TAG, "onPlayError errorType = " + errorType);
            // Moves to the main thread before touching views and isAppNotAuth.
            MainThreadUtils.runOnMainThread(() -> {
                if (mMusicListView != null) {
                    mMusicListView.onPlayError(errorType);
                }
                // Codes 4098 and 4099 mark the app as not authorized, and 4249 and 4096 clear that
                // mark; any other code reaches only the list view.
                switch (errorType) {
                    case 4098:
                    case 4099:
                        isAppNotAuth = true;
                        if (mMusicPlayPanel != null) {
                            mMusicPlayPanel.setMusicAppAuthState(isAppNotAuth);
                        }
                        break;
                    case 4249:
                    case 4096:
                        isAppNotAuth = false;
                        if (mMusicPlayPanel != null) {
                            mMusicPlayPanel.setMusicAppAuthState(isAppNotAuth);
                        }
                        break;
                }
            });
        }
    };
    /**
     * Set once a drag moves more than 10 px horizontally. On release it decides whether the
     * gesture is consumed and turned into a card event.
     */
    private boolean isHandleHide = false;
    /**
     * mDownPos holds the ACTION_DOWN point and mLastPos the previous move point; both are in raw
     * screen coordinates.
     */
    private final PointF mLastPos = new PointF();
    private final PointF mDownPos = new PointF();

    public MusicPlayPanelContainer(Context context) {
        this(context, null);
    }

    public MusicPlayPanelContainer(Context context, AttributeSet attrs) {
        // Both the superclass and mContext use a context built by
        // DisplayUtils.createDensityContext. The handler is created before initViews because the
        // touch listener and the content observer set up there post to it.
        super(DisplayUtils.createDensityContext(context), attrs);
        mContext = DisplayUtils.createDensityContext(context);
        mHandler = new ContainerMessageHandler(this, mContext.getMainLooper());
        initViews();
    }

    private void initViews() {
        LogUtils.d(TAG, "initViews");
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout directly to the container.
        View view = mInflater.inflate(R.layout.music_card_container_music_play, this);
        ReflectUtils.callMethod(view, "setNightMode", 0);

        touchView = view.findViewById(R.id.touch_view);
        // While the keyguard is locked, every touch event restarts a 300 ms timer, so a continuous
        // drag causes a single user-activity ping 300 ms after its last event. Returning false
        // leaves the event to the other touch handlers.
        touchView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.d(TAG, "event:" + event.getAction());
                if (AppUtils2.isKeyguardLocked3(mContext)) {
                    if (mHandler != null) {
                        mHandler.removeMessages(MESSAGE_REFRESH_SCREEN_OFF_TIME);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_SCREEN_OFF_TIME, 300);
                    }
                }
                return false;
            }
        });
        musicContainer = view.findViewById(R.id.music_container);
        musicContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(),
                        view.getHeight(), DisplayUtils.dp2px(17));
            }
        });
        // Clipping starts off here; initAnimator, which runs near the end of initViews, switches
        // it on.
        musicContainer.setClipToOutline(false);
        mSettingView = view.findViewById(R.id.view_setting);
        mSettingView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(),
                        view.getHeight(), DisplayUtils.dp2px(17));
            }
        });
        // The settings page and the list both clip to a 17 dp rounded rectangle, so their content
        // stays inside the rounded corners while they slide.
        mSettingView.setClipToOutline(true);
        mSettingView.setListener(new SettingsMainView.BackListener() {

            @Override
            public void onBack(SteepMusicStyleData.StyleData musicStyleData) {
                // Closing settings also queues a style reload, so the panel, list and control
                // panel take on whatever was chosen.
                hideSettingView();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MESSAGE_REFRESH_STYLE_DATA);
                }
            }
        });

        mMusicPlayPanel = view.findViewById(R.id.view_music_playpanel);
        mMusicPlayPanel.setListener(new MusicPlayPanel.PanelCallback() {

            @Override
            public void onEntryClicked(String from) {
                LogUtils.d(TAG, "musicPlayPanel:onEnterMusic:from=" + from);
                if (isAppNotAuth) {
                    MusicWidgetManager.getInstance().hideMusicCard(mContext, "music_panel");
                    MusicWidgetManager.getInstance().showAuthView(mContext);
                    if (AppUtils2.isKeyguardLocked3(mContext)) {
                        AppUtils.sendDismissKeyguardBroadcast(mContext);
                    }
                } else {
                    entryMusic(from);
                }
            }

            @Override
            public void onSettingsClicked() {
                // Opens the page first. If the stored easy_transfer_end flag is set, the style
                // view is rebuilt and the flag is cleared, so later opens take the lighter path.
                // Otherwise only the play/pause shape and the colour pickers are initialised.
                showSettingView();
                if (mSettingView != null) {
                    SharedPreferences preferences = mContext.getSharedPreferences(
                            "easy_transfer_support_music", Context.MODE_PRIVATE);
                    if (preferences.getBoolean("easy_transfer_end", false)) {
                        SharedPreferences.Editor editor = preferences.edit();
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
            public void onListClicked(int listType) {
                showListView(listType);
            }

            @Override
            public boolean isEffectEnabled() {
                // True only while neither the list nor the settings page is visible; a null page
                // counts as hidden.
                return (mMusicListView == null || mMusicListView.getVisibility() != View.VISIBLE) &&
                        (mSettingView == null || mSettingView.getVisibility() != View.VISIBLE);
            }

        });

        mMusicListView = view.findViewById(R.id.view_list);
        mMusicListView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(),
                        view.getHeight(), DisplayUtils.dp2px(17));
            }
        });
        mMusicListView.setClipToOutline(true);
        mMusicListView.setListener(onListListener);

        // Built with mHandler, so onChange runs on the main looper. It watches the style key,
        // including its descendants, and releaseView unregisters it.
        mMusicStyleObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                LogUtils.d(TAG, "MusicStyleObserver onChange");
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MESSAGE_REFRESH_STYLE_DATA);
                }
            }
        };
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                "musicwidgetmix_steep_style_data"), true, mMusicStyleObserver);
        // Initial style; later changes arrive through MESSAGE_REFRESH_STYLE_DATA.
        musicStyleData = DeviceSettingsUtils.getSettingsStyleData(mContext);
        mMusicListView.setDarkMode(musicStyleData.isDarkMode());

        // Animators are built before the manager listener is attached, so that all views and
        // animators exist by the time callbacks or clicks arrive.
        initAnimator();
        initMusicManager();
    }

    /**
     * Snapshot of the play state and current style for a caller; buttonColor is the right-hand
     * colour of the custom colour pair.
     */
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
     * Pushes a freshly read style to every view that draws with it; the control panel is updated
     * only once initLazyLayout has found it.
     */
    private void setMusicStyleData(SteepMusicStyleData.StyleData musicStyleData) {
        this.musicStyleData = musicStyleData;

        mMusicListView.setDarkMode(this.musicStyleData.isDarkMode());
        mMusicPlayPanel.setMusicStyleData(this.musicStyleData);
        mSettingView.refreshColorPreView(this.musicStyleData);
        mSettingView.isRefreshBgColor();
        if (mMusicControlPanelView != null) {
            mMusicControlPanelView.setMusicStyleData(this.musicStyleData);
        }
    }

    /**
     * Registers the receiver, resolves the package and control type, and initialises the manager
     * before attaching the listener. It then reads favorite, loop mode and VIP state once, so the
     * panel shows them without waiting for a callback.
     */
    private void initMusicManager() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND");
        filter.addAction("vivo.intent.action.MUSIC_WIDGET_PACKAGE_REMOVE");
        mContext.registerReceiver(mRefreshReceiver, filter);

        mPackageName = AppUtils.getLastPlayControlPkg(mContext);
        // A null package falls back to the same default the field starts with.
        if (mPackageName == null) {
            mPackageName = "com.android.bbkmusic";
        }
        mPlayControlType = AppUtils.getPlayControlType(mContext);
        LogUtils.d(TAG, "initMusicManager-->packageName=" + mPackageName + ",playControlType=" + mPlayControlType);
        MusicWidgetManager.getInstance().init(mContext, mPlayControlType, mPackageName);
        MusicWidgetManager.getInstance().addListener(musicWidgetEventListener);

        if (mMusicPlayPanel != null) {
            mMusicPlayPanel.setFavorite(MusicWidgetManager.getInstance().isFavorite(), "MusicPlayPanelContainer$initMusicManager");
        }

        if (mMusicPlayPanel != null) {
            mMusicPlayPanel.setLoopMode(MusicWidgetManager.getInstance().getLoopMode());
        }
        if (mMusicPlayPanel != null) {
            mMusicPlayPanel.onVipStateChanged(MusicWidgetManager.getInstance().getVipState());
        }
        // Sets the initial auth flag; after this, callbacks and error codes keep it up to date.
        isAppNotAuth = !MusicWidgetManager.getInstance().isAppAuth();
    }

    /**
     * When the card hides, the settings page and the list are reset and hidden at once with no
     * animation, and a list that is still open reports its exposure first. When the card shows,
     * nothing is reset. In both cases the panel is told of the change and
     * setIsTrackNameFocused(true) is applied.
     */
    public void onMusicCardStateChanged(boolean showing) {
        LogUtils.d(TAG, "onMusicCardStateChanged-->showing = " + showing);
        if (!showing) {
            mSettingView.setVisibility(View.GONE);
            mSettingView.reSetToInit();
            if (mMusicListView != null && mMusicListView.getVisibility() == View.VISIBLE) {
                DataCollectUtils.reportMusicPanelListExposureEvent(mPlayControlType,
                        mMusicListView.getListType(), mMusicListView.hasSongs(),
                        mMusicListView.getPageFrom(), "portrait");
            }
            mMusicListView.reset();
            mMusicListView.setVisibility(View.GONE);
        }
        mMusicPlayPanel.onMusicCardStateChanged(showing);
        mMusicPlayPanel.setIsTrackNameFocused(true);
    }

    /**
     * On the first call, finds the control panel view in the layout and seeds it with the current
     * app and play state; later calls do nothing. Until this runs, callbacks skip the control
     * panel.
     */
    public void initLazyLayout() {
        if (!hasLazyInit) {
            mMusicControlPanelView = findViewById(R.id.lock_v2_music_control_panel);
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
     * Forwards messages to the container's own handleMessage; when the target it receives is null,
     * the message is dropped.
     */
    private static class ContainerMessageHandler extends WeakHandler<MusicPlayPanelContainer> {

        ContainerMessageHandler(MusicPlayPanelContainer target, Looper looper) {
            super(target, looper);
        }

        @Override
        protected void handleMessage(Message msg, MusicPlayPanelContainer musicPlayPanelContainer) {
            super.handleMessage(msg, musicPlayPanelContainer);
            if (musicPlayPanelContainer != null) {
                musicPlayPanelContainer.handleMessage(msg);
            }
        }
    }

    /**
     * Runs on the main looper that the handler was created with.
     */
    private void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MESSAGE_AUTO_GET_LRC: {
                if (mHandler != null) {
                    mHandler.removeMessages(MESSAGE_AUTO_GET_LRC);
                }
                // Asks the service for the current song's lyric path. It is removed first so that
                // a copy queued again cannot run twice.
                MusicWidgetManager.getInstance().requestLrcPath();
            }
            break;
            case MESSAGE_REFRESH_STYLE_DATA:
                // Reads the whole style from settings every time, so several queued refreshes just
                // apply the latest stored value more than once.
                SteepMusicStyleData.StyleData musicStyleData = DeviceSettingsUtils.getSettingsStyleData(mContext);
                setMusicStyleData(musicStyleData);
                break;
            case MESSAGE_REFRESH_SCREEN_OFF_TIME:
                // sendUserActivity runs on the thread pool with the current uptime, which keeps
                // the settings call off the main thread.
                ThreadPoolManager.getInstance().execute(() -> DeviceSettingsUtils.sendUserActivity(mContext, SystemClock.uptimeMillis()));
                break;
            default:
                break;
        }
    }

    /**
     * Captures the style into showData for the exit report, selects the settings page, and starts
     * the open slide. The panel also closes its app selector, changes its marquee state and hides
     * its talkback cues.
     */
    private void showSettingView() {
        LogUtils.d(TAG, "showSettingView");
        DataCollectUtils.reportMusicPanelSettingExposureEvent("portrait");
        showData = DeviceSettingsUtils.getSettingsStyleData(mContext);
        currentAnimViewType = VIEW_TYPE_MUSIC_SETTINGS;
        openAnimator.start();
        mMusicPlayPanel.dismissAppSelectView(false);
        mMusicPlayPanel.setMarqueeState(false, 350);
        mMusicPlayPanel.hideTalkBack();
    }

    /**
     * Reports the style before and after the visit, then slides the settings page out. reSetToInit
     * runs at once, while the page is still animating away.
     */
    private void hideSettingView() {
        LogUtils.d(TAG, "hideSettingView");
        DataCollectUtils.reportMusicPanelSettingExitEvent(showData, DeviceSettingsUtils.getSettingsStyleData(mContext), "portrait");
        currentAnimViewType = VIEW_TYPE_MUSIC_SETTINGS;
        closeAnimator.start();
        mMusicPlayPanel.setMarqueeState(true, 1000);
        if (mSettingView != null) {
            mSettingView.reSetToInit();
        }
        if (mMusicPlayPanel != null) {
            mMusicPlayPanel.setSettingTalkBack();
        }
    }

    /**
     * Sets the list's type, dark mode, a "panel" origin and the play state before the open slide
     * makes it visible.
     */
    private void showListView(int listType) {
        LogUtils.d(TAG, "showListView listType = " + listType);
        mMusicListView.setListType(listType, musicStyleData.isDarkMode());
        mMusicListView.setPageFrom("panel");
        mMusicListView.setPlayingState(isPlaying);
        currentAnimViewType = VIEW_TYPE_MUSIC_LIST;
        openAnimator.start();
        mMusicPlayPanel.dismissAppSelectView(false);
        mMusicPlayPanel.setMarqueeState(false, 350);
        mMusicPlayPanel.hideTalkBack();
    }

    /**
     * Reports list exposure, slides the list out and resets it at once. It also reports a VIP
     * exposure when the panel's VIP layout is visible and the panel is showing.
     */
    private void hideListView() {
        LogUtils.d(TAG, "hideListView");
        if (mMusicListView != null) {
            DataCollectUtils.reportMusicPanelListExposureEvent(mPlayControlType,
                    mMusicListView.getListType(), mMusicListView.hasSongs(),
                    mMusicListView.getPageFrom(), "portrait");
        }
        currentAnimViewType = VIEW_TYPE_MUSIC_LIST;
        closeAnimator.start();
        mMusicPlayPanel.setMarqueeState(true, 1000);
        mMusicListView.reset();
        if (mMusicPlayPanel.isVipLayoutVisible() && mMusicPlayPanel.isViewShowing) {
            LogUtils.d(TAG, "isVipShowing");
            DataCollectUtils.reportMusicPannelVipExposureEvent(mPlayControlType, "none");
        }
        if (mMusicPlayPanel != null) {
            mMusicPlayPanel.setListTalkBack();
        }
    }

    /**
     * Both animators use one formula: page x = (1 - ratio) * listOffset and panel x = ratio *
     * panelOffset. The open animator runs the ratio from 0 to 1 over 500 ms, and the close
     * animator from 1 to 0 over 400 ms. At ratio 0.5 the page sits 140 dp to the right and the
     * panel 27 dp to the left.
     */
    private void initAnimator() {
        // Turns on the rounded clipping whose outline provider was set in initViews.
        musicContainer.setClipToOutline(true);
        final float panelOffset = -DisplayUtils.dp2px(54);
        final float listOffset = DisplayUtils.dp2px(280);

        Interpolator interpolator0_open = new PathInterpolator(0, .5f, 0, 1);
        Interpolator interpolator0_close = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);

        Interpolator interpolator2 = new PathInterpolator(0.08f, 0.25f, 0.13f, 1f);

        openAnimator = ValueAnimator.ofFloat(0f, 1f);
        openAnimator.setDuration(500);
        openAnimator.setInterpolator(new PathInterpolator(0.34f, 0.74f, 0.24f, 1f));
        openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();
                if (currentAnimViewType == VIEW_TYPE_MUSIC_LIST) {
                    mMusicListView.setTranslationX((1 - ratio) * listOffset);
                } else if (currentAnimViewType == VIEW_TYPE_MUSIC_SETTINGS) {
                    mSettingView.setTranslationX((1 - ratio) * listOffset);
                }
                mMusicPlayPanel.setTranslationX(ratio * panelOffset);
            }
        });
        openAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Before the first frame, the selected page is placed a full listOffset to the
                // right and made visible, so it never shows at its resting position first.
                mMusicPlayPanel.setAlpha(1f);
                if (currentAnimViewType == VIEW_TYPE_MUSIC_LIST) {
                    mMusicListView.setTranslationX(listOffset);
                    mMusicListView.setVisibility(View.VISIBLE);
                } else if (currentAnimViewType == VIEW_TYPE_MUSIC_SETTINGS) {
                    mSettingView.setTranslationX(listOffset);
                    mSettingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both snap to the open layout, so an interrupted open still leaves
                // the page shown at x 0. The panel also snaps back to 0, although the last frame
                // left it at panelOffset.
                mMusicPlayPanel.setTranslationX(0);
                mMusicPlayPanel.setAlpha(1f);
                if (currentAnimViewType == VIEW_TYPE_MUSIC_LIST) {
                    mMusicListView.setTranslationX(0);
                    mMusicListView.setVisibility(View.VISIBLE);
                } else if (currentAnimViewType == VIEW_TYPE_MUSIC_SETTINGS) {
                    mSettingView.setTranslationX(0);
                    mSettingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mMusicPlayPanel.setTranslationX(0);
                mMusicPlayPanel.setAlpha(1f);
                if (currentAnimViewType == VIEW_TYPE_MUSIC_LIST) {
                    mMusicListView.setTranslationX(0);
                    mMusicListView.setVisibility(View.VISIBLE);
                } else if (currentAnimViewType == VIEW_TYPE_MUSIC_SETTINGS) {
                    mSettingView.setTranslationX(0);
                    mSettingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        Interpolator settingsItem_open = new PathInterpolator(0.44f, 0.35f, 0.43f, 1);
        Interpolator interpolator_settingsPanel_open = new LinearInterpolator();

        Interpolator listItem_close = new PathInterpolator(0f, 0.7f, 0f, 1);
        closeAnimator = ValueAnimator.ofFloat(1f, 0f);
        closeAnimator.setDuration(400);
        closeAnimator.setInterpolator(new PathInterpolator(0.4f, 0.00f, 0.31f, 1f));
        closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();
                if (currentAnimViewType == VIEW_TYPE_MUSIC_LIST) {
                    mMusicListView.setTranslationX((1 - ratio) * listOffset);
                } else if (currentAnimViewType == VIEW_TYPE_MUSIC_SETTINGS) {
                    mSettingView.setTranslationX((1 - ratio) * listOffset);
                }

                mMusicPlayPanel.setTranslationX(ratio * panelOffset);
            }
        });
        closeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The slide-out starts from the open position, with the page visible at x 0.
                if (currentAnimViewType == VIEW_TYPE_MUSIC_LIST) {
                    mMusicListView.setTranslationX(0);
                    mMusicListView.setVisibility(View.VISIBLE);
                } else if (currentAnimViewType == VIEW_TYPE_MUSIC_SETTINGS) {
                    mSettingView.setTranslationX(0);
                    mSettingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both hide the selected page and reset the panel, so a close that
                // is cancelled, for example by releaseView, still leaves the page hidden.
                mMusicPlayPanel.setTranslationX(0);
                mMusicPlayPanel.setAlpha(1f);
                if (currentAnimViewType == VIEW_TYPE_MUSIC_LIST) {
                    mMusicListView.setVisibility(View.GONE);
                } else if (currentAnimViewType == VIEW_TYPE_MUSIC_SETTINGS) {
                    mSettingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mMusicPlayPanel.setTranslationX(0);
                mMusicPlayPanel.setAlpha(1f);
                if (currentAnimViewType == VIEW_TYPE_MUSIC_LIST) {
                    mMusicListView.setVisibility(View.GONE);
                } else if (currentAnimViewType == VIEW_TYPE_MUSIC_SETTINGS) {
                    mSettingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });

    }

    /**
     * Closes the topmost secondary page first, the list before settings, and returns true when a
     * page was closed. Otherwise it returns whatever dismissAppSelectView returns.
     */
    public boolean onBack() {
        if (mMusicListView.getVisibility() == View.VISIBLE) {
            hideListView();
            return true;
        } else if (mSettingView.getVisibility() == View.VISIBLE) {
            hideSettingView();
            return true;
        } else {
            return mMusicPlayPanel.dismissAppSelectView(false);
        }
    }

    /**
     * Y of the inner container in this view's coordinates, which getY gives as top plus
     * translationY, truncated to an int.
     */
    public int getMainPanelTop() {
        return (int) musicContainer.getY();
    }

    /**
     * Hides the card, opens the app chosen by control type and package, and broadcasts a keyguard
     * dismiss request if the keyguard is locked.
     */
    private void entryMusic(String from) {
        LogUtils.d(TAG, "entryMusic:from=" + from);
        MusicWidgetManager.getInstance().hideMusicCard(mContext, "music_panel");
        AppUtils.openMusicByType(mContext, mPlayControlType, mPackageName);
        LogUtils.d(TAG, "entryMusic:1");
        if (AppUtils2.isKeyguardLocked3(mContext)) {
            LogUtils.d(TAG, "entryMusic:2");
            AppUtils.sendDismissKeyguardBroadcast(mContext);
        }
    }

    /**
     * Undoes the constructor's setup. Pending messages are dropped and mHandler is nulled first,
     * so the null checks elsewhere stop any further posting. Cancelling the animators runs their
     * cancel listeners. The manager listener, observer and receiver are then removed, and the
     * child views are released. Everything sits in one try block, so an exception skips the
     * remaining steps and is only logged; a second call fails at unregisterReceiver in this way.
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
            mMusicPlayPanel.releaseView();
            onListListener = null;
            showData = null;
        } catch (Exception e) {
            LogUtils.d(TAG, "releaseView error = " + e.toString(), e);
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == View.SCREEN_STATE_OFF) {
            LogUtils.d(TAG, "onScreenStateChanged SCREEN_STATE_OFF");
            // Screen off posts RemoveCardEvent(true) on the default EventBus; mIsScreenOn only
            // records the latest state.
            EventBus.getDefault().post(new RemoveCardEvent(true));
            mIsScreenOn = false;
        } else {
            mIsScreenOn = true;
        }
    }

    /**
     * Decides whether a horizontal drag on the panel becomes a card gesture. It never intercepts
     * in the three listed card states, while a secondary page is open, or while the panel shows
     * lyrics, the list icon, output switching, the app list or the seek bar. Otherwise it follows
     * the drag without intercepting, and only on release after a drag of more than 10 px does it
     * return true. When that happens, the child receives ACTION_CANCEL instead of finishing a
     * click.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (MainApplication.getInstance().getCardState().equals("new_ls")
                || MainApplication.getInstance().getCardState().equals("new_ls_drag")
                || MainApplication.getInstance().getCardState().equals("lock_screen")) {
            return false;
        }
        if (mMusicListView != null && mMusicListView.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (mSettingView != null && mSettingView.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (mMusicPlayPanel.isLrcShowing() || mMusicPlayPanel.isTouchListIcon() || mMusicPlayPanel.isSwitchOutputVisible() || mMusicPlayPanel.isAppListVisible()) {
            return false;
        }
        // A visible seek bar also clears isHandleHide, so a drag that began before the seek bar
        // appeared posts no release event.
        if (mMusicPlayPanel.getSeekBarVisible()) {
            isHandleHide = false;
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates keep the measurement independent of any translation applied to
                // this view during the slide.
                mDownPos.set(event.getRawX(), event.getRawY());
                mLastPos.set(mDownPos);
                deltaX = 0;
                deltaY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mLastPos.x;
                float dy = event.getRawY() - mLastPos.y;
                // A move with no change since the last point is ignored and leaves the drag state
                // as it was.
                if (dx == 0 && dy == 0) {
                    LogUtils.d(TAG, "Invalid touch event ACTION_MOVE.");
                    return false;
                }
                mLastPos.set(event.getRawX(), event.getRawY());
                // deltaX is measured from the down point, not from the last move. For example, a
                // down at x=100 followed by moves to 104 and 115 gives deltaX 4 and then 15, and
                // only the second sets isHandleHide.
                deltaX = mLastPos.x - mDownPos.x;
                deltaY = mLastPos.y - mDownPos.y;
                if (Math.abs(deltaX) > 10) {
                    isHandleHide = true;
                }
                // Only rightward offsets are posted, each carrying its current distance; leftward
                // drags post nothing until release.
                if (deltaX > 0) {
                    EventBus.getDefault().post(new SlideToRightToDismissEvent(deltaX));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isHandleHide) {
                    isHandleHide = false;
                    // A release past 20 dp posts SlideToRightToDismissEvent(0); anything shorter,
                    // including a leftward drag, posts CardSlideEvent(0). For example, if 20 dp is
                    // 60 px, a 45 px drag gives the slide event and a 75 px drag gives the dismiss
                    // event.
                    if (deltaX > DensityUtils.dpToPx(mContext, 20)) {
                        EventBus.getDefault().post(new SlideToRightToDismissEvent(0f));
                    } else {
                        EventBus.getDefault().post(new CardSlideEvent(0));
                    }
                    return true;
                }
                break;
            // Any other action value, such as a second pointer going down, is never intercepted
            // and leaves the drag state unchanged.
            default:
                return false;

        }
        return false;
    }

    /**
     * Stores the spring helper passed in by the caller.
     */
    public void setSmoothScrollHelper(MusicCardSlideHelper.SpringHelper springHelper) {
        this.mSmoothAnimatorHelper = springHelper;
    }
}
