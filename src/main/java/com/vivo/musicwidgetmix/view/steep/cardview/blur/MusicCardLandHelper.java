/*
 * Shows, drags and hides a full-screen landscape music card that lives in its own window, layered
 * over a blurred or image background. The card's position is driven two ways. ValueAnimators
 * handle programmatic show, hide and dismiss, using currentValue as a 0..1 progress. A
 * SpringDriver works in pixels from 0 to panelWidth for finger drags. The background view's touch
 * listener posts SlideToRightToDismissEvent and CardSlideEvent, which come back into this class's
 * EventBus subscribers. The static cardViewState and the show/dismiss running flags gate most
 * entry points. The constructor must run before anything else, and release() tears down the
 * window, the receiver and the EventBus registration.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.blur;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vivo.blur.VivoBlurSurfaceView;
import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.callback.BooleanCallback;
import com.vivo.musicwidgetmix.event.CardSlideEvent;
import com.vivo.musicwidgetmix.event.MusicCardEvent;
import com.vivo.musicwidgetmix.event.RemoveCardEvent;
import com.vivo.musicwidgetmix.event.SlideMotionEvent;
import com.vivo.musicwidgetmix.event.SlideToRightToDismissEvent;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DensityUtils;
import com.vivo.musicwidgetmix.utils.DeviceInfoUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.vivo.musicwidgetmix.view.steep.cardview.MusicPlayPanelContainerLand;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Method;

/**
 * 音乐卡片帮助类
 *
 */
public class MusicCardLandHelper {
    /**
     * Static, so it is shared by every instance. The constructor overwrites it with the
     * application context.
     */
    private static Context context;

    /**
     * Set to 1 only when a show animation or the show spring finishes, and back to 0 after hide,
     * dismiss or release. Because it is static, every instance reads and writes the same value;
     * the receiver and the touch listener rely on it.
     */
    private static int cardViewState = 0;
    private Binder windowToken;
    private float downRawX = 0f;
    private float upRawX = 0f;
    private float downRawY = 0f;
    private float upRawY = 0f;
    /**
     * Raw-pixel tolerance for a tap. A lift that stays within 20 px of the down point on both axes
     * counts as a click and hides the card.
     */
    private float clickSlop = 20f;
    private FrameLayout cardLayout;
    private VivoBlurSurfaceView blurView;
    /**
     * Show progress, from 0 (panel fully off to the right) to 1 (fully shown). The animators start
     * from it, so an interrupted show or hide continues from where it stopped.
     */
    private float currentValue = 0;
    /**
     * Progress captured when dismissCard starts, used to scale the fade. For example, starting at
     * 0.5, an animated value of 0.25 gives panel alpha 0.25 / 0.5 = 0.5. A value of 0 is replaced
     * by 1 to avoid dividing by zero.
     */
    private float dismissStartValue = 0f;
    /**
     * Set while a dismiss or hide is in flight. showCard, hideCard, dismissCard, the slide
     * subscribers and the touch listener all bail out while it is true.
     */
    private boolean dismissAnimRunning = false;
    /**
     * Set while the card is sliding in. Slide events and hideCard are ignored until it is cleared
     * at the end of the show.
     */
    private boolean showAnimRunning = false;
    private WindowManager windowManager;
    private View.OnTouchListener touchListener = null;
    private MusicPlayPanelContainerLand panelContainer;
    private RelativeLayout musicContainer;
    private ImageView bgCardImage;
    /**
     * Returned by getPanelSource: "slide" when the finger opened the card, otherwise the source
     * passed to showCard.
     */
    private String panelSource = "";
    private ValueAnimator showAnimator = null;
    private ValueAnimator unusedAnimator = null;
    private ValueAnimator hideAnimator = null;
    private ValueAnimator dismissAnimator = null;
    private ValueAnimator extraAnimator = null;
    private Bundle lastBundle = null;
    private int unusedIndex = -1;
    private int unusedDuration = 400;
    private int unusedLimit = 520;
    /**
     * The constructor fills these two from the real screen size. panelWidth is always the longer
     * side and is the full distance the panel travels; translationX equal to panelWidth means the
     * panel sits entirely off-screen to the right.
     */
    private int screenShortSide;
    private int panelWidth;
    /**
     * Last slide progress, computed as value / panelWidth in applySlideProgress.
     */
    private float panelProgress = 1f;
    /**
     * Records the panel translation at each finger-down event.
     */
    private float lastTranslationX = 0f;
    private ImageView bgImageView;
    private WindowManager.LayoutParams layoutParams;
    private MusicCardLockV2Helper helper;
    /**
     * Source label sent with the exposure-duration report. showCard fills it from the bundle's
     * "from" key.
     */
    private String fromSource = "";
    /**
     * Dismisses a shown card when system events arrive. Every branch checks cardViewState so a
     * hidden card is left untouched.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                LogUtils.i("MusicCardLandHelper", "onReceive  action = " + action);
                if (action == null) {
                    return;
                }
                // cardViewState is static, so the value logged here is the one shared with any
                // other instance.
                LogUtils.d("MusicCardLandHelper", "onReceive  mCardViewState = " + cardViewState);
                switch (action) {
                    // A configuration change closes the card only while it is shown (state 1).
                    case Intent.ACTION_CONFIGURATION_CHANGED:
                        if (cardViewState == 1) {
                            dismissCard();
                        }
                        break;
                    // These three actions share the same rule: close the card only when it is
                    // currently shown.
                    case "com.vivo.upslide.intent.action.GESTURE_START":
                    case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                    case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                        if (cardViewState == 1) {
                            dismissCard();
                        }
                        break;
                    // On a locale change the card is closed, then a fresh card layout is built and
                    // added to the window, so its views are inflated again.
                    case Intent.ACTION_LOCALE_CHANGED:
                        if (cardViewState == 1) {
                            dismissCard();
                        }
                        createCardView();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any failure while handling the broadcast is logged and swallowed, so the
                // receiver never throws back to the system.
                LogUtils.i("MusicCardLandHelper", "onReceive,error=", e);
            }
        }
    };

    /**
     * Wraps a one-shot SpringAnimation over a FloatValueHolder. Its value is the number of pixels
     * the panel has slid in from the right edge: 0 is fully off, panelWidth is fully in. Listeners
     * are stored in fields and looked up on each callback, so callers can swap them while the
     * animation is running.
     */
    public static class SpringDriver {
        private SpringAnimation springAnimation;
        private DynamicAnimation.OnAnimationUpdateListener updateListener;
        private DynamicAnimation.OnAnimationEndListener endListener;
        /**
         * -1 is the "unset" marker; getStartValue turns it into 0.
         */
        private float startValue = -1;

