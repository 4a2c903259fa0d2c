/*
 * Drives a lock-screen music widget view that shows track text, previous/play-pause/next buttons,
 * a volume bar and a looping ring animation, and switches between an inactive layout and an active
 * layout. Playback events come from a listener registered with MusicWidgetManager, from
 * broadcasts, from three settings observers and from a process observer registered by reflection.
 * Every layout switch is posted as a message to one main-looper handler, and a new request removes
 * the pending ones. The keyguard host supplies the manager and the screen and keyguard flags,
 * which decide which state is shown and whether text changes animate. Teardown unregisters
 * everything once the widget's own package is found uninstalled, or when releaseLockV2 is called.
 */
package com.vivo.musicwidgetmix.view.steep.lockview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.IProcessObserver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.MusicStyleColorHolder;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.remote.KeyguardMusicRemoteManager;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.BitUtils;
import com.vivo.musicwidgetmix.utils.DeviceInfoUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DialogUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.DrawableUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.ReflectUtils;
import com.vivo.musicwidgetmix.utils.StringUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.vivo.musicwidgetmix.utils.UserUtils;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.view.AnimImageView;
import com.vivo.musicwidgetmix.view.steep.MusicAnimTextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Inflated from XML, so the views it looks up only exist after onFinishInflate. widgetState is -1
 * before the first switch, 1 when inactive and 2 when active. The handler cases compare against it
 * and skip a switch to the state the widget is already in.
 */
