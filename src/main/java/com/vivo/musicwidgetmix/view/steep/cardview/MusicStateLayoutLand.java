/*
 * Drives a landscape card's playback display by swapping between a light-effect view and one
 * Lottie view that plays frame segments of a single composition for play, pause, skip, favorite,
 * output, loop-mode and app-switch actions. playAnimation records the requested type and hands it
 * to sendMessage, which flips isPlaying at once for play and pause and posts a spaced-out message
 * on a main-looper handler. handleMessage picks the segment from the type and isPlaying, and the
 * Lottie end listener restores the effect view and reports to an OnViewStateListener.
 * setStyleColors pushes colors into the composition as value callbacks; releaseView tears
 * everything down.
 */
package com.vivo.musicwidgetmix.view.steep.cardview;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.view.steep.MusicEffectView;

public class MusicStateLayoutLand extends RelativeLayout {
    private static final String TAG = "MusicStateLayout";
    /**
     * Every queued animation step uses this one message code, so
     * hasMessages(MESSAGE_PLAY_ANIMATION) tells the rest of the class whether any later step is
     * still waiting. Several branches rely on that to avoid overwriting state that a pending step
     * will set.
     */
    private static final int MESSAGE_PLAY_ANIMATION = 1;
    /**
     * Not a Lottie segment: handleMessage uses it only to freeze the effect view, and returns
     * before any Lottie playback starts. playAnimation queues it ahead of a real animation
     * whenever the effect view is not already frozen.
     */
    public static final int ANIM_LOCK_EFFECT = 0;
    /**
     * The values from here on travel in Message.arg1 and are matched in handleMessage's switch.
     * Any value outside 0 to 17 reaches the default branch and is dropped without touching either
     * view.
     */
    public static final int ANIM_PLAY = 1;
    public static final int ANIM_PAUSE = 2;
    public static final int ANIM_NEXT = 3;
    public static final int ANIM_PREV = 4;
    public static final int ANIM_FAVORITE = 5;
    public static final int ANIM_OUTPUT = 6;
    public static final int ANIM_LOOP_MODE_LIST = 7;
    public static final int ANIM_LOOP_MODE_RANDOM = 8;
    public static final int ANIM_LOOP_MODE_SINGLE = 9;
    public static final int ANIM_CHANGE_TO_I_MUSIC = 10;
    public static final int ANIM_CHANGE_TO_LOCAL_MUSIC = 11;
    public static final int ANIM_CHANGE_TO_QQ_MUSIC = 12;
    public static final int ANIM_CHANGE_TO_XIMALAYA = 13;
    public static final int ANIM_CHANGE_TO_KUGOU = 14;
    public static final int ANIM_CHANGE_TO_NETEASE = 15;
    public static final int ANIM_CHANGE_TO_LAZYPEOPLE = 16;
    public static final int ANIM_CHANGE_TO_CORPORATION_MS = 17;

    private Context mContext = null;
    private MusicEffectView musicEffectView;
    private LottieAnimationView playLottieView = null;
    /**
     * Updated at enqueue time by sendMessage for play and pause, not when the animation actually
     * runs. It therefore reflects the most recently requested state, and playAnimation,
     * handleMessage and refreshPlayPauseView all read it that way.
     */
    private boolean isPlaying = false;
    /**
     * Set true when handleMessage starts a segment. It is cleared by the cancel callback, and by
     * the end callback only when that callback runs to completion; the early returns leave it
     * true.
     */
    private boolean isAnimating = false;
    /**
     * 在主线程中按顺序处理动画消息.
     */
    private LandMessageHandler mHandler = null;
    /**
     * Chooses black or white for several layers in the color callbacks. It changes only through
     * setStyleColors, which reapplies all callbacks after storing it.
     */
    private boolean isDarkView = false;
    private OnViewStateListener onViewStateListener = null;
    /**
     * Starts at -1, which matches no ANIM_* constant, so isLongExecuteAnim is false before any
     * request. playAnimation sets it when a request is accepted, and setPlaying overwrites it with
     * ANIM_PLAY or ANIM_PAUSE.
     */
    private int lastAnimType = -1;
    /**
     * 下一条动画消息最早可执行的时间.
     */
    private long lastMessageTime = SystemClock.elapsedRealtime();

    public MusicStateLayoutLand(Context context) {
        this(context, null);
    }