        public void setStartValue(float v) {
            startValue = v;
        }

        public void setUpdateListener(DynamicAnimation.OnAnimationUpdateListener onUpdate) {
            updateListener = onUpdate;
        }

        public void setEndListener(DynamicAnimation.OnAnimationEndListener onEnd) {
            endListener = onEnd;
        }

        /**
         * Starts from the last recorded start value, or from 0 after reset().
         */
        public void animateTo(float toX, boolean highStiffness) {
            animateFromTo(getStartValue(), toX, highStiffness);
        }

        /**
         * Builds a new SpringAnimation on every call. A damping ratio of 1 is critical damping, so
         * the value settles without overshoot. Despite the parameter name, true selects the lower
         * stiffness (150, a slower settle) and false selects 1500, which follows drag targets
         * closely.
         */
        public void animateFromTo(float fromX, float toX, boolean highStiffness) {
            LogUtils.d("MusicCardLandHelper", "start anim = " + fromX + ", to " + toX + ", " + springAnimation + ", " + startValue);
            springAnimation = new SpringAnimation(new FloatValueHolder(toX));
            springAnimation.setStartValue(fromX);
            SpringForce springForce = new SpringForce(toX);
            springAnimation.setSpring(springForce);
            springAnimation.getSpring().setDampingRatio(1f);
            if (highStiffness) {
                springAnimation.getSpring().setStiffness(150f);
            } else {
                springAnimation.getSpring().setStiffness(1500f);
            }
            // Forwards to whatever updateListener holds at each frame, so a later
            // setUpdateListener takes effect on the running spring.
            springAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
                    if (updateListener != null) {
                        updateListener.onAnimationUpdate(dynamicAnimation, value, velocity);
                    }
                }
            });
            // Also resolved at the moment the spring ends, so the end listener set last is the one
            // that runs.
            springAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
                    if (endListener != null) {
                        endListener.onAnimationEnd(dynamicAnimation, canceled, value, velocity);
                    }
                }
            });
            springAnimation.start();
        }

        /**
         * Only drops the reference. An animation that is still running keeps going, but
         * isRunning() will report false afterwards.
         */
        public void reset() {
            startValue = -1;
            springAnimation = null;
        }

        public float getStartValue() {
            return startValue == -1 ? 0 : startValue;
        }

        public boolean isRunning() {
            return springAnimation != null && springAnimation.isRunning();
        }

        /**
         * Cancelling a DynamicAnimation notifies its end listeners with canceled = true, so the
         * current endListener runs here before the reset.
         */
        public void stopAndReset() {
            if (springAnimation != null && springAnimation.isRunning()) {
                springAnimation.cancel();
            }
            reset();
        }

        /**
         * Moves the target of the running spring, keeping its current value and velocity. When
         * nothing is running it does nothing, so callers check isRunning first.
         */
        public void retarget(float toX) {
            if (springAnimation != null && springAnimation.isRunning()) {
                if (springAnimation.getSpring() != null) {
                    springAnimation.getSpring().setFinalPosition(toX);
                }
            }
        }

        /**
         * Same retarget, but also raises stiffness to 300, between the two values animateFromTo
         * uses, to finish a gesture briskly. Callers invoke it only after isRunning() returned
         * true.
         */
        public void retargetSnappy(float toX) {
            if (springAnimation != null && springAnimation.isRunning()) {
                if (springAnimation.getSpring() != null) {
                    springAnimation.getSpring().setFinalPosition(toX);
                }
            }
            springAnimation.getSpring().setStiffness(300f);
        }
    }

    /**
     * One driver is shared by the drag, show and dismiss paths. The constructor also hands it to
     * the panel container.
     */
    private SpringDriver springDriver = new SpringDriver();
    /**
     * Listener reused by plain drags. It turns each spring value into panel translation and
     * background progress.
     */
    private DynamicAnimation.OnAnimationUpdateListener springUpdateListener = new DynamicAnimation.OnAnimationUpdateListener() {
        @Override
        public void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
            applySlideProgress(Float.valueOf(value).floatValue());
        }
    };
    /**
     * Elapsed-realtime timestamp of the last show. 0 means there is no open exposure to report.
     */
    private long exposureStartTime = 0;

    /**
     * Order matters here. layoutParams must exist before createCardView adds the window, or
     * addViewToWindow falls back to the hidden flags. initTouchListener must run before
     * createCardView, which attaches the touchListener field to the background view.
     */
    public MusicCardLandHelper(Context mContext, boolean localMusic) {
        // Keeps the static field on the application context rather than on the caller's context.
        context = mContext.getApplicationContext();
        EventBus.getDefault().register(this);
        windowManager = context.getSystemService(WindowManager.class);
        // A fresh Binder, used only as the client token in the wallpaper visibility calls.
        windowToken = new Binder();
        helper = new MusicCardLockV2Helper(context);
        //初始化卡片组件
        panelContainer = new MusicPlayPanelContainerLand(context);
        panelContainer.setTranslationY(0);
        cardViewState = 0;
        musicContainer = panelContainer.findViewById(R.id.music_container);
        bgCardImage = panelContainer.findViewById(R.id.music_card_bg);

        //为内容区面板提供回弹驱动接口
        panelContainer.setSmoothScrollHelper(springDriver);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.upslide.intent.action.GESTURE_START");   // 上滑手势开始
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED); // 监听电话状态
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);     // 监听系统菜单关闭
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);    // 屏幕方向切换
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, filter);

        int screenWidth;
        int screenHeight;
        // Flip devices measure with the application's configuration context rather than the plain
        // application context.
        if (DeviceInfoUtils.isFlipDevice()) {
            screenWidth = DeviceSettingsUtils.getRealScreenWidth(MainApplication.getInstance().getConfigContext());
            screenHeight = DeviceSettingsUtils.getRealScreenHeight(MainApplication.getInstance().getConfigContext());
        } else {
            screenWidth = DeviceSettingsUtils.getRealScreenWidth(context);
            screenHeight = DeviceSettingsUtils.getRealScreenHeight(context);
        }
        // The long side always becomes panelWidth, whatever the current orientation. For example,
        // 1080x2400 in either orientation gives panelWidth 2400 and screenShortSide 1080.
        if (screenWidth > screenHeight) {
            panelWidth = screenWidth;
            screenShortSide = screenHeight;
        } else {
            panelWidth = screenHeight;
            screenShortSide = screenWidth;
        }
        // The panel starts fully off-screen to the right.
        panelContainer.setTranslationX(panelWidth);
        panelContainer.setTranslationY(0);

        layoutParams = createLayoutParams(localMusic);

        // 初始化动画
        initAnimators();

        // 初始化触摸监听器
        initTouchListener();

        // 创建卡片视图
        createCardView();

    }

    /**
     * 处理 MusicCardEvent 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicCardEvent(MusicCardEvent event) {
        // Event type 2 hides the card, type 1 shows it with source "slide", and any other type is
        // ignored.
        if (event == null) {
            return;
        }
        if (event.getEventType() == 2) {
            hideCard();
        } else if (event.getEventType() == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "slide");
            showCard(bundle);
        }
    }

    /**
     * 处理 RemoveCardEvent 事件
     *
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveCardEvent(RemoveCardEvent event) {
        // dismissCard is called only when a window manager is available.
        if (windowManager != null) {
            dismissCard();
        }
    }

    /**
     * 触摸事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardSlideMotionEvent(SlideMotionEvent event) {
        // On finger down, the spring start is cleared so the next drag target starts from 0. The
        // window also switches to the shown flag set if it was still using the hidden one,
        // matching what showCard does.
        if (event.isDown()) {
            LogUtils.d("MusicCardLandHelper", "reset by down event");
            springDriver.reset();
            if (cardLayout != null && panelContainer != null) {
                lastTranslationX = panelContainer.getTranslationX();
            }
            if (cardLayout != null && windowManager != null && layoutParams.flags != getShownFlags()) {
                LogUtils.d("MusicCardLandHelper", "dealTouchEvent updateViewLayout start");
                layoutParams.flags = getShownFlags();
                windowManager.updateViewLayout(cardLayout, layoutParams);
            }
        }
    }

    /**
     * 处理 CardSlideEvent 事件
     *
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardSlideEvent(CardSlideEvent event) {
        // Only landscape events are handled, and none while a show or dismiss is running. The
        // first event makes the card visible and prepares the background. A transX of 0 marks the
        // finger lift posted by the touch listener; any other value drags the spring toward transX
        // pixels.
        if (!event.isLand()) {
            return;
        }
        if (dismissAnimRunning || showAnimRunning) {
            return;
        }
        if (cardLayout != null && panelContainer != null) {
            panelContainer.setAlpha(1f);
            cardLayout.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
            // The background is loaded and the wallpaper hidden only on the transition from GONE
            // or INVISIBLE to VISIBLE, not on every drag frame.
            if (cardLayout.getVisibility() == View.GONE
                    || cardLayout.getVisibility() == View.INVISIBLE) {
                this.prepareBackground();
                cardLayout.setVisibility(View.VISIBLE);
                this.setWallpaperVisibility(false);
            }
            float transX = event.getmTransX();
            // The touch listener posts CardSlideEvent(0, ...) on a lift that was neither a tap nor
            // a long rightward swipe.
            if (transX == 0f) {
                dealFingerUp(event);
            } else {
                if (bgCardImage != null) {
                    bgCardImage.setAlpha(0f);
                }
                animateSlideTo(transX);
            }
        }
    }

    /**
     * Commits a finger-driven show. It starts exposure reporting, marks the panel as shown in
     * settings, and springs the panel to fully visible with the softer stiffness. The shown state
     * (cardViewState 1, showAnimRunning false, currentValue 1) is set only when the spring ends at
     * or beyond panelWidth.
     */
    private void dealFingerUp(CardSlideEvent event) {
        LogUtils.d("MusicCardLandHelper", "dealFingerUp = " + event.getmTransX() + ", " + springDriver.isRunning() + ", " + panelContainer.getTranslationX());
        panelSource = "slide";
        exposureStartTime = SystemClock.elapsedRealtime();
        DataCollectUtils.reportMusicPanelExposureEvent(fromSource, "landscape");
        DeviceSettingsUtils.setSettingsInt(context, "music_widget_mix_panel_show", 1);
        MainApplication.getInstance().setUpSlideEnabled(true);
        showAnimRunning = true;
        panelContainer.findViewById(R.id.music_container).setClipToOutline(true);
        bgCardImage.setBackgroundResource(R.drawable.music_card_land_background);
        bgCardImage.setAlpha(0f);
        setWallpaperVisibility(false);

        if (MainApplication.getInstance().shouldShowStatement()) {
            MainApplication.getInstance().showStatementDialog((BooleanCallback) null);
        }

        springDriver.setEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
                if (value < panelWidth) {
                    return;
                }
                cardViewState = 1;
                showAnimRunning = false;
                if (panelContainer != null) {
                    panelContainer.onMusicCardStateChanged(true);
                }
                currentValue = 1f;
            }
        });

        // A spring that is still running is retargeted and keeps its velocity. Otherwise a new
        // spring starts from the panel's real position: with panelWidth 2400 and translationX 600,
        // it starts at 2400 - 600 = 1800 px.
        if (springDriver.isRunning()) {
            springDriver.retargetSnappy(panelWidth);
            springDriver.setUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
                    applySlideProgress(value);
                }
            });
        } else {
            springDriver.stopAndReset();
            springDriver.setUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
                    applySlideProgress(value);
                }
            });
            springDriver.setStartValue(panelWidth - panelContainer.getTranslationX());
            springDriver.animateTo(panelWidth, true);
        }
        showAnimRunning = true;
    }

    /**
     * value is the number of pixels slid in. Progress is |value| / panelWidth, and translationX is
     * panelWidth - value. For example, 1200 of 2400 gives progress 0.5 and translationX 1200. The
     * background is updated even when the views are null.
     */
    private void applySlideProgress(float value) {
        panelProgress = Math.abs(value) / (float) panelWidth;
        applyBackgroundProgress(false, panelProgress);
        if (panelContainer == null || cardLayout == null) {
            return;
        }
        panelContainer.setTranslationX(panelWidth - value);
        panelContainer.setTranslationY(0);
    }

    /**
     * Drag tracking clears the end listener, so a drag spring ending never commits a show. After
     * starting or retargeting, x is stored as the start for the next animateTo.
     */
    private void animateSlideTo(float x) {
        springDriver.setEndListener(null);
        springDriver.setUpdateListener(springUpdateListener);
        if (springDriver.isRunning()) {
            springDriver.retarget(x);
        } else {
            springDriver.animateTo(x, false);
        }
        springDriver.setStartValue(x);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSlideToRightToDismissEvent(SlideToRightToDismissEvent slideToRightToDismissEvent) {
        if (!slideToRightToDismissEvent.isLand()) {
            return;
        }
        if (dismissAnimRunning || showAnimRunning) {
            return;
        }
        if (cardLayout != null && panelContainer != null) {
            float xDistance = slideToRightToDismissEvent.getxDistance();
            LogUtils.i("MusicCardLandHelper", "onSlideToRightToDismissEvent, currentValue = " + xDistance + ", " + panelContainer.getTranslationX());
            if (cardViewState == 1 && xDistance != 0) {
                synchronized (this) {
                    if (windowManager != null) {
                        dragDismissTo(xDistance);
                    }
                }
            }

            // This branch does not check cardViewState; it relies on the touch listener posting
            // only while the card is shown.
            if (xDistance == 0) {
                startDismissSlide();
            }
        }
    }

    /**
     * The panel follows the finger. With panelWidth 2400 and a 300 px drag, the target is 2100 px
     * slid in, which gives translationX 300.
     */
    private void dragDismissTo(float xDistance) {
        float targetX = panelWidth - xDistance;
        springDriver.setEndListener(null);
        springDriver.setUpdateListener(springUpdateListener);
        if (springDriver.isRunning()) {
            springDriver.retarget(targetX);
        } else {
            // With no spring running, the new spring starts from the panel's actual translation,
            // so the drag does not jump.
            float fromX = panelWidth - panelContainer.getTranslationX();
            springDriver.animateFromTo(fromX, targetX, false);
        }
    }

    /**
     * Springs the panel to 0 px (fully off). finishDismiss runs only if the spring ends at or
     * below 0, so a cancelled spring at an intermediate value does not close the card.
     */
    private void startDismissSlide() {
        springDriver.setEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
                if (value > 0) {
                    return;
                }
                finishDismiss();
            }
        });
        if (springDriver.isRunning()) {
            springDriver.retargetSnappy(0f);
            springDriver.setUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
                    applySlideProgress(value);
                }
            });
        } else {
            springDriver.stopAndReset();
            springDriver.setUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
                    applySlideProgress(value);
                }
            });
            float fromX = panelWidth - panelContainer.getTranslationX();
            springDriver.animateFromTo(fromX, 0, true);
        }
        // Blocks further slide events and touches until finishDismiss clears the flag.
        dismissAnimRunning = true;
    }

    /**
     * Final state after a swipe dismiss, matching the hide animator's end. It hides the layout,
     * resets state and progress, restores the wallpaper, clears the settings flag, reports
     * exposure and notifies the application.
     */
    private void finishDismiss() {
        dismissAnimRunning = false;
        if (cardLayout != null) {
            cardLayout.setVisibility(View.GONE);
        }
        cardViewState = 0;
        if (panelContainer != null) {
            panelContainer.onMusicCardStateChanged(false);
        }
        setWallpaperVisibility(true);
        currentValue = 0f;

        DeviceSettingsUtils.setSettingsInt(context, "music_widget_mix_panel_show", 0);
        MainApplication.getInstance().setUpSlideEnabled(false);
        reportCardExposure();
        MainApplication.getInstance().finishHideLandCard(false);
    }

    /**
     * Builds parameters for the card window. localMusic picks the shown flag set at creation;
     * otherwise the window starts with the hidden set until showCard or a finger-down switches it.
     */
    private WindowManager.LayoutParams createLayoutParams(boolean localMusic) {
        int hiddenFlags = this.getHiddenFlags();
        int flags = localMusic ? this.getShownFlags() : hiddenFlags;
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
                -1, -1, 2009, flags, -3
        );
        wmParams.gravity = 80;
        wmParams.layoutInDisplayCutoutMode = 1;
        wmParams.setTitle("MusicCard");
        return wmParams;
    }

    /**
     * Builds the root frame, which stays GONE until a show. isFlipFeatureDisabled picks the
     * background: a blur surface starting at radius 0, or an image view starting at alpha 0. The
     * touch listener goes on the background view, so touches outside the panel reach it.
     */
    private void createCardView() {
        cardLayout = new FrameLayout(context);
        // Fixes the root to left-to-right so right-to-left locales do not mirror the layout.
        cardLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        cardLayout.addOnUnhandledKeyEventListener(new View.OnUnhandledKeyEventListener() {
            @Override
            public boolean onUnhandledKeyEvent(View view, KeyEvent keyEvent) {
                // 监听物理返回键事件
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    LogUtils.i("MusicCardLandHelper", "onUnhandledKeyEvent back pressed, dismissCard");
                    if (panelContainer != null && !panelContainer.onBack()) {
                        dismissCard();
                    }
                    return true;
                }
                return false;
            }
        });
        cardLayout.removeAllViews();
        // 创建背景
        if (DeviceSettingsUtils.isFlipFeatureDisabled(context)) {
            blurView = new VivoBlurSurfaceView(context);
            blurView.setBlurRadius(0f);
            blurView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            cardLayout.addView(blurView);
            blurView.setOnTouchListener(touchListener);
        } else {
            // 创建背景图片视图
            bgImageView = new ImageView(context);
            bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            bgImageView.setAlpha(0f);
            cardLayout.addView(bgImageView);
            bgImageView.setOnTouchListener(touchListener);
        }

        // The panel is added after the background, so it draws above it.
        cardLayout.addView(panelContainer);
        addViewToWindow();
        cardLayout.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        cardLayout.setVisibility(View.GONE);
    }

    /**
     * If the parameters or window manager are missing, it creates them on the spot; fallback
     * parameters use the hidden flag set.
     */
    private void addViewToWindow() {
        if (layoutParams == null) {
            layoutParams = createLayoutParams(false);
        }
        if (windowManager == null) {
            windowManager = context.getSystemService(WindowManager.class);
        }
        windowManager.addView(cardLayout, layoutParams);
    }

    /**
     * Builds the three animators once. Their initial ranges and durations come from currentValue
     * at construction time (0), and showCard, hideCard and dismissCard replace the range, and
     * mostly the duration, before each start. In the show update, translationX is panelWidth * (1
     * - progress): progress 0.25 with panelWidth 2400 gives 1800.
     */
    private void initAnimators() {
        showAnimator = ValueAnimator.ofFloat(this.currentValue, 1.0f);
        showAnimator.setDuration((long) (360.0f * (1.0f - this.currentValue)));
        showAnimator.setInterpolator(new PathInterpolator(0.10f, 0.30f, 0.45f, 1.0f));
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                currentValue = (Float) animator.getAnimatedValue();
                applyBackgroundProgress(false, currentValue);
                panelContainer.setTranslationX(panelWidth * (1.0f - currentValue));
                panelContainer.setTranslationY(0f);
            }
        });
        // ValueAnimator.cancel also calls onAnimationEnd, so cancelling the show, for example in
        // release, still runs this end block and marks the card as shown.
        showAnimator.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                LogUtils.i("MusicCardLandHelper", "showCard onAnimationStart" + panelContainer.getTranslationX());
                showAnimRunning = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                LogUtils.i("MusicCardLandHelper", "showCard onAnimationEnd" + panelContainer.getTranslationX());
                showAnimRunning = false;
                if (panelContainer != null) {
                    panelContainer.onMusicCardStateChanged(true);
                }
                cardViewState = 1;
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
            }
        });

        // Hide slides the panel back out to the right. Its background progress passes hiding =
        // true, so it is scaled by 0.9.
        hideAnimator = ValueAnimator.ofFloat(this.currentValue, 0.0f);
        hideAnimator.setDuration((long) (this.currentValue * 400.0f));
        hideAnimator.setInterpolator(new PathInterpolator(0.10f, 0.30f, 0.45f, 1.0f));
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Guards against frames arriving after the panel container has been released.
                if (panelContainer == null) {
                    LogUtils.i("MusicCardLandHelper", "hideAnimator update container is null");
                    return;
                }
                currentValue = (Float) animator.getAnimatedValue();
                applyBackgroundProgress(true, currentValue);
                panelContainer.setTranslationX(panelWidth * (1.0f - MusicCardLandHelper.this.currentValue));
            }
        });
        hideAnimator.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                LogUtils.i("MusicCardLandHelper", "hideCard onAnimationStart");
                dismissAnimRunning = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                LogUtils.i("MusicCardLandHelper", "hideCard onAnimationEnd");
                if (panelContainer == null) {
                    LogUtils.i("MusicCardLandHelper", "hideAnimator animation end container is null");
                    return;
                }
                dismissAnimRunning = false;
                if (cardLayout != null) {
                    cardLayout.setVisibility(View.GONE);
                }
                panelContainer.onMusicCardStateChanged(false);
                cardViewState = 0;
                setWallpaperVisibility(true);
                // Snaps the translation to exactly panelWidth so the next show starts from a clean
                // off-screen position.
                panelContainer.setTranslationX(panelWidth);
                MainApplication.getInstance().finishHideLandCard(false);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                if (panelContainer == null) {
                    LogUtils.i("MusicCardLandHelper", "hideAnimator animation cancel container is null");
                    return;
                }
                // A cancelled hide leaves the panel parked fully off-screen.
                panelContainer.setTranslationX(panelWidth);
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
            }
        });

        // Dismiss always runs for 150 ms and fades the panel's alpha instead of sliding it. Alpha
        // is not restored here; showCard and onCardSlideEvent set it back to 1 before the next
        // show.
        dismissAnimator = ValueAnimator.ofFloat(currentValue, 0.0f);
        dismissAnimator.setDuration(150);
        dismissAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (panelContainer == null) {
                    LogUtils.i("MusicCardLandHelper", "dismissAnimator animation update container is null");
                    return;
                }
                currentValue = (Float) animator.getAnimatedValue();
                applyBackgroundProgress(true, currentValue);
                panelContainer.setAlpha(currentValue / (dismissStartValue == 0.0f ? 1.0f : dismissStartValue));
            }
        });
        dismissAnimator.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                LogUtils.i("MusicCardLandHelper", "dismissCard onAnimationStart");
                dismissAnimRunning = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                LogUtils.i("MusicCardLandHelper", "dismissCard onAnimationEnd");
                if (panelContainer == null) {
                    LogUtils.i("MusicCardLandHelper", "dismissAnimator animation end container is null");
                    return;
                }
                dismissAnimRunning = false;
                if (cardLayout != null) {
                    cardLayout.setVisibility(View.GONE);
                }
                // Apart from the fade, the end state matches the hide animator's: layout GONE,
                // state 0, wallpaper restored, application notified.
                panelContainer.onMusicCardStateChanged(false);
                cardViewState = 0;
                setWallpaperVisibility(true);

                MainApplication.getInstance().finishHideLandCard(false);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
            }
        });
    }

    /**
     * The two flag sets share every bit except the one worth 8, which only the hidden set has.
     */
    private int getHiddenFlags() {
        return 296 | 8388608;
    }

    private int getShownFlags() {
        return 288 | 8388608;
    }

    /**
     * The window switches to the shown flags before anything else, even if the show is later
     * ignored. bundle must be non-null, because its keys are read directly, and the analytics
     * source comes from its "from" key.
     */
    public void showCard(Bundle bundle) {
        if (cardLayout != null && windowManager != null) {
            if (layoutParams != null && layoutParams.flags != getShownFlags()) {
                LogUtils.d("MusicCardLandHelper", "updateViewLayout layoutParams in showCard");
                layoutParams.flags = getShownFlags();
                windowManager.updateViewLayout(cardLayout, layoutParams);
                if (cardLayout != null) {
                    cardLayout.setAccessibilityPaneTitle(" ");
                }
            }
        }

        if (cardLayout != null && panelContainer != null) {
            lastBundle = bundle;
            String from = lastBundle.getString("from");
            fromSource = lastBundle.getString("callFrom", "");
            fromSource = from;
            LogUtils.i("MusicCardLandHelper", "showCard from =" + fromSource);
            // While a dismiss is running, the show is dropped. The settings flag has not been
            // touched yet at this point.
            if (dismissAnimRunning) {
                LogUtils.i("MusicCardLandHelper", "showCard mDismissAnimShow");
                return;
            }
            DeviceSettingsUtils.setSettingsInt(context, "music_widget_mix_panel_show", 1);
            MainApplication.getInstance().setUpSlideEnabled(true);

            panelSource = fromSource;
            exposureStartTime = SystemClock.elapsedRealtime();
            DataCollectUtils.reportMusicPanelExposureEvent(fromSource, "landscape");

            panelContainer.findViewById(R.id.music_container).setClipToOutline(true);
            if (panelContainer.mMusicControlPanelView != null) {
                panelContainer.mMusicControlPanelView.setVisibility(View.GONE);
            }
            bgCardImage.setBackgroundResource(R.drawable.music_card_lock_background);
            bgCardImage.setAlpha(0f);
            this.setWallpaperVisibility(false);

            // The background is reloaded and the panel placed only when the card was GONE. A card
            // that is partly shown continues from its current translation.
            if (cardLayout != null && cardLayout.getVisibility() == View.GONE) {
                this.prepareBackground();
                cardLayout.setVisibility(View.VISIBLE);
                cardLayout.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
                panelContainer.setAlpha(1f);
                panelContainer.setTranslationX(panelWidth * (1.0f - MusicCardLandHelper.this.currentValue));
            }
            showAnimator.setFloatValues(MusicCardLandHelper.this.currentValue, 1.0f);
            // From fully hidden, the show waits 100 ms, then runs for 400 ms on one curve. From a
            // partial position it starts at once, over 400 ms on a curve with a quicker start.
            if (MusicCardLandHelper.this.currentValue == 0.0f) {
                showAnimator.setDuration(400L);
                showAnimator.setStartDelay(100L);
                showAnimator.setInterpolator(new PathInterpolator(0.49f, 0.33f, 0.32f, 1.0f));
            } else {
                showAnimator.setDuration(400L);
                showAnimator.setStartDelay(0L);
                showAnimator.setInterpolator(new PathInterpolator(0.0f, 0.4f, 0.2f, 1.0f));
            }
            showAnimator.start();

            if (MainApplication.getInstance().shouldShowStatement()) {
                MainApplication.getInstance().showStatementDialog((BooleanCallback) null);
            }
        }
    }

    public String getPanelSource() {
        return panelSource;
    }

    /**
     * The settings flag and up-slide state are cleared before the animation. From fully shown the
     * hide takes 400 ms; from a partial position it takes 350 ms on a different curve.
     */
    public void hideCard() {
        LogUtils.d("MusicCardLandHelper", "hideCard mCurrentValue = " + currentValue);
        // Hiding is ignored while any animation runs or while the card is already gone.
        if (dismissAnimRunning || showAnimRunning
                || (cardLayout != null && cardLayout.getVisibility() == View.GONE)) {
            LogUtils.i("MusicCardLandHelper", "hideCard mDismissAnimShow " + dismissAnimRunning);
            return;
        }
        DeviceSettingsUtils.setSettingsInt(context, "music_widget_mix_panel_show", 0);
        MainApplication.getInstance().setUpSlideEnabled(false);
        if (cardLayout != null && panelContainer != null) {
            reportCardExposure();
            hideAnimator.setFloatValues(currentValue, 0.0f);
            if (currentValue == 1.0f) {
                hideAnimator.setDuration(400L);
                hideAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
            } else {
                hideAnimator.setDuration(350L);
                hideAnimator.setInterpolator(new PathInterpolator(0.0f, 0.4f, 0.2f, 1.0f));
            }
            hideAnimator.start();
        }
    }

    /**
     * Unlike hideCard, it clears the settings flag and calls finishHideLandCard even when it
     * ignores the request. The application is therefore notified in both cases.
     */
    public void dismissCard() {
        LogUtils.d("MusicCardLandHelper", "dismissCard");
        DeviceSettingsUtils.setSettingsInt(context, "music_widget_mix_panel_show", 0);
        MainApplication.getInstance().setUpSlideEnabled(false);
        if (dismissAnimRunning || showAnimRunning
                || (cardLayout != null && cardLayout.getVisibility() == View.GONE)) {
            LogUtils.i("MusicCardLandHelper", "dismissCard mDismissAnimShow " + dismissAnimRunning);

            MainApplication.getInstance().finishHideLandCard(false);
            return;
        }
        this.reportCardExposure();
        // The starting progress is recorded so the fade can be normalised against it.
        this.dismissStartValue = this.currentValue;
        dismissAnimator.setFloatValues(this.currentValue, 0.0f);
        dismissAnimator.start();
    }

    /**
     * Progress is clamped to 0..1. Hiding scales the blur or alpha by 0.9: progress 0.5 gives 0.45
     * when hiding and 0.5 when showing. The blur window scale shrinks linearly, to 0.95 at
     * progress 0.5 and 0.9 at 1.
     */
    private void applyBackgroundProgress(boolean hiding, float progress) {
        if (progress < 0.0f) {
            progress = 0.0f;
        } else if (progress > 1.0f) {
            progress = 1.0f;
        }
        if (DeviceSettingsUtils.isFlipFeatureDisabled(context)) {
            if (blurView == null) {
                return;
            }
            blurView.setBlurRadius(hiding ? progress * 0.9f : progress);
            blurView.setWindowScale(1.0f - (0.1f * progress));
        } else {
            if (bgImageView == null) {
                return;
            }
            bgImageView.setAlpha(hiding ? progress * 0.9f : progress);
        }
    }

    /**
     * 设置壁纸可见性
     */
    private void setWallpaperVisibility(boolean visible) {
        LogUtils.i("MusicCardLandHelper", "updateWallpaperClientVisibility " + visible);
        // Acts only on the blur-surface path. It reaches the window service through the hidden
        // IWindowManager stub by reflection; any failure is logged and the wallpaper stays as it
        // was.
        if (DeviceSettingsUtils.isFlipFeatureDisabled(context)) {
            // 通过反射隐藏或展示壁纸
            try {
                Class<?> stubClass = Class.forName("android.view.IWindowManager$Stub");
                Method asInterfaceMethod = stubClass.getDeclaredMethod("asInterface", IBinder.class);
                Object windowService = asInterfaceMethod.invoke(null, ServiceManager.getService("window"));
                Method updateVisibilityMethod = windowService.getClass().getDeclaredMethod(
                        "updateWallpaperClientVisibility",
                        IBinder.class,
                        Boolean.TYPE
                );
                updateVisibilityMethod.invoke(windowService, windowToken, visible);
            } catch (Exception e) {
                LogUtils.i("MusicCardLandHelper", "updateWallpaperClientVisibility error", e);
            }
        }
    }

    /**
     * Acts only on the image-background path. When isLess4GMode reports true it uses a fixed
     * color; otherwise it captures the blur on a pool thread.
     */
    private void prepareBackground() {
        if (DeviceSettingsUtils.isFlipFeatureDisabled(context)) {
            return;
        }
        try {
            if (bgImageView != null) {
                if (MainApplication.getInstance().isLess4GMode()) {
                    bgImageView.setBackgroundColor(Color.parseColor("#B3000000"));
                } else {
                    // Capturing the blurred bitmap runs off the main thread. loadBlurBackground
                    // then posts the result back to the main thread.
                    ThreadPoolManager.getInstance().execute(() -> {
                        loadBlurBackground();
                    });
                }
            } else {
                LogUtils.i("MusicCardLandHelper", "imageView=null");
            }
        } catch (Exception e) {
            LogUtils.d("MusicCardLandHelper", "setImageviewBitmap error = " + e, e);
        }
    }

    /**
     * Runs on a thread-pool thread. Flip devices capture with the application's configuration
     * context.
     */
    private void loadBlurBackground() {
        Context blurContext = DeviceInfoUtils.isFlipDevice()
                ? MainApplication.getInstance().getConfigContext()
                : context;
        Bitmap blurredBitmap = LockScreenBlurManager.getInstance(blurContext)
                .captureBlurredBitmap(true, true);
        MainThreadUtils.runOnMainThread(() -> {
            applyBlurBitmap(blurredBitmap);
        });
    }

    /**
     * Runs on the main thread. A null or recycled bitmap falls back to the same fixed color used
     * by prepareBackground.
     */
    private void applyBlurBitmap(Bitmap blurredBitmap) {
        if (bgImageView != null) {
            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                bgImageView.setImageBitmap(blurredBitmap);
            } else {
                LogUtils.i("MusicCardLandHelper", "blur bitmap=null");
                bgImageView.setBackgroundColor(Color.parseColor("#B3000000"));
            }
        }
    }

    /**
     * 释放资源，页面关闭，清除bitmap，数据等
     */
    public void release() {
        // ValueAnimator.cancel also runs each animator's onAnimationEnd, so the hide and dismiss
        // end blocks can fire here, while panelContainer is still set.
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (dismissAnimator != null) {
            dismissAnimator.cancel();
        }
        if (extraAnimator != null) {
            extraAnimator.cancel();
        }
        if (springDriver != null) {
            springDriver.stopAndReset();
        }

        // The instance cannot be reused after this: the panel, the layout and the EventBus
        // registration are all gone.
        cardViewState = 0;
        EventBus.getDefault().unregister(this);
        if (panelContainer != null) {
            panelContainer.releaseView();
            panelContainer = null;
        }
        if (windowManager != null && cardLayout != null) {
            windowManager.removeView(cardLayout);
        }
        if (bgImageView != null) {
            bgImageView.setImageBitmap(null);
            bgImageView = null;
        }
        if (blurView != null) {
            blurView = null;
        }
        if (cardLayout != null) {
            cardLayout.removeAllViews();
            cardLayout = null;
        }
        try {
            // Unregistering can throw, for example when the receiver is already unregistered; that
            // exception is ignored on purpose.
            context.unregisterReceiver(screenReceiver);
        } catch (Exception ignored) {
            // 忽略注销异常
        }
        panelContainer = null;
    }

    private boolean touchIgnored = false;
    /**
     * downPoint holds the last move position, touchOrigin the down position. deltaX and deltaY are
     * the totals from origin to the latest move.
     */
    private final PointF downPoint = new PointF();
    private float deltaX;
    private float deltaY;
    private final PointF touchOrigin = new PointF();

    private void initTouchListener() {
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch above the panel's main top, or with no panel, marks the gesture as
                // ignored, so its moves are dropped. The mark is cleared only on ACTION_UP.
                if (panelContainer == null) {
                    touchIgnored = true;
                } else {
                    if (motionEvent.getRawY() < panelContainer.getMainPanelTop()) {
                        touchIgnored = true;
                    }
                }
                // Every event is consumed while the card is not shown or a dismiss is running, so
                // nothing passes through to windows below.
                if (cardViewState != 1 || dismissAnimRunning) {
                    return true;
                }

                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = motionEvent.getRawX();
                        downRawY = motionEvent.getRawY();
                        touchOrigin.set(motionEvent.getRawX(), motionEvent.getRawY());
                        downPoint.set(touchOrigin);
                        deltaX = 0;
                        deltaY = 0;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (touchIgnored) {
                            break;
                        }
                        float offsetX = motionEvent.getRawX() - downPoint.x;
                        float offsetY = motionEvent.getRawY() - downPoint.y;
                        // Only positive deltaX, a rightward drag, is forwarded as a drag. Leftward
                        // movement only updates the deltas.
                        if (offsetX != 0 || offsetY != 0) {
                            downPoint.set(motionEvent.getRawX(), motionEvent.getRawY());
                            deltaX = downPoint.x - touchOrigin.x;
                            deltaY = downPoint.y - touchOrigin.y;
                            if (deltaX > 0) {
                                EventBus.getDefault().post(new SlideToRightToDismissEvent(deltaX, true));
                            }
                        } else {
                            LogUtils.i("MusicCardLandHelper", "Invalid touch event ACTION_MOVE.");
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        upRawX = motionEvent.getRawX();
                        upRawY = motionEvent.getRawY();
                        // A tap within 20 px on both axes hides the card. Otherwise a rightward
                        // travel over 20 dp commits the dismiss, and anything shorter snaps back
                        // to fully shown. At density 3, 20 dp is 60 px, so deltaX 45 snaps back
                        // and 90 dismisses.
                        boolean clickX = Math.abs(upRawX - downRawX) < clickSlop;
                        boolean clickY = Math.abs(upRawY - downRawY) < clickSlop;
                        if (clickX && clickY) {
                            hideCard();
                        } else if (deltaX > DensityUtils.dpToPx(context, 20f)) {
                            EventBus.getDefault().post(new SlideToRightToDismissEvent(0f, true));
                        } else {
                            EventBus.getDefault().post(new CardSlideEvent(0, true));
                        }
                        touchIgnored = false;
                        break;

                    default:
                        break;
                }
                return true;
            }
        };
    }

    /**
     * Reports the time since the last show, then zeroes the start so each show is reported once. A
     * second call, or a call with no show, returns early.
     */
    private void reportCardExposure() {
        if (exposureStartTime == 0) {
            LogUtils.i("MusicCardLandHelper", "pannelDurationCardExposure startTime is 0.");
            return;
        }
        final long duration = SystemClock.elapsedRealtime() - exposureStartTime;
        DataCollectUtils.reportMusicPanelExposureDurationEvent(
                duration,
                AppUtils.getPlayControlType(context),
                fromSource,
                "landscape"
        );
        exposureStartTime = 0;
    }
}
