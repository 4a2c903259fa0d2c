/*
 * Connects a keyguard host to the music widget views. The host builds it with a plugin context,
 * its own context and a callback, then asks for a widget view. After that it passes keyguard,
 * screen, drag, colour and user events to whichever view is live. It holds at most one V1 card
 * inside a swipe container, one V2 card and one flip float view, and records the kind last
 * requested in lockType. State flows back the other way: play and active flags are kept in fields
 * and reported through the callback, in the form chosen by the version set in initVersion.
 */
package com.vivo.musicwidgetmix.remote;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.event.exception.MusicWidgetUncaughtExceptionHandler;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.DeviceInfoUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.UserUtils;
import com.vivo.musicwidgetmix.view.MusicSwipeView;
import com.vivo.musicwidgetmix.view.steep.MusicControlPanelView;
import com.vivo.musicwidgetmix.view.steep.lockview.LockScreenMusicWidgetV1;
import com.vivo.musicwidgetmix.view.steep.lockview.LockScreenMusicWidgetV2;
import com.vivo.musicwidgetmix.view.steep.xfilp.LockFlipMusicFloatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the swipe container's listener, so the container calls back into onSwiping,
 * ifChildCanBeDragged, onUpdateAlphaFromOffset, onNotifyLockScreenSwipeEvent and onDismissCallback
 * while the V1 card is shown.
 */
public class KeyguardMusicRemoteManager implements MusicSwipeView.SwipeListener {

    private static final String TAG = "KeyguardMusicRemoteManager";
    //初始状态
    private static final int STATE_ACTIVE = 1;
    //暂停状态
    private static final int STATE_SILENT = 2;
    //开始列表滑动
    private static final int DRAG_STATE_START = 1;
    //结束列表滑动
    private static final int DRAG_STATE_CANCEL = 0;
    /**
     * These three strings are the keys of the map built by getWidgetLayoutDimens, so the host must
     * look values up under exactly these names.
     */
    private static final String WIDGET_WIDTH_NAME = "lockscreen_music_widget_width";
    private static final String WIDGET_HEIGHT_NAME = "lockscreen_music_widget_height";
    private static final String BTN_BOTTOM_NAME = "lockscreen_music_widget_button_margin_bottom";
    private static final String BTN_ID_NAME = "widget_btn_panel_id";
    /**
     * Type strings accepted by requestActive: the first goes to the play panel, the second to the
     * card list; any other string is ignored.
     */
    private static final String V2_INTENT_PLAY = "1001";
    private static final String V2_INTENT_LIST = "1002";
    private static final int TYPE_OS1 = 1;
    private static final int TYPE_OS2 = 2;
    private static final int TYPE_OS3 = 3;

    private Context mContext;
    private Context mKeyguardContext;
    private IKeyguardMusicCallback mCallback;
    private LockScreenMusicWidgetV1 mLockScreenMusicWidgetV1;
    private LockScreenMusicWidgetV2 mLockScreenMusicWidgetV2;
    /**
     * Stays -1 until a widget is requested; afterwards it is 1 for the V1 swipe card, 2 for the V2
     * card and 3 for the flip float view, and most event forwarding branches on it.
     */
    private int lockType = -1;

    /**
     * Selects the callback form: 0 reports only playing, 1 and 2 report active and playing, and
     * any other value makes the reporting methods send nothing.
     */
    private int lockInterfaceVersion = 0;

    /**
     * Main widget state last stored, re-sent by requestState and onPanelListShow without being
     * recomputed.
     */
    private boolean isActive = false;
    private boolean isPlaying = false;
    /**
     * Fingerprint sensor type read once in the constructor and compared in isBigFinger; it stays 0
     * with the no-argument constructor.
     */
    private int fingerPrintType = 0;

    /**
     * Float view state, kept apart from the main widget flags and reported through its own
     * callback.
     */
    private boolean isFloatActive = false;
    private boolean isFloatPlaying = false;

    private MusicSwipeView mSwipeView;
    private ImageView mSettingBtn;
    private RelativeLayout mSwipeBg;

    private LockFlipMusicFloatView mLockFlipMusicFloatView;

    public KeyguardMusicRemoteManager() {
        // No keyguard context is known here, so the sensor type keeps its default (0).
    }

