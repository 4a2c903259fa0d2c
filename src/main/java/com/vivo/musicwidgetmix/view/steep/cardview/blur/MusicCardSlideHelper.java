package com.vivo.musicwidgetmix.view.steep.cardview.blur;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.vivo.blur.VivoBlurSurfaceView;
import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.callback.BooleanCallback;
import com.vivo.musicwidgetmix.upslide.ScreenMetrics;
import com.vivo.musicwidgetmix.event.CardSlideEvent;
import com.vivo.musicwidgetmix.event.MusicCardEvent;
import com.vivo.musicwidgetmix.event.RemoveCardEvent;
import com.vivo.musicwidgetmix.event.SlideMotionEvent;
import com.vivo.musicwidgetmix.event.SlideToRightToDismissEvent;
import com.vivo.musicwidgetmix.gesture.MusicPanelSlideGestureHelper;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DensityUtils;
import com.vivo.musicwidgetmix.utils.DeviceInfoUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.vivo.musicwidgetmix.view.steep.cardview.MusicPlayPanelContainer;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives the lock v2 helper's animation start and end callbacks, which carry the current display
 * mode.
 */
public class MusicCardSlideHelper implements MusicCardLockV2Helper.LockV2Callback {
    /**
     * Raw screen coordinates of the last down and up; ACTION_UP compares them against clickSlop to
     * tell a tap from a drag.
     */
    private float downX = 0.0f;
    private float upX = 0.0f;
    private float downY = 0.0f;
    private float upY = 0.0f;
    /**
     * Tap tolerance in raw pixels on each axis, not scaled by density.
     */
    private float clickSlop = 20;
    private static final String TAG = "MusicCardSlideHelper";
    private FrameLayout rootView;
    private VivoBlurSurfaceView blurView;
    private ImageView wallpaperView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Binder wallpaperToken;
    /**
     * Application context held statically, so every instance shares it and each constructor call
     * overwrites it.
     */
    private static Context wallpaperContext;
    /**
     * Card visibility state shared by all instances: 0 is hidden and 1 is shown. Animation end
     * callbacks set it, and so do the lock v2 paths directly; isCardShown reads it.
     */
    private static int cardState;
    private MusicCardLockV2Helper lockCardHelper;
    private MusicPlayPanelContainer panelContainer;
    /**
     * Show fraction from 0 (hidden) to 1 (fully shown). Show, hide and dismiss animators start
     * from it, so a reversal mid-animation continues from the current position instead of jumping.
     */
    private float progress = 0.0f;
    /**
     * Progress captured when a dismiss starts. The dismiss update divides by it so that the panel
     * alpha runs from 1 down to 0 whatever the starting progress.
     */
    private float dismissStartProgress = 0.0f;
    /**
     * Guard flags. isDismissAnimating is true while any hide, dismiss or settle runs, and
     * isSliding is true while a show or finger-up spring runs; most entry points do nothing while
     * either is set.
     */
    private boolean isDismissAnimating = false;
    private boolean isSliding = false;

    private int cardWidth;
    /**
     * Deferred-show bookkeeping. A show requested before the panel's first global layout is parked
     * here and started by the constructor's layout listener, but only within 5000 ms of the
     * request.
     */
    private boolean hasLayoutListener = false;
    private boolean pendingShow = false;
    private long pendingShowTime = 0;
    private View.OnTouchListener touchListener = null;
    private String exposureFrom = "";
    private ValueAnimator showAnimator = null;
    private ValueAnimator slideAnimator = null;
    private ValueAnimator hideAnimator = null;
    private ValueAnimator dismissAnimator = null;
    private ValueAnimator lockScaleAnimator;
    private boolean isKeyguardShowing = false;
    private Bundle launchBundle = null;
    /**
     * Which show path was used: 1 for "lock_screen", 2 for "new_ls" and -1 for the slide-in path.
     * Back, tap, remove and broadcast handlers use it to pick the matching hide.
     */
    private int launchMode = -1;
    private int screenWidth;
    private int screenHeight;
    /**
     * Pixel offsets applied on fold phones, small in portrait and large in landscape. They serve
     * as the resting translationX of the panel and are subtracted twice from the spring value
     * range.
     */
    private int lockOffsetSmall = 400;
    private int lockOffsetLarge = 520;

    private ImageView lockCover;
    /**
     * Background blur fraction computed during springs; dealFingerUp only recomputes it while it
     * is not exactly 1.
     */
    private float progressRatio = 1.0F;
    private RelativeLayout musicContainer;
    private ImageView cardBackground;
    /**
     * Display mode reported by the lock v2 helper; the value "0" makes fold phones shift
     * musicContainer into the left half.
     */
    private String displayMode = "";
    /**
     * Panel translationX at the last down event; buildReportParams reports the distance moved from
     * it as slip_gap.
     */
    private float initialTranslationX = 0.0F;
    /**
     * Finger-up velocity, truncated to a whole number, used as the start velocity of the physical
     * spring.
     */
    private float upVelocity = 0.0F;
    /**
     * Report source derived in showCard; it also decides whether the background blur is updated
     * under the keyguard.
     */
    private String callFrom = "";
    /**
     * Touch tracking for the background view: the down point, the latest moved point, and the
     * total offset from down.
     */
    private final PointF touchPoint = new PointF();
    private final PointF touchDownPoint = new PointF();
    private float deltaX;
    private float deltaY;
    /**
     * Set when a touch lands above the panel's main top or the panel is gone; move events are
     * ignored while it is set, and ACTION_UP clears it.
     */
    private boolean ignoreTouch = false;
    /**
     * Set on fold phones in showCard and passed to every lockCardHelper.show call.
     */
    private boolean showedInLockMode;


