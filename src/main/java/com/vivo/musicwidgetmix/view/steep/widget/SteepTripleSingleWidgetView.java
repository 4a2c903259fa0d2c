/*
 * Renders a one-by-three home-screen music widget with previous, play/pause and next buttons, a
 * Lottie control animation and a launcher icon that opens a music card. Every playback action goes
 * through the shared MusicWidgetManager singleton. The constructor inflates the layout, tints the
 * icons and applies the saved style colors. onAttachedToWindow then finds the hosting
 * AppWidgetHostView and registers a broadcast receiver, a settings observer and a manager
 * listener, and it builds the color animator; onDetachedFromWindow releases each of these.
 * Listener callbacks refresh the play icon, the prev/next icons and the track title, while style
 * changes cross-fade the left and right panel backgrounds.
 */
package com.vivo.musicwidgetmix.view.steep.widget;

import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHostView;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.airbnb.lottie.LottieAnimationView;
import com.evmerel.widget.common.IVivoWidgetBase;
import com.evmerel.widget.common.util.WidgetDeepShortcutInfo;
import com.evmerel.widget.common.util.WidgetDeepShortcutsUtils;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.MusicStyleColorHolder;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DeviceInfoUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.DrawableUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.ReflectUtils;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.view.AnimImageView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 1×3 音乐小组件
 */
@RemoteViews.RemoteView
public class SteepTripleSingleWidgetView extends RelativeLayout implements View.OnClickListener, IVivoWidgetBase {
    private static final String TAG = "SteepTripleSingleWidgetView";
    private Context mContext;
    private RelativeLayout mSteepLayout;
    private LinearLayout mLeftLayout;
    private LinearLayout mRightLayout;

    private AnimImageView mPreIv;
    private AnimImageView mPlayControlIv;
    private AnimImageView mNextIv;
    private AnimImageView mSteepLauncherIv;

    /**
     * Host view and its reflectively found command method, both located in onAttachedToWindow; the
     * song title is pushed to the host only when both are non-null.
     */
    private AppWidgetHostView mAppWidgetHostView;
    private Method mOnCommandMethod;
    private ViewHandler mHandler;
    private SteepMusicStyleData.StyleData mMusicStyleData = null;
    private ContentObserver mMusicStyleObserver = null;

    /**
     * Latest track name from the listener, announced to accessibility after a skip; it starts as
     * the default track name string.
     */
    private String mTrackName;

    /**
     * Player type and package passed to MusicWidgetManager.init; the defaults are replaced from
     * AppUtils on attach and by listener callbacks.
     */
    private int playControlType = 3;
    private String packageName = "com.android.bbkmusic";
    /**
     * Last state reported by onPlayStateChanged, -1 until the first report; it is forwarded when
     * command 50 opens the player.
     */
    private int playState = -1;

    private LottieAnimationView mPlayControlView;
    /**
     * Current frame window of the Lottie control animation; playLottieAnim advances it in steps of
     * 45 frames.
     */
    private int minFrame = 0;
    private int maxFrame = 45;

    /**
     * When set, the next onPlayStateChanged announces mTrackName from the matching button and then
     * clears the flag.
     */
    private boolean isNextTalkBack;
    private boolean isPrevTalkBack;
    private ValueAnimator colorChangeAnimator = null;

    /**
     * Start and end background colors for each panel; setMusicStyleData shifts each old end color
     * into the start slot before reading the new one.
     */
    private int leftStartColor;
    private int leftEndColor;
    private int rightStartColor;
    private int rightEndColor;

    /**
     * As-phone state of a foldable, recorded on attach and compared in onConfigurationChanged to
     * detect a change.
     */
    boolean isDeviceFoldPhone;
    /**
     * Id given by the host through updateWidgetId, sent back in the title bundle; it stays -1
     * until then.
     */
    private int widgetId = -1;
    /**
     * Holds the view weakly and forwards messages only while the view is still reachable; it also
     * serves as the ContentObserver's handler, so style changes arrive on the main looper.
     */
    private static class ViewHandler extends WeakHandler<SteepTripleSingleWidgetView> {
        ViewHandler(SteepTripleSingleWidgetView view, Looper looper) {
            super(view, looper);
        }

