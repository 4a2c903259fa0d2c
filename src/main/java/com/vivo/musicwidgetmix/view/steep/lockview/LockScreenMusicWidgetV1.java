/*
 * A lock-screen music card that mirrors a shared playback manager and lets the user play, pause,
 * skip, seek and open the full music card from the keyguard. After inflation it initializes
 * MusicWidgetManager with the last used app, registers as its listener, and watches two system
 * settings and a set of broadcasts. Playback and song callbacks update the texts, the color-effect
 * view and the state reported to the keyguard-side manager handed in through setKeyguardManager. A
 * main-looper handler runs the timed work: seek-layout show and hide, the 34 ms audio-level loop,
 * effect freeze and unfreeze, and delayed wake-up broadcasts. The host drives the widget through
 * onKeyguardShowingStateChange and onScreenStateChange, and releaseLockV1 undoes these
 * registrations.
 */
package com.vivo.musicwidgetmix.view.steep.lockview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IProcessObserver;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.MusicStyleColorHolder;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.remote.KeyguardMusicRemoteManager;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.BitUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DateUtils;
import com.vivo.musicwidgetmix.utils.DeviceInfoUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.DrawableUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.ReflectUtils;
import com.vivo.musicwidgetmix.utils.StringUtils;
import com.vivo.musicwidgetmix.utils.TextViewUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.view.steep.MusicAnimTextView;
import com.vivo.musicwidgetmix.view.steep.MusicControlPanelView;
import com.vivo.musicwidgetmix.view.steep.MusicEffectView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Implements OnClickListener for the open-card layout and the effect view, and
 * OnMusicControlListener for the callbacks of the main control panel.
 */
public class LockScreenMusicWidgetV1 extends RelativeLayout implements View.OnClickListener, MusicControlPanelView.OnMusicControlListener {

    private static final String TAG = "LockScreenMusicWidgetV1";

    /**
     * Handler whose messages end up in the widget's private handleMessage; it is created on the
     * main looper in onFinishInflate, so all message work runs on the UI thread.
     */
    private static class WidgetHandler extends WeakHandler {

        WidgetHandler(LockScreenMusicWidgetV1 activity, Looper looper) {
            super(activity, looper);
        }

        /**
         * Runs the base WeakHandler handling first and then forwards to the widget; a null widget
         * object is skipped, so such a message is dropped instead of throwing.
         */
        public void dispatchMessage(Message msg, LockScreenMusicWidgetV1 activity) {
            super.handleMessage(msg, activity);
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }

        /**
         * Entry point that WeakHandler calls with the widget as a plain Object; the cast holds
         * because the only construction, in onFinishInflate, passes this widget.
         */
        @Override
        public void handleMessage(Message msg, Object object) {
            dispatchMessage(msg, (LockScreenMusicWidgetV1) object);
        }
    }
    /**
     * Bundle key for the list of supported package names sent to the keyguard manager, by
     * setSupportPkgs and, with an empty list, by the uninstalled branch of
     * onKeyguardShowingStateChange.
     */
    public static final String KEY_SUPPORT_PKGS = "support_packages";
    /**
     * Current control type and package; both are replaced from AppUtils in onFinishInflate, in
     * onUnbind and on the off-shelf broadcast, and are always passed together to
     * MusicWidgetManager.init.
     */
    private int playControlType = 3;
    private String packageName = "com.android.bbkmusic";
    /**
     * Last state from onPlayStateChanged; -1 means no state, and a value of 2 or more counts as
     * playing, so 1 maps to paused and 3 to playing.
     */
    private int playState = -1;

    private MusicAnimTextView trackNameText;
    private MusicAnimTextView artistNameText;
    private ImageView lockSetting;
    private MusicControlPanelView musicControlPanelView;
    private MusicControlPanelView seekControlPanelView;
    private boolean mIsScreenOn;
    private boolean mIsKeyguardShowing;
    private String trackName = "";
    private String artistName = "";
    private long musicDuration = 0L;
    /**
     * 1 while playState is -1 and 2 otherwise; setKeyguardManager reports widgetState == 2 on
     * foldable devices.
     */
    private int widgetState = 1;
    private boolean isAppNotAuth = false;
    /**
     * Passed as the second argument of the animated setText calls; onPlayPrevClicked sets it false
     * and onSongInfoChanged resets it to true after applying the texts, so only the first song
     * change after a prev press sees false.
     */
    private boolean isNextClicked = true;
    private Context mKeyguardContext;
    /**
     * Latest style read from settings; refreshSeekView returns early while it is null.
     */
    private SteepMusicStyleData.StyleData musicStyleData = null;
    private ContentObserver mMusicStyleObserver = null;
    private ContentObserver mPanelObserver = null;
    private KeyguardMusicRemoteManager mManager = null;
    private WidgetHandler mHandler = null;
    /**
     * Uid of the widget app package, compared with the uid in process-death callbacks; stays 0
     * when the lookup in the constructor fails.
     */
    private int musicWidgetUid = 0;
    private Context mContext;
    private RelativeLayout seekLayout;
    private SeekBar seekBar;
    private RelativeLayout seekTimeLayout;
    private TextView startTime;
    private TextView endTime;
    private MusicEffectView musicEffectView;
    private ImageView showCardView;
    private RelativeLayout showCardLayout;
    private RelativeLayout musicWidgetBackground;
    private ActivityManager mActivityManager = null;
    private AlarmManager alarmManager = null;
    private PendingIntent pendingSender = null;
    private boolean isAppUninstalled = false;
    private boolean isPlaying = false;
    /**
     * Mirrors the panel-show setting; a value of 1 makes a keyguard hide also hide the music card.
     */
    private int cardState = -1;
    /**
     * Font scale taken from the keyguard context and capped at 1.54 by textSizeChange.
     */
    private float fontScale = 1.0f;
    private ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    /**
     * Width and height captured on every onScreenStateChange; onClick turns them into the
     * on-screen rectangle sent with showMusicCard.
     */
    final int[] viewSize = new int[2];
    /**
     * Last density seen; it starts at 0, so the first onConfigurationChanged with a nonzero
     * densityDpi always relays out.
     */
    private int mDensityDpi;

    /**
     * Seek bar progress range, where 10000 is the end of the track; the touch and seek math below
     * writes the same value as a literal.
     */
    private static final int MAX_PROGRESS_VALUE = 10000;

    private static final int MESSAGE_REFRESH_VIEWS = 1;

    private static final int MESSAGE_UPDATE_SEEK_POSITION = 2;

    /**
     * Self-reposting message: while music plays with screen on and keyguard showing it repeats
     * every 34 ms, otherwise it removes pending copies and stops.
     */
    private static final int MESSAGE_UPDATE_MUSIC_ANIMATION = 3;

    /**
     * Show is posted 500 ms after a touch-down on the card; hide is posted by cancelLogic after a
     * seek is committed.
     */
    private static final int MESSAGE_SHOW_SEEK_LAYOUT = 5;
    private static final int MESSAGE_HIDE_SEEK_LAYOUT = 6;
    private static final int MESSAGE_SEND_WAKE_UP = 7;

    private static final int MESSAGE_SHOW_AUTH_MESSAGE = 8;

    /**
     * Freeze and unfreeze of the effect view are always posted as a pair, freeze first, so a burst
     * of taps or state changes leaves the view unfrozen at the end.
     */
    private static final int MESSAGE_LOCK_EFFECT_VIEW = 9;
    private static final int MESSAGE_UNLOCK_EFFECT_VIEW = 16;

