/*
 * Drives a card's play-state visuals by switching between a live audio-effect view and one Lottie
 * animation whose single composition holds every state as a fixed frame segment. Callers ask for a
 * change through playAnimation, which queues messages on a main-looper handler, spaced by a
 * duration that depends on the type. handleMessage picks the frame segment for the requested type
 * and the current playing flag, shows the Lottie view and plays it. The animator end listener
 * swaps back to the effect view when playing. Colours reach named Lottie layers through value
 * callbacks, which are registered again whenever the style colours or the playing flag change.
 */
package com.vivo.musicwidgetmix.view.steep.cardview;

import android.animation.Animator;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.LottieProperty;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.view.steep.MusicEffectView;

/**
 * A RelativeLayout that inflates its own children and owns the handler, the playing flag and the
 * message-timing state. Handled messages run on the main looper and the other methods touch views
 * directly, so calls belong on the main thread.
 */
public class MusicStateLayout extends RelativeLayout {

    private static final String TAG = "MusicStateLayout";

    /**
     * Animation types passed to playAnimation and carried in Message.arg1. ANIM_LOCK_EFFECT
     * freezes the effect view and shows no Lottie frames. PLAY and PAUSE map to one segment each,
     * and every other type maps to one segment while playing and another while paused.
     */
    public static final int ANIM_LOCK_EFFECT = 0;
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

    /**
     * This is the only Message.what used on the handler, so hasMessages(MESSAGE_PLAY_ANIMATION)
     * tells whether any queued animation remains.
     */
    private static final int MESSAGE_PLAY_ANIMATION = 1;

    /**
     * These colours feed the Lottie layer callbacks. They stay 0 until setStyleColors runs, so the
     * callbacks registered by the constructor carry 0 until then.
     */
    private int leftCircleColor;
    private int rightCircleColor;
    private int centerColor;
    private int centerReverseColor;
    private Context mContext = null;
    private LottieAnimationView playLottieView = null;
    /**
     * Target playing state. sendMessage updates it when a request is queued, before the matching
     * segment has run, so it can run ahead of what is on screen.
     */
    private boolean isPlaying = false;
    /**
     * Set when handleMessage starts a Lottie segment and cleared by the end or cancel callback. It
     * differs from isAnimating(), which asks the Lottie view itself.
     */
    private boolean isAnimating = false;

    /**
     * Bound to the main looper. releaseView sets it to null and sendMessage recreates it on
     * demand.
     */
    private MusicStateHandler mHandler = null;

    private MusicEffectView musicEffectView;
    /**
     * Chooses black or white for the contrast layers in the init methods.
     */
    private boolean isDarkView = false;

    private ViewStateListener onViewStateListener = null;
    /**
     * Type most recently requested, with -1 meaning none yet. cancelAnimations uses it to settle
     * isPlaying, and isLongExecuteAnim reads it for the end-listener intercept.
     */
    private int lastAnimType = -1;
    /**
     * Elapsed-realtime millisecond at which the queue is next free. sendMessage pushes it forward
     * by each message's slot plus 50 ms, and cancelAnimations resets it to 0.
     */
    private long lastMessageTime = SystemClock.elapsedRealtime();

    /**
     * Callbacks to the owner of the card about play state and view swaps.
     */
    public interface ViewStateListener {
        /**
         * Called from the end listener with the current flag after a segment finishes, unless more
         * messages are queued or the owner intercepted the end.
         */
        void onPlayingChanged(boolean isPlaying);
        /**
         * Called after refreshPlayPauseView settles the views, and when a PLAY or PAUSE segment
         * starts in handleMessage.
         */
        void onViewStateChanged();
        /**
         * Asked only for the loop-mode and favourite types. Returning true leaves the Lottie view
         * showing and isAnimating set, so the owner takes over from that end.
         */
        boolean shouldInterceptAnimEnd(int lastAnimType);
    }

    /**
     * Main-looper handler that holds its owner through WeakHandler and forwards each message to
     * the layout's private handleMessage.
     */
    private static class MusicStateHandler extends WeakHandler {