        @Override
        protected void handleMessage(Message msg, SteepTripleSingleWidgetView view) {
            super.handleMessage(msg, view);
            if (view != null) {
                view.handleMessage(msg);
            }
        }
    }

    private void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            default:
                break;
        }
    }

    public SteepTripleSingleWidgetView(Context context) {
        this(context, null);
    }

    public SteepTripleSingleWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SteepTripleSingleWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SteepTripleSingleWidgetView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The density-adjusted context is used both for the superclass and for mContext, so
        // inflation and resource lookups share the same density.
        super(DisplayUtils.createDensityContext(context), attrs, defStyleAttr, defStyleRes);
        mContext = DisplayUtils.createDensityContext(context);
        LayoutInflater.from(mContext).inflate(R.layout.view_steep_triple_single_widget, this);

        mSteepLayout = (RelativeLayout) findViewById(R.id.layout_steep_triple_single);
        mLeftLayout = (LinearLayout) findViewById(R.id.layout_left);
        mRightLayout = (LinearLayout) findViewById(R.id.layout_right);

        mPreIv = (AnimImageView) findViewById(R.id.iv_pre);
        mPreIv.setAllowAnim(false);
        mNextIv = (AnimImageView) findViewById(R.id.iv_next);
        mNextIv.setAllowAnim(false);
        mPlayControlIv = (AnimImageView) findViewById(R.id.iv_play_control);
        mPlayControlIv.setAllowAnim(false);
        mSteepLauncherIv = (AnimImageView) findViewById(R.id.iv_steep_launcher);
        mSteepLauncherIv.setAllowAnim(false);
        // Gives the launcher icon a button role description and a labelled click action for screen
        // readers.
        mSteepLauncherIv.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription",
                        getResources().getString(R.string.text_description_button));
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                        getResources().getString(R.string.text_description_open_card_tip)));
            }
        });
        mPlayControlView = (LottieAnimationView) findViewById(R.id.lottie_view_play_control);
        // Stretches the Lottie view on the layout that the DeviceSettingsUtils check matches;
        // otherwise the scale type set in the layout applies.
        if (DeviceSettingsUtils.isLayoutTwoOnOtherDevice(mContext, false, 5)) {
            mPlayControlView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        DrawableUtils.setVectorImageTint(mContext, Color.parseColor("#FFFFFF"),
                R.drawable.ic_control_normal_pre, mPreIv);
        DrawableUtils.setVectorImageTint(mContext, Color.parseColor("#FFFFFF"),
                R.drawable.ic_control_normal_next, mNextIv);
        DrawableUtils.setVectorImageTint(mContext, Color.parseColor("#FFFFFF"),
                R.drawable.ic_control_normal_play, mPlayControlIv);

        // Five views share this listener, and onClick branches on the view id.
        mPreIv.setOnClickListener(this);
        mNextIv.setOnClickListener(this);
        mPlayControlIv.setOnClickListener(this);
        mSteepLauncherIv.setOnClickListener(this);
        mPlayControlView.setOnClickListener(this);


        mPlayControlView.setAnimation(R.raw.control_widget_play_pause);
        // The animator is still null here, so the saved style colors go straight onto both panels
        // with no fade.
        setMusicStyleData(DeviceSettingsUtils.getSettingsStyleData(mContext));
        mTrackName = mContext.getString(R.string.default_track_name);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only when the desktop layout is 2 on a foldable, switching the Lottie scale type
        // when the as-phone state flips, for example from FIT_CENTER to FIT_XY when the device
        // becomes phone-like.
        int layout = DeviceSettingsUtils.getDesktopLayout(mContext, false, 5);
        if (layout == 2) {
            if (DeviceInfoUtils.isFoldable()) {
                boolean currentValue = DeviceInfoUtils.isAsPhone(mContext);
                if (isDeviceFoldPhone != currentValue) {
                    LogUtils.debug(TAG, "config changed fold and phone");
                    if (mPlayControlView != null) {
                        mPlayControlView.setScaleType(currentValue ? ImageView.ScaleType.FIT_XY
                                : ImageView.ScaleType.FIT_CENTER);
                    }
                    isDeviceFoldPhone = currentValue;
                }
            }
        }
    }

    /**
     * Swaps the icon and its content description together, so the accessibility label matches the
     * icon shown.
     */
    private void setIsPlaying(boolean isPlaying) {
        DrawableUtils.setVectorImageTint(mContext, Color.parseColor("#FFFFFF"),
                isPlaying ? R.drawable.ic_control_normal_pause : R.drawable.ic_control_normal_play, mPlayControlIv);
        mPlayControlIv.setContentDescription(isPlaying ? getResources().getString(R.string.text_description_pause) :
                getResources().getString(R.string.text_description_play));
    }

    /**
     * A null style is stored but changes no colors. Otherwise each panel fades from its previous
     * end color to the new one, or jumps straight to it when no animator exists.
     */
    private void setMusicStyleData(SteepMusicStyleData.StyleData styleData) {
        mMusicStyleData = styleData;
        if (mMusicStyleData == null) {
            return;
        }
        // 存储起当前左右的颜色值
        leftStartColor = leftEndColor;
        leftEndColor = Color.parseColor(MusicStyleColorHolder.getColor(mMusicStyleData).getLeftColor());
        rightStartColor = rightEndColor;
        rightEndColor = Color.parseColor(MusicStyleColorHolder.getColor(mMusicStyleData).getRightColor());
        LogUtils.debug(TAG, "leftStartColor:" + leftStartColor + ", leftEndColir:" + leftEndColor);
        LogUtils.debug(TAG, "rightStartColor:" + rightStartColor + ", rightEndColor:" + rightEndColor);

        // A running fade is cancelled first and then restarted from ratio 0 using the new start
        // and end pair.
        if (colorChangeAnimator != null) {
            if (colorChangeAnimator.isRunning()) {
                colorChangeAnimator.cancel();
            }
            colorChangeAnimator.start();
        } else {
            if (mLeftLayout != null) {
                mLeftLayout.setBackgroundColor(leftEndColor);
            }
            if (mRightLayout != null) {
                mRightLayout.setBackgroundColor(rightEndColor);
            }
        }
        if (mSteepLauncherIv != null) {
            DrawableUtils.setVectorImageTint(mContext, Color.WHITE,
                                    R.drawable.ic_widget_show_card_round, mSteepLauncherIv);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.debug(TAG, "==onAttachedToWindow==");
        // Walks up the parent chain until an AppWidgetHostView is found. If getMethod finds no
        // onCommandToLauncherExtra method, the exception is caught below, leaving the host view
        // set but the method null.
        try {
            ViewParent viewParent = getParent();
            while (viewParent != null) {
                LogUtils.debug(TAG, "parent " + viewParent + "; " + viewParent.getClass());
                if (viewParent instanceof AppWidgetHostView) {
                    mAppWidgetHostView = (AppWidgetHostView) viewParent;
                    mOnCommandMethod = mAppWidgetHostView.getClass().getMethod("onCommandToLauncherExtra",
                            int.class, Bundle.class);
                    LogUtils.debug(TAG, "find hostview parent " + viewParent + "; " + viewParent.getClass()
                            + "; find method  " + mOnCommandMethod);
                    break;
                }
                viewParent = viewParent.getParent();
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "e " + e.getMessage(), e);
        }
        isDeviceFoldPhone = DeviceInfoUtils.isAsPhone(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND");
        intentFilter.addAction("vivo.intent.action.MUSIC_WIDGET_PACKAGE_REMOVE");
        // Registered on every attach and unregistered in onDetachedFromWindow; the two actions
        // trigger a service bind or a listener state reset.
        mContext.registerReceiver(mRefreshReceiver, intentFilter);

        mHandler = new ViewHandler(this, Looper.getMainLooper());
        mMusicStyleObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                LogUtils.debug(TAG, "mMusicStyleObserver onChange");
                setMusicStyleData(DeviceSettingsUtils.getSettingsStyleData(mContext));
            }
        };
        // Passing true also reports changes to descendant URIs; each change re-reads the style and
        // starts the fade.
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("musicwidgetmix_steep_style_data"),
                true, mMusicStyleObserver);
        // Fades over 167 ms with an ease-in-out curve. For example, at ratio 0.5 each panel shows
        // DisplayUtils.blendColor halfway between its start and end colors.
        colorChangeAnimator = ValueAnimator.ofFloat(0f, 1f);
        colorChangeAnimator.setDuration(167);
        colorChangeAnimator.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f));
        colorChangeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();
                if (mLeftLayout != null) {
                    mLeftLayout.setBackgroundColor(DisplayUtils.blendColor(leftStartColor, leftEndColor, ratio));
                }
                if (mRightLayout != null) {
                    mRightLayout.setBackgroundColor(DisplayUtils.blendColor(rightStartColor, rightEndColor, ratio));
                }
            }
        });
        // A null saved package falls back to the default player package before the manager is
        // initialised.
        packageName = AppUtils.getLastPlayControlPkg(mContext);
        if (packageName == null) {
            packageName = "com.android.bbkmusic";
        }
        playControlType = AppUtils.getPlayControlType(mContext);
        MusicWidgetManager.getInstance().init(mContext, playControlType, packageName);
        // The listener added here is removed in onDetachedFromWindow, so callbacks stop once the
        // view leaves the window.
        MusicWidgetManager.getInstance().addListener(aidlListener);
        if (mSteepLauncherIv != null) {
            // After one second the launcher icon runs its drag animation and the attach broadcast
            // is sent with the widget's source tag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug(TAG, "doDragAnim isUEIPOpen = " +
                            DeviceSettingsUtils.isUserExperienceImproveOn(mContext));
                    mSteepLauncherIv.doDragAnim();
                    DataCollectUtils.sendAttachDeskBroadcast(mContext, "comp_1*3c");
                }
            }, 1000);
        }
    }

    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and null actions are ignored, and any exception from the manager is
            // logged instead of reaching the broadcast dispatcher.
            try {
                if (intent != null && intent.getAction() != null) {
                    LogUtils.debug(TAG, "receive action:" + intent.getAction());
                    switch (intent.getAction()) {
                        case "vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND":
                            MusicWidgetManager.getInstance().startBind();
                            break;

                        case "vivo.intent.action.MUSIC_WIDGET_PACKAGE_REMOVE":
                            MusicWidgetManager.getInstance().clearListenerState();
                            break;
                    }
                }
            } catch (Exception e) {
                LogUtils.debug(TAG, "onReceive, error:", e);
            }
        }
    };

    /**
     * Receives service and playback events from MusicWidgetManager and keeps packageName,
     * playControlType, playState and mTrackName in step with them.
     */
    private MusicWidgetManager.MusicWidgetListener aidlListener = new MusicWidgetManager.MusicWidgetListener() {
        @Override
        public void onStartBind() {
            LogUtils.debug(TAG, "==onRebindService==");
            MusicWidgetManager.getInstance().startMusicService(mContext);
        }

        @Override
        public void onUnbind() {
            LogUtils.debug(TAG, "==onRecheckInfo==");
            // Reloads the saved player choice and re-initialises the manager with it, replacing
            // whatever a listener callback set earlier.
            String lastPkgName = AppUtils.getLastPlayControlPkg(mContext);
            int lastType = AppUtils.getPlayControlType(mContext);

            packageName = lastPkgName;
            playControlType = lastType;
            MusicWidgetManager.getInstance().init(mContext, playControlType, packageName);
        }

        @Override
        public void onPlayControlChanged(int type, String pkgName) {
            LogUtils.debug(TAG, "==onMusicAppChanged==");
            playControlType = type;
            packageName = pkgName;
            // The new package decides whether prev/next show seek or skip icons.
            refreshPrevNextView();
        }

        @Override
        public void onPlayStateChanged(int playstate) {
            LogUtils.debug(TAG, "==onPlayStateChanged==");
            playState = playstate;
            // States of 2 and above count as playing: 1 shows the play icon, and 2 shows the pause
            // icon.
            setIsPlaying(playState >= 2);
            // Because of the else-if, at most one announcement is made per state change, and the
            // next-button flag wins if both are set.
            if (isNextTalkBack) {
                if (mNextIv != null) {
                    mNextIv.announceForAccessibility(mTrackName);
                }
                isNextTalkBack = false;
            } else if (isPrevTalkBack) {
                if (mPreIv != null) {
                    mPreIv.announceForAccessibility(mTrackName);
                }
                isPrevTalkBack = false;
            }
        }

        @Override
        public void onSongInfoChanged(String package_name, String track_name, String album_name,
                                      int duration, int position) {
            LogUtils.debug(TAG, "==onMusicInfoChanged==");
            mTrackName = track_name;
            if (mAppWidgetHostView != null && mOnCommandMethod != null) {
                Bundle data = new Bundle();
                String name = mContext.getString(R.string.default_track_name);
                // Empty names fall back to the default title. Longer names keep their first 10
                // characters plus an ellipsis, so a 12-character name becomes 10 characters
                // followed by "…".
                if (!TextUtils.isEmpty(track_name)) {
                    name = track_name;
                    if (name.length() > 10) {
                        name = name.substring(0, 10) + "\u2026";
                    }
                }
                data.putString("title", name);
                data.putString("provider", "com.vivo.musicwidgetmix/"
                        + "com.vivo.musicwidgetmix.widget.MusicSteepTripleSingleWidgetProvider");
                data.putInt("widgetId", widgetId);
                // Sends command 30 with the title, provider component and widget id to the host
                // through reflection.
                ReflectUtils.invokeMethod(mAppWidgetHostView, mOnCommandMethod,
                        Integer.valueOf(30), data);
            }
        }

        @Override
        public void onServiceRelease() {
            LogUtils.debug(TAG, "==onServiceRelease==");
            MusicWidgetManager.getInstance().stopMusicServiceOnly(mContext);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.debug(TAG, "==onDetachedFromWindow==");
        // Each registration made in onAttachedToWindow is released here; the receiver unregister
        // is wrapped because it throws when the receiver is not registered.
        mContext.getContentResolver().unregisterContentObserver(mMusicStyleObserver);
        try {
            mContext.unregisterReceiver(mRefreshReceiver);
        } catch (Exception e) {
            LogUtils.debug(TAG, "unregisterReceiver error");
        }
        if (colorChangeAnimator != null) {
            colorChangeAnimator.cancel();
            // With the animator nulled, later style changes paint the panels directly until the
            // view is attached again.
            colorChangeAnimator = null;
        }
        MusicWidgetManager.getInstance().removeListener(aidlListener);
        // Stops the music service as well as removing the listener, so a later attach
        // re-initialises the manager from scratch.
        MusicWidgetManager.getInstance().stopMusicService(mContext);
        mAppWidgetHostView = null;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_pre:
                MusicWidgetManager.getInstance().playPrev(mContext, "comp_1*3c");
                playLottieAnim();
                break;

            case R.id.iv_next:
                MusicWidgetManager.getInstance().playNext(mContext, "comp_1*3c");
                playLottieAnim();
                break;

            case R.id.iv_play_control:
                // The branch uses the manager's own playing flag, not the locally cached
                // playState.
                if (MusicWidgetManager.getInstance().isPlaying()) {
                    MusicWidgetManager.getInstance().pause(mContext, "comp_1*3c");
                } else {
                    MusicWidgetManager.getInstance().play(mContext, "comp_1*3c");
                }
                // Each prev, next or play/pause tap plays the next 45-frame segment of the control
                // animation.
                playLottieAnim();
                break;

            case R.id.iv_steep_launcher:
                Bundle bundle = new Bundle();
                bundle.putString("from", "comp_1*3c");
                // The card request carries the source tag and an empty Rect as its location area.
                bundle.putParcelable("locationArea", new Rect(0, 0, 0, 0));
                MusicWidgetManager.getInstance().showMusicCard(mContext, bundle);
                break;

            default:
                break;
        }
    }

    private void refreshPrevNextView() {
        // Podcast packages get seek-backward and seek-forward icons and labels; all other packages
        // get previous and next.
        boolean isPodcast = AppUtils.isPodcastPackage(packageName);
        DrawableUtils.setVectorImageTint(mContext, Color.parseColor("#FFFFFF"),
                isPodcast ? R.drawable.ic_seek_backward : R.drawable.ic_control_normal_pre, mPreIv);
        DrawableUtils.setVectorImageTint(mContext, Color.parseColor("#FFFFFF"),
                isPodcast ? R.drawable.ic_seek_forward : R.drawable.ic_control_normal_next, mNextIv);
        mPreIv.setContentDescription(isPodcast ? getResources().getString(R.string.text_description_rewind) :
                getResources().getString(R.string.text_description_prev));
        mNextIv.setContentDescription(isPodcast ? getResources().getString(R.string.text_description_fast_forward) :
                getResources().getString(R.string.text_description_next));
    }

    private void playLottieAnim() {
        // Plays the current window and then advances it: 0–45, 45–90, 90–135, 135–180. After the
        // 135–180 segment plays, maxFrame equals 180, so the window resets to 0–45 and the cycle
        // repeats.
        mPlayControlView.setMinAndMaxFrame(minFrame, maxFrame);
        mPlayControlView.playAnimation();
        if (maxFrame == 180) {
            minFrame = 0;
            maxFrame = 45;
        } else {
            minFrame += 45;
            maxFrame += 45;
        }
    }

    @Override
    public void updateWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    @Override
    public void onWidgetStateChange(int state, Bundle extras) {
        // Only states 10 and 11 are recognised, and both are only logged.
        if (state == 10) {
            LogUtils.debug(TAG, "==onActive==");
        } else if (state == 11) {
            LogUtils.debug(TAG, "==onInactive==");
        }
    }

    @Override
    public void onWidgetColorChange(String colorName, Bundle extras) {

    }

    @Override
    public void onCommandToWidgetExtra(int cmd, Bundle extras) {
        LogUtils.debug(TAG, "==onCommandToWidgetExtra==" + cmd);
        switch (cmd) {
            // Command 50 opens the music player with the current player type, package and last
            // play state; other commands are ignored.
            case 50:
                AppUtils.openMusicPlayer(mContext, "comp_1*3c",
                        "bottom_text", playControlType, packageName, playState);
                break;

            default:
                break;
        }
    }

    @Override
    public String getWidgetDeepShortcutsData() {
        // A JSON failure is only logged, so the shortcut may carry an incomplete value object.
        JSONObject valueObj = new JSONObject();
        try {
            valueObj.put("source", "comp_1*3c");
            valueObj.put("expType", "press");
        } catch (JSONException e) {
            LogUtils.debug(TAG, "getWidgetDeepShortcutsData:e=", e);
        }
        // Builds one shortcut with id 1, labelled with the edit-settings string, that launches the
        // widget edit activity with the JSON value.
        WidgetDeepShortcutInfo info = new WidgetDeepShortcutInfo.Builder(
                1,
                mContext.getResources().getString(R.string.main_setting_goto_edit))
                .setComponentName(new ComponentName("com.vivo.musicwidgetmix",
                        "com.vivo.musicwidgetmix.activity.WidgetAppEditActivity"))
                .setAction("com.vivo.musicwidgetmix.WidgetAppEdit")
                .setValue(valueObj.toString())
                .build();
        ArrayList<WidgetDeepShortcutInfo> infos = new ArrayList<>();
        infos.add(info);
        // The one-element list is serialized by WidgetDeepShortcutsUtils into the string returned
        // to the host.
        return WidgetDeepShortcutsUtils.buildDeepShortcut(infos);
    }
}
