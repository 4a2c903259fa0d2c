/*
 * Lock-screen music control card that shows the current track and artist and has previous,
 * play/pause and next buttons, passing taps to MusicWidgetManager. After inflation it loads the
 * last controlling package and control type, initializes the shared MusicWidgetManager and
 * registers aidlListener, whose callbacks update playState, trackName, artistName and isAppNotAuth
 * and redraw the texts and icons. The keyguard host provides mManager and its context through
 * setKeyguardManager. The view then reports show or hide decisions through
 * mManager.onFloatWidgetStateChange when playback or keyguard state changes. While paused it arms
 * a 300000 ms (five-minute) elapsed-realtime alarm, and mRefreshReceiver hides the card when that
 * alarm's broadcast arrives. The host also drives onKeyguardShowingStateChange,
 * onScreenStateChange, transPlayPanel and changeToInactive, and calls releaseLockFloat to
 * unregister the receiver and listener, drop pending messages and cancel the margin animators.
 */
package com.vivo.musicwidgetmix.view.steep.xfilp;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.remote.KeyguardMusicRemoteManager;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.utils.StringUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.vivo.musicwidgetmix.utils.DrawableUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.BitUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.view.AnimImageView;
import com.vivo.musicwidgetmix.view.steep.MusicAnimTextView;

import java.util.ArrayList;

/**
 * 放在锁屏上的控制widget,用于锁屏状态下进行音乐控制
 */
public class LockFlipMusicFloatView extends RelativeLayout implements View.OnClickListener {
    /**
     * Only message handled by handleMessage; it swaps the texts for the not-authorized prompt.
     */
    private static final int MESSAGE_SHOW_AUTH_MESSAGE = 1;
    private static final String TAG = "LockFlipMusicFloatView";
    /**
     * Bundle key under which setSupportPkgs passes the supported package list to the keyguard
     * manager.
     */
    public static final String KEY_SUPPORT_PKGS = "support_packages";

    /**
     * Control type used until onFinishInflate reads the stored one; onPlayControlChanged and
     * onUnbind overwrite it.
     */
    private int playControlType = 3;
    /**
     * Default package, kept when AppUtils.getLastPlayControlPkg returns null in onFinishInflate.
     */
    private String packageName = "com.android.bbkmusic";

    /**
     * Set by onMusicError codes 4098 and 4099. Cleared by codes 4096 and 4249, by a change of
     * control type, and by any play state other than -1. While set, song info updates are not
     * written to the text views.
     */
    private boolean isAppNotAuth = false;

    /**
     * Written on next clicks and song info updates, but nothing shown here reads it.
     */
    private boolean isNextClicked = true;

    /**
     * Derived from playState (true when it is 2 or more); chooses between cancelling and arming
     * the five-minute alarm.
     */
    private boolean isPlaying = false;
    /**
     * Last value given to onKeyguardShowingStateChange. onPlayStateChanged reads it to choose
     * between the show/hide report and the forced hide.
     */
    private boolean mIsKeyguardShowing;

    /**
     * Supplied by setKeyguardManager. Most uses check it for null, but the showing branch of
     * onKeyguardShowingStateChange uses it directly, so the manager must be set before the
     * keyguard is shown.
     */
    private KeyguardMusicRemoteManager mManager = null;
    /**
     * Context supplied with the keyguard manager; used to get the AlarmManager and build the alarm
     * PendingIntent.
     */
    private Context mKeyguardContext;
    /**
     * Set when onKeyguardShowingStateChange reports the card as shown; onScreenStateChange
     * consumes it once and then clears it.
     */
    private boolean mShouldReportActive = false;

    private MessageHandler mHandler = null;

    /**
     * -1 until the first onPlayStateChanged. Several checks skip -1, and any value of 2 or more is
     * treated as playing for icons, descriptions and the play/pause tap.
     */
    private int playState = -1;

    /**
     * Last track given to onSongInfoChanged; compared before each update and announced for
     * TalkBack after prev or next taps.
     */
    private String trackName = "";//服务给显示的name
    private String artistName = "";

    private RelativeLayout musicWidgetBackground;
    private RelativeLayout backgroundLayout;
    private MusicAnimTextView songNameText;
    private TextView noneText;
    private MusicAnimTextView artistNameText;
    private AnimImageView prevImage;
    private AnimImageView playPauseImage;
    private AnimImageView nextImage;
    /**
     * Mirrors onScreenStateChange; only logged elsewhere.
     */
    private boolean mIsScreenOn;
    /**
     * Cached night-mode flag; onConfigurationChanged compares against it so changeLayoutTheme only
     * reruns on a real change.
     */
    private boolean isSystemDarkMode;