public class LockScreenMusicWidgetV2 extends RelativeLayout implements
        View.OnClickListener {
    private static final String TAG = "LockScreenMusicWidgetV2";

    /**
     * 消息 刷新View类型
     */
    private static final int MESSAGE_REFRESH_VIEWS = 1;
    /**
     * Sends the wake-up broadcast. It is posted with a delay after a kill-all broadcast or after
     * the widget process dies, and any pending copy is removed first so that only the latest delay
     * counts.
     */
    private static final int MESSAGE_SEND_WAKE_UP = 2;
    /**
     * Posted after an authorisation error code to replace the text with the player name and the
     * not-authorised message.
     */
    private static final int MESSAGE_SHOW_AUTH_MESSAGE = 3;
    /**
     * Ready and cancel messages are sent by readyToActive and cancelToActive. Only ready does work
     * in handleMessage, where it requests the lyric path.
     */
    private static final int MESSAGE_READY_TO_ACTIVE = 4;
    private static final int MESSAGE_CANCEL_TO_ACTIVE = 5;
    private static final int MESSAGE_CHANGE_TO_ACTIVE = 6;
    private static final int MESSAGE_CHANGE_TO_INACTIVE = 7;
    private static final int MESSAGE_UPDATE_VIEW_COLORS = 8;

    /**
     * Bundle key for the package list sent to the keyguard manager. It carries
     * AppUtils.getSupportedUninstalledPackages while the keyguard shows, and an empty list once
     * the widget package is uninstalled.
     */
    public static final String KEY_SUPPORT_PKGS = "support_packages";

    /**
     * Source id of the current player, taken from onPlayControlChanged or AppUtils. A change of
     * source clears isAppNotAuth.
     */
    private int playControlType = 3;

    /**
     * Default player package. It is used until onFinishInflate reads the last playing package, and
     * again if that lookup returns null.
     */
    private String packageName = "com.android.bbkmusic";
    /**
     * -1 is the idle state used before any callback. Values of 2 or more count as playing: they
     * pick the pause icon and the pause action and keep the widget active. Values of 1 or less
     * count as not playing.
     */
    private int playState = -1;
    private String trackName = "";
    private String artistName = "";
    private long musicDuration = 0L;
    /**
     * Static, so it is shared by every instance. Certain error codes set it, and showCardList
     * consumes it once: while it is set, the sibling view is left visible when the card is shown.
     */
    private static boolean shouldShowStatement = false;

    private Context mContext;
    /**
     * The undecorated host context. Only textSizeChange reads it, for the font scale. mContext is
     * the density context made from the same host context.
     */
    private Context partContext;
    private int widgetState = -1;
    private static final int MAX_PROGRESS_VALUE = 10000;
    /**
     * Mirrors the panel-show setting. A value of 1 makes the keyguard-hidden path ask the manager
     * to hide the music card.
     */
    private int cardState = -1;
    /**
     * Set by errors 4098 and 4099. While it is true, the song and artist fields keep the player
     * name and the not-authorised text, and every track update skips them.
     */
    private boolean isAppNotAuth = false;

    private RelativeLayout inactiveLayout;
    private RelativeLayout activeLayout;
    private RelativeLayout infoLayout;
    private ImageView itemView;
    private AnimatedVectorDrawable lockCircle;
    private MusicVolumeProgressBar musicVolumeProgressBar;

    private AnimImageView prevImage;
    private AnimImageView nextImage;
    private AnimImageView playPauseImage;
    private MusicAnimTextView songNameText;
    private MusicAnimTextView artistNameText;
    private boolean isSysDarkMode = false;
    private boolean isSupportDarkMode = false;
    private ImageView textPlayerImage;
    /**
     * These four colours come from the last colour bundle handled in handleMessage and are
     * forwarded to the card in getLockWidgetInfo. lockCoverColor is also the target colour of the
     * background animation.
     */
    private int trackTextColor = Color.WHITE;
    private int artistTextColor = Color.WHITE;
    private int lockBallColor = Color.WHITE;
    private int lockCoverColor = Color.WHITE;
    /**
     * Passed to setText as its animation flag. A previous tap sets it false, and it is reset to
     * true after every song-info update.
     */
    private boolean isNextClicked = true;
    /**
     * The last style applied. startAnim reads its custom right colour for the ring tint, and
     * play-state changes apply it again so the play/pause icon follows playState.
     */
    private SteepMusicStyleData.StyleData musicStyleData = null;
    private ContentObserver mMusicStyleObserver = null;
    private ContentObserver mPanelObserver = null;
    private ContentObserver mWidgetObserver = null;
    private MixProcessObserver mProcessObserver = null;
    private KeyguardMusicRemoteManager mManager;
    private WidgetHandler mHandler = null;
    private AudioManager mAudioManager;
    /**
     * UID of the widget's own package, compared in onProcessDied. It stays 0 if the lookup in the
     * constructor fails.
     */
    private int musicWidgetUid = 0;
    private Context mKeyguardContext;
    private ActivityManager mActivityManager = null;
    /**
     * Set by onProcessDied when the widget package is no longer installed. The next keyguard
     * showing change then takes the teardown path instead of a normal refresh.
     */
    private boolean isAppUninstalled = false;
    /**
     * Reused buffer that getMemoryInfo fills in on every isLowMemory call.
     */
    private ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    /**
     * Screen and keyguard flags are set by the host callbacks. Together with widgetState == 2 they
     * decide whether text and controls animate or are simply shown.
     */
    private boolean mIsScreenOn;
    private boolean mIsKeyguardShowing;
    private boolean mIsCardShowing;
    /**
     * Only stored by setFingerPrintType and passed through to the music card in getLockWidgetInfo.
     */
    private int fingerPrintType = 0;


    /**
     * WeakHandler keeps the owner reachable without holding it strongly. Each message is forwarded
     * to owner.handleMessage only while the owner is still alive, on the looper passed in, which
     * is the main looper in onFinishInflate.
     */
    private static class WidgetHandler extends WeakHandler<LockScreenMusicWidgetV2> {
        WidgetHandler(LockScreenMusicWidgetV2 owner, Looper mainLooper) {
            super(owner, mainLooper);
        }

        @Override
        public void handleMessage(Message msg, LockScreenMusicWidgetV2 owner) {
            super.handleMessage(msg, owner);
            if (owner != null) {
                owner.handleMessage(msg);
            }
        }
    }

    /**
     * Receives player, track, error and service events from MusicWidgetManager. It is added in
     * onFinishInflate and removed on teardown. The callbacks write the shared playback fields and
     * touch the views directly.
     */
    private MusicWidgetManager.MusicWidgetListener aidlListener = new MusicWidgetManager.MusicWidgetListener() {

        @Override
        public void onStartBind() {
            LogUtils.d(TAG, "==onRebindService==");
            MusicWidgetManager.getInstance().startMusicService(mContext);
        }

        @Override
        public void onPlayControlChanged(int playControlSource, String pkgNameParam) {
            LogUtils.d(TAG, "==onMusicAppChanged==" + trackName + "=" + artistName);
            if (inactiveLayout.getVisibility() == GONE) {
                startAnim(itemView);
            }

            //如果上一个播放器是未授权的播放器，重置未授权状态
            if (playControlType != playControlSource) {
                isAppNotAuth = false;
            }
            playControlType = playControlSource;
            packageName = pkgNameParam;
            // An unauthorised player gets its music name and the not-authorised text. Otherwise
            // the app name is written only while both track and artist are empty, so existing song
            // text is never overwritten.
            if (isAppNotAuth) {
                songNameText.setText(AppInfoUtils.getPackageMusicName(mContext, packageName));
                artistNameText.setText(mContext.getString(R.string.not_auth));
            } else {
                if (StringUtils.isEmpty(trackName) && StringUtils.isEmpty(artistName)) {
                    songNameText.setTextNoAnim(AppInfoUtils.getAppName(mContext, playControlType, packageName));
                    artistNameText.setTextNoAnim("");
                }
            }
            // Reading and saving the style settings runs on the pool thread rather than the
            // calling thread.
            ThreadPoolManager.getInstance().execute(this::applyDefaultStyleColor);
        }

        // Runs only when the manager's supported-event mask lacks flag 32. A style that is still
        // on its default colour gets a custom colour of six empty strings, and the style is saved.
        private void applyDefaultStyleColor() {
            if (!BitUtils.hasFlag(MusicWidgetManager.getInstance().getSupportEvent(), 32)) {
                SteepMusicStyleData.StyleData musicStyleData = DeviceSettingsUtils.getSettingsStyleData(mContext);
                if (musicStyleData != null && musicStyleData.isDefaultColor()) {
                    musicStyleData.setCustomColor(new SteepMusicStyleData.MusicStyleColor("",
                            "", "", "", "", ""));
                    DeviceSettingsUtils.saveStyleData(mContext, musicStyleData);
                }
            }
        }

        @Override
        public void onPlayStateChanged(int playerState) {
            LogUtils.d(TAG, "==onPlayStateChanged== playState = " + playerState + " mIsKeyguardShowing = " + mIsKeyguardShowing);

            playState = playerState;
            // An idle state fades the ring out almost at once (20 ms). The states 3 and 0 below
            // use a 200 ms fade.
            if (playState == -1 && itemView.getVisibility() == View.VISIBLE) {
                cancelAnim(20);
            }

            if (playState == 3 || playState == 0) {
                isAppNotAuth = false;
                if (itemView.getVisibility() == VISIBLE) {
                    cancelAnim(200);
                }
            }

            if (!isAppNotAuth && playState == -1) {
                songNameText.setTextNoAnim(AppInfoUtils.getAppName(mContext,
                        playControlType, packageName));
                artistNameText.setTextNoAnim(mContext.getString(R.string.lock_v2_not_play));
                LogUtils.d(TAG, "==onPlayStateChanged== authed but idle ");
            } else if (playState <= 1) {
                if (!mIsKeyguardShowing) {
                    changeToInactive();
                } else if (!isAppNotAuth) {
                    showTextAlpha();
                }
            } else {
                changeToActive();
                if (!isAppNotAuth) {
                    recoverTextAlpha();
                }
            }

            // Applying the current style again swaps the play/pause icon and its description to
            // match the new playState.
            setMusicStyleData(musicStyleData);
        }

        @Override
        public void onSongInfoChanged(String albumPath, String name, String artist, int duration, int lyricType) {
            LogUtils.d(TAG, "==onMusicInfoChanged==");
            if (!TextUtils.equals(trackName, name)) {
                trackName = name;
                if (!isAppNotAuth) {
                    if (mIsKeyguardShowing && mIsScreenOn && widgetState == 2) {
                        songNameText.setText(TextUtils.isEmpty(trackName) ?
                                AppInfoUtils.getAppName(mContext, playControlType, packageName) : trackName, isNextClicked);
                    } else {
                        songNameText.setTextNoAnim(TextUtils.isEmpty(trackName) ?
                                AppInfoUtils.getAppName(mContext, playControlType, packageName) : trackName);
                    }
                }
            }

            if (!TextUtils.equals(artistName, artist)) {
                artistName = artist;
                if (!isAppNotAuth) {
                    if (mIsKeyguardShowing && mIsScreenOn && widgetState == 2) {
                        artistNameText.setText(artistName, isNextClicked);
                    } else {
                        artistNameText.setTextNoAnim(artistName);
                    }
                }
            }

            // Restores full song alpha and 0.6 artist alpha, undoing the dimming applied by
            // showTextAlpha.
            if (!isAppNotAuth) {
                songNameText.setAlpha(1.0f);
                artistNameText.setAlpha(0.6f);
            }

            // Resets the direction flag so the next change animates as a forward change, unless
            // previous is tapped again.
            isNextClicked = true;
        }

        @Override
        public void onUnbind() {
            LogUtils.d(TAG, "==onRecheckInfo==");
            String lastPlayControlPkg = AppUtils.getLastPlayControlPkg(mContext);
            int playControlType = AppUtils.getPlayControlType(mContext);
            packageName = lastPlayControlPkg;
            LockScreenMusicWidgetV2.this.playControlType = playControlType;
            MusicWidgetManager.getInstance().init(mContext, playControlType, lastPlayControlPkg);
            AppUtils.sendWakeUpBroadcast(mContext);
        }

        @Override
        public void onMusicError(int error) {
            LogUtils.d(TAG, "==onPlayError== errorType = " + error);
            switch (error) {
                case 4096:
                case 4249:
                    isAppNotAuth = false;
                    break;
                case 8193:
                case 8448:
                case 12295:
                    shouldShowStatement = true;
                    break;
                case 4098:
                case 4099:
                    isAppNotAuth = true;
                    if (mHandler != null) {
                        mHandler.removeMessages(MESSAGE_SHOW_AUTH_MESSAGE);
                        mHandler.sendEmptyMessage(MESSAGE_SHOW_AUTH_MESSAGE);
                    }
                    break;
                case 4100:
                case 4101:
                case 4102:
                    shouldShowStatement = true;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMusicTagChanged(int musicTag) {
            LogUtils.d(TAG, "==onMusicTagChanged== musicTag = " + musicTag
                    + ",mIsScreenOn=" + mIsScreenOn + ",mIsKeyguardShowing=" + mIsKeyguardShowing);
            if (mIsKeyguardShowing && !mIsScreenOn) {
                return;
            }
            ThreadPoolManager.getInstance().execute(() -> applyMusicTagColor(musicTag));
        }

        // Changes only a style still on its default colour. A null colour from
        // MusicStyleColorHolder leaves the saved style untouched.
        private void applyMusicTagColor(int musicTag) {
            SteepMusicStyleData.StyleData musicStyleData = DeviceSettingsUtils.getSettingsStyleData(mContext);
            if (musicStyleData != null && musicStyleData.isDefaultColor()) {
                SteepMusicStyleData.MusicStyleColor style = MusicStyleColorHolder.getColorByMusicTag(musicTag);
                if (style != null) {
                    musicStyleData.setCustomColor(style);
                    DeviceSettingsUtils.saveStyleData(mContext, musicStyleData);
                }

            }
        }

        @Override
        public void onServiceRelease() {
            LogUtils.d(TAG, "==onServiceRelease==");
            MusicWidgetManager.getInstance().stopMusicServiceOnly(mContext);
            changeToInactive();
        }

    };

    /**
     * Registered in initBroadCast with a permission requirement, and unregistered by
     * unregisterBroadCast. It maps each action to a manager call, a delayed wake-up, a
     * keyguard-dismiss request or a volume refresh.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // getAction is read inside a try block, and a failed or null action ends handling
            // without doing anything.
            String action = null;
            try {
                action = intent.getAction();
            } catch (Exception e) {
                LogUtils.d(TAG, "onReceive error:", e);
            }
            if (action == null) {
                return;
            }

            LogUtils.d(TAG, "receive action:" + action);

            switch (action) {
                case "vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND":
                    MusicWidgetManager.getInstance().startBind();
                    break;
                case "bbk.intent.action.KILL_ALL_APPS_DONE":
                    // mHandler is null after teardown, so the broadcast is ignored then. Otherwise
                    // the wake-up is rescheduled 1500 ms later, and repeated broadcasts only push
                    // that time back.
                    if (mHandler == null) {
                        return;
                    }
                    mHandler.removeMessages(MESSAGE_SEND_WAKE_UP);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_SEND_WAKE_UP, 1500);
                    break;
                case "vivo.intent.action.MUSIC_WIDGET_REQUEST_DISMISS_KEYGUARD":
                    if (mManager != null) {
                        mManager.requestDismissKeyguard(false);
                    }
                    break;
                case "android.media.VOLUME_CHANGED_ACTION":
                    // Volume is refreshed only while the keyguard shows.
                    // onKeyguardShowingStateChange refreshes it again each time the keyguard
                    // appears.
                    if (mIsKeyguardShowing) {
                        refreshMusicVolume();
                    }
                    break;
                case "vivo.intent.action.MUSIC_REFRESH_OFF_SHELF":
                    packageName = AppUtils.getLastPlayControlPkg(mContext);
                    playControlType = AppUtils.getPlayControlType(mContext);
                    MusicWidgetManager.getInstance().init(mContext, playControlType, packageName);
                    AppUtils.sendWakeUpBroadcast(mContext);
                    break;
                case "vivo.intent.action.MUSIC_WIDGET_PACKAGE_REMOVE":
                    MusicWidgetManager.getInstance().clearListenerState();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The shorter constructors chain down to the four-argument one with null attributes and zero
     * style values.
     */
    public LockScreenMusicWidgetV2(Context context) {
        this(context,null);
    }

    public LockScreenMusicWidgetV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockScreenMusicWidgetV2(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LockScreenMusicWidgetV2(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        // The superclass and mContext both use a density context built from the host context,
        // while partContext keeps the host context as given.
        super(DisplayUtils.createDensityContext(context), attrs, defStyleAttr, defStyleRes);
        partContext = context;
        mContext = DisplayUtils.createDensityContext(context);
        LogUtils.d(TAG, "LockScreenMusicWidget");
        // The process observer is registered during construction, before inflation, so a death of
        // the widget process is noticed even before the views exist.
        registerProcessObserver();
        try {
            // A failed lookup or a null ApplicationInfo leaves musicWidgetUid at 0, and
            // onProcessDied then matches only UID 0.
            ApplicationInfo info = AppUtils.getApplicationInfo2(mContext, "com.vivo.musicwidgetmix");
            if (info != null) {
                musicWidgetUid = info.uid;
            }
            LogUtils.d(TAG, "musicWidgetUid = " + musicWidgetUid);
        } catch (Exception e) {
            LogUtils.d(TAG, "error:", e);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtils.d(TAG, "onFinishInflate");
        DeviceSettingsUtils.setSettingsInt(mContext, "lock_widget_is_load", 1);

        mHandler = new WidgetHandler(this, Looper.getMainLooper());

        initView();
        initBroadCast();

        packageName = AppUtils.getLastPlayControlPkg(mContext);

        // A null last package falls back to the default player package.
        if (packageName == null) {
            packageName = "com.android.bbkmusic";
        }

        playControlType = AppUtils.getPlayControlType(mContext);

        MusicWidgetManager.getInstance().init(mContext, playControlType, packageName);
        MusicWidgetManager.getInstance().addListener(aidlListener);

        // Each observer is built with mHandler, so its onChange is delivered on the main looper
        // where the views may be touched. Any change to the style setting reads the stored style
        // and applies it again.
        mMusicStyleObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                LogUtils.d(TAG, "MusicStyleObserver onChange");
                SteepMusicStyleData.StyleData styleData = DeviceSettingsUtils.getSettingsStyleData(mContext);
                setMusicStyleData(styleData);
            }
        };
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("musicwidgetmix_steep_style_data"),
                true, mMusicStyleObserver);

        // Keeps cardState in step with the panel setting. While the keyguard shows, it tells the
        // manager whether the card is up. When the card closes, the active layout is shown again
        // if the widget is active, and the sibling view's alpha is restored.
        mPanelObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                int panelShow = DeviceSettingsUtils.getSettingsInt(mContext,
                        "music_widget_mix_panel_show", 0);
                cardState = panelShow;

                LogUtils.d(TAG, "onChange panelShow = " + panelShow + " mIsKeyguardShowing = " + mIsKeyguardShowing);
                if (mIsKeyguardShowing) {
                    if (panelShow == 1) {
                        mIsCardShowing = true;
                        mManager.notifyLockShowCard(true);
                    } else {
                        mIsCardShowing = false;
                        mManager.notifyLockShowCard(false);
                        if (widgetState == 2) {
                            activeLayout.setVisibility(VISIBLE);
                        }
                    }
                }
                if (panelShow != 1) {
                    if (viewById != null) {
                        viewById.setAlpha(1);
                    }
                }
            }
        };
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("music_widget_mix_panel_show"),
                true, mPanelObserver);

        // Mode 1 animates the background over 1000 ms: the fraction goes from 0 to 1 into
        // blendColor, starting at white and ending at lockCoverColor, unless dark mode is both in
        // use and supported, in which case the cover colour is set on every frame. Mode 0 sets the
        // cover colour at once, and other values do nothing.
        mWidgetObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                int animStyle = DeviceSettingsUtils.getSettingsInt(mContext,
                        "lock_v2_widget_mode", 0);
                LogUtils.d(TAG, "onChange animStyle = " + animStyle + " mIsKeyguardShowing = " + mIsKeyguardShowing);
                if (animStyle == 1) {

                    colorAnim = ValueAnimator.ofFloat(0, 1);
                    colorAnim.setDuration(1000);
                    colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float fraction = (float) animation.getAnimatedValue();
                            if (isSysDarkMode && isSupportDarkMode) {
                                LockScreenMusicWidgetV2.this.setBackgroundColor(lockCoverColor);
                            } else {
                                LockScreenMusicWidgetV2.this.setBackgroundColor(
                                        DisplayUtils.blendColor(Color.parseColor("#ffffff"), lockCoverColor, fraction));
                            }
                        }
                    });
                    colorAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    colorAnim.start();

                } else if (animStyle == 0) {
                    LockScreenMusicWidgetV2.this.setBackgroundColor(lockCoverColor);
                }
            }
        };
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("lock_v2_widget_mode"),
                true, mWidgetObserver);
        // Initial volume read, so the bar is correct before any volume broadcast arrives.
        refreshMusicVolume();

    }

    /**
     * Both volumes are read on a pool thread, and the bar is set on the main thread with their
     * ratio. Example: current 6 of a maximum 15 gives 0.4. The AudioManager is fetched once and
     * cached.
     */
    private void refreshMusicVolume() {
        ThreadPoolManager.getInstance().execute(() -> {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            }
            int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            MainThreadUtils.runOnMainThread(() -> {
                musicVolumeProgressBar.setCurrentProgress(((float) currentVolume) / streamMaxVolume);
            });
        });
    }

    /**
     * Finds every child view and attaches the click handler to the three buttons and the two text
     * fields. It then sets the text sizes and applies the stored style, the default colours from
     * an empty bundle and the inactive state. The two text fields get weights 65 and 55.
     */
    private void initView() {
        musicVolumeProgressBar = findViewById(R.id.music_volume_bar);
        inactiveLayout = findViewById(R.id.inactive_layout);
        activeLayout = findViewById(R.id.active_layout);
        infoLayout = findViewById(R.id.info_layout);
        textPlayerImage = findViewById(R.id.image_text_player);
        prevImage = findViewById(R.id.item_prev);
        prevImage.setOnClickListener(this);

        playPauseImage = findViewById(R.id.item_play_pause);
        playPauseImage.setOnClickListener(this);

        nextImage = findViewById(R.id.item_next);
        nextImage.setOnClickListener(this);

        itemView = findViewById(R.id.item_iv);

        songNameText = findViewById(R.id.text_song_name);
        songNameText.init(false);
        songNameText.setHanyiVarTypeFace(65);
        songNameText.setOnClickListener(this);

        artistNameText = findViewById(R.id.text_artist_name);
        artistNameText.init(false);
        artistNameText.setHanyiVarTypeFace(55);
        artistNameText.setOnClickListener(this);

        textSizeChange();
        SteepMusicStyleData.StyleData styleData = DeviceSettingsUtils.getSettingsStyleData(mContext);
        setMusicStyleData(styleData);
        updateViewColors(new Bundle());
        changeToInactive();
    }

    /**
     * Public hook for the host. Pad-like devices get a narrower info area (72 dp), a control row
     * of 126x38 dp and 30 dp buttons with small text offsets. Other devices get 84 dp, 136x40 dp
     * and 32 dp buttons with no offsets.
     */
    public void setFoldLayoutParams() {
        LogUtils.d(TAG, "setFoldLayoutParams");
        RelativeLayout controlLayout = findViewById(R.id.control_layout);
        RelativeLayout.LayoutParams infoParams = (LayoutParams) infoLayout.getLayoutParams();
        RelativeLayout.LayoutParams controlParams = (LayoutParams) controlLayout.getLayoutParams();
        if (DeviceInfoUtils.isAsPad(mContext)) {
            infoParams.width = DisplayUtils.dp2px(72f);
            infoParams.setMarginEnd(DisplayUtils.dp2px(18f));

            controlParams.width = DisplayUtils.dp2px(126f);
            controlParams.height = DisplayUtils.dp2px(38f);
            controlParams.setMarginStart(DisplayUtils.dp2px(14f));
            controlParams.topMargin = DisplayUtils.dp2px(16f);

            artistNameText.setTranslationY(DisplayUtils.dp2px(1.45f));
            textPlayerImage.setTranslationY(DisplayUtils.dp2px(-6f));
            inactiveLayout.setPadding(0, 0, DisplayUtils.dp2px(18f), 0);
            prevImage.getLayoutParams().width = DisplayUtils.dp2px(30f);
            prevImage.getLayoutParams().height = DisplayUtils.dp2px(30f);
            playPauseImage.getLayoutParams().width = DisplayUtils.dp2px(30f);
            playPauseImage.getLayoutParams().height = DisplayUtils.dp2px(30f);
            nextImage.getLayoutParams().width = DisplayUtils.dp2px(30f);
            nextImage.getLayoutParams().height = DisplayUtils.dp2px(30f);
        } else {
            infoParams.width = DisplayUtils.dp2px(84f);
            infoParams.setMarginEnd(DisplayUtils.dp2px(20f));

            controlParams.width = DisplayUtils.dp2px(136f);
            controlParams.height = DisplayUtils.dp2px(40f);
            controlParams.setMarginStart(DisplayUtils.dp2px(16f));
            controlParams.topMargin = DisplayUtils.dp2px(21f);

            artistNameText.setTranslationY(0);
            textPlayerImage.setTranslationY(0);
            inactiveLayout.setPadding(0, 0, DisplayUtils.dp2px(20f), 0);
            prevImage.getLayoutParams().width = DisplayUtils.dp2px(32f);
            prevImage.getLayoutParams().height = DisplayUtils.dp2px(32f);
            playPauseImage.getLayoutParams().width = DisplayUtils.dp2px(32f);
            playPauseImage.getLayoutParams().height = DisplayUtils.dp2px(32f);
            nextImage.getLayoutParams().width = DisplayUtils.dp2px(32f);
            nextImage.getLayoutParams().height = DisplayUtils.dp2px(32f);
        }

        infoLayout.setLayoutParams(infoParams);
    }

    /**
     * Stores the style, then picks a palette: red progress at #CC5252 with white side icons and
     * the dark player image when dark mode is both in use and supported, or #E65C5C with black
     * icons otherwise. Button styles 1 to 4 pick the icon set, and the middle button is tinted
     * with the style's right colour. Other style values leave the icons as they are.
     */
    private void setMusicStyleData(SteepMusicStyleData.StyleData styleData) {
        musicStyleData = styleData;
        int buttonStyle = styleData.getButtonStyle();
        isSysDarkMode = DeviceSettingsUtils.isNightModeUsed(mContext);
        if (isSysDarkMode && isSupportDarkMode) {
            musicVolumeProgressBar.setProgressColor(Color.parseColor("#CC5252"), true);
            textPlayerImage.setImageResource(R.drawable.originplayer_dark);
            // Style 4 is the only set that follows playback: podcast packages get seek-back and
            // seek-forward icons, and the middle icon becomes pause once playState is 2 or more.
            if (buttonStyle == 4) {
                boolean isPodcastPkg =AppUtils.isPodcastPackage(packageName);
                DrawableUtils.setVectorImageTint(mContext, Color.WHITE,
                        isPodcastPkg ? R.drawable.ic_seek_backward : R.drawable.ic_control_normal_pre, prevImage);
                DrawableUtils.setVectorImageTint(mContext, Color.parseColor(musicStyleData.getCustomColor().getRightColor()),
                        playState >= 2 ? R.drawable.ic_control_normal_pause : R.drawable.ic_control_normal_play, playPauseImage);
                DrawableUtils.setVectorImageTint(mContext, Color.WHITE,
                        isPodcastPkg ? R.drawable.ic_seek_forward : R.drawable.ic_control_normal_next, nextImage);

            } else if (buttonStyle == 1) {
                DrawableUtils.setVectorImageTint(mContext, Color.WHITE,
                        R.drawable.ic_control_circle, prevImage);
                DrawableUtils.setVectorImageTint(mContext, Color.parseColor(musicStyleData.getCustomColor().getRightColor()),
                        R.drawable.ic_control_circle, playPauseImage);
                DrawableUtils.setVectorImageTint(mContext, Color.WHITE,
                        R.drawable.ic_control_circle, nextImage);
            } else if (buttonStyle == 2) {
                DrawableUtils.setVectorImageTint(mContext, Color.WHITE,
                        R.drawable.ic_control_rect, prevImage);
                DrawableUtils.setVectorImageTint(mContext, Color.parseColor(musicStyleData.getCustomColor().getRightColor()),
                        R.drawable.ic_control_rect, playPauseImage);
                DrawableUtils.setVectorImageTint(mContext, Color.WHITE,
                        R.drawable.ic_control_rect, nextImage);
            } else if (buttonStyle == 3) {
                DrawableUtils.setVectorImageTint(mContext, Color.WHITE,
                        R.drawable.ic_control_x_pre_next, prevImage);
                DrawableUtils.setVectorImageTint(mContext, Color.parseColor(musicStyleData.getCustomColor().getRightColor()),
                        R.drawable.ic_control_x_play_pause, playPauseImage);
                DrawableUtils.setVectorImageTint(mContext, Color.WHITE,
                        R.drawable.ic_control_x_pre_next, nextImage);
            }
        } else {
            musicVolumeProgressBar.setProgressColor(Color.parseColor("#E65C5C"), false);
            textPlayerImage.setImageResource(R.drawable.originplayer);
            if (buttonStyle == 4) {
                boolean isPodcastPkg =AppUtils.isPodcastPackage(packageName);
                DrawableUtils.setVectorImageTint(mContext, Color.BLACK,
                        isPodcastPkg ? R.drawable.ic_seek_backward : R.drawable.ic_control_normal_pre, prevImage);
                DrawableUtils.setVectorImageTint(mContext, Color.parseColor(musicStyleData.getCustomColor().getRightColor()),
                        playState >= 2 ? R.drawable.ic_control_normal_pause : R.drawable.ic_control_normal_play, playPauseImage);
                DrawableUtils.setVectorImageTint(mContext, Color.BLACK,
                        isPodcastPkg ? R.drawable.ic_seek_forward : R.drawable.ic_control_normal_next, nextImage);

            } else if (buttonStyle == 1) {
                DrawableUtils.setVectorImageTint(mContext, Color.BLACK,
                        R.drawable.ic_control_circle, prevImage);
                DrawableUtils.setVectorImageTint(mContext, Color.parseColor(musicStyleData.getCustomColor().getRightColor()),
                        R.drawable.ic_control_circle, playPauseImage);
                DrawableUtils.setVectorImageTint(mContext, Color.BLACK,
                        R.drawable.ic_control_circle, nextImage);
            } else if (buttonStyle == 2) {
                DrawableUtils.setVectorImageTint(mContext, Color.BLACK,
                        R.drawable.ic_control_rect, prevImage);
                DrawableUtils.setVectorImageTint(mContext, Color.parseColor(musicStyleData.getCustomColor().getRightColor()),
                        R.drawable.ic_control_rect, playPauseImage);
                DrawableUtils.setVectorImageTint(mContext, Color.BLACK,
                        R.drawable.ic_control_rect, nextImage);
            } else if (buttonStyle == 3) {
                DrawableUtils.setVectorImageTint(mContext, Color.BLACK,
                        R.drawable.ic_control_x_pre_next, prevImage);
                DrawableUtils.setVectorImageTint(mContext, Color.parseColor(musicStyleData.getCustomColor().getRightColor()),
                        R.drawable.ic_control_x_play_pause, playPauseImage);
                DrawableUtils.setVectorImageTint(mContext, Color.BLACK,
                        R.drawable.ic_control_x_pre_next, nextImage);
            }
        }

        // Accessibility descriptions follow the same podcast and playState rules as the icons,
        // whatever the button style.
        prevImage.setContentDescription(AppUtils.isPodcastPackage(packageName) ?
                getResources().getString(R.string.text_description_rewind) :
                        getResources().getString(R.string.text_description_prev));
        nextImage.setContentDescription(AppUtils.isPodcastPackage(packageName) ?
                getResources().getString(R.string.text_description_fast_forward) :
                        getResources().getString(R.string.text_description_next));
        playPauseImage.setContentDescription(playState >= 2 ?
                        getResources().getString(R.string.text_description_pause) :
                        getResources().getString(R.string.text_description_play));

        // The ring image is 32 dp for button style 1 and 40 dp for every other style.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (buttonStyle != 1) {
            params.height = DisplayUtils.dp2px(40f);
            params.width = DisplayUtils.dp2px(40f);
        } else {
            params.height = DisplayUtils.dp2px(32f);
            params.width = DisplayUtils.dp2px(32f);
        }
        itemView.setLayoutParams(params);
    }

    /**
     * Removes any pending ready or cancel message before sending ready, so only the latest of the
     * two is handled.
     */
    public void readyToActive() {
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_READY_TO_ACTIVE);
            mHandler.removeMessages(MESSAGE_CANCEL_TO_ACTIVE);
            mHandler.sendEmptyMessage(MESSAGE_READY_TO_ACTIVE);
        }
    }

    public void cancelToActive() {
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_READY_TO_ACTIVE);
            mHandler.removeMessages(MESSAGE_CANCEL_TO_ACTIVE);
            mHandler.sendEmptyMessage(MESSAGE_CANCEL_TO_ACTIVE);
        }
    }

    /**
     * Removes all four transition messages before posting, so the last of several calls wins.
     * Example: changeToInactive followed at once by changeToActive runs only the active switch.
     * The real work happens in handleMessage on the main looper.
     */
    public void changeToActive() {
        LogUtils.d(TAG, "changeToActive widgetState = " + widgetState
                + ", mIsKeyguardShowing = " + mIsKeyguardShowing
                + ", mIsScreenOn = " + mIsScreenOn);
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_CHANGE_TO_ACTIVE);
            mHandler.removeMessages(MESSAGE_CHANGE_TO_INACTIVE);
            mHandler.removeMessages(MESSAGE_READY_TO_ACTIVE);
            mHandler.removeMessages(MESSAGE_CANCEL_TO_ACTIVE);
            mHandler.sendEmptyMessage(MESSAGE_CHANGE_TO_ACTIVE);
        }
    }

    public void changeToInactive() {
        LogUtils.d(TAG, "changeToInactive widgetState = " + widgetState
                + ", mIsKeyguardShowing = " + mIsKeyguardShowing
                + ", mIsScreenOn = " + mIsScreenOn);
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_CHANGE_TO_ACTIVE);
            mHandler.removeMessages(MESSAGE_CHANGE_TO_INACTIVE);
            mHandler.removeMessages(MESSAGE_READY_TO_ACTIVE);
            mHandler.removeMessages(MESSAGE_CANCEL_TO_ACTIVE);
            mHandler.sendEmptyMessage(MESSAGE_CHANGE_TO_INACTIVE);
        }
    }

    /**
     * The colour bundle is handled later on the handler, while the style and text sizes are
     * applied straight away in the caller's thread. An empty bundle falls back to every default
     * colour.
     */
    public void updateViewColors(Bundle bundle) {
        LogUtils.d(TAG, "updateViewColors bundle = " + bundle);
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = MESSAGE_UPDATE_VIEW_COLORS;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
        SteepMusicStyleData.StyleData styleData = DeviceSettingsUtils.getSettingsStyleData(mContext);
        setMusicStyleData(styleData);
        textSizeChange();
    }
    /**
     * Looks up a view by id in this view's parent, which must be a View. That sibling is faded to
     * 0 when the card list opens and set back to full alpha on the inactive switch and when the
     * panel closes.
     */
    public void updateViewId(String packageName,int viewId) {
        viewById = ((View) getParent()).findViewById(viewId);
    }
    /**
     * Called once from onFinishInflate. All six actions share one receiver.
     */
    private void initBroadCast() {
        LogUtils.d(TAG, "initBroadCast:");
        IntentFilter filter = new IntentFilter();
        filter.addAction("vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND");
        filter.addAction("bbk.intent.action.KILL_ALL_APPS_DONE");
        filter.addAction("vivo.intent.action.MUSIC_WIDGET_REQUEST_DISMISS_KEYGUARD");
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction("vivo.intent.action.MUSIC_REFRESH_OFF_SHELF");
        filter.addAction("vivo.intent.action.MUSIC_WIDGET_PACKAGE_REMOVE");
        // Only senders holding the app's signature permission (the app, the system and the
        // keyguard itself) reach these actions.
        mContext.registerReceiver(mRefreshReceiver, filter,
                "vivo.intent.musicwidgetmix.notify.init.PERMISSION", null);
    }

    /**
     * Nulls the receiver after unregistering it, so the two teardown paths can both call this
     * without unregistering twice.
     */
    private void unregisterBroadCast() {
        if (mRefreshReceiver != null) {
            mContext.unregisterReceiver(mRefreshReceiver);
            mRefreshReceiver = null;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "==onClick== v = " + v);
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.text_song_name:
            case R.id.text_artist_name:
                if (getWidth() == 0 && getHeight() == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicWidgetManager.getInstance().showMusicCard(mContext, getLockWidgetInfo("1"));
                        }
                    }, 20L);
                } else {
                    MusicWidgetManager.getInstance().showMusicCard(mContext, getLockWidgetInfo("1"));
                }
                break;
            case R.id.item_prev:
                isNextClicked = false;
                MusicWidgetManager.getInstance().playPrev(mContext, "new_ls");
                break;
            case R.id.item_play_pause:
                // Play/pause follows the cached playState rather than asking the player: 2 or more
                // pauses, anything else plays.
                if (playState >= 2) {
                    MusicWidgetManager.getInstance().pause(mContext, "new_ls");
                } else {
                    MusicWidgetManager.getInstance().play(mContext, "new_ls");
                }
                break;
            case R.id.item_next:
                isNextClicked = true;
                MusicWidgetManager.getInstance().playNext(mContext, "new_ls");
                break;
        }
    }

    /**
     * Shows the ring image, tints it with the style's right colour and starts it. The callback
     * restarts the drawable on every end. On the tenth end it restarts it one last time, then
     * clears the callbacks, hides the image by alpha and resets the counter.
     */
    private void startAnim(ImageView itemView) {
        itemView.setVisibility(VISIBLE);
        itemView.setAlpha(1.0f);
        lockCircle = (AnimatedVectorDrawable) itemView.getDrawable();
        lockCircle.setTint(Color.parseColor(musicStyleData.getCustomColor().getRightColor()));
        lockCircle.start();
        lockCircle.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                lockCircle.start();
                animLoopCount++;
                if (animLoopCount > 9) {
                    lockCircle.clearAnimationCallbacks();
                    itemView.setAlpha(0.0f);
                    animLoopCount = 0;
                    LogUtils.d(TAG, "LockScreen0--");
                }
            }
        });
    }

    /**
     * Shared by all loops and reset to 0 when one finishes its ten rounds.
     */
    private int animLoopCount = 0;

    /**
     * Fades the ring out on an ease curve. Example: with duration 200 and an animated value of
     * 0.5, alpha is 0.5, and the view becomes GONE at the end. Clearing the drawable's callbacks
     * stops the restart loop set up in startAnim.
     */
    private void cancelAnim(long duration) {
        cancelAnim = ValueAnimator.ofFloat(0, 1);
        cancelAnim.setDuration(duration);
        cancelAnim.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        cancelAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                itemView.setAlpha(1.0f - (float) animation.getAnimatedValue());
            }
        });
        cancelAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                itemView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        cancelAnim.start();
        lockCircle.clearAnimationCallbacks();
    }

    /**
     * Kept in fields so releaseLockV2 can cancel whichever fade or background animation is still
     * running.
     */
    private ValueAnimator cancelAnim;
    private ValueAnimator colorAnim;

    /**
     * Runs on the main looper through WidgetHandler. Every transition sent by the public state
     * methods ends up here.
     */
    private void handleMessage(Message msg) {
        LogUtils.d(TAG, "handleMessage what = " + msg.what);
        switch (msg.what) {
            case MESSAGE_SEND_WAKE_UP:
                AppUtils.sendWakeUpBroadcast(mContext);
                break;
            case MESSAGE_SHOW_AUTH_MESSAGE:
                songNameText.setText(AppInfoUtils.getPackageMusicName(mContext, packageName));
                artistNameText.setText(mContext.getString(R.string.not_auth));
                LogUtils.d(TAG, "dragToPlayText.getVisibility() = " + inactiveLayout.getVisibility());
                // When the inactive layout is showing, the new text is written but the fields are
                // hidden, so the auth message only appears in the active layout.
                if (inactiveLayout.getVisibility() == VISIBLE) {
                    songNameText.setVisibility(GONE);
                    artistNameText.setVisibility(GONE);
                }
                break;
            case MESSAGE_READY_TO_ACTIVE:
                MusicWidgetManager.getInstance().requestLrcPath();
                break;
            case MESSAGE_CANCEL_TO_ACTIVE:
                break;
            case MESSAGE_CHANGE_TO_ACTIVE:
                LogUtils.d(TAG, "MESSAGE_ACTIVE widgetState = " + widgetState);
                // Runs only when not already active. The active layout stays hidden while the
                // music card is showing. Controls and text animate in only while the keyguard
                // shows and the screen is on, and their visibility is simply set otherwise. The
                // manager is told active, and an authorised player that is not playing is asked to
                // play.
                if (widgetState != 2) {
                    widgetState = 2;
                    if (!mIsCardShowing) {
                        activeLayout.setVisibility(VISIBLE);
                    }
                    if (mIsKeyguardShowing && mIsScreenOn) {
                        inactiveLayout.setVisibility(GONE);
                        prevImage.show();
                        playPauseImage.show();
                        nextImage.show();
                        songNameText.showText(true);
                        artistNameText.showText(false);
                    } else {
                        inactiveLayout.setVisibility(GONE);
                        prevImage.setVisibility(VISIBLE);
                        playPauseImage.setVisibility(VISIBLE);
                        nextImage.setVisibility(VISIBLE);
                        songNameText.setVisibility(VISIBLE);
                        artistNameText.setVisibility(VISIBLE);
                    }

                    if (mManager != null) {
                        mManager.onMusicPlayStateChange(2, true,"V2--1");
                    }
                    if (!isAppNotAuth && playState <= 1) {
                        MusicWidgetManager.getInstance().play(mContext, "new_ls");
                    }
                }
                break;
            case MESSAGE_CHANGE_TO_INACTIVE:
                LogUtils.d(TAG, "MESSAGE_INACTIVE widgetState0 = " + widgetState);
                // Runs only when not already inactive. It shows the inactive layout, restores the
                // sibling view's alpha, animates the controls and text out, and tells the manager
                // inactive.
                if (widgetState != 1) {
                    widgetState = 1;
                    inactiveLayout.setVisibility(VISIBLE);
                    if (viewById != null) {
                        viewById.setAlpha(1);
                    }
                    prevImage.hide();
                    playPauseImage.hide();
                    nextImage.hide();
                    songNameText.hideText();
                    artistNameText.hideText();

                    if (mManager != null) {
                        mManager.onMusicPlayStateChange(1, false,"V2--2");
                    }
                }
                break;
            case MESSAGE_UPDATE_VIEW_COLORS:
                // Missing keys use the defaults. Example: an empty bundle gives a white
                // background, black track text, #80000000 artist text and #FF4E83AD for the ball.
                // A value of 0 is replaced by the default for the three text and ball colours, but
                // a 0 background is kept as given.
                if (msg.obj instanceof Bundle) {
                    Bundle colorBundle = (Bundle) msg.obj;
                    LogUtils.d(TAG, "MESSAGE_UPDATE_VIEW_COLORS colorBundle = " + colorBundle);
                    int lockScreenBg = colorBundle.getInt("key_color_bg", Color.WHITE);
                    int txtTrackColor = colorBundle.getInt("key_color_main_msg", Color.BLACK);
                    int txtArtistColor = colorBundle.getInt("key_color_sub_msg", Color.parseColor("#80000000"));
                    int ballColor = colorBundle.getInt("key_color_trigger", Color.parseColor("#FF4E83AD"));

                    if (txtTrackColor == 0) {
                        txtTrackColor = Color.BLACK;
                    }
                    if (txtArtistColor == 0) {
                        txtArtistColor = Color.parseColor("#80000000");
                    }
                    if (ballColor == 0) {
                        ballColor = Color.parseColor("#FF4E83AD");
                    }
                    setBackgroundColor(lockScreenBg);
                    songNameText.setTextColor(txtTrackColor);
                    trackTextColor = txtTrackColor;
                    artistNameText.setTextColor(txtArtistColor);
                    artistTextColor = txtArtistColor;
                    lockBallColor = ballColor;
                    lockCoverColor = lockScreenBg;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Rewrites both text fields from the cached track and artist with the same animate-or-not rule
     * as onSongInfoChanged, even when nothing changed. The alpha is reset only when playState is
     * exactly 3.
     */
    private void refreshMusicInfo() {
        if (!isAppNotAuth) {
            if (mIsKeyguardShowing && mIsScreenOn && widgetState == 2) {
                songNameText.setText(TextUtils.isEmpty(trackName) ?
                        AppInfoUtils.getAppName(mContext, playControlType, packageName) : trackName, isNextClicked);
            } else {
                songNameText.setTextNoAnim(TextUtils.isEmpty(trackName) ?
                        AppInfoUtils.getAppName(mContext, playControlType, packageName) : trackName);
            }
        }

        if (!isAppNotAuth) {
            if (mIsKeyguardShowing && mIsScreenOn && widgetState == 2) {
                artistNameText.setText(artistName, isNextClicked);
            } else {
                artistNameText.setTextNoAnim(artistName);
            }

        }

        if (!isAppNotAuth && playState == 3) {
            songNameText.setAlpha(1.0f);
            artistNameText.setAlpha(0.6f);
        }
    }


    /**
     * Sends the current list of supported uninstalled packages to the keyguard manager under
     * KEY_SUPPORT_PKGS. Nothing is sent before a manager is set.
     */
    private void setSupportPkgs() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_SUPPORT_PKGS,
                AppUtils.getSupportedUninstalledPackages(mContext));
        if (mManager != null) {
            mManager.onMusicExtraStateChange(bundle);
        }
    }


    /**
     * Must be called before getLockWidgetInfo runs on a flip device, which reads the screen size
     * from the keyguard context. On foldables the keyguard flag is restored from shared
     * preferences written by onKeyguardShowingStateChange, so a new instance starts from the
     * stored value. A failed read is logged and the flag stays as it was.
     */
    public void setKeyguardManager(KeyguardMusicRemoteManager manager, Context context) {
        mKeyguardContext = context;
        mManager = manager;
        if (DeviceInfoUtils.isFoldable()) {
            try {
                SharedPreferences preferences = mContext.getSharedPreferences("isKeyguardShowing_data",
                        Context.MODE_PRIVATE);
                mIsKeyguardShowing = preferences.getBoolean("isShowing_data",false);
            } catch (Exception e) {
                LogUtils.d(TAG, "error = " + e);
            }
        }
    }

    /**
     * Three paths. After an uninstall, the manager gets an empty package list and the inactive
     * state, and receivers, handler, listener, service and observers are torn down. On show, the
     * packages are sent, the state is chosen and the volume and text are refreshed. On hide, an
     * open card is hidden.
     */
    public void onKeyguardShowingStateChange(boolean showing) {
        LogUtils.d(TAG, "onKeyguardShowingStateChanged showing = " + showing + ", playstate：" + playState + ", packageName:" + packageName);
        mIsKeyguardShowing = showing;
        if (DeviceInfoUtils.isFoldable()) {
            SharedPreferences preferences = mContext.getSharedPreferences("isKeyguardShowing_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("isShowing_data", mIsKeyguardShowing).apply();
        }
        if (isAppUninstalled) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(KEY_SUPPORT_PKGS,
                    new ArrayList<>());
            if (mManager != null) {
                mManager.onMusicExtraStateChange(bundle);
                mManager.onMusicPlayStateChange(1, false,"V2--3");
            }

            unregisterBroadCast();

            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            MusicWidgetManager.getInstance().removeListener(aidlListener);
            MusicWidgetManager.getInstance().stopMusicService(mContext);
            mContext.getContentResolver().unregisterContentObserver(mMusicStyleObserver);
            mContext.getContentResolver().unregisterContentObserver(mPanelObserver);
            mContext.getContentResolver().unregisterContentObserver(mWidgetObserver);
        } else {
            if (showing) {
                setSupportPkgs();
                LogUtils.d(TAG, "===setPlayState==== playState = " + playState);
                // An unauthorised player has no reliable cached playState, so the platform
                // playback state is used instead, or the manager's on Android Q. Only 3 counts as
                // active. An authorised player uses the cached playState, where 2 or more counts
                // as active.
                if (isAppNotAuth) {
                    int tempPlayState = AppUtils.getPlaybackStateOf(mContext, packageName);
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                        tempPlayState = MusicWidgetManager.getInstance().getPkgPlayState(packageName);
                        LogUtils.d(TAG, "AndroidQ getPlayState by Manager; tempPlayState = " + tempPlayState);
                    }
                    if (tempPlayState == 3) {
                        changeToActive();
                    } else {
                        changeToInactive();
                    }
                } else {
                    if (playState >= 2) {
                        changeToActive();
                    } else {
                        changeToInactive();
                    }
                }
                refreshMusicVolume();
                refreshMusicInfo();
                // With side music navigation gestures enabled, showing the keyguard finishes
                // hiding the card and hiding it resets the card and toast.
                if (DeviceSettingsUtils.isNavigationGestureSideMusic(mContext)) {
                    LogUtils.d(TAG, "finishHideCard");
                    MusicWidgetManager.getInstance().finishHideCard();
                }
            } else {
                if (cardState == 1) {
                    LogUtils.d(TAG, "dismissMusicCard:from=new_ls");
                    MusicWidgetManager.getInstance().hideMusicCard(mContext, "new_ls");
                }
                if (DeviceSettingsUtils.isNavigationGestureSideMusic(mContext)) {
                    LogUtils.d(TAG, "resetMusicCardAndToast");
                    MusicWidgetManager.getInstance().resetMusicCardAndToast(mContext);
                }
            }
        }
    }
    /**
     * Only stores the flag, which is read later by the text, animation and tag-colour decisions.
     */
    public void onScreenStateChange(boolean isScreenOn) {
        LogUtils.d(TAG, "onScreenStateChange screenOn = " + isScreenOn);
        mIsScreenOn = isScreenOn;
    }

    /**
     * 功能：新建一个对进程状态感知的Observer ，并且对系统进程变化进行注册
     */
    @SuppressLint("ObsoleteSdkInt")
    private void registerProcessObserver() {
        try {
            LogUtils.d(TAG, "registerProcessObserver start");
            if (mProcessObserver == null) {
                mProcessObserver = new MixProcessObserver(this);
            }

            // From Android O the service comes from a static getService on the ActivityManager
            // class, and on older releases from ActivityManagerNative.getDefault. Both are found
            // and invoked by reflection.
            Object activityManagerService = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Class<?> clazz = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getClass();
                if (clazz != null) {
                    Method getService = ReflectUtils.findMethod(clazz, "getService");
                    if (getService != null) {
                        activityManagerService = ReflectUtils.invokeMethod(null, getService, (Object[]) null);
                    }
                }
            } else {
                Class<?> clazz = ReflectUtils.findClass("android.app.ActivityManagerNative");
                if (clazz != null) {
                    Method getDefault = ReflectUtils.findMethod(clazz, "getDefault");
                    if (getDefault != null) {
                        activityManagerService = ReflectUtils.invokeMethod(null, getDefault, (Object[]) null);
                    }
                }
            }

            // Registers through a reflected registerProcessObserver(IProcessObserver). Any step
            // that finds nothing is logged as a failure, exceptions are caught and logged, and no
            // retry is made.
            if (activityManagerService != null) {
                Method registerProcessObserver = ReflectUtils.findMethod(activityManagerService.getClass(),
                        "registerProcessObserver", IProcessObserver.class);
                if (registerProcessObserver != null) {
                    ReflectUtils.invokeMethod(activityManagerService, registerProcessObserver, mProcessObserver);
                    LogUtils.d(TAG, "registerProcessObserver success!");
                    return;
                }
            }
            LogUtils.d(TAG, "registerProcessObserver failed!");
        } catch (Exception e) {
            LogUtils.e(TAG, "mProcessObserver register error! ");
            LogUtils.e(TAG, "Exception: " + e.getMessage());
        }
    }


    /**
     * Describes the widget for the music card: its on-screen rect, source tags, the four current
     * colours, whether it is inactive, the package and the fingerprint type. Example: at (40, 900)
     * with size 600x200 the rect is (40, 900, 640, 1100). The type is "1" for text taps and "2"
     * for the card list.
     */
    private Bundle getLockWidgetInfo(String type) {
        Bundle lockInfo = new Bundle();
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Flip devices also send the window width and real screen height read from the keyguard
        // context.
        if (DeviceInfoUtils.isFlipDevice()) {
            int screenWidth = DeviceSettingsUtils.getWindowWidth(mKeyguardContext);
            int screenHeight = DeviceSettingsUtils.getRealScreenHeight(mKeyguardContext);
            lockInfo.putInt("screenWidth", screenWidth);
            lockInfo.putInt("screenHeight", screenHeight);
        }

        lockInfo.putParcelable("locationArea", (new Rect(location[0]
                , location[1]
                , location[0] + getWidth()
                , location[1] + getHeight())));
        lockInfo.putString("from", "new_ls");
        lockInfo.putString("callFrom", type);
        lockInfo.putInt("trackTextColor", trackTextColor);
        lockInfo.putInt("artistTextColor", artistTextColor);
        lockInfo.putInt("lockBallColor", lockBallColor);
        lockInfo.putInt("lockCoverColor", lockCoverColor);
        lockInfo.putBoolean("inactive", inactiveLayout.getVisibility() == VISIBLE);
        lockInfo.putString("pkgName", packageName);
        lockInfo.putInt("fingerPrintType", fingerPrintType);
        LogUtils.d(TAG, "lockInfo" + lockInfo);
        return lockInfo;
    }


    @SuppressLint("ObsoleteSdkInt")
    private void unregisterProcessObserver() {
        try {
            LogUtils.d(TAG, "unregisterProcessObserver start");

            Object activityManagerService = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Class<?> clazz = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getClass();
                if (clazz != null) {
                    Method getService = ReflectUtils.findMethod(clazz, "getService");
                    if (getService != null) {
                        activityManagerService = ReflectUtils.invokeMethod(null, getService, (Object[]) null);
                    }
                }
            } else {
                Class<?> clazz = ReflectUtils.findClass("android.app.ActivityManagerNative");
                if (clazz != null) {
                    Method getDefault = ReflectUtils.findMethod(clazz, "getDefault");
                    if (getDefault != null) {
                        activityManagerService = ReflectUtils.invokeMethod(null, getDefault, (Object[]) null);
                    }
                }
            }

            if (activityManagerService != null) {
                Method unregisterProcessObserver = ReflectUtils.findMethod(activityManagerService.getClass(),
                        "unregisterProcessObserver", IProcessObserver.class);
                if (unregisterProcessObserver != null) {
                    ReflectUtils.invokeMethod(activityManagerService, unregisterProcessObserver, mProcessObserver);
                    mProcessObserver = null;
                    LogUtils.d(TAG, "unregisterProcessObserver success!");
                    return;
                }
            }
            LogUtils.d(TAG, "unregisterProcessObserver failed!");
        } catch (Exception e) {
            LogUtils.e(TAG, "mProcessObserver unregisterProcessObserver error! ");
            LogUtils.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * 当锁屏音乐内存被杀掉
     */
    private void onProcessDied(int pid, int uid) {
        try {
            if (uid == musicWidgetUid) {
                if (mHandler != null) {
                    isAppUninstalled = !AppUtils.isPackageInstalled(mContext, "com.vivo.musicwidgetmix");
                    if (!isAppUninstalled) {
                        if (isLowMemory()) {
                            mHandler.removeMessages(MESSAGE_SEND_WAKE_UP);
                            mHandler.sendEmptyMessageDelayed(MESSAGE_SEND_WAKE_UP, 90 * 1000L);
                        } else {
                            mHandler.removeMessages(MESSAGE_SEND_WAKE_UP);
                            mHandler.sendEmptyMessageDelayed(MESSAGE_SEND_WAKE_UP, 1000L);
                        }
                    } else {
                        playState = -1;
                        if (mManager != null)
                            mManager.releaseAllLock();
                        else
                            releaseLockV2();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "onProcessDied error", e);
        }
    }

    /**
     * 功能：是否低内存检查
     */
    private boolean isLowMemory() {
        boolean isLowMemory = false;
        try {
            if (mActivityManager == null) {
                mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            }

            mActivityManager.getMemoryInfo(memoryInfo);
            LogUtils.d(TAG, "memory info avail = " + memoryInfo.availMem + " total = " + memoryInfo.totalMem);

            float releaseRate = 0.15f;
            if (memoryInfo.totalMem / (1024 * 1024 * 1024) <= 4) {
                releaseRate = 0.25f;
            }

            if (memoryInfo.availMem * 1.0f / memoryInfo.totalMem < releaseRate) {
                //内存阈值判断
                isLowMemory = true;
            }
        } catch (Exception e) {
        }
        return isLowMemory;
    }

    /**
     * 功能：释放需要挂起的对象
     */
    public void releaseLockV2() {

        LogUtils.d(TAG, "releaseLockV2");

        unregisterBroadCast();

        unregisterProcessObserver();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (aidlListener != null) {
            MusicWidgetManager.getInstance().removeListener(aidlListener);
        }

        if (songNameText != null) {
            songNameText.releaseView();
        }

        if (artistNameText != null) {
            artistNameText.releaseView();
        }

        if (mContext != null && mMusicStyleObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mMusicStyleObserver);
        }

        if (mContext != null && mPanelObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mPanelObserver);
        }

        if (mContext != null && mWidgetObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mWidgetObserver);
        }

        if (cancelAnim != null) {
            cancelAnim.cancel();
        }
        if (colorAnim != null) {
            colorAnim.cancel();
        }
    }

    /**
     * Font scale from the host configuration, capped at 1.54.
     */
    private float fontScale = 1f;

    /**
     * Text sizes are the capped scale times 12/9 on pad-like devices and 14/10 otherwise. Example:
     * scale 1.3 on a phone gives 18.2 and 13. Width and top margin are changed only once a
     * keyguard manager is set. At the cap, the info area widens to 88 dp and the margin depends on
     * device class and the manager's big-finger flag.
     */
    public void textSizeChange() {
        if (partContext != null) {
            fontScale = partContext.getResources().getConfiguration().fontScale;
            fontScale = Math.min(fontScale, 1.54f);
        }

        RelativeLayout.LayoutParams params = (LayoutParams) infoLayout.getLayoutParams();
        if (mManager != null) {
            if (fontScale == 1.54f) {
                params.width = DisplayUtils.dp2px(88f);
                infoLayout.setLayoutParams(params);
                if (mManager.isBigFinger() || DeviceInfoUtils.isAsPhone(mContext)) {
                    params.topMargin = DisplayUtils.dp2px(19f);
                } else if (DeviceInfoUtils.isAsPad(mContext)) {
                    params.topMargin = DisplayUtils.dp2px(15f);
                } else {
                    params.topMargin = DisplayUtils.dp2px(18f);
                }

            } else {
                if (!mManager.isBigFinger() && !DeviceInfoUtils.isAsPhone(mContext)) {
                    if (DeviceInfoUtils.isAsPad(mContext)) {
                        params.topMargin = DisplayUtils.dp2px(21f);
                    } else {
                        params.topMargin = DisplayUtils.dp2px(24f);
                    }
                } else {
                    params.topMargin = DisplayUtils.dp2px(25f);
                }
            }



        }

        if (songNameText != null && artistNameText != null) {
            if (DeviceInfoUtils.isAsPad(mContext)) {
                songNameText.setTextSize(fontScale * 12f);
                artistNameText.setTextSize(fontScale * 9f);
            } else {
                songNameText.setTextSize(fontScale * 14f);
                artistNameText.setTextSize(fontScale * 10f);
            }
            LogUtils.d(TAG, "fontScale = " + fontScale);
        }

    }

    /**
     * Restores the playing alpha values and writes the cached track and artist without animation.
     * Unlike refreshMusicInfo, an empty track name is written as it is, with no app-name fallback.
     */
    private void recoverTextAlpha() {
        LogUtils.d(TAG, "recoverTextAlpha");
        songNameText.setAlpha(1.0f);
        artistNameText.setAlpha(0.6f);
        songNameText.setTextNoAnim(trackName);
        artistNameText.setTextNoAnim(artistName);
    }

    /**
     * Dims both text fields while playback is paused on the keyguard. recoverTextAlpha or a
     * song-info update brings them back to full alpha.
     */
    private void showTextAlpha() {
        LogUtils.d(TAG, "showTextAlpha");
        songNameText.setAlpha(0.5f);
        artistNameText.setAlpha(0.3f);
    }

    /**
     * Shown instead of the card when the current user id is not 0.
     */
    public void showMultiDialog() {
        DialogUtils.showMultiUserDialog(mContext);
    }

    /**
     * INVISIBLE keeps the layout's space, so reShowActiveLayout brings it back without a relayout
     * change.
     */
    public void hideActiveLayout() {
        LogUtils.d(TAG, "hideActiveLayout");
        activeLayout.setVisibility(INVISIBLE);
    }

    public void reShowActiveLayout() {
        activeLayout.setVisibility(VISIBLE);
    }
    /**
     * Sibling view found by updateViewId. It stays null until that call, and every use checks it.
     */
    private View viewById;

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d(TAG, "onDetachedFromWindow");
    }


    /**
     * Tells the manager the panel list is opening. For user 0 it shows the card, with the same 20
     * ms delay as text taps when the view measures 0x0, and fades the sibling view out unless the
     * statement flag is set, in which case the flag is consumed instead. Other users get the
     * multi-user dialog.
     */
    public void showCardList() {
        if (mManager != null) {
            mManager.onPanelListShow();
        }

        int currentUid = UserUtils.getCurrentUserId();
        LogUtils.d(TAG, "icon_show_card" + " currentUid = " + currentUid);

        if (currentUid == 0) {
            if (getWidth() == 0 && getHeight() == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicWidgetManager.getInstance().showMusicCard(mContext, getLockWidgetInfo("2"));
                    }
                }, 20L);
            } else {
                MusicWidgetManager.getInstance().showMusicCard(mContext, getLockWidgetInfo("2"));
            }
            if (!shouldShowStatement) {
                if (viewById != null) {
                    viewById.setAlpha(0);
                }
            } else {
                shouldShowStatement = false;
            }
        } else {
            showMultiDialog();
        }
    }

    public void setFingerPrintType(int type) {
        this.fingerPrintType = type;
    }



    /**
     * Static and holding only a weak reference, so the binder registered with the system service
     * does not keep the view alive. Only process deaths are forwarded, and only while the view
     * still exists.
     */
    public static class MixProcessObserver extends IProcessObserver.Stub {
        WeakReference<LockScreenMusicWidgetV2> weakWidget;

        MixProcessObserver(LockScreenMusicWidgetV2 widget) {
            weakWidget = new WeakReference<>(widget);
        }

        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName,
                String processName) {
            //Do Nothing
        }

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
            //Do Nothing
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
            //Do Nothing
        }

        @Override
        public void onProcessDied(int pid, int uid) {
            LockScreenMusicWidgetV2 widget = weakWidget.get();
            if (widget != null) {
                widget.onProcessDied(pid, uid);
            }
        }

        /**
         * Process importance and process state changes are ignored.
         */
        public void onImportanceChanged(int pid, int uid, int importance){}

        public void onProcessStateChanged(int pid,int uid,int procState){}
    }



}
