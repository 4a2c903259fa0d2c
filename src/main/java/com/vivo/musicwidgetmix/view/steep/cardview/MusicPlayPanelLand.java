/*
 * Shows a landscape music-control card that mirrors playback state, track titles, loop mode,
 * favorite state, lyrics and audio output, and forwards user taps to the MusicWidgetManager
 * singleton. The constructor inflates the layout into the panel, reads the current player type and
 * package, and registers a receiver for Bluetooth and wired-headset broadcasts. The seek bar,
 * lyrics and output-switch helpers and a media-router callback are built only when
 * onMusicCardStateChanged(true) first runs. Callers push changes through onPlayStateChanged,
 * onMusicInfoChanged, onMusicAppChanged, setLoopMode and similar methods, which update shared
 * fields such as isPlaying, isViewShowing, playControlType and the cached names, then redraw views
 * or start MusicStateLayoutLand animations. Timed work such as the audio-level tick, tip hiding
 * and device checks is posted to a main-looper handler and runs in handleMessage, and releaseView
 * tears all of this down.
 */
package com.vivo.musicwidgetmix.view.steep.cardview;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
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

import androidx.mediarouter.media.MediaControlIntent;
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
 * The panel is its own click and long-click listener, the control panel's listener and the icons
 * helper's callback, so taps from every part of the card end up in the methods below, which mostly
 * forward to MusicWidgetManager and start an animation or tip.
 */