    /**
     * Starts true, so a first transPlayPanel(true) returns without animating.
     */
    private boolean mIsExpand = true;
    /**
     * Animates the previous button's start margin (11 dp to 3 dp when expanding) alongside
     * noneText's translationY.
     */
    private ObjectAnimator translateLeftMargin;
    /**
     * Animates the play/pause and next start margins (0 dp to 3 dp when expanding) alongside
     * noneText's translationX.
     */
    private ObjectAnimator translateMiddleMargin;

    private PathInterpolator transInterpolator;
    /**
     * Set by a next tap and consumed by the next onPlayStateChanged with a state other than 0,
     * which announces trackName; isPrevTalkBack works the same way for the previous button.
     */
    private boolean isNextTalkBack;
    private boolean isPrevTalkBack;

    /**
     * Fetched lazily from mKeyguardContext the first time the five-minute alarm is armed.
     */
    private AlarmManager alarmManager;
    /**
     * Reused across re-arms so each setExactAndAllowWhileIdle replaces the earlier alarm. Set to
     * null after cancel so the next arm creates a fresh one.
     */
    private PendingIntent pendingSender;

    /**
     * Routes handler messages to the view's private handleMessage; the owner passed in may be
     * null, in which case nothing beyond the base handling runs.
     */
    private static class MessageHandler extends WeakHandler {
        protected MessageHandler(LockFlipMusicFloatView owner) {
            super(owner);
        }

        @Override
        public void handleMessage(final Message msg, Object owner) {
            dispatchMessage(msg, (LockFlipMusicFloatView) owner);
        }

        public void dispatchMessage(final Message msg, LockFlipMusicFloatView owner) {
            super.handleMessage(msg, owner);

            // The owner can be null here, so the view is only called when it is still present.
            if (owner != null) {
                owner.handleMessage(msg);
            }
        }
    }

    public LockFlipMusicFloatView(Context context) {
        this(context, null);
    }

    public LockFlipMusicFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockFlipMusicFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All four constructors end here. The incoming context is wrapped by
     * DisplayUtils.createDensityContext for both the superclass and mContext, so resources and dp
     * conversions use that wrapped context.
     */
    public LockFlipMusicFloatView(Context context, AttributeSet attrs,
                                  int defStyleAttr, int defStyleRes) {
        super(DisplayUtils.createDensityContext(context), attrs, defStyleAttr, defStyleRes);
        mContext = DisplayUtils.createDensityContext(context);
        LogUtils.d(TAG, "LockScreenMusicWidget");
    }