        /**
         * WeakHandler hands over the owner as an Object, which is cast back to this layout type
         * before dispatch.
         */
        @Override
        protected void handleMessage(Message msg, Object owner) {
            dispatchLayoutMessage(msg, (MusicStateLayout) owner);
        }

        MusicStateHandler(MusicStateLayout owner, Looper looper) {
            super(owner, looper);
        }

        /**
         * Runs the base handling first. The layout's own handling runs only when the owner is
         * still present, so a null owner gets just the base handling.
         */
        protected void dispatchLayoutMessage(Message msg, MusicStateLayout layout) {
            super.handleMessage(msg, layout);
            if (layout != null) {
                layout.handleMessage(msg);
            }
        }
    }

    public MusicStateLayout(Context context) {
        this(context, null);
    }

    public MusicStateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors lead here, so inflation, Lottie setup and colour registration
     * happen once per instance, whichever constructor is used.
     */
    public MusicStateLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;

        // Created before the listener below is attached, because the end callback reads it to
        // decide whether more animations are pending.
        mHandler = new MusicStateHandler(this, Looper.getMainLooper());

        // Inflates the children into this layout. The two findViewById lookups below need these
        // ids to exist in that layout resource.
        LayoutInflater.from(mContext).inflate(R.layout.music_card_view_music_state_layout, this);