    /**
     * Lock v2 helper callback at animation start; it only records the new display mode.
     */
    @Override
    public void onAnimStart(String displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Lock v2 helper callback at animation end; it records the mode, then releases the helper's
     * resources.
     */
    @Override
    public void onAnimEnd(String displayMode) {
        this.displayMode = displayMode;
        lockCardHelper.release();
    }

    /**
     * Fixed window flag values. createLayoutParams picks one of the two, and the show and down
     * handlers compare layoutParams.flags with getHideFlags() so that updateViewLayout is called
     * only when the flags actually change.
     */
    private int getShowFlags() {
        return 8388904;
    }

    private int getHideFlags() {
        return 8388896;
    }

    /**
     * Event type 2 hides with hideCard, and type 1 shows with "from" set to "slide", which falls
     * into showCard's default slide-in branch. Any other type, or a null event, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicCardEvent(MusicCardEvent event) {
        if (event == null) {
            return;
        }
        if (event.getEventType() == 2) {
            hideCard();
        } else if (event.getEventType() == 1) {
            Bundle bundleTemp = new Bundle();
            bundleTemp.putString("from", "slide");
            showCard(bundleTemp);
        }
    }

    /**
     * Ignored before a window manager exists. With the keyguard flag set and the card shown, it
     * force-hides through the lock v1 or lock v2 path; otherwise it fades the card out with
     * dismissCard.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveCardEvent(RemoveCardEvent event) {
        if (windowManager != null) {
            if (isKeyguardShowing && cardState == 1) {
                if (launchMode == 1) {
                    hideCardOnLockV1(true);
                } else if (launchMode == 2) {
                    hideCardInLockV2(true);
                }
            } else {
                dismissCard();
            }
        }
    }

    /**
     * Orientation snapshot, refreshed on each down event, in hideCard and in the slide-in show; it
     * picks lockOffsetSmall or lockOffsetLarge.
     */
    private boolean isPortrait = true;

    /**
     * On a down event only: drops the helper spring references, re-reads orientation, remembers
     * the panel's starting X, and switches the window to the hide flags if it is not already using
     * them. Other slide motion events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardSlideMotionEvent(SlideMotionEvent event) {
        if (event.isDown()) {
            LogUtils.info(TAG, "reset by down event");
            springHelper.reset();
            isPortrait = DensityUtils.isPortrait(wallpaperContext);

            if (rootView != null && panelContainer != null) {
                initialTranslationX = panelContainer.getTranslationX();
            }

            if (rootView != null && windowManager != null && layoutParams.flags != getHideFlags()) {
                LogUtils.info(TAG, "dealTouchEvent updateViewLayout start");
                layoutParams.flags = getHideFlags();
                windowManager.updateViewLayout(rootView, layoutParams);
            }
        }
    }

    /**
     * Drives the slide-in gesture from outside the panel. Landscape events and events that arrive
     * during a running animation are dropped. A zero translation means the finger lifted and runs
     * dealFingerUp; any other value makes the helper spring follow the finger.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardSlideEvent(CardSlideEvent event) {
        if (event.isLand()) return;
        if (!isDismissAnimating && !isSliding && rootView != null && panelContainer != null) {
            // Centers the music container within the left half of the window. For example, with a
            // window width of 2000 px and 280dp = 700 px, edge = (1000 - 700) / 2 = 150, so the
            // translation is 150 - 400 = -250.
            if (MainApplication.getInstance().isFoldPhone() && "0".equals(displayMode)) {
                int leftPartWidth = DisplayUtils.dp2px(280f);
                float edge = (DeviceSettingsUtils.getWindowWidth(wallpaperContext) / 2 - leftPartWidth) / 2.0F;
                musicContainer.setTranslationX(edge - lockOffsetSmall);
            }
            panelContainer.setAlpha(1.0F);
            isKeyguardShowing = false;
            rootView.setSystemUiVisibility(6658);
            // The first movement of a gesture makes the root visible: the background is loaded,
            // and the wallpaper client is hidden behind the overlay.
            if (rootView.getVisibility() == View.GONE || rootView.getVisibility() == View.INVISIBLE) {
                setWallpaperBackground();
                rootView.setVisibility(View.VISIBLE);
                updateWallpaperClientVisibility(false);
            }
            float currentValue = event.getmTransX();
            // The update listener is cleared before the physical spring in dealFingerUp starts, so
            // the helper spring no longer calls updateSlideProgress.
            if (currentValue == 0.0F) {
                springHelper.setUpdateListener(null);
                dealFingerUp(event);

            } else {
                // The card background stays transparent while the finger drags.
                if (cardBackground != null) {
                    cardBackground.setAlpha(0f);
                }
                if (MainApplication.getInstance().isFoldPhone()) {
                    // On fold phones, values at or above minValue are dropped. For example, with
                    // screenWidth 1800 and touch slop 24, minValue = 1800 - 400 - 400 + 24 = 1024,
                    // so only values below 1024 move the card.
                    int minValue = screenWidth - lockOffsetSmall - lockOffsetSmall + ViewConfiguration.get(wallpaperContext).getScaledTouchSlop();

                    if (currentValue < minValue) {
                        flingCard(currentValue);
                    }
                } else {
                    flingCard(currentValue);
                }
            }
        }
    }

    /**
     * Finishes a slide-in after the finger lifts. It opens an exposure window, marks the panel as
     * shown in settings, then springs the panel's translationX to its resting position, 0 or the
     * fold offset, with a velocity-tuned spring. finishSlideShow runs when the spring ends.
     */
    private void dealFingerUp(CardSlideEvent event) {

        LogUtils.info(TAG, "dealFingerUp = " + event.getmTransX() + ", " + springHelper.isSpringRunning() + ", " + panelContainer.getTranslationX());
        // The slide gesture helper ignores events while the card is up; resetAfterDismiss and the
        // hide/dismiss end callbacks switch this back.
        MusicPanelSlideGestureHelper.getInstance(wallpaperContext).setIgnoreEvents(true);
        exposureFrom = "slide";
        exposureStartTime = SystemClock.elapsedRealtime();

        DataCollectUtils.reportMusicPanelExposureEvent(callFrom, "portrait");
        DeviceSettingsUtils.setSettingsInt(wallpaperContext, "music_widget_mix_panel_show", 1);
        MainApplication.getInstance().setUpSlideEnabled(true);
        isSliding = true;

        // Selects the slide-style card: outline clipping on and the lock v2 control panel hidden.
        panelContainer.findViewById(R.id.music_container).setClipToOutline(true);
        panelContainer.findViewById(R.id.lock_v2_music_control_panel).setVisibility(View.GONE);

        if (DeviceInfoUtils.isFoldable()) {
            cardBackground.setBackgroundResource(R.drawable.music_card_fold_center_background);
        } else {
            cardBackground.setBackgroundResource(R.drawable.music_card_lock_background);
        }
        cardBackground.setAlpha(0);

        updateWallpaperClientVisibility(false);

        if (MainApplication.getInstance().shouldShowStatement()) {
            MainApplication.getInstance().showStatementDialog((BooleanCallback) null);
        }
        // Must run before the SpringForce is built, because it sets stiffness, dampingRatio and
        // upVelocity.
        calibrateSpring(event.getSlideVelocity());

        springAnimation = new SpringAnimation(panelContainer, DynamicAnimation.TRANSLATION_X);
        SpringForce springForce = new SpringForce();
        springForce.setStiffness(stiffness);
        springForce.setDampingRatio(dampingRatio);
        springForce.setFinalPosition(0.f);

        if (MainApplication.getInstance().isFoldPhone()) {
            if (isPortrait) {
                springForce.setFinalPosition(lockOffsetSmall);
            } else {
                springForce.setFinalPosition(lockOffsetLarge);
            }

        }

        springAnimation.setStartVelocity(upVelocity);

        springAnimation.setSpring(springForce);
        springAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {

                // Blur follows the spring only while progressRatio is not already 1. For example,
                // on a non-fold screen with screenWidth 1080 and 30dp = 90 px, value 495 gives
                // (1080 - 495 - 90) / (1080 - 90) = 0.5. A value at or below 0 pins the ratio to
                // 1, which stops further updates.
                if (progressRatio != 1.0F) {
                    if (value <= 0.f) {
                        progressRatio = 1.0F;
                    } else {
                        progressRatio = (screenWidth - Math.abs(value) - DensityUtils.dpToPx(wallpaperContext, 30)) / (screenWidth - DensityUtils.dpToPx(wallpaperContext, 30));
                        if (MainApplication.getInstance().isFoldPhone()) {
                            if (isPortrait) {
                                progressRatio = (screenWidth - (lockOffsetSmall) - Math.abs(value) - DensityUtils.dpToPx(wallpaperContext, 30)) / (screenWidth - (lockOffsetSmall) - (lockOffsetSmall) - DensityUtils.dpToPx(wallpaperContext, 30));
                            } else {
                                progressRatio = (screenWidth - (lockOffsetLarge) - Math.abs(value) - DensityUtils.dpToPx(wallpaperContext, 30)) / (screenWidth - (lockOffsetLarge) - (lockOffsetLarge) - DensityUtils.dpToPx(wallpaperContext, 30));
                            }
                        }
                    }
                    updateBlurProgress(false, progressRatio);
                }
            }
        });
        // The end listener also fires when the spring is cancelled, so the slide-in is marked
        // finished whenever the panel is still visible at that point.
        springAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean b, float v, float v1) {
                if (panelContainer != null && panelContainer.getVisibility() == View.VISIBLE) {
                    finishSlideShow(event);
                }
                printKeyLogs();
                LogUtils.info(TAG, "slide card animation end");

            }
        });
        springAnimation.start();
        isSliding = true;
    }

    /**
     * Debug dump of the root and panel view state; any exception, such as one from views already
     * released, is caught and logged.
     */
    private void printKeyLogs() {
        try {
            LogUtils.info(TAG, "mNewRoot visible = " + rootView.getVisibility() + ", alpha = " + panelContainer.getAlpha() + ", cardSlideView visible = " + panelContainer.getVisibility() + ", alpha = " + panelContainer.getAlpha() + ", transX = " + panelContainer.getTranslationX());
        } catch (Exception e) {
            LogUtils.warn(TAG, "printKeyLogs err. " + e);
        }

    }

    /**
     * Marks the card as shown and clears isSliding so that later drag and dismiss events are
     * accepted. Progress is set to 1 so that a following hideCard takes its fully-shown timing.
     */
    private void finishSlideShow(CardSlideEvent event) {
        cardState = 1;
        isSliding = false;
        if (panelContainer != null) {
            panelContainer.onMusicCardStateChanged(true);
        }
        progress = 1.0F;
    }

    private float stiffness;
    private float dampingRatio;

    /**
     * Softens the spring as finger speed rises: each 15000 px/s removes 50 from the stiffness and
     * 0.15 from the damping ratio, so 15000 px/s gives 250 and 0.8. The floor replaces them with
     * 163 and 0.54 only when both limits are crossed, which first happens above about 45000 px/s,
     * where the damping falls below 0.5.
     */
    private void calibrateSpring(float velocity) {
        // 力度系数 / 阻尼系数
        stiffness = 300.F;
        dampingRatio = 0.95F;

        upVelocity = (int) velocity;
        stiffness -= (Math.abs(velocity) / 15000) * 50F;
        dampingRatio -= (Math.abs(velocity) / 15000) * 0.14999998F;

        if (stiffness < 160F && dampingRatio < 0.50) {
            stiffness = 163F;
            dampingRatio = 0.54f;
        }

        LogUtils.debug(TAG, "系数校准后 mStiffness=" + stiffness + " , mDampingRadio=" + dampingRatio + ",mUpVelocity " + upVelocity);
    }

    // 动画执行中更新卡片的进度信息
    private void updateSlideProgress(float currentValue) {
        // The value is the card's distance in from the screen's right edge. Below 30dp the blur
        // stays 0. For example, with screenWidth 1080 and 30dp = 90 px, value 585 gives (585 - 90)
        // / 990 = 0.5. Fold phones shrink the denominator by twice the offset.
        if (currentValue < DensityUtils.dpToPx(wallpaperContext, 30f)) {
            progressRatio = 0.0f;
        } else {
            progressRatio = (currentValue - DensityUtils.dpToPx(wallpaperContext, 30f)) / (screenWidth - DensityUtils.dpToPx(wallpaperContext, 30f));
            if (MainApplication.getInstance().isFoldPhone()) {

                if (isPortrait) {
                    progressRatio = (currentValue - DensityUtils.dpToPx(wallpaperContext, 30f)) / (screenWidth - lockOffsetSmall - lockOffsetSmall - DensityUtils.dpToPx(wallpaperContext, 30f));
                } else {
                    progressRatio = (currentValue - DensityUtils.dpToPx(wallpaperContext, 30f)) / (screenWidth - lockOffsetLarge - lockOffsetLarge - DensityUtils.dpToPx(wallpaperContext, 30f));
                }
            }
        }
        updateBlurProgress(false, progressRatio);
        // Converts the value back to a translation: translationX = screenWidth - value, minus the
        // fold offset on fold phones. With screenWidth 1080, value 585 places the panel at 495.
        if (panelContainer != null && rootView != null) {
            if (MainApplication.getInstance().isFoldPhone()) {
                if (isPortrait) {
                    panelContainer.setTranslationX((screenWidth - currentValue) - lockOffsetSmall);
                } else {
                    panelContainer.setTranslationX((screenWidth - currentValue) - lockOffsetLarge);
                }
            } else {
                panelContainer.setTranslationX(screenWidth - currentValue);
            }
            panelContainer.setTranslationY(0);
        }
    }

    /**
     * Moves the helper spring toward the finger-driven value. A running spring is retargeted;
     * otherwise a new stiff spring starts from the last stored value, or 0 if none is stored. The
     * value is then stored as the start for the next call.
     */
    private void flingCard(float currentValue) {

        springHelper.setEndListener(null);
        springHelper.setUpdateListener(springUpdateListener);
        if (springHelper.isSpringRunning()) {
            springHelper.setSpringFinalPosition(currentValue);
        } else {
            springHelper.startSpring(currentValue, false);
        }
        springHelper.setStartValue(currentValue);
    }

    /**
     * Rightward drag on a shown card. A non-zero distance makes the card follow the finger; a
     * distance of 0 is the release signal and springs the card out to the right until it is
     * dismissed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSlideToRightToDismissEvent(SlideToRightToDismissEvent event) {
        if (event.isLand()) return;
        if (!isDismissAnimating && !isSliding && rootView != null && panelContainer != null) {
            float currentValue = event.getxDistance();
            LogUtils.debug(TAG, "onSlideToRightToDismissEvent, currentValue = " + currentValue + ", " + panelContainer.getTranslationX());
            if (cardState == 1 && currentValue != 0.0F) {
                synchronized (this) {
                    if (windowManager != null) {
                        dragCardBy(currentValue);
                    }
                }
            }
            if (currentValue == 0.0F) {
                settleCardPosition();
            }
        }
    }

    /**
     * The target uses the same value space as updateSlideProgress, so a drag of d moves the panel
     * d to the right of its rest position. For example, on a fold phone in portrait with
     * screenWidth 1800 and the panel at rest at 400, the start is 1800 - 400 - 400 = 1000 and a
     * drag of 200 targets 1800 - 200 - 800 = 800, which updateSlideProgress turns into translation
     * 1800 - 800 - 400 = 600.
     */
    private void dragCardBy(float currentValue) {
        float targetValue = screenWidth - currentValue;

        // 设置详情, 更新滚动动画信息
        springHelper.setEndListener(null);
        springHelper.setUpdateListener(springUpdateListener);

        if (springHelper.isSpringRunning()) {
            if (MainApplication.getInstance().isFoldPhone()) {
                if (isPortrait) {
                    springHelper.setSpringFinalPosition(targetValue - lockOffsetSmall - lockOffsetSmall);
                } else {
                    springHelper.setSpringFinalPosition(targetValue - lockOffsetLarge - lockOffsetLarge);
                }
            } else {
                springHelper.setSpringFinalPosition(targetValue);
            }
        } else {

            // A new spring starts from the panel's current translation, so there is no jump when
            // following begins.
            float startSettleValue = screenWidth - panelContainer.getTranslationX();
            if (MainApplication.getInstance().isFoldPhone()) {
                if (isPortrait) {
                    springHelper.startSpringTo(startSettleValue - lockOffsetSmall, targetValue - lockOffsetSmall - lockOffsetSmall, false);
                } else {
                    springHelper.startSpringTo(startSettleValue - lockOffsetLarge, targetValue - lockOffsetLarge - lockOffsetLarge, false);
                }
            } else {
                springHelper.startSpringTo(startSettleValue, targetValue, false);
            }
        }
    }

    /**
     * Springs the value to 0, which places the panel one full screenWidth to the right, and resets
     * the card when it gets there. A running spring is retargeted and slowed to stiffness 300;
     * otherwise a fresh spring starts with stiffness 150 from the current panel position.
     * isDismissAnimating blocks other input until the reset.
     */
    private void settleCardPosition() {

        springHelper.setEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                // The end callback also fires on cancellation; only an end at or past 0 counts as
                // a completed dismissal.
                if (value <= 0.0f) {
                    resetAfterDismiss();
                }
            }
        });

        // 正在执行动画
        if (springHelper.isSpringRunning()) {
            springHelper.flingSpring(0);
            springHelper.setUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                    updateSlideProgress(value);
                }
            });
        } else {
            // 重新启动一个继续动画
            springHelper.cancelSpring();
            springHelper.setUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                    updateSlideProgress(value);
                }
            });

            float startSettleValue;
            if (MainApplication.getInstance().isFoldPhone()) {
                if (isPortrait) {
                    startSettleValue = screenWidth - panelContainer.getTranslationX()-lockOffsetSmall;
                } else {
                    startSettleValue = screenWidth - panelContainer.getTranslationX()-lockOffsetLarge;
                }

            } else {
                startSettleValue = screenWidth - panelContainer.getTranslationX();
            }

            springHelper.startSpringTo(startSettleValue, 0, true);
        }

        isDismissAnimating = true;
    }

    /**
     * Final state after a drag-out dismissal: the root is hidden, the state is hidden, the
     * wallpaper client is visible again, the gesture helper is listening again, the settings flag
     * is 0, exposure time is reported, and the application is told the hide finished.
     */
    private void resetAfterDismiss() {

        isDismissAnimating = false;
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        cardState = 0;
        if (panelContainer != null) {
            panelContainer.onMusicCardStateChanged(false);
        }
        updateWallpaperClientVisibility(true);
        MusicPanelSlideGestureHelper.getInstance(wallpaperContext).setIgnoreEvents(false);
        progress = 0.0f;
        DeviceSettingsUtils.setSettingsInt(wallpaperContext, "music_widget_mix_panel_show", 0);
        MainApplication.getInstance().setUpSlideEnabled(false);
        reportExposureDuration();

        MainApplication.getInstance().finishHideCard(false);
    }

    public boolean isCardShown() {
        return cardState == 1;
    }

    /**
     * Shared update listener that turns helper spring values into panel position and blur while
     * the finger moves the card.
     */
    private DynamicAnimation.OnAnimationUpdateListener springUpdateListener = new DynamicAnimation.OnAnimationUpdateListener() {
        @Override
        public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
            updateSlideProgress(value);
        }
    };

    /**
     * Builds the overlay content and attaches it to the window hidden. The back key is handled at
     * the root, and the background is either a blur surface or a wallpaper image depending on the
     * flip-feature setting. It runs from the constructor and again from the receiver's type 4
     * branch.
     */
    private void createRootView() {
        rootView = new FrameLayout(wallpaperContext);
        rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        rootView.addOnUnhandledKeyEventListener(new View.OnUnhandledKeyEventListener() {
            @Override
            public boolean onUnhandledKeyEvent(View view, KeyEvent keyEvent) {
                // Only the back key's ACTION_UP is handled; the panel gets the first chance
                // through onBack. When the panel does not take it, the card hides through the path
                // matching its launch mode. Any back-up returns true, even when the panel consumed
                // it.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    LogUtils.debug(TAG, "onUnhandledKeyEvent back pressed, dismissCard");
                    if (panelContainer != null && !panelContainer.onBack()) {
                        if (isKeyguardShowing && cardState == 1) {
                            if (launchMode == 1) {
                                hideCardOnLockV1(true);
                            } else if (launchMode == 2) {
                                hideCardInLockV2(true);
                            } else {
                                hideCard();
                            }
                        } else {
                            dismissCard();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        rootView.removeAllViews();

        // With the flip feature disabled, a blur surface with radius 0 is used and
        // updateBlurProgress later drives its radius. Otherwise a full-screen wallpaper image
        // starts fully transparent.
        if (DeviceSettingsUtils.isFlipFeatureDisabled(wallpaperContext)) {
            blurView = new VivoBlurSurfaceView(wallpaperContext);
            blurView.setBlurRadius(0.0F);
            blurView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootView.addView(blurView);
            // Touches that reach the background go to the shared touch listener, so the listener
            // must already exist here.
            blurView.setOnTouchListener(touchListener);
        } else {
            wallpaperView = new ImageView(wallpaperContext);
            wallpaperView.setScaleType(ImageView.ScaleType.FIT_XY);
            wallpaperView.setAlpha(0.0F);
            rootView.addView(wallpaperView);
            wallpaperView.setOnTouchListener(touchListener);
        }

        // The panel is stacked above the background, so it receives touches first.
        rootView.addView(panelContainer);
        addRootToWindow();

        rootView.setSystemUiVisibility(6658);
        rootView.setVisibility(View.GONE);

    }

    /**
     * Lazily creates the layout params and window manager when they are missing, then attaches the
     * root.
     */
    private void addRootToWindow() {
        if (layoutParams == null) {
            layoutParams = createLayoutParams(false);
        }

        if (windowManager == null) {
            windowManager = wallpaperContext.getSystemService(WindowManager.class);
        }
        windowManager.addView(rootView, layoutParams);
    }

    /**
     * Full-size window, with -1 as MATCH_PARENT for both sides. It uses a fixed window type,
     * translucent pixels, bottom gravity and drawing into short-edge cutouts. isHide picks the
     * hide flag set; the constructor passes isStaticWallpaper here.
     */
    private WindowManager.LayoutParams createLayoutParams(boolean isHide) {
        int sParams = getShowFlags();
        if (isHide) {
            sParams = getHideFlags();
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                -1,
                -1,
                2009,
                sParams,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.BOTTOM;

        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        params.setTitle("MusicCard");
        return params;
    }

    /**
     * Builds the three card animators once. showCard, hideCard and dismissCard reset their start
     * values, durations and curves before each start, so the values set here only hold until the
     * first such call.
     */
    private void initAnimators() {
        showAnimator = ValueAnimator.ofFloat(progress, 1.0F);

        showAnimator.setDuration((int) ((1.0F - progress) * 360.0F));
        showAnimator.setInterpolator(new PathInterpolator(0.1F, 0.3F,
                0.45F, 1.0F));
        // Slide-in: the panel moves left from cardWidth off its rest position to the rest position
        // while the blur grows. For example, with cardWidth 960 px at progress 0.25 on a non-fold
        // screen, translationX is 720.
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                updateBlurProgress(false, progress);

                if (MainApplication.getInstance().isFoldPhone()) {
                    if (isPortrait) {
                        panelContainer.setTranslationX(lockOffsetSmall + cardWidth * (1.0F - progress));
                    } else {
                        panelContainer.setTranslationX(lockOffsetLarge + cardWidth * (1.0F - progress));

                    }
                } else {
                    panelContainer.setTranslationX(cardWidth * (1.0F - progress));
                }
                panelContainer.setTranslationY(0);
            }
        });
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils.debug(TAG, "showCard onAnimationStart" + panelContainer.getTranslationX());
                isSliding = true;
            }

            // On the end, cardWidth returns to 320dp; showCard widens it to 360dp before a show
            // from zero. The card is then marked shown, and the gesture helper is told to ignore
            // events.
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.debug(TAG, "showCard onAnimationEnd" + panelContainer.getTranslationX());
                isSliding = false;
                cardWidth = DisplayUtils.dp2px(320f);
                if (panelContainer != null) {
                    panelContainer.onMusicCardStateChanged(true);
                }
                cardState = 1;
                MusicPanelSlideGestureHelper.getInstance(wallpaperContext).setIgnoreEvents(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled show also restores the 320dp card width.
                cardWidth = DisplayUtils.dp2px(320f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Initial duration scales with progress; hideCard replaces it with 350 or 400 ms before
        // each start.
        hideAnimator = ValueAnimator.ofFloat(progress, 0.0F);


        hideAnimator.setDuration((int) (400.0F * progress));
        hideAnimator.setInterpolator(new PathInterpolator(0.1F, 0.3F,
                0.45F, 1.0F));

        // Slide-out: on fold phones the panel moves cardWidth + 40 past its fold offset, and
        // elsewhere it moves a full screenWidth. The blur is updated in dismissing mode, which
        // scales it by 0.9.
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (panelContainer == null) {
                    LogUtils.debug(TAG, "hideAnimator update container is null");
                    return;
                }
                progress = (float) animation.getAnimatedValue();
                updateBlurProgress(true, progress);
                if (MainApplication.getInstance().isFoldPhone()) {
                    if (isPortrait) {
                        panelContainer.setTranslationX(lockOffsetSmall + (cardWidth + 40) * (1.0F - progress));
                    } else {
                        panelContainer.setTranslationX(lockOffsetLarge + (cardWidth + 40) * (1.0F - progress));
                    }
                } else {
                    panelContainer.setTranslationX(screenWidth * (1.0F - progress));
                }
            }
        });
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils.debug(TAG, "hideCard onAnimationStart");
                isDismissAnimating = true;
            }

            // Returns early when the panel is gone after release, leaving isDismissAnimating set.
            // Otherwise it hides the root, marks the card hidden, shows the wallpaper client and
            // parks the panel off to the right at its rest position.
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.debug(TAG, "hideCard onAnimationEnd");

                if (panelContainer == null) {
                    LogUtils.debug(TAG, "hideAnimator animation end container is null");
                    return;
                }
                isDismissAnimating = false;
                if (rootView != null) {
                    rootView.setVisibility(View.GONE);
                }

                panelContainer.onMusicCardStateChanged(false);
                cardState = 0;
                updateWallpaperClientVisibility(true);

                // On pad-like devices the parked position includes the orientation's fold offset.
                if (DeviceInfoUtils.isAsPad(wallpaperContext)) {
                    if (isPortrait) {
                        panelContainer.setTranslationX(lockOffsetSmall + cardWidth);
                    } else {
                        panelContainer.setTranslationX(lockOffsetLarge + cardWidth);
                    }
                } else {
                    panelContainer.setTranslationX(cardWidth);
                }

                MainApplication.getInstance().finishHideCard(false);
                MusicPanelSlideGestureHelper.getInstance(wallpaperContext).setIgnoreEvents(false);

            }

            // A cancelled hide parks the panel using the small offset on pad-like devices, without
            // checking orientation.
            @Override
            public void onAnimationCancel(Animator animation) {
                if (panelContainer == null) {
                    LogUtils.debug(TAG, "hideAnimator animation cancel container is null");
                    return;
                }
                if (DeviceInfoUtils.isAsPad(wallpaperContext)) {
                    panelContainer.setTranslationX(lockOffsetSmall + cardWidth);
                } else {
                    panelContainer.setTranslationX(cardWidth);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Dismiss is a short 150 ms fade; the panel fades out in place while the blur drops.
        dismissAnimator = ValueAnimator.ofFloat(progress, 0.0F);

        dismissAnimator.setDuration(150);
        dismissAnimator.setInterpolator(new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F));

        dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (panelContainer == null) {
                    LogUtils.debug(TAG, "dismissAnimator animation update container is null");
                    return;
                }
                progress = (float) animation.getAnimatedValue();
                updateBlurProgress(true, progress);
                // Alpha is normalized to the starting progress. For example, starting at 0.6,
                // alpha is 0.6 / 0.6 = 1 at the start and 0 at the end; a start of 0 divides by 1
                // instead.
                panelContainer.setAlpha(progress / (dismissStartProgress == 0.0F ? 1.0F : dismissStartProgress));
            }
        });
        dismissAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils.debug(TAG, "dismissCard onAnimationStart");
                isDismissAnimating = true;
            }

            // Same teardown as the hide end, except the panel's translation is left unchanged.
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.debug(TAG, "dismissCard onAnimationEnd");
                if (panelContainer == null) {
                    LogUtils.debug(TAG, "dismissAnimator animation end container is null");
                    return;
                }
                isDismissAnimating = false;
                if (rootView != null) {
                    rootView.setVisibility(View.GONE);
                }

                panelContainer.onMusicCardStateChanged(false);
                cardState = 0;
                updateWallpaperClientVisibility(true);
                MainApplication.getInstance().finishHideCard(false);

                MusicPanelSlideGestureHelper.getInstance(wallpaperContext).setIgnoreEvents(false);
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
     * Setup order matters. The panel exists before its layout listener. The animators exist before
     * the window is attached, because the layout listener may start showAnimator.
     * initTouchListener runs before createRootView, because the background view captures the
     * listener when it is created.
     */
    public MusicCardSlideHelper(Context context, boolean isStaticWallpaper) {
        wallpaperContext = context.getApplicationContext();
        EventBus.getDefault().register(this);
        windowManager = (WindowManager) wallpaperContext.getSystemService(WindowManager.class);
        wallpaperToken = new Binder();
        lockCardHelper = new MusicCardLockV2Helper(wallpaperContext);
        panelContainer = new MusicPlayPanelContainer(wallpaperContext);

        // One-shot listener: it removes itself on the first layout, marks that layout happened,
        // and starts a pending show only if it was requested less than 5 s ago.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                hasLayoutListener = true;
                panelContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (pendingShow && System.currentTimeMillis() - pendingShowTime < 5000) {
                    showAnimator.start();
                    pendingShow = false;
                }
            }
        };
        panelContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        lockCover = (ImageView) panelContainer.findViewById(R.id.lock_info_cover);
        if (MainApplication.getInstance().isFoldPhone()) {
            if (DensityUtils.isPortrait(wallpaperContext)) {
                panelContainer.setTranslationX((float) cardWidth + lockOffsetSmall);
            } else {
                panelContainer.setTranslationX((float) cardWidth + lockOffsetLarge);
            }
        } else {
            panelContainer.setTranslationX((float) cardWidth);
        }
        panelContainer.setTranslationY(0.0F);
        cardState = 0;
        musicContainer = (RelativeLayout) panelContainer.findViewById(R.id.music_container);
        cardBackground = (ImageView) panelContainer.findViewById(R.id.music_card_bg);
        // The panel shares this helper so that its own scrolling can drive the same spring.
        panelContainer.setSmoothScrollHelper(springHelper);

        // Gesture-start, phone-state, close-dialogs, configuration and screen-off broadcasts reach
        // screenReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.upslide.intent.action.GESTURE_START");
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        wallpaperContext.registerReceiver(screenReceiver, filter);

        cardWidth = DisplayUtils.dp2px(320f);

        // Flip devices use the shorter display side as the width; other devices use the real
        // screen width.
        if (DeviceInfoUtils.isFlipDevice()) {
            screenWidth = Math.min(ScreenMetrics.getInstance(wallpaperContext).getDisplayWidth(), ScreenMetrics.getInstance(wallpaperContext).getDisplayHeight());
        } else {
            screenWidth = DeviceSettingsUtils.getRealScreenWidth(wallpaperContext);
        }
        screenHeight = DeviceSettingsUtils.getRealScreenHeight(wallpaperContext);
        layoutParams = createLayoutParams(isStaticWallpaper);
        MusicPanelSlideGestureHelper.getInstance(wallpaperContext).setIgnoreEvents(false);
        initAnimators();
        initTouchListener();
        createRootView();
    }

    /**
     * Turns broadcast actions into action types. Types 0 to 3 hide a shown card, and type 4 hides
     * the card and rebuilds the root view; other types get no handling. Exceptions are caught and
     * logged so the receiver cannot crash.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                LogUtils.debug(TAG, "onReceive  action = " + action);
                if (action == null) {
                    return;
                }
                LogUtils.info(TAG, "onReceive isKeyguardShowing = " + isKeyguardShowing + " mCardViewState = " + cardState);
                int actionType = -1;
                switch (action) {
                    case "com.vivo.upslide.intent.action.GESTURE_START":
                        actionType = 0;
                        break;
                    case "android.intent.action.PHONE_STATE":
                        actionType = 1;
                        break;
                    case "android.intent.action.CLOSE_SYSTEM_DIALOGS":
                        actionType = 2;
                        break;
                    case Intent.ACTION_CONFIGURATION_CHANGED:
                        actionType = 3;
                        break;
                    case Intent.ACTION_LOCALE_CHANGED:
                        actionType = 4;
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        actionType = 5;
                        break;
                    default:
                        break;
                }
                // Gesture start, phone state, closed system dialogs and configuration changes.
                // With the keyguard flag set and the card shown, a forced lock hide for the launch
                // mode runs, or dismissCard when the mode is -1; otherwise dismissCard runs only
                // if the card is shown.
                if (actionType == 0 || actionType == 1 || actionType == 2 || actionType == 3) {
                    if (isKeyguardShowing && cardState == 1) {
                        if (launchMode == 1) {
                            hideCardOnLockV1(true);
                        } else if (launchMode == 2) {
                            hideCardInLockV2(true);
                        } else {
                            dismissCard();
                        }
                    } else if (cardState == 1) {
                        dismissCard();
                    }
                } else {
                    // For type 4, the card is hidden and createRootView builds a fresh root and
                    // adds it to the window.
                    if (actionType == 4) {
                        if (isKeyguardShowing && cardState == 1) {
                            if (launchMode == 1) {
                                hideCardOnLockV1(true);
                            } else if (launchMode == 2) {
                                hideCardInLockV2(true);
                            }
                        } else {
                            dismissCard();
                        }
                        createRootView();
                    }
                }
            } catch (Exception e) {
                LogUtils.debug(TAG, "onReceive,error=", e);
            }
        }
    };

    /**
     * Entry point for showing the card. The bundle must contain "from": "new_ls" hands off to
     * lockCardHelper, "lock_screen" runs the scale and wallpaper fade, and any other value slides
     * the card in with showAnimator. The window flags and report source are updated even when a
     * running dismiss makes it return early.
     */
    public void showCard(Bundle locationLoader) {
        if (lockCover != null && lockCover.getVisibility() == View.VISIBLE) {
            lockCover.setVisibility(View.GONE);
        }


        if (rootView != null && windowManager != null) {
            if (layoutParams != null && layoutParams.flags != getHideFlags()) {
                LogUtils.info(TAG, "updateViewLayout layoutParams in showCard");
                layoutParams.flags = getHideFlags();
                windowManager.updateViewLayout(rootView, layoutParams);
                if (rootView != null) {
                    rootView.setAccessibilityPaneTitle(" ");
                }
            }
        }

        if (rootView != null && panelContainer != null) {
            launchBundle = locationLoader;
            // For example, callFrom "2" with from "new_ls" becomes "new_ls_drag"; in every other
            // case callFrom becomes the "from" value.
            String show = launchBundle.getString("from");

            callFrom = launchBundle.getString("callFrom", "");
            if (callFrom.equals("2") && show.equals("new_ls")) {
                callFrom = "new_ls_drag";
            } else {
                callFrom = show;
            }
            LogUtils.debug(TAG, "showCard from =" + callFrom);
            // Returns after the report source was updated, but before the settings or any
            // exposure, while a dismiss is still running.
            if (isDismissAnimating) {
                LogUtils.debug(TAG, "showCard mDismissAnimShow");
                return;
            }
            DeviceSettingsUtils.setSettingsInt(wallpaperContext, "music_widget_mix_panel_show", 1);
            MainApplication.getInstance().setUpSlideEnabled(true);
            // Keyguard state is captured once per show; under the keyguard, updateBlurProgress
            // skips blur changes unless callFrom is "contr_center".
            isKeyguardShowing = AppUtils2.isKeyguardLocked3(wallpaperContext);
            exposureFrom = callFrom;
            exposureStartTime = SystemClock.elapsedRealtime();
            DataCollectUtils.reportMusicPanelExposureEvent(callFrom, "portrait");


            if (MainApplication.getInstance().isFoldPhone()) {
                showedInLockMode = true;
                if ("0".equals(displayMode)) {
                    int leftPartWidth = DisplayUtils.dp2px(280f);
                    float edge = (DeviceSettingsUtils.getWindowWidth(wallpaperContext) / 2 - leftPartWidth) / 2.0F;
                    musicContainer.setTranslationX(edge - lockOffsetSmall);
                }
            }

            // Lock v2: outline clipping is off, the helper animates the container, and the panel
            // sits at the origin. The card is marked shown at once instead of at an animation end.
            if ("new_ls".equals(show)) {
                launchMode = 2;
                panelContainer.findViewById(R.id.music_container).setClipToOutline(false);
                if (rootView != null && panelContainer != null) {
                    lockCardHelper.setContainer(panelContainer, rootView);
                    lockCardHelper.setCallback(this);
                    lockCardHelper.show(launchBundle, true, false, showedInLockMode);
                    panelContainer.setTranslationX(0.0F);
                    panelContainer.setTranslationY(0.0F);
                    updateWallpaperClientVisibility(false);
                    if (rootView != null && rootView.getVisibility() == View.GONE) {
                        setWallpaperBackground();
                        rootView.setVisibility(View.VISIBLE);
                        rootView.setSystemUiVisibility(6658);
                        panelContainer.setAlpha(1.0F);
                    }
                }

                if (cardBackground != null) {
                    if (DeviceInfoUtils.isFoldable()) {
                        cardBackground.setBackgroundResource(DeviceInfoUtils.isAsPad(wallpaperContext) ? R.drawable.music_card_fold_lockv2_background : R.drawable.music_card_fold_center_background);
                    } else {
                        cardBackground.setBackgroundResource(R.drawable.music_card_lock_background);
                    }

                }

                cardState = 1;
            } else if ("lock_screen".equals(show)) {
                launchMode = 1;
                panelContainer.setAlpha(1.0F);
                if (MainApplication.getInstance().isFoldPhone()) {
                    panelContainer.setTranslationX(lockOffsetSmall);
                } else {
                    panelContainer.setTranslationX(0.0F);
                }

                panelContainer.setTranslationY(0.0F);
                panelContainer.findViewById(R.id.music_container).setClipToOutline(true);
                if (panelContainer.mMusicControlPanelView != null) {
                    panelContainer.mMusicControlPanelView.setVisibility(View.GONE);
                }

                if (cardBackground != null) {
                    if (DeviceInfoUtils.isFoldable()) {
                        cardBackground.setBackgroundResource(R.drawable.music_card_fold_center_background);
                    } else {
                        cardBackground.setBackgroundResource(R.drawable.music_card_lock_background);
                    }
                }

                if (rootView != null && rootView.getVisibility() == View.GONE) {
                    setWallpaperBackground();
                    rootView.setVisibility(View.VISIBLE);
                    rootView.setSystemUiVisibility(6658);
                }
                animateLockScale(true, false);
                animateWallpaperAlpha(true, false);
            } else {
                launchMode = -1;
                isPortrait = DensityUtils.isPortrait(wallpaperContext);
                panelContainer.findViewById(R.id.music_container).setClipToOutline(true);
                if (panelContainer.mMusicControlPanelView != null) {
                    panelContainer.mMusicControlPanelView.setVisibility(View.GONE);
                }
                if (DeviceInfoUtils.isFoldable()) {
                    cardBackground.setBackgroundResource(R.drawable.music_card_fold_center_background);
                } else {
                    cardBackground.setBackgroundResource(R.drawable.music_card_lock_background);
                }
                cardBackground.setAlpha(0.0F);
                updateWallpaperClientVisibility(false);

                if (rootView != null && rootView.getVisibility() == View.GONE) {
                    setWallpaperBackground();
                    rootView.setVisibility(View.VISIBLE);
                    rootView.setSystemUiVisibility(6658);
                    panelContainer.setAlpha(1.0F);
                    if (progress == 0.0F) {
                        cardWidth = DisplayUtils.dp2px(360f);
                    }
                    if (MainApplication.getInstance().isFoldPhone()) {

                        if (isPortrait) {
                            panelContainer.setTranslationX(lockOffsetSmall + cardWidth * (1.0F - progress));
                        } else {
                            panelContainer.setTranslationX(lockOffsetLarge + cardWidth * (1.0F - progress));
                        }
                    } else {
                        panelContainer.setTranslationX(cardWidth * (1.0F - progress));
                    }
                }
                // The show resumes from the current progress. From zero it waits 100 ms and is
                // deferred until the first layout if none has happened yet; from a partial
                // progress it starts immediately on a faster curve.
                showAnimator.setFloatValues(progress, 1.0F);
                if (progress == 0.0F) {
                    showAnimator.setDuration(400L);
                    showAnimator.setStartDelay(100L);
                    showAnimator.setInterpolator(new PathInterpolator(0.49F, 0.33F, 0.32F, 1.0F));
                    if (!hasLayoutListener) {
                        markPendingShow();
                    } else {
                        showAnimator.start();
                    }
                } else {
                    showAnimator.setDuration(400L);
                    showAnimator.setStartDelay(0L);
                    showAnimator.setInterpolator(new PathInterpolator(0.0F, 0.4F, 0.2F, 1.0F));
                    showAnimator.start();
                }
            }

            if (MainApplication.getInstance().shouldShowStatement()) {
                MainApplication.getInstance().showStatementDialog((BooleanCallback) null);
            }
        }
    }

    /**
     * Stamps the time of the request so the layout listener can ignore a show requested more than
     * 5 s earlier.
     */
    private void markPendingShow() {
        pendingShow = true;
        pendingShowTime = System.currentTimeMillis();
    }

    public String getExposureFrom() {
        return exposureFrom;
    }

    /**
     * Report fields: whether a show is sliding, whether the root is visible, how far the panel
     * moved since the last down, and the side-gesture setting as 1 or 0. It reads rootView and
     * panelContainer directly.
     */
    public HashMap<String, String> buildReportParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("slip", String.valueOf(isSliding ? 1 : 0));
        params.put("slip_out", String.valueOf(rootView.getVisibility() == View.VISIBLE ? 1 : 0));
        params.put("slip_gap", String.valueOf((int) Math.abs(panelContainer.getTranslationX() - initialTranslationX)));
        params.put("inter_set", String.valueOf(DeviceSettingsUtils.isNavigationGestureSideMusic(wallpaperContext) ? 1 : 0));
        return params;

    }

    public void hideCard() {
        LogUtils.info(TAG, "hideCard mCurrentValue = " + progress);
        isPortrait = DensityUtils.isPortrait(wallpaperContext);
        // Skipped while another show/hide runs or the root is already gone.
        if (!isDismissAnimating && !isSliding && (rootView == null || rootView.getVisibility() != View.GONE)) {
            DeviceSettingsUtils.setSettingsInt(wallpaperContext, "music_widget_mix_panel_show", 0);
            MainApplication.getInstance().setUpSlideEnabled(false);
            if (rootView != null && panelContainer != null) {
                reportExposureDuration();
                // A hide from fully shown takes 400 ms on an easing curve; a hide from a partial
                // position takes 350 ms on a faster-starting curve.
                hideAnimator.setFloatValues(progress, 0.0F);
                if (progress == 1.0F) {
                    hideAnimator.setDuration(400L);
                    hideAnimator.setInterpolator(new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F));
                } else {
                    hideAnimator.setDuration(350L);
                    hideAnimator.setInterpolator(new PathInterpolator(0.0F, 0.4F, 0.2F, 1.0F));
                }

                // A visible lock cover means the lock v2 helper still holds state, so it is
                // released before sliding out.
                if (lockCover != null && lockCover.getVisibility() == View.VISIBLE) {
                    lockCover.setVisibility(View.GONE);
                    lockCardHelper.release();
                }

                hideAnimator.start();
            }
        } else {
            LogUtils.debug(TAG, "hideCard mDismissAnimShow " + isDismissAnimating);
        }
    }

    /**
     * Fades the card out from where it is. The settings flag is cleared even when a guard blocks
     * the animation, and in that case the application is notified at once that the hide is done.
     */
    public void dismissCard() {
        LogUtils.info(TAG, "dismissCard");
        DeviceSettingsUtils.setSettingsInt(wallpaperContext, "music_widget_mix_panel_show", 0);
        MainApplication.getInstance().setUpSlideEnabled(false);
        if (!isDismissAnimating && !isSliding && (rootView == null || rootView.getVisibility() != View.GONE)) {
            if (lockCover != null && lockCover.getVisibility() == View.VISIBLE) {
                lockCover.setVisibility(View.GONE);
                lockCardHelper.release();
            }
            reportExposureDuration();
            // Must be captured before the animator starts, because its update listener divides by
            // it.
            dismissStartProgress = progress;
            dismissAnimator.setFloatValues(progress, 0.0F);
            dismissAnimator.start();
        } else {
            LogUtils.debug(TAG, "dismissCard mDismissAnimShow " + isDismissAnimating);
            MainApplication.getInstance().finishHideCard(false);
        }
    }

    /**
     * Lock v2 hide: the helper runs its reverse animation, and the card is marked hidden at once.
     * The root's visibility is left to the helper.
     */
    public void hideCardInLockV2(Boolean forceHide) {
        LogUtils.debug(TAG, "hideCardInLockV2");
        DeviceSettingsUtils.setSettingsInt(wallpaperContext, "music_widget_mix_panel_show", 0);
        MainApplication.getInstance().setUpSlideEnabled(false);
        if (!isDismissAnimating && !isSliding && (rootView == null || rootView.getVisibility() != View.GONE)) {
            reportExposureDuration();
            lockCardHelper.show(launchBundle, false, forceHide, showedInLockMode);
            cardState = 0;
        } else {
            LogUtils.debug(TAG, "dismissCard mDismissAnimShow " + isDismissAnimating);
        }
    }

    /**
     * Clamps progress to 0..1 and drives whichever background exists. On the blur surface, the
     * radius follows progress, scaled by 0.9 when dismissing, and the window scale is 1 - 0.1 ×
     * progress, so 0.9 when fully shown. On the wallpaper image only the alpha changes.
     */
    private void updateBlurProgress(boolean isDismissing, float progress) {
        if (progress < 0.0F) {
            progress = 0.0F;
        }
        if (progress > 1.0F) {
            progress = 1.0F;
        }
        float blurProgress;
        blurProgress = progress;

        // Under the keyguard the background is left unchanged unless the card came from
        // "contr_center".
        if (isKeyguardShowing && !"contr_center".equals(callFrom)) {
            return;
        }

        if (DeviceSettingsUtils.isFlipFeatureDisabled(wallpaperContext)) {
            if (blurView == null) {
                return;
            }
            blurView.setBlurRadius(isDismissing ? blurProgress * 0.9F : blurProgress);
            blurView.setWindowScale(1.0F - blurProgress * 0.1F);
        } else {
            if (wallpaperView == null) {
                return;
            }
            wallpaperView.setAlpha(isDismissing ? blurProgress * 0.9F : blurProgress);
        }

    }

    /**
     * Fades the wallpaper image, used only in wallpaper-image mode: in over 417 ms, out over 150
     * ms when fast and 350 ms otherwise. Each call starts its own animator, which no field keeps.
     */
    private void animateWallpaperAlpha(boolean isShow, boolean fast) {
        if (wallpaperView == null) {
            return;
        }
        ValueAnimator alphaAnimator;
        if (isShow) {
            alphaAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            alphaAnimator.setDuration(417);
        } else {
            alphaAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
            if (fast) {
                alphaAnimator.setDuration(150);
            } else {
                alphaAnimator.setDuration(350);
            }
        }

        alphaAnimator.setInterpolator(new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F));
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float progress = (float) animator.getAnimatedValue();
                if (wallpaperView != null) {
                    wallpaperView.setAlpha(progress);
                }
            }
        });
        alphaAnimator.start();

    }

    /**
     * Blur-surface mode only: reaches the window manager service interface through reflection and
     * calls updateWallpaperClientVisibility with this instance's Binder token. Any lookup or
     * invoke failure is caught and logged.
     */
    private void updateWallpaperClientVisibility(boolean isVisible) {
        LogUtils.debug(TAG, "updateWallpaperClientVisibility " + isVisible);

        if (DeviceSettingsUtils.isFlipFeatureDisabled(wallpaperContext)) {
            try {
                Class<?> stubClass = Class.forName("android.view.IWindowManager$Stub");
                Method asInterface = stubClass.getDeclaredMethod("asInterface", IBinder.class);
                Object windowManager = asInterface.invoke(null, ServiceManager.getService("window"));
                Method method = windowManager.getClass().getDeclaredMethod("updateWallpaperClientVisibility", IBinder.class, boolean.class);
                method.invoke(windowManager, wallpaperToken, isVisible);
            } catch (Exception e) {
                LogUtils.debug(TAG, "updateWallpaperClientVisibility error", e);
            }
        }

    }

    /**
     * Wallpaper-image mode only. Low-memory mode uses a fixed translucent color; otherwise the
     * blurred lock screen is captured on the thread pool and applied on the main thread.
     */
    private void setWallpaperBackground() {
        if (!DeviceSettingsUtils.isFlipFeatureDisabled(wallpaperContext)) {
            try {
                if (wallpaperView != null) {
                    if (MainApplication.getInstance().isLess4GMode()) {
                        wallpaperView.setBackgroundColor(Color.parseColor("#B3000000"));
                    } else {
                        ThreadPoolManager.getInstance().execute(() -> this.loadBlurBackground());
                    }
                } else {
                    LogUtils.debug(TAG, "imageView=null");
                }

            } catch (Exception e) {
                LogUtils.info(TAG, "setImageviewBitmap error = " + e, e);
            }
        }
    }

    /**
     * Runs on a pool thread. Flip devices capture through the configuration context, and the
     * result is posted to the main thread because views may only be touched there.
     */
    private void loadBlurBackground() {
        LockScreenBlurManager lockScreenBlurManager = LockScreenBlurManager.getInstance(DeviceInfoUtils.isFlipDevice() ? MainApplication.getInstance().getConfigContext() : wallpaperContext);
        Bitmap bitmap = lockScreenBlurManager.captureBlurredBitmap(true, false);
        MainThreadUtils.runOnMainThread(() -> this.applyBlurBitmap(bitmap));
    }

    /**
     * Falls back to the same fixed color when capture gave no usable bitmap.
     */
    private void applyBlurBitmap(Bitmap blurredBitmap) {
        if (wallpaperView != null) {
            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                wallpaperView.setImageBitmap(blurredBitmap);
            } else {
                LogUtils.debug(TAG, "blur bitmap=null");
                wallpaperView.setBackgroundColor(Color.parseColor("#B3000000"));
            }
        }
    }

    /**
     * Tears down the instance: it cancels every tracked animation and the helper spring, marks the
     * card hidden, unregisters from EventBus and the receiver, detaches the window and drops view
     * references. Errors from unregistering the receiver are swallowed.
     */
    public void release() {
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (dismissAnimator != null) {
            dismissAnimator.cancel();
        }
        if (lockScaleAnimator != null) {
            lockScaleAnimator.cancel();
        }

        if (springHelper != null) {
            springHelper.cancelSpring();
        }

        cardState = 0;
        EventBus.getDefault().unregister(this);
        if (panelContainer != null) {
            panelContainer.releaseView();
            panelContainer = null;
        }

        if (windowManager != null && rootView != null) {
            windowManager.removeView(rootView);
        }

        if (wallpaperView != null) {
            wallpaperView.setImageBitmap(null);
            wallpaperView = null;
        }

        if (blurView != null) {
            blurView = null;
        }

        if (lockCover != null) {
            lockCover = null;
        }

        if (rootView != null) {
            rootView.removeAllViews();
            rootView = null;
        }

        try {
            wallpaperContext.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }

        panelContainer = null;
    }

    /**
     * Wraps a SpringAnimation over a FloatValueHolder, so its value is not bound to any view. The
     * listeners are held by the helper and forwarded, so callers can swap them while the spring
     * runs without rebuilding it.
     */
    public class SpringHelper {
        private SpringAnimation spring;
        private DynamicAnimation.OnAnimationUpdateListener updateListener;
        private DynamicAnimation.OnAnimationEndListener endListener;
        /**
         * -1 marks "no stored start"; getCurrentValue then returns 0.
         */
        private float startValue = -1.0f;


        public void setStartValue(float value) {
            startValue = value;
        }

        public void setUpdateListener(DynamicAnimation.OnAnimationUpdateListener updateListener) {
            this.updateListener = updateListener;
        }

        public void setEndListener(DynamicAnimation.OnAnimationEndListener endListener) {
            this.endListener = endListener;
        }

        /**
         * Starts from the stored value, or 0, toward endValue.
         */
        public void startSpring(float endValue, boolean vivolanunch) {
            startSpringTo(getCurrentValue(), endValue, vivolanunch);
        }

        /**
         * Builds a new non-bouncy spring on every call and replaces the field. Stiffness is 150
         * when the flag is true (used by the dismiss settle) and 1500 otherwise (used for finger
         * following). The holder's initial value is overridden by setStartValue.
         */
        public void startSpringTo(float startVal, float endValue, boolean vivolanunch) {
            LogUtils.info(TAG, "start anim = " + startVal + ", to " + endValue + ", " + spring + ", " + startValue);
            spring = new SpringAnimation(new FloatValueHolder(endValue));
            spring.setStartValue(startVal);
            spring.setSpring(new SpringForce(endValue));
            spring.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY);
            if (vivolanunch) {
                spring.getSpring().setStiffness(150f);
            } else {
                spring.getSpring().setStiffness(1500F);
            }
            spring.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                    if (updateListener != null) {
                        updateListener.onAnimationUpdate(animation, value, velocity);
                    }
                }
            });
            spring.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {

                    if (endListener != null) {
                        endListener.onAnimationEnd(animation, canceled, value, velocity);
                    }
                }
            });
            spring.start();
        }

        /**
         * Drops the stored start, the helper spring and the outer physical spring reference
         * without cancelling either animation.
         */
        public void reset() {
            startValue = -1.0f;
            spring = null;
            springAnimation = null;
        }

        public float getCurrentValue() {
            return startValue == -1.0f ? 0 : startValue;
        }

        public boolean isSpringRunning() {
            if (spring != null && spring.isRunning()) {
                return true;
            }
            return false;
        }

        /**
         * Cancels only a running spring, then clears all references through reset.
         */
        public void cancelSpring() {
            if (spring != null && spring.isRunning()) {
                spring.cancel();
            }
            reset();
        }

        /**
         * Moves the running spring's target position; it does nothing when no spring is running.
         */
        public void setSpringFinalPosition(float finalPosition) {
            if (spring != null && spring.isRunning() && spring.getSpring() != null) {
                spring.getSpring().setFinalPosition(finalPosition);
            }
        }

        /**
         * Retargets a running spring and slows it to stiffness 300. settleCardPosition calls it
         * only after checking that a spring is running.
         */
        public void flingSpring(float finalPosition) {
            if (spring != null && spring.isRunning() && spring.getSpring() != null) {
                spring.getSpring().setFinalPosition(finalPosition);
            }

            spring.getSpring().setStiffness(300f);
        }
    }

    /**
     * Physical spring on the panel's TRANSLATION_X, created on finger-up in dealFingerUp and
     * cleared by SpringHelper.reset.
     */
    private SpringAnimation springAnimation;
    private SpringHelper springHelper = new SpringHelper();

    /**
     * Touch handling for the background view; it consumes every event. Nothing is handled unless
     * the card is shown and no dismiss is running. A rightward drag posts distance events, a tap
     * hides the card, and a drag release either springs it out (over 20dp) or sends a zero slide
     * event.
     */
    private void initTouchListener() {
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Evaluated on every event, including down, so a touch that starts above the
                // panel's main area suppresses its move handling.
                if (panelContainer == null) {
                    ignoreTouch = true;
                } else if (event.getRawY() < panelContainer.getMainPanelTop()) {
                    ignoreTouch = true;
                }

                if (cardState != 1) {
                    return true;
                }
                if (isDismissAnimating) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        touchDownPoint.set(event.getRawX(), event.getRawY());
                        touchPoint.set(touchDownPoint.x, touchDownPoint.y);
                        deltaX = 0.0F;
                        deltaY = 0.0F;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Lock-screen style cards do not follow horizontal drags.
                        if (MainApplication.getInstance().getCardState().equals("new_ls")
                                || MainApplication.getInstance().getCardState().equals("new_ls_drag")
                                || MainApplication.getInstance().getCardState().equals("lock_screen")) {
                            return true;
                        }

                        if (ignoreTouch) {
                            return true;
                        }

                        float deltaPointX = event.getRawX() - touchPoint.x;
                        float deltaPointY = event.getRawY() - touchPoint.y;
                        // Repeated moves with no change are logged and skipped; touchPoint is left
                        // unchanged.
                        if (deltaPointX == 0.0F && deltaPointY == 0.0F) {
                            LogUtils.debug(TAG, "Invalid touch event ACTION_MOVE.");
                        } else {
                            touchPoint.set(event.getRawX(), event.getRawY());
                            deltaX = touchPoint.x - touchDownPoint.x;
                            deltaY = touchPoint.y - touchDownPoint.y;
                            // Only a rightward total offset is forwarded, as the full distance
                            // since down, which onSlideToRightToDismissEvent turns into a card
                            // position.
                            if (deltaX > 0) {
                                EventBus.getDefault().post(new SlideToRightToDismissEvent(deltaX));
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getRawX();
                        upY = event.getRawY();
                        // For example, down at (500, 800) and up at (510, 812) differ by 10 and
                        // 12, both under 20, so the touch counts as a tap.
                        if (Math.abs(upX - downX) < clickSlop && Math.abs(upY - downY) < clickSlop) {

                            if (isKeyguardShowing) {
                                if (launchMode == 1) {
                                    hideCardOnLockV1(false);
                                } else if (launchMode == 2) {
                                    hideCardInLockV2(false);
                                } else {
                                    hideCard();
                                }

                            } else {
                                hideCard();
                            }

                        } else {
                            if (MainApplication.getInstance().getCardState().equals("new_ls")
                                    || MainApplication.getInstance().getCardState().equals("new_ls_drag")
                                    || MainApplication.getInstance().getCardState().equals("lock_screen")) {
                                break;
                            }

                            // For example, at density 3 the threshold is 60 px; a larger rightward
                            // release dismisses, and a smaller one posts a CardSlideEvent built
                            // with 0.
                            if (deltaX > DensityUtils.dpToPx(wallpaperContext, 20)) {
                                EventBus.getDefault().post(new SlideToRightToDismissEvent(0.0F));
                            } else {
                                EventBus.getDefault().post(new CardSlideEvent(0));
                            }
                        }
                        ignoreTouch = false;

                        break;
                }
                return true;
            }
        };
    }

    /**
     * Scales and fades the card around the tapped location. An integer runs from 0 to 350, or back
     * down for a hide, linearly. Alpha follows a curve over the first 200 steps, and scale and
     * background alpha follow value / 350. State changes happen in the listener: start sets the
     * matching guard, and end sets cardState and restores full alpha and scale.
     */
    private void animateLockScale(boolean isShow, boolean myHideAnim) {
        if (musicContainer == null) {
            return;
        }
        if (isShow) {
            lockScaleAnimator = ValueAnimator.ofInt(0, 350);
        } else {
            lockScaleAnimator = ValueAnimator.ofInt(350, 0);
        }

        // Without a "locationArea" rect the method returns before anything starts, so the guards
        // and cardState stay as they were, although lockScaleAnimator has already been replaced.
        Rect locationRect = launchBundle.getParcelable("locationArea");
        if (locationRect == null) {
            return;
        }
        int arrowTop = locationRect.top + ((locationRect.bottom - locationRect.top) / 2);
        int bottomOffset = DisplayUtils.dp2px(524f);
        int gapSpace = arrowTop - (DeviceSettingsUtils.getRealScreenHeight(wallpaperContext) - bottomOffset - DisplayUtils.dp2px(40f));
        PathInterpolator INTERPOLATOR_OUT = new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
        PathInterpolator INTERPOLATOR_ANIMA_DISAPPEAR_DISMISS = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
        int center = locationRect.left + ((locationRect.right - locationRect.left) / 2);


        musicContainer.setClipToOutline(true);

        musicContainer.setPivotX(center);
        musicContainer.setPivotY(gapSpace);
        // Shows and normal hides take 350 ms; a hide with myHideAnim takes 150 ms.
        if (isShow || !myHideAnim) {
            lockScaleAnimator.setDuration(350);
        } else {
            lockScaleAnimator.setDuration(150);
        }
        lockScaleAnimator.setInterpolator(new LinearInterpolator());

        lockScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (int) animator.getAnimatedValue();

                if (cardBackground != null) {
                    cardBackground.setAlpha(value / 350f);
                }

                if (isShow) {
                    if (value <= 200) {
                        musicContainer.setAlpha(INTERPOLATOR_ANIMA_DISAPPEAR_DISMISS.getInterpolation((float) value / 200f));
                    } else {
                        musicContainer.setAlpha(1f);
                    }

                    musicContainer.setScaleX(INTERPOLATOR_OUT.getInterpolation((float) value / 350f));
                    musicContainer.setScaleY(INTERPOLATOR_OUT.getInterpolation((float) value / 350f));
                } else {
                    if (value > 200) {
                        musicContainer.setAlpha(1f);
                    } else {
                        musicContainer.setAlpha(INTERPOLATOR_ANIMA_DISAPPEAR_DISMISS.getInterpolation((float) value / 200f));
                    }
                    musicContainer.setScaleX(INTERPOLATOR_OUT.getInterpolation((float) value / 350f));
                    musicContainer.setScaleY(INTERPOLATOR_OUT.getInterpolation((float) value / 350f));
                }
            }
        });
        lockScaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (isShow) {
                    isSliding = true;
                } else {
                    isDismissAnimating = true;
                }
            }

            // Show end marks the card shown; hide end hides the root, marks the card hidden and
            // notifies the application. Both reset the container so the next show starts from full
            // size.
            @Override
            public void onAnimationEnd(Animator animator) {
                if (isShow) {
                    cardState = 1;
                    isSliding = false;
                    if (panelContainer != null) {
                        panelContainer.onMusicCardStateChanged(true);
                    }
                } else {
                    isDismissAnimating = false;

                    if (rootView != null) {
                        rootView.setVisibility(View.GONE);
                    }
                    if (panelContainer != null) {
                        panelContainer.onMusicCardStateChanged(false);
                    }
                    cardState = 0;
                    MainApplication.getInstance().finishHideCard(false);
                }
                musicContainer.setAlpha(1f);
                musicContainer.setScaleX(1f);
                musicContainer.setScaleY(1f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        lockScaleAnimator.start();
    }

    /**
     * Lock v1 hide: the settings flag and up-slide are switched off first, even if a guard blocks
     * the animation. Then the card shrinks toward its tapped location while the wallpaper fades;
     * myHideAnim picks the short timings.
     */
    public void hideCardOnLockV1(boolean myHideAnim) {
        LogUtils.debug(TAG, "hideCardOnLockV1 isDismiss = " + myHideAnim);
        DeviceSettingsUtils.setSettingsInt(wallpaperContext, "music_widget_mix_panel_show", 0);
        MainApplication.getInstance().setUpSlideEnabled(false);
        if (!isDismissAnimating && !isSliding && (rootView == null || rootView.getVisibility() != View.GONE)) {
            reportExposureDuration();

            animateLockScale(false, myHideAnim);
            animateWallpaperAlpha(false, myHideAnim);
        } else {
            LogUtils.debug(TAG, "dismissCard mDismissAnimShow " + isDismissAnimating);
        }
    }

    /**
     * Start of the current exposure in elapsed-realtime milliseconds; 0 means no exposure is open.
     */
    private long exposureStartTime = 0L;

    /**
     * Reports at most once per exposure. For example, a start of 10000 and a current time of 14500
     * report 4500 ms, then the start is cleared so later hides skip the report.
     */
    private void reportExposureDuration() {
        if (exposureStartTime == 0L) {
            LogUtils.debug(TAG, "pannelDurationCardExposure startTime is 0.");
            return;
        }
        long duration = SystemClock.elapsedRealtime() - exposureStartTime;

        DataCollectUtils.reportMusicPanelExposureDurationEvent(duration, AppUtils.getPlayControlType(wallpaperContext), callFrom, "portrait");
        exposureStartTime = 0L;
    }

}
