/*
 * Drives a music card panel that shows the current track and artist, playback controls, lyrics, a
 * seek bar, audio output switching and a VIP banner, turning outside events into view updates and
 * state animations. Most work goes through the main-looper PanelHandler: the Bluetooth and headset
 * receiver, helper callbacks and the public setters post message codes, and handleMessage then
 * updates MusicStateLayout, LrcHelper, SeekBarHelper, OutputSwitchHelper and MusicIconsHelper. The
 * constructor inflates the layout and registers the receiver, but the lyric, seek and output
 * helpers are built only when onMusicCardStateChanged(true) first runs, so they are null until
 * then. Fields such as isPlaying, isViewShowing, mTrackName and playControlType are written by the
 * callbacks and read by the handler. releaseView clears messages, unregisters the receiver and
 * releases the helpers, and then sets mHandler to null, which many paths check.
 */
package com.vivo.musicwidgetmix.view.steep.cardview;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.MusicStyleColorHolder;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.BitUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.SoundUtils;
import com.vivo.musicwidgetmix.utils.StringUtils;
import com.vivo.musicwidgetmix.utils.TextViewUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.vivo.musicwidgetmix.utils.VipUtils;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.view.steep.MusicAnimTextView;
import com.vivo.musicwidgetmix.view.steep.MusicControlPanelView;
import com.vivo.musicwidgetmix.view.steep.cardview.blur.LrcHelper;
import com.vivo.musicwidgetmix.view.steep.cardview.blur.MusicIconsHelper;
import com.vivo.musicwidgetmix.view.steep.cardview.blur.OutputSwitchHelper;
import com.vivo.musicwidgetmix.view.steep.cardview.blur.SeekBarHelper;

import java.lang.ref.WeakReference;

/**
 * The panel is its own click and long-click listener, the control panel's listener and the icon
 * helper's callback, so input from these children reaches methods of this class, which then call
 * MusicWidgetManager and play animations.
 */
