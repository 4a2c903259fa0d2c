/*
 * Shows a launcher widget card with the current track and artist, a play/pause/previous/next
 * control panel, an audio-driven effect view and a button that opens a music card.
 * MusicWidgetManager drives it through aidlListener callbacks that update the shared playState,
 * trackName, artistName, packageName and playControlType fields and the views. UI timing goes
 * through a main-looper handler with five message codes: an audio-level loop, freezing and
 * unfreezing the effect view, and closing the app selection view. onAttachedToWindow must run
 * before any of this, since it creates the handler, registers the receiver and settings observer,
 * and initialises the manager; onDetachedFromWindow undoes those steps. The host's onActive and
 * onInactive set widgetActive, which gates the animation loop and decides whether text changes
 * animate.
 */
package com.vivo.musicwidgetmix.view.steep.widget;

import android.appwidget.AppWidgetHostView;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.evmerel.widget.common.IVivoWidgetBase;
import com.evmerel.widget.common.util.WidgetDeepShortcutInfo;
import com.evmerel.widget.common.util.WidgetDeepShortcutsUtils;
import com.vivo.common.widget.BBKAnimWidgetBase;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.MusicStyleColorHolder;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.DrawableUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.StringUtils;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.view.AnimImageView;
import com.vivo.musicwidgetmix.view.steep.MusicAnimTextView;
import com.vivo.musicwidgetmix.view.steep.MusicControlPanelView;
import com.vivo.musicwidgetmix.view.steep.MusicEffectView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@RemoteViews.RemoteView
public class SteepTripleDoubleWidgetView extends RelativeLayout implements
        View.OnClickListener, IVivoWidgetBase, BBKAnimWidgetBase,
        MusicControlPanelView.OnMusicControlListener{
    private static final String TAG = "SteepTripleDoubleWidgetView";
    /**
     * 动画刷新
     */
    private final static int MESSAGE_UPDATE_MUSIC_ANIMATION = 1;
    /**
     * Lock and unlock are always posted as a pair: lock at once and unlock 500 ms later (1000 and
     * 1100 ms after an app-list click), so the effect view stays frozen across that window.
     */
    private final static int MESSAGE_LOCK_EFFECT_VIEW = 2;
    private final static int MESSAGE_UNLOCK_EFFECT_VIEW = 3;
    /**
     * Posted 300 ms after onInactive; it closes the app selection view and redraws both text
     * views.
     */
    private final static int MESSAGE_REFRESH_CONTROL_VIEW = 4;
    /**
     * Posted 400 ms after the open-app-edit broadcast arrives; it only closes the app selection
     * view.
     */
    private final static int MESSAGE_DISMISS_MUSIC_CONTROL_VIEW = 5;

    private Context mContext;
    /**
     * Stays null until the first attach, which is why most callers check it before posting
     * messages.
     */
    private MusicWidgetHandler mHandler = null;
    /**
     * Set only by onActive and onInactive; the audio-level loop runs and text changes animate only
     * while it is true.
     */
    private boolean widgetActive = false;
    /**
     * True right after attach so that the first text updates skip animation. It is cleared when an
     * artist change is applied without animation, or on a touch-down on touchView while the app
     * list is hidden.
     */
    private boolean isToAttached = false;
    /**
     * Set by the previous/next clicks and consumed by the next onPlayStateChanged whose state is
     * not 0, which then announces the new track text.
     */
    private boolean isNextTalkBack, isPrevTalkBack;
    /**
     * The default is replaced on attach and whenever the manager reports onPlayControlChanged or
     * onUnbind; it is passed to manager init, the player launcher and the app-name lookup.
     */
    private int playControlType = 3;
    private String packageName = "com.android.bbkmusic";
    /**
     * Stays -1 until the first onPlayStateChanged. Throughout this class a state of 2 or more
     * counts as playing, and 0 suppresses the track announcement.
     */
    private int playState = -1;
    /**
     * Starts as "" so that the first non-empty song info counts as a change and gets applied.
     */
    private String trackName = "";
    private String artistName = "";
    private MusicAnimTextView trackNameText;
    private MusicAnimTextView artistNameText;
    /**
     * Direction flag passed to the animated setText calls. It is true by default, set false by a
     * previous click, and reset to true after each song-info callback.
     */
    private boolean isNextClicked = true;
    private MusicEffectView musicEffectView;
    private MusicControlPanelView musicControlPanelView;
    private SteepMusicStyleData.StyleData musicStyleData = null;
    private ContentObserver mMusicStyleObserver = null;
    /**
     * Counts ticks of the audio-level loop; the loop stops rescheduling after tick 580, which at
     * 34 ms per tick is roughly 580 × 34 = 19,720 ms, about 20 s. Play/pause, previous, next and
     * onActive reset it to 0.
     */
    private int updateAudioLevelCount = 0;
    /**
     * Stays -1 until updateWidgetId runs; it is sent in the horizontal-slip command bundle.
     */
    private int widgetId = -1;
    /**
     * Both this and mOnCommandMethod are found on attach, and supportLauncherSlip sends nothing
     * unless both are non-null.
     */
    private AppWidgetHostView mAppWidgetHostView;
    private Method mOnCommandMethod;
    private RelativeLayout musicWidgetBackground;
    private View touchView;
    private AnimImageView showCardView;
    private RelativeLayout showCardLayout;

    /**
     * 是否需要打开应用选择界面
     */
    private boolean isMusicOpen = false;

    public SteepTripleDoubleWidgetView(Context context) {
        this(context, null);
    }

    public SteepTripleDoubleWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SteepTripleDoubleWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The super call and mContext each get their own density context, and the layout is inflated
     * with mContext. Views are wired to this class as click, touch and control listeners, and the
     * style is read once from settings here; later style changes arrive through the observer
     * registered on attach.
     */
    public SteepTripleDoubleWidgetView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(DisplayUtils.createDensityContext(context), attrs, defStyle, defStyleRes);
        mContext = DisplayUtils.createDensityContext(context);
        LayoutInflater.from(mContext).inflate(R.layout.view_steep_triple_double_widget,this);
        musicWidgetBackground = findViewById(R.id.music_widget_background);
        trackNameText = findViewById(R.id.track_name);
        trackNameText.init(false);
        trackNameText.setHanyiVarTypeFace(80);
        trackNameText.setOnClickListener(this);
        artistNameText = findViewById(R.id.artist_name);
        artistNameText.init(false);
        artistNameText.setHanyiVarTypeFace(55);
        artistNameText.setOnClickListener(this);
        musicControlPanelView = findViewById(R.id.music_control_panel);
        musicControlPanelView.initView(2, true, true, false, false);
        musicControlPanelView.setTouchListener(null);
        musicControlPanelView.setOnMusicControlListener(this);
        musicEffectView = findViewById(R.id.music_effect_view);
        musicEffectView.setAnimationScale(0.3f);
        musicEffectView.setLayoutRatios(0.3825f, 0.3825f, 0.8934f, 0.3562f);
        showCardView = findViewById(R.id.button_open_card);
        showCardView.setAllowAnim(false);
        showCardLayout = findViewById(R.id.layout_open_card);
        showCardLayout.setOnClickListener(this);
        // Gives screen readers a button role description and a labelled click action for the
        // open-card layout, through the node's extras bundle and an added ACTION_CLICK action.
        showCardLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                Bundle accessibilityNodeInfoBundle = info.getExtras();
                accessibilityNodeInfoBundle.putCharSequence("AccessibilityNodeInfo.roleDescription",
                        getResources().getString(R.string.text_description_button));
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
                        AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(),
                        getResources().getString(R.string.text_description_open_card_tip)));
            }
        });
        // artistName is still "" at this point, so the artist view starts hidden from
        // accessibility; onSongInfoChanged repeats this check whenever the artist changes.
        if (StringUtils.isEmpty(artistName)) {
            artistNameText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            artistNameText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        touchView = findViewById(R.id.touch_view);
        // The listener returns false, so touches on touchView still reach the normal handling
        // after the slip request.
        touchView.setOnTouchListener(slipTouchListener);
        setMusicStyleData(DeviceSettingsUtils.getSettingsStyleData(mContext));
    }

    /**
     * A touch-down anywhere on the root asks the launcher to let this widget take horizontal
     * swipes, then the event is handled as usual.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.debug(TAG, "root event:" + event.getAction());
            supportLauncherSlip();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Builds a bundle with the widget id, the intercept flag and the flattened provider component,
     * then calls the host's reflected extra-command method with command 200. It does nothing
     * before attach has found both the host and the method, and any exception from invoke is only
     * logged.
     */
    private void supportLauncherSlip() {
        // 通过launcher宿主的扩展命令告知本小部件拦截横向滑动
        Bundle extras = new Bundle();
        extras.putInt("widgetId", widgetId);
        extras.putBoolean("horizontal_intercepted", true);
        extras.putString("provider", new ComponentName("com.vivo.musicwidgetmix", "com.vivo.musicwidgetmix.widget.MusicSteepTripleDoubleWidgetProvider").flattenToString());
        if (mAppWidgetHostView != null && mOnCommandMethod != null) {
            try {
                mOnCommandMethod.invoke(mAppWidgetHostView, 200, extras);
            } catch (Exception e) {
                LogUtils.debug(TAG, "supportLauncherSlip error:", e);
            }
        }
    }

    /**
     * Sends the same slip request for touches on touchView, but not while the app list is shown.
     * It also clears isToAttached so that later text updates can animate.
     */
    private OnTouchListener slipTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && !musicControlPanelView.isAppListVisible()) {
                isToAttached = false;
                LogUtils.debug(TAG, "control view event:" + event.getAction());
                supportLauncherSlip();
            }
            return false;
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.debug(TAG, "==onAttachedToWindow==");
        try {
            // Walks up the parent chain to the first AppWidgetHostView. If getMethod throws, the
            // host reference is already set but the method stays null, so supportLauncherSlip
            // still does nothing.
            ViewParent parent = getParent();
            while (parent != null) {
                LogUtils.debug(TAG, "parent " + parent + "; " + parent.getClass());
                if (parent instanceof  AppWidgetHostView) {
                    mAppWidgetHostView = (AppWidgetHostView) parent;
                    mOnCommandMethod = mAppWidgetHostView.getClass()
                            .getMethod("onCommandToLauncherExtra", int.class, Bundle.class);
                    LogUtils.debug(TAG, "find hostview parent " + parent + "; " + parent.getClass() + "; find method  " + mOnCommandMethod);
                    break;
                } else {
                    parent = parent.getParent();
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "e " + e.getMessage(), e);
        }
        // The receiver handles only these three actions; see mRefreshReceiver for what each one
        // does.
        IntentFilter filter = new IntentFilter();
        filter.addAction("vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND");
        filter.addAction("vivo.intent.action.MUSIC_WIDGET_PACKAGE_REMOVE");
        filter.addAction("vivo.intent.action.MUSIC_OPEN_APP_EDIT_ACTIVITY");
        mContext.registerReceiver(mRefreshReceiver, filter);
        // A new handler is created on every attach. The observer below is built on it, so style
        // changes are delivered on the main thread.
        mHandler = new MusicWidgetHandler(this, Looper.getMainLooper());
        isToAttached = true;
        mMusicStyleObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                LogUtils.debug(TAG, "mMusicStyleObserver onChange");
                setMusicStyleData(DeviceSettingsUtils.getSettingsStyleData(mContext));
            }
        };

        // Passing true also reports changes to URIs below this settings key.
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(
                        "musicwidgetmix_steep_style_data"), true,
                mMusicStyleObserver);
        // Restores the last controlled player, falling back to the default package when none is
        // stored.
        packageName = AppUtils.getLastPlayControlPkg(mContext);
        if (packageName == null) {
            packageName = "com.android.bbkmusic";
        }
        playControlType = AppUtils.getPlayControlType(mContext);
        // Init runs before addListener so the manager is set up with this widget's control type
        // and package before callbacks start to update the views.
        MusicWidgetManager.getInstance().init(mContext, playControlType, packageName);
        MusicWidgetManager.getInstance().addListener(aidlListener);
        // One-shot drag animation on the open-card button plus an attach broadcast, run 1 s after
        // attach on the current thread's looper.
        if(showCardView!=null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug(TAG, "doDragAnim isUEIPOpen = " + DeviceSettingsUtils.isUserExperienceImproveOn(mContext));
                    showCardView.doDragAnim();
                    DataCollectUtils.sendAttachDeskBroadcast(mContext, "comp_2*3c");
                }
            }, 1000);
        }
    }

    /**
     * Undoes the attach steps. The receiver unregister is wrapped because it throws if the
     * receiver is not registered, and clearing every handler message stops the audio loop and any
     * pending lock, unlock or dismiss.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.debug(TAG, "==onDetachedFromWindow==");
        mContext.getContentResolver().unregisterContentObserver(mMusicStyleObserver);
        try {
            mContext.unregisterReceiver(mRefreshReceiver);
        } catch (Exception e) {
            LogUtils.debug(TAG, "unregisterReceiver error");
        }
        mHandler.removeCallbacksAndMessages(null);
        MusicWidgetManager.getInstance().removeListener(aidlListener);
        MusicWidgetManager.getInstance().stopMusicService(mContext);
        if (trackNameText != null) {
            trackNameText.releaseView();
        }
        if (artistNameText != null) {
            artistNameText.releaseView();
        }
        mAppWidgetHostView = null;
    }

    /**
     * The app layout is reset only when both the old and new styles exist and their button sizes
     * differ, so the constructor's first call never resets it. The colors go through
     * Color.parseColor, which throws IllegalArgumentException on a string it cannot parse. Dark
     * mode gives white text and light mode black, and the open-card icon is always tinted white.
     */
    private void setMusicStyleData(SteepMusicStyleData.StyleData styleData) {
        boolean reInitAppView = false;
        if(styleData!=null && musicStyleData!=null && musicStyleData.getButtonSize()!=styleData.getButtonSize()) {
            reInitAppView = true;
        }
        musicStyleData = styleData;
        if(musicEffectView!=null) {
            SteepMusicStyleData.MusicStyleColor color = MusicStyleColorHolder.getColor(musicStyleData);
            musicEffectView.animateColors(Color.parseColor(color.getLeftColor()),
                    Color.parseColor(color.getRightColor()), Color.parseColor(color.getInterColor(musicStyleData.isDarkMode())));
        }
        if (musicWidgetBackground != null) {
            musicWidgetBackground.setBackgroundResource(DisplayUtils.getSteepViewBackgroundRes(musicStyleData.isDarkMode()));
        }
        if (trackNameText != null) {
            trackNameText.setTextColor(musicStyleData.isDarkMode() ? Color.WHITE : Color.BLACK);
        }
        if (artistNameText != null) {
            artistNameText.setTextColor(musicStyleData.isDarkMode() ? Color.WHITE : Color.BLACK);
        }
        if (musicControlPanelView != null) {
            musicControlPanelView.setMusicStyleData(musicStyleData);
            if(reInitAppView) {
                musicControlPanelView.resetAppLayout();
            }
        }
        if (showCardView != null) {
            DrawableUtils.setVectorImageTint(mContext, Color.WHITE, R.drawable.ic_widget_show_card_round, showCardView);
        }
    }

    /**
     * Hands each message to the view's own handleMessage, and only when the view t it receives is
     * non-null.
     */
    private static class MusicWidgetHandler extends WeakHandler<SteepTripleDoubleWidgetView>{

        MusicWidgetHandler(SteepTripleDoubleWidgetView t, Looper mainLooper) {
            super(t, mainLooper);
        }

        @Override
        protected void handleMessage(Message msg, SteepTripleDoubleWidgetView t) {
            super.handleMessage(msg, t);
            if (t != null) {
                t.handleMessage(msg);
            }
        }
    }

    private void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MESSAGE_UPDATE_MUSIC_ANIMATION:
                // Removing pending ticks first keeps at most one loop message in the queue, even
                // when several callers restart the loop.
                mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
                if(widgetActive) {
                    // Each active tick samples the manager's audio level into the effect view and
                    // posts the next tick 34 ms later. For example, tick 580 still samples, but
                    // tick 581 neither samples nor reschedules, so the loop ends until a click or
                    // onActive resets the counter.
                    updateAudioLevelCount++;
                    if(updateAudioLevelCount<=580) {
                        if (musicEffectView != null) {
                            musicEffectView.setAudioLevel(MusicWidgetManager.getInstance().getAudioLevel(mContext));
                        }
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_MUSIC_ANIMATION,
                                    34);
                        }
                    }
                }
                // The texts are redrawn on every tick, including ticks that arrive after the
                // widget went inactive or the loop ran out.
                trackNameText.invalidate();
                artistNameText.invalidate();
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
            // Both dismiss paths call dismissAppSelectView(false); this one also redraws the
            // texts.
            case MESSAGE_REFRESH_CONTROL_VIEW:
                LogUtils.debug(TAG, "MESSAGE_REFRESH_CONTROL_VIEW");
                if(musicControlPanelView!=null){
                    musicControlPanelView.dismissAppSelectView(false);
                }
                trackNameText.invalidate();
                artistNameText.invalidate();
                break;
            case MESSAGE_DISMISS_MUSIC_CONTROL_VIEW:
                LogUtils.debug(TAG, "MESSAGE_DISMISS_MUSIC_CONTROL_VIEW");
                if(musicControlPanelView!=null){
                    musicControlPanelView.dismissAppSelectView(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The open-card layout asks the manager to show the music card with the source tag and an
     * empty Rect as location. Either text view opens the player with the current control type,
     * package and play state. Both paths then close the app selection view.
     */
    @Override
    public void onClick(View v) {
        if(v==null) return;
        switch(v.getId()) {
            case R.id.layout_open_card:
                Bundle options = new Bundle();
                options.putString("from", "comp_2*3c");
                options.putParcelable("locationArea", new Rect(0, 0,0,0));
                MusicWidgetManager.getInstance().showMusicCard(mContext, options);
                if(musicControlPanelView!=null){
                    musicControlPanelView.dismissAppSelectView(false);
                }
                break;
            case R.id.track_name:
            case R.id.artist_name:
                AppUtils.openMusicPlayer(mContext, "comp_2*3c",
                        "m_source", playControlType, packageName, playState);
                if(musicControlPanelView!=null){
                    musicControlPanelView.dismissAppSelectView(false);
                }
                break;
        }
    }

    public void onRelease() {
    }

    @Override
    public void onWidgetColorChange(String widgetColor, Bundle result) {

    }

    @Override
    public void onWidgetStateChange(int state, Bundle result) {

    }

    /**
     * Play or pause is chosen from the manager's isPlaying, not from the playState field. The
     * pending lock and unlock are removed first, so rapid taps leave a single unlock 500 ms after
     * the last tap.
     */
    @Override
    public void onPlayPauseClicked() {
        boolean isPlaying = MusicWidgetManager.getInstance().isPlaying();
        LogUtils.debug(TAG, "onPlayPauseClicked isPlaying = "+isPlaying);
        updateAudioLevelCount = 0;
        if (isPlaying) {
            MusicWidgetManager.getInstance().pause(mContext, "comp_2*3c");
        } else {
            MusicWidgetManager.getInstance().play(mContext, "comp_2*3c");
        }
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_LOCK_EFFECT_VIEW);
            mHandler.removeMessages(MESSAGE_UNLOCK_EFFECT_VIEW);
            mHandler.sendEmptyMessage(MESSAGE_LOCK_EFFECT_VIEW);
            mHandler.sendEmptyMessageDelayed(MESSAGE_UNLOCK_EFFECT_VIEW, 500);
        }
    }

    /**
     * When active and playing, the audio loop restarts at once and the effect view freezes for 500
     * ms before the manager skips back. When inactive, only the counter and direction are reset.
     * Both paths arm the previous-track announcement.
     */
    @Override
    public void onPlayPrevClicked() {
        LogUtils.debug(TAG, "onPlayPrevClicked");
        if(widgetActive) {
            updateAudioLevelCount = 0;
            if (mHandler != null && playState>= 2) {
                mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_ANIMATION);
            }
            isNextClicked = false;
            if (mHandler != null) {
                mHandler.removeMessages(MESSAGE_LOCK_EFFECT_VIEW);
                mHandler.removeMessages(MESSAGE_UNLOCK_EFFECT_VIEW);
                mHandler.sendEmptyMessage(MESSAGE_LOCK_EFFECT_VIEW);
                mHandler.sendEmptyMessageDelayed(MESSAGE_UNLOCK_EFFECT_VIEW, 500);
            }
            MusicWidgetManager.getInstance().playPrev(mContext, "comp_2*3c");
        } else {
            updateAudioLevelCount = 0;
            isNextClicked = false;
            MusicWidgetManager.getInstance().playPrev(mContext, "comp_2*3c");
        }
        isPrevTalkBack = true;
    }

    /**
     * Mirrors onPlayPrevClicked with the direction flag set true and the next-track announcement
     * armed.
     */
    @Override
    public void onPlayNextClicked() {
        LogUtils.debug(TAG, "onPlayNextClicked");
        if(widgetActive) {
            updateAudioLevelCount = 0;
            if (mHandler != null && playState>= 2) {
                mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_ANIMATION);
            }
            isNextClicked = true;
            if (mHandler != null) {
                mHandler.removeMessages(MESSAGE_LOCK_EFFECT_VIEW);
                mHandler.removeMessages(MESSAGE_UNLOCK_EFFECT_VIEW);
                mHandler.sendEmptyMessage(MESSAGE_LOCK_EFFECT_VIEW);
                mHandler.sendEmptyMessageDelayed(MESSAGE_UNLOCK_EFFECT_VIEW, 500);
            }
            MusicWidgetManager.getInstance().playNext(mContext, "comp_2*3c");
        } else {
            updateAudioLevelCount = 0;
            isNextClicked = true;
            MusicWidgetManager.getInstance().playNext(mContext, "comp_2*3c");
        }
        isNextTalkBack = true;
    }

    /**
     * The parameter hides the field, which is left unchanged here; the field is only updated by
     * onPlayControlChanged or onUnbind.
     */
    @Override
    public void onMusicAppSelected(int playControlType) {
        LogUtils.debug(TAG, "onMusicAppSelected");
        MusicWidgetManager.getInstance().switchPlayControl(mContext,
                "comp_2*3c", playControlType);

    }

    @Override
    public void onMusicSettingsClicked() {
        LogUtils.debug(TAG, "onMusicSettingsClicked");
        AppUtils.enterWidgetEdit(mContext, "comp_2*3c",
                "apk_sele");
    }

    /**
     * The select-view broadcast is sent only when isFirst is true. The effect view freezes 1000 ms
     * later and unfreezes at 1100 ms, a 100 ms freeze.
     */
    @Override
    public void onMusicAppClicked(boolean isFirst) {
        LogUtils.debug(TAG, "onMusicAppClicked");
        if(isFirst){
            DataCollectUtils.sendOpenSelectViewBroadcast(mContext, "comp_2*3c",
                    playControlType, playState);
        }
        if(mHandler != null){
            mHandler.removeMessages(MESSAGE_LOCK_EFFECT_VIEW);
            mHandler.removeMessages(MESSAGE_UNLOCK_EFFECT_VIEW);
            mHandler.sendEmptyMessageDelayed(MESSAGE_LOCK_EFFECT_VIEW, 1000);
            mHandler.sendEmptyMessageDelayed(MESSAGE_UNLOCK_EFFECT_VIEW, 1100);
        }
    }

    public void onCommandLauncherToWidget(int command, Bundle extras) {

    }

    @Override
    public void onCommandToWidgetExtra(int command, Bundle extras) {

    }

    /**
     * Restarts the audio loop only when the last reported state is playing (2 or more) and the
     * handler exists; otherwise it just redraws the texts. An app-list reopen deferred by the
     * open-app-edit broadcast is carried out here.
     */
    public void onActive(int width, int height) {
        LogUtils.debug(TAG, "==onActive==");
        widgetActive = true;
        updateAudioLevelCount = 0;
        if (mHandler != null && playState>= 2) {
            mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
            mHandler.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_ANIMATION);
        } else {
            trackNameText.invalidate();
            artistNameText.invalidate();
        }
        if(isMusicOpen){
            isMusicOpen = false;
            if(musicControlPanelView!=null){
                musicControlPanelView.showAppSelectView();
            }
        }
    }

    /**
     * Stops the audio loop and closes the app selection view 300 ms later. Before the first attach
     * there is no handler, so it only redraws the texts.
     */
    public void onInactive(int reason) {
        LogUtils.debug(TAG, "==onInactive==");
        widgetActive = false;
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
            mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_CONTROL_VIEW, 300);
        } else {
            trackNameText.invalidate();
            artistNameText.invalidate();
        }
        isMusicOpen = false;
    }
    /**
     * Returns one deep shortcut, id 1, labelled with the edit-setting string, which opens the edit
     * activity with its action and a JSON value holding the source tag and "press" as expType. A
     * JSONException from put is only logged, and the shortcut is still built from whatever the
     * object holds.
     */
    @Override
    public String getWidgetDeepShortcutsData() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("source", "comp_2*3c");
            jo.put("expType", "press");
        } catch (JSONException e) {
            LogUtils.debug(TAG, "getWidgetDeepShortcutsData error:", e);
        }

        WidgetDeepShortcutInfo info = new WidgetDeepShortcutInfo.Builder(1,
                mContext.getResources().getString(R.string.main_setting_goto_edit))
                .setComponentName(new ComponentName("com.vivo.musicwidgetmix",
                        "com.vivo.musicwidgetmix.activity.WidgetAppEditActivity"))
                .setAction("com.vivo.musicwidgetmix.WidgetAppEdit")
                .setValue(jo.toString())
                .build();
        ArrayList<WidgetDeepShortcutInfo> list = new ArrayList<>();
        list.add(info);
        return WidgetDeepShortcutsUtils.buildDeepShortcut(list);
    }

    @Override
    public void updateWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    /**
     * Receives the manager's service and playback events; each one rewrites the shared fields and
     * refreshes the matching views.
     */
    private MusicWidgetManager.MusicWidgetListener aidlListener = new MusicWidgetManager.MusicWidgetListener() {
        @Override
        public void onStartBind() {
            LogUtils.debug(TAG, "==onRebindService==");
            MusicWidgetManager.getInstance().startMusicService(mContext);
        }

        // Re-reads the stored control package and type and reinitialises the manager with them,
        // the same way attach does.
        @Override
        public void onUnbind() {
            LogUtils.debug(TAG, "==onRecheckInfo==");
            String packageName = AppUtils.getLastPlayControlPkg(mContext);
            int playControlType = AppUtils.getPlayControlType(mContext);
            SteepTripleDoubleWidgetView.this.packageName = packageName;
            SteepTripleDoubleWidgetView.this.playControlType = playControlType;
            MusicWidgetManager.getInstance().init(mContext, playControlType, packageName);
        }

        // Updates the fields and the panel's app info. The track view shows the app name when
        // there is no track name, and it animates only when active and not just attached.
        @Override
        public void onPlayControlChanged(int playType, String packageName) {
            LogUtils.debug(TAG, "==onMusicAppChanged==, isToAttached == " + isToAttached);
            SteepTripleDoubleWidgetView.this.playControlType = playType;
            SteepTripleDoubleWidgetView.this.packageName = packageName;
            if (musicControlPanelView != null) {
                musicControlPanelView.setMusicAppInfo(playType, packageName);
            }
            if (widgetActive && !isToAttached) {
                trackNameText.setText(TextUtils.isEmpty(trackName)
                                ? AppInfoUtils.getAppName(mContext, playType, packageName)
                                : trackName
                        , isNextClicked);
            } else {
                trackNameText.setTextNoAnim(TextUtils.isEmpty(trackName)
                        ? AppInfoUtils.getAppName(mContext, playType, packageName)
                        : trackName);
            }
        }

        // Any pending audio tick and lock/unlock are dropped and a fresh 500 ms freeze starts. The
        // loop restarts only when active and playing; otherwise it stays stopped.
        @Override
        public void onPlayStateChanged(int playState) {
            LogUtils.debug(TAG, "==onPlayStateChanged== playState = " + playState);
            SteepTripleDoubleWidgetView.this.playState = playState;
            if (mHandler != null) {
                mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
                mHandler.removeMessages(MESSAGE_LOCK_EFFECT_VIEW);
                mHandler.removeMessages(MESSAGE_UNLOCK_EFFECT_VIEW);
                mHandler.sendEmptyMessage(MESSAGE_LOCK_EFFECT_VIEW);
                mHandler.sendEmptyMessageDelayed(MESSAGE_UNLOCK_EFFECT_VIEW, 500);
            }
            if (widgetActive && playState >= 2) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_ANIMATION);
                }
            }
            musicControlPanelView.setIsPlaying(playState >= 2);
            // When the state is not 0, the current track text is announced for the pending click
            // direction, next taking precedence over previous, and each flag is cleared once used.
            if (musicControlPanelView != null && playState != 0) {
                if (isNextTalkBack) {
                    musicControlPanelView.setTalkBack(true, trackNameText.getText());
                    isNextTalkBack = false;
                } else if (isPrevTalkBack) {
                    musicControlPanelView.setTalkBack(false, trackNameText.getText());
                    isPrevTalkBack = false;
                }
            }
        }

        @Override
        public void onSongInfoChanged(String trackUri, String trackName,
                                      String artistName, int duration, int position) {
            LogUtils.debug(TAG, "==onMusicInfoChanged== trackName = " + trackName + ",artistName = " + artistName);
            // The track and artist are compared with equals on the stored values, which start as
            // "". A null name is compared safely and may be stored.
            if (!TextUtils.equals(SteepTripleDoubleWidgetView.this.trackName, trackName)) {
                SteepTripleDoubleWidgetView.this.trackName = trackName;
                // Animated only when active and past the first update after attach; otherwise the
                // text is set without animation, with the app name standing in for an empty track.
                if (widgetActive && !isToAttached) {
                    trackNameText.setText(TextUtils.isEmpty(trackName)
                                    ? AppInfoUtils.getAppName(mContext, playControlType, packageName)
                                    : trackName
                            , isNextClicked);
                } else {
                    trackNameText.setTextNoAnim(TextUtils.isEmpty(trackName)
                            ? AppInfoUtils.getAppName(mContext, playControlType, packageName)
                            : trackName);
                }
            }

            // The artist's accessibility importance follows whether the new name is empty, just as
            // in the constructor.
            if (!TextUtils.equals(SteepTripleDoubleWidgetView.this.artistName, artistName)) {
                SteepTripleDoubleWidgetView.this.artistName = artistName;
                if (StringUtils.isEmpty(artistName)) {
                    artistNameText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    artistNameText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (widgetActive && !isToAttached) {
                    artistNameText.setText(artistName, isNextClicked);
                } else {
                    // Only this branch clears isToAttached. For example, after attach the first
                    // new track and artist are both shown without animation, and the flag is
                    // cleared so later changes animate while active.
                    isToAttached = false;
                    artistNameText.setTextNoAnim(artistName);
                }
            }
            // Resetting here means a backward animation applies only to the song update that
            // immediately follows a previous click.
            isNextClicked = true;
        }

        @Override
        public void onServiceRelease() {
            LogUtils.debug(TAG, "==onServiceRelease==");
            MusicWidgetManager.getInstance().stopMusicServiceOnly(mContext);
        }
    };

    /**
     * The package-remove action clears the manager's listener state, and the service-bind action
     * starts binding. The open-app-edit action notes whether the app list was open, so onActive
     * can reopen it, and closes the list 400 ms later. Any exception inside is logged and dropped.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                if(action == null) return;
                LogUtils.debug(TAG, "receive action:" + action);
                switch (action) {
                    case "vivo.intent.action.MUSIC_WIDGET_PACKAGE_REMOVE":
                        MusicWidgetManager.getInstance().clearListenerState();
                        break;
                    case "vivo.intent.action.MUSIC_OPEN_APP_EDIT_ACTIVITY":
                        if (musicControlPanelView != null) {
                            if (musicControlPanelView.isAppListVisible()) {
                                isMusicOpen = true;
                            }
                            if (mHandler != null) {
                                mHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS_MUSIC_CONTROL_VIEW, 400);
                            }
                        }
                        break;
                    case "vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND":
                        MusicWidgetManager.getInstance().startBind();
                        break;
                }
            } catch (Exception e) {
                LogUtils.debug(TAG, "onReceive, error=", e);
            }
        }
    };
}