    /**
     * The plugin context inflates layouts and reads resources and settings, while the keyguard
     * context goes to the views and the crash handler; the handler is set up before anything else
     * can fail.
     */
    public KeyguardMusicRemoteManager(Context pluginContext, Context context, IKeyguardMusicCallback callback) {
        this.mContext = pluginContext;
        this.mKeyguardContext = context;
        MusicWidgetUncaughtExceptionHandler.getInstance().init(mKeyguardContext);
        this.mCallback = callback;
        fingerPrintType = DeviceSettingsUtils.getFingerprintSensorType(mKeyguardContext);
    }

    public void initVersion(int version) {
        LogUtils.debug(TAG, "initVersion version = " + version);
        this.lockInterfaceVersion = version;
    }

    public View getLockScreenMusicWidget() {
        // A lock screen theme setting of 21 selects the V2 card; if the setting is missing it
        // reads as 0, which gives the V1 swipe card.
        if (DeviceSettingsUtils.getSettingsInt(mContext, "lock_screen_theme_id", 0) == 21) {
            if (mLockScreenMusicWidgetV1 != null) {
                mLockScreenMusicWidgetV1.releaseLockV1();
                mLockScreenMusicWidgetV1 = null;
            }

            lockType = 2;
            // Inflated with no parent, so the host is responsible for attaching the returned view.
            mLockScreenMusicWidgetV2 = (LockScreenMusicWidgetV2) LayoutInflater.from(mContext).inflate(
                    R.layout.layout_lock_screen_v2, null);
            mLockScreenMusicWidgetV2.setKeyguardManager(this,mKeyguardContext);
            return mLockScreenMusicWidgetV2;
        } else {
            if (mLockScreenMusicWidgetV2 != null) {
                mLockScreenMusicWidgetV2.releaseLockV2();
                mLockScreenMusicWidgetV2 = null;
            }

            lockType = 1;
            // initSwipeView must run before setView because it assigns mSwipeView; the view
            // returned to the host is the swipe container's root, not the V1 card itself.
            View v = initSwipeView();
            mLockScreenMusicWidgetV1 = (LockScreenMusicWidgetV1) LayoutInflater.from(mContext).inflate(
                    R.layout.layout_lock_screen_v1, null);
            mLockScreenMusicWidgetV1.setKeyguardManager(this, mKeyguardContext);
            mSwipeView.setView(mLockScreenMusicWidgetV1);

            return v;
        }
    }