public class MusicPlayPanel extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener,
        MusicControlPanelView.OnMusicControlListener, MusicIconsHelper.IconCallback {

    private static final String TAG = "MusicPlayPanel";
    /**
     * Message codes for mHandler. The public ones can also be posted by code that holds mHandler,
     * such as the LrcHelper and SeekBarHelper it is handed to. The private ones are posted only
     * from inside this class.
     */
    public static final int MESSAGE_SHOW_SEEK_LAYOUT = 102;
    public static final int MESSAGE_HIDE_SEEK_LAYOUT = 103;
    public static final int MESSAGE_UPDATE_LRC = 104;
    private static final int MESSAGE_UPDATE_TO_PLAY = 106;
    private static final int MESSAGE_UPDATE_TO_PAUSE = 107;
    public static final int MESSAGE_REFRESH_ICON_STYLE = 108;
    public static final int MESSAGE_GET_NO_LRC = 109;
    public static final int MESSAGE_CHANGE_MARQUEE_STATE = 110;
    private static final int MESSAGE_CHECK_AUDIO_DEVICE = 111;
    private static final int MESSAGE_HIDE_LYRIC_NOT_PROVIDED = 112;

    public static final int MESSAGE_SHOW_LRC_LOADING = 113;
    public static final int MESSAGE_UPDATE_MUSIC_INFO = 114;
    public static final int MESSAGE_REFRESH_OUTPUT = 115;
    public static final int MESSAGE_CONNECT_HEADSET = 116;
    public static final int MESSAGE_BLUE_HEADSET = 117;
    /**
     * This message re-posts itself every 34 ms while it runs. handleMessage leaves it out of its
     * log line for that reason.
     */
    public static final int MESSAGE_UPDATE_MUSIC_ANIMATION = 101;
    public static final int SHOW_SEEK_LAYOUT_DELAY = 500;

    private LayoutInflater mInflater;
    private Context mContext;
    private Context mAppContext;
    private MusicStateLayout musicStateLayout;
    private View mView;
    private RelativeLayout mTvCard;
    private MusicAnimTextView mTrackNameTv;

    private MusicAnimTextView mArtistNameTv;
    private LinearLayout mVipLayout;
    private RelativeLayout mVipShadow;
    private ImageView mVipClose;
    private ImageView mVipImg;
    private TextView mVipTv;

    private PanelCallback mListener;
    /**
     * Id of the last animation requested by a loop-mode or favorite change. shouldInterceptAnimEnd
     * replays it when a different animation finishes. It starts at -1 until setLoopMode or a
     * favorite click sets it.
     */
    private int mCurrOpt = -1;
    private MusicControlPanelView musicControlPanelView;
    /**
     * Reapplied after play-state changes and icon restyles, because those refresh the icon set and
     * the favorite icon must be restored on top of them.
     */
    private boolean isFavorite = false;
    private TextView mFeatureNotProvidedTv;
    private AnimatorSet mFeatureNotProvidedShowAnimator;

    private MusicIconsHelper musicIconsHelper;

    /**
     * Stays null until initViews calls setMusicStyleData at its end. refreshIconStyle and
     * setBackground dereference it, so neither may run before that call.
     */
    private SteepMusicStyleData.StyleData musicStyleData = null;

    /**
     * An empty string means the track name is not yet known. getTrackName then fetches it from
     * MusicWidgetManager. onMusicInfoChanged compares new values against this cache, so it can
     * skip unchanged names.
     */
    private String mTrackName = "";
    private String mArtistName = "";
    /**
     * Reloaded from AppUtils in the constructor and replaced by onMusicAppChanged. It selects
     * lyric, VIP, list and intro-animation behaviour throughout the class.
     */
    private int playControlType = -1;
    private String playPackageName = "";
    /**
     * Passed as the second argument of MusicAnimTextView.setText for the text-change animation.
     * onPlayPrevClicked sets it false, while onPlayNextClicked and every onMusicInfoChanged set it
     * back to true.
     */
    private boolean isNextClicked = true;
    private boolean isPlaying = false;
    /**
     * A value of 0 means no mode has been received yet. setLoopMode animates only when both the
     * old and the new value are nonzero, so the first mode it receives never animates.
     */
    private int loopMode = 0;
    /**
     * Set by onLoopModeIconClicked, so that only a mode change the user asked for plays an
     * animation. setLoopMode clears it only when it actually animates.
     */
    private boolean isLoopModeClicked = false;

    /**
     * True between onMusicCardStateChanged(true) and onMusicCardStateChanged(false). It gates the
     * animated text changes, the audio-level loop and the output animation (id 6).
     */
    public boolean isViewShowing = false;
    private MediaRouter mMediaRouter;

    private LinearLayout mSeekLayout;
    private SeekBarHelper seekBarHelper;
    private LinearLayout mLrcContentLayout;
    private LrcHelper lrcHelper;
    private LinearLayout mOutputSwitchLayout;
    private OutputSwitchHelper outputSwitchHelper;

    private AnimatorSet mVipHideAnimator;
    private AnimatorSet mVipShowAnimator;
    /**
     * Time of the last headset-plug broadcast. A plug broadcast that arrives within 500 ms of the
     * previous one skips the device recheck.
     */
    private long mHeadSetTime = 0;
    /**
     * Time of the last ACL connect. MESSAGE_BLUE_HEADSET keeps polling for an output device until
     * 10 s after this time.
     */
    private long blueConnectTime = 0;

    /**
     * While this is true, getTrackName and getArtistName return authorization prompts instead of
     * song data. The lyric, loop and favorite clicks also pick "not authorized" tips.
     */
    private boolean isNotAuth;
    /**
     * A one-shot flag. The next refreshIconStyle sends a hover-enter accessibility event to the
     * track name after 100 ms and then clears it.
     */
    private boolean isTrackNameFocus = false;

    /**
     * Set by the prev and next clicks. The next MESSAGE_UPDATE_LRC uses one of them to have the
     * control panel announce the new track name, and then clears the one it used.
     */
    private boolean isPrevTalkBack = false;
    private boolean isNextTalkBack = false;

    /**
     * Maps each registered action to a local code from 0 to 4 and then posts handler messages. An
     * action not in the list leaves the code at -1, which matches no case. The body is wrapped in
     * try so that a failure while reading extras is only logged.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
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
                LogUtils.d(TAG, "onReceive action = " + action);
                int what = -1;
                switch (action) {
                    // A Bluetooth link came up. The output animation is posted at once, and the
                    // time is recorded to open the 10 s MESSAGE_BLUE_HEADSET polling window.
                    case BluetoothDevice.ACTION_ACL_CONNECTED:
                        what = 0;
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        what = 1;
                        break;
                    case Intent.ACTION_HEADSET_PLUG:
                        what = 2;
                        break;
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        what = 3;
                        break;
                    case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                        what = 4;
                        break;
                }

                switch (what) {
                    case 0:
                        if (mHandler != null) {
                            mHandler.removeMessages(MESSAGE_CONNECT_HEADSET);
                            mHandler.sendEmptyMessage(MESSAGE_CONNECT_HEADSET);
                            blueConnectTime = SystemClock.elapsedRealtime();
                        }
                        break;
                    case 1:
                        // On a link drop, the device check is delayed 1.5 s. Pending checks are
                        // removed first, so a burst of broadcasts collapses into one check.
                        if (mHandler != null) {
                            mHandler.removeMessages(MESSAGE_CHECK_AUDIO_DEVICE);
                            mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE, 1500);
                        }
                        break;
                    case 2:
                        // Plug broadcasts are debounced to 500 ms. mHeadSetTime is updated even
                        // when a broadcast is skipped, so with broadcasts at 0, 300 and 600 ms
                        // only the first passes. A state extra of 1 (plugged in) also plays the
                        // output animation.
                        if (mHandler != null && SystemClock.elapsedRealtime() - mHeadSetTime > 500) {
                            mHandler.removeMessages(MESSAGE_CHECK_AUDIO_DEVICE);
                            mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE, 1500);
                            if (intent.hasExtra("state") && intent.getIntExtra("state", 0) == 1) {
                                mHandler.sendEmptyMessage(MESSAGE_CONNECT_HEADSET);
                            }
                        }
                        mHeadSetTime = SystemClock.elapsedRealtime();
                        break;
                    case 3:
                        LogUtils.d(TAG, "STATE_CHANGED");
                        if (mHandler != null) {
                            mHandler.removeMessages(MESSAGE_CHECK_AUDIO_DEVICE);
                            mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE, 1500);
                        }
                        break;
                    case 4:
                        // When a headset profile connects, polling for the device starts after 500
                        // ms, because the output helper may not list it yet.
                        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                        String deviceName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                        LogUtils.d(TAG, "new bluetooth== " + state + " deviceName== " + deviceName);
                        if (state == BluetoothProfile.STATE_CONNECTED) {
                            LogUtils.d(TAG, "new bluetooth");
                            if (mHandler != null) {
                                mHandler.removeMessages(MESSAGE_BLUE_HEADSET);
                                mHandler.sendEmptyMessageDelayed(MESSAGE_BLUE_HEADSET, 500);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "onReceive error=", e);
            }
        }
    };

    /**
     * Runs on the main looper through PanelHandler. Each case reads the panel's shared fields, and
     * the helpers may still be null before lazy initialization or after releaseView.
     */
    private void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        if (MESSAGE_UPDATE_MUSIC_ANIMATION != msg.what) {
            LogUtils.d(TAG, "handleMessage what = " + msg.what);
        }

        switch (msg.what) {
            // Drops duplicate queued lyric updates before moving the lyric position. A Boolean in
            // obj forces the update. A pending next announcement is preferred over a prev one, and
            // each message clears only one of the two.
            case MESSAGE_UPDATE_LRC: {
                if (mHandler != null) {
                    mHandler.removeMessages(MESSAGE_UPDATE_LRC);
                }
                boolean forceUpdate = false;
                if (msg.obj != null && msg.obj instanceof Boolean) {
                    forceUpdate = (boolean) msg.obj;
                }
                if (lrcHelper != null) {
                    lrcHelper.updateLrcPosition(forceUpdate);
                }
                if (musicControlPanelView != null) {
                    LogUtils.d(TAG, "musicControlPanelView setTalkBack == "
                            + isNextTalkBack + " mTrackNameTv == " + mTrackNameTv.getText());
                    if (isNextTalkBack) {
                        musicControlPanelView.setTalkBack(true, mTrackNameTv.getText());
                        isNextTalkBack = false;
                    } else if (isPrevTalkBack) {
                        musicControlPanelView.setTalkBack(false, mTrackNameTv.getText());
                        isPrevTalkBack = false;
                    }
                }
                break;
            }
            // The audio-level loop. While the track plays and the card is shown, it reads the
            // audio level every 34 ms (about 29 times a second) into musicStateLayout and re-posts
            // itself. As soon as either flag is false it stops and removes any queued copy.
            case MESSAGE_UPDATE_MUSIC_ANIMATION:
                if (isPlaying && isViewShowing) {
                    // This is true only when neither lyrics nor the seek bar cover the effect and
                    // the listener, if set, allows effects. A null listener counts as allowed.
                    boolean hasSeekLayout = (lrcHelper == null
                            || !lrcHelper.isLrcVisible())
                            && (seekBarHelper == null
                            || !seekBarHelper.isShowing())
                            && (mListener == null || mListener.isEffectEnabled());
                    if (musicStateLayout != null && hasSeekLayout) {
                        musicStateLayout.setEffectLevel(MusicWidgetManager.getInstance().getAudioLevel(mAppContext));
                    }
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_MUSIC_ANIMATION, 34);
                    }
                } else {
                    LogUtils.d(TAG, "handleMessage remove update what = " + msg.what);
                    if (mHandler != null) {
                        mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
                    }
                }
                break;
            case MESSAGE_UPDATE_TO_PLAY:
                // The 1 and 2 ids given to playAnimation here are the same ones onPlayStateChanged
                // uses for playing and paused.
                playAnimation(1);
                break;
            case MESSAGE_UPDATE_TO_PAUSE:
                playAnimation(2);
                break;
            case MESSAGE_REFRESH_ICON_STYLE:
                refreshIconStyle();
                break;
            case MESSAGE_UPDATE_MUSIC_INFO:
                refreshMusicInfo();
                break;
            case MESSAGE_GET_NO_LRC:
                if (lrcHelper != null) {
                    lrcHelper.showNoLrc();
                }
                break;
            case MESSAGE_CHANGE_MARQUEE_STATE:
                LogUtils.d(TAG, "MESSAGE_CHANGE_MARQUEE_STATE");
                // The object must be a Boolean. The only sender here is setMarqueeState, which
                // boxes its flag.
                boolean show = (boolean) msg.obj;
                if (mTrackNameTv != null) {
                    if (show) {
                        mTrackNameTv.startMarquee();
                    } else {
                        mTrackNameTv.stopMarquee();
                    }
                }
                if (mArtistNameTv != null) {
                    if (show) {
                        mArtistNameTv.startMarquee();
                    } else {
                        mArtistNameTv.stopMarquee();
                    }
                }
                // The lyric tap area gets its spoken description only while the card is shown.
                // When the card is hidden it gets an empty description.
                if (isViewShowing) {
                    mView.findViewById(R.id.lrc_click_layout).setContentDescription(
                            getResources().getString(R.string.text_description_lyc));
                } else {
                    mView.findViewById(R.id.lrc_click_layout).setContentDescription("");
                }
                break;
            case MESSAGE_CHECK_AUDIO_DEVICE:
                // The output icon shows when outputSwitchHelper reports a device. If the output
                // list is open, it is refreshed 500 ms later so it has time to settle.
                if (musicIconsHelper != null) {
                    if (outputSwitchHelper != null) {
                        LogUtils.d(TAG, "checkAudioDeviceConnected" + outputSwitchHelper.hasWiredDevice());
                        musicIconsHelper.setShowing(outputSwitchHelper.hasWiredDevice());
                    }
                    if (mHandler != null && isSwitchOutputVisible()) {
                        mHandler.removeMessages(MESSAGE_REFRESH_OUTPUT);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_OUTPUT, 500);
                    }
                }
                break;
            case MESSAGE_HIDE_LYRIC_NOT_PROVIDED:
                if (mHandler != null) {
                    mHandler.removeMessages(MESSAGE_HIDE_LYRIC_NOT_PROVIDED);
                }
                if (mFeatureNotProvidedTv != null) {
                    mFeatureNotProvidedTv.setVisibility(View.GONE);
                }
                break;
            case MESSAGE_SHOW_SEEK_LAYOUT:
                // The seek layout takes the cached names, the style and the play state at the
                // moment it is shown. Lyric auto-scroll is turned back on at the same time.
                if (seekBarHelper != null) {
                    seekBarHelper.show(mTrackName, mArtistName, musicStyleData, isPlaying, isLrcShowing());
                }
                if (lrcHelper != null) {
                    lrcHelper.setAllowAutoScroll(true);
                }
                break;
            case MESSAGE_HIDE_SEEK_LAYOUT:
                // After the seek bar fades out, visible lyrics are moved to the current position
                // right away. Any queued lyric update is cancelled so that it does not repeat the
                // move.
                if (seekBarHelper != null) {
                    seekBarHelper.fadeOut();
                }
                if (lrcHelper != null && isLrcShowing()) {
                    if (mHandler != null) {
                        mHandler.removeMessages(MESSAGE_UPDATE_LRC);
                    }
                    lrcHelper.updateLrcPosition(false);
                }
                break;
            case MESSAGE_SHOW_LRC_LOADING:
                if (mHandler != null) {
                    mHandler.removeMessages(MESSAGE_SHOW_LRC_LOADING);
                }
                if (lrcHelper != null) {
                    lrcHelper.showLoading();
                }
                break;

            case MESSAGE_REFRESH_OUTPUT:
                if (outputSwitchHelper != null) {
                    outputSwitchHelper.requestDevicesAsync(false);
                }
                break;
            case MESSAGE_CONNECT_HEADSET:
                // Output-device animation. playAnimation drops it when the card is not shown or
                // the lyrics are visible.
                playAnimation(6);
                break;
            case MESSAGE_BLUE_HEADSET:
                // Polls until the output helper sees a device. For example, with an ACL connect at
                // t=0, a message at 9.8 s re-posts itself and one at 10.3 s stops. With no ACL
                // connect recorded, blueConnectTime is 0, so in normal use polling stops after one
                // try.
                if (mHandler != null) {
                    mHandler.removeMessages(MESSAGE_BLUE_HEADSET);
                }
                if (outputSwitchHelper != null && musicIconsHelper != null && outputSwitchHelper.hasWiredDevice()) {
                    musicIconsHelper.setShowing(outputSwitchHelper.hasWiredDevice());
                    if (isSwitchOutputVisible()) {
                        outputSwitchHelper.requestDevicesAsync(false);
                    }
                } else if (mHandler != null) {
                    if (SystemClock.elapsedRealtime() - blueConnectTime < 10000) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_BLUE_HEADSET, 500);
                    } else {
                        mHandler.removeMessages(MESSAGE_BLUE_HEADSET);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Redraws both labels from the cache, filling it from the manager when empty. Text animates
     * only when the card is shown and lrcHelper exists with its lyrics hidden, so nothing animates
     * before lazy initialization.
     */
    private void refreshMusicInfo() {
        LogUtils.d(TAG, "mTrackName:" + mTrackName + ", mArtistName:" + mArtistName);
        String trackName = getTrackName(true);
        String artistName = getArtistName(true);

        if (isViewShowing && lrcHelper != null && !lrcHelper.isLrcVisible()) {
            mTrackNameTv.setText(trackName, isNextClicked);
        } else {
            mTrackNameTv.setTextNoAnim(trackName);
        }

        if (lrcHelper != null) {
            lrcHelper.setTrackName(trackName);
        }

        // A blank artist is hidden from accessibility so screen readers skip the empty label. A
        // nonblank one is made available again.
        if (StringUtils.isBlank(artistName)) {
            mArtistNameTv.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            mArtistNameTv.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        if (isViewShowing && lrcHelper != null && !lrcHelper.isLrcVisible()) {
            mArtistNameTv.setText(artistName, isNextClicked);
        } else {
            mArtistNameTv.setTextNoAnim(artistName);
        }
    }

    public MusicPlayPanel(Context context) {
        this(context, null);
    }

    /**
     * mHandler is created before initViews because the listeners installed there post to it.
     * playControlType and playPackageName are read first because the icon setup uses them. The
     * receiver is registered on mContext, and releaseView unregisters it from the same context.
     */
    public MusicPlayPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAppContext = context.getApplicationContext();
        LogUtils.d(TAG, "MusicPlayPanel mAppContext:" + mAppContext);
        mHandler = new PanelHandler(this, mContext.getMainLooper());

        playPackageName = AppUtils.getLastPlayControlPkg(mContext);
        playControlType = AppUtils.getPlayControlType(mContext);
        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * Makes the first initLazyLayout push isPlaying into musicStateLayout. Later calls skip that
     * push.
     */
    private boolean hasLazyInit = false;

    /**
     * Inflates the panel into this view and wires every child. setMusicStyleData runs last because
     * it needs musicStateLayout, mFeatureNotProvidedTv and the name views to exist already.
     */
    private void initViews() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.music_card_panel_music_play, this);
        musicStateLayout = mView.findViewById(R.id.state_change_layout);
        musicStateLayout.setOnViewStateListener(new MusicStateLayout.ViewStateListener() {
            @Override
            public void onViewStateChanged() {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MESSAGE_REFRESH_ICON_STYLE);
                }
            }

            @Override
            public void onPlayingChanged(boolean playing) {
                if (mHandler != null) {
                    if (isPlaying != playing) {
                        mHandler.removeMessages(MESSAGE_UPDATE_TO_PLAY);
                        mHandler.removeMessages(MESSAGE_UPDATE_TO_PAUSE);
                        if (isPlaying) {
                            mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_TO_PLAY, 500);
                        } else {
                            mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_TO_PAUSE, 500);
                        }
                        mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_MUSIC_ANIMATION, 1000);
                    } else {
                        mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
                        mHandler.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_ANIMATION);
                    }
                }
                if (isFavorite) {
                    setFavorite(true, "MusicPlayPanelonAnimEnd");
                }
            }

            @Override
            public boolean shouldInterceptAnimEnd(int anim) {
                if (mCurrOpt != anim) {
                    musicStateLayout.playAnimation(mCurrOpt);
                    return true;
                }
                return false;
            }
        });
        // The effect ring is split into 64 segments, and the four fractions fix the effect view's
        // placement inside the layout.
        musicStateLayout.setCircleSplitCount(64);
        musicStateLayout.setEffectViewInfo(0.44642857f, 0.18214285f,
                0.81785715f, 0.34160304f);
        mView.findViewById(R.id.lrc_click_layout).setOnClickListener(this);
        mView.findViewById(R.id.music_card_layout_icons).setVisibility(VISIBLE);
        // The icon helper starts from the manager's current support mask, loop mode and favorite
        // flag. The list is reset to its play entry for types 4 and 6.
        musicIconsHelper = new MusicIconsHelper(mContext, mView, this, false, false);
        musicIconsHelper.updateLocalIcon(playControlType != 3);
        if (playControlType == 4 || playControlType == 6) {
            musicIconsHelper.resetListToPlay();
        }
        musicIconsHelper.setSupportEvent(playControlType, MusicWidgetManager.getInstance().getSupportEvent(),
                "MusicPlayPanelinitViews");
        musicIconsHelper.setPlayState(isLightIconStyle(), isPlaying);
        musicIconsHelper.updateLoopMode(MusicWidgetManager.getInstance().getLoopMode());
        musicIconsHelper.updateFavorite(MusicWidgetManager.getInstance().isFavorite(), !isPlaying);

        mTvCard = mView.findViewById(R.id.tv_card);
        float fontScale = mContext.getResources().getConfiguration().fontScale;
        // At a font scale of 1.54 or more, the text card's top margin is moved to 346 dp.
        if (fontScale >= 1.54f) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvCard.getLayoutParams();
            layoutParams.topMargin = DisplayUtils.dp2px(346.0f);
        }
        mTrackNameTv = mView.findViewById(R.id.tv_trackname);
        mTrackNameTv.init(true);
        mTrackNameTv.stopMarquee();
        // This must be set before getTrackName and getArtistName run, because they return
        // authorization prompts when it is true.
        isNotAuth = !MusicWidgetManager.getInstance().isAppAuth();
        String trackName = getTrackName(false);
        String artistName = getArtistName(false);
        mTrackNameTv.setTextNoAnim(trackName);

        mArtistNameTv = mView.findViewById(R.id.tv_artistname);
        mArtistNameTv.init(true);
        mArtistNameTv.stopMarquee();
        if (StringUtils.isBlank(mArtistName)) {
            mArtistNameTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            mArtistNameTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        // The artist label is written only when there is text. Otherwise it keeps the text from
        // the layout.
        if (!TextUtils.isEmpty(artistName)) {
            mArtistNameTv.setTextNoAnim(artistName);
        }
        mTrackNameTv.setHanyiVarTypeFace(80);
        mArtistNameTv.setHanyiVarTypeFace(55);

        mVipLayout = mView.findViewById(R.id.vip_layout);
        mVipLayout.setOnClickListener(this);
        mVipShadow = mView.findViewById(R.id.vip_shadow_layout);

        mVipClose = mView.findViewById(R.id.vip_cancel_img);
        mVipClose.setOnClickListener(this);
        mVipImg = mView.findViewById(R.id.vip_img);
        mVipTv = mView.findViewById(R.id.vip_txt);
        TextViewUtils.setHanyiVarTypeface(mVipTv, 90);

        mTrackNameTv.setOnClickListener(this);
        mTrackNameTv.setOnLongClickListener(this);
        mTrackNameTv.setHapticFeedbackEnabled(false);

        mArtistNameTv.setOnClickListener(this);
        mArtistNameTv.setOnLongClickListener(this);
        mArtistNameTv.setHapticFeedbackEnabled(false);

        // The delegates remove the long-click action from both labels, so accessibility services
        // do not offer it. onLongClick also consumes long presses on these labels.
        mTrackNameTv.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setLongClickable(false);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
            }
        });
        mArtistNameTv.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setLongClickable(false);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
            }
        });

        musicControlPanelView = mView.findViewById(R.id.music_control_panel);
        // The control panel gets no touch listener until initSeekBarLayout installs the seek bar's
        // listener on it.
        musicControlPanelView.initView(1, true, true, false, true);
        musicControlPanelView.setTouchListener(null);
        musicControlPanelView.setIsPlayingForCard(isPlaying, false);
        musicControlPanelView.setOnMusicControlListener(this);
        mFeatureNotProvidedTv = findViewById(R.id.tv_feature_are_not_provided);
        TextViewUtils.setHanyiVarTypeface(mFeatureNotProvidedTv, 65);
        initAnimations();
        setMusicStyleData(DeviceSettingsUtils.getSettingsStyleData(mContext));
    }

    /**
     * Created once per panel so that releaseView can remove the same instance from the
     * MediaRouter.
     */
    private final MediaRouter.Callback mMediaRouterCallback = new RouteCallback(this);

    /**
     * Holds the panel only through a WeakReference, so the router callback does not keep a panel
     * alive after it is gone.
     */
    private static class RouteCallback extends MediaRouter.Callback {
        final WeakReference<MusicPlayPanel> panelRef;

        RouteCallback(MusicPlayPanel panel) {
            panelRef = new WeakReference<>(panel);
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteSelected(router, route);
            LogUtils.d(TAG, "onRouteSelected== " + route);
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int flag) {
            super.onRouteUnselected(router, route, flag);
            LogUtils.d(TAG, "onRouteUnselected== " + route);
            // The panel may already be collected, in which case the unselect is ignored.
            MusicPlayPanel panel = panelRef.get();
            if (null != panel) {
                panel.onRouteUnselected();
            }
        }
    }

    /**
     * An unselected route may mean the output device changed, so one MESSAGE_BLUE_HEADSET device
     * check is queued after 500 ms.
     */
    private void onRouteUnselected() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_BLUE_HEADSET, 500);
        }
    }

    // Animations that are not started while another animation is still running
    private final int[] specialAnimations = {7, 8, 9, 5};

    /**
     * Runs each time the card is shown, but every helper is created only when its field is null,
     * so repeated calls reuse the existing helpers. The MediaRouter callback is added once, for
     * routes with the live-video control category.
     */
    private void initLazyLayout() {
        if (!hasLazyInit && musicStateLayout != null) {
            musicStateLayout.setPlaying(isPlaying);
        }
        initSeekBarLayout();
        initLrcLayout();
        initOutputSwitchLayout();
        hasLazyInit = true;
        if (mMediaRouter == null) {
            mMediaRouter = MediaRouter.getInstance(mContext);
            mMediaRouter.addCallback(new MediaRouteSelector.Builder()
                            .addControlCategory("android.media.intent.category.LIVE_VIDEO").build(),
                    mMediaRouterCallback);
        }
    }

    private void initLrcLayout() {
        // The layout is inflated only into an empty container, so showing the card again does not
        // add a second copy. The new LrcHelper gets mHandler and the listener, and starts from the
        // manager's stored lyric path and music id.
        if (mLrcContentLayout == null) {
            mLrcContentLayout = mView.findViewById(R.id.lrc_content_layout);
        }
        if (mLrcContentLayout.getChildCount() == 0) {
            mLrcContentLayout.removeAllViews();
            mInflater.inflate(R.layout.music_card_layout_lrc, mLrcContentLayout);
        }
        if (lrcHelper == null) {
            lrcHelper = new LrcHelper(mContext, mView, mHandler,
                    mLrcViewStateChangedListener, false);
            lrcHelper.setStyleData(musicStyleData);
            lrcHelper.setPlaying(isPlaying);
            lrcHelper.setLrcString(playControlType, true, MusicWidgetManager.getInstance().getLrcPath(),
                    MusicWidgetManager.getInstance().getMusicId());
        }
    }

    private void initSeekBarLayout() {
        // Touches on the whole panel layout and on the control panel are routed to the seek
        // helper's listener. The control panel hookup is repeated on every call.
        if (mSeekLayout == null) {
            mSeekLayout = mView.findViewById(R.id.layout_card_seek);
        }
        if (mSeekLayout.getChildCount() == 0) {
            mSeekLayout.removeAllViews();
            mInflater.inflate(R.layout.music_card_layout_seek, mSeekLayout);
        }
        if (seekBarHelper == null) {
            seekBarHelper = new SeekBarHelper(mContext, false, mView, mHandler);
            findViewById(R.id.music_panel_layout).setOnTouchListener(seekBarHelper.getTouchListener());
            seekBarHelper.setStyleData(musicStyleData);
            seekBarHelper.setPlaying(isPlaying);
        }
        if (musicControlPanelView != null) {
            musicControlPanelView.setTouchListener(seekBarHelper.getTouchListener());
        }
    }

    /**
     * Copies the lyric view's alpha and visibility onto the track name, the artist name and the
     * icon list, so the two fade against each other. A StackOverflowError from these calls is
     * logged and swallowed.
     */
    private final LrcHelper.LrcListener mLrcViewStateChangedListener = new LrcHelper.LrcListener() {
        @Override
        public void onHiddenStateChanged(boolean hidden) {
        }

        @Override
        public void onAlphaChanged(float alpha) {
            try {
                if (mTrackNameTv != null) {
                    mTrackNameTv.setAlpha(alpha);
                }
                if (mArtistNameTv != null) {
                    mArtistNameTv.setAlpha(alpha);
                }
                if (musicIconsHelper != null && musicIconsHelper.getListLayout() != null) {
                    musicIconsHelper.getListLayout().setAlpha(alpha);
                }
            } catch (StackOverflowError e) {
                LogUtils.d(TAG, "setAnimViewsAlpha stack overflow");
            }
        }

        @Override
        public void onVisibilityChanged(int visibility) {
            try {
                if (mTrackNameTv != null) {
                    mTrackNameTv.setVisibility(visibility);
                }
                if (mArtistNameTv != null) {
                    mArtistNameTv.setVisibility(visibility);
                }
                if (musicIconsHelper != null && musicIconsHelper.getListLayout() != null) {
                    musicIconsHelper.getListLayout().setVisibility(visibility);
                }
            } catch (StackOverflowError e) {
                LogUtils.d(TAG, "setAnimViewsVisibility stack overflow");
            }
        }

        @Override
        public void onHideStart() {
            mView.findViewById(R.id.lrc_click_layout).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    };

    /**
     * False before lazy initialization, because seekBarHelper is still null then.
     */
    public boolean getSeekBarVisible() {
        return seekBarHelper == null ? false : seekBarHelper.isShowing();
    }

    public boolean isLrcShowing() {
        return lrcHelper != null && lrcHelper.isLrcVisible();
    }

    public boolean isSwitchOutputVisible() {
        return outputSwitchHelper != null && outputSwitchHelper.isShowing();
    }

    /**
     * True while the user is dragging in the icon list. It is false when the icon helper is null,
     * for example after releaseView.
     */
    public boolean isTouchListIcon() {
        return musicIconsHelper != null && musicIconsHelper.isDragging();
    }

    public boolean isAppListVisible() {
        return musicControlPanelView.isAppListVisible();
    }

    private void initOutputSwitchLayout() {
        // The output layout is inflated once. The listener wires output choices, Bluetooth changes
        // and hiding back into device checks, animations and icon accessibility.
        if (mOutputSwitchLayout == null) {
            mOutputSwitchLayout = mView.findViewById(R.id.layout_output_layout);
        }
        if (mOutputSwitchLayout.getChildCount() == 0) {
            mOutputSwitchLayout.removeAllViews();
            mInflater.inflate(R.layout.music_card_layout_output_switch, mOutputSwitchLayout);
        }
        if (outputSwitchHelper == null) {
            outputSwitchHelper = new OutputSwitchHelper(mContext, false, mView, new OutputSwitchHelper.OutputSwitchListener() {
                @Override
                public void onOutputSelected() {
                    // The forced audio route is read on the pool thread, and the animation runs
                    // back on the main thread. It plays only when lrcHelper exists with lyrics
                    // hidden and the route value is not 1.
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            int selectedType = SoundUtils.getForceUse(1);
                            LogUtils.d("OutputSwitchHelper", "selectedType== " + selectedType);
                            MainThreadUtils.runOnMainThread(() -> {
                                if (lrcHelper != null && !lrcHelper.isLrcVisible()
                                        && selectedType != 1) {
                                    LogUtils.d(TAG, "ANIM_OUTPUT");
                                    playAnimation(6);
                                }
                            });
                        }
                    });
                    // Devices are rechecked quickly, after 100 ms, and the list is refreshed at
                    // once after the user picks an output.
                    if (mHandler != null) {
                        mHandler.removeMessages(MESSAGE_CHECK_AUDIO_DEVICE);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE, 100);
                    }
                    outputSwitchHelper.requestDevicesAsync(false);
                }

                @Override
                public void onPlayAnimation() {
                    playAnimation(6);
                }

                @Override
                public void onBluetoothChanged() {
                    if (mHandler != null) {
                        mHandler.removeMessages(MESSAGE_CHECK_AUDIO_DEVICE);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE, 1000);
                    }
                    if (isSwitchOutputVisible()) {
                        outputSwitchHelper.requestDevicesAsync(true);
                    }
                }

                @Override
                public void onHidden() {
                    if (musicIconsHelper != null) {
                        musicIconsHelper.showOutputAccessible();
                    }
                }
            });
        }
    }

    public boolean isVipLayoutVisible() {
        return mVipLayout.getVisibility() == VISIBLE;
    }

    /**
     * Loads the three animators. The VIP show animator makes the layout and its shadow visible
     * when it starts and reports an exposure. The hide animator sets them GONE when it ends. The
     * tip animator only makes the tip visible, and MESSAGE_HIDE_LYRIC_NOT_PROVIDED hides it 3 s
     * later.
     */
    private void initAnimations() {
        mVipShowAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.anim_vip_dialog_show);
        mVipShowAnimator.setTarget(mVipLayout);
        mVipShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mVipLayout.setVisibility(VISIBLE);
                mVipShadow.setVisibility(VISIBLE);
                LogUtils.d(TAG, "isVipShowing");
                DataCollectUtils.reportMusicPannelVipExposureEvent(playControlType, "none");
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

        mVipHideAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.anim_vip_dialog_hide);
        mVipHideAnimator.setTarget(mVipLayout);
        mVipHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mVipLayout.setVisibility(GONE);
                mVipShadow.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        mFeatureNotProvidedShowAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.anim_list_launcher_show);
        mFeatureNotProvidedShowAnimator.setTarget(mFeatureNotProvidedTv);
        mFeatureNotProvidedShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mFeatureNotProvidedTv.setVisibility(VISIBLE);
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
    }


    /**
     * Returning true consumes long presses on the two labels, and on a null view, so they do not
     * go on to other handling. Every other view returns false.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v == null) {
            return true;
        }
        return v.getId() == R.id.tv_trackname || v.getId() == R.id.tv_artistname;
    }

    /**
     * Dispatches taps on the VIP banner, its close button, the lyric area and the two labels. The
     * lyric case has the most branches.
     */
    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick v = " + v);
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.vip_layout:
                // Opens the VIP page and hides the card. If the keyguard is locked, a dismiss
                // broadcast is sent as well.
                DataCollectUtils.reportMusicPannelVipClickEvent(playControlType, "other");
                VipUtils.openVipPage(mContext, playControlType);
                MusicWidgetManager.getInstance().hideMusicCard(mAppContext, "music_panel");
                if (AppUtils2.isKeyguardLocked3(mContext)) {
                    AppUtils.sendDismissKeyguardBroadcast(mContext);
                }
                break;
            case R.id.vip_cancel_img:
                DataCollectUtils.reportMusicPannelVipClickEvent(playControlType, "close");
                // Suppresses the banner's tip for types 0, 1 and 5, the only types
                // onVipStateChanged gives a banner image, then restarts the hide animation.
                switch (playControlType) {
                    case 0:
                        VipUtils.dismissImusicVipTip(mContext);
                        break;
                    case 1:
                        VipUtils.hideQqVipTip(mContext);
                        break;
                    case 5:
                        VipUtils.suppressImusicVipTip(mContext);
                        break;
                }
                if (mVipHideAnimator.isRunning()) {
                    mVipHideAnimator.cancel();
                }
                mVipHideAnimator.start();
                break;
            case R.id.lrc_click_layout:
                LogUtils.d(TAG, "lrc click:playControlType=" + playControlType + ",playPackageName=" + playPackageName);
                // Types 7, 4 and 8 ignore the tap. Type 2 with a package always returns here, but
                // shows the "not provided" tip only for the listed packages. The other types must
                // first pass the manager's authorization check, and if it fails an auth request is
                // sent instead.
                int updateLrcId = R.string.lyrics_are_not_provided_yet;
                if (playControlType == 7
                        || playControlType == 4
                        || playControlType == 8) {
                    break;
                } else if (playControlType == 2 && playPackageName != null) {
                    switch (playPackageName) {
                        case "cmccwm.mobilemusic":
                        case "cn.kuwo.player":
                        case "com.zaltatro.android.lite":
                        case "com.zaltatro.android.elder":
                        case "com.tencent.qqmusiclite":
                        case "com.tencent.blackkey":
                        case "com.luna.music":
                        case "cn.wenyu.bodian":
                            showFeatureNotSupportTip(updateLrcId);
                            break;
                    }
                    return;
                }
                if (!MusicWidgetManager.getInstance().isTencentAuth()) {
                    Bundle authLrcBundle = new Bundle();
                    authLrcBundle.putString("KEY_MUSIC_ACTION", "function_lyric");
                    authLrcBundle.putString("KEY_MUSIC_NAME", playPackageName);
                    MusicWidgetManager.getInstance().updateAuth(authLrcBundle);
                    break;
                }
                // Bit 8 of the support mask is read as lyric support. Lyrics open only when that
                // bit is set, the app is authorized and a music id exists.
                boolean supportLrc = BitUtils.hasFlag(MusicWidgetManager.getInstance().getSupportEvent(), 8);
                String musicId = MusicWidgetManager.getInstance().getMusicId();
                if (!supportLrc || isNotAuth || TextUtils.isEmpty(musicId)) {
                    // When lyrics are not available: if unauthorized, no tip is shown when
                    // BitUtils says the type supports lyrics (-1), otherwise "not provided". If
                    // authorized and supported, "no lyric" is shown while playing and nothing
                    // while paused. Types without support get "not provided".
                    boolean isSupportPlay = BitUtils.isLrcSupported(playControlType);
                    LogUtils.d(TAG, "lrc click:isNotAuth=" + isNotAuth);
                    if (isNotAuth) {
                        showFeatureNotSupportTip(isSupportPlay ? -1 : updateLrcId);
                    } else {
                        if (isSupportPlay) {
                            if (isPlaying) {
                                updateLrcId = R.string.text_no_lyric;
                            } else {
                                updateLrcId = -1;
                            }
                        }
                        showFeatureNotSupportTip(updateLrcId);
                    }
                } else {
                    // Clears any tip and opens the lyrics with the current style and play state.
                    // The tap area is then hidden from accessibility until onHideStart.
                    if (mFeatureNotProvidedTv != null) {
                        mFeatureNotProvidedTv.setVisibility(View.GONE);
                    }
                    DataCollectUtils.reportMusicPanelAnimationViewClickEvent(playControlType, "lyric", "portrait");
                    if (lrcHelper != null) {
                        lrcHelper.showLrcView(musicStyleData, isPlaying);
                        mView.findViewById(R.id.lrc_click_layout)
                                .setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                }
                break;
            case R.id.tv_trackname:
                DataCollectUtils.reportMusicPanelMusicInfoViewClickEvent(playControlType, "song_name", "",
                        "portrait");
                if (mListener != null) {
                    mListener.onEntryClicked("music_panel");
                }
                break;
            case R.id.tv_artistname:
                DataCollectUtils.reportMusicPanelMusicInfoViewClickEvent(playControlType, "singerName", "",
                        "portrait");
                if (mListener != null) {
                    mListener.onEntryClicked("music_panel");
                }
                break;
        }
    }

    /**
     * Hides the lyric area, both labels and the control buttons from accessibility, together with
     * their descendants.
     */
    public void hideTalkBack() {
        mView.findViewById(R.id.lrc_click_layout).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        mTrackNameTv.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        mArtistNameTv.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        if (musicControlPanelView != null) {
            musicControlPanelView.hideControlTalkBack();
        }
    }

    /**
     * Undoes hideTalkBack and also exposes every icon the icon helper manages.
     */
    public void showTalkBack() {
        mView.findViewById(R.id.lrc_click_layout).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        mTrackNameTv.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        mArtistNameTv.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        if (musicControlPanelView != null) {
            musicControlPanelView.showControlTalkBack();
        }
        if (musicIconsHelper != null) {
            musicIconsHelper.showAllToAccessibility();
        }
    }

    /**
     * The handler is cleared first, so that no queued message reaches a helper after it is
     * released. Unregistering is wrapped in try, so a second release only logs. The name views and
     * the control panel are released but their fields are kept, while the helpers and layouts are
     * set to null.
     */
    public void releaseView() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            LogUtils.e(TAG, "error = " + e.toString());
        }
        if (musicStateLayout != null) {
            musicStateLayout.releaseView();
            musicStateLayout = null;
        }
        if (mFeatureNotProvidedShowAnimator != null) {
            mFeatureNotProvidedShowAnimator.cancel();
            mFeatureNotProvidedShowAnimator = null;
        }
        if (mTrackNameTv != null) {
            mTrackNameTv.releaseView();
        }
        if (mArtistNameTv != null) {
            mArtistNameTv.releaseView();
        }
        if (musicControlPanelView != null) {
            musicControlPanelView.releaseView();
        }
        if (musicIconsHelper != null) {
            musicIconsHelper.cancelAnimators();
            musicIconsHelper = null;
        }
        if (mSeekLayout != null) {
            mSeekLayout.removeAllViews();
            mSeekLayout = null;
        }
        if (seekBarHelper != null) {
            seekBarHelper.release();
            seekBarHelper = null;
        }
        if (mLrcContentLayout != null) {
            mLrcContentLayout.removeAllViews();
            mLrcContentLayout = null;
        }
        if (lrcHelper != null) {
            lrcHelper.release();
            lrcHelper = null;
        }
        if (mMediaRouter != null && mMediaRouterCallback != null) {
            mMediaRouter.removeCallback(mMediaRouterCallback);
        }
        mMediaRouter = null;
        if (mOutputSwitchLayout != null) {
            mOutputSwitchLayout.removeAllViews();
            mOutputSwitchLayout = null;
        }
        if (outputSwitchHelper != null) {
            outputSwitchHelper.release();
            outputSwitchHelper = null;
        }
    }

    /**
     * When shown, it builds the lazy helpers, restarts the level loop, restyles, checks devices
     * after 300 ms and refreshes the song text. When hidden, it stops the animations and the loop,
     * closes lyrics, output and the app picker, and restores accessibility. Marquee starts after 1
     * s when shown and stops at once when hidden.
     */
    public void onMusicCardStateChanged(boolean viewShow) {
        LogUtils.d(TAG, "onMusicCardStateChanged showing = " + viewShow);
        isViewShowing = viewShow;
        if (isViewShowing) {
            initLazyLayout();
            if (mHandler != null) {
                mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_ANIMATION);
                mHandler.sendEmptyMessage(MESSAGE_REFRESH_ICON_STYLE);
                mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE, 300);
                mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_INFO);
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_INFO);
            }
            // A banner that is already showing counts as a new exposure each time the card opens.
            if (isVipLayoutVisible()) {
                LogUtils.d(TAG, "isVipShowing");
                DataCollectUtils.reportMusicPannelVipExposureEvent(playControlType, "none");
            }
            if (musicStateLayout != null) {
                musicStateLayout.setPlaying(isPlaying);
            }
            LogUtils.d(TAG, "onMusicCardStateChanged== " + isPlaying);
        } else {
            if (musicStateLayout != null) {
                musicStateLayout.cancelAnimations();
            }
            if (lrcHelper != null) {
                lrcHelper.hideLrc(true);
            }
            if (outputSwitchHelper != null) {
                outputSwitchHelper.hide();
            }
            if (mHandler != null) {
                mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
            }
            musicControlPanelView.dismissAppSelectView(false);
            showTalkBack();
        }

        setMarqueeState(isViewShowing, viewShow ? 1000 : 0);
    }

    /**
     * Only the latest marquee request survives, because the pending one is removed before the new
     * message is sent. The flag is boxed into obj, where MESSAGE_CHANGE_MARQUEE_STATE unboxes it.
     */
    public void setMarqueeState(boolean isMarqueeEnable, long delayMillis) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = MESSAGE_CHANGE_MARQUEE_STATE;
            msg.obj = isMarqueeEnable;
            mHandler.removeMessages(MESSAGE_CHANGE_MARQUEE_STATE);
            mHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    public void setListener(PanelCallback l) {
        mListener = l;
    }

    /**
     * style must be non-null, because it is dereferenced at once. The colors come from
     * MusicStyleColorHolder as strings, and Color.parseColor throws IllegalArgumentException for
     * one it cannot parse. All helpers get the style before refreshIconStyle recolors the text.
     */
    public void setMusicStyleData(SteepMusicStyleData.StyleData style) {
        LogUtils.d(TAG, "setMusicStyleData style = " + style);
        musicStyleData = style;
        if (outputSwitchHelper != null) {
            outputSwitchHelper.setDarkMode(musicStyleData.isDarkMode());
        }
        setBackground();

        SteepMusicStyleData.MusicStyleColor colorData = MusicStyleColorHolder.getColor(musicStyleData);
        musicStateLayout.setStyleColors(musicStyleData.isDarkMode(),
                Color.parseColor(colorData.getLeftColor()),
                Color.parseColor(colorData.getRightColor()),
                Color.parseColor(colorData.getInterColor(musicStyleData.isDarkMode())));

        if (seekBarHelper != null) {
            seekBarHelper.setStyleData(musicStyleData);
        }
        if (musicControlPanelView != null) {
            musicControlPanelView.setMusicStyleData(musicStyleData);
        }

        if (lrcHelper != null) {
            lrcHelper.setStyleData(musicStyleData);
        }

        refreshIconStyle();
    }

    private void setBackground() {
        mView.setBackgroundColor(getResources().
                getColor(DisplayUtils.getBackgroundColorRes(musicStyleData.isDarkMode()), null));
    }

    /**
     * Light icons are used in dark mode or when the state layout shows its paused look.
     */
    private boolean isLightIconStyle() {
        return (musicStyleData != null && musicStyleData.isDarkMode())
                || (musicStateLayout != null && musicStateLayout.isViewPaused());
    }

    /**
     * The tip text is black only in dark mode while playing, and white otherwise. The control
     * panel's playing look follows the state layout's paused state rather than isPlaying. A
     * missing level loop is restarted while shown and playing.
     */
    public void refreshIconStyle() {
        String textColor;
        if (musicStyleData.isDarkMode() && isPlaying) {
            textColor = "#000000";
        } else {
            textColor = "#FFFFFF";
        }
        mFeatureNotProvidedTv.setTextColor(Color.parseColor(textColor));
        boolean isLightIconStyle = isLightIconStyle();
        LogUtils.d(TAG, "refreshIconStyle isLightIconStyle = " + isLightIconStyle);
        // Light icon style selects the color_text_dark list, and otherwise color_text_white. The
        // same list is applied to both labels and the lyric track name.
        ColorStateList colors = getResources().getColorStateList(
                isLightIconStyle ? R.color.color_text_dark : R.color.color_text_white, null);
        if (colors != null) {
            mTrackNameTv.setTextColor(colors);
            mArtistNameTv.setTextColor(colors);
            if (lrcHelper != null) {
                lrcHelper.setTrackNameColor(colors);
            }
        }
        if (musicControlPanelView != null) {
            musicControlPanelView.setIsPlayingForCard(musicStateLayout != null
                    && !musicStateLayout.isViewPaused(), isLightIconStyle);
        }
        if (isViewShowing && mHandler != null) {
            if (!mHandler.hasMessages(MESSAGE_UPDATE_MUSIC_ANIMATION) && isPlaying) {
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_ANIMATION);
            }
        }

        if (musicIconsHelper != null) {
            musicIconsHelper.setPlayState(isLightIconStyle, isPlaying);
        }
        if (isFavorite) {
            setFavorite(isFavorite, "MusicPlayPanel$refreshIconStyle");
        }
        // Runs only after setIsTrackNameFocused(true), and then clears the flag, so the focus is
        // sent once.
        if (isTrackNameFocus) {
            if (mTrackNameTv != null) {
                mTrackNameTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTrackNameTv.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                }, 100);
            }
            isTrackNameFocus = false;
        }
    }

    /**
     * Null or empty names become "". Each label changes only when its value differs from the
     * cache. An empty track is cached as "" but displayed as the app name. Every call also hides
     * an auto-shown seek bar, resets isNextClicked and forces a lyric reload for musicId.
     */
    public void onMusicInfoChanged(String musicId, String trackName, String artistName) {
        if (TextUtils.isEmpty(trackName)) {
            trackName = "";
        }
        if (TextUtils.isEmpty(artistName)) {
            artistName = "";
        }
        LogUtils.d(TAG, "onMusicInfoChanged:trackName=" + trackName + ",mTrackName=" + mTrackName);
        // For example, with mArtistName "A" and a new "B", the cache becomes "B" and the label
        // animates if the card is shown and lyrics are hidden. With "B" again, nothing changes.
        if (!mArtistName.equals(artistName)) {
            mArtistName = artistName;
            if (StringUtils.isBlank(mArtistName)) {
                mArtistNameTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                mArtistNameTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            if (isViewShowing && lrcHelper != null && !lrcHelper.isLrcVisible()) {
                mArtistNameTv.setText(artistName, isNextClicked);
            } else {
                mArtistNameTv.setTextNoAnim(artistName);
            }
        }
        if (!mTrackName.equals(trackName)) {
            mTrackName = trackName;
            if (isViewShowing && lrcHelper != null && !lrcHelper.isLrcVisible()) {
                if (TextUtils.isEmpty(trackName)) {
                    trackName = AppInfoUtils.getAppName(mContext, playControlType, playPackageName);
                }
                mTrackNameTv.setText(trackName, isNextClicked);
            } else {
                if (TextUtils.isEmpty(trackName)) {
                    trackName = AppInfoUtils.getAppName(mContext, playControlType, playPackageName);
                }
                mTrackNameTv.setTextNoAnim(trackName);
            }
            if (lrcHelper != null) {
                lrcHelper.setTrackName(trackName);
            }
        }

        LogUtils.d(TAG, "onMusicInfoChanged:artistName=" + (TextUtils.isEmpty(artistName) ? "" : artistName) + ",mArtistName=" + mArtistName);
        if (seekBarHelper != null) {
            seekBarHelper.hideSeekLayoutFromAuto();
        }
        isNextClicked = true;
        onLrcChanged(true, "", musicId, "MusicPlayPanel-onMusicInfoChanged");
    }

    /**
     * The cached flag is refreshed from the caller. The icon helper also gets whether the state
     * layout currently shows its paused look.
     */
    public void setFavorite(boolean isFavor, String from) {
        LogUtils.d(TAG, "setFavorite from: " + from + ", isFavorite: " + isFavor + ", this.isFavorite: " + isFavorite);
        isFavorite = isFavor;
        if (musicIconsHelper != null) {
            musicIconsHelper.updateFavorite(isFavorite, musicStateLayout != null && musicStateLayout.isViewPaused());
        }
    }

    /**
     * A repeated value returns early. Values 1, 2 and 3 map to animations 7, 9 and 8, stored in
     * mCurrOpt even when nothing plays. For example, a click while in mode 1 followed by a manager
     * report of 2 plays 9. Icons always update to the new mode.
     */
    public void setLoopMode(int value) {
        if (loopMode == value) {
            return;
        }
        switch (value) {
            case 1:
                mCurrOpt = 7;
                break;
            case 2:
                mCurrOpt = 9;
                break;
            case 3:
                mCurrOpt = 8;
                break;
        }

        if (isViewShowing && lrcHelper != null && !lrcHelper.isLrcVisible()
                && isLoopModeClicked && loopMode != 0
                && value != 0) {
            isLoopModeClicked = false;
            switch (value) {
                case 1:
                    playAnimation(7);
                    break;
                case 2:
                    playAnimation(9);
                    break;
                case 3:
                    playAnimation(8);
                    break;
            }
        }
        loopMode = value;
        if (musicIconsHelper != null) {
            musicIconsHelper.updateLoopMode(loopMode);
        }
    }

    /**
     * Authorization changes the label text itself, through getTrackName and getArtistName, so both
     * labels, the lyric track name and the seek bar's song info are rewritten from it. The lyric
     * helper is told its hidden state too.
     */
    public void setMusicAppAuthState(boolean isNotAuth) {
        LogUtils.d(TAG, "setMusicAppAuthState isNotAuth = " + isNotAuth);
        this.isNotAuth = isNotAuth;
        if (lrcHelper != null) {
            lrcHelper.onHiddenStateChanged(isNotAuth);
        }
        String trackName = getTrackName(true);
        String artistName = getArtistName(true);

        if (isViewShowing && lrcHelper != null && !lrcHelper.isLrcVisible()) {
            mTrackNameTv.setText(trackName);
            mArtistNameTv.setText(artistName);
        } else {
            mTrackNameTv.setTextNoAnim(trackName);
            mArtistNameTv.setTextNoAnim(artistName);
        }

        if (lrcHelper != null) {
            lrcHelper.setTrackName(trackName);
        }

        if (seekBarHelper != null) {
            seekBarHelper.refreshSongInfo(trackName, artistName);
        }
    }

    /**
     * Play states of 2 or more count as playing. Queued play and pause toggles are cancelled
     * first. While shown with lyrics hidden, the change animates only if the state layout is idle.
     * Otherwise the layout is set directly and restyled.
     */
    public void onPlayStateChanged(int playState) {
        isPlaying = playState >= 2;

        mHandler.removeMessages(MESSAGE_UPDATE_TO_PLAY);
        mHandler.removeMessages(MESSAGE_UPDATE_TO_PAUSE);

        if (isViewShowing && lrcHelper != null && !lrcHelper.isLrcVisible()) {
            if (musicStateLayout != null
                    && !musicStateLayout.isViewAnimating()) {
                playAnimation(isPlaying ? 1 : 2);
                musicStateLayout.setPlaying(isPlaying);
            }
        } else {
            musicStateLayout.setPlaying(isPlaying);
            refreshIconStyle();
        }

        // State -1 refreshes the icon support state and hides the VIP banner. Any other state
        // reapplies the manager's support mask.
        if (playState == -1) {
            if (musicIconsHelper != null) {
                musicIconsHelper.refreshSupportState();
            }
            if (mVipLayout != null) {
                mVipLayout.setVisibility(GONE);
                mVipShadow.setVisibility(GONE);
            }
        } else {
            if (musicIconsHelper != null) {
                musicIconsHelper.setSupportEvent(playControlType, MusicWidgetManager.getInstance().getSupportEvent(),
                        "MusicPlayPanelonPlayStateChanged");
            }
        }
        if (seekBarHelper != null) {
            seekBarHelper.setPlaying(isPlaying);
        }
        if (lrcHelper != null) {
            lrcHelper.setPlaying(isPlaying);
        }
        LogUtils.d(TAG, "onPlayStateChanged== " + isPlaying);
    }

    public void onMusicAppChanged(int type, String packageName) {
        // Runs when the type changes, when the package is empty, or when it differs from the
        // cached one. It resets the banner and the lyrics, shows the app name as the track with an
        // empty artist, and passes both to the seek bar.
        if (playControlType != type || TextUtils.isEmpty(packageName) || !packageName.equals(playPackageName)) {
            playControlType = type;
            playPackageName = packageName;
            if (musicControlPanelView != null) {
                musicControlPanelView.setMusicAppInfo(type, packageName);
            }
            if (mVipLayout != null) {
                mVipLayout.setVisibility(GONE);
                mVipShadow.setVisibility(GONE);
            }
            if (lrcHelper != null) {
                lrcHelper.clearLrc();
                lrcHelper.onLrcStateChanged(type, packageName);
            }
            String appName = AppInfoUtils.getAppName(mContext, playControlType, playPackageName);

            if (mTrackNameTv != null) {
                if (isViewShowing && lrcHelper != null && !lrcHelper.isLrcVisible()) {
                    mTrackNameTv.setText(appName);
                } else {
                    mTrackNameTv.setTextNoAnim(appName);
                }
            }
            if (lrcHelper != null) {
                lrcHelper.setTrackName(appName);
            }
            if (mArtistNameTv != null) {
                mArtistNameTv.setTextNoAnim("");
            }
            if (seekBarHelper != null) {
                seekBarHelper.refreshSongInfo(appName, "");
            }

            if (musicIconsHelper != null) {
                // The local icon flag is false only for type 3 with that one package.
                musicIconsHelper.updateLocalIcon(playControlType != 3 || !"com.android.bbkmusic".equals(playPackageName));
                if (playControlType == 4 || playControlType == 6) {
                    musicIconsHelper.resetListToPlay();
                }
            }
            // While shown with lyrics hidden, each type has its own intro animation id. Types 9 to
            // 21 share id 17, and any other type plays none.
            if (isViewShowing) {
                if (lrcHelper != null && !lrcHelper.isLrcVisible()) {
                    switch (playControlType) {
                        case 0:
                            playAnimation(10);
                            break;
                        case 1:
                            playAnimation(12);
                            break;
                        case 3:
                            playAnimation(11);
                            break;
                        case 4:
                            playAnimation(13);
                            break;
                        case 5:
                            playAnimation(14);
                            break;
                        case 6:
                            playAnimation(15);
                            break;
                        case 8:
                            playAnimation(16);
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            playAnimation(17);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public void setSupportEvent(int supportEvent) {
        if (musicIconsHelper != null) {
            musicIconsHelper.setSupportEvent(playControlType, supportEvent,
                    "MusicPlayPanelsetSupportEvent");
        }
    }

    /**
     * A nonzero value outside type 3 restarts the show animator. Value 1 also sets the image and
     * title for types 0, 1 and 5, and other values keep the previous ones. Zero, or type 3, hides
     * the banner at once without animation.
     */
    public void onVipStateChanged(int value) {
        if (value != 0 && playControlType != 3) {
            if (mVipShowAnimator.isRunning()) {
                mVipShowAnimator.cancel();
            }
            mVipShowAnimator.start();
            if (value == 1) {
                switch (playControlType) {
                    case 0:
                        mVipImg.setImageResource(R.drawable.ic_i_music_vip);
                        mVipTv.setText(R.string.i_music_vip_title);
                        break;
                    case 1:
                        mVipImg.setImageResource(R.drawable.ic_qq_music_vip);
                        mVipTv.setText(R.string.qq_music_vip_title);
                        break;
                    case 5:
                        mVipImg.setImageResource(R.drawable.ic_kugou_music_vip);
                        mVipTv.setText(R.string.kugou_music_vip_title);
                        break;
                }
            }
        } else {
            mVipLayout.setVisibility(GONE);
            mVipShadow.setVisibility(GONE);
        }
    }

    /**
     * The lyric string is handed to the helper together with the current playControlType. It does
     * nothing before lazy initialization.
     */
    public void onLrcChanged(boolean force, String lrc, String musicId, String from) {
        LogUtils.d(TAG, "onLrcChanged:lrcString=" + (TextUtils.isEmpty(lrc)) + ",musicId=" + musicId + ",from=" + from);
        if (lrcHelper != null) {
            lrcHelper.setLrcString(playControlType, force, lrc, musicId);
        }
    }

    @Override
    public void onOutputIconClicked() {
        DataCollectUtils.reportMusicPanelAnimationViewClickEvent(playControlType, "device", "portrait");
        DataCollectUtils.reportPannelOutputDeviceExposureEvent(playControlType, "portrait");
        LogUtils.d(TAG, "onOutputIconClicked");
        if (outputSwitchHelper != null) {
            outputSwitchHelper.scheduleRefresh();
        }
    }

    /**
     * Without the manager's authorization, an auth request is sent and nothing else happens. When
     * supported, the current mode is reported before switching, and isLoopModeClicked lets
     * setLoopMode animate the result. Otherwise, types whose default mask has bit 128 show a plain
     * tip, and the rest get the generic "not supported" tip.
     */
    @Override
    public void onLoopModeIconClicked(boolean supportLoop) {
        if (!MusicWidgetManager.getInstance().isTencentAuth()) {
            Bundle authRepeatBundle = new Bundle();
            authRepeatBundle.putString("KEY_MUSIC_ACTION", "function_repeatmode");
            authRepeatBundle.putString("KEY_MUSIC_NAME", playPackageName);
            MusicWidgetManager.getInstance().updateAuth(authRepeatBundle);
            return;
        }

        if (supportLoop) {
            int loopMode = MusicWidgetManager.getInstance().getLoopMode();
            DataCollectUtils.reportMusicPanelAnimationViewClickEvent(playControlType, getLoopModeString(loopMode),
                    "portrait");
            MusicWidgetManager.getInstance().switchLoopMode(mAppContext);
            isLoopModeClicked = true;
        } else {
            boolean supportReLoop = BitUtils.hasFlag(BitUtils.getDefaultSupportEvent(playControlType),
                    128);
            if (supportReLoop) {
                // -1 means no tip: showFeatureNotSupportTipWithoutPrex returns early when the app
                // is authorized and BitUtils.needsPlay is false.
                int id = -1;
                if (isNotAuth) {
                    id = R.string.not_auth;
                } else if (BitUtils.needsPlay(playControlType, MusicWidgetManager.getInstance().getSupportEvent(), BitUtils.FLAG_LOOP_MODE)) {
                    id = R.string.text_not_play;
                }
                showFeatureNotSupportTipWithoutPrex(id);
            } else {
                showFeatureNotSupportTip(R.string.card_main_feature_not_supported_yet);
            }
        }
    }

    /**
     * Toggling sends the opposite of the cached flag to the manager. The local flag changes only
     * when setFavorite is called back. Only a change to favorite plays animation 5, and mCurrOpt
     * is set so an interrupting animation end replays it.
     */
    @Override
    public void onFavoriteIconClicked(boolean supportFavorite) {
        if (!MusicWidgetManager.getInstance().isTencentAuth()) {
            Bundle authCollectBundle = new Bundle();
            authCollectBundle.putString("KEY_MUSIC_ACTION",
                    "function_favor");
            authCollectBundle.putString("KEY_MUSIC_NAME", playPackageName);
            MusicWidgetManager.getInstance().updateAuth(authCollectBundle);
            return;
        }

        if (supportFavorite) {
            DataCollectUtils.reportMusicPanelAnimationViewClickEvent(playControlType,
                    isFavorite ? "unlike" : "like",
                    "portrait");
            MusicWidgetManager.getInstance().setFavorite(mAppContext, !isFavorite);
            if (!isFavorite) {
                mCurrOpt = 5;
                playAnimation(5);
            }
        } else {
            // Types 0 and 3 use BitUtils.needsPlay(); other types check flag 64 of the
            // current support event.
            if (playControlType != 0
                    && playControlType != 3) {
                boolean isSupportMusic = BitUtils.hasFlag(MusicWidgetManager.getInstance().getSupportEvent(),
                        64);
                if (isSupportMusic) {
                    int id = R.string.text_not_play;
                    if (isNotAuth) {
                        id = R.string.not_auth;
                    }
                    showFeatureNotSupportTipWithoutPrex(id);
                } else {
                    showFeatureNotSupportTip(R.string.card_main_feature_not_supported_yet);
                }
            } else {
                boolean isSupport = BitUtils.needsPlay(playControlType, MusicWidgetManager.getInstance().getSupportEvent(), BitUtils.FLAG_FAVORITE);
                if (isSupport) {
                    showFeatureNotSupportTipWithoutPrex(isNotAuth ? R.string.not_auth : R.string.text_not_play);
                } else {
                    showFeatureNotSupportTip(R.string.card_main_feature_not_supported_yet);
                }
            }
        }
    }

    @Override
    public void onSettingIconClicked() {
        DataCollectUtils.reportMusicPanelAnimationViewClickEvent(playControlType, "set", "portrait");
        if (mListener != null) {
            mListener.onSettingsClicked();
        }
    }

    /**
     * Without authorization an auth request is sent. A supported list is opened through the
     * listener and reported. Otherwise the tip says the list is empty when BitUtils says so for
     * types 1, 2 or 3, and "not provided" in any other case. After either branch the icons are
     * hidden from accessibility.
     */
    @Override
    public void onListIconClicked(int listType, boolean supportList) {
        if (!MusicWidgetManager.getInstance().isTencentAuth()) {
            Bundle authListBundle = new Bundle();
            authListBundle.putString("KEY_MUSIC_ACTION", "function_list");
            authListBundle.putString("KEY_MUSIC_NAME", playPackageName);
            MusicWidgetManager.getInstance().updateAuth(authListBundle);
            return;
        }

        if (supportList) {
            if (mListener != null) {
                mListener.onListClicked(listType);
                String id = DataCollectUtils.getPlaylistName(listType);
                DataCollectUtils.reportMusicPanelMusicInfoViewClickEvent(playControlType, id, "",
                        "portrait");
            }
        } else {
            int nolistId = R.string.card_main_list_not_provided_yet;
            if (listType == 1
                    && BitUtils.isListEmpty(playControlType, MusicWidgetManager.getInstance().getSupportEvent(), 1)) {
                nolistId = R.string.card_main_songlist_is_empty;
            } else if (listType == 3
                    && BitUtils.isListEmpty(playControlType, MusicWidgetManager.getInstance().getSupportEvent(), 3)) {
                nolistId = R.string.card_main_songlist_is_empty;
            } else if (listType == 2
                    && BitUtils.isListEmpty(playControlType, MusicWidgetManager.getInstance().getSupportEvent(), 2)) {
                nolistId = R.string.card_main_songlist_is_empty;
            }
            showFeatureNotSupportTip(nolistId);
        }
        if (musicIconsHelper != null) {
            musicIconsHelper.hideAllFromAccessibility();
        }
    }

    /**
     * Switching lists removes any tip still on screen, and cancels its animation if it is running.
     */
    @Override
    public void onListIconChanged(int listType) {
        if (mFeatureNotProvidedShowAnimator != null && mFeatureNotProvidedShowAnimator.isRunning()) {
            mFeatureNotProvidedShowAnimator.cancel();
        }
        if (mFeatureNotProvidedTv != null) {
            mFeatureNotProvidedTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onListChangeClickEvent(boolean isUp, String plType) {
        LogUtils.d(TAG, "onListChangeClickEvent:isUp=" + isUp + ",pl_type=" + plType);
        DataCollectUtils.reportMusicPanelMusicInfoViewClickEvent(playControlType, (isUp ? "up" : "down"), plType,
                "portrait");
    }

    /**
     * The manager command is sent first. The opposite state is then animated at once, and the
     * delayed toggles queued by onPlayingChanged are cancelled so they cannot undo it.
     */
    @Override
    public void onPlayPauseClicked() {
        LogUtils.d(TAG, "onPlayPauseClicked isPlaying = " + isPlaying);
        if (isPlaying) {
            MusicWidgetManager.getInstance().pause(mAppContext, "music_panel");
            if (mHandler != null) {
                mHandler.removeMessages(MusicPlayPanel.MESSAGE_UPDATE_TO_PLAY);
                mHandler.removeMessages(MusicPlayPanel.MESSAGE_UPDATE_TO_PAUSE);
                mHandler.sendEmptyMessage(MusicPlayPanel.MESSAGE_UPDATE_TO_PAUSE);
            }
        } else {
            MusicWidgetManager.getInstance().play(mAppContext, "music_panel");
            if (mHandler != null) {
                mHandler.removeMessages(MusicPlayPanel.MESSAGE_UPDATE_TO_PLAY);
                mHandler.removeMessages(MusicPlayPanel.MESSAGE_UPDATE_TO_PAUSE);
                mHandler.sendEmptyMessage(MusicPlayPanel.MESSAGE_UPDATE_TO_PLAY);
            }
        }
    }

    @Override
    public void onPlayPrevClicked() {
        LogUtils.d(TAG, "onPlayPrevClicked");
        // Makes the next label change use the prev animation direction and queues a spoken
        // announcement of the track name, before the manager is asked for the previous track.
        isNextClicked = false;
        isPrevTalkBack = true;
        MusicWidgetManager.getInstance().playPrev(mAppContext, "music_panel");
        if (musicStateLayout != null) {
            playAnimation(4);
        }
    }

    @Override
    public void onPlayNextClicked() {
        LogUtils.d(TAG, "onPlayNextClicked");
        isNextClicked = true;
        isNextTalkBack = true;
        MusicWidgetManager.getInstance().playNext(mAppContext, "music_panel");
        if (musicStateLayout != null) {
            playAnimation(3);
        }
    }

    @Override
    public void onMusicAppSelected(int index) {
        LogUtils.d(TAG, "onMusicAppSelected");
        MusicWidgetManager.getInstance().switchPlayControl(mAppContext, "music_panel", index);
    }

    @Override
    public void onMusicSettingsClicked() {
        LogUtils.d(TAG, "onMusicSettingsClicked");
        // The widget editor opens 300 ms later, while the card is hidden and the keyguard is
        // dismissed now.
        MainThreadUtils.runOnMainThreadDelayed(() ->
                AppUtils.enterWidgetEdit(mContext, "music_panel", "apk_sele"), 300);
        MusicWidgetManager.getInstance().hideMusicCard(mAppContext, "music_panel");
        if (AppUtils2.isKeyguardLocked3(mContext)) {
            AppUtils.sendDismissKeyguardBroadcast(mContext);
        }
    }

    @Override
    public void onMusicAppClicked(boolean isUnfolded) {
        if (isUnfolded) {
            DataCollectUtils.reportClickViewEvent(playControlType, "unfold", isPlaying ? 3 : 0, "music_panel");
        }
    }

    public boolean dismissAppSelectView(boolean animate) {
        return musicControlPanelView != null && musicControlPanelView.dismissAppSelectView(animate);
    }

    /**
     * An id of -1 shows nothing. The string is formatted with the app name, or "" when it is
     * unknown. The show animation restarts, and the single pending hide is reset to 3 s from now,
     * so a second tip extends the display.
     */
    public void showFeatureNotSupportTip(int id) {
        if (id == -1) {
            return;
        }
        if (mFeatureNotProvidedShowAnimator != null && mFeatureNotProvidedShowAnimator.isRunning()) {
            mFeatureNotProvidedShowAnimator.cancel();
        }
        String appName = AppInfoUtils.getAppName(mContext, playControlType, playPackageName);
        if (TextUtils.isEmpty(appName)) {
            appName = "";
        }

        mFeatureNotProvidedTv.setText(getResources().getString(id, appName));

        if (mFeatureNotProvidedShowAnimator != null) {
            mFeatureNotProvidedShowAnimator.start();
        }
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_HIDE_LYRIC_NOT_PROVIDED);
            mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_LYRIC_NOT_PROVIDED, 3000);
        }
    }

    /**
     * Same as showFeatureNotSupportTip, except that the string is loaded without the app-name
     * format argument.
     */
    private void showFeatureNotSupportTipWithoutPrex(int id) {
        if (id == -1) {
            return;
        }
        if (mFeatureNotProvidedShowAnimator != null && mFeatureNotProvidedShowAnimator.isRunning()) {
            mFeatureNotProvidedShowAnimator.cancel();
        }
        mFeatureNotProvidedTv.setText(getResources().getString(id));

        if (mFeatureNotProvidedShowAnimator != null) {
            mFeatureNotProvidedShowAnimator.start();
        }
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_HIDE_LYRIC_NOT_PROVIDED);
            mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_LYRIC_NOT_PROVIDED, 3000);
        }
    }

    /**
     * Nothing plays while lyrics are visible. Otherwise any tip is hidden first, even when the
     * animation is then skipped. Id 6 plays only while the card is shown. Ids in specialAnimations
     * start only when the state layout is idle, and all other ids start at once.
     */
    private void playAnimation(int anim) {
        if (lrcHelper != null && lrcHelper.isLrcVisible()) {
            return;
        }
        if (mFeatureNotProvidedShowAnimator != null && mFeatureNotProvidedShowAnimator.isRunning()) {
            mFeatureNotProvidedShowAnimator.cancel();
        }
        if (mFeatureNotProvidedTv != null) {
            mFeatureNotProvidedTv.setVisibility(View.GONE);
        }

        if (anim == 6 && !isViewShowing) {
            return;
        }

        if (musicStateLayout != null) {
            if (!isSpecialAnimation(anim)) {
                musicStateLayout.playAnimation(anim);
            } else {
                if (!musicStateLayout.isAnimating()) {
                    musicStateLayout.playAnimation(anim);
                }
            }
        }
    }

    private boolean isSpecialAnimation(int anim) {
        for (int specialAnim : specialAnimations) {
            if (anim == specialAnim) {
                return true;
            }
        }
        return false;
    }

    /**
     * When unauthorized, the prompt string is returned. Otherwise the cache is filled from the
     * manager, passing getRealVal, and an empty result is shown as the app name without storing
     * it. An empty cache therefore asks the manager again on each call.
     */
    private String getTrackName(boolean getRealVal) {
        if (isNotAuth) {
            return mContext.getString(R.string.music_app_not_auth_tip);
        }
        if (TextUtils.isEmpty(mTrackName)) {
            mTrackName = MusicWidgetManager.getInstance().getTrackName(getRealVal);
        }
        return TextUtils.isEmpty(mTrackName)
                ? AppInfoUtils.getAppName(mContext, playControlType, playPackageName) : mTrackName;
    }

    /**
     * When unauthorized, the prompt is formatted with the player's music name. An empty cache is
     * refilled from the manager, and "" is returned when it stays empty.
     */
    private String getArtistName(boolean getRealVal) {
        if (isNotAuth) {
            return mContext.getString(R.string.click_to_auth,
                    AppInfoUtils.getPackageMusicName(mContext, playPackageName));
        }
        if (TextUtils.isEmpty(mArtistName)) {
            mArtistName = MusicWidgetManager.getInstance().getArtistName(getRealVal);
        }
        return TextUtils.isEmpty(mArtistName) ? "" : mArtistName;
    }

    /**
     * Moves accessibility focus to the settings icon and exposes all controls again.
     */
    public void setSettingTalkBack() {
        if (musicIconsHelper != null) {
            musicIconsHelper.focusSettingIcon();
        }
        showTalkBack();
    }

    public void setListTalkBack() {
        if (musicIconsHelper != null) {
            musicIconsHelper.focusCurrentListIcon();
        }
        showTalkBack();
    }

    public void setIsTrackNameFocused(boolean isTrackNameFocused) {
        isTrackNameFocus = isTrackNameFocused;
    }

    /**
     * Created in the constructor and set to null by releaseView. Paths that can run after release
     * check for null before posting.
     */
    private PanelHandler mHandler;

    /**
     * Passes the panel to WeakHandler and forwards each message to the panel's handleMessage with
     * the object WeakHandler hands back. When that object is null, the message is dropped after
     * WeakHandler's own handling.
     */
    private static class PanelHandler extends WeakHandler {
        PanelHandler(MusicPlayPanel panel, Looper looper) {
            super(panel, looper);
        }

        @Override
        protected void handleMessage(Message msg, Object object) {
            dispatchMessage(msg, (MusicPlayPanel) object);
        }

        protected void dispatchMessage(Message msg, MusicPlayPanel object) {
            super.handleMessage(msg, object);
            if (object != null) {
                object.handleMessage(msg);
            }
        }
    }

    /**
     * Maps 1, 2 and 3 to the report strings for list repeat, single repeat and random. Any other
     * mode gives the literal string "null".
     */
    private String getLoopModeString(int loopMode) {
        String value = "null";
        switch (loopMode) {
            case 2: {
                value = "single_repeat";
                break;
            }
            case 1: {
                value = "list_repeat";
                break;
            }
            case 3: {
                value = "random";
                break;
            }
        }
        return value;
    }

    /**
     * Implemented by the host of the panel. isEffectEnabled is asked on every 34 ms tick of the
     * level loop, onEntryClicked receives "music_panel" from the label taps, and the others
     * forward the settings and list taps.
     */
    public interface PanelCallback {
        void onSettingsClicked();

        void onListClicked(int iconType);

        void onEntryClicked(String from);

        boolean isEffectEnabled();
    }
}