    public MusicStateLayoutLand(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicStateLayoutLand(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The other three constructors chain into this one. It builds the main-looper handler,
     * inflates the layout, loads the composition and registers one listener that decides what
     * happens when a segment finishes.
     */
    public MusicStateLayoutLand(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        mHandler = new LandMessageHandler(this, Looper.getMainLooper());
        // Inflation must come before the findViewById calls below, because both child views come
        // from this layout.
        LayoutInflater.from(mContext).inflate(R.layout.music_card_view_music_state_layout_land, this);
        musicEffectView = (MusicEffectView) findViewById(R.id.music_effect_view);
        playLottieView = (LottieAnimationView) findViewById(R.id.play_lottie_view);
        // All segments chosen later in handleMessage are frame ranges of this one composition. The
        // setMinAndMaxFrame calls only narrow which part of it plays.
        playLottieView.setAnimation("panel_state_change_land.json");
        playLottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // If another step is already queued, the end of this segment is ignored.
                // isAnimating stays true and the views stay as they are, so the next message takes
                // over without the effect view flashing back in between steps.
                if (mHandler != null
                        && mHandler.hasMessages(MESSAGE_PLAY_ANIMATION)) {
                    return;
                }
                LogUtils.d(TAG, "onAnimationEnd");
                // 耗时较长的动画结束时, 可由监听者拦截后续处理
                if (onViewStateListener != null
                        && isLongExecuteAnim()
                        && onViewStateListener.interceptAnimationEnd(lastAnimType)) {
                    return;
                }
                // Only the playing state hands the display back to the effect view. After a pause
                // segment the Lottie view stays visible, showing the segment's last frame.
                if (isPlaying) {
                    musicEffectView.unfreeze();
                    musicEffectView.setVisibility(VISIBLE);
                    playLottieView.setVisibility(INVISIBLE);
                }
                if (onViewStateListener != null) {
                    onViewStateListener.onPlayingChanged(isPlaying);
                }
                // Reached only when nothing is queued and no listener intercepted. This is the
                // point where isViewAnimating can first return false, provided the queue is empty.
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancel, for example from cancelAnimations or releaseView, clears the flag
                // without restoring views or notifying the listener.
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // A repeat count of 0 makes each segment play once. The end callback above depends on
        // that, since a repeating segment would never report an end.
        playLottieView.setRepeatCount(0);
        playLottieView.setVisibility(INVISIBLE);
        // 忽略动画加载失败.
        playLottieView.setFailureListener(error -> {
        });
        // Color fields are still 0 at this point, so these callbacks start out fully transparent,
        // and isDarkView is false. setStyleColors replaces them with real colors later.
        initPlayPauseLottieView();
        initPlayLottieView();
        initPauseLottieView();
    }

    /**
     * Only one listener is kept. A new call replaces the old one, and null turns off every
     * notification and the end-of-animation interception.
     */
    public void setOnViewStateListener(OnViewStateListener onViewStateListener) {
        this.onViewStateListener = onViewStateListener;
    }

    /**
     * Runs on the main looper given in the constructor, so every animation step and every view
     * change it triggers happen on the UI thread, in the order their delays come due.
     */
    private static class LandMessageHandler extends WeakHandler<MusicStateLayoutLand> {

        LandMessageHandler(MusicStateLayoutLand musicStateLayout, Looper looper) {
            super(musicStateLayout, looper);
        }

        @Override
        protected void handleMessage(Message msg, MusicStateLayoutLand musicStateLayoutLand) {
            // The base call comes first. The layout is only reached when the instance handed in is
            // non-null.
            super.handleMessage(msg, musicStateLayoutLand);
            if (musicStateLayoutLand != null) {
                musicStateLayoutLand.handleMessage(msg);
            }
        }
    }

    /**
     * Turns one queued step into view changes. When this runs, the message being handled is
     * already out of the queue, so hasMessages below sees only steps that were queued after it.
     */
    private void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        // Any other message code is ignored entirely.
        if (msg.what == MESSAGE_PLAY_ANIMATION) {
            LogUtils.d(TAG, "handleMessage animType = " + msg.arg1);
            /**
             * @see ANIM_LOCK_EFFECT 冻结光效
             * @see ANIM_PLAY 播放动画
             * @see ANIM_PAUSE 暂停动效
             * @see ANIM_NEXT 下一首动画
             * @see ANIM_PREV 上一首动画
             * @see ANIM_FAVORITE 收藏动画
             * @see ANIM_OUTPUT 输出设备动画
             * @see ANIM_LOOP_MODE_LIST 列表循环动画
             * @see ANIM_LOOP_MODE_RANDOM 随机播放动画
             * @see ANIM_LOOP_MODE_SINGLE 单曲循环动画
             * @see ANIM_CHANGE_TO_I_MUSIC 切换到i音乐动画
             * @see ANIM_CHANGE_TO_LOCAL_MUSIC 切换到本地音乐动画
             * @see ANIM_CHANGE_TO_QQ_MUSIC 切换到QQ音乐动画
             * @see ANIM_CHANGE_TO_XIMALAYA 切换到喜马拉雅动画
             * @see ANIM_CHANGE_TO_KUGOU 切换到酷狗动画
             * @see ANIM_CHANGE_TO_NETEASE 切换到网易动画
             * @see ANIM_CHANGE_TO_LAZYPEOPLE 切换到懒人动画
             * @see ANIM_CHANGE_TO_CORPORATION_MS 切换应用动画
             */
            switch (msg.arg1) {
                // Freezes the effect view only when the real animation is still waiting behind
                // this message, which is the normal case because sendMessage delays it by at least
                // 300 ms. If that animation was removed in the meantime, nothing happens.
                case ANIM_LOCK_EFFECT:
                    if (mHandler.hasMessages(MESSAGE_PLAY_ANIMATION)) {
                        musicEffectView.freeze();
                    }
                    return;
                case ANIM_PLAY:
                    // sendMessage already set isPlaying when this step was queued. Writing it
                    // again only when nothing else is queued keeps the value from a later play or
                    // pause request from being undone by an earlier one.
                    if (!mHandler.hasMessages(MESSAGE_PLAY_ANIMATION)) {
                        isPlaying = true;
                    }
                    // Play and pause use 30-frame segments, 90–119 and 60–89. refreshPlayPauseView
                    // snaps to frame 119 or 89, the last frame of each. isViewPaused treats frames
                    // 60 to 89 as the paused look.
                    playLottieView.setMinAndMaxFrame(90, 119);
                    break;
                case ANIM_PAUSE:
                    if (!mHandler.hasMessages(MESSAGE_PLAY_ANIMATION)) {
                        isPlaying = false;
                    }
                    playLottieView.setMinAndMaxFrame(60, 89);
                    break;
                // Each remaining action has two 60-frame segments: one used while playing, in
                // frames 0 to 839, and one used while paused, in frames 840 to 1619. The two
                // newest types follow the same pairing in 1620 to 1858. For example, ANIM_NEXT
                // plays 180–239 when playing and 960–1019 when paused.
                case ANIM_NEXT:
                    if (isPlaying) {
                        playLottieView.setMinAndMaxFrame(180, 239);
                    } else {
                        playLottieView.setMinAndMaxFrame(960, 1019);
                    }
                    break;
                case ANIM_PREV:
                    if (isPlaying) {
                        playLottieView.setMinAndMaxFrame(120, 179);
                    } else {
                        playLottieView.setMinAndMaxFrame(900, 959);
                    }
                    break;
                case ANIM_FAVORITE:
                    if (isPlaying) {
                        playLottieView.setMinAndMaxFrame(240, 299);
                    } else {
                        playLottieView.setMinAndMaxFrame(1020, 1079);
                    }
                    break;
                case ANIM_OUTPUT:
                    if (isPlaying) {
                        playLottieView.setMinAndMaxFrame(0, 59);
                    } else {
                        playLottieView.setMinAndMaxFrame(840, 899);
                    }
                    break;
                case ANIM_LOOP_MODE_LIST:
                    if (isPlaying) {
                        playLottieView.setMinAndMaxFrame(300, 359);
                    } else {
                        playLottieView.setMinAndMaxFrame(1080, 1139);
                    }
                    break;
                case ANIM_LOOP_MODE_RANDOM:
                    if (isPlaying) {
                        playLottieView.setMinAndMaxFrame(420, 479);
                    } else {
                        playLottieView.setMinAndMaxFrame(1200, 1259);
                    }
                    break;
                case ANIM_LOOP_MODE_SINGLE:
                    if (isPlaying) {
                        playLottieView.setMinAndMaxFrame(360, 419);
                    } else {
                        playLottieView.setMinAndMaxFrame(1140, 1199);
                    }
                    break;
                case ANIM_CHANGE_TO_I_MUSIC:
                    if (isPlaying) {
                        playLottieView.setMinAndMaxFrame(660, 719);
                    } else {
                        playLottieView.setMinAndMaxFrame(1440, 1499);
                    }
                    break;
                case ANIM_CHANGE_TO_LOCAL_MUSIC:
                    if (isPlaying) {
                        playLottieView.setMinAndMaxFrame(780, 839);
                    } else {
                        playLottieView.setMinAndMaxFrame(1560, 1619);
                    }
                    break;
                case ANIM_CHANGE_TO_QQ_MUSIC:
                    if (isPlaying) {
                        playLottieView.setMinAndMaxFrame(600, 659);
                    } else {
                        playLottieView.setMinAndMaxFrame(1380, 1439);
                    }
                    break;
                case ANIM_CHANGE_TO_XIMALAYA:
                    if (isPlaying) {
                        playLottieView.setMinAndMaxFrame(720, 779);
                    } else {
                        playLottieView.setMinAndMaxFrame(1500, 1559);
                    }
                    break;
                case ANIM_CHANGE_TO_KUGOU:
                    if (isPlaying) {
                        playLottieView.setMinAndMaxFrame(540, 599);
                    } else {
                        playLottieView.setMinAndMaxFrame(1320, 1379);
                    }
                    break;
                case ANIM_CHANGE_TO_NETEASE:
                    if (isPlaying) {
                        playLottieView.setMinAndMaxFrame(480, 539);
                    } else {
                        playLottieView.setMinAndMaxFrame(1260, 1319);
                    }
                    break;
                case ANIM_CHANGE_TO_LAZYPEOPLE:
                    if (isPlaying) {
                        playLottieView.setMinAndMaxFrame(1620, 1679);
                    } else {
                        playLottieView.setMinAndMaxFrame(1680, 1739);
                    }
                    break;
                // The paused segment here is 1800–1858, which is 59 frames instead of 60.
                case ANIM_CHANGE_TO_CORPORATION_MS:
                    if (isPlaying) {
                        playLottieView.setMinAndMaxFrame(1740, 1799);
                    } else {
                        playLottieView.setMinAndMaxFrame(1800, 1858);
                    }
                    break;
                // An unknown type returns here, so the shared code below never makes the Lottie
                // view visible for it and isAnimating is left as it was.
                default:
                    return;
            }
            // The Lottie view and the effect view are shown one at a time. From here until the end
            // callback, only the Lottie view is visible.
            playLottieView.setVisibility(VISIBLE);
            musicEffectView.setVisibility(INVISIBLE);
            playLottieView.playAnimation();
            isAnimating = true;
            // Play and pause change the icon right away, so the listener is told as soon as the
            // segment starts. Other actions are reported only through the end callback.
            if (onViewStateListener != null && (msg.arg1 == ANIM_PLAY || msg.arg1 == ANIM_PAUSE)) {
                onViewStateListener.onStateRefreshed();
            }
        }
    }

    /**
     * Answers from what is on screen when a step is queued but no segment is running. In that case
     * the answer is whether the current frame lies in the pause segment, 60 to 89. Otherwise it
     * answers from isPlaying, which holds the last requested state.
     */
    public boolean isViewPaused() {
        int currentFrame = playLottieView.getFrame();
        // Requires both a queued step and no running segment. A segment still playing falls
        // through to the isPlaying answer.
        boolean hasAnim = mHandler != null && mHandler.hasMessages(MESSAGE_PLAY_ANIMATION) && !isAnimating;
        LogUtils.d(TAG, "isViewPaused currentFrame = " + currentFrame
                + ", hasAnim = " + hasAnim + ", isPlaying = " + isPlaying);
        if (hasAnim) {
            // For example, frame 89 (the end of a pause) gives true, while frame 119 (the end of a
            // play) gives false.
            return currentFrame >= 60 && currentFrame <= 89;
        }

        return !isPlaying;
    }

    /**
     * A null handler, as after releaseView, counts as animating. Any queued step or running
     * segment also counts, so callers get false only when the whole sequence has finished.
     */
    public boolean isViewAnimating() {
        return mHandler == null || mHandler.hasMessages(MESSAGE_PLAY_ANIMATION) || isAnimating;
    }

    /**
     * Unlike isViewAnimating, this asks the Lottie view itself and ignores queued steps. It
     * returns false after releaseView has cleared the view.
     */
    public boolean isAnimating() {
        return playLottieView == null ? false : playLottieView.isAnimating();
    }

    /**
     * 设置光效圆圈的分裂数.
     * @param count 分裂数.
     */
    public void setCircleSplitCount(int count) {
        musicEffectView.setCircleSplitCount(count);
    }

    /**
     * 设置是否为播放状态.
     * @param playing 播放状态.
     */
    public void setPlaying(boolean playing) {
        LogUtils.d(TAG, "setPlaying isPlaying = " + isPlaying + ", playing = " + playing);
        // Sets the state directly, without queuing an animation. refreshPlayPauseView below snaps
        // the icon to its final frame, unless a step is queued.
        this.isPlaying = playing;
        refreshPlayPauseView();
        // Replaces any earlier action type, so isLongExecuteAnim is false afterwards and the next
        // end callback cannot be intercepted on account of an older action.
        lastAnimType = isPlaying ? ANIM_PLAY : ANIM_PAUSE;
        // Reapplied because the "single" rectangle color depends on isPlaying in dark style, and
        // value callbacks keep the value they were built with.
        initPlayLottieView();
        initPauseLottieView();
    }

    /**
     * 设置光效视图参数.
     */
    public void setEffectViewInfo(float left, float top, float right, float bottom) {
        musicEffectView.setLayoutRatios(left, top, right, bottom);
    }

    public void setEffectLevel(int level) {
        musicEffectView.setAudioLevel(level);
    }

    /**
     * Ends all work for this view. Queued steps are dropped, the effect view is released and the
     * Lottie view is cancelled and stripped of listeners. Both view fields and the handler become
     * null; only sendMessage recreates the handler.
     */
    public void releaseView() {
        if (mHandler != null) {
            // Passing null removes every callback and message from this handler, not only the
            // animation steps.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (musicEffectView != null) {
            musicEffectView.release();
            musicEffectView = null;
        }
        if (playLottieView != null) {
            playLottieView.cancelAnimation();
            playLottieView.clearAnimation();
            playLottieView.removeAllAnimatorListeners();
            playLottieView.removeAllLottieOnCompositionLoadedListener();
            // Clears the Lottie composition cache for the whole context, not only this view's
            // composition.
            LottieCompositionFactory.clearCache(mContext);
            playLottieView = null;
        }
    }

    /**
     * These four stay 0 (transparent) until setStyleColors runs. Every color callback reads them
     * when it is created, not when a frame is drawn.
     */
    private int leftCircleColor;
    private int rightCircleColor;
    private int centerColor;
    private int centerReverseColor;

    /**
     * 设置卡片颜色.
     * @param isDarkColor 是否为深色样式.
     * @param left 左侧圆圈颜色.
     * @param right 右侧圆圈颜色.
     * @param center 中心颜色.
     */
    public void setStyleColors(boolean isDarkColor, int left, int right, int center) {
        // The effect view animates to the new colors itself. The Lottie layers, in contrast, only
        // change because all three init methods below are rerun.
        LogUtils.d(TAG, "setStyleColors isPlaying = " + isPlaying);
        this.isDarkView = isDarkColor;
        musicEffectView.animateColors(left, right ,center);
        this.leftCircleColor = left;
        this.rightCircleColor = right;
        this.centerColor = center;
        // -1 - x equals ~x, which inverts every bit, alpha included. For example, opaque black
        // 0xFF000000 becomes 0x00FFFFFF.
        this.centerReverseColor = -1 - this.centerColor;
        // The fields must be stored before these calls, since each callback copies the current
        // field values when it is created.
        initPlayPauseLottieView();
        initPlayLottieView();
        initPauseLottieView();
    }

    /**
     * 刷新播放/暂停的图标.
     */
    private void refreshPlayPauseView() {
        // Puts the view straight into its resting play or pause look without running a full
        // segment. It returns early while any step is queued, so it never overwrites a sequence
        // that is still pending.
        LogUtils.d(TAG, "refreshPlayPauseView isPlaying = " + isPlaying);
        if (mHandler != null && mHandler.hasMessages(MESSAGE_PLAY_ANIMATION)) {
            LogUtils.d(TAG, "refreshPlayPauseView return");
            return;
        }
        if (!isPlaying) {
            // 暂停处理.
            if (playLottieView.getFrame() != 89) {
                // Playing the two-frame range 88–89 moves the view to the pause segment's last
                // frame almost at once. If the view is already at frame 89, it is left alone.
                playLottieView.setMinAndMaxFrame(88, 89);
                playLottieView.playAnimation();
            }
            playLottieView.setVisibility(VISIBLE);
            musicEffectView.freeze();
            musicEffectView.setVisibility(INVISIBLE);
        } else {
            // 播放处理
            if (playLottieView.getFrame() != 119) {
                // Same snap for playing, to frame 119. In this branch the effect view is shown and
                // the Lottie view is hidden.
                playLottieView.setMinAndMaxFrame(118, 119);
                playLottieView.playAnimation();
            }
            musicEffectView.unfreeze();
            musicEffectView.setVisibility(VISIBLE);
            playLottieView.setVisibility(INVISIBLE);
        }
        // 通知监听者状态已刷新
        if (onViewStateListener != null) {
            onViewStateListener.onStateRefreshed();
        }
    }

    /**
     * 播放动画.
     * @param animType @see #ANIM_LOCK_EFFECT @see #ANIM_PLAY @see #ANIM_PAUSE @see #ANIM_NEXT
     *                 @see #ANIM_PREV @see #ANIM_FAVORITE @see #ANIM_OUTPUT
     *                 @see #ANIM_LOOP_MODE_LIST @see #ANIM_LOOP_MODE_RANDOM @see #ANIM_LOOP_MODE_SINGLE
     *                 @see #ANIM_CHANGE_TO_I_MUSIC @see #ANIM_CHANGE_TO_LOCAL_MUSIC @see #ANIM_CHANGE_TO_QQ_MUSIC
     *                 @see #ANIM_CHANGE_TO_XIMALAYA @see #ANIM_CHANGE_TO_KUGOU @see #ANIM_CHANGE_TO_NETEASE
     *                 @see #ANIM_CHANGE_TO_LAZYPEOPLE @see #ANIM_CHANGE_TO_CORPORATION_MS
     */
    public void playAnimation(int animType) {
        // Ignores a request that would not change the state: pause while already paused, or play
        // while already playing. Because isPlaying flips at enqueue time, two quick play taps
        // queue only one play step.
        LogUtils.d(TAG, "playAnimation lastAnimType = " + lastAnimType + ", animType = " + animType);
        if ((!isPlaying && animType == ANIM_PAUSE) || (isPlaying&& animType == ANIM_PLAY)) {
            return;
        }
        lastAnimType = animType;
        // The freeze step is queued first. It therefore always runs before the animation it
        // protects, and the spacing in sendMessage delays that animation by the freeze step's
        // slot.
        if (musicEffectView != null && !musicEffectView.isFrozen()) {
            sendMessage(ANIM_LOCK_EFFECT);
        }
        sendMessage(animType);
    }

    /**
     * Posts one step and reserves a time slot for it in lastMessageTime. A step may be posted
     * immediately only when the previous reservation has already expired.
     */
    private void sendMessage(int animType) {
        LogUtils.d(TAG, "sendMessage lastAnimType = " + lastAnimType + ", animType = " + animType);
        // The state flips here, before the step runs. isPlaying reports the requested state right
        // away, and the segment choice in handleMessage for later steps uses it.
        if (animType == ANIM_PLAY) {
            isPlaying = true;
        } else if (animType == ANIM_PAUSE) {
            isPlaying = false;
        }
        if (mHandler == null) {
            mHandler = new LandMessageHandler(this, Looper.getMainLooper());
        }
        // Slot length: 250 ms for the freeze step, 500 ms for play and pause, and 1000 ms for
        // every other action. Each reservation adds 50 ms on top.
        int delay = 1000;
        if (animType == ANIM_LOCK_EFFECT) {
            delay = 250;
        } else if (animType == ANIM_PLAY || animType == ANIM_PAUSE) {
            delay = 500;
        }
        Message msg = new Message();
        msg.what = MESSAGE_PLAY_ANIMATION;
        msg.arg1 = animType;
        long nowTime = SystemClock.elapsedRealtime();
        // Free slot: the step is posted now. For example, at now = 10000 with an expired
        // reservation, ANIM_NEXT is sent at once and lastMessageTime becomes 10000 + 1000 + 50 =
        // 11050.
        if (lastMessageTime < nowTime) {
            mHandler.sendMessage(msg);
            lastMessageTime = nowTime + delay + 50; // 50是任务执行耗时预留的时间
        } else {
            // Play and pause skip the queue of reservations and wait a fixed 250 ms, even though
            // they still extend lastMessageTime by 550 ms.
            if (animType == ANIM_PAUSE || animType == ANIM_PLAY) {
                mHandler.sendMessageDelayed(msg, 250);
                lastMessageTime = lastMessageTime + delay + 50;
            } else {
                // Other steps wait until the reservation ends. For example, freeze at 10000
                // reserves up to 10300, so a following ANIM_NEXT is delayed 300 ms and
                // lastMessageTime becomes 10300 + 1050 = 11350.
                mHandler.sendMessageDelayed(msg, lastMessageTime - nowTime);
                lastMessageTime = lastMessageTime + delay + 50; // 50是任务执行耗时预留的时间
            }
        }
    }

    /**
     * Drops every queued step, stops the current segment and snaps the icon to its resting frame.
     */
    public void cancelAnimations() {
        LogUtils.d(TAG, "cancelAnimations lastAnimType = " + lastAnimType);
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_PLAY_ANIMATION);
        }
        playLottieView.cancelAnimation();
        // Resetting to 0 makes the next sendMessage post immediately, because any current time is
        // greater.
        lastMessageTime = 0;
        // Reasserts the state of the last accepted play or pause request. After the queue is
        // cleared, refreshPlayPauseView is no longer blocked and shows that state.
        if (lastAnimType == ANIM_PLAY) {
            isPlaying = true;
        }
        if (lastAnimType == ANIM_PAUSE) {
            isPlaying = false;
        }
        refreshPlayPauseView();
    }

    /**
     * Colors the layers of the play/pause group from the stored fields. Each call registers a
     * callback holding a fixed value, so this must be rerun after the fields change.
     */
    private void initPlayPauseLottieView() {
        playLottieView.addValueCallback(new KeyPath("play_pause", "black", "Ellipse 2", "Fill 2"),
                LottieProperty.COLOR, new LottieValueCallback<>(Color.BLACK));
        playLottieView.addValueCallback(new KeyPath("play_pause", "mask 2", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("play_pause", "mask black", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        // 蓝色圆圈
        playLottieView.addValueCallback(new KeyPath("play_pause", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        // 红色圆圈
        playLottieView.addValueCallback(new KeyPath("play_pause", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("play_pause", "mask red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // 白色中心
        playLottieView.addValueCallback(new KeyPath("play_pause", "white", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(Color.WHITE));
        // The front rectangle follows the style: black in dark style, white otherwise.
        playLottieView.addValueCallback(new KeyPath("play_pause", "front", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("play_pause", "back", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
    }

    /**
     * Colors the layers of the segments used while playing. The center layers take centerColor,
     * "blue" layers take leftCircleColor and "red" layers take rightCircleColor, then the
     * app-switch groups are colored too.
     */
    private void initPlayLottieView() {
        // output
        playLottieView.addValueCallback(new KeyPath("output", "blue 13", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("output", "red", "Shape 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("output", "blue 12", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("output", "blue 5", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("output", "black", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));

        playLottieView.addValueCallback(new KeyPath("output", "blue 11", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));

        // The layer name here ends with a space, so it names a different layer from the "red"
        // Shape 1 path above, which gets centerColor.
        playLottieView.addValueCallback(new KeyPath("output", "red ", "Shape 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("output", "red 9", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("output", "red 8", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // prev
        playLottieView.addValueCallback(new KeyPath("prev", "black", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("prev", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("prev", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // next
        playLottieView.addValueCallback(new KeyPath("next", "black", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("next", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("next", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // favorite
        playLottieView.addValueCallback(new KeyPath("favorite", "black", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("favorite", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("favorite", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // list
        playLottieView.addValueCallback(new KeyPath("list", "black", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("list", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("list", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // single
        playLottieView.addValueCallback(new KeyPath("single", "black", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        // In dark style this rectangle follows isPlaying, black while playing and white while
        // paused. In light style it is always white.
        if (isDarkView) {
            playLottieView.addValueCallback(new KeyPath("single", "1", "Rectangle 1", "Fill 1"),
                    LottieProperty.COLOR, new LottieValueCallback<>(isPlaying ? Color.BLACK : Color.WHITE));
        } else {
            playLottieView.addValueCallback(new KeyPath("single", "1", "Rectangle 1", "Fill 1"),
                    LottieProperty.COLOR, new LottieValueCallback<>(Color.WHITE));
        }
        playLottieView.addValueCallback(new KeyPath("single", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("single", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // random
        playLottieView.addValueCallback(new KeyPath("random", "black", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("random", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("random", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // application
        initPlayAppChangeColor();
    }

    /**
     * Colors the app-switch groups shown while playing, using the same mapping as the other
     * playing groups: "black" gets center, "blue" gets left and "red" gets right.
     */
    private void initPlayAppChangeColor() {
        // 网易音乐
        playLottieView.addValueCallback(new KeyPath("wangyi yun", "black", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("wangyi yun", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("wangyi yun", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // 酷狗音乐
        playLottieView.addValueCallback(new KeyPath("kugou", "black", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("kugou", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("kugou", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // qq音乐
        playLottieView.addValueCallback(new KeyPath("qq", "black", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("qq", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("qq", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // i音乐
        playLottieView.addValueCallback(new KeyPath("i music", "black", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("i music", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("i music", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // 喜马拉雅
        playLottieView.addValueCallback(new KeyPath("ximalaya", "black", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("ximalaya", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("ximalaya", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // 本地音乐
        playLottieView.addValueCallback(new KeyPath("local music", "black", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("local music", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("local music", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // 懒人
        playLottieView.addValueCallback(new KeyPath("lanren", "black", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("lanren", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("lanren", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // non_cooperation
        playLottieView.addValueCallback(new KeyPath("non_cooperation", "black", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("non_cooperation", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("non_cooperation", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // 根据深浅色样式取黑白色.
        playLottieView.addValueCallback(new KeyPath("non_cooperation", "Shape", "Path", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("non_cooperation", "kugou blue ", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
    }

    /**
     * 暂停调色方式.
     */
    private void initPauseLottieView() {
        // output 2
        playLottieView.addValueCallback(new KeyPath("output 2", "black1", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // In the paused groups "black1", "fuchsia" and "bg" take rightCircleColor. "blue" and
        // "red" take black and white, swapping with the style, so dark style gives black "blue"
        // and white "red".
        playLottieView.addValueCallback(new KeyPath("output 2", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("output 2", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.WHITE : Color.BLACK));
        playLottieView.addValueCallback(new KeyPath("output 2", "fuchsia", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("output 2", "fuchsia 1", "Shape 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("output 2", "bg", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // prev
        playLottieView.addValueCallback(new KeyPath("prev 2", "black1", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("prev 2", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("prev 2", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.WHITE : Color.BLACK));
        playLottieView.addValueCallback(new KeyPath("prev 2", "fuchsia", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("prev 2", "bg", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // next 2
        playLottieView.addValueCallback(new KeyPath("next 2", "black1", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // "black1" also has a rectangle in this group, and it gets the same right-circle color as
        // its ellipse.
        playLottieView.addValueCallback(new KeyPath("next 2", "black1", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // In this group "blue" and "red" are swapped compared with the other paused groups. Dark
        // style gives white "blue" and black "red" here.
        playLottieView.addValueCallback(new KeyPath("next 2", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.WHITE : Color.BLACK));
        playLottieView.addValueCallback(new KeyPath("next 2", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("next 2", "fuchsia", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("next 2", "bg", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // favorite 2
        playLottieView.addValueCallback(new KeyPath("favorite 2", "black1", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("favorite 2", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("favorite 2", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.WHITE : Color.BLACK));
        playLottieView.addValueCallback(new KeyPath("favorite 2", "fuchsia", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("favorite 2", "bg", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // list 2
        playLottieView.addValueCallback(new KeyPath("list 2", "black1", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("list 2", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("list 2", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.WHITE : Color.BLACK));
        playLottieView.addValueCallback(new KeyPath("list 2", "fuchsia", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("list 2", "bg", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // single
        if (isDarkView) {
            // This writes the same "single" path, with the same value, that initPlayLottieView
            // sets. The two agree because they are computed from the same fields.
            playLottieView.addValueCallback(new KeyPath("single", "1", "Rectangle 1", "Fill 1"),
                    LottieProperty.COLOR, new LottieValueCallback<>(isPlaying ? Color.BLACK : Color.WHITE));
        } else {
            playLottieView.addValueCallback(new KeyPath("single", "1", "Rectangle 1", "Fill 1"),
                    LottieProperty.COLOR, new LottieValueCallback<>(Color.WHITE));
        }
        playLottieView.addValueCallback(new KeyPath("single 2", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("single 2", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.WHITE : Color.BLACK));
        playLottieView.addValueCallback(new KeyPath("single 2", "fuchsia", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("single 2", "bg", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // random 2
        playLottieView.addValueCallback(new KeyPath("random 2", "black1", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("random 2", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("random 2", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.WHITE : Color.BLACK));
        playLottieView.addValueCallback(new KeyPath("random 2", "fuchsia", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("random 2", "bg", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // application
        initPauseAppChangeColor();
    }

    /**
     * Colors the app-switch groups shown while paused, using the same black1/fuchsia/bg and
     * blue/red mapping as initPauseLottieView.
     */
    private void initPauseAppChangeColor() {
        // 网易音乐 2
        playLottieView.addValueCallback(new KeyPath("wangyi yun 2", "black1", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("wangyi yun 2", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("wangyi yun 2", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.WHITE : Color.BLACK));
        playLottieView.addValueCallback(new KeyPath("wangyi yun 2", "fuchsia", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("wangyi yun 2", "bg", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // 酷狗音乐 2
        playLottieView.addValueCallback(new KeyPath("kugou 2", "black1", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("kugou 2", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("kugou 2", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.WHITE : Color.BLACK));
        playLottieView.addValueCallback(new KeyPath("kugou 2", "fuchsia", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("kugou 2", "bg", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // qq音乐 2
        playLottieView.addValueCallback(new KeyPath("qq 2", "black1", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("qq 2", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("qq 2", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.WHITE : Color.BLACK));
        playLottieView.addValueCallback(new KeyPath("qq 2", "fuchsia", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("qq 2", "bg", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // i音乐 2
        playLottieView.addValueCallback(new KeyPath("i music 2", "black1", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("i music 2", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("i music 2", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.WHITE : Color.BLACK));
        playLottieView.addValueCallback(new KeyPath("i music 2", "fuchsia", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("i music 2", "bg", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // 喜马拉雅 2
        playLottieView.addValueCallback(new KeyPath("ximalaya 2", "black1", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("ximalaya 2", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("ximalaya 2", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.WHITE : Color.BLACK));
        playLottieView.addValueCallback(new KeyPath("ximalaya 2", "fuchsia", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("ximalaya 2", "bg", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // 本地音乐 2
        playLottieView.addValueCallback(new KeyPath("local music 2", "black1", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("local music 2", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("local music 2", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.WHITE : Color.BLACK));
        playLottieView.addValueCallback(new KeyPath("local music 2", "fuchsia", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("local music 2", "bg", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // 懒人 2
        playLottieView.addValueCallback(new KeyPath("lanren stop", "black1", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("lanren stop", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("lanren stop", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.WHITE : Color.BLACK));
        playLottieView.addValueCallback(new KeyPath("lanren stop", "fuchsia", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("lanren stop", "bg", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // non_cooperation 2
        playLottieView.addValueCallback(new KeyPath("non_cooperation stop", "black1", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("non_cooperation stop", "blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.BLACK : Color.WHITE));
        playLottieView.addValueCallback(new KeyPath("non_cooperation stop", "red", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? Color.WHITE : Color.BLACK));
        playLottieView.addValueCallback(new KeyPath("non_cooperation stop", "fuchsia", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("non_cooperation stop", "bg", "Rectangle 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // In this group the path shape follows rightCircleColor, unlike its playing counterpart,
        // which depends on the style.
        playLottieView.addValueCallback(new KeyPath("non_cooperation stop", "Shape", "Path", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // 这里统一为黑色.
        playLottieView.addValueCallback(new KeyPath("non_cooperation stop", "kugou blue", "Ellipse 1", "Fill 1"),
                LottieProperty.COLOR, new LottieValueCallback<>(Color.BLACK));
    }

    /**
     * True for the loop-mode and favorite types. Because lastAnimType is set at request time, this
     * describes the most recent request, which may not be the segment that just ended. setPlaying
     * makes it false.
     */
    public boolean isLongExecuteAnim() {
        return lastAnimType == ANIM_LOOP_MODE_LIST
                || lastAnimType == ANIM_LOOP_MODE_RANDOM
                || lastAnimType == ANIM_LOOP_MODE_SINGLE
                || lastAnimType == ANIM_FAVORITE;
    }

    /**
     * Callbacks come from the Lottie listener and refreshPlayPauseView on the view's thread.
     * interceptAnimationEnd is asked only for long animations.
     */
    public interface OnViewStateListener {
        /**
         * 是否拦截动画完成后的处理, 即动画播放完成后更新view的状态.
         * @param lastAnimType 动画类型
         * @return 是否拦截(false为不拦截, true为拦截).
         */
        boolean interceptAnimationEnd(int lastAnimType);

        /**
         * 视图已更新了播放或者暂停图标.
         */
        void onStateRefreshed();

        /**
         * Called from the end callback with the current isPlaying. It is skipped when a step is
         * queued or when interceptAnimationEnd returned true.
         */
        void onPlayingChanged(boolean isPlaying);
    }
}