    /**
     * Type 3 builds the flip float view and type 2 the V2 card; any other value, for example 0,
     * falls through to the V1 swipe card.
     */
    public View getLockScreenMusicWidgetWithType(int type) {
        LogUtils.debug(TAG, "getLockScreenMusicWidgetWithType type = " + type + "--" + fingerPrintType);
        if (type == 3) {
            lockType = 3;
            // Only a previous float view is released here; any existing V1 or V2 card is kept.
            if (mLockFlipMusicFloatView != null) {
                mLockFlipMusicFloatView.releaseLockFloat();
                mLockFlipMusicFloatView = null;
            }
            mLockFlipMusicFloatView = (LockFlipMusicFloatView) LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_lock_flip_float, null);
            mLockFlipMusicFloatView.setKeyguardManager(this, mKeyguardContext);
            return mLockFlipMusicFloatView;
        } else if (type == 2) {
            lockType = 2;
            // Both card kinds are released before the new V2 card is inflated, so no stale card
            // keeps receiving forwarded events.
            if (mLockScreenMusicWidgetV1 != null) {
                mLockScreenMusicWidgetV1.releaseLockV1();
                mLockScreenMusicWidgetV1 = null;
            }
            if (mLockScreenMusicWidgetV2 != null) {
                mLockScreenMusicWidgetV2.releaseLockV2();
                mLockScreenMusicWidgetV2 = null;
            }
            //针对物理指纹的锁屏UI显示规则
            if (isBigFinger()) {
                // The fingerprint check is tested before the foldable check, so a foldable device
                // with that sensor still gets the fingerprint layout, marked on the view with type
                // 1.
                LogUtils.debug(TAG, "isBigFinger set layout_lock_screen_v3");
                mLockScreenMusicWidgetV2 = (LockScreenMusicWidgetV2) LayoutInflater.from(mContext).inflate(
                        R.layout.layout_lock_screen_v2_fp, null);
                mLockScreenMusicWidgetV2.setFingerPrintType(1);
            } else if (DeviceInfoUtils.isFoldable()) { //折叠屏锁屏卡片
                mLockScreenMusicWidgetV2 = (LockScreenMusicWidgetV2) LayoutInflater.from(mContext).inflate(
                        R.layout.layout_lock_screen_v2_fold, null);
            } else {
                mLockScreenMusicWidgetV2 = (LockScreenMusicWidgetV2) LayoutInflater.from(mContext).inflate(
                        R.layout.layout_lock_screen_v2, null);
            }
            mLockScreenMusicWidgetV2.setKeyguardManager(this,mKeyguardContext);
            return mLockScreenMusicWidgetV2;
        } else {
            lockType = 1;
            if (mLockScreenMusicWidgetV2 != null) {
                mLockScreenMusicWidgetV2.releaseLockV2();
                mLockScreenMusicWidgetV2 = null;
            }
            if (mLockScreenMusicWidgetV1 != null) {
                mLockScreenMusicWidgetV1.releaseLockV1();
                mLockScreenMusicWidgetV1 = null;
            }
            // A new swipe container is built on each call, replacing mSwipeView and the setting
            // button used by the listener callbacks.
            View v = initSwipeView();
            if (isBigFinger()) {
                //V1的针对指纹锁屏UI显示规则
                LogUtils.debug(TAG, "isBigFinger set layout_lock_screen_v1_1");
                // The fingerprint layout keeps whatever layout params the swipe view was inflated
                // with.
                mLockScreenMusicWidgetV1 = (LockScreenMusicWidgetV1) LayoutInflater.from(mContext)
                        .inflate(R.layout.layout_lock_screen_v1_1, null);
            } else if (DeviceInfoUtils.isAsPad(mContext)) {
                //折叠屏
                LogUtils.debug(TAG, "isDeviceFoldAndScreenAsPad set layout_lock_screen_v1_fold_in");
                mLockScreenMusicWidgetV1 = (LockScreenMusicWidgetV1) LayoutInflater.from(mContext)
                        .inflate(R.layout.layout_lock_screen_v1_fold_in, null);
                // Keeps the swipe view's inflated params but fixes the height at 150 dp; the cast
                // requires those params to be RelativeLayout params.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSwipeView.getLayoutParams();
                params.height = DisplayUtils.dp2px(150.0F);
                mSwipeView.setLayoutParams(params);
            } else {
                mLockScreenMusicWidgetV1 = (LockScreenMusicWidgetV1) LayoutInflater.from(mContext)
                        .inflate(R.layout.layout_lock_screen_v1, null);
                // In the default layout the inflated params are replaced so the swipe view fills
                // its parent in both directions.
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                mSwipeView.setLayoutParams(params);
            }

            mLockScreenMusicWidgetV1.setKeyguardManager(this, mKeyguardContext);
            mSwipeView.setView(mLockScreenMusicWidgetV1);
            return v;
        }
    }

    /**
     * The dismiss-when-swiped-far flag is read from the interface version at build time, so a
     * later initVersion call is not passed on to a swipe view that already exists.
     */
    private View initSwipeView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.music_swipe_view,null);
        mSwipeView = (MusicSwipeView) v.findViewById(R.id.swipe_view);
        mSwipeView.setIsCloseWhenLefSwipe(true);
        mSwipeView.setDismissIfSwipedFarAway(isSupportControlInV1());
        mSwipeView.setListener(KeyguardMusicRemoteManager.this);
        mSettingBtn = (ImageView) v.findViewById(R.id.setting_btn);
        // The setting button starts fully transparent; onUpdateAlphaFromOffset later sets its
        // alpha from the swipe offset.
        mSettingBtn.setAlpha(0f);
        mSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false asks the host to dismiss the keyguard and also removes the swipe
                // view's pending restore task before the widget editor opens.
                requestDismissKeyguard(false);
                AppUtils.enterWidgetEdit(mContext,"lock_screen","apk_sele");
            }
        });
        mSwipeBg = (RelativeLayout) v.findViewById(R.id.swipe_bg);
        return v;
    }
    
    /**
     * Only state 2 counts as active. Calls here that pass STATE_ACTIVE (1) therefore report
     * inactive; for example (1, false) stores isActive false and isPlaying false. mCallback is
     * used without a null check, so the three-argument constructor is required.
     */
    public void onMusicPlayStateChange(int state, boolean isPlaying, String from) {
        LogUtils.debug(TAG, "onMusicPlayStateChange or onWidgetStateChange lockInterfaceVersion = " + lockInterfaceVersion);

        this.isPlaying = isPlaying;
        isActive = (state == 2);
        boolean lockClose = AppUtils.isKeyguardWidgetMusicOff(mContext);
        LogUtils.debug(TAG, " lockClose:" + lockClose);
        // When the lock screen music setting is off and only a V1 card exists, its supported
        // package list is emptied and both flags are forced to false before anything is reported.
        if ((mLockScreenMusicWidgetV1 != null) && mLockScreenMusicWidgetV2 == null && lockClose == true) {
            mLockScreenMusicWidgetV1.setSupportPkgs(new ArrayList<String>());
            isActive = false;
            this.isPlaying = false;
        }
        LogUtils.debug(TAG, "====onMusicPlayStateChange==== mLockScreenMusicWidgetV1 = "
                + mLockScreenMusicWidgetV1 + " mLockScreenMusicWidgetV2 = " + mLockScreenMusicWidgetV2);
        if (mLockScreenMusicWidgetV2 != null) {
            LogUtils.debug(TAG, "===getParent====mLockScreenMusicWidgetV2.getParent = " + mLockScreenMusicWidgetV2.getParent());
        }
        LogUtils.debug(TAG, "====onMusicPlayStateChange==== isActive = " + isActive + " isPlaying = " + this.isPlaying + " from = " + from);

        // Versions 1 and 2 make the same call; for any other version the fields are still updated
        // but nothing is sent.
        if (lockInterfaceVersion == 0) {
            LogUtils.debug(TAG, "onMusicPlayStateChange isPlaying = " + this.isPlaying);
            mCallback.onMusicPlayStateChange(this.isPlaying);
        } else if (lockInterfaceVersion == 1) {
            LogUtils.debug(TAG, "onWidgetStateChange isActive = " + isActive + " isPlaying = " + this.isPlaying);
            mCallback.onWidgetStateChange(isActive, this.isPlaying);
        } else if (lockInterfaceVersion == 2) {
            LogUtils.debug(TAG, "onWidgetStateChange isActive = " + isActive + " isPlaying = " + this.isPlaying);
            mCallback.onWidgetStateChange(isActive, this.isPlaying);
        }
    }
    
    public void onFloatWidgetStateChange(int state, boolean isPlaying, String from) {
        // Float state is derived the same way as the main state, except that an off setting forces
        // both flags false whichever view exists.
        this.isFloatActive = state == 2;
        this.isFloatPlaying = isPlaying;
        boolean lockClose = AppUtils.isKeyguardWidgetMusicOff(mContext);
        LogUtils.debug(TAG, " lockClose:" + lockClose);
        if (lockClose) {
            isFloatActive = false;
            isFloatPlaying = false;
        }
        LogUtils.debug(TAG, "====onFloatWidgetStateChange==== isFloatActive = " + isFloatActive
                + " isFloatPlaying = " + isFloatPlaying + " from = " + from);
        mCallback.onFloatWidgetStateChange(isFloatActive, isFloatPlaying);
    }

    /**
     * handling Fold Device
     */
    public void setState(boolean isActive, boolean isPlaying) {
        // Stores the flags without reporting them through the callback; the V1 card is told the
        // keyguard is showing only when both flags are true.
        this.isActive = isActive;
        this.isPlaying = isPlaying;
        if (this.isActive && this.isPlaying) {
            if (mLockScreenMusicWidgetV1 != null) {
                mLockScreenMusicWidgetV1.onKeyguardShowingStateChange(true);
            }
        }
        LogUtils.debug(TAG, "isDeviceTypeFold isActive = " + this.isActive +
                " isPlaying = " + this.isPlaying);
    }

    public void requestState() {
        LogUtils.debug(TAG, "==== requestState ==== lockInterfaceVersion = " + lockInterfaceVersion);
        // Re-sends the stored flags as they are, without re-reading the off setting.
        if (lockInterfaceVersion == 0) {
            LogUtils.debug(TAG, "onMusicPlayStateChange isPlaying = " + isPlaying);
            mCallback.onMusicPlayStateChange(isPlaying);
        } else if (lockInterfaceVersion == 1) {
            LogUtils.debug(TAG, "onWidgetStateChange isActive = " + isActive + " isPlaying = " + isPlaying);
            mCallback.onWidgetStateChange(isActive, isPlaying);
        } else if (lockInterfaceVersion == 2) {
            LogUtils.debug(TAG, "onWidgetStateChange isActive = " + isActive + " isPlaying = " + isPlaying);
            mCallback.onWidgetStateChange(isActive, isPlaying);
        }
    }
    
    public void requestFloatState() {
        // Re-sends the last stored float flags unchanged.
        LogUtils.debug(TAG, "requestFloatState isFloatActive = " + isFloatActive
                + " isFloatPlaying = " + isFloatPlaying);
        mCallback.onFloatWidgetStateChange(isFloatActive, isFloatPlaying);
    }
    
    public Map<String, Integer> getWidgetLayoutDimens() {
        Map<String, Integer> layoutDimens = new HashMap<String, Integer>();
        // Each value is a whole-pixel offset from the plugin's resources, keyed by the name
        // constants above.
        layoutDimens.put(WIDGET_WIDTH_NAME, mContext.getResources().
                getDimensionPixelOffset(R.dimen.lockscreen_music_widget_width));
        layoutDimens.put(WIDGET_HEIGHT_NAME, mContext.getResources().
                getDimensionPixelOffset(R.dimen.lockscreen_music_widget_height));
        layoutDimens.put(BTN_BOTTOM_NAME, mContext.getResources().
                getDimensionPixelOffset(R.dimen.lockscreen_music_widget_button_margin_bottom));
        return layoutDimens;
    }

    public Map<String, Integer> getWidgetChildViewIds() {
        Map<String, Integer> view = new HashMap<String, Integer>();
        // The id comes from the plugin's own resource table, not from the host's.
        view.put(BTN_ID_NAME, R.id.lock_screen_music_widget);
        return view;
    }


    public void onKeyguardShowingStateChange(boolean isShow) {
        LogUtils.debug(TAG, "onKeyguardShowingStateChange lockType = " + lockType +
                "mLockScreenMusicWidgetV2 = " + mLockScreenMusicWidgetV2 + " showing = " + isShow);
        // On flip devices, or when the V2 card was requested, the V2 card alone gets the event; if
        // no V2 card exists, control falls through to the V1 card.
        if (DeviceInfoUtils.isFlipDevice() || lockType == 2) {
            if (mLockScreenMusicWidgetV2 != null) {
                mLockScreenMusicWidgetV2.onKeyguardShowingStateChange(isShow);

                return;
            }
        }

        if (mLockScreenMusicWidgetV1 != null) {
            if (mSwipeView != null) {
                // Re-enables left swipes on the container, which onDismissCallback had blocked,
                // before the V1 card is told about the change.
                mSwipeView.interceptLeftSwipe(false);
            }
            mLockScreenMusicWidgetV1.onKeyguardShowingStateChange(isShow);
        }
    }

    public void onKeyguardShowingStateChangeForFlipFloat(boolean isShow) {
        LogUtils.debug(TAG, "onKeyguardShowingStateChangeForFlipFloat mLockFlipMusicFloatView="
                + mLockFlipMusicFloatView + ",showing=" + isShow);
        // Does nothing when no float view has been built.
        if (mLockFlipMusicFloatView != null) {
            mLockFlipMusicFloatView.onKeyguardShowingStateChange(isShow);
        }
    }

    public void onExpandFlipFloat(boolean isExpand) {
        LogUtils.debug(TAG, "isExpand=" + isExpand);
        if (mLockFlipMusicFloatView != null) {
            // Expands or collapses the float view's play panel; without a float view the call is
            // ignored.
            mLockFlipMusicFloatView.transPlayPanel(isExpand);
        }
    }

    public void onDismissFlipFloat() {
        LogUtils.debug(TAG, "onDismissFlipFloat=======isPlaying=" + isPlaying);
        if (mLockFlipMusicFloatView != null) {
            // Switches the float view to inactive; the logged isPlaying flag is not used to decide
            // this.
            mLockFlipMusicFloatView.changeToInactive();
        }
    }


    public void onScreenStateChange(boolean isScreenOn) {
        // On flip devices, when the small outer screen is in use only the float view is notified;
        // otherwise the V2 and V1 cards are both notified rather than just one.
        if (DeviceInfoUtils.isFlipDevice()) {
            boolean isFlipOutsideSmall = DeviceInfoUtils.isFlipOutsideSmall(mContext);
            LogUtils.debug(TAG, "onScreenStateChange DeviceTypeFlip  isFlipOutsideSmall=" + isFlipOutsideSmall);
            if (isFlipOutsideSmall) {
                if (mLockFlipMusicFloatView != null) {
                    mLockFlipMusicFloatView.onScreenStateChange(isScreenOn);
                }
                return;
            } else {
                if (mLockScreenMusicWidgetV2 != null) {
                    mLockScreenMusicWidgetV2.onScreenStateChange(isScreenOn);
                }
                if (mLockScreenMusicWidgetV1 != null) {
                    if (mSwipeView != null) {
                        // Resets any partial swipe before the V1 card handles the screen change.
                        mSwipeView.resetTransition();
                    }
                    mLockScreenMusicWidgetV1.onScreenStateChange(isScreenOn);
                }
            }
        } else {
            // Off flip devices the V2 card takes the event alone when it was requested and exists;
            // otherwise the V1 path runs.
            if (lockType == 2) {
                if (mLockScreenMusicWidgetV2 != null) {
                    mLockScreenMusicWidgetV2.onScreenStateChange(isScreenOn);
                    return;
                }
            }

            if (mLockScreenMusicWidgetV1 != null) {
                if (mSwipeView != null) {
                    mSwipeView.resetTransition();
                }
                mLockScreenMusicWidgetV1.onScreenStateChange(isScreenOn);
            }
        }
    }

    public void onMusicExtraStateChange(Bundle data) {
        // data is read for logging before being forwarded unchanged, so it must not be null.
        LogUtils.debug(TAG, "support pkglist:" + data.getStringArrayList("support_packages"));
        mCallback.onMusicExtraStateChange(data);
    }

    public void onKeyguardExtraStateChange(Bundle data) {
    }

    public void onStartMusic(String pkgName) {
        mCallback.onStartMusic(pkgName);
    }

    @Override
    public void onSwipeStart() {
    }

    public void onSwipeEnd() {
    }

    /**
     * The host is asked to dismiss first; the swipe restore task is removed only when smart
     * restore is not requested.
     */
    public void requestDismissKeyguard(boolean useSmartRestore) {
        mCallback.requestDismissKeyguard();
        if (!useSmartRestore && mSwipeView != null) {
            mSwipeView.removeRestoreTask();
        }
    }

    public void enableActiveState(int state) {
        LogUtils.debug(TAG, "enableActiveState state = " + state);
        // Only acts on the V2 card: state 1 makes it active, state 2 inactive, and any other value
        // is ignored.
        if (lockType == 2) {
            if (mLockScreenMusicWidgetV2 != null) {
                if (state == STATE_ACTIVE) {
                    mLockScreenMusicWidgetV2.changeToActive();
                } else if (state == STATE_SILENT) {
                    mLockScreenMusicWidgetV2.changeToInactive();
                }
            }
        }
    }

    public void requestActive() {
        LogUtils.debug(TAG, "requestActive");
        // The no-argument form behaves as a play request.
        requestActive(V2_INTENT_PLAY);
    }

    public void requestActive(String type) {
        int currentUid;
        LogUtils.debug(TAG, "requestActive type = " + type);
        LogUtils.debug(TAG, "lockType = " + lockType +
                "mLockScreenMusicWidgetV2 = " + mLockScreenMusicWidgetV2);
        // For example, "1002" for user 0 shows the card list, while any other user gets the
        // multi-user dialog and the state is reported as inactive and not playing. A null type, an
        // unknown type or a missing V2 card does nothing.
        if (V2_INTENT_PLAY.equals(type)) {
            if (mLockScreenMusicWidgetV2 != null) {
                currentUid = UserUtils.getCurrentUserId();
                LogUtils.debug(TAG, "dragToPlay currentUid = " + currentUid);
                if (currentUid == 0) {
                    mLockScreenMusicWidgetV2.changeToActive();
                } else {
                    mLockScreenMusicWidgetV2.showMultiDialog();
                    onMusicPlayStateChange(STATE_ACTIVE, false, "requestActive multi user");
                }
            }
        } else if (V2_INTENT_LIST.equals(type)) {
            if (mLockScreenMusicWidgetV2 != null) {
                currentUid = UserUtils.getCurrentUserId();
                LogUtils.debug(TAG, "dragToList currentUid = " + currentUid);
                if (currentUid == 0) {
                    mLockScreenMusicWidgetV2.showCardList();
                } else {
                    mLockScreenMusicWidgetV2.showMultiDialog();
                    onMusicPlayStateChange(STATE_ACTIVE, false, "requestActive multi user");
                }
            }
        }
    }

    public void updateViewColors(Bundle data) {
        LogUtils.debug(TAG, "updateViewColors bundle = " + data);
        // Colours are applied only to the V2 card; foldable devices then have the fold layout
        // params applied again after the colour change.
        if (lockType == 2) {
            if (mLockScreenMusicWidgetV2 != null) {
                mLockScreenMusicWidgetV2.updateViewColors(data);
                if (DeviceInfoUtils.isFoldable()) {
                    mLockScreenMusicWidgetV2.setFoldLayoutParams();
                }
            }
        }
    }

    public void onKeyguardMusicDrag(Bundle bundle){
        LogUtils.debug(TAG, "onKeyguardMusicDrag bundle = " + bundle);
        if (lockType == 2) {
            if (mLockScreenMusicWidgetV2 != null) {
                // A missing key gives -1, which matches neither drag state, so the bundle is
                // ignored; 1 prepares activation and 0 cancels it.
                int state = bundle.getInt("key_drag_state", -1);
                if (state == DRAG_STATE_START) {
                    mLockScreenMusicWidgetV2.readyToActive();
                } else if (state == DRAG_STATE_CANCEL) {
                    mLockScreenMusicWidgetV2.cancelToActive();
                }
            }
        }
    }

    /**
     * Releases every view kind and resets the load marker setting to 0; mSwipeView and the setting
     * button are left as they are.
     */
    public void releaseAllLock() {
        LogUtils.debug(TAG, "releaseAllLock");
        if (mLockScreenMusicWidgetV1 != null) {
            mLockScreenMusicWidgetV1.releaseLockV1();
            mLockScreenMusicWidgetV1 = null;
        }
        if (mLockScreenMusicWidgetV2 != null) {
            mLockScreenMusicWidgetV2.releaseLockV2();
            mLockScreenMusicWidgetV2 = null;
        }
        if (mLockFlipMusicFloatView != null) {
            mLockFlipMusicFloatView.releaseLockFloat();
            mLockFlipMusicFloatView = null;
        }
        DeviceSettingsUtils.setSettingsInt(mContext, "lock_widget_is_load", 0);

    }

    public void onUserSwitching(int userId) {
        LogUtils.debug(TAG, "onUserSwitching userId = " + userId +
                " mLockScreenMusicWidgetV2 = " + mLockScreenMusicWidgetV2);
        // Reports inactive and not playing to the host before the V2 active layout is hidden.
        onMusicPlayStateChange(STATE_ACTIVE, false, "UserSwitching");
        if (mLockScreenMusicWidgetV2 != null) {
            mLockScreenMusicWidgetV2.hideActiveLayout();
        }
    }

    public void onUserSwitchComplete(int userId) {
        LogUtils.debug(TAG, "onUserSwitchComplete userId = " + userId);
    }

    /**
     * View ids are forwarded only to the V2 card; with any other lock type they are dropped.
     */
    public void updateViewId(String viewName, int viewId) {
        LogUtils.debug(TAG, "updateViewId viewName = " + viewName
                + ",viewId = " + viewId);
        if (lockType == 2) {
            if (mLockScreenMusicWidgetV2 != null) {
                mLockScreenMusicWidgetV2.updateViewId(viewName, viewId);
            }
        }
    }

    @Override
    public void onSwiping(float downX, float dx, boolean hasCard, boolean hasCardList) {
        // The background is hidden when there is no card and downX is above 0, or when there is a
        // card and dx is above 0. For example, a card with dx -5 keeps it visible, and no card
        // with downX 0 keeps it visible. Nothing changes while a card list is present.
        if (hasCardList) return;
        if (downX > 0 && !hasCard || hasCard && dx > 0) {
            mSwipeBg.setVisibility(View.GONE);
        } else {
            mSwipeBg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean ifChildCanBeDragged(MotionEvent ev) {
        if (mLockScreenMusicWidgetV1 != null) {
            MusicControlPanelView musicControlPanelView = mLockScreenMusicWidgetV1.getMusicControlPanelView();
            if (musicControlPanelView == null) {
                return true;
            }
            return !musicControlPanelView.isInCanNotDragArea(ev);
        }
        return false;
    }

    public void notifyLockShowCard(boolean showCard) {
        LogUtils.debug(TAG, "notifyLockShowCard isShow = " + showCard);
        // Unlike the state reports, this path checks the callback for null first.
        if (mCallback != null) {
            mCallback.onPanelOccluded(showCard);
        }

    }

    @Override
    public void onUpdateAlphaFromOffset(float alpha) {
        if (mSettingBtn != null) {
            // Clears any hardware layer before the alpha changes, so the alpha is drawn on the
            // plain view.
            mSettingBtn.setLayerType(View.LAYER_TYPE_NONE, null);
            mSettingBtn.setAlpha(alpha);
        }
    }

    @Override
    public void onNotifyLockScreenSwipeEvent(int direction) {
        if (mCallback != null) {
            // Passes the swipe direction to the host unchanged.
            mCallback.onSlideRequestChanged(direction);
        }
    }

    @Override
    public void onDismissCallback() {
        if (mLockScreenMusicWidgetV1 != null) {
            LogUtils.debug(TAG, "MusicSwipeView release");
            mLockScreenMusicWidgetV1.changeToInactive();
            mLockScreenMusicWidgetV1.onKeyguardShowingStateChange(false);
        }
        if (mSwipeView != null) {
            mSwipeView.interceptLeftSwipe(true);
            LogUtils.debug(TAG, "MusicSwipeView interceptLeftSwipe");
        }
    }

    public void onPanelListShow() {
        // Re-sends the stored state in the same version-dependent form as requestState.
        if (lockInterfaceVersion == 0) {
            LogUtils.debug(TAG, "onPanelListShow isPlaying = " + isPlaying);
            mCallback.onMusicPlayStateChange(isPlaying);
        } else if (lockInterfaceVersion == 1) {
            LogUtils.debug(TAG, "onPanelListShow isActive = " + isActive + " isPlaying = " + isPlaying);
            mCallback.onWidgetStateChange(isActive, isPlaying);
        } else if (lockInterfaceVersion == 2) {
            LogUtils.debug(TAG, "onPanelListShow isActive = " + isActive + " isPlaying = " + isPlaying);
            mCallback.onWidgetStateChange(isActive, isPlaying);
        }

    }

    public boolean isBigFinger() {
        // The sensor type that counts depends on the SDK level: 6 above level 30, otherwise 4; the
        // default 0 never matches.
        if (Build.VERSION.SDK_INT > 30) {
            return fingerPrintType == 6;
        } else {
            return fingerPrintType == 4;
        }
    }

    public boolean isSupportControlInV1() {
        LogUtils.debug(TAG, "==== isSupportControlInV1 ==== lockInterfaceVersion = " + lockInterfaceVersion);
        // Only interface version 2 counts; it decides whether the swipe view may dismiss after a
        // far swipe.
        return lockInterfaceVersion == 2;
    }

    public void onHostConfigChanged(Configuration newConfig) {
        LogUtils.debug(TAG, "===onHostConfigChanged===");
        // The configuration itself is not read; each existing card is asked to adjust its text
        // size.
        if (mLockScreenMusicWidgetV1 != null) {
            mLockScreenMusicWidgetV1.textSizeChange();
        }
        if (mLockScreenMusicWidgetV2 != null) {
            mLockScreenMusicWidgetV2.textSizeChange();
        }
    }
}