public class MusicPlayPanelLand extends RelativeLayout implements View.OnClickListener,
        MusicControlPanelView.OnMusicControlListener, MusicIconsHelper.IconCallback, View.OnLongClickListener {
    private static final String TAG = "MusicPlayPanelLand";

    /**
     * Host callbacks set through setListener; mListener can stay null, so each use checks it
     * first, and isInteractive is polled on every animation tick to decide whether the audio level
     * may drive the effect.
     */
    public interface OnPlayerActionListener {
        void onSettingClick();

        void onListClick(int listType);

        void onNavigate(String from);

        boolean isInteractive();
    }

    /**
     * Handler bound to the main looper that forwards each message to the panel's own
     * handleMessage, so all message-driven view work runs on the UI thread.
     */
    private static class MusicPlayHandler extends WeakHandler<MusicPlayPanelLand> {

        MusicPlayHandler(MusicPlayPanelLand playPanel, Looper looper) {
            super(playPanel, looper);
        }

        @Override
        protected void handleMessage(Message msg, MusicPlayPanelLand playPanel) {
            super.handleMessage(msg, playPanel);
            // The panel arrives as a possibly-null argument, so a message that fires after the
            // panel is gone is dropped here instead of being dispatched.
            if (null != playPanel) {
                playPanel.handleMessage(msg);
            }
        }
    }

    /**
     * Host listener; stays null until setListener runs, and every use below checks for null first.
     */
    private OnPlayerActionListener mListener;

    private Context mContext;

    /**
     * Application context taken from the constructor's context; this is the one handed to
     * MusicWidgetManager actions and to the audio-level query.
     */
    private Context mAppContext;

    private LayoutInflater mInflater;

    private View mView;

    /**
     * Id of the animation most recently requested by a loop-mode change or a favorite click,
     * starting at -1; interceptAnimationEnd compares it with the animation that just ended and
     * replays it when they differ.
     */
    private int mCurrOpt = -1;

    private RelativeLayout mTvCard;

    private MusicAnimTextView mTrackNameTv;

    private MusicAnimTextView mArtistNameTv;

    private LinearLayout mVipLayout;

    private RelativeLayout mVipShadow;

    private TextView mVipTv;

    private ImageView mVipImg;

    private ImageView mVipClose;

    private TextView mFeatureNotProvidedTv;

    private LinearLayout mSeekLayout;

    private LinearLayout mLrcContentLayout;

    private LinearLayout mOutputSwitchLayout;

    /**
     * State layout that draws the play/pause, next/previous, loop, favorite and app-switch
     * animations plus the audio-level effect; releaseView sets it to null.
     */
    private MusicStateLayoutLand musicStateLayout;

    /**
     * Created in initViews; it calls back into this panel through the IconCallback methods for the
     * loop, favorite, list, setting and output icons.
     */
    private MusicIconsHelper musicIconsHelper;

    private MusicControlPanelView musicControlPanelView;

    /**
     * seekBarHelper, lrcHelper and outputSwitchHelper stay null until initLazyLayout runs on the
     * first show, so every method that touches them checks for null first.
     */
    private SeekBarHelper seekBarHelper;

    private LrcHelper lrcHelper;

    private OutputSwitchHelper outputSwitchHelper;

    /**
     * Mirrors the last value passed to setFavorite; refreshIconStyle and the play-state callback
     * reapply it after icons are redrawn.
     */
    private boolean isFavorite = false;

    /**
     * Current style, null until initViews applies the saved settings; its dark-mode flag picks the
     * background, text colors and helper colors.
     */
    private SteepMusicStyleData.StyleData musicStyleData = null;

    /**
     * Set to null by releaseView, so every post below is guarded by a null check.
     */
    private MusicPlayHandler mHandler;

    /**
     * Tick message: while playing and shown it reposts itself every 34 ms, roughly 29 times a
     * second, and each tick feeds the current audio level into the effect.
     */
    public static final int MESSAGE_UPDATE_MUSIC_ANIMATION = 101;

    /**
     * Public ids, such as this one, are the ones helpers built with mHandler can post; the seek
     * bar shows with the current titles and style when this arrives.
     */
    public static final int MESSAGE_SHOW_SEEK_LAYOUT = 102;

    public static final int MESSAGE_HIDE_SEEK_LAYOUT = 103;

    /**
     * Optional Boolean obj tells the lyrics helper whether to advance; the same message also
     * triggers the one-shot talkback announcement after a next or previous tap.
     */
    public static final int MESSAGE_UPDATE_LRC = 104;

    /**
     * Posted with or without a 500 ms delay to run the play (id 1) or pause (id 2) animation; both
     * are removed together before either is posted so only the newest state plays.
     */
    private static final int MESSAGE_UPDATE_TO_PLAY = 106;

    private static final int MESSAGE_UPDATE_TO_PAUSE = 107;

    public static final int MESSAGE_REFRESH_ICON_STYLE = 108;

    public static final int MESSAGE_GET_NO_LRC = 109;

    public static final int MESSAGE_CHANGE_MARQUEE_STATE = 110;

    /**
     * Re-checks wired and Bluetooth output devices; posters wait 100 to 1500 ms first and remove
     * any pending copy so bursts collapse into one check.
     */
    private static final int MESSAGE_CHECK_AUDIO_DEVICE = 111;

    /**
     * Hides the feature tip 3000 ms after it was shown.
     */
    private static final int MESSAGE_HIDE_LYRIC_NOT_PROVIDED = 112;

    public static final int MESSAGE_SHOW_LRC_LOADING = 113;

    /**
     * Redraws the title and artist from the cache or the manager.
     */
    public static final int MESSAGE_UPDATE_MUSIC_INFO = 114;

    public static final int MESSAGE_REFRESH_OUTPUT = 115;

    public static final int MESSAGE_CONNECT_HEADSET = 116;

    /**
     * Poll message that keeps re-checking for a connected output device every 500 ms for up to 10
     * seconds after a Bluetooth connection.
     */
    public static final int MESSAGE_BLUE_HEADSET = 117;

    public static final int SHOW_SEEK_LAYOUT_DELAY = 500;

    /**
     * Cached titles, empty meaning unknown; getTrackName and getArtistName fetch from the manager
     * only while the cache is empty, and onMusicInfoChanged replaces them.
     */
    private String mTrackName = "";

    private String mArtistName = "";

    /**
     * Player type and package read in the constructor and replaced by onMusicAppChanged; the type
     * picks tips, animations, icon variants and report fields throughout the class.
     */
    private int playControlType = -1;

    private String playPackageName = "";

    /**
     * 标记下一首是否为点击事件
     */
    private boolean isNextClicked = true;
    /**
     * 标记是否为播放状态
     */
    private boolean isPlaying = false;
    /**
     * 是否为无权限的情况
     */
    private boolean isNotAuth = false;

    /**
     * Last loop mode applied; 0 is the start value, and setLoopMode skips the change animation
     * when either the old or the new mode is 0.
     */
    private int loopMode = 0;

    /**
     * Set when the loop icon is tapped and the switch is sent; setLoopMode clears it when the
     * resulting mode change enters the animation branch.
     */
    private boolean isLoopModeClicked = false;

    /**
     * True between onMusicCardStateChanged(true) and (false); gates the animation tick, animated
     * text changes, the output animation and the lyric click description.
     */
    public boolean isViewShowing = false;

    /**
     * Created and given the route callback in initLazyLayout; releaseView removes the callback and
     * sets this to null so a later show registers again.
     */
    private MediaRouter mMediaRouter;



    /**
     * Dispatches handler messages on the main thread; several cases remove their own pending
     * copies first so a burst of posts results in one action.
     */
    private void handleMessage(Message msg) {
        if (null == msg) {
            return;
        }
        // The tick arrives every 34 ms, so it is left out of the log to keep it readable.
        if (MESSAGE_UPDATE_MUSIC_ANIMATION != msg.what) {
            LogUtils.d(TAG, "handleMessage what = " + msg.what);
        }
        switch (msg.what) {
            case MESSAGE_UPDATE_MUSIC_ANIMATION:
                // 定时更新音乐动画
                if (isPlaying && isViewShowing) {
                    if (null != musicStateLayout) {
                        // The effect only follows the audio level when nothing covers it: visible
                        // lyrics, a showing seek bar or a non-interactive host each freeze the
                        // level, while the tick chain itself keeps running.
                        boolean shouldUpdateEffectLevel = true;
                        if (null != lrcHelper && lrcHelper.isLrcVisible()) {
                            shouldUpdateEffectLevel = false;
                        }
                        if (null != seekBarHelper && seekBarHelper.isShowing()) {
                            shouldUpdateEffectLevel = false;
                        }
                        if (null != mListener && !mListener.isInteractive()) {
                            shouldUpdateEffectLevel = false;
                        }
                        if (shouldUpdateEffectLevel) {
                            musicStateLayout.setEffectLevel(MusicWidgetManager.getInstance().getAudioLevel(
                                    mAppContext));
                        }
                    }
                    // Self-rescheduling keeps the chain alive; it ends in the else branch as soon
                    // as playback stops or the card is hidden.
                    if (null != mHandler) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_MUSIC_ANIMATION, 34);
                    }
                } else {
                    LogUtils.d(TAG, "handleMessage remove update what = " + msg.what);
                    // Removing any queued copy fully ends the chain; onPlayingChanged,
                    // onMusicCardStateChanged and refreshIconStyle start it again.
                    if (null != mHandler) {
                        mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
                    }
                }
                break;
            case MESSAGE_SHOW_SEEK_LAYOUT:
                // Shows the seek bar with the cached titles, style, play state and lyric
                // visibility, then lets the lyrics scroll on their own again.
                if (null != seekBarHelper) {
                    seekBarHelper.show(mTrackName, mArtistName, musicStyleData, isPlaying, isLrcShowing());
                }
                if (null != lrcHelper) {
                    lrcHelper.setAllowAutoScroll(true);
                }
                break;
            case MESSAGE_HIDE_SEEK_LAYOUT:
                // While the seek bar fades out, visible lyrics drop any pending position update
                // and are re-placed at the current line without advancing.
                if (null != seekBarHelper) {
                    seekBarHelper.fadeOut();
                }
                if (null != lrcHelper && isLrcShowing()) {
                    if (null != mHandler) {
                        mHandler.removeMessages(MESSAGE_UPDATE_LRC);
                    }
                    lrcHelper.updateLrcPosition(false);
                }
                break;
            case MESSAGE_UPDATE_LRC:
                // Drops later queued copies so a burst of lyric updates collapses into this one.
                if (null != mHandler) {
                    mHandler.removeMessages(MESSAGE_UPDATE_LRC);
                }
                boolean isNext = false;
                // obj is optional; a null or non-Boolean value leaves isNext false, meaning
                // reposition without advancing.
                if (null != msg.obj && msg.obj instanceof Boolean) {
                    isNext = (boolean) msg.obj;
                }
                if (null != lrcHelper) {
                    lrcHelper.updateLrcPosition(isNext);
                }
                if (null != musicControlPanelView) {
                    // After the lyric update, the new title is announced once for talkback; a
                    // pending next announcement wins over a previous one and each flag is cleared
                    // after use, so one tap yields one announcement.
                    LogUtils.d(TAG, "musicControlPanelView setTalkBack == " + isNextTalkBack + " mTrackNameTv == " + mTrackNameTv.getText());
                    if (isNextTalkBack) {
                        musicControlPanelView.setTalkBack(true, mTrackNameTv.getText());
                        isNextTalkBack = false;
                    } else if (isPrevTalkBack) {
                        musicControlPanelView.setTalkBack(false, mTrackNameTv.getText());
                        isPrevTalkBack = false;
                    }
                }
                break;
            case MESSAGE_HIDE_LYRIC_NOT_PROVIDED:
                if (null != mHandler) {
                    mHandler.removeMessages(MESSAGE_HIDE_LYRIC_NOT_PROVIDED);
                }
                // Ends the tip shown by showFeatureNotSupportTip or
                // showFeatureNotSupportTipWithoutPrex.
                if (null != mFeatureNotProvidedTv) {
                    mFeatureNotProvidedTv.setVisibility(View.GONE);
                }
                break;
            case MESSAGE_UPDATE_TO_PLAY:
                // Animation ids 1 and 2 are the play and pause ids; playAnimation still skips them
                // while lyrics are visible.
                playAnimation(1);
                break;
            case MESSAGE_UPDATE_TO_PAUSE:
                playAnimation(2);
                break;
            case MESSAGE_REFRESH_ICON_STYLE:
                refreshIconStyle();
                break;
            case MESSAGE_GET_NO_LRC:
                if (null != lrcHelper) {
                    lrcHelper.showNoLrc();
                }
                break;
            case MESSAGE_CHANGE_MARQUEE_STATE:
                LogUtils.d(TAG, "MESSAGE_CHANGE_MARQUEE_STATE");
                // setMarqueeState stores a Boolean in obj before posting, which this cast depends
                // on; true starts scrolling of both titles and false stops it.
                boolean canMarquee = (boolean) msg.obj;
                if (null != mTrackNameTv) {
                    if (canMarquee) {
                        mTrackNameTv.startMarquee();
                    } else {
                        mTrackNameTv.stopMarquee();
                    }
                }
                if (null != mArtistNameTv) {
                    if (canMarquee) {
                        mArtistNameTv.startMarquee();
                    } else {
                        mArtistNameTv.stopMarquee();
                    }
                }
                // The lyric click area only gets its talkback description while the card is shown,
                // and loses it when hidden.
                if (isViewShowing) {
                    mView.findViewById(R.id.lrc_click_layout).setContentDescription(getResources()
                            .getString(R.string.text_description_lyc));
                } else {
                    mView.findViewById(R.id.lrc_click_layout).setContentDescription("");
                }
                break;
            case MESSAGE_CHECK_AUDIO_DEVICE:
                // Updates the icons helper's showing state from whether the output helper reports
                // a wired device; an open output list is refreshed again 500 ms later, replacing
                // any pending refresh.
                if (null != musicIconsHelper) {
                    if (null != outputSwitchHelper) {
                        LogUtils.d(TAG, "checkAudioDeviceConnected" + outputSwitchHelper
                                .hasWiredDevice());
                        musicIconsHelper.setShowing(outputSwitchHelper.hasWiredDevice());
                    }
                    if (mHandler != null && isSwitchOutputVisible()) {
                        mHandler.removeMessages(MESSAGE_REFRESH_OUTPUT);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_OUTPUT, 500);
                    }
                }
                break;
            case MESSAGE_SHOW_LRC_LOADING:
                if (null != mHandler) {
                    mHandler.removeMessages(MESSAGE_SHOW_LRC_LOADING);
                }
                if (null != lrcHelper) {
                    // Shows the lyric loading state; the pending copy is removed first so a queued
                    // one does not repeat it.
                    lrcHelper.showLoading();
                }
                break;
            case MESSAGE_UPDATE_MUSIC_INFO:
                refreshMusicInfo();
                break;
            case MESSAGE_REFRESH_OUTPUT:
                if (null != outputSwitchHelper) {
                    // false is the non-forced refresh, as opposed to the forced one
                    // onBluetoothChanged asks for.
                    outputSwitchHelper.requestDevicesAsync(false);
                }
                break;
            case MESSAGE_CONNECT_HEADSET:
                // Animation 6 is the output-change id; playAnimation drops it when the card is not
                // shown.
                playAnimation(6);
                break;
            case MESSAGE_BLUE_HEADSET:
                // Polling loop: once a wired device is reported the icon is updated and polling
                // stops; otherwise it reposts every 500 ms until 10 s after blueConnectTime.
                // Example: a connection at 100000 ms is polled at 100500, 101000 and so on until
                // 110000, then stops.
                if (null != mHandler) {
                    mHandler.removeMessages(MESSAGE_BLUE_HEADSET);
                }
                if (outputSwitchHelper != null && musicIconsHelper != null &&
                        outputSwitchHelper.hasWiredDevice()) {
                    musicIconsHelper.setShowing(outputSwitchHelper.hasWiredDevice());
                    if (isSwitchOutputVisible()) {

                        outputSwitchHelper.requestDevicesAsync(false);
                    }

                } else {
                    if (mHandler != null) {
                        //当前时间
                        long thisTime = SystemClock.elapsedRealtime();
                        // blueConnectTime is set only by an ACL connect broadcast; while it is
                        // still 0 the difference is the time since boot, which ends polling at
                        // once unless the device booted under 10 s ago.
                        if (thisTime - blueConnectTime < 10000) { //10秒内一直监测,有连接设备则停止监测
                            mHandler.sendEmptyMessageDelayed(MESSAGE_BLUE_HEADSET, 500);
                            return;
                        }

                        mHandler.removeMessages(MESSAGE_BLUE_HEADSET);
                    }
                }
                break;
        }
    }

    /**
     * Code-created panels take the same path with no XML attributes.
     */
    public MusicPlayPanelLand(Context context) {
        this(context, null);
    }

    /**
     * The handler is created before initViews because the state-layout listener registered there
     * posts messages, and the player type and package are read first because initViews chooses
     * icons from them.
     */
    public MusicPlayPanelLand(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAppContext = context.getApplicationContext();
        LogUtils.d(TAG, "MusicPlayPanelLand context:" + mAppContext);
        // Tying the handler to the main looper keeps every message-driven view change on the UI
        // thread.
        mHandler = new MusicPlayHandler(this, mContext.getMainLooper());
        playPackageName = AppUtils.getLastPlayControlPkg(mContext);
        playControlType = AppUtils.getPlayControlType(mContext);
        initViews();
        // The five actions below are turned into state codes 0 to 4 by mReceiver; releaseView
        // unregisters it inside a try block.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        mContext.registerReceiver(mReceiver, filter);
    }


    /**
     * 设备连接监听
     */
    private static class MusicRouteCallback extends MediaRouter.Callback {

        /**
         * The panel is held weakly, so the callback that the router keeps until removal does not
         * keep the panel reachable.
         */
        final WeakReference<MusicPlayPanelLand> landRef;

        MusicRouteCallback(MusicPlayPanelLand land) {
            landRef = new WeakReference<>(land);
        }


        /**
         * Selection is only logged; no panel state changes when a route is selected.
         */
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteSelected(router, info);
            //路由选择,进入路由选择的类型
            LogUtils.d(TAG, "onRouteSelected== " + info);
        }

        /**
         * Forwards an unselected route to the panel only if it still exists, which starts the
         * Bluetooth poll.
         */
        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info, int reason) {
            super.onRouteUnselected(router, info, reason);

            LogUtils.d(TAG, "onRouteUnselected== " + info);
            MusicPlayPanelLand land = landRef.get();
            if (land != null) {
                land.onRouteUnselected();
            }

        }
    }

    /**
     * Starts the device poll after 500 ms; blueConnectTime decides how long it keeps going.
     */
    private void onRouteUnselected() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_BLUE_HEADSET, 500);
        }
    }

    /**
     * 设备连接监听
     */
    private final MediaRouter.Callback mMediaRouterCallback = new MusicRouteCallback(this);

    /**
     * Set after the first initLazyLayout so the state layout's play state is seeded only once
     * there; the helper init methods themselves skip work already done.
     */
    private boolean hasLazyInit = false;

    /**
     * The Boolean is boxed into obj and any earlier pending request is removed, so only the latest
     * start or stop runs; onMusicCardStateChanged asks for a start 1000 ms after showing and an
     * immediate stop on hide.
     */
    public void setMarqueeState(boolean canStart, long delayMillis) {
        if (null != mHandler) {
            Message msg = new Message();
            msg.what = MESSAGE_CHANGE_MARQUEE_STATE;
            msg.obj = canStart;
            mHandler.removeMessages(MESSAGE_CHANGE_MARQUEE_STATE);
            mHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * Redraws both titles; the animated setText is used only while shown with lyrics hidden, and
     * isNextClicked gives the animation its direction.
     */
    private void refreshMusicInfo() {
        LogUtils.d(TAG, "mTrackName:" + mTrackName + ", mArtistName:" + mArtistName);
        //初始化歌曲名
        String _mTrackName = getTrackName(true);
        // true is passed on as forceReq to the manager lookup, which happens only while the cached
        // name is empty; when not authorized both calls return fixed prompt strings instead.
        String _mArtistName = getArtistName(true);
        // Before the first show lrcHelper is null, so this check fails and the title is set
        // without animation.
        if (isViewShowing && null != lrcHelper && !lrcHelper.isLrcVisible()) {
            mTrackNameTv.setText(_mTrackName, isNextClicked);
        } else {
            mTrackNameTv.setTextNoAnim(_mTrackName);
        }
        if (null != lrcHelper) {
            lrcHelper.setTrackName(_mTrackName);
        }
        // An empty artist is hidden from accessibility so talkback does not stop on a blank line.
        if (StringUtils.isEmpty(_mArtistName)) {
            mArtistNameTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            mArtistNameTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        if (isViewShowing && null != lrcHelper && !lrcHelper.isLrcVisible()) {
            mArtistNameTv.setText(_mArtistName, isNextClicked);
        } else {
            mArtistNameTv.setTextNoAnim(_mArtistName);
        }
    }

    /**
     * @description 初始化界面空间
     */
    private void initViews() {
        // Inflating with the panel as root attaches the layout to it and returns the panel itself,
        // so mView and this refer to the same view.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.music_card_panel_music_play_land, this);

        // The state layout reports back through this listener: a refresh recolors icons, a
        // play-state change schedules the matching animation, and an animation end may be replaced
        // by the pending one.
        musicStateLayout = (MusicStateLayoutLand) mView.findViewById(R.id.state_change_layout);
        musicStateLayout.setOnViewStateListener(new MusicStateLayoutLand.OnViewStateListener() {
            @Override
            public void onStateRefreshed() {
                // Icon recoloring is posted instead of called directly, so it runs after the state
                // layout finishes its current update.
                if (null != mHandler) {
                    mHandler.sendEmptyMessage(MESSAGE_REFRESH_ICON_STYLE);
                }
            }

            @Override
            public void onPlayingChanged(boolean isPlayingNow) {
                if (null != mHandler) {
                    // When the layout's state differs from the panel's isPlaying, the animation
                    // for isPlaying runs after 500 ms and the tick restarts after 1000 ms; when
                    // they match, the tick restarts at once.
                    if (isPlaying != isPlayingNow) {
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
                // Favorite state is pushed again after each play-state change so the icon matches
                // the new paused look.
                if (isFavorite) {
                    MusicPlayPanelLand.this.setFavorite(true, "MusicPlayPanelLandonAnimEnd");
                }
            }

            @Override
            public boolean interceptAnimationEnd(int preAnim) {
                // Example: after setLoopMode(2) sets mCurrOpt to 9, the end of animation 1 makes
                // this play 9 and return true; when 9 itself ends the ids match and false is
                // returned.
                if (mCurrOpt != preAnim) {
                    musicStateLayout.playAnimation(mCurrOpt);
                    return true;
                }
                return false;
            }
        });
        // Fixed ring geometry for the effect; the values are passed through as given.
        musicStateLayout.setCircleSplitCount(64);
        musicStateLayout.setEffectViewInfo(0.17239186f, 0.05470738f, 0.29834604f, 0.5f);
        mView.findViewById(R.id.lrc_click_layout).setOnClickListener(this);
        mView.findViewById(R.id.music_card_layout_icons).setVisibility(View.VISIBLE);
        // The icons helper calls back into this panel for every icon tap.
        musicIconsHelper = new MusicIconsHelper(mContext, mView, this, true, false);
        // In initViews only type 3 hides the local icon; onMusicAppChanged later narrows that to
        // type 3 with one package.
        musicIconsHelper.updateLocalIcon(playControlType != 3);
        // Types 4 and 6 start with the list icon reset to its play entry, the same check
        // onMusicAppChanged repeats.
        if (playControlType == 4 || playControlType == 6) {
            musicIconsHelper.resetListToPlay();
        }
        musicIconsHelper.setSupportEvent(playControlType, MusicWidgetManager.getInstance()
                .getSupportEvent(), "MusicPlayPanelLandinitViews");
        // At this point isPlaying is still false and musicStyleData still null, so the icon style
        // depends only on whether the state layout reports itself paused.
        musicIconsHelper.setPlayState(isLightIconStyle(), isPlaying);
        musicIconsHelper.updateLoopMode(MusicWidgetManager.getInstance().getLoopMode());
        //暂停状态下提前初始化收藏状态
        musicIconsHelper.updateFavorite(MusicWidgetManager.getInstance().isFavorite(), !isPlaying);
        /* 歌曲名 */
        mTvCard = (RelativeLayout) mView.findViewById(R.id.tv_card);
        // Large font scales push the title card down to 91 dp. Example: at scale 1.6 the top
        // margin becomes 91 dp, while at 1.0 the layout value is kept.
        if (mContext.getResources().getConfiguration().fontScale >= 1.54f) {
            ((LayoutParams) mTvCard.getLayoutParams()).topMargin = DisplayUtils.dp2px(91.0f);
        }
        /* 显示音乐名 */
        mTrackNameTv = (MusicAnimTextView) mView.findViewById(R.id.tv_trackname);
        // Marquee starts stopped; setMarqueeState turns it on later once the card is shown.
        mTrackNameTv.init(true);
        mTrackNameTv.stopMarquee();
        // The auth flag must be set before the names are read, because getTrackName and
        // getArtistName return prompt strings when it is true.
        isNotAuth = !MusicWidgetManager.getInstance().isAppAuth();

        String _mTrackName = getTrackName(false);
        String _mArtistName = getArtistName(false);
        mTrackNameTv.setTextNoAnim(_mTrackName);
        mArtistNameTv = (MusicAnimTextView) mView.findViewById(R.id.tv_artistname);
        mArtistNameTv.init(true);
        mArtistNameTv.stopMarquee();
        mTrackNameTv.resetFontSizeForLand();
        mArtistNameTv.resetFontSizeForLand();
        // Uses the cached field, which getArtistName has just filled from the manager when
        // authorized.
        if (StringUtils.isEmpty(mArtistName)) {
            mArtistNameTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            mArtistNameTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        // An empty artist leaves the layout's initial text in place rather than setting an empty
        // string.
        if (!TextUtils.isEmpty(_mArtistName)) {
            mArtistNameTv.setTextNoAnim(_mArtistName);
        }

        mTrackNameTv.setHanyiVarTypeFace(80);
        mArtistNameTv.setHanyiVarTypeFace(55);

        mVipLayout = (LinearLayout) mView.findViewById(R.id.vip_layout);
        mVipLayout.setOnClickListener(this);
        mVipShadow = mView.findViewById(R.id.vip_shadow_layout);
        mVipClose = (ImageView) mView.findViewById(R.id.vip_cancel_img);
        mVipClose.setOnClickListener(this);
        mVipImg = (ImageView) mView.findViewById(R.id.vip_img);
        mVipTv = (TextView) mView.findViewById(R.id.vip_txt);

        TextViewUtils.setHanyiVarTypeface(mVipTv, 90);
        // Long presses on the titles are consumed by onLongClick with haptics off, so a long press
        // does nothing visible.
        mTrackNameTv.setOnClickListener(this);
        mTrackNameTv.setOnLongClickListener(this);
        mTrackNameTv.setHapticFeedbackEnabled(false);
        mArtistNameTv.setOnClickListener(this);
        mArtistNameTv.setOnLongClickListener(this);
        mArtistNameTv.setHapticFeedbackEnabled(false);

        // Long click is also removed from the accessibility node, so talkback does not offer a
        // long-press action the panel ignores.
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
        musicControlPanelView = (MusicControlPanelView) mView.findViewById(R.id.music_control_panel);
        musicControlPanelView.initView(1, true, true, false, true);
        // No touch listener yet; initSeekBarLayout later installs the seek bar's listener here so
        // drags on the controls reach the seek bar.
        musicControlPanelView.setTouchListener(null);
        musicControlPanelView.setIsPlayingForCard(isPlaying, false);
        musicControlPanelView.setOnMusicControlListener(this);
        // Looked up on the panel itself, which is the same view as mView.
        mFeatureNotProvidedTv = (TextView) findViewById(R.id.tv_feature_are_not_provided);
        TextViewUtils.setHanyiVarTypeface(mFeatureNotProvidedTv, 65);
        // The animators target mVipLayout and mFeatureNotProvidedTv, so this must come after both
        // are found.
        initAnimations();

        // 取出已保存的StyleData
        SteepMusicStyleData.StyleData savedStyle = DeviceSettingsUtils.getSettingsStyleData(mContext);
        // Must stay last: applying the style also runs refreshIconStyle, which reads
        // mFeatureNotProvidedTv, the title views and the state layout assigned above.
        setMusicStyleData(savedStyle);
    }


    /**
     * Runs on each show; the helper init methods skip work already done, and the state layout's
     * play state is seeded only on the first call.
     */
    private void initLazyLayout() {
        if (!hasLazyInit) {
            if (null != musicStateLayout) {
                musicStateLayout.setPlaying(isPlaying);
            }
        }
        initSeekBarLayout();
        initLrcLayout();
        initOutputSwitchLayout();
        hasLazyInit = true;
        // The route callback is registered only while mMediaRouter is null, so repeated shows do
        // not add duplicate callbacks.
        if (mMediaRouter == null) {
            mMediaRouter = MediaRouter.getInstance(mContext); //添加路由信息
            mMediaRouter.addCallback(new MediaRouteSelector.Builder().addControlCategory(
                    MediaControlIntent.CATEGORY_LIVE_VIDEO).build(), mMediaRouterCallback);
        }
    }

    /**
     * Inflates the lyric layout into its container only while the container is empty, so repeated
     * calls do not stack copies.
     */
    private void initLrcLayout() {
        if (null == mLrcContentLayout) {
            mLrcContentLayout = (LinearLayout) mView.findViewById(R.id.lrc_content_layout);
        }
        if (mLrcContentLayout.getChildCount() == 0) {
            mLrcContentLayout.removeAllViews();
            mInflater.inflate(R.layout.music_card_layout_lrc_land, mLrcContentLayout);
        }
        // Built once and seeded with the current style, play state and the manager's lyric path
        // and song id, with force set to true.
        if (null == lrcHelper) {
            lrcHelper = new LrcHelper(mContext, mView, mHandler, mLrcViewStateChangedListener, false);
            lrcHelper.setStyleData(musicStyleData);
            lrcHelper.setPlaying(isPlaying);
            lrcHelper.setLrcString(playControlType, true,
                    MusicWidgetManager.getInstance().getLrcPath(), MusicWidgetManager.getInstance().getMusicId());
        }
    }

    /**
     * Same once-only inflate as the lyric layout, for the seek bar.
     */
    private void initSeekBarLayout() {
        if (null == mSeekLayout) {
            mSeekLayout = (LinearLayout) mView.findViewById(R.id.layout_card_seek);
        }
        if (mSeekLayout.getChildCount() == 0) {
            mSeekLayout.removeAllViews();
            mInflater.inflate(R.layout.music_card_layout_seek_land, mSeekLayout);
        }
        if (null == seekBarHelper) {
            // The seek helper's touch listener goes on the whole panel layout, so gestures
            // anywhere on the card can reach the seek bar.
            seekBarHelper = new SeekBarHelper(mContext, true, mView, mHandler);
            findViewById(R.id.music_panel_layout).setOnTouchListener(
                    seekBarHelper.getTouchListener());
            seekBarHelper.setStyleData(musicStyleData);
            seekBarHelper.setPlaying(isPlaying);
        }
        // Applied on every call so the control panel keeps the seek listener that initViews left
        // null.
        if (null != musicControlPanelView) {
            musicControlPanelView.setTouchListener(seekBarHelper.getTouchListener());
        }
    }

    /**
     * False before the first show, since the helper does not exist yet.
     */
    public boolean getSeekBarVisible() {
        if (seekBarHelper == null) {
            return false;
        }
        return seekBarHelper.isShowing();
    }

    /**
     * Lyrics count as showing only once the helper exists and reports itself visible.
     */
    public boolean isLrcShowing() {
        return null != lrcHelper && lrcHelper.isLrcVisible();
    }

    public boolean isSwitchOutputVisible() {
        return outputSwitchHelper != null && outputSwitchHelper.isShowing();
    }

    public boolean isTouchListIcon() {
        return musicIconsHelper != null && musicIconsHelper.isDragging();
    }

    public boolean isAppListVisible() {
        return musicControlPanelView.isAppListVisible();
    }

    /**
     * Inflates the output-switch layout once and builds its helper with a listener that reacts to
     * selections, Bluetooth changes and hiding.
     */
    private void initOutputSwitchLayout() {
        if (null == mOutputSwitchLayout) {
            mOutputSwitchLayout = (LinearLayout) mView.findViewById(R.id.layout_output_layout);
        }
        if (mOutputSwitchLayout.getChildCount() == 0) {
            mOutputSwitchLayout.removeAllViews();
            mInflater.inflate(R.layout.music_card_layout_output_switch_land, mOutputSwitchLayout);
        }
        if (null == outputSwitchHelper) {

            outputSwitchHelper = new OutputSwitchHelper(mContext, true, mView, new OutputSwitchHelper.OutputSwitchListener() {
                @Override
                public void onOutputSelected() {
                   // Reading the forced output type runs on a pool thread, and the result is
                   // passed back to the main thread before any view is touched.
                   ThreadPoolManager.getInstance().execute(() -> {
                       loadSelectedType();
                   });


                    // The device check waits 100 ms after a selection, replacing any pending
                    // check.
                    if (mHandler != null) {
                        mHandler.removeMessages(MESSAGE_CHECK_AUDIO_DEVICE);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE, 100);
                    }
                    outputSwitchHelper.requestDevicesAsync(false);
                }

                private void loadSelectedType() {
                    // SoundUtils.getForceUse(1) is the value applySelectedType compares against 1.
                    int selectedType = SoundUtils.getForceUse(1);
                    LogUtils.d("OutputSwitchHelper", "selectedType== " + selectedType);

                    MainThreadUtils.runOnMainThread(() -> {
                        applySelectedType(selectedType);
                    });
                }

                private void applySelectedType(int selectedType) {
                    // The output animation plays only when lyrics are hidden and the selected type
                    // is not 1; a null lyrics helper also suppresses it.
                    if (lrcHelper != null && !lrcHelper.isLrcVisible() && (1 != selectedType)) {
                        LogUtils.d(TAG, "ANIM_OUTPUT");
                        playAnimation(6);
                    }
                }

                @Override
                public void onPlayAnimation() {
                    playAnimation(6);
                }

                @Override
                public void onBluetoothChanged() {
                    // Bluetooth changes wait a full second before the device check, and an open
                    // output list is refreshed with true, the forced request.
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
                    // When the output list closes, the output icon becomes reachable for
                    // accessibility again.
                    if (musicIconsHelper != null) {
                        musicIconsHelper.showOutputAccessible();
                    }
                }
            });
        }
    }

    public boolean isVipLayoutVisible() {
        // Reports the layout's current visibility, so it is true from the start of the show
        // animation until the hide animation ends.
        return mVipLayout.getVisibility() == View.VISIBLE;
    }

    private AnimatorSet mVipShowAnimator;

    private AnimatorSet mVipHideAnimator;

    private AnimatorSet mFeatureNotProvidedShowAnimator;

    /**
     * Loads the three animators once; callers cancel a running one before starting it again so it
     * restarts from the beginning.
     */
    private void initAnimations() {
        mVipShowAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                R.animator.anim_vip_dialog_show);
        mVipShowAnimator.setTarget(mVipLayout);
        mVipShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Visibility is set at the start of the show animation so the layout is visible
                // while it animates in, and each show counts as one exposure report.
                mVipLayout.setVisibility(View.VISIBLE);
                mVipShadow.setVisibility(VISIBLE);
                LogUtils.d(TAG, "isVipShowing");
                DataCollectUtils.reportMusicPannelVipExposureEvent(playControlType, "none");
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mVipHideAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                R.animator.anim_vip_dialog_hide);
        mVipHideAnimator.setTarget(mVipLayout);
        mVipHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The layout and its shadow go GONE only when the hide animation finishes.
                mVipLayout.setVisibility(View.GONE);
                mVipShadow.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mFeatureNotProvidedShowAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                R.animator.anim_list_launcher_show);
        mFeatureNotProvidedShowAnimator.setTarget(mFeatureNotProvidedTv);
        mFeatureNotProvidedShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The tip is made visible when its show animation starts; it is hidden by
                // MESSAGE_HIDE_LYRIC_NOT_PROVIDED or by the code paths that set it GONE directly.
                mFeatureNotProvidedTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Returning true consumes the event so nothing else reacts; a null view is also consumed, and
     * any other view falls through with false.
     */
    @Override
    public boolean onLongClick(View v) {//对歌名和歌手名长按的处理

        if (v == null) {
            return true;
        }
        if (v.getId() == R.id.tv_trackname || v.getId() == R.id.tv_artistname) {//长按事件都在内部屏蔽,不弹出其他框
            return true;
        }
        return false;
    }

    /**
     * Handles taps on the lyric area, the two titles and the two parts of the upsell banner; other
     * ids are ignored.
     */
    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick v = " + v);
        if (null == v) {
            return;
        }
        switch (v.getId()) {
            case R.id.lrc_click_layout:
                LogUtils.d(TAG, "lrc click:playControlType=" + playControlType + ",playPackageName=" + playPackageName);
                //歌词
                if (playControlType == 7
                        || playControlType == 4
                        || playControlType == 8) {
                    // These player types do nothing on a lyric tap.
                    break;
                }
                // Type 2 never opens lyrics; only one specific package gets the not-provided tip,
                // and all others are ignored.
                if (playControlType == 2 && playPackageName != null) {
                    if (playPackageName.equals("cn.wenyu.bodian")) {
                        showFeatureNotSupportTip(R.string.lyrics_are_not_provided_yet);
                    }
                    break;
                }
                // When the manager's auth check fails, an auth request is sent with the lyric
                // action and the player package instead of opening lyrics.
                if (!MusicWidgetManager.getInstance().isTencentAuth()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_MUSIC_ACTION", "function_lyric");
                    bundle.putString("KEY_MUSIC_NAME", playPackageName);
                    MusicWidgetManager.getInstance().updateAuth(bundle);
                    break;
                }
                // Opening lyrics needs support bit 8 in the manager's event flags, an authorized
                // player and a non-empty song id; otherwise a tip is chosen below.
                boolean hasLyricFlag = BitUtils.hasFlag(MusicWidgetManager.getInstance()
                        .getSupportEvent(), 8);
                String id = MusicWidgetManager.getInstance().getMusicId();
                if (hasLyricFlag && !isNotAuth && !TextUtils.isEmpty(id)) {
                    if (null != mFeatureNotProvidedTv) {
                        mFeatureNotProvidedTv.setVisibility(GONE);
                    }
                    DataCollectUtils.reportMusicPanelAnimationViewClickEvent(playControlType, "lyric", "landscape");
                    if (null != lrcHelper) {
                        lrcHelper.showLrcView(musicStyleData, isPlaying);
                        // While lyrics are open the click area hides its descendants from
                        // accessibility; the lyrics listener's onHideStart restores it.
                        mView.findViewById(R.id.lrc_click_layout).setImportantForAccessibility(
                                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                } else {
                    // Tip choice: authorized and unsupported gives the not-provided tip;
                    // authorized and supported gives the no-lyric tip only while playing. Example:
                    // supported, paused and authorized gives -1, and showFeatureNotSupportTip
                    // shows nothing.
                    boolean isSupportLyric = BitUtils.isLrcSupported(playControlType);
                    LogUtils.d(TAG, "lrc click:isNotAuth=" + isNotAuth);
                    if (!isNotAuth) {
                        int tipRes = R.string.lyrics_are_not_provided_yet;
                        //支持歌词时,仅在播放中提示暂无歌词
                        if (isSupportLyric) {
                            tipRes = isPlaying ? R.string.text_no_lyric : -1;
                        }
                        showFeatureNotSupportTip(tipRes);
                    } else {
                        // When not authorized, a player that supports lyrics gets no tip and one
                        // that doesn't gets the not-provided tip.
                        int tipRes = isSupportLyric ? -1 : R.string.lyrics_are_not_provided_yet;
                        showFeatureNotSupportTip(tipRes);
                    }
                }
                break;
            // Both title taps report their own field, then ask the host to navigate with the same
            // source tag.
            case R.id.tv_artistname:
                DataCollectUtils.reportMusicPanelMusicInfoViewClickEvent(playControlType, "singerName", "", "landscape");
                if (null != mListener) {
                    mListener.onNavigate("music_panel_land");
                }
                break;
            case R.id.tv_trackname:
                DataCollectUtils.reportMusicPanelMusicInfoViewClickEvent(playControlType, "song_name", "", "landscape");
                if (null != mListener) {
                    mListener.onNavigate("music_panel_land");
                }
                break;
            // Opening the upsell page also hides the card and, if the keyguard is locked, asks for
            // it to be dismissed so the page can appear.
            case R.id.vip_layout:
                DataCollectUtils.reportMusicPannelVipClickEvent(playControlType, "other");
                VipUtils.openVipPage(mContext, playControlType);
                MusicWidgetManager.getInstance().hideMusicCardFallback(mAppContext,
                        "music_panel_land");
                if (AppUtils2.isKeyguardLocked3(mContext)) {
                    AppUtils.sendDismissKeyguardBroadcast(mContext);
                }
                break;
            case R.id.vip_cancel_img:
                DataCollectUtils.reportMusicPannelVipClickEvent(playControlType, "close");
                // Only types 0, 1 and 5 record that their upsell was dismissed; the banner hides
                // for every type.
                switch (playControlType) {
                    case 0:
                        VipUtils.dismissImusicVipTip(mContext);
                        break;
                    case 1:
                        VipUtils.hideQqVipTip(mContext);
                        break;
                    case 5:
                        VipUtils.hideKugouVipTip(mContext);
                        break;
                    default:
                        break;
                }
                // Cancelling a running hide animation first makes start() replay it from the
                // beginning.
                if (mVipHideAnimator.isRunning()) {
                    mVipHideAnimator.cancel();
                }
                mVipHideAnimator.start();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the lyric area, titles and controls from accessibility; showTalkBack reverses each of
     * these and also exposes the icons.
     */
    public void hideTalkBack() {
        mView.findViewById(R.id.lrc_click_layout).setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        mTrackNameTv.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        mArtistNameTv.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        if (musicControlPanelView != null) {
            musicControlPanelView.hideControlTalkBack();
        }
    }

    /**
     * Also run when the card is hidden and from the setting and list focus helpers, so
     * accessibility is reset each time.
     */
    public void showTalkBack() {
        mView.findViewById(R.id.lrc_click_layout).setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        mTrackNameTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        mArtistNameTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        if (musicControlPanelView != null) {
            musicControlPanelView.showControlTalkBack();
        }
        if (null != musicIconsHelper) {
            musicIconsHelper.showAllToAccessibility();
        }
    }

    /**
     * Clears pending messages and drops the handler first, so no queued message reaches helpers
     * released further down.
     */
    public void releaseView() {
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so a
        // second release only logs.
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            LogUtils.e(TAG, "error = " + e.toString());
        }

        if (null != musicStateLayout) {
            musicStateLayout.releaseView();
            musicStateLayout = null;
        }
        if (null != mFeatureNotProvidedShowAnimator) {
            mFeatureNotProvidedShowAnimator.cancel();
            mFeatureNotProvidedShowAnimator = null;
        }
        if (null != mTrackNameTv) {
            mTrackNameTv.releaseView();
        }
        if (null != mArtistNameTv) {
            mArtistNameTv.releaseView();
        }
        if (null != musicControlPanelView) {
            musicControlPanelView.releaseView();
        }
        if (null != musicIconsHelper) {
            musicIconsHelper.cancelAnimators();
            musicIconsHelper = null;
        }
        if (null != mSeekLayout) {
            mSeekLayout.removeAllViews();
            mSeekLayout = null;
        }
        if (null != seekBarHelper) {
            seekBarHelper.release();
            seekBarHelper = null;
        }
        if (null != mLrcContentLayout) {
            mLrcContentLayout.removeAllViews();
            mLrcContentLayout = null;
        }
        if (null != lrcHelper) {
            lrcHelper.release();
            lrcHelper = null;
        }

        // The router callback is removed before the reference is dropped, so the router no longer
        // calls into this panel.
        if (null != mMediaRouter && null != mMediaRouterCallback) {
            mMediaRouter.removeCallback(mMediaRouterCallback);
        }
        mMediaRouter = null;
        if (null != mOutputSwitchLayout) {
            mOutputSwitchLayout.removeAllViews();
            mOutputSwitchLayout = null;
        }
        if (null != outputSwitchHelper) {
            outputSwitchHelper.release();
            outputSwitchHelper = null;
        }

    }

    /**
     * 音乐卡片展示状态改变
     *
     * @param showing 是否展示
     */
    public void onMusicCardStateChanged(boolean showing) {

        LogUtils.d(TAG, "onMusicCardStateChanged showing = " + showing);
        // Showing builds the lazy helpers, restarts the tick, recolors icons, checks devices after
        // 300 ms and redraws titles; hiding cancels animations, hides lyrics and the output list,
        // stops the tick, closes the app selector and restores accessibility.
        isViewShowing = showing;
        if (isViewShowing) {
            // Runs before the posted messages below execute, so the titles redraw with the lyric
            // and seek helpers already in place.
            initLazyLayout();
            if (null != mHandler) {
                mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_ANIMATION);
                mHandler.sendEmptyMessage(MESSAGE_REFRESH_ICON_STYLE);
                mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE, 300);
                mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_INFO);
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_INFO);
            }
            // A banner still visible when the card shows counts as a new exposure.
            if (isVipLayoutVisible()) {
                LogUtils.d(TAG, "isVipShowing");
                DataCollectUtils.reportMusicPannelVipExposureEvent(playControlType, "none");
            }
            if (null != musicStateLayout) {
                musicStateLayout.setPlaying(isPlaying);
            }
            LogUtils.d(TAG, "onMusicCardStateChanged== " + isPlaying);

        } else {
            if (null != musicStateLayout) {
                musicStateLayout.cancelAnimations();
            }
            if (null != lrcHelper) {
                lrcHelper.hideLrc(true);
            }
            if (null != outputSwitchHelper) {
                outputSwitchHelper.hide();
            }
            if (null != mHandler) {
                mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
            }
            // false is passed as the from flag to the control panel's dismiss.
            musicControlPanelView.dismissAppSelectView(false);
            showTalkBack();
        }
        // Marquee starts 1000 ms after showing and stops immediately on hide.
        setMarqueeState(isViewShowing, isViewShowing ? 1000 : 0);
    }

    public void setListener(OnPlayerActionListener listener) {
        mListener = listener;
    }

    /**
     * Applies the style to the background, the state layout colors and each helper that exists,
     * then recolors icons; the style is read without a null check.
     */
    public void setMusicStyleData(SteepMusicStyleData.StyleData style) {
        LogUtils.d(TAG, "setMusicStyleData style = " + style);
        musicStyleData = style;
        if (null != outputSwitchHelper) {
            outputSwitchHelper.setDarkMode(musicStyleData.isDarkMode());
        }
        setBackground();//设置背景颜色
        SteepMusicStyleData.MusicStyleColor colors = MusicStyleColorHolder.getColor(
                musicStyleData);

        // Color.parseColor throws IllegalArgumentException for a malformed color string, so the
        // color holder's strings must be valid color codes.
        musicStateLayout.setStyleColors(musicStyleData.isDarkMode(), Color.parseColor(colors
                .getLeftColor()), Color.parseColor(colors.getRightColor()),
                Color.parseColor(colors.getInterColor(musicStyleData.isDarkMode())));
        if (null != seekBarHelper) {
            seekBarHelper.setStyleData(musicStyleData);
        }
        if (null != musicControlPanelView) {
            musicControlPanelView.setMusicStyleData(musicStyleData);
        }
        if (null != lrcHelper) {
            lrcHelper.setStyleData(musicStyleData);
        }
        refreshIconStyle();
    }

    private void setBackground() {
        // The background color resource is chosen only by the style's dark-mode flag.
        mView.setBackgroundColor(getResources().getColor(DisplayUtils.getBackgroundColorRes(musicStyleData.isDarkMode()), null));
    }

    /**
     * True in dark mode or when the state layout shows its paused look; a null style counts as not
     * dark. Example: light mode while paused gives true, which selects the dark text colors.
     */
    private boolean isLightIconStyle() {
        return (null != musicStyleData && musicStyleData.isDarkMode())
                || (null != musicStateLayout && musicStateLayout.isViewPaused());
    }

    public void refreshIconStyle() {
        // The tip text is black only in dark mode while playing, and white in every other case.
        mFeatureNotProvidedTv.setTextColor(Color.parseColor(musicStyleData.isDarkMode() &&
                isPlaying ? "#000000" : "#FFFFFF"));
        boolean isPaused = isLightIconStyle();
        LogUtils.d(TAG, "refreshIconStyle isLightIconStyle = " + isPaused);
        ColorStateList colors;
        // Despite its local name, isPaused holds isLightIconStyle, so dark mode alone also picks
        // the dark text colors.
        if (isPaused) {
            colors = getResources().getColorStateList(R.color.color_text_dark, null);
        } else {
            colors = getResources().getColorStateList(R.color.color_text_white, null);
        }
        if (null != colors) {
            mTrackNameTv.setTextColor(colors);
            mArtistNameTv.setTextColor(colors);
            if (null != lrcHelper) {
                lrcHelper.setTrackNameColor(colors);
            }
        }
        if (musicControlPanelView != null) {
            // The control panel's playing flag comes from the state layout's paused look, not from
            // isPlaying, so both stay in step during animations.
            musicControlPanelView.setIsPlayingForCard(
                    musicStateLayout != null && !musicStateLayout.isViewPaused(), isPaused);
        }
        // Restarts the tick only when shown, playing and no tick is already queued, so the chain
        // never runs twice.
        if (isViewShowing) {
            if (null != mHandler && !mHandler.hasMessages(MESSAGE_UPDATE_MUSIC_ANIMATION)) {
                if (isPlaying) {
                    mHandler.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_ANIMATION);
                }
            }
        }

        if (null != musicIconsHelper) {
            musicIconsHelper.setPlayState(isPaused, isPlaying);
        }
        if (isFavorite) {
            setFavorite(isFavorite, "MusicPlayPanelLand$refreshIconStyle");
        }

        // A pending title focus request sends a hover-enter event 100 ms later so talkback lands
        // on the title; the flag is cleared so this happens once per request.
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
     * Null or empty names become "" so the equals checks below are safe, and only names that
     * changed are redrawn.
     */
    public void onMusicInfoChanged(String id, String trackName, String artistName) {
        if (TextUtils.isEmpty(trackName)) {
            trackName = "";
        }
        if (TextUtils.isEmpty(artistName)) {
            artistName = "";
        }
        LogUtils.d(TAG,
                "onMusicInfoChanged:trackName=" + trackName + ",mTrackName="
                        + mTrackName);
        if (!mArtistName.equals(artistName)) {
            mArtistName = artistName;
            if (StringUtils.isEmpty(mArtistName)) {
                mArtistNameTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                mArtistNameTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            // Animated text is used only while shown with lyrics hidden, with isNextClicked giving
            // the direction.
            if (isViewShowing && null != lrcHelper && !lrcHelper.isLrcVisible()) {
                mArtistNameTv.setText(artistName, isNextClicked);
            } else {
                mArtistNameTv.setTextNoAnim(artistName);
            }
        }
        if (!mTrackName.equals(trackName)) {
            mTrackName = trackName;
            if (isViewShowing && null != lrcHelper && !lrcHelper.isLrcVisible()) {
                // An empty title shows the app name on screen, while the cache keeps "", so later
                // reads still see the name as unknown.
                if (TextUtils.isEmpty(trackName)) {
                    trackName = AppInfoUtils.getAppName(mContext, playControlType,
                            playPackageName);
                }
                mTrackNameTv.setText(trackName, isNextClicked);
            } else {
                if (TextUtils.isEmpty(trackName)) {
                    trackName = AppInfoUtils.getAppName(mContext, playControlType,
                            playPackageName);
                }
                mTrackNameTv.setTextNoAnim(trackName);
            }
            if (null != lrcHelper) {
                lrcHelper.setTrackName(trackName);
            }
        }
        LogUtils.d(TAG, "onMusicInfoChanged:artistName=" + (TextUtils.isEmpty(artistName) ? "" : artistName)
                + ",mArtistName=" + mArtistName);
        // A song change hides a seek bar that was opened automatically.
        if (null != seekBarHelper) {
            seekBarHelper.hideSeekLayoutFromAuto();
        }
        // Resetting to true means a change not triggered by the previous button animates as next.
        isNextClicked = true;
        // Reloads lyrics with force set, an empty path and the new song id.
        onLrcChanged(true, "", id, "MusicPlayPanelLand-onMusicInfoChanged");
    }

    /**
     * Only stores the state and redraws the icon; the second icon argument is whether the state
     * layout shows its paused look.
     */
    public void setFavorite(boolean state, String from) {
        LogUtils.d(TAG,
                "setFavorite from: " + from + ", isFavorite: " + state + ", this" + ".isFavorite" +
                        ": " + this.isFavorite);
        isFavorite = state;
        if (null != musicIconsHelper) {
            musicIconsHelper.updateFavorite(isFavorite, musicStateLayout != null && musicStateLayout.isViewPaused());
        }
    }

    public void setLoopMode(int mode) {
        // A repeated mode returns early, which leaves mCurrOpt and the click flag untouched.
        if (loopMode == mode) {
            return;
        }
        // Mode to animation id: 1 gives 7, 2 gives 9 and 3 gives 8; mCurrOpt is updated even when
        // no animation plays, so interceptAnimationEnd can still replay it.
        switch (mode) {
            case 1:
                mCurrOpt = 7;
                break;
            case 2:
                mCurrOpt = 9;
                break;
            case 3:
                mCurrOpt = 8;
                break;
            default:
                break;
        }
        // Animates only for a change that follows a loop-icon tap, while shown with lyrics hidden.
        // Example: loopMode 1, tap, then mode 2 arrives, so animation 9 plays, the flag clears and
        // loopMode becomes 2.
        if (isViewShowing && null != lrcHelper && !lrcHelper.isLrcVisible() && isLoopModeClicked) {
            if (loopMode != 0 && mode != 0) {
                isLoopModeClicked = false;
                switch (mode) {
                    case 1:
                        playAnimation(7);
                        break;
                    case 2:
                        playAnimation(9);
                        break;
                    case 3:
                        playAnimation(8);
                        break;
                    default:
                        break;
                }
            }
        }
        loopMode = mode;
        if (null != musicIconsHelper) {
            musicIconsHelper.updateLoopMode(loopMode);
        }
    }

    // 音乐模块是否授权
    public void setMusicAppAuthState(boolean isNotAuth) {
        // Re-reads both names, which turn into prompt strings when not authorized, and pushes them
        // to the title views, lyrics and seek bar.
        LogUtils.d(TAG, "setMusicAppAuthState isNotAuth = " + isNotAuth);
        this.isNotAuth = isNotAuth;
        if (null != lrcHelper) {
            lrcHelper.onHiddenStateChanged(isNotAuth);
        }
        String _mTrackName = getTrackName(true);
        String _mArtistName = getArtistName(true);
        if (isViewShowing && null != lrcHelper && !lrcHelper.isLrcVisible()) {
            mTrackNameTv.setText(_mTrackName);
            mArtistNameTv.setText(_mArtistName);
        } else {
            mTrackNameTv.setTextNoAnim(_mTrackName);
            mArtistNameTv.setTextNoAnim(_mArtistName);
        }
        if (null != lrcHelper) {
            lrcHelper.setTrackName(_mTrackName);
        }
        if (null != seekBarHelper) {
            seekBarHelper.refreshSongInfo(_mTrackName, _mArtistName);
        }
    }

    public void onPlayStateChanged(int state) {
        // States of 2 and above count as playing. Example: 3 means playing, while 1 or -1 mean
        // paused.
        isPlaying = state >= 2;
        mHandler.removeMessages(MESSAGE_UPDATE_TO_PLAY);
        mHandler.removeMessages(MESSAGE_UPDATE_TO_PAUSE);
        // While shown with lyrics hidden, the animation and play state change only if the layout
        // is idle; mid-animation the layout is left alone. Otherwise the state is set directly and
        // icons are recolored without animation.
        if (isViewShowing && null != lrcHelper && !lrcHelper.isLrcVisible()) {
            if (null != musicStateLayout && !musicStateLayout.isViewAnimating()) {
                playAnimation(isPlaying ? 1 : 2);
                musicStateLayout.setPlaying(isPlaying);
            }
        } else {
            musicStateLayout.setPlaying(isPlaying);
            refreshIconStyle();
        }
        // State -1 refreshes icon support from the helper's own state and hides the upsell banner;
        // any other state re-reads the manager's support flags.
        if (state == -1) {
            if (musicIconsHelper != null) {
                musicIconsHelper.refreshSupportState();
            }
            if (null != mVipLayout) {
                mVipLayout.setVisibility(View.GONE);
                mVipShadow.setVisibility(GONE);
            }
        } else {
            if (musicIconsHelper != null) {
                musicIconsHelper.setSupportEvent(playControlType, MusicWidgetManager.getInstance()
                        .getSupportEvent(), "MusicPlayPanelLandonPlayStateChanged");
            }
        }
        if (null != seekBarHelper) {
            seekBarHelper.setPlaying(isPlaying);
        }
        if (null != lrcHelper) {
            lrcHelper.setPlaying(isPlaying);
        }
        LogUtils.d(TAG, "onPlayStateChanged== " + isPlaying);
    }

    /**
     * Returns early only when both the type and a non-empty package are unchanged; an empty
     * package always goes through the full reset.
     */
    public void onMusicAppChanged(int apptype, String pkgName) {
        if (playControlType == apptype && !TextUtils.isEmpty(pkgName) && pkgName.equals(playPackageName)) {
            return;
        }
        playControlType = apptype;
        playPackageName = pkgName;
        if (null != musicControlPanelView) {
            musicControlPanelView.setMusicAppInfo(playControlType, playPackageName);
        }
        // A new player resets the card: banner hidden, lyrics cleared, app name as the title,
        // artist empty and the seek bar refreshed to match.
        if (null != mVipLayout) {
            mVipLayout.setVisibility(View.GONE);
            mVipShadow.setVisibility(GONE);
        }
        if (null != lrcHelper) {
            lrcHelper.clearLrc();
            lrcHelper.onLrcStateChanged(playControlType, playPackageName);
        }
        String appName = AppInfoUtils.getAppName(mContext, playControlType, playPackageName);
        if (null != mTrackNameTv) {
            if (isViewShowing && null != lrcHelper && !lrcHelper.isLrcVisible()) {
                mTrackNameTv.setText(appName);
            } else {
                mTrackNameTv.setTextNoAnim(appName);
            }
        }
        if (null != lrcHelper) {
            lrcHelper.setTrackName(appName);
        }
        if (null != mArtistNameTv) {
            mArtistNameTv.setTextNoAnim("");
        }
        if (null != seekBarHelper) {
            seekBarHelper.refreshSongInfo(appName, "");
        }
        if (null != musicIconsHelper) {
            // The local icon is hidden only for type 3 with the package named here.
            musicIconsHelper.updateLocalIcon(
                    playControlType != 3 || !"com.android.bbkmusic".equals(pkgName));
            if (playControlType == 4 || playControlType == 6) {
                musicIconsHelper.resetListToPlay();
            }
        }
        // Each player type has its own switch animation, types 9 to 21 share id 17, and types such
        // as 2 and 7 get none.
        if (isViewShowing && null != lrcHelper && !lrcHelper.isLrcVisible()) {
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

    public void setSupportEvent(int event) {
        if (musicIconsHelper != null) {
            // Passes the current player type together with the new support flags to the icons
            // helper.
            musicIconsHelper.setSupportEvent(playControlType, event, "MusicPlayPanelLandsetSupportEvent");
        }
    }

    public void onVipStateChanged(int type) {
        // Type 0, or player type 3, hides the banner at once without the hide animation; other
        // types replay the show animation.
        if (type == 0 || playControlType == 3) {
            mVipLayout.setVisibility(View.GONE);
            mVipShadow.setVisibility(GONE);
        } else {
            if (mVipShowAnimator.isRunning()) {
                mVipShowAnimator.cancel();
            }
            mVipShowAnimator.start();
            // Only type 1 sets the banner's icon and text, and only for player types 5, 0 and 1;
            // otherwise the banner keeps whatever it showed last.
            if (type == 1) {
                switch (playControlType) {
                    case 5:
                        mVipImg.setImageResource(R.drawable.ic_kugou_music_vip);
                        mVipTv.setText(R.string.kugou_music_vip_title);
                        break;
                    case 0:
                        mVipImg.setImageResource(R.drawable.ic_i_music_vip);
                        mVipTv.setText(R.string.i_music_vip_title);
                        break;
                    case 1:
                        mVipImg.setImageResource(R.drawable.ic_qq_music_vip);
                        mVipTv.setText(R.string.qq_music_vip_title);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void onLrcChanged(boolean force, String path, String songId, String from) {
        LogUtils.d(TAG,
                "onLrcChanged:lrcString=" + TextUtils.isEmpty(path) + ",musicId=" + songId + ",from=" + from);
        // Before the first show there is no lyrics helper and the call has no effect;
        // initLrcLayout later loads lyrics from the manager instead.
        if (null != lrcHelper) {
            lrcHelper.setLrcString(playControlType, force, path, songId);
        }
    }

    @Override
    public void onOutputIconClicked() {
        DataCollectUtils.reportMusicPanelAnimationViewClickEvent(playControlType, "device",
                "landscape");
        DataCollectUtils.reportPannelOutputDeviceExposureEvent(playControlType,
                "landscape");
        // Records the click and exposure, then asks the output helper to schedule a device
        // refresh.
        if (outputSwitchHelper != null) {
            outputSwitchHelper.scheduleRefresh();
        }

    }

    @Override
    public void onLoopModeIconClicked(boolean canClick) {
        // When the manager's auth check fails, an auth request is sent for the repeat-mode action
        // instead.
        if (!MusicWidgetManager.getInstance().isTencentAuth()) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_MUSIC_ACTION", "function_repeatmode");
            bundle.putString("KEY_MUSIC_NAME", playPackageName);
            MusicWidgetManager.getInstance().updateAuth(bundle);
            return;
        }
        if (canClick) {
            int mode = MusicWidgetManager.getInstance().getLoopMode();
            DataCollectUtils.reportMusicPanelAnimationViewClickEvent(playControlType, getLoopModeString(mode), "landscape");
            MusicWidgetManager.getInstance().switchLoopMode(mAppContext);


            // The click flag lets the next setLoopMode from the manager play the change animation.
            isLoopModeClicked = true;
        } else {
            // Disabled icon: if the player type's default flags include bit 128, a tip without the
            // app name says either not authorized or needs playback, or shows nothing (-1);
            // otherwise the generic not-supported tip appears.
            int flags = BitUtils.getDefaultSupportEvent(playControlType);
            boolean hasPlaybackFlag = BitUtils.hasFlag(flags, 128);
            if (hasPlaybackFlag) {
                int tipId = -1;
                if (isNotAuth) {
                    tipId = R.string.not_auth;
                } else if (BitUtils.needsPlay(playControlType, MusicWidgetManager.getInstance().getSupportEvent(), BitUtils.FLAG_LOOP_MODE)) {
                    tipId = R.string.text_not_play;
                }
                showFeatureNotSupportTipWithoutPrex(tipId);
            } else {
                showFeatureNotSupportTip(R.string.card_main_feature_not_supported_yet);
            }
        }
    }

    @Override
    public void onFavoriteIconClicked(boolean canClick) {
        if (!MusicWidgetManager.getInstance().isTencentAuth()) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_MUSIC_ACTION", "function_favor");
            bundle.putString("KEY_MUSIC_NAME", playPackageName);
            MusicWidgetManager.getInstance().updateAuth(bundle);
            return;
        }
        if (canClick) {
            // The report uses the state before the toggle; isFavorite itself changes only when
            // setFavorite is called back.
            DataCollectUtils.reportMusicPanelAnimationViewClickEvent(playControlType, isFavorite ? "unlike" : "like", "landscape");
            MusicWidgetManager.getInstance().setFavorite(mAppContext, !isFavorite);
            // Animation 5 plays only when turning favorite on, and mCurrOpt is set first so a
            // replaced animation end replays it.
            if (!isFavorite) {
                mCurrOpt = 5;
                playAnimation(5);
            }
        } else {
            // Types 0 and 3 decide the tip through needsPlay; other types check bit 64 in the
            // manager's current support flags.
            if (playControlType == 0
                    || playControlType == 3) {
                if (BitUtils.needsPlay(playControlType, MusicWidgetManager.getInstance().getSupportEvent(), BitUtils.FLAG_FAVORITE)) {
                    showFeatureNotSupportTipWithoutPrex(isNotAuth ? R.string.not_auth : R.string
                            .text_not_play);
                } else {
                    showFeatureNotSupportTip(R.string.card_main_feature_not_supported_yet);
                }
            } else {
                int flags = MusicWidgetManager.getInstance().getSupportEvent();
                if (BitUtils.hasFlag(flags, 64)) {
                    showFeatureNotSupportTipWithoutPrex(isNotAuth ? R.string.not_auth : R.string
                            .text_not_play);
                } else {
                    showFeatureNotSupportTip(R.string.card_main_feature_not_supported_yet);
                }
            }
        }
    }

    @Override
    public void onSettingIconClicked() {
        // Setting taps are reported, then handed to the host.
        DataCollectUtils.reportMusicPanelAnimationViewClickEvent(playControlType, "set", "landscape");
        if (null != mListener) {
            mListener.onSettingClick();
        }
    }

    /**
     * An unavailable list shows the not-provided tip, switched to the empty-list tip for list
     * types 1, 2 or 3 when isListEmpty reports them empty.
     */
    @Override
    public void onListIconClicked(int type, boolean canClick) {
        if (!MusicWidgetManager.getInstance().isTencentAuth()) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_MUSIC_ACTION", "function_list");
            bundle.putString("KEY_MUSIC_NAME", playPackageName);
            MusicWidgetManager.getInstance().updateAuth(bundle);
            return;
        }
        if (canClick) {
            if (null != mListener) {
                mListener.onListClick(type);
                DataCollectUtils.reportMusicPanelMusicInfoViewClickEvent(playControlType, DataCollectUtils.getPlaylistName(type), "", "landscape");
            }
        } else {
            int stringId = R.string.card_main_list_not_provided_yet;
            if (type == 1
                    && BitUtils.isListEmpty(playControlType, MusicWidgetManager.getInstance().getSupportEvent(), 1)) {
                stringId = R.string.card_main_songlist_is_empty;
            }
            if (type == 3
                    && BitUtils.isListEmpty(playControlType, MusicWidgetManager.getInstance().getSupportEvent(), 3)) {
                stringId = R.string.card_main_songlist_is_empty;
            }
            if (type == 2
                    && BitUtils.isListEmpty(playControlType, MusicWidgetManager.getInstance().getSupportEvent(), 2)) {
                stringId = R.string.card_main_songlist_is_empty;
            }
            showFeatureNotSupportTip(stringId);
        }
        // The icons are hidden from accessibility after both the allowed and the disabled path;
        // only the auth path returns before this.
        if (musicIconsHelper != null) {
            musicIconsHelper.hideAllFromAccessibility();
        }
    }

    @Override
    public void onListIconChanged(int listIndex) {
        if (null != mFeatureNotProvidedShowAnimator && mFeatureNotProvidedShowAnimator
                .isRunning()) {
            mFeatureNotProvidedShowAnimator.cancel();
        }
        if (null != mFeatureNotProvidedTv) {
            mFeatureNotProvidedTv.setVisibility(GONE);
        }
    }

    @Override
    public void onListChangeClickEvent(boolean isUp, String pl_type) {
        LogUtils.d(TAG, "onListChangeClickEvent:isUp=" + isUp + ",pl_type=" + pl_type);
        DataCollectUtils.reportMusicPanelMusicInfoViewClickEvent(playControlType, isUp ? "up" : "down", pl_type, "landscape");
    }

    @Override
    public void onPlayPauseClicked() {
        LogUtils.d(TAG, "onPlayPauseClicked isPlaying = " + isPlaying);
        if (isPlaying) {
            MusicWidgetManager.getInstance().pause(mAppContext,
                    "music_panel_land");
            if (null != mHandler) {
                mHandler.removeMessages(MESSAGE_UPDATE_TO_PLAY);
                mHandler.removeMessages(MESSAGE_UPDATE_TO_PAUSE);
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_TO_PAUSE);
            }
        } else {
            MusicWidgetManager.getInstance().play(mAppContext,
                    "music_panel_land");
            if (null != mHandler) {
                mHandler.removeMessages(MESSAGE_UPDATE_TO_PLAY);
                mHandler.removeMessages(MESSAGE_UPDATE_TO_PAUSE);
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_TO_PLAY);
            }
        }
    }

    /**
     * Set by the previous and next taps and consumed once by MESSAGE_UPDATE_LRC for the talkback
     * announcement.
     */
    private boolean isPrevTalkBack = false;

    private boolean isNextTalkBack = false;

    /**
     * Elapsed time of the last headset-plug broadcast, used to ignore plugs less than 500 ms
     * apart.
     */
    private long mHeadSetTime = 0;

    /**
     * Elapsed time of the last Bluetooth connect broadcast, which starts the 10-second poll window
     * for MESSAGE_BLUE_HEADSET.
     */
    private long blueConnectTime = 0;

    /**
     * One-shot request set through setIsTrackNameFocused and consumed by the next
     * refreshIconStyle.
     */
    private boolean isTrackNameFocus = false;

    @Override
    public void onPlayPrevClicked() {
        LogUtils.d(TAG, "onPlayPrevClicked");
        // false makes the next title change animate in the previous direction, and animation 4
        // plays on the state layout.
        isNextClicked = false;
        isPrevTalkBack = true;
        MusicWidgetManager.getInstance().playPrev(mAppContext,
                "music_panel_land");
        if (null != musicStateLayout) {
            playAnimation(4);
        }
    }

    @Override
    public void onPlayNextClicked() {
        LogUtils.d(TAG, "onPlayNextClicked");
        // true makes the title change animate in the next direction, and animation 3 plays.
        isNextClicked = true;
        isNextTalkBack = true;
        MusicWidgetManager.getInstance().playNext(mAppContext,
                "music_panel_land");
        if (null != musicStateLayout) {
            playAnimation(3);
        }
    }

    @Override
    public void onMusicAppSelected(int appType) {
        LogUtils.d(TAG, "onMusicAppSelected");
        // The chosen app type goes to the manager, which switches the controlled player.
        MusicWidgetManager.getInstance().switchPlayControl(mAppContext,
                "music_panel_land", appType);
    }

    @Override
    public void onMusicSettingsClicked() {
        LogUtils.d(TAG, "onMusicSettingsClicked");
        // Opens widget editing, hides the card and dismisses a locked keyguard so the editor can
        // appear.
        AppUtils.enterWidgetEdit(mContext, "music_panel_land", "apk_sele");
        MusicWidgetManager.getInstance().hideMusicCardFallback(mAppContext,
                "music_panel_land");
        if (AppUtils2.isKeyguardLocked3(mContext)) {
            AppUtils.sendDismissKeyguardBroadcast(mContext);
        }
    }

    @Override
    public void onMusicAppClicked(boolean isUnfold) {
        // Only unfolding is reported, passing 3 when playing and 0 otherwise.
        if (isUnfold) {
            DataCollectUtils.reportClickViewEvent(playControlType,
                    "unfold", isPlaying ? 3 : 0,
                    "music_panel_land");
        }
    }

    public boolean dismissAppSelectView(boolean from) {
        // False when the control panel is missing, otherwise whatever its dismiss reports.
        return musicControlPanelView != null && musicControlPanelView.dismissAppSelectView(from);
    }

    public void showFeatureNotSupportTip(int resId) {
        // -1 means no tip; the chosen string is formatted with the app name, or "" when the name
        // is unknown.
        if (resId == -1) {
            return;
        }
        if (null != mFeatureNotProvidedShowAnimator
                && mFeatureNotProvidedShowAnimator.isRunning()) {
            mFeatureNotProvidedShowAnimator.cancel();
        }
        String name = AppInfoUtils.getAppName(mContext, playControlType, playPackageName);
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        mFeatureNotProvidedTv.setText(getResources().getString(resId, name));
        if (null != mFeatureNotProvidedShowAnimator) {
            mFeatureNotProvidedShowAnimator.start();
        }
        // Each new tip moves the hide time to 3 s after it. Example: a tip at 0 s and another at 2
        // s hide together at 5 s.
        if (null != mHandler) {
            mHandler.removeMessages(MESSAGE_HIDE_LYRIC_NOT_PROVIDED);
            mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_LYRIC_NOT_PROVIDED, 3000);
        }
    }

    /**
     * Same flow as showFeatureNotSupportTip, but the string is used without the app name argument.
     */
    private void showFeatureNotSupportTipWithoutPrex(int resId) {
        if (resId == -1) {
            return;
        }
        if (null != mFeatureNotProvidedShowAnimator
                && mFeatureNotProvidedShowAnimator.isRunning()) {
            mFeatureNotProvidedShowAnimator.cancel();
        }
        mFeatureNotProvidedTv.setText(getResources().getString(resId));
        if (null != mFeatureNotProvidedShowAnimator) {
            mFeatureNotProvidedShowAnimator.start();
        }
        if (null != mHandler) {
            mHandler.removeMessages(MESSAGE_HIDE_LYRIC_NOT_PROVIDED);
            mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_LYRIC_NOT_PROVIDED, 3000);
        }
    }

    /**
     * Fades and hides the titles and the list icons in step with the lyric view; a
     * StackOverflowError from these setters is caught and only logged.
     */
    private LrcHelper.LrcListener mLrcViewStateChangedListener = new LrcHelper.LrcListener() {

        @Override
        public void onAlphaChanged(float value) {
            try {
                if (null != mTrackNameTv) {
                    mTrackNameTv.setAlpha(value);
                }
                if (null != mArtistNameTv) {
                    mArtistNameTv.setAlpha(value);
                }
                if (null != musicIconsHelper && null != musicIconsHelper.getListLayout()) {
                    musicIconsHelper.getListLayout().setAlpha(value);
                }
            } catch (StackOverflowError e) {
                LogUtils.d(TAG, "setAnimViewsAlpha stack overflow");
            }
        }

        @Override
        public void onVisibilityChanged(int visibility) {
            try {
                if (null != mTrackNameTv) {
                    mTrackNameTv.setVisibility(visibility);
                }
                if (null != mArtistNameTv) {
                    mArtistNameTv.setVisibility(visibility);
                }
                if (null != musicIconsHelper && null != musicIconsHelper.getListLayout()) {
                    musicIconsHelper.getListLayout().setVisibility(visibility);
                }
            } catch (StackOverflowError e) {
                LogUtils.d(TAG, "setAnimViewsVisibility stack overflow");
            }
        }

        @Override
        public void onHiddenStateChanged(boolean isHidden) {

        }

        @Override
        public void onHideStart() {
            // When lyrics start to hide, the lyric click area becomes reachable for accessibility
            // again.
            mView.findViewById(R.id.lrc_click_layout).setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    };

    /**
     * Nothing animates while lyrics are visible, any request clears a showing tip, and animation 6
     * only plays while shown.
     */
    private void playAnimation(int anim) {
        if (null != lrcHelper && lrcHelper.isLrcVisible()) {
            return;
        }
        if (null != mFeatureNotProvidedShowAnimator
                && mFeatureNotProvidedShowAnimator.isRunning()) {
            mFeatureNotProvidedShowAnimator.cancel();
        }
        if (null != mFeatureNotProvidedTv) {
            mFeatureNotProvidedTv.setVisibility(GONE);
        }
        if (anim == 6 && !isViewShowing) {
            return;
        }
        if (null != musicStateLayout) {
            // Loop and favorite ids only start when the layout is idle, while every other id
            // interrupts whatever is playing.
            if (isSpecialAnimation(anim)) {
                if (!musicStateLayout.isAnimating()) {
                    musicStateLayout.playAnimation(anim);
                }
            } else {
                musicStateLayout.playAnimation(anim);
            }
        }
    }

    // 这些动画仅在当前没有动画播放时才会执行
    private final int[] specialAnimations = new int[]{7, 8, 9, 5};

    /**
     * Linear scan over the four special ids.
     */
    private boolean isSpecialAnimation(int anim) {
        for (int specialAnimation : specialAnimations) {
            if (anim == specialAnimation) {
                return true;
            }
        }
        return false;
    }

    /**
     * Not authorized returns the prompt and leaves the cache alone; otherwise an empty cache is
     * filled from the manager, and a still-empty name falls back to the app name. Example: "" from
     * the manager shows the app name but keeps "" cached.
     */
    private String getTrackName(boolean forceReq) {
        if (isNotAuth) {
            return mContext.getString(R.string.music_app_not_auth_tip);
        }
        if (TextUtils.isEmpty(mTrackName)) {
            mTrackName = MusicWidgetManager.getInstance().getTrackName(forceReq);
        }
        return TextUtils.isEmpty(mTrackName) ? AppInfoUtils.getAppName(mContext, playControlType,
                playPackageName) : mTrackName;
    }

    /**
     * Not authorized returns the auth prompt formatted with the package's music name; otherwise an
     * empty cache is filled from the manager and an empty result stays "".
     */
    private String getArtistName(boolean forceReq) {
        if (isNotAuth) {
            return mContext.getString(R.string.click_to_auth,
                    AppInfoUtils.getPackageMusicName(mContext, playPackageName));
        }
        if (TextUtils.isEmpty(mArtistName)) {
            mArtistName = MusicWidgetManager.getInstance().getArtistName(forceReq);
        }
        return TextUtils.isEmpty(mArtistName) ? "" : mArtistName;
    }

    /**
     * 接收耳机与蓝牙连接状态变化的广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Maps each action to a state code from 0 to 4, or -1 for anything else, then handles the
        // code; exceptions are logged and not rethrown.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            try {
                String action = intent.getAction();
                if (null == action) {
                    return;
                }
                LogUtils.d(TAG, "onReceive action = " + action);
                int state = -1;
                switch (action) {
                    case BluetoothDevice.ACTION_ACL_CONNECTED:
                        state = 0;
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        state = 1;
                        break;
                    case Intent.ACTION_HEADSET_PLUG:
                        state = 2;
                        break;
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        state = 3;
                        break;
                    case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                        state = 4;//蓝牙信息改变
                        break;
                    default:
                        break;
                }
                switch (state) {
                    case 0:
                        // A Bluetooth connect plays the output animation through the handler and
                        // records the time that bounds the poll window.
                        if (null != mHandler) {
                            mHandler.removeMessages(MESSAGE_CONNECT_HEADSET);
                            mHandler.sendEmptyMessage(MESSAGE_CONNECT_HEADSET);
                            blueConnectTime = SystemClock.elapsedRealtime(); //链接的时间
                        }
                        break;
                    case 4:
                        // Only a connected headset state starts the poll after 500 ms; other
                        // states are only logged.
                        int state4 = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                        String deviceName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                        LogUtils.d(TAG, "new bluetooth== " + state4 + " deviceName== "
                                + deviceName);
                        if (state4 == BluetoothHeadset.STATE_CONNECTED) {
                            LogUtils.d(TAG, "new bluetooth");
                            if (mHandler != null) {
                                mHandler.removeMessages(MESSAGE_BLUE_HEADSET);
                                mHandler.sendEmptyMessageDelayed(MESSAGE_BLUE_HEADSET, 500);
                            }
                        }
                        break;
                    case 3:
                        LogUtils.d(TAG, "STATE_CHANGED");
                        // Adapter and disconnect changes wait 1500 ms before checking devices,
                        // replacing any pending check.
                        if (null != mHandler) {
                            mHandler.removeMessages(MESSAGE_CHECK_AUDIO_DEVICE);
                            mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE,
                                    1500);
                        }
                        break;
                    case 1:
                        if (null != mHandler) {
                            mHandler.removeMessages(MESSAGE_CHECK_AUDIO_DEVICE);
                            mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE,
                                    1500);
                        }
                        break;
                    case 2:
                        // Plugs less than 500 ms after the previous one are ignored, and the time
                        // is updated on every plug. Example: broadcasts at 0, 300 and 900 ms
                        // handle the first and third, since 900 minus 300 is 600.
                        if (null != mHandler && SystemClock.elapsedRealtime() - mHeadSetTime > 500) {
                            mHandler.removeMessages(MESSAGE_CHECK_AUDIO_DEVICE);
                            mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE,
                                    1500);
                            // A state extra of 1 also plays the output animation right away.
                            if (intent.hasExtra("state") && 1 == intent.getIntExtra("state", 0)) {
                                mHandler.sendEmptyMessage(MESSAGE_CONNECT_HEADSET);
                            }
                        }
                        mHeadSetTime = SystemClock.elapsedRealtime();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "onReceive error=", e);
            }
        }
    };

    /**
     * Report labels for loop modes 1 to 3; any other mode reports the string "null".
     */
    private String getLoopModeString(int loopMode) {
        switch (loopMode) {
            case 1:
                return "list_repeat";
            case 2:
                return "single_repeat";
            case 3:
                return "random";
            default:
                return "null";
        }
    }

    /**
     * Moves accessibility focus to the setting icon and makes every part of the card reachable
     * again.
     */
    public void setSettingTalkBack() {
        if (musicIconsHelper != null) {
            musicIconsHelper.focusSettingIcon();
        }
        showTalkBack();
    }

    /**
     * Moves accessibility focus to the current list icon and makes every part of the card
     * reachable again.
     */
    public void setListTalkBack() {
        if (musicIconsHelper != null) {
            musicIconsHelper.focusCurrentListIcon();
        }
        showTalkBack();

    }

    /**
     * The flag is acted on by the next refreshIconStyle, which focuses the title and clears it.
     */
    public void setIsTrackNameFocused(boolean isFocused) {

        isTrackNameFocus = isFocused;
    }
}