    /**
     * Window in milliseconds for two clicks to count as a double click; onPlayPauseClicked also
     * uses it as the unfreeze delay.
     */
    private static final long DOUBLE_TIME = 500;
    private MixProcessObserver mProcessObserver = null;
    /**
     * Set when the keyguard is shown with active music; the next screen-on in onScreenStateChange
     * reports once and clears it.
     */
    private boolean mShouldReportActive = false;
    /**
     * Registered with MusicWidgetManager in onFinishInflate and removed by releaseLockV1 or the
     * uninstalled teardown; its callbacks keep this widget's fields and views in step with the
     * manager.
     */
    private MusicWidgetManager.MusicWidgetListener aidlListener = new MusicWidgetManager.MusicWidgetListener() {

        @Override
        public void onStartBind() {
            // Asks the manager to start its music service again when a bind starts.
            LogUtils.debug(TAG, "==onRebindService==");
            MusicWidgetManager.getInstance().startMusicService(mContext);
        }

        @Override
        public void onUnbind() {
            LogUtils.debug(TAG, "==onRecheckInfo==");
            // Rereads the last package and control type, reinitializes the manager with them and
            // sends a wake-up broadcast, so the manager and these fields agree again after an
            // unbind.
            String packageName = AppUtils.getLastPlayControlPkg(mContext);
            int playControlType = AppUtils.getPlayControlType(mContext);
            LockScreenMusicWidgetV1.this.packageName = packageName;
            LockScreenMusicWidgetV1.this.playControlType = playControlType;
            MusicWidgetManager.getInstance().init(mContext, playControlType, packageName);
            AppUtils.sendWakeUpBroadcast(mContext);
        }

        @Override
        public void onPlayControlChanged(int controlType, String packageName) {
            LogUtils.debug(TAG, "==onMusicAppChanged== playControlType = " + controlType
                    + " packageName = " + packageName);
            // A control type of -1 or an empty package is ignored, leaving the previous app and
            // texts in place.
            if (controlType != -1 && !TextUtils.isEmpty(packageName)) {
                LockScreenMusicWidgetV1.this.playControlType = controlType;
                LockScreenMusicWidgetV1.this.packageName = packageName;
                if (musicControlPanelView != null) {
                    musicControlPanelView.setMusicAppInfo(controlType, packageName);
                }
                String curAppName = AppInfoUtils.getAppName(mContext, controlType, packageName);
                // Text precedence: the not-authorized hint wins; otherwise the app name replaces
                // the title only when both title and artist are empty, and it animates only while
                // the keyguard shows with the screen on.
                if (isAppNotAuth) {
                    trackNameText.setText(mContext.getString(R.string.music_app_not_auth_tip));
                    artistNameText.setText(mContext.getString(R.string.double_click_to_auth, curAppName));
                } else if (StringUtils.isEmpty(trackName) && StringUtils.isEmpty(artistName)) {
                    if (mIsKeyguardShowing && mIsScreenOn) {
                        trackNameText.setText(curAppName, isNextClicked);
                    } else {
                        trackNameText.setTextNoAnim(curAppName);
                    }
                }

                // Runs on the thread pool so the settings read and write stay off the calling
                // thread. When bit 32 is missing from the manager's support-event flags and the
                // stored style uses the default color, the custom color is reset to six empty
                // strings and saved.
                ThreadPoolManager.getInstance().execute(() -> {
                    if (!BitUtils.hasFlag(MusicWidgetManager.getInstance().getSupportEvent(), 32)) {
                        SteepMusicStyleData.StyleData styleData = DeviceSettingsUtils.getSettingsStyleData(mContext);
                        if (styleData != null && styleData.isDefaultColor()) {
                            //非自定义色需要重新判断颜色
                            styleData.setCustomColor(new SteepMusicStyleData.MusicStyleColor("", "", "", "", "", ""));
                            DeviceSettingsUtils.saveStyleData(mContext, styleData);
                        }
                    }
                });

            }
        }

        @Override
        public void onPlayStateChanged(int playState) {
            LogUtils.debug(TAG, "==onPlayStateChanged== playState = " + playState +
                    "==mIsKeyguardShowing==" + mIsKeyguardShowing);
            // State mapping: -1 gives widgetState 1 and leaves isAppNotAuth as it is; any other
            // state gives widgetState 2 and clears the not-authorized flag.
            LockScreenMusicWidgetV1.this.playState = playState;
            if (playState != -1) {
                isAppNotAuth = false;
            }
            if (playState == -1) {
                widgetState = 1;
            } else {
                widgetState = 2;
            }

            // Removing pending freeze and unfreeze messages first keeps a single pair in flight
            // when states arrive quickly; the effect view freezes now and unfreezes 500 ms later.
            // The audio-level loop is restarted and stops itself if nothing is playing.
            if (mHandler != null) {
                mHandler.removeMessages(MESSAGE_LOCK_EFFECT_VIEW);
                mHandler.removeMessages(MESSAGE_UNLOCK_EFFECT_VIEW);
                mHandler.sendEmptyMessage(MESSAGE_LOCK_EFFECT_VIEW);
                mHandler.sendEmptyMessageDelayed(MESSAGE_UNLOCK_EFFECT_VIEW, 500);
                mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_ANIMATION);
            }
            // States 2 and above count as playing, and both control panels get the same flag so
            // the visible play button matches whichever panel is shown.
            isPlaying = playState >= 2;
            musicControlPanelView.setIsPlaying(isPlaying);
            seekControlPanelView.setIsPlaying(isPlaying);
            refreshSeekView();
            // Only while the keyguard shows and the package is in the lock cooperation list is the
            // widget reported as state 2, active when unauthorized or playing; in every other case
            // it is reported as state 1 and inactive.
            if (mIsKeyguardShowing &&
                    AppUtils.isInLockCooperationList(mContext, packageName)) {
                if (mManager != null) {
                    LogUtils.debug(TAG, "refreshView packageName = " +
                            packageName);
                    LogUtils.debug(TAG, "mIsKeyguardShowing " +
                            mIsKeyguardShowing);
                    if (playState != -1) {
                        mManager.onMusicPlayStateChange(2,
                                isAppNotAuth || playState >= 2, "V1--1");
                    }
                    // Five-minute timer: on pause an exact wake-up alarm is set 300000 ms ahead,
                    // e.g. paused at elapsed 1,000,000 ms fires at 1,300,000 ms, and the receiver
                    // below then reports state 1. Later pauses reuse pendingSender, so
                    // AlarmManager replaces the earlier alarm; playing cancels it and clears
                    // pendingSender so the next pause builds a fresh PendingIntent.
                    if (mManager.isSupportControlInV1() &&
                            playState != -1) {
                        if (isPlaying) {
                            if (alarmManager != null && pendingSender != null) {
                                alarmManager.cancel(pendingSender);
                                pendingSender = null;
                                LogUtils.debug(TAG, "5min lockv1 cancelFiveMinHide");
                            }
                        } else {
                            LogUtils.debug(TAG, "5min lockv1 executeFiveMinHide");
                            long wakeUpTime = SystemClock.elapsedRealtime();
                            if(alarmManager == null) {
                                alarmManager = (AlarmManager) mKeyguardContext.getSystemService(
                                        Context.ALARM_SERVICE);
                            }
                            if (pendingSender == null) {
                                Intent intent = new Intent("com.vivo.action.remove_widget_5min");
                                intent.setPackage("com.android.systemui");
                                pendingSender = PendingIntent.getBroadcast(mKeyguardContext, 0, intent,
                                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                    wakeUpTime + 300000L, pendingSender);
                            LogUtils.debug(TAG, "5min lockv1 setExactAndAllowWhileIdle");
                        }
                    }
                } else {
                    LogUtils.debug(TAG, "refreshView mManager is null!");
                }
            } else {
                if (mManager != null) {
                    mManager.onMusicPlayStateChange(1,
                            false, "V1--2");
                }
            }
        }

        @Override
        public void onSongInfoChanged(String source, String title, String artist, int controlType, int extra) {
            LogUtils.debug(TAG, "==onMusicInfoChanged== trackName:" + title
                        + " artistName = " + artist + " this.trackName = " + trackName
                        + " isAppNotAuth = " + isAppNotAuth);
            // TextUtils.equals treats two nulls as equal, so only a real change updates the view.
            // trackName is stored even while unauthorized so later comparisons use the new value;
            // an empty title falls back to the app name.
            if (!TextUtils.equals(trackName, title)) {
                trackName = title;
                if (!isAppNotAuth) {
                    LogUtils.info(TAG, "playControlType = " + LockScreenMusicWidgetV1.this.playControlType +
                            "packageName = " + LockScreenMusicWidgetV1.this.packageName);
                    boolean isTitleEmpty = TextUtils.isEmpty(title);
                    String appName = AppInfoUtils.getAppName(mContext, LockScreenMusicWidgetV1.this.playControlType, LockScreenMusicWidgetV1.this.packageName);
                    if (mIsKeyguardShowing && mIsScreenOn) {
                        StringBuilder buffer = new StringBuilder();
                        buffer.append("onMusicInfoChanged setText isEmpty = ").append(isTitleEmpty)
                                .append(" getAppName = ").append(appName);
                        LogUtils.info(TAG, buffer.toString());
                        trackNameText.setText(isTitleEmpty ? appName : title, isNextClicked);
                    } else {
                        StringBuilder buffer = new StringBuilder();
                        buffer.append("onMusicInfoChanged setTextNoAnim isEmpty = ").append(isTitleEmpty)
                                .append(" getAppName = ").append(appName);
                        LogUtils.info(TAG, buffer.toString());
                        trackNameText.setTextNoAnim(isTitleEmpty ? appName : title);
                    }
                }
            }
            // Same rule for the artist, without the app-name fallback: an empty artist is shown as
            // empty.
            if (!TextUtils.equals(artistName, artist)) {
                artistName = artist;
                if (!isAppNotAuth) {
                    if (mIsKeyguardShowing && mIsScreenOn) {
                        artistNameText.setText(artist, isNextClicked);
                    } else {
                        artistNameText.setTextNoAnim(artist);
                    }
                }
            }
            // Duration is refreshed on every song change; a seek position refresh is posted only
            // while the seek layout is visible, replacing any pending one.
            if (!isAppNotAuth) {
                musicDuration = MusicWidgetManager.getInstance().getDuration();
                if (seekLayout.getVisibility() == VISIBLE &&
                        mHandler != null) {
                    mHandler.removeMessages(MESSAGE_UPDATE_SEEK_POSITION);
                    mHandler.sendEmptyMessage(MESSAGE_UPDATE_SEEK_POSITION);
                }
            }
            // Reset after both texts are applied, so a prev press affects only this one song
            // change.
            isNextClicked = true;
        }

        @Override
        public void onMusicTagChanged(int color) {
            LogUtils.debug(TAG, "==onMusicTagChanged== musicTag = " + color + ",mIsScreenOn="
                    + mIsScreenOn + ",mIsKeyguardShowing=" + mIsKeyguardShowing);
            // Ignored while the keyguard shows with the screen off; otherwise the thread pool
            // reads the style and saves the tag color only when a color is found for this tag.
            if ((mIsKeyguardShowing && !mIsScreenOn)) {
                return;
            }
            ThreadPoolManager.getInstance().execute(() -> {
                // 如果是自定义颜色，忽略musictag改变。如果是默认颜色，依据musictag设置颜色
                SteepMusicStyleData.StyleData styleData = DeviceSettingsUtils.getSettingsStyleData(mContext);
                if (styleData != null && styleData.isDefaultColor()) {
                    SteepMusicStyleData.MusicStyleColor musicStyleColor = MusicStyleColorHolder.
                            getColorByMusicTag(color);
                    if (musicStyleColor != null) {
                        styleData.setCustomColor(musicStyleColor);
                        DeviceSettingsUtils.saveStyleData(mContext, styleData);
                    }
                }
            });
        }

        @Override
        public void onServiceRelease() {
            LogUtils.debug(TAG, "==onServiceRelease==");
            MusicWidgetManager.getInstance().stopMusicServiceOnly(mContext);
        }

        @Override
        public void onMusicError(int code) {
            LogUtils.debug(TAG, "==onPlayError== errorType = " + code);
            // Codes 4098 and 4099 set the not-authorized flag and post the hint message, replacing
            // a pending one; 4096 and 4249 clear the flag without touching the texts; other codes
            // are only logged. onPlayStateChanged also clears the flag for any state other than
            // -1.
            switch (code) {
                case 4098:
                case 4099:
                    isAppNotAuth = true;
                    if (mHandler != null) {
                        mHandler.removeMessages(MESSAGE_SHOW_AUTH_MESSAGE);
                        mHandler.sendEmptyMessage(MESSAGE_SHOW_AUTH_MESSAGE);
                    }
                    break;
                case 4096:
                case 4249:
                    isAppNotAuth = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Wall-clock time of the previous onDoubleClick call, updated on every call.
     */
    private long lastDoubleClickTime = 0;
    /**
     * With TalkBack on, every onDoubleClick enters the app. Otherwise two calls under 500 ms apart
     * are needed: calls at 1000 and 1300 ms give 300 < 500 and enter; a call at 1900 ms gives 600
     * and does not. Because the time is updated each call, a third tap 400 ms after the second
     * enters again.
     */
    private DoubleClickListener doubleClickListener = new DoubleClickListener() {
        @Override
        public void onDoubleClick(View v) {
            if (DeviceSettingsUtils.isTalkbackEnabled(mContext)) {
                entryMusic();
            } else {
                long doubleClickTime = System.currentTimeMillis();
                if (doubleClickTime - lastDoubleClickTime < DOUBLE_TIME) {
                    entryMusic();
                }
                lastDoubleClickTime = doubleClickTime;
            }
        }
    };

    /**
     * When unauthorized, sends the auth-click broadcast, asks the keyguard to dismiss and opens
     * the auth view; otherwise sends the entry broadcast and either dismisses the keyguard or asks
     * the keyguard manager to start the package, as AppUtils.shouldDismissKeyguard decides.
     */
    private void entryMusic() {
        LogUtils.debug(TAG, "isAppNotAuth = " + isAppNotAuth +
                " playControlType = " + playControlType +
                " packageName = " + packageName);
        if (isAppNotAuth) {
            DataCollectUtils.sendLockAuthClickBroadcast(mContext, playControlType);
            if (mManager != null) {
                mManager.requestDismissKeyguard(false);
            }
            MusicWidgetManager.getInstance().showAuthView(mContext);
        } else {
            DataCollectUtils.sendEnterActivityBroadcast(mContext, "lock_screen", "m_source",
                    playControlType, packageName, playState);
            if (AppUtils.shouldDismissKeyguard(packageName)) {
                if (mManager != null) {
                    mManager.requestDismissKeyguard(false);
                }
            } else {
                if (mManager != null) {
                    mManager.onStartMusic(packageName);
                }
            }
        }
    }

    /**
     * Registered in initBroadCast and removed by unregisterBroadCast; a throwing getAction or a
     * null action is logged or skipped so no broadcast can crash the keyguard process.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = null;
                try {
                    action = intent.getAction();
                } catch (Exception e) {
                    LogUtils.debug(TAG, "onReceive error:", e);
                }
                if (action != null) {
                    LogUtils.debug(TAG, "receive action:" + action);
                    switch (action) {
                        // Removing the pending wake-up first collapses repeated broadcasts into
                        // one wake-up 1500 ms after the last of them.
                        case "bbk.intent.action.KILL_ALL_APPS_DONE":
                            if (mHandler != null) {
                                mHandler.removeMessages(MESSAGE_SEND_WAKE_UP);
                                mHandler.sendEmptyMessageDelayed(MESSAGE_SEND_WAKE_UP, 1500);
                            }
                            break;
                        case "vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND":
                            MusicWidgetManager.getInstance().startBind();
                            break;
                        // Same rebind path as onUnbind: rereads package and type, reinitializes
                        // the manager and sends a wake-up broadcast.
                        case "vivo.intent.action.MUSIC_REFRESH_OFF_SHELF":
                            packageName = AppUtils.getLastPlayControlPkg(mContext);
                            LogUtils.debug(TAG, "receive action:" +
                                    "packageName = " + packageName);
                            playControlType = AppUtils.getPlayControlType(mContext);
                            MusicWidgetManager.getInstance().init(mContext, playControlType, packageName);
                            AppUtils.sendWakeUpBroadcast(mContext);
                            break;
                        case "vivo.intent.action.MUSIC_WIDGET_REQUEST_DISMISS_KEYGUARD":
                            if (mManager != null) {
                                mManager.requestDismissKeyguard(false);
                            }
                            break;
                        case "vivo.intent.action.MUSIC_WIDGET_PACKAGE_REMOVE":
                            MusicWidgetManager.getInstance().clearListenerState();
                            break;
                        // The five-minute alarm has fired: the widget is reported to the keyguard
                        // as state 1, inactive.
                        case "com.vivo.action.remove_widget_5min":
                            LogUtils.info(TAG, "5min lockv1 handle ACTION_REMOVE_WIDGET_5MIN");
                            if (mManager != null) {
                                mManager.onMusicPlayStateChange(1,
                                        false, "V1--5min");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };
    /**
     * Touch-down position, compared with later moves against mTouchSlop to tell a hold from a
     * scroll.
     */
    private float touchDownX;
    private float touchDownY;
    private int mTouchSlop;
    /**
     * Seek drag anchor; 0 means no anchor yet, so the first move after the seek layout appears
     * captures the anchor x and the starting progress.
     */
    private float touchPointX = 0;
    private float touchProgress = 0;
    /**
     * Drag distance in pixels that spans the full 0 to 10000 progress range.
     */
    private float maxTouchX = DisplayUtils.dp2px(200f);
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    /**
     * Read from the manager when the seek layout is shown; dragging changes progress only while it
     * is true.
     */
    private boolean supportSeek = false;
    /**
     * Shared by the card background and the main control panel, so a 500 ms hold anywhere on them
     * opens the seek layout and horizontal drags then move the seek bar.
     */
    private OnTouchListener seekTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event != null) {
                switch (event.getAction()) {
                    // A hold of 500 ms without leaving the touch slop posts the show message;
                    // lifting or scrolling earlier cancels it through cancelLogic.
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        touchPointX = 0;
                        if (mHandler != null) {
                            mHandler.removeMessages(MESSAGE_SHOW_SEEK_LAYOUT);
                            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_SEEK_LAYOUT, 500);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (supportSeek && seekLayout != null &&
                                seekLayout.getVisibility() == VISIBLE) {
                            // The drag maps relative movement to progress: the room to the right
                            // maps onto the remaining progress and the room to the left onto the
                            // progress already played, so both ends of the bar are reachable from
                            // any start.
                            if (touchPointX == 0) {
                                touchPointX = event.getX();
                                touchProgress = seekBar.getProgress();
                            } else {
                                float x = event.getX();
                                // Clamps movement to the available room. With maxTouchX 600 px and
                                // touchProgress 4000, the right room is 600 × 0.6 = 360 px and the
                                // left room 240 px, so a 500 px drag right is cut to 360 px.
                                if (x - touchPointX > maxTouchX * (1 - touchProgress / 10000)) {
                                    x = touchPointX + (maxTouchX * (1 - touchProgress / 10000));
                                } else if (touchPointX - x > maxTouchX * (touchProgress / 10000)) {
                                    x = touchPointX - (maxTouchX * (touchProgress / 10000));
                                }
                                // Leftward: with the numbers above, a 120 px drag gives -120 / 240
                                // × 4000 = -2000, so progress becomes 2000. At progress 0 the
                                // clamp holds x at the anchor and the other branch adds 0.
                                if (x < touchPointX) {
                                    float left = x - touchPointX;
                                    float temp = left / (maxTouchX * touchProgress / 10000) * touchProgress;
                                    seekBar.setProgress((int) (touchProgress + temp));
                                } else {
                                    float left = (maxTouchX * (1 - touchProgress / 10000));
                                    float right = (x - touchPointX);
                                    float temp = right / (left) * (10000 - touchProgress);
                                    seekBar.setProgress((int) (touchProgress + temp));
                                }
                                // Live time label in seconds: progress 7000 of a 200000 ms track
                                // gives 7000 / 10000 × 200000 / 1000 = 140 seconds.
                                startTime.setText(DateUtils.
                                        formatDuration(mContext, (long) (seekBar.getProgress() * 1.0f /
                                                (10000) * musicDuration / 1000)));
                            }
                        }
                        // Before the seek layout is visible, moving past the touch slop on either
                        // axis cancels the pending show, so an ordinary scroll never opens seek
                        // mode.
                        if (!(seekLayout != null &&
                                seekLayout.getVisibility() == VISIBLE) &&
                                (Math.abs(event.getX() - touchDownX) > mTouchSlop ||
                                Math.abs(event.getY() - touchDownY) > mTouchSlop)) {
                            cancelLogic();
                        }
                        break;
                    // Lifting or cancelling commits the seek if the seek layout is open and starts
                    // hiding it.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        cancelLogic();
                        break;
                    default:
                        break;
                }
            }
            // 添加屏蔽,无论是点击了控制区域按键还是seek区域，都不由播放区域接管主动行为
            return true;
        }
    };