    private Context mContext;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LogUtils.d(TAG, "onFinishInflate");
        // The handler is created before the views and listener, so an onMusicError arriving right
        // after addListener can post MESSAGE_SHOW_AUTH_MESSAGE.
        mHandler = new MessageHandler(this);
        initView();
        initBroadCast();
        // The stored package and control type are loaded before MusicWidgetManager.init so the
        // manager starts bound to the last controlling app.
        packageName = AppUtils.getLastPlayControlPkg(mContext);
        if (packageName == null) {
            packageName = "com.android.bbkmusic";
        }
        playControlType = AppUtils.getPlayControlType(mContext);
        MusicWidgetManager.getInstance().init(mContext, playControlType, packageName);
        // Registered last, after initView, because the callbacks write straight into the text and
        // image views.
        MusicWidgetManager.getInstance().addListener(aidlListener);

    }

    private void initView() {
        LogUtils.d(TAG, "==initView==");
        // The outline provider rounds the card to 8 dp corners, and clipping to the outline makes
        // child backgrounds follow those corners.
        musicWidgetBackground = findViewById(R.id.lock_flip_music_flip);
        musicWidgetBackground.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        DisplayUtils.dp2px(8.0f));
            }
        });
        musicWidgetBackground.setClipToOutline(true);
        backgroundLayout = findViewById(R.id.background_layout);
        songNameText = (MusicAnimTextView) findViewById(R.id.text_song_name);
        noneText = (TextView) findViewById(R.id.tv_none);
        // Both text views get a marquee repeat limit of 3; reStartMaquee applies the same limit
        // again when the panel expands.
        songNameText.init(true);
        songNameText.setRepeatLimit(3);
        songNameText.setHanyiVarTypeFace(75);
        songNameText.setOnClickListener(this);
        artistNameText = (MusicAnimTextView) findViewById(R.id.text_artist_name);
        artistNameText.init(true);
        artistNameText.setRepeatLimit(3);
        artistNameText.setHanyiVarTypeFace(65);
        artistNameText.setOnClickListener(this);
        prevImage = (AnimImageView) findViewById(R.id.item_prev);
        prevImage.setOnClickListener(this);
        // Adds a role description extra to the previous button's accessibility info. The next
        // button gets the same delegate below, and play/pause does not.
        prevImage.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.getExtras().putCharSequence(
                        "AccessibilityNodeInfo.roleDescription",
                        mContext.getResources().getString(R.string.text_description_button));
            }
        });
        playPauseImage = (AnimImageView) findViewById(R.id.item_play_pause);
        playPauseImage.setOnClickListener(this);
        // playState is still -1 at inflation time, so the description starts as "play" until
        // onPlayStateChanged updates it.
        playPauseImage.setContentDescription(this.getResources().getString(
                (playState >= 2) ? R.string.text_description_pause :
                        R.string.text_description_play));
        nextImage = (AnimImageView) findViewById(R.id.item_next);
        nextImage.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.getExtras().putCharSequence(
                        "AccessibilityNodeInfo.roleDescription",
                        mContext.getResources().getString(R.string.text_description_button));
            }
        });
        nextImage.setOnClickListener(this);
        // Cubic-bezier easing shared by both transPlayPanel animators.
        transInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);
        isSystemDarkMode = DeviceSettingsUtils.isNightModeUsed(mContext);
        // Applies icon tint and background for the current night-mode flag. With playState at -1
        // this shows the play icon.
        changeLayoutTheme();

        LogUtils.d(TAG, "==initView==" + "finished");

    }

    /**
     * Listens for three actions, but onReceive only acts on the five-minute removal action set up
     * by onPlayStateChanged's alarm.
     */
    private void initBroadCast() {
        LogUtils.d(TAG, "initBroadCast:");
        IntentFilter intent = new IntentFilter();
        intent.addAction("vivo.intent.action.MUSIC_REFRESH_OFF_SHELF");
        intent.addAction("vivo.intent.action.MUSIC_WIDGET_PACKAGE_REMOVE");
        intent.addAction("com.vivo.action.remove_widget_5min");
        // Only senders holding the app's signature permission (the app, the system and the
        // keyguard itself) reach these actions.
        mContext.registerReceiver(mRefreshReceiver, intent,
                "vivo.intent.musicwidgetmix.notify.init.PERMISSION", null);
    }

    private void unregisterBroadCast() {
        // Setting the field to null afterwards makes a second releaseLockFloat skip the unregister
        // call.
        if (mRefreshReceiver != null) {
            mContext.unregisterReceiver(mRefreshReceiver);
            mRefreshReceiver = null;
        }
    }

    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = null;
            // A failure reading the action is logged and leaves action null, so the broadcast is
            // ignored.
            try {
                action = intent.getAction();
            } catch (Exception e) {
                LogUtils.d(TAG, "onReceive error:", e);
            }
            if (action != null) {
                LogUtils.d(TAG, "receive action:" + action);
                switch (action) {
                    // The paused alarm has fired, so the card is reported as hidden; other actions
                    // are only logged.
                    case "com.vivo.action.remove_widget_5min": {
                        LogUtils.i(TAG, "5min lockv3 handle ACTION_REMOVE_WIDGET_5MIN");
                        if (mManager != null) {
                            mManager.onFloatWidgetStateChange(1,
                                    false, "V3--5min");
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Callbacks from MusicWidgetManager that keep the view's playback fields and texts in step
     * with the music service and decide whether the keyguard shows the card.
     */
    private MusicWidgetManager.MusicWidgetListener aidlListener =
            new MusicWidgetManager.MusicWidgetListener() {
        @Override
        public void onStartBind() {
            LogUtils.d(TAG, "==onRebindService==");
            MusicWidgetManager.getInstance().startMusicService(mContext);
        }

        @Override
        public void onUnbind() {
            LogUtils.d(TAG, "==onRecheckInfo==");
            // Reloads package and control type from storage and re-initializes the manager with
            // them, then sends the wake-up broadcast so the music service side can restart.
            final String tempPkg = AppUtils.getLastPlayControlPkg(mContext);
            final int tempPlayControlType = AppUtils.getPlayControlType(mContext);
            packageName = tempPkg;
            playControlType = tempPlayControlType;
            MusicWidgetManager.getInstance().init(mContext, tempPlayControlType, tempPkg);
            AppUtils.sendWakeUpBroadcast(mContext);
        }

        @Override
        public void onPlayControlChanged(int type, String pkgName) {
            LogUtils.d(TAG, "==onMusicAppChanged==" + trackName + "=" + artistName);
            // Switching to a different control type drops any earlier not-authorized flag before
            // the texts are refreshed.
            if (playControlType != type) {
                isAppNotAuth = false;
            }
            playControlType = type;
            packageName = pkgName;
            // While not authorized, the song line shows the app's music name and the artist line
            // shows the not-authorized string. Otherwise the app name is shown only when neither
            // track nor artist is known yet.
            if (isAppNotAuth) {
                songNameText.setTextNoAnim(AppInfoUtils
                        .getPackageMusicName(mContext, packageName));
                artistNameText.setTextNoAnim(mContext.getString(R.string.not_auth));
            } else {
                if (StringUtils.isEmpty(trackName) && StringUtils.isEmpty(artistName)) {
                    songNameText
                            .setTextNoAnim(AppInfoUtils.getAppName(mContext, playControlType,
                            packageName));
                    artistNameText.setTextNoAnim("");
                }
            }
            // The style check reads and writes settings, so it runs on the thread pool instead of
            // the UI thread.
            ThreadPoolManager.getInstance().execute(this::resetStyleColor);
        }

        private void resetStyleColor() {
            // Runs when the manager's support-event mask lacks bit 32. A style still marked as
            // default color then has its six custom color fields reset to empty strings and is
            // saved back.
            if (!BitUtils.hasFlag(
                    MusicWidgetManager.getInstance().getSupportEvent(),
                    32)) {
                SteepMusicStyleData.StyleData data = DeviceSettingsUtils.getSettingsStyleData(mContext);
                if (data != null && data.isDefaultColor()) {
                    data.setCustomColor(new SteepMusicStyleData.MusicStyleColor("", "", "",
                            "", "", ""));
                    DeviceSettingsUtils.saveStyleData(mContext, data);
                }
            }
        }

        @Override
        public void onPlayStateChanged(int state) {
            LogUtils.d(TAG, "==onPlayStateChanged== " + "state = " + state + "==" +
                    "mIsKeyguardShowing" + "==" + mIsKeyguardShowing);
            // Any known state (not -1) clears isAppNotAuth, and playing means a state of 2 or
            // more, matching the icon and description chosen below.
            playState = state;
            if (playState != -1) {
                isAppNotAuth = false;
            }
            isPlaying = (playState >= 2);
            if (playPauseImage != null) {
                playPauseImage.setContentDescription(LockFlipMusicFloatView.this.getResources()
                        .getString((playState >= 2)
                                ? R.string.text_description_pause : R.string.text_description_play));
            }
            // Announces the current track for the button tapped last: a next tap is announced
            // before a previous tap. Each flag is cleared once used, and state 0 leaves them
            // pending.
            if (playState != 0
                    && nextImage != null && prevImage != null) {
                if (isNextTalkBack) {
                    nextImage.announceForAccessibility(trackName);
                    isNextTalkBack = false;
                } else if (isPrevTalkBack) {
                    prevImage.announceForAccessibility(trackName);
                    isPrevTalkBack = false;
                }
            }
            // Redraws the tint and swaps the play/pause drawable for the new playState.
            changeLayoutTheme();
            // With the keyguard up, a known state reports the card as shown when playing or when
            // the not-authorized prompt is up. Without the keyguard the card is reported as
            // hidden.
            if (mIsKeyguardShowing) {
                if (mManager != null) {
                    LogUtils.d(TAG, "refreshView" + " packageName = " + packageName);
                    LogUtils.d(TAG, "mIsKeyguardShowing" + " " + mIsKeyguardShowing);
                    if (playState != -1) {
                        mManager.onFloatWidgetStateChange(2,
                                (isAppNotAuth || (playState >= 2))
                                , "V3--1");
                    }
                    // The five-minute alarm logic runs only when the manager supports control in
                    // V1 and the state is known.
                    if (mManager.isSupportControlInV1()
                            && playState != -1) {
                        if (isPlaying) {
                            // Playing again cancels any pending alarm so a card paused earlier is
                            // not hidden.
                            if (alarmManager != null && pendingSender != null) {
                                alarmManager.cancel(pendingSender);
                                pendingSender = null;
                                LogUtils.d(TAG, "5min lockv3 cancelFiveMinHide");
                            }
                        } else {
                            LogUtils.d(TAG, "5min lockv3 executeFiveMinHide");
                            // Example: paused at elapsed time T, the alarm fires at T + 300000 ms,
                            // five minutes later. Each further paused callback re-arms it from the
                            // new time, pushing the deadline back.
                            long time = SystemClock.elapsedRealtime();
                            if (alarmManager == null) {
                                alarmManager = (AlarmManager) mKeyguardContext
                                        .getSystemService(Context.ALARM_SERVICE);
                            }
                            if (pendingSender == null) {
                                // The broadcast is addressed to the package set on the intent with
                                // the same action mRefreshReceiver registers for. FLAG_IMMUTABLE
                                // is set alongside FLAG_UPDATE_CURRENT for the PendingIntent.
                                Intent intent = new Intent("com.vivo.action.remove_widget_5min");
                                intent.setPackage("com.android.systemui");
                                pendingSender = PendingIntent.getBroadcast(mKeyguardContext, 0,
                                        intent, PendingIntent.FLAG_UPDATE_CURRENT
                                                | PendingIntent.FLAG_IMMUTABLE);
                            }
                            // ELAPSED_REALTIME_WAKEUP with allow-while-idle lets the hide fire
                            // even when the device is asleep or idle.
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                    time + 300000L, pendingSender);
                            LogUtils.d(TAG, "5min lockv3 setExactAndAllowWhileIdle");
                        }
                    }
                } else {
                    LogUtils.d(TAG, "refreshView" + " mManager is null!");
                }
            } else {
                if (mManager != null) {
                    mManager.onFloatWidgetStateChange(1, false
                            , "V3--2");
                }
            }
        }

        @Override
        public void onSongInfoChanged(String sn, String track, String artist, int cState,
                                      int dur) {
            LogUtils.d(TAG, "==onMusicInfoChanged==" + " track:" + track + " artist = " + artist
                    + " this.trackName = " + trackName + " isAppNotAuth = " + isAppNotAuth);
            // Text views are only touched when the value actually changes, which avoids restarting
            // the marquee on repeated identical callbacks. A null track or artist is compared
            // safely and may be stored.
            if (!TextUtils.equals(trackName, track)) {
                // The stored track is updated even while not authorized, so TalkBack announcements
                // and later comparisons use the newest track. The text view, however, keeps the
                // not-authorized prompt.
                trackName = track;
                if (!isAppNotAuth) {
                    LogUtils.i(TAG, "playControlType = " + playControlType
                            + "packageName = " + packageName);
                    // An empty or null track shows the controlling app's name instead, so the song
                    // line is never blank.
                    boolean isEmpty = TextUtils.isEmpty(track);
                    String appName = AppInfoUtils.getAppName(mContext,
                            playControlType, packageName);
                    LogUtils.i(TAG, "onMusicInfoChanged" + " setTextNoAnim isEmpty = "
                            + isEmpty + " getAppName = " +
                            appName);
                    songNameText.setTextNoAnim(isEmpty ? appName : track);
                }
            }
            if (!TextUtils.equals(artistName, artist)) {
                artistName = artist;
                // An empty artist is hidden from accessibility so TalkBack does not stop on a
                // blank line.
                if (StringUtils.isEmpty(artistName)) {
                    artistNameText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    artistNameText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (!isAppNotAuth) {
                    artistNameText.setTextNoAnim(artist);
                }
            }
            isNextClicked = true;
        }

        @Override
        public void onServiceRelease() {
            LogUtils.d(TAG, "==onServiceRelease==");
            MusicWidgetManager.getInstance().stopMusicServiceOnly(mContext);
        }

        @Override
        public void onMusicError(int errorType) {
            LogUtils.d(TAG, "==onPlayError== errorType = " + errorType);
            switch (errorType) {
                // Codes 4098 and 4099 mark the app as not authorized. Removing earlier copies
                // first leaves at most one pending prompt message.
                case 4098:
                case 4099:
                    isAppNotAuth = true;
                    if (mHandler != null) {
                        mHandler.removeMessages(MESSAGE_SHOW_AUTH_MESSAGE);
                        mHandler.sendEmptyMessage(MESSAGE_SHOW_AUTH_MESSAGE);
                    }
                    break;
                // Codes 4096 and 4249 clear the flag without touching the texts; the next song
                // info or control change rewrites them.
                case 4096:
                case 4249:
                    isAppNotAuth = false;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMusicTagChanged(int musicTag) {
            LogUtils.d(TAG, "==onMusicTagChanged== " + "musicTag = " + musicTag
                    + ",mIsScreenOn=" + mIsScreenOn + ",mIsKeyguardShowing=" + mIsKeyguardShowing);
        }
    };

    /**
     * Called by the keyguard host. On show it decides whether the card appears. On hide it cancels
     * the paused-card alarm and resets the gesture-side music card.
     */
    public void onKeyguardShowingStateChange(boolean showing) {
        LogUtils.d(TAG, "onKeyguardShowingStateChanged showing = " + showing + ", " +
                "playState：" + playState + ", packageName:" + packageName);
        mIsKeyguardShowing = showing;
        LogUtils.d(TAG, "onKeyguardShowingStateChanged " + "lock = " + AppUtils.isKeyguardWidgetMusicOff(mContext));
        LogUtils.d(TAG, "onKeyguardShowingStateChanged " + "mIsKeyguardShowing = " + mIsKeyguardShowing);
        if (mIsKeyguardShowing) {
            LogUtils.d(TAG, "playState = " + playState);
            // The supported-but-uninstalled package list is pushed to the keyguard each time it is
            // shown.
            setSupportPkgs(AppUtils.getSupportedUninstalledPackages(mContext));
            LogUtils.d(TAG, "showed");
            int pkgPlayState = AppUtils.getPlaybackStateOf(mContext, packageName);
            // On Android Q the play state comes from MusicWidgetManager, replacing the value from
            // AppUtils.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                LogUtils.d(TAG, "AndroidQ getPlayState by Manager");
                pkgPlayState = MusicWidgetManager.getInstance().getPkgPlayState(packageName);
            }
            LogUtils.d(TAG, "pkgPlayState = " + pkgPlayState);
            // The card is shown only when the package's state is 3 and the view's own state is
            // either unknown (-1) or also 3; every other pair hides it. Example: playState 2 with
            // pkgPlayState 3 falls to the hide branch.
            if (playState == -1 && pkgPlayState == 3) {
                mManager.onFloatWidgetStateChange(2, true, "V3--4");
                // Showing the card also records an exposure event and arms the one-shot report
                // handled in onScreenStateChange.
                this.lockExposure();
                mShouldReportActive = true;
            } else if (playState == 3 && pkgPlayState == 3) {
                mManager.onFloatWidgetStateChange(2, true, "V3--5");
                this.lockExposure();
                mShouldReportActive = true;
            } else {
                LogUtils.d(TAG, "===false====");
                mManager.onFloatWidgetStateChange(1, false, "V3--6");
            }
            if (DeviceSettingsUtils.isNavigationGestureSideMusic(mContext)) {
                LogUtils.d(TAG, "finishHideCard");
                MusicWidgetManager.getInstance().finishHideCard();
            }
        } else {
            // Leaving the keyguard drops any pending five-minute alarm so it cannot fire after
            // unlock.
            if (mManager != null && mManager.isSupportControlInV1() && alarmManager != null
                    && pendingSender != null) {
                alarmManager.cancel(pendingSender);
                pendingSender = null;
                LogUtils.d(TAG, "5min onKeyguardShowingStateChange cancelFiveMinHide");
            }
            if (DeviceSettingsUtils.isNavigationGestureSideMusic(mContext)) {
                LogUtils.d(TAG, "resetMusicCardAndToast");
                MusicWidgetManager.getInstance().resetMusicCardAndToast(mContext);
            }
        }
    }

    /**
     * 设置支持的播放器列表
     */
    public void setSupportPkgs(ArrayList<String> appList) {
        // appList is converted to a string for logging, so a null list throws before the manager
        // is reached.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_SUPPORT_PKGS, appList);
        LogUtils.d(TAG, "setSupportPkgs appList:" + appList.toString());
        if (mManager != null) {
            mManager.onMusicExtraStateChange(bundle);
        }
    }

    /**
     * 曝光
     */
    private void lockExposure() {
        // The exposure event is collected only while the keyguard music widget setting is not
        // switched off, and it carries the current control type.
        if (!AppUtils.isKeyguardWidgetMusicOff(mContext)) {
            final Bundle data = new Bundle();
            data.putInt("controlType", playControlType);
            MusicWidgetManager.getInstance().collectData("A520|4|2|7",
                    data);
        }
    }

    /**
     * Must be called before the keyguard is shown: mManager backs every show/hide report, and the
     * context is needed for the alarm.
     */
    public void setKeyguardManager(KeyguardMusicRemoteManager mKeyguardManager,
                                   Context context) {
        mKeyguardContext = context;
        mManager = mKeyguardManager;
    }

    public void onScreenStateChange(boolean screenOn) {
        LogUtils.d(TAG, "onScreenStateChange screenOn = " + screenOn);
        mIsScreenOn = screenOn;
        // One-shot report on screen-on after the card was shown on the keyguard. It is sent only
        // when the widget setting is on but the view is not visible, and the flag is cleared
        // either way.
        if (mIsScreenOn) {//锁屏亮屏曝光
            if (mShouldReportActive) {
                final boolean lock = AppUtils.isKeyguardWidgetMusicOff(mContext);
                final boolean show = this.isShown();
                LogUtils.v(TAG, "mShouldReportActive this isShown = " + show + " isLockClose = " + lock);
                if (!lock && !show) {
                    final Bundle data = new Bundle();
                    MusicWidgetManager.getInstance().collectData("A520|10013",
                            data);
                }
                mShouldReportActive = false;
            }
        }

    }

    /**
     * Animates between the expanded and collapsed button layout. Each animator moves noneText and,
     * through its update listener, uses the animated value as a dp start margin for the buttons.
     */
    public void transPlayPanel(boolean isExpand) {
        LogUtils.d(TAG, "transPlayPanel: isExpand=" + isExpand);
        // Repeated calls with the current state return early, so no animators are rebuilt or
        // restarted.
        if (mIsExpand == isExpand) {
            return;
        }
        mIsExpand = isExpand;
        // The three layout params objects are captured once and changed in place on every frame,
        // then reapplied with setLayoutParams so the new margin takes effect.
        ViewGroup.MarginLayoutParams playPauseParams = (ViewGroup.MarginLayoutParams)
                playPauseImage.getLayoutParams();
        ViewGroup.MarginLayoutParams nextParams = (ViewGroup.MarginLayoutParams)
                nextImage.getLayoutParams();
        ViewGroup.MarginLayoutParams prevParams = (ViewGroup.MarginLayoutParams)
                prevImage.getLayoutParams();
        // Expanding: middle margins go 0 to 3 dp and the previous margin 11 to 3 dp. Collapsing
        // runs the same ranges in reverse.
        if (isExpand) {
            translateMiddleMargin = ObjectAnimator.ofFloat(noneText,
                    "translationX", 0f, 3.0f);
            translateLeftMargin = ObjectAnimator.ofFloat(noneText,
                    "translationY", 11.0f, 3.0f);
        } else  {
            translateMiddleMargin = ObjectAnimator.ofFloat(noneText,
                    "translationX", 3.0f, 0f);
            translateLeftMargin = ObjectAnimator.ofFloat(noneText,
                    "translationY", 3.0f, 11.0f);
        }
        // On end or cancel the play/pause and next margins snap to 3 dp (expanded) or 0 dp
        // (collapsed). Only a normal end also restarts or stops the marquee.
        translateMiddleMargin.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (isExpand) {
                    reStartMaquee();
                } else {
                    stopMaquee();
                }
                playPauseParams.setMarginStart(DisplayUtils.dp2px(isExpand
                        ? 3.0f : 0.0f));
                playPauseImage.setLayoutParams(playPauseParams);
                nextParams.setMarginStart(DisplayUtils.dp2px(isExpand ?
                        3.0f : 0.0f));
                nextImage.setLayoutParams(nextParams);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                playPauseParams.setMarginStart(DisplayUtils.dp2px(isExpand
                        ? 3.0f : 0.0f));
                playPauseImage.setLayoutParams(playPauseParams);
                nextParams.setMarginStart(DisplayUtils.dp2px(isExpand ?
                        3.0f : 0.0f));
                nextImage.setLayoutParams(nextParams);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // On end or cancel the previous button's margin snaps to 3 dp (expanded) or 11 dp
        // (collapsed).
        translateLeftMargin.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                prevParams.setMarginStart(DisplayUtils.dp2px(isExpand
                        ? 3.0f : 11.0f));
                prevImage.setLayoutParams(prevParams);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                prevParams.setMarginStart(DisplayUtils.dp2px(isExpand
                        ? 3.0f : 11.0f));
                prevImage.setLayoutParams(prevParams);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Example: at the halfway value of an expansion, 1.5 is converted with dp2px and applied
        // to both play/pause and next.
        translateMiddleMargin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                playPauseParams.setMarginStart(DisplayUtils.dp2px((float)
                        animator.getAnimatedValue()));
                playPauseImage.setLayoutParams(playPauseParams);
                nextParams.setMarginStart(DisplayUtils.dp2px((float)
                        animator.getAnimatedValue()));
                nextImage.setLayoutParams(nextParams);
            }
        });
        translateLeftMargin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                prevParams.setMarginStart(DisplayUtils.dp2px((float)
                        animator.getAnimatedValue()));
                prevImage.setLayoutParams(prevParams);
            }
        });
        // Both animators share the easing and the 450 ms duration, so the three buttons move
        // together.
        translateMiddleMargin.setInterpolator(transInterpolator);
        translateMiddleMargin.setDuration(450L);
        translateMiddleMargin.start();
        translateLeftMargin.setInterpolator(transInterpolator);
        translateLeftMargin.setDuration(450L);
        translateLeftMargin.start();
    }

    private void stopMaquee() {
        if (songNameText != null && artistNameText != null) {
            songNameText.stopMarquee();
            artistNameText.stopMarquee();
        }
    }

    /**
     * Stopping first and setting the limit again makes each marquee restart from the beginning
     * with a fresh count of 3.
     */
    private void reStartMaquee() {
        if (songNameText != null && artistNameText != null) {
            songNameText.stopMarquee();
            songNameText.setRepeatLimit(3);
            songNameText.startMarquee();
            artistNameText.stopMarquee();
            artistNameText.setRepeatLimit(3);
            artistNameText.startMarquee();
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            // Shows the not-authorized tip, with a double-tap-to-authorize line naming the
            // package's music app. A broadcast is sent first with the control type.
            case MESSAGE_SHOW_AUTH_MESSAGE:
                DataCollectUtils.sendLockAuthShowBroadcast(mContext, playControlType);
                songNameText.setTextNoAnim(mContext.getString(R.string.music_app_not_auth_tip));
                artistNameText.setTextNoAnim(
                        mContext.getString(R.string.double_click_to_auth,
                                AppInfoUtils.getPackageMusicName(mContext, packageName)));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "==onClick== v = " + v);
        // Prev and next also set their TalkBack flag, which onPlayStateChanged consumes to
        // announce the new track.
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.item_prev:
                isNextClicked = false;
                isPrevTalkBack = true;
                MusicWidgetManager.getInstance().playPrev(mContext, "lock_float");
                break;
            case R.id.item_play_pause:
                // The action follows playState rather than the manager: 2 or more pauses, and
                // anything else, including -1, plays.
                if (playState >= 2) {
                    MusicWidgetManager.getInstance().pause(mContext, "lock_float");
                } else {
                    MusicWidgetManager.getInstance().play(mContext, "lock_float");
                }
                break;
            case R.id.item_next:
                isNextClicked = true;
                isNextTalkBack = true;
                MusicWidgetManager.getInstance().playNext(mContext, "lock_float");
                break;
            // Tapping either text line calls AppUtils.enterFlipOut and asks the keyguard to
            // dismiss.
            case R.id.text_song_name:
            case R.id.text_artist_name:
                AppUtils.enterFlipOut(mContext);
                if (mManager != null) {
                    mManager.requestDismissKeyguard(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Teardown for the host. After it, the receiver, handler and listener fields are null, so
     * later callbacks and a second release do nothing with them.
     */
    public void releaseLockFloat() {
        LogUtils.d(TAG, "releaseLockFloat");
        unregisterBroadCast();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (songNameText != null) {
            songNameText.releaseView();
        }
        if (artistNameText != null) {
            artistNameText.releaseView();
        }
        // Removing the listener stops manager callbacks from reaching views that releaseView has
        // already released.
        if (aidlListener != null) {
            MusicWidgetManager.getInstance().removeListener(aidlListener);
            aidlListener = null;
        }
        // Cancelling the animators runs their cancel listeners, which snap the button margins to
        // the final layout.
        if (translateLeftMargin != null) {
            translateLeftMargin.cancel();
        }
        if (translateMiddleMargin != null) {
            translateMiddleMargin.cancel();
        }
    }

    /**
     * Tints the three control icons and sets the card background from isSystemDarkMode, playState
     * and whether the package is a podcast app. Podcast apps get seek-backward and seek-forward
     * icons instead of previous and next.
     */
    private void changeLayoutTheme() {
        //for prev image
        boolean isAppCustom = AppUtils.isPodcastPackage(packageName);
        // The color -1 is opaque white: night mode gives white icons on the dark background color,
        // and day mode gives the dark icon color on a white background.
        int iconUnCheckColor = isSystemDarkMode ? -1
                : mContext.getResources().getColor(R.color.color_xflip_float_control_dark);
        DrawableUtils.setVectorImageTint(mContext, iconUnCheckColor,
                isAppCustom ? R.drawable.ic_seek_backward : R.drawable.ic_control_normal_pre, prevImage);

        //for play pause image
        int iconPlayColor = isSystemDarkMode ? -1
                : mContext.getResources().getColor(R.color.color_xflip_float_control_dark);
        // The pause drawable is chosen for playState 2 or more, matching the play/pause tap and
        // description.
        DrawableUtils.setVectorImageTint(mContext, iconPlayColor,
                (playState >= 2) ? R.drawable.ic_control_normal_pause_flip : R.drawable.ic_control_normal_play,
                playPauseImage);

        //for next image
        int iconNextColor = isSystemDarkMode ? -1
                : mContext.getResources().getColor(R.color.color_xflip_float_control_dark);
        DrawableUtils.setVectorImageTint(mContext, iconNextColor,
                isAppCustom ? R.drawable.ic_seek_forward : R.drawable.ic_control_normal_next, nextImage);

        int bgColor = isSystemDarkMode ? mContext.getResources().
                getColor(R.color.color_xflip_float_bg_dark) : -1;
        backgroundLayout.setBackgroundColor(bgColor);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Night mode is read again on each configuration change, and the theme is redrawn only
        // when it differs from the cached flag.
        final boolean tempSystemDarkMode = DeviceSettingsUtils.isNightModeUsed(mContext);
        if (isSystemDarkMode != tempSystemDarkMode) {
            isSystemDarkMode = tempSystemDarkMode;
            changeLayoutTheme();
        }
    }

    /**
     * Reports the card as hidden to the keyguard, and pauses playback when MusicWidgetManager says
     * music is playing.
     */
    public void changeToInactive() {
        LogUtils.d(TAG, "changeToInactive" + "mIsKeyguardShowing = " + mIsKeyguardShowing + ", mIsScreenOn = " +
                mIsScreenOn);
        if (mManager != null) {
            mManager.onFloatWidgetStateChange(1, false, "V3--7");
        }
        if (MusicWidgetManager.getInstance().isPlaying()) {
            MusicWidgetManager.getInstance().pause(mContext, "lock_float");
        }
    }

}