        musicEffectView = (MusicEffectView) findViewById(R.id.music_effect_view);
        playLottieView = (LottieAnimationView) findViewById(R.id.play_lottie_view);
        // One asset holds every state. Later code only narrows the playable range with
        // setMinAndMaxFrame and never loads another file.
        playLottieView.setAnimation("panel_state_change.json");
        playLottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When another message is queued, its handling starts the next segment, so this
                // end is ignored and the views and flags are left for it.
                if (mHandler != null && mHandler.hasMessages(MESSAGE_PLAY_ANIMATION)) {
                    return;
                }
                LogUtils.d(TAG, "onAnimationEnd");
                // For loop-mode and favourite segments the owner may claim the end. The view swap,
                // the playing notification and the flag reset below are then skipped.
                if (null != onViewStateListener && isLongExecuteAnim() && onViewStateListener.shouldInterceptAnimEnd(lastAnimType)) {
                    return;
                }
                // While playing, the live effect replaces the Lottie view. While paused, the
                // Lottie view stays visible on the segment's last frame.
                if (isPlaying) {
                    musicEffectView.unfreeze();
                    musicEffectView.setVisibility(View.VISIBLE);
                    playLottieView.setVisibility(View.INVISIBLE);
                }
                if (null != onViewStateListener) {
                    onViewStateListener.onPlayingChanged(isPlaying);
                }
                // Cleared last, so isViewAnimating still reports true while the listener is being
                // notified.
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel only clears the flag here and leaves visibility alone. cancelAnimations
                // restores the views afterwards through refreshPlayPauseView.
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Each segment plays once, so the end listener reacts to a real end rather than a repeat.
        playLottieView.setRepeatCount(0);
        playLottieView.setVisibility(View.INVISIBLE);
        // An empty failure listener turns a composition load failure into a silent no-op in this
        // view.
        playLottieView.setFailureListener(result -> {
        });
        // Registers colour callbacks for every layer group up front, using the colour fields as
        // they stand, which is 0 before setStyleColors runs.
        initPlayPauseLottieView();
        initPlayLottieView();
        initPauseLottieView();
    }

    /**
     * Only one listener is kept. A later call replaces it, and null removes it.
     */
    public void setOnViewStateListener(ViewStateListener listener) {
        onViewStateListener = listener;
    }

    /**
     * Reports whether the card looks paused, taking into account a segment that is queued but not
     * yet started.
     */
    public boolean isViewPaused() {
        int currentFrame = playLottieView.getFrame();
        // hasAnim is true when a segment is queued and none is running, that is, between a
        // finished segment and the next one.
        boolean hasAnim = mHandler != null && mHandler.hasMessages(MESSAGE_PLAY_ANIMATION) && !isAnimating;
        LogUtils.d(TAG, "isViewPaused currentFrame = " + currentFrame + ", hasAnim = " + hasAnim +
                ", isPlaying = " + isPlaying);
        if (hasAnim) {
            // Frames 60 to 89 are the PAUSE segment, so any frame in it counts as paused. Frame 75
            // gives true; frame 100, inside PLAY's 90 to 119, gives false.
            return currentFrame >= 60 && currentFrame <= 89;
        } else {
            // Otherwise the target flag decides, and sendMessage may already have flipped it for a
            // queued PLAY or PAUSE.
            return !isPlaying;
        }
    }

    /**
     * True when anything is queued or a segment is running. A null handler, as after releaseView,
     * also counts as animating.
     */
    public boolean isViewAnimating() {
        return mHandler == null || mHandler.hasMessages(MESSAGE_PLAY_ANIMATION) || isAnimating;
    }

    /**
     * Asks the Lottie view directly, so unlike isViewAnimating it ignores queued messages.
     */
    public boolean isAnimating() {
        if (playLottieView == null) {
            return false;
        } else {
            return playLottieView.isAnimating();
        }
    }

    public void setCircleSplitCount(int count) {
        musicEffectView.setCircleSplitCount(count);
    }

    /**
     * Sets the state without a transition. The view jumps to the end frame of PLAY or PAUSE unless
     * messages are still queued.
     */
    public void setPlaying(boolean playing) {
        LogUtils.d(TAG, "setPlaying isPlaying = " + isPlaying + ", playing = " + playing);
        isPlaying = playing;
        // Runs before lastAnimType changes. The refresh reads only isPlaying.
        refreshPlayPauseView();
        // Recording the type lets a later cancelAnimations restore this same state.
        lastAnimType = isPlaying ? ANIM_PLAY : ANIM_PAUSE;
        // Registered again because the 'single' rectangle layer takes a colour that depends on
        // isPlaying when the dark style is on.
        initPlayLottieView();
        initPauseLottieView();
    }

    /**
     * Forwards the four ratios unchanged to the effect view's layout.
     */
    public void setEffectViewInfo(float instrumentX, float instrumentY, float circleX, float circleY) {
        musicEffectView.setLayoutRatios(instrumentX, instrumentY, circleX, circleY);
    }

    public void setEffectLevel(int level) {
        musicEffectView.setAudioLevel(level);
    }

    /**
     * Tears down in order. Queued messages go first so no handler call runs against half-released
     * views, then the effect view, then the Lottie view and its listeners.
     */
    public void releaseView() {
        if (mHandler != null) {
            // A null token removes every callback and message on this handler.
            mHandler.removeCallbacksAndMessages(null);
            // After this, isViewAnimating reports true and sendMessage builds a fresh handler.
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
            // Empties the library's shared composition cache, not just an entry for this view.
            LottieCompositionFactory.clearCache(mContext);
            playLottieView = null;
        }
    }

    /**
     * 设置动效的颜色
     */
    public void setStyleColors(boolean isDark, int leftColor, int rightColor, int centerColor) {
        // Applies new style colours to both the effect view and the Lottie layers.
        LogUtils.d(TAG, "setStyleColors isPlaying = " + isPlaying);
        isDarkView = isDark;
        // The effect view gets the colours to animate towards. The Lottie side gets them only
        // through the callbacks registered again below.
        musicEffectView.animateColors(leftColor, rightColor, centerColor);
        leftCircleColor = leftColor;
        rightCircleColor = rightColor;
        this.centerColor = centerColor;
        // -1 - x equals the bitwise complement of x, which inverts every ARGB channel including
        // alpha. For example, centerColor -16777216 (0xFF000000) gives 16777215 (0x00FFFFFF).
        this.centerReverseColor = -1 - this.centerColor;
        // The fields must be assigned before these calls, because each LottieValueCallback
        // captures its value when it is created.
        initPlayPauseLottieView();
        initPlayLottieView();
        initPauseLottieView();
    }

    /**
     * Snaps the Lottie view to the resting frame of the current state and shows the matching view,
     * with no visible transition.
     */
    private void refreshPlayPauseView() {
        LogUtils.d(TAG, "refreshPlayPauseView isPlaying = " + isPlaying);
        // A queued segment will set the views itself, so this returns early without touching views
        // or notifying the listener.
        if (mHandler != null && mHandler.hasMessages(MESSAGE_PLAY_ANIMATION)) {
            LogUtils.d(TAG, "refreshPlayPauseView return");
            return;
        }
        if (!isPlaying) {
            // 89 is the last frame of the PAUSE segment, and playing the two-frame range 88 to 89
            // lands on it. The check avoids replaying when the view is already there.
            if (playLottieView.getFrame() != 89) {
                playLottieView.setMinAndMaxFrame(88, 89);
                playLottieView.playAnimation();
            }
            playLottieView.setVisibility(View.VISIBLE);
            musicEffectView.freeze();
            musicEffectView.setVisibility(View.INVISIBLE);
        } else {
            // The same applies to PLAY, whose segment ends at frame 119.
            if (playLottieView.getFrame() != 119) {
                playLottieView.setMinAndMaxFrame(118, 119);
                playLottieView.playAnimation();
            }
            musicEffectView.unfreeze();
            musicEffectView.setVisibility(View.VISIBLE);
            playLottieView.setVisibility(View.INVISIBLE);
        }
        // The listener is notified on each completed refresh, but not on the early return above.
        if (null != onViewStateListener) {
            onViewStateListener.onViewStateChanged();
        }
    }

    /**
     * Entry point for a transition. It queues an optional effect lock, then the requested segment.
     */
    public void playAnimation(int animType) {
        LogUtils.d(TAG, "playAnimation lastAnimType = " + lastAnimType + ", animType = " + animType);
        // Requests that match the current target state are dropped, for example PAUSE while
        // isPlaying is already false. Every other request is queued.
        if (!isPlaying && animType == ANIM_PAUSE || isPlaying && animType == ANIM_PLAY) {
            return;
        }
        lastAnimType = animType;
        // While the effect view is still live, a LOCK message goes first so the effect freezes
        // before the Lottie segment covers it. It takes a 250 ms slot in the queue timing.
        if (musicEffectView != null && !musicEffectView.isFrozen()) {
            sendMessage(ANIM_LOCK_EFFECT);
        }
        sendMessage(animType);
    }

    /**
     * Queues one message and advances lastMessageTime, so consecutive requests play one after
     * another instead of overlapping.
     */
    private void sendMessage(int animType) {
        LogUtils.d(TAG, "sendMessage lastAnimType = " + lastAnimType + ", animType = " + animType);
        // The flag flips when the request is queued, so segments queued after a PLAY or PAUSE pick
        // the playing or paused variant of their frames.
        if (animType == ANIM_PLAY) {
            isPlaying = true;
        } else if (animType == ANIM_PAUSE) {
            isPlaying = false;
        }
        // Recreates the handler if releaseView cleared it.
        if (mHandler == null) {
            mHandler = new MusicStateHandler(MusicStateLayout.this, Looper.getMainLooper());
        }
        // Slot lengths are 250 ms for LOCK, 500 ms for PLAY and PAUSE, and 1000 ms for every other
        // type.
        int animTime = 1000;
        if (animType == ANIM_LOCK_EFFECT) {
            animTime = 250;
        } else if (animType == ANIM_PLAY || animType == ANIM_PAUSE) {
            animTime = 500;
        }
        Message msg = new Message();
        msg.what = MESSAGE_PLAY_ANIMATION;
        msg.arg1 = animType;
        long currentTime = SystemClock.elapsedRealtime();
        // Queue idle: send now and reserve the slot. At 10000 ms a PLAY sets lastMessageTime to
        // 10000 + 500 + 50 = 10550. A reservation equal to the current time still counts as busy.
        if (lastMessageTime < currentTime) {
            mHandler.sendMessage(msg);
            lastMessageTime = currentTime + animTime + 50;
        } else if (animType == ANIM_PLAY || animType == ANIM_PAUSE) {
            mHandler.sendMessageDelayed(msg, 250);
            lastMessageTime = lastMessageTime + animTime + 50;
        }else {
            mHandler.sendMessageDelayed(msg, lastMessageTime - currentTime);
            lastMessageTime = lastMessageTime + animTime + 50;
        }
    }

    /**
     * Drops every queued segment, stops the running one and snaps to the resting frame of the last
     * requested PLAY or PAUSE.
     */
    public void cancelAnimations() {
        LogUtils.d(TAG, "cancelAnimations lastAnimType = " + lastAnimType);
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_PLAY_ANIMATION);
        }
        // Cancelling fires the cancel callback, which clears isAnimating.
        playLottieView.cancelAnimation();
        // 0 is earlier than any current elapsed time, so the next sendMessage goes out at once
        // instead of waiting for stale reservations.
        lastMessageTime = 0;
        // lastAnimType sets the state only when it is PLAY or PAUSE. For other types, isPlaying
        // keeps whatever sendMessage last set.
        if (lastAnimType == ANIM_PLAY) {
            isPlaying = true;
        }
        if (lastAnimType == ANIM_PAUSE) {
            isPlaying = false;
        }
        // Nothing is queued at this point, so the refresh does not return early and the views
        // settle immediately.
        refreshPlayPauseView();
    }

    /**
     * Runs on the main looper for each queued message. It chooses the frame segment, shows the
     * Lottie view and starts it.
     */
    private void handleMessage(Message message) {
        if (message == null) {
            return;
        }
        if (message.what == MESSAGE_PLAY_ANIMATION) {
            LogUtils.d(TAG, "handleMessage animType = " + message.arg1);
            // While playing, action segments of about 60 frames lie in 0 to 839, 1620 to 1679 and
            // 1740 to 1799. While paused, they lie in 840 to 1619, 1680 to 1739 and 1800 to 1858.
            // PLAY is 90 to 119 and PAUSE is 60 to 89.
            switch (message.arg1) {
                // LOCK never shows the Lottie view. It freezes the effect only when a segment is
                // still queued behind it, so a LOCK with nothing after it leaves the effect
                // running.
                case ANIM_LOCK_EFFECT:
                    if (mHandler.hasMessages(MESSAGE_PLAY_ANIMATION)) {
                        musicEffectView.freeze();
                    }
                    return;
                // The flag is set only when this is the last queued message. With more queued, the
                // value sendMessage set for a later request is kept.
                case ANIM_PLAY:
                    if (!mHandler.hasMessages(MESSAGE_PLAY_ANIMATION)) {
                        isPlaying = true;
                    }
                    // The PLAY segment ends at 119, the frame refreshPlayPauseView snaps to for
                    // the playing state.
                    playLottieView.setMinAndMaxFrame(90, 119);
                    break;
                case ANIM_PAUSE:
                    if (!mHandler.hasMessages(MESSAGE_PLAY_ANIMATION)) {
                        isPlaying = false;
                    }
                    // The PAUSE segment ends at 89, the frame isViewPaused and
                    // refreshPlayPauseView treat as the paused rest.
                    playLottieView.setMinAndMaxFrame(60, 89);
                    break;
                // Action types pick their segment from isPlaying when the message is handled. NEXT
                // plays 180 to 239 while playing and 960 to 1019 while paused.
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
                case ANIM_CHANGE_TO_CORPORATION_MS:
                    if (isPlaying) {
                        playLottieView.setMinAndMaxFrame(1740, 1799);
                    } else {
                        playLottieView.setMinAndMaxFrame(1800, 1858);
                    }
                    break;
                // Unknown types, including negative ones, return before any view change and leave
                // isAnimating untouched.
                default:
                    return;
            }
            // Shows the Lottie view over the effect view. The end listener reverses this only in
            // the playing state.
            playLottieView.setVisibility(View.VISIBLE);
            musicEffectView.setVisibility(View.INVISIBLE);
            playLottieView.playAnimation();
            // Set after playAnimation so the flag covers the segment just started. The end or
            // cancel callback clears it.
            isAnimating = true;
            // 播放和暂停时通知视图状态变化
            if (null != onViewStateListener && (message.arg1 == ANIM_PLAY || message.arg1 == ANIM_PAUSE)) {
                onViewStateListener.onViewStateChanged();
            }
        }
    }

    /**
     * Colours the play and pause layer group. Values are captured at registration, so this runs
     * again whenever setStyleColors changes the colour fields. -16777216 and -1 are opaque black
     * and opaque white as ARGB ints.
     */
    private void initPlayPauseLottieView() {
        /**
         * 底部黑色圆环
         */
        playLottieView.addValueCallback(new KeyPath("play_pause",
                "black", "Ellipse 2", "Fill 2"), LottieProperty.COLOR, new LottieValueCallback<>(-16777216));

        /**
         * 底部遮罩
         */
        playLottieView.addValueCallback(new KeyPath("play_pause",
                "mask 2", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("play_pause",
                "mask black", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));

        /**
         * 左边蓝色圆环
         */
        playLottieView.addValueCallback(new KeyPath("play_pause",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));

        /**
         * 右边红色圆环
         */
        playLottieView.addValueCallback(new KeyPath("play_pause",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("play_pause",
                "mask red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        /**
         * 中间白色
         */
        playLottieView.addValueCallback(new KeyPath("play_pause",
                "white", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(-1));

        // The front rectangle follows the style: black on a dark view, white otherwise.
        playLottieView.addValueCallback(new KeyPath("play_pause",
                "front", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));

        /**
         * 底色
         */
        playLottieView.addValueCallback(new KeyPath("play_pause",
                "back", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

    }

    /**
     * Colours the playing-state layer groups. In most groups 'black' takes the centre colour,
     * 'blue' the left circle colour and 'red' the right circle colour.
     */
    private void initPlayLottieView() {
        // 输出
        playLottieView.addValueCallback(new KeyPath("output",
                "blue 13", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        // 'red' and 'red ' with a trailing space are distinct key paths. In this group the first
        // takes the centre colour and the second, registered further down, takes the right circle
        // colour.
        playLottieView.addValueCallback(new KeyPath("output",
                "red", "Shape 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("output",
                "blue 12", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("output",
                "blue 5", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("output",
                "black", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("output",
                "blue 11", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("output",
                "red ", "Shape 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("output",
                "red 9", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("output",
                "red 8", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 上一首
        playLottieView.addValueCallback(new KeyPath("prev",
                "black", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("prev",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("prev",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 下一首
        playLottieView.addValueCallback(new KeyPath("next",
                "black", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("next",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("next",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 收藏
        playLottieView.addValueCallback(new KeyPath("favorite",
                "black", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("favorite",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("favorite",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 列表循环
        playLottieView.addValueCallback(new KeyPath("list",
                "black", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("list",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("list",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 单曲循环
        playLottieView.addValueCallback(new KeyPath("single",
                "black", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        // The 'single' rectangle depends on style and state. On a dark view it is black while
        // playing and white while paused; on a light view it is white. This is why setPlaying runs
        // this method again.
        if (isDarkView) {
            playLottieView.addValueCallback(new KeyPath("single",
                    "1", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isPlaying ? -16777216 : -1));
        } else {
            playLottieView.addValueCallback(new KeyPath("single",
                    "1", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(-1));
        }
        playLottieView.addValueCallback(new KeyPath("single",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("single",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 随机播放
        playLottieView.addValueCallback(new KeyPath("random",
                "black", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("random",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("random",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));


        // 切歌切不同app动效，底色保持中间颜色
        initPlayAppChangeColor();
    }

    /**
     * Registers the per-app layer groups used by the app-switch segments, each with the same
     * black, blue and red split as the other playing groups.
     */
    private void initPlayAppChangeColor() {
        // 网易云的底色需要保持中间色
        playLottieView.addValueCallback(new KeyPath("wangyi yun",
                "black", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("wangyi yun",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("wangyi yun",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 酷狗的底色需要保持中间色
        playLottieView.addValueCallback(new KeyPath("kugou",
                "black", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("kugou",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("kugou",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // qq音乐的底色需要保持中间色
        playLottieView.addValueCallback(new KeyPath("qq",
                "black", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("qq",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("qq",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // i音乐的底色需要保持中间色
        playLottieView.addValueCallback(new KeyPath("i music",
                "black", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("i music",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("i music",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 喜马拉雅的底色需要保持中间色
        playLottieView.addValueCallback(new KeyPath("ximalaya",
                "black", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("ximalaya",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("ximalaya",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 本地音乐的底色需要保持中间色
        playLottieView.addValueCallback(new KeyPath("local music",
                "black", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("local music",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("local music",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 懒人听书的底色需要保持中间色
        playLottieView.addValueCallback(new KeyPath("lanren",
                "black", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("lanren",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("lanren",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 第三方的底色需要保持中间色
        playLottieView.addValueCallback(new KeyPath("non_cooperation",
                "black", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(centerColor));
        playLottieView.addValueCallback(new KeyPath("non_cooperation",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(leftCircleColor));
        playLottieView.addValueCallback(new KeyPath("non_cooperation",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // This group has two extra layers: a shape that follows the dark or light style, and a key
        // ending in a space, which matches only a layer whose name has that space.
        playLottieView.addValueCallback(new KeyPath("non_cooperation",
                "Shape", "Path", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));
        playLottieView.addValueCallback(new KeyPath("non_cooperation",
                "kugou blue ", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
    }

    /**
     * Colours the paused-state groups, whose names mostly end in ' 2'. 'black1', 'fuchsia' and
     * 'bg' take the right circle colour. 'blue' and 'red' form a contrast pair: black and white on
     * a dark view, reversed on a light one.
     */
    private void initPauseLottieView() {
        playLottieView.addValueCallback(new KeyPath("output 2",
                "black1", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("output 2",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));
        playLottieView.addValueCallback(new KeyPath("output 2",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -1 : -16777216));
        playLottieView.addValueCallback(new KeyPath("output 2",
                "fuchsia", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("output 2",
                "fuchsia 1", "Shape 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        /**
         * 底色
         */
        playLottieView.addValueCallback(new KeyPath("output 2",
                "bg", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        playLottieView.addValueCallback(new KeyPath("prev 2",
                "black1", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("prev 2",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));
        playLottieView.addValueCallback(new KeyPath("prev 2",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -1 : -16777216));
        playLottieView.addValueCallback(new KeyPath("prev 2",
                "fuchsia", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("prev 2",
                "bg", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        playLottieView.addValueCallback(new KeyPath("next 2",
                "black1", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // 'black1' is registered twice in this group, once on its ellipse and once on its
        // rectangle.
        playLottieView.addValueCallback(new KeyPath("next 2",
                "black1", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // In this group the pair is swapped: 'blue' is white and 'red' black on a dark view.
        playLottieView.addValueCallback(new KeyPath("next 2",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -1 : -16777216));
        playLottieView.addValueCallback(new KeyPath("next 2",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));
        playLottieView.addValueCallback(new KeyPath("next 2",
                "fuchsia", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("next 2",
                "bg", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        playLottieView.addValueCallback(new KeyPath("favorite 2",
                "black1", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("favorite 2",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));
        playLottieView.addValueCallback(new KeyPath("favorite 2",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -1 : -16777216));
        playLottieView.addValueCallback(new KeyPath("favorite 2",
                "fuchsia", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("favorite 2",
                "bg", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        playLottieView.addValueCallback(new KeyPath("list 2", "black1",
                "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("list 2",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));
        playLottieView.addValueCallback(new KeyPath("list 2",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -1 : -16777216));
        playLottieView.addValueCallback(new KeyPath("list 2", "fuchsia",
                "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("list 2", "bg",
                "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // Repeats the registration made in initPlayLottieView for the 'single' rectangle, with the
        // same colour rule based on isDarkView and isPlaying.
        if (isDarkView) {
            playLottieView.addValueCallback(new KeyPath("single",
                    "1", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isPlaying ? -16777216 : -1));
        } else {
            playLottieView.addValueCallback(new KeyPath("single",
                    "1", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(-1));
        }
        playLottieView.addValueCallback(new KeyPath("single 2",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));
        playLottieView.addValueCallback(new KeyPath("single 2",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -1 : -16777216));
        playLottieView.addValueCallback(new KeyPath("single 2",
                "fuchsia", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("single 2",
                "bg", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        playLottieView.addValueCallback(new KeyPath("random 2",
                "black1", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("random 2",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));
        playLottieView.addValueCallback(new KeyPath("random 2",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -1 : -16777216));
        playLottieView.addValueCallback(new KeyPath("random 2",
                "fuchsia", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("random 2",
                "bg", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 切歌切不同app动效
        initPauseAppChangeColor();
    }

    /**
     * Per-app paused groups for the app-switch segments, using the same split of right circle
     * colour and contrast pair as initPauseLottieView.
     */
    private void initPauseAppChangeColor() {
        // 网易云的背景颜色要保持一致
        playLottieView.addValueCallback(new KeyPath("wangyi yun 2", "black1", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("wangyi yun 2",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));
        playLottieView.addValueCallback(new KeyPath("wangyi yun 2",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -1 : -16777216));
        playLottieView.addValueCallback(new KeyPath("wangyi yun 2", "fuchsia", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("wangyi yun 2", "bg", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 酷狗的背景颜色要保持一致
        playLottieView.addValueCallback(new KeyPath("kugou 2", "black1", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("kugou 2",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));
        playLottieView.addValueCallback(new KeyPath("kugou 2",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -1 : -16777216));
        playLottieView.addValueCallback(new KeyPath("kugou 2", "fuchsia", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("kugou 2", "bg", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // qq音乐的背景颜色要保持一致
        playLottieView.addValueCallback(new KeyPath("qq 2", "black1", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("qq 2",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));
        playLottieView.addValueCallback(new KeyPath("qq 2",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -1 : -16777216));
        playLottieView.addValueCallback(new KeyPath("qq 2", "fuchsia", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("qq 2", "bg", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // i音乐的背景颜色要保持一致
        playLottieView.addValueCallback(new KeyPath("i music 2", "black1", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("i music 2",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));
        playLottieView.addValueCallback(new KeyPath("i music 2",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -1 : -16777216));
        playLottieView.addValueCallback(new KeyPath("i music 2", "fuchsia", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("i music 2", "bg", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 喜马拉雅的背景颜色要保持一致
        playLottieView.addValueCallback(new KeyPath("ximalaya 2", "black1", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("ximalaya 2",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));
        playLottieView.addValueCallback(new KeyPath("ximalaya 2",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -1 : -16777216));
        playLottieView.addValueCallback(new KeyPath("ximalaya 2", "fuchsia", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("ximalaya 2", "bg", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 本地音乐的背景颜色要保持一致
        playLottieView.addValueCallback(new KeyPath("local music 2", "black1", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("local music 2",
                "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));
        playLottieView.addValueCallback(new KeyPath("local music 2",
                "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -1 : -16777216));
        playLottieView.addValueCallback(new KeyPath("local music 2", "fuchsia", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("local music 2", "bg", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 懒人听书的背景颜色要保持一致
        playLottieView.addValueCallback(new KeyPath("lanren stop", "black1", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("lanren stop", "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));
        playLottieView.addValueCallback(new KeyPath("lanren stop", "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -1 : -16777216));
        playLottieView.addValueCallback(new KeyPath("lanren stop", "fuchsia", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("lanren stop", "bg", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));

        // 第三方的背景颜色要保持一致
        playLottieView.addValueCallback(new KeyPath("non_cooperation stop", "black1", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("non_cooperation stop", "blue", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -16777216 : -1));
        playLottieView.addValueCallback(new KeyPath("non_cooperation stop", "red", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(isDarkView ? -1 : -16777216));
        playLottieView.addValueCallback(new KeyPath("non_cooperation stop", "fuchsia", "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("non_cooperation stop", "bg", "Rectangle 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(rightCircleColor));
        // Here the 'Shape' layer takes the right circle colour rather than following the style.
        // The key on the next registration has no trailing space, unlike its counterpart in
        // initPlayAppChangeColor, and takes opaque black.
        playLottieView.addValueCallback(new KeyPath("non_cooperation stop", "Shape", "Path", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>( rightCircleColor));
        playLottieView.addValueCallback(new KeyPath("non_cooperation stop", "kugou blue",
                "Ellipse 1", "Fill 1"), LottieProperty.COLOR, new LottieValueCallback<>(-16777216));
    }

    /**
     * True for the three loop-mode types and favourite, the only types for which the end listener
     * asks shouldInterceptAnimEnd. It reads lastAnimType, the latest request.
     */
    public boolean isLongExecuteAnim() {
        return lastAnimType == ANIM_LOOP_MODE_LIST || lastAnimType == ANIM_LOOP_MODE_RANDOM
                || lastAnimType == ANIM_LOOP_MODE_SINGLE || lastAnimType == ANIM_FAVORITE;
    }
}