    public LockScreenMusicWidgetV1(Context context) {
        this(context, null);
    }

    public LockScreenMusicWidgetV1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockScreenMusicWidgetV1(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Registers the process observer and builds the seek animators before inflation finishes; the
     * widget app uid lookup is guarded so a failure only leaves musicWidgetUid at 0.
     */
    public LockScreenMusicWidgetV1(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(DisplayUtils.createDensityContext(context), attrs, defStyleAttr, defStyleRes);
        mContext = DisplayUtils.createDensityContext(context);
        LogUtils.debug(TAG, "LockScreenMusicWidget");

        mContext = context;
        registerProcessObserver();
        initSeekBarAnimations();
        try {
            ApplicationInfo applicationInfo = AppUtils.getApplicationInfo2(mContext,
                    "com.vivo.musicwidgetmix");
            if (applicationInfo != null) {
                musicWidgetUid = applicationInfo.uid;
            }
            LogUtils.debug(TAG, "musicWidgetUid = " + musicWidgetUid);
        } catch (Exception e) {
            LogUtils.debug(TAG, "error:", e);
        }
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LogUtils.debug(TAG, "touchSlop=" + mTouchSlop);
    }

    /**
     * Order matters: the handler comes first because the views, observers and listener callbacks
     * post to it; the two ContentObservers take mHandler, so their onChange runs on the main
     * looper.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtils.debug(TAG, "onFinishInflate");
        // Records in settings that the lock widget has loaded.
        DeviceSettingsUtils.setSettingsInt(this.mContext, "lock_widget_is_load", 1);
        mHandler = new WidgetHandler(this, Looper.getMainLooper());
        initView();
        initBroadCast();
        packageName = AppUtils.getLastPlayControlPkg(mContext);
        // Falls back to the default package when no last package is stored, so the manager is
        // never initialized with null.
        if (packageName == null) {
            packageName = "com.android.bbkmusic";
        }
        playControlType = AppUtils.getPlayControlType(mContext);
        MusicWidgetManager.getInstance().init(mContext, playControlType, packageName);
        MusicWidgetManager.getInstance().addListener(aidlListener);
        // Reapplies the full style whenever the stored style data changes.
        mMusicStyleObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                LogUtils.debug(TAG, "mMusicStyleObserver onChange");
                setMusicStyleData(DeviceSettingsUtils.getSettingsStyleData(mContext));
            }
        };
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                "musicwidgetmix_steep_style_data"), true, mMusicStyleObserver);
        // Stores the panel-show value in cardState and, while the keyguard shows, tells the
        // keyguard manager whether the card is open: 1 means shown, any other value not shown.
        mPanelObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                int panelShow = DeviceSettingsUtils.getSettingsInt(mContext,
                        "music_widget_mix_panel_show", 0);
                cardState = panelShow;
                LogUtils.debug(TAG, "onChange panelShow = " + panelShow +
                        " mIsKeyguardShowing = " + mIsKeyguardShowing);
                if (mIsKeyguardShowing) {
                    if (panelShow == 1) {
                        mManager.notifyLockShowCard(true);
                    } else {
                        mManager.notifyLockShowCard(false);
                    }
                }
            }
        };
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                "music_widget_mix_panel_show"), true, mPanelObserver);
    }

    /**
     * Finds the views, rounds the card with a 15 dp clipped outline and wires input: text taps go
     * to the double-click listener, the effect view and open-card layout go to onClick, and the
     * background and main panel share the seek touch listener.
     */
    private void initView() {
        ReflectUtils.callMethod(this, "setNightMode", 0);
        musicWidgetBackground = this.findViewById(R.id.lock_screen_music_widget);
        musicWidgetBackground.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DisplayUtils
                        .dp2px(15f));
            }
        });
        musicWidgetBackground.setClipToOutline(true);
        musicWidgetBackground.setOnTouchListener(seekTouchListener);
        trackNameText = this.findViewById(R.id.track_name);
        trackNameText.init(false);
        trackNameText.setHanyiVarTypeFace(80);
        trackNameText.setOnClickListener(doubleClickListener);
        artistNameText = this.findViewById(R.id.artist_name);
        artistNameText.init(false);
        artistNameText.setHanyiVarTypeFace(55);
        artistNameText.setOnClickListener(doubleClickListener);
        musicControlPanelView = this.findViewById(R.id.music_control_panel);
        musicControlPanelView.initView(3, true, true, false, true);
        musicControlPanelView.setTouchListener(seekTouchListener);
        musicControlPanelView.setOnMusicControlListener(this);
        musicControlPanelView.setItemViewSize();
        musicEffectView = this.findViewById(R.id.music_effect_view);
        musicEffectView.setOnClickListener(this);
        musicEffectView.setAnimationScale(0.3f);
        // The ratio choice reads mManager, which only setKeyguardManager assigns; if inflation
        // finishes before that call, the second set of ratios is used until something reapplies
        // them.
        if (mManager != null && mManager.isBigFinger()) {
            LogUtils.debug(TAG, "is big fingerPrintType = ");
            musicEffectView.setLayoutRatios(0.2946f, 0.2946f, 0.7209f, 0.4138f);
        } else {
            LogUtils.debug(TAG, "not big fingerPrintType = ");
            musicEffectView.setLayoutRatios(0.3119f, 0.3119f, 0.7534f, 0.3088f);
        }
        showCardView = this.findViewById(R.id.button_open_card);
        showCardLayout = this.findViewById(R.id.layout_open_card);
        showCardLayout.setOnClickListener(this);

        // Gives the open-card layout a spoken role description and a click action label for
        // accessibility services.
        showCardLayout.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription",
                        getResources().getString(R.string.text_description_button));
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
                        AccessibilityNodeInfo.ACTION_CLICK, getResources().getString(
                                R.string.text_description_click)));
            }
        });

        seekLayout = this.findViewById(R.id.seek_layout);
        seekBar = this.findViewById(R.id.play_time_seekbar);
        seekTimeLayout = this.findViewById(R.id.seek_time_layout);
        startTime = this.findViewById(R.id.play_time_start);
        TextViewUtils.setHanyiVarTypeface(startTime, 85, 3);
        endTime = this.findViewById(R.id.play_time_end);
        TextViewUtils.setHanyiVarTypeface(endTime, 85, 3);
        seekControlPanelView = this.findViewById(R.id.seek_music_control_panel);
        seekControlPanelView.initView(3, false, false, true, true);
        // Applied after every view is found, so the null checks in setMusicStyleData pass for all
        // of them.
        setMusicStyleData(DeviceSettingsUtils.getSettingsStyleData(mContext));
    }

    /**
     * Reapplies margins, widths and text sizes for three layouts: big fingerprint, pad, and the
     * default; the dimensions come from mContext, which onConfigurationChanged has just rebuilt
     * for the new density. Both control panels are then reinitialized with their original
     * arguments.
     */
    private void reLayoutView() {
        LogUtils.debug(TAG, "width = " + getWidth() + "height = " + getHeight());
        // Returns early before inflation, when the views are still null.
        if (trackNameText == null || artistNameText == null
                || musicEffectView == null || showCardLayout == null
                || seekTimeLayout == null || musicControlPanelView == null) {
            return;
        }
        RelativeLayout.LayoutParams trackNameParams = (RelativeLayout.LayoutParams) trackNameText.
                getLayoutParams();
        RelativeLayout.LayoutParams artistParams = (RelativeLayout.LayoutParams) artistNameText.
                getLayoutParams();
        RelativeLayout.LayoutParams effectParams = (RelativeLayout.LayoutParams) musicEffectView.
                getLayoutParams();
        // This object is edited in place and not passed back through setLayoutParams; the
        // requestLayout call below makes the new size take effect.
        RelativeLayout.LayoutParams showCardLayoutParams = (RelativeLayout.LayoutParams) showCardLayout.getLayoutParams();
        RelativeLayout.LayoutParams seekTimeLayoutParams = (RelativeLayout.LayoutParams) seekTimeLayout.
                getLayoutParams();
        if (mManager != null && mManager.isBigFinger()) { // 大指纹
            // 设置歌名
            trackNameParams.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.lockscrren_music_margin_value));
            trackNameParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_15);
            trackNameParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.lockscreen_music_track_artist_width);
            trackNameText.setTextSizePx(DisplayUtils.dp2px(18f));
            // 设置歌手
            artistParams.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.lockscrren_music_margin_value));
            artistParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.lockscreen_music_artist_name_margin_top);
            artistParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.lockscreen_music_track_artist_width);
            artistNameText.setTextSizePx(DisplayUtils.dp2px(10f));
            // 设置颜色动画
            effectParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_129);
            effectParams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_58);
            // 设置上滑面板
            showCardLayoutParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_65);
            showCardLayoutParams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_58);
            // 设置进度条
            seekTimeLayoutParams.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.dp_17));
            seekTimeLayoutParams.setMarginEnd(mContext.getResources().getDimensionPixelOffset(R.dimen.lockscrren_music_margin_value));
            seekTimeLayoutParams.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_10);
            seekTimeLayoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.lockscrren_music_margin_value);
            // 进度条时间字号
            startTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dp2px(26f));
            endTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dp2px(16f));
        } else if (DeviceInfoUtils.isAsPad(mContext)) {
            // 设置歌名
            trackNameParams.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.lockscrren_music_margin_value));
            trackNameParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.lockscreen_music_margin_top);
            trackNameParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.lockscreen_music_track_artist_width);
            trackNameText.setTextSizePx(DisplayUtils.dp2px(18f));
            // 设置歌手
            artistParams.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.lockscrren_music_margin_value));
            artistParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.lockscreen_music_artist_name_margin_top);
            artistParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.lockscreen_music_track_artist_width);
            artistNameText.setTextSizePx(DisplayUtils.dp2px(10f));
            // 设置颜色动画
            effectParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_164);
            effectParams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_78);
            // 设置上滑面板
            showCardLayoutParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_109);
            showCardLayoutParams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_89);
            // 进度条时间字号
            startTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dp2px(26f));
            endTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dp2px(16f));
        } else { // 小指纹
            // 设置歌名
            trackNameParams.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.lockscrren_music_margin_value));
            trackNameParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.lockscreen_music_margin_top);
            trackNameParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.lockscreen_music_track_artist_width);
            trackNameText.setTextSizePx(DisplayUtils.dp2px(18f));
            // 设置歌手
            artistParams.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.lockscrren_music_margin_value));
            artistParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.lockscreen_music_artist_name_margin_top);
            artistParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.lockscreen_music_track_artist_width);
            artistNameText.setTextSizePx(DisplayUtils.dp2px(10f));
            // 设置颜色动画
            effectParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_218);
            effectParams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_89);
            // 设置上滑面板
            showCardLayoutParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_109);
            showCardLayoutParams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_89);
            // 进度条时间字号
            startTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dp2px(26f));
            endTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dp2px(16f));
        }
        trackNameText.setLayoutParams(trackNameParams);
        artistNameText.setLayoutParams(artistParams);
        musicEffectView.setLayoutParams(effectParams);
        seekTimeLayout.setLayoutParams(seekTimeLayoutParams);
        requestLayout();
        musicControlPanelView.initView(3, true, true, false, true);
        seekControlPanelView.initView(3, false, false, true, true);
    }

    /**
     * Resolves the colors for the data, animates the effect view to them, switches background and
     * text colors by dark mode, forwards the data to both panels, tints the open-card icon white
     * and ends with refreshSeekView so the seek colors follow.
     */
    private void setMusicStyleData(SteepMusicStyleData.StyleData data) {
        musicStyleData = data;
        SteepMusicStyleData.MusicStyleColor musicStyleColor =
                MusicStyleColorHolder.getColor(musicStyleData);
        if (musicEffectView != null) {
            musicEffectView.animateColors(Color.parseColor(musicStyleColor.getLeftColor()),
                    Color.parseColor(musicStyleColor.getRightColor()),
                    Color.parseColor(musicStyleColor.getInterColor(musicStyleData.isDarkMode())));
        }
        if (musicWidgetBackground != null) {
            musicWidgetBackground.setBackgroundResource(DisplayUtils.getSteepViewBackgroundRes(
                    musicStyleData.isDarkMode()));
        }
        if (trackNameText != null) {
            trackNameText.setTextColor(musicStyleData.isDarkMode() ? Color.WHITE : Color.BLACK);
        }
        if (artistNameText != null) {
            artistNameText.setTextColor(musicStyleData.isDarkMode() ? Color.WHITE : Color.BLACK);
        }
        if (musicControlPanelView != null) {
            musicControlPanelView.setMusicStyleData(musicStyleData);
        }
        if (seekControlPanelView != null) {
            seekControlPanelView.setMusicStyleData(musicStyleData);
        }
        if (showCardView != null) {
            DrawableUtils.setVectorImageTint(mContext, Color.WHITE,
                    R.drawable.ic_widget_show_card_round, showCardView);
        }
        refreshSeekView();
    }

    /**
     * Called once from onFinishInflate; the matching removal is unregisterBroadCast.
     */
    private void initBroadCast() {
        LogUtils.debug(TAG, "initBroadCast:");
        IntentFilter filter = new IntentFilter();
        filter.addAction("vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND");
        filter.addAction("bbk.intent.action.KILL_ALL_APPS_DONE");
        filter.addAction("vivo.intent.action.MUSIC_WIDGET_REQUEST_DISMISS_KEYGUARD");
        filter.addAction("vivo.intent.action.MUSIC_REFRESH_OFF_SHELF");
        filter.addAction("vivo.intent.action.MUSIC_WIDGET_PACKAGE_REMOVE");
        // V1 5min hide
        filter.addAction("com.vivo.action.remove_widget_5min");
        // Only senders holding the app's signature permission (the app, the system and the
        // keyguard itself) reach these actions.
        mContext.registerReceiver(mRefreshReceiver, filter,
                "vivo.intent.musicwidgetmix.notify.init.PERMISSION", null);
    }

    /**
     * Nulling the receiver makes a second call a no-op, since Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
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
        if (mDensityDpi != newConfig.densityDpi) {
            // 只处理DPI变化，TextSize的变化交给系统处理
            LogUtils.debug(TAG, "onConfigurationChangedLockV1 = " + newConfig.densityDpi);
            // mContext is rebuilt as a density context before reLayoutView so that the dimensions
            // it reads match the new density.
            mDensityDpi = newConfig.densityDpi;
            mContext = DisplayUtils.createDensityContext(mContext);
            reLayoutView();
        }
    }

    /**
     * Ends a touch gesture: clears the anchor and the pending show and, if the seek layout is
     * open, seeks and posts the hide. Progress 7000 of a 200000 ms track seeks to 7000 × 200000 /
     * 10000 = 140000 ms, using the manager's current duration.
     */
    private void cancelLogic() {
        touchPointX = 0;
        touchDownX = 0;
        touchDownY = 0;
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_SHOW_SEEK_LAYOUT);
            if (seekLayout != null && seekLayout.getVisibility() == VISIBLE) {
                long progress = seekBar.getProgress() *
                        MusicWidgetManager.getInstance().getDuration() / (10000);
                LogUtils.debug(TAG, "seek progress = " + progress);
                MusicWidgetManager.getInstance().seekTo(mContext, progress);
                mHandler.sendEmptyMessage(MESSAGE_HIDE_SEEK_LAYOUT);
            }
        }
    }

    private long lastClickTime = 0;

    /**
     * Clicks within 200 ms of the last accepted one are dropped; elapsedRealtime is used so
     * wall-clock changes cannot block clicks. For the open-card layout, a widget at (40, 1200)
     * sized 1000 × 300 sends Rect(40, 1200, 1040, 1500).
     */
    @Override
    public void onClick(View v) {
        LogUtils.debug(TAG, "==onClick== v = " + v);
        if (v == null) {
            return;
        }
        long currentTimeMillis = SystemClock.elapsedRealtime();
        if (currentTimeMillis - lastClickTime < 200) {
            return;
        }
        lastClickTime = currentTimeMillis;
        if (v.getId() == R.id.layout_open_card) {
            Bundle bundle = new Bundle();
            int[] location = new int[2];
            LockScreenMusicWidgetV1.this.getLocationOnScreen(location);
            bundle.putParcelable("locationArea", new Rect
                    (location[0], location[1], location[0] + viewSize[0],
                            location[1] + viewSize[1]));
            bundle.putString("from", "lock_screen");
            bundle.putString("buttonView",
                    "panel_corner");
            MusicWidgetManager.getInstance().showMusicCard(mContext, bundle);
            if (musicControlPanelView != null) {
                musicControlPanelView.dismissAppSelectView(false);
            }
        }
    }

    /**
     * 更新进度条位置
     */
    private void refreshSeekBar() {
        // Skipped unless the keyguard shows. Position 50000 of a 200000 ms track sets progress
        // 10000 × 50000 / 200000 = 2500 and labels of 50 and 200 seconds; an unknown duration only
        // sets progress to 0 and leaves the labels as they were.
        if (!mIsKeyguardShowing) {
            LogUtils.debug(TAG, "refreshSeekBar isKeyguard false.");
            return;
        }
        LogUtils.debug(TAG, "refreshSeekBar update.");
        long position = MusicWidgetManager.getInstance().getPosition();
        if (musicDuration <= 0) {
            musicDuration = MusicWidgetManager.getInstance().getDuration();
        }
        if (musicDuration <= 0) {
            seekBar.setProgress(0);
        } else {
            seekBar.setProgress((int) (10000 * position / (float) musicDuration));
            startTime.setText(DateUtils.formatDuration(mContext, (long) (position / 1000.0f)));
            endTime.setText(DateUtils.formatDuration(mContext, (long) (musicDuration / 1000.0f)));
        }
    }

    /**
     * Runs on the main looper; the animation message is not logged because it repeats every 34 ms.
     */
    private void handleMessage(Message msg) {
        if (msg.what != MESSAGE_UPDATE_MUSIC_ANIMATION) {
            LogUtils.debug(TAG, "handleMessage what = " + msg.what);
        }
        switch (msg.what) {
            case MESSAGE_UPDATE_SEEK_POSITION:
                refreshSeekBar();
                break;
            // Shown only when the manager supports seeking; the bar and its colors are refreshed
            // before the fade-in so the first frame is correct, and supportSeek decides whether
            // drags may move it.
            case MESSAGE_SHOW_SEEK_LAYOUT:
                if (seekLayout != null) {
                    if (MusicWidgetManager.getInstance().isSupported()) {
                        refreshSeekBar();
                        refreshSeekView();
                        showAnimator.start();
                        seekLayout.setVisibility(VISIBLE);
                        supportSeek = MusicWidgetManager.getInstance().isSupportedNow();
                    }
                }
                break;
            // A hide is started only if none is running and the layout is visible; the animator's
            // end and cancel callbacks set it to GONE.
            case MESSAGE_HIDE_SEEK_LAYOUT:
                if (hideAnimator != null && !hideAnimator.isRunning()) {
                    if (seekLayout != null && seekLayout.getVisibility() == VISIBLE) {
                        hideAnimator.start();
                    }
                }
                break;
            case MESSAGE_SEND_WAKE_UP:
                AppUtils.sendWakeUpBroadcast(mContext);
                break;
            // About 29 updates per second (1000 / 34); each one feeds the audio level into the
            // effect view and queues the next, and any failing condition removes the queued copies
            // so the loop ends.
            case MESSAGE_UPDATE_MUSIC_ANIMATION:
                if (MusicWidgetManager.getInstance().isPlaying() && mIsScreenOn
                        && mIsKeyguardShowing) {
                    if (musicEffectView != null) {
                        musicEffectView.setAudioLevel(MusicWidgetManager.getInstance().
                                getAudioLevel(mContext));
                    }
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_MUSIC_ANIMATION, 34);
                    }
                } else {
                    if (mHandler != null) {
                        mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
                    }
                }
                break;
            // The hint takes the app label from packageName, while onPlayControlChanged builds the
            // same hint with the name from the control type and package.
            case MESSAGE_SHOW_AUTH_MESSAGE:
                DataCollectUtils.sendLockAuthShowBroadcast(mContext, playControlType);
                trackNameText.setText(mContext.getString(R.string.music_app_not_auth_tip));
                artistNameText.setText(mContext.getString(
                        R.string.double_click_to_auth, AppInfoUtils.getAppLabel(mContext, packageName)));
                break;
            case MESSAGE_LOCK_EFFECT_VIEW:
                if (musicEffectView != null) {
                    musicEffectView.freeze();
                }
                break;
            case MESSAGE_UNLOCK_EFFECT_VIEW:
                if (musicEffectView != null) {
                    musicEffectView.unfreeze();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Toggles by the manager's current state, not by the local isPlaying, and freezes the effect
     * view for 500 ms around the change.
     */
    @Override
    public void onPlayPauseClicked() {
        if (MusicWidgetManager.getInstance().isPlaying()) {
            MusicWidgetManager.getInstance().pause(mContext, "lock_screen");
        } else {
            MusicWidgetManager.getInstance().play(mContext, "lock_screen");
        }
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_LOCK_EFFECT_VIEW);
            mHandler.removeMessages(MESSAGE_UNLOCK_EFFECT_VIEW);
            mHandler.sendEmptyMessage(MESSAGE_LOCK_EFFECT_VIEW);
            mHandler.sendEmptyMessageDelayed(MESSAGE_UNLOCK_EFFECT_VIEW, DOUBLE_TIME);
        }
    }

    @Override
    public void onPlayPrevClicked() {
        // Set before the manager call so the song change that the call causes already sees false.
        isNextClicked = false;
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_LOCK_EFFECT_VIEW);
            mHandler.removeMessages(MESSAGE_UNLOCK_EFFECT_VIEW);
            mHandler.sendEmptyMessage(MESSAGE_LOCK_EFFECT_VIEW);
            mHandler.sendEmptyMessageDelayed(MESSAGE_UNLOCK_EFFECT_VIEW, 500);
        }
        MusicWidgetManager.getInstance().playPrev(mContext, "lock_screen");
    }

    @Override
    public void onPlayNextClicked() {
        isNextClicked = true;
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_LOCK_EFFECT_VIEW);
            mHandler.removeMessages(MESSAGE_UNLOCK_EFFECT_VIEW);
            mHandler.sendEmptyMessage(MESSAGE_LOCK_EFFECT_VIEW);
            mHandler.sendEmptyMessageDelayed(MESSAGE_UNLOCK_EFFECT_VIEW, 500);
        }
        MusicWidgetManager.getInstance().playNext(mContext, "lock_screen");
    }

    @Override
    public void onMusicAppSelected(int controlType) {
        MusicWidgetManager.getInstance().switchPlayControl(mContext, "lock_screen", controlType);
    }

    @Override
    public void onMusicSettingsClicked() {
        AppUtils.enterWidgetEdit(mContext,
                "lock_screen", "apk_sele");
        if (mManager != null) {
            mManager.requestDismissKeyguard(false);
        }
    }

    /**
     * Sends the selector-open statistic only for an authorized app; the effect view is frozen from
     * 900 ms to 1100 ms after the tap.
     */
    @Override
    public void onMusicAppClicked(boolean auth) {
        LogUtils.debug(TAG, "onMusicAppClicked");
        if (auth) {
            DataCollectUtils.sendOpenSelectViewBroadcast(mContext,
                    "lock_screen", playControlType, playState);
        }
        //lock effcet
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_LOCK_EFFECT_VIEW);
            mHandler.removeMessages(MESSAGE_UNLOCK_EFFECT_VIEW);
            mHandler.sendEmptyMessageDelayed(MESSAGE_LOCK_EFFECT_VIEW, 900);
            mHandler.sendEmptyMessageDelayed(MESSAGE_UNLOCK_EFFECT_VIEW, 1100);
        }
    }

    /**
     * Stores the keyguard context and manager. The panel observer, setPlayState and the showing
     * branch of onKeyguardShowingStateChange call mManager without a null check, so this call
     * comes before the keyguard is first shown. Foldables get the current state at once, and text
     * sizes are recomputed because the font scale comes from the keyguard context.
     */
    public void setKeyguardManager(KeyguardMusicRemoteManager manager, Context context) {
        mKeyguardContext = context;
        mManager = manager;
        if (DeviceInfoUtils.isFoldable()) {
            mManager.setState(widgetState == 2,
                    this.isPlaying);
        }
        textSizeChange();
    }

    /**
     * Entry point for keyguard show and hide. If the widget app is gone it tears everything down;
     * on show it decides whether the widget is active; on hide it closes cards, selectors and the
     * animation loop.
     */
    public void onKeyguardShowingStateChange(boolean showing) {
        LogUtils.debug(TAG, "onKeyguardShowingStateChanged showing = " + showing +
                ", playState：" + playState + ", packageName:" + packageName);
        mIsKeyguardShowing = showing;
        LogUtils.debug(TAG, "onKeyguardShowingStateChanged lock = " + AppUtils.isKeyguardWidgetMusicOff(mContext));
        LogUtils.debug(TAG, "onKeyguardShowingStateChanged mIsKeyguardShowing = " + mIsKeyguardShowing);
        // Reports an empty support list and state 1, then removes the receiver, handler, listener,
        // service and both observers; with mHandler null afterwards, later posts are skipped by
        // their null checks.
        if (isAppUninstalled) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(KEY_SUPPORT_PKGS, new ArrayList<>());
            if (mManager != null) {
                mManager.onMusicExtraStateChange(bundle);
                mManager.onMusicPlayStateChange(1,
                        false, "V1--3");
            }
            unregisterBroadCast();
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            // 移除MusicWidget里的Listener引用
            MusicWidgetManager.getInstance().removeListener(aidlListener);
            MusicWidgetManager.getInstance().stopMusicService(mContext);
            mContext.getContentResolver().unregisterContentObserver(mMusicStyleObserver);
            mContext.getContentResolver().unregisterContentObserver(mPanelObserver);
        } else {
            if (showing) {
                LogUtils.debug(TAG, "playState = " + playState);
                // Sends the filtered cooperation list to the keyguard manager each time the
                // keyguard shows.
                setSupportPkgs(new ArrayList<>(AppUtils.getLockCooperationFiltered(mContext)));
                LogUtils.debug(TAG, "showed");
                // This local shadows the field: it is the package's current state from AppUtils,
                // or from the manager on Android Q, while this.playState is the last listener
                // value.
                int playState = AppUtils.getPlaybackStateOf(mContext, packageName);
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q){
                    LogUtils.debug(TAG, "AndroidQ getPlayState by Manager");
                    playState = MusicWidgetManager.getInstance().getPkgPlayState(packageName);
                }
                LogUtils.debug(TAG, "pkgPlayState = " + playState);
                // Field -1 with current 3 reports active with isAppNotAuth as the flag; field 3
                // with current 3 and a listed package reports active and true; anything else
                // reports state 1. Both active cases record exposure and arm the screen-on report.
                if (this.playState == -1 && playState == 3) {
                    mManager.onMusicPlayStateChange(2,
                            isAppNotAuth, "V1--4");
                    lockExposure();
                    mShouldReportActive = true;
                } else if (AppUtils.isInLockCooperationList(mContext, packageName) &&
                        this.playState == 3 &&
                        playState == 3) {
                    mManager.onMusicPlayStateChange(2,
                            true, "V1--5");
                    lockExposure();
                    mShouldReportActive = true;
                } else {
                    LogUtils.debug(TAG, "===false====");
                    mManager.onMusicPlayStateChange(1,
                            false, "V1--6");
                }
                if (DeviceSettingsUtils.isNavigationGestureSideMusic(mContext)) {
                    LogUtils.debug(TAG, "finishHideCard");
                    MusicWidgetManager.getInstance().finishHideCard();
                }
            } else {
                // Hides the card only when the panel setting says it is open, then stops the loop,
                // closes the app selector on the main thread and cancels the five-minute alarm.
                if (cardState == 1) {
                    LogUtils.debug(TAG, "dismissMusicCard:from=lock_screen");
                    MusicWidgetManager.getInstance().hideMusicCard(mContext,
                            "lock_screen");
                }
                if (mHandler != null) {
                    mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
                }
                MainThreadUtils.runOnMainThread(() ->
                        musicControlPanelView.dismissAppSelectView(false));
                if (mManager != null && mManager.isSupportControlInV1()) {
                    if (alarmManager != null && pendingSender != null) {
                        alarmManager.cancel(pendingSender);
                        pendingSender = null;
                        LogUtils.debug(TAG, "5min onKeyguardShowingStateChange cancelFiveMinHide");
                    }
                }
                if (DeviceSettingsUtils.isNavigationGestureSideMusic(mContext)) {
                    LogUtils.debug(TAG, "resetMusicCardAndToast");
                    MusicWidgetManager.getInstance().resetMusicCardAndToast(mContext);
                }
            }
        }
    }

    /**
     * Records an exposure event with the control type unless the keyguard music widget is switched
     * off.
     */
    private void lockExposure() {
        if (AppUtils.isKeyguardWidgetMusicOff(mContext)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("controlType", playControlType);
        MusicWidgetManager.getInstance().collectData("A520|4|2|7", bundle);
    }

    /**
     * With no state, shows the auth hint when the app is unauthorized but its package reports 3,
     * otherwise reports state 1; state 3 posts MESSAGE_REFRESH_VIEWS; any other state reports
     * state 1.
     */
    private void setPlayState() {
        LogUtils.debug(TAG, "===setPlayState==== playState = " + playState +
                ", isAppNotAuth = " + isAppNotAuth + ", packageName = " + packageName);
        if (playState == -1) {
            int getPlayState = AppUtils.getPlaybackStateOf(mContext, packageName);
            if (isAppNotAuth && getPlayState == 3) {
                if (mHandler != null) {
                    mHandler.removeMessages(MESSAGE_SHOW_AUTH_MESSAGE);
                    mHandler.sendEmptyMessage(MESSAGE_SHOW_AUTH_MESSAGE);
                }
            } else {
            mManager.onMusicPlayStateChange(1,
                    false, "V1--7");
            }
        } else if (playState == 3) {
            if (mHandler != null) {
                mHandler.removeMessages(MESSAGE_REFRESH_VIEWS);
                mHandler.sendEmptyMessage(MESSAGE_REFRESH_VIEWS);
            }
        } else {
            LogUtils.debug(TAG, "===false====");
            mManager.onMusicPlayStateChange(1,
                    false, "V1--8");
        }
    }

    /**
     * Wraps the list under KEY_SUPPORT_PKGS and forwards it only when a keyguard manager is set.
     */
    public void setSupportPkgs(ArrayList<String> supportPkgs) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_SUPPORT_PKGS, supportPkgs);
        LogUtils.debug(TAG, "setSupportPkgs appList:" + supportPkgs.toString());
        if (mManager != null) {
            mManager.onMusicExtraStateChange(bundle);
        }
    }

    /**
     * Screen off stops the loop and closes the selector. Screen on restarts the self-stopping
     * loop, sends the pending active report once if the widget is switched on but not shown, and
     * hides the seek layout at once without the fade, restoring the panel alpha.
     */
    public void onScreenStateChange(boolean screenOn) {
        viewSize[0] = getWidth();
        viewSize[1] = getHeight();
        LogUtils.debug(TAG, "onScreenStateChange screenOn = " + screenOn);
        mIsScreenOn = screenOn;
        if (!mIsScreenOn) {
            if (mHandler != null) {
                mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
            }
            if (musicControlPanelView != null) {
                musicControlPanelView.dismissAppSelectView(false);
            }
        } else {
            if (mHandler != null) {
                mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_ANIMATION);
            }
            if (mShouldReportActive) {
                boolean isLockClose = AppUtils.isKeyguardWidgetMusicOff(this.mContext);
                boolean shown = isShown();
                LogUtils.verbose(TAG, "mShouldReportActive this isShown = " +
                        shown + " isLockClose = " + isLockClose);
                if (!isLockClose && !shown) {
                    Bundle params = new Bundle();
                    MusicWidgetManager.getInstance().collectData("A520|10013", params);
                }
                mShouldReportActive = false;
            }
            if (seekLayout != null) {
                seekLayout.setVisibility(GONE);
            }
            if (musicControlPanelView != null) {
                musicControlPanelView.setAlpha(1);
            }
        }
    }

    /**
     * Finds the activity manager service by reflection, through ActivityManager.getService from
     * Android O on and ActivityManagerNative.getDefault before it, and registers the observer on
     * it. Any failure is only logged, so the widget still runs without process-death handling. The
     * observer is created once and reused.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void registerProcessObserver() {
        try {
            LogUtils.debug(TAG, "registerProcessObserver start");
            if (mProcessObserver == null) {
                mProcessObserver = new MixProcessObserver(this);
            }
            Object am = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Class clazz = ((ActivityManager) mContext.
                        getSystemService(Context.ACTIVITY_SERVICE)).getClass();
                if (clazz != null) {
                    Method method = ReflectUtils.findMethod(clazz,
                            "getService", new Class[0]);
                    if (method != null) {
                        am = ReflectUtils.invokeMethod(null, method, (Object[]) null);
                    }
                }
            } else {
                Class clazz = ReflectUtils.findClass("android.app.ActivityManagerNative");
                if (clazz != null) {
                    Method method = ReflectUtils.findMethod(clazz,
                            "getDefault", new Class[0]);
                    if (method != null) {
                        am = ReflectUtils.invokeMethod(null, method, (Object[]) null);
                    }
                }
            }
            if (am != null) {
                Method reg = ReflectUtils.findMethod(am.getClass(),
                        "registerProcessObserver", new Class[]{IProcessObserver.class});
                if (reg != null) {
                    ReflectUtils.invokeMethod(am, reg, mProcessObserver);
                    LogUtils.debug(TAG, "registerProcessObserver success!");
                    return;
                }

            }
            LogUtils.debug(TAG, "registerProcessObserver failed!");
        } catch (Exception e) {
            LogUtils.error(TAG, "mProcessObserver register error! ");
            LogUtils.error(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Mirrors registration; mProcessObserver is cleared only when the unregister call was found
     * and made.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void unregisterProcessObserver() {
        try {
            LogUtils.debug(TAG, "unregisterProcessObserver start");
            Object am = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Class clazz = ((ActivityManager) mContext.
                        getSystemService(Context.ACTIVITY_SERVICE)).getClass();
                if (clazz != null) {
                    Method method = ReflectUtils.findMethod(clazz,
                            "getService", new Class[0]);
                    if (method != null) {
                        am = ReflectUtils.invokeMethod(null, method, (Object[]) null);
                    }
                }
            } else {
                Class clazz = ReflectUtils.findClass("android.app.ActivityManagerNative");
                if (clazz != null) {
                    Method method = ReflectUtils.findMethod(clazz,
                            "getDefault", new Class[0]);
                    if (method != null) {
                        am = ReflectUtils.invokeMethod(null, method, (Object[]) null);
                    }
                }
            }
            if (am != null) {
                Method reg = ReflectUtils.findMethod(am.getClass(),
                        "unregisterProcessObserver", new Class[]{IProcessObserver.class});
                if (reg != null) {
                    ReflectUtils.invokeMethod(am, reg, mProcessObserver);
                    mProcessObserver = null;
                    LogUtils.debug(TAG, "unregisterProcessObserver success!");
                    return;
                }

            }
            LogUtils.debug(TAG, "unregisterProcessObserver failed!");
        } catch (Exception e) {
            LogUtils.error(TAG, "mProcessObserver unregisterProcessObserver error! ");
            LogUtils.error(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Reacts only to the widget app's uid. If it is still installed, a wake-up broadcast is posted
     * after 1000 ms, or after 90000 ms under low memory; if it is gone, playState becomes -1 and
     * locks are released through the keyguard manager or, without one, through releaseLockV1.
     */
    private void onProcessDied(int pid, int uid) {
        try {
            if (uid == musicWidgetUid) {
                if (mHandler == null) {
                    return;
                }
                isAppUninstalled = !AppUtils.isPackageInstalled(mContext, "com.vivo.musicwidgetmix");
                if (!isAppUninstalled) {
                    // 低内存情况下延迟拉起
                    if (isLowMemory()) {
                        mHandler.removeMessages(MESSAGE_SEND_WAKE_UP);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_SEND_WAKE_UP, 90000);
                    } else {
                        mHandler.removeMessages(MESSAGE_SEND_WAKE_UP);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_SEND_WAKE_UP, 1000);
                    }
                } else {
                    playState = -1;
                    if (mManager != null) {
                        mManager.releaseAllLock();
                    } else {
                        releaseLockV1();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "onProcessDied error", e);
        }
    }

    /**
     * The threshold depends on total memory in whole GiB, rounded down: 4 GiB or less uses 25%,
     * more uses 15%. With 6 GiB total and 0.8 GiB free, 0.8 / 6 ≈ 0.13 < 0.15 is low; a 4.9 GiB
     * device counts as 4 and uses 25%. Any exception reads as not low.
     */
    private boolean isLowMemory() {
        try {
            if (mActivityManager == null) {
                mActivityManager = (ActivityManager) mContext.
                        getSystemService(Context.ACTIVITY_SERVICE);
            }
            mActivityManager.getMemoryInfo(memoryInfo);
            LogUtils.debug(TAG, "memory info avail = " + memoryInfo.availMem +
                    " total = " + memoryInfo.totalMem);
            float rate = 0.15f;
            if (memoryInfo.totalMem / (1024 * 1024 * 1024) <= 4) {
                rate = 0.25f;
            }
            if (memoryInfo.availMem * 1.0f / memoryInfo.totalMem < rate) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Releases every registration and resource the widget holds; afterwards mHandler and
     * aidlListener are null, and the null checks elsewhere make later callbacks and repeat calls
     * harmless.
     */
    public void releaseLockV1() {
        LogUtils.debug(TAG, "releaseLockV1");
        unregisterBroadCast();
        unregisterProcessObserver();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (trackNameText != null) {
            trackNameText.releaseView();
        }
        if (artistNameText != null) {
            artistNameText.releaseView();
        }
        // 移除MusicWidget里的Listener引用
        if (aidlListener != null) {
            MusicWidgetManager.getInstance().removeListener(aidlListener);
            aidlListener = null;
        }
        if (mContext != null && mMusicStyleObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mMusicStyleObserver);
        }
        if (mContext != null && mPanelObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mPanelObserver);
        }
        if (musicEffectView != null) {
            musicEffectView.release();
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
    }

    /**
     * Font scale comes from the keyguard context, capped at 1.54. On big-fingerprint devices a
     * density under 3 ignores it and uses 18 and 10 sp, and density exactly 3 caps it at 1.25, so
     * a scale of 1.4 gives 1.25 × 18 = 22.5 sp; elsewhere a scale of 1.4 gives 25.2 and 14 sp.
     */
    public void textSizeChange() {
        if (mKeyguardContext != null) {
            fontScale = mKeyguardContext.getResources().getConfiguration().fontScale;
            fontScale = Math.min(fontScale, 1.54f);
        }

        if (trackNameText == null || artistNameText == null) {
            return;
        }
        //修改文字字体适配大指纹
        if (mManager != null && mManager.isBigFinger()) {
            float getDensity = mContext.getResources().getDisplayMetrics().density;
            LogUtils.debug(TAG, "lockDensity = " + getDensity);
            if (getDensity < 3) {
                trackNameText.setTextSize(18);
                artistNameText.setTextSize(10);
                LogUtils.debug(TAG, "fontScale isBigFinger small ");
            } else if (getDensity == 3) {
                fontScale = Math.min(fontScale, 1.25f);
                trackNameText.setTextSize(fontScale * 18);
                artistNameText.setTextSize(fontScale * 10);
                LogUtils.debug(TAG, "fontScale isBigFinger medium ");
            } else {
                trackNameText.setTextSize(fontScale * 18);
                artistNameText.setTextSize(fontScale * 10);
            }
        } else {
            trackNameText.setTextSize(fontScale * 18);
            artistNameText.setTextSize(fontScale * 10);
            LogUtils.debug(TAG, "fontScale = " + fontScale);
        }
    }

    /**
     * Binder callback registered with the activity manager; only process death is forwarded, and
     * the weak reference keeps the registered observer from holding the widget reachable.
     */
    public static class MixProcessObserver extends IProcessObserver.Stub {

        WeakReference<LockScreenMusicWidgetV1> weakWidget;

        MixProcessObserver(LockScreenMusicWidgetV1 widget) {
            weakWidget = new WeakReference<>(widget);
        }

        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName,
                String processName) {
        }

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
        }

        public void onProcessStateChanged(int pid, int uid, int procState) {

        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int fgServiceTypes) {
        }

        @Override
        public void onProcessDied(int pid, int uid) {
            LockScreenMusicWidgetV1 widget = weakWidget.get();
            if (widget != null) {
                widget.onProcessDied(pid, uid);
            }
        }

        public void onImportanceChanged(int pid, int uid, int importance) {
        }
    }

    /**
     * Colors the seek layout by dark mode: black or white background, mode-specific end-time color
     * and seek bar tints, while the start-time text always uses one fixed color.
     */
    private void refreshSeekView() {
        if (musicStyleData == null || seekLayout == null) {
            return;
        }
        boolean isDarkMode = musicStyleData.isDarkMode();
        seekLayout.setBackgroundColor(isDarkMode ? Color.BLACK : Color.WHITE);
        String timeTextColor = isDarkMode ? "#737373" : "#A6A6A6";
        int seekbarThumbTint = isDarkMode ? R.color.color_seekbar_thumb_black : R.color.color_seekbar_thumb_white;
        int seekbarBackgroundTint = isDarkMode ? R.color.color_seekbar_background_black : R.color.color_seekbar_background_white;
        int seekbarProgressTint = isDarkMode ? R.color.color_seekbar_progress_black : R.color.color_seekbar_progress_white;
        startTime.setTextColor(Color.parseColor("#E05160"));
        endTime.setTextColor(Color.parseColor(timeTextColor));
        seekBar.setThumbTintList(seekBar.getResources().getColorStateList(seekbarThumbTint, null));
        seekBar.setBackgroundTintList(seekBar.getResources().getColorStateList(seekbarBackgroundTint, null));
        seekBar.setProgressTintList(seekBar.getResources().getColorStateList(seekbarProgressTint, null));
    }

    /**
     * Exposes the main control panel to the host.
     */
    public MusicControlPanelView getMusicControlPanelView() {
        return musicControlPanelView;
    }

    /**
     * Both animators run 500 ms with the same curve and cross-fade the seek layout against the
     * main panel; hiding ends with the layout GONE and the panel fully opaque, on cancel as well,
     * so the cancel in releaseLockV1 also leaves the panel visible.
     */
    private void initSeekBarAnimations() {
        PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0, 0.08f, 1);
        // 显示动画：从透明慢慢变到显示
        showAnimator = ValueAnimator.ofFloat(0f, 1f);
        showAnimator.setInterpolator(pathInterpolator);
        showAnimator.setDuration(500);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                seekLayout.setAlpha((Float) valueAnimator.getAnimatedValue());
                musicControlPanelView.setAlpha(1 - (Float) valueAnimator.getAnimatedValue());
            }
        });

        // 隐藏动画：从显示慢慢变到透明
        hideAnimator = ValueAnimator.ofFloat(1f, 0f);
        hideAnimator.setInterpolator(pathInterpolator);
        hideAnimator.setDuration(500);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                seekLayout.setAlpha((Float) valueAnimator.getAnimatedValue());
                musicControlPanelView.setAlpha(1 - (Float) valueAnimator.getAnimatedValue());
            }
        });
        // 隐藏动画结束后设置GONE
        hideAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                seekLayout.setVisibility(GONE);
                musicControlPanelView.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                seekLayout.setVisibility(GONE);
                musicControlPanelView.setAlpha(1);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
    /**
     * Reports the widget inactive, pauses playback if the manager is playing and sends the
     * classic-delete statistic with the control type.
     */
    public void changeToInactive() {
        LogUtils.debug(TAG, "changeToInactive widgetState = " + widgetState + ", mIsKeyguardShowing = "
                 + mIsKeyguardShowing + ", mIsScreenOn = " + mIsScreenOn);
        if (mManager != null) {
            mManager.onMusicPlayStateChange(1,
                    false, "V1--7");
        }
        if (MusicWidgetManager.getInstance().isPlaying()) {
            MusicWidgetManager.getInstance().pause(mContext, "lock_screen");
        }
        DataCollectUtils.sendLockClassicDeleteBroadcast(mContext, playControlType);
    }
}
