/*
 * Runs a seek overlay for a music widget. show() reads position and duration from
 * MusicWidgetManager, fades the layout in and fills the bar. The listener from getTouchListener()
 * maps horizontal drags onto a 0–10000 progress scale. Each gesture ends in cancel(), which runs
 * once per gesture, can seek the player and report the exit event, and posts a message to the
 * supplied handler. fadeOut() fades the layout to zero and then sets it GONE. Colors follow the
 * style data and play state through updateColors(), which setStyleData, setPlaying and show call.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.blur;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DateUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.TextViewUtils;
import com.vivo.musicwidgetmix.view.steep.MusicControlPanelView;

/**
 * 进度条管理类
 *
 */
public class SeekBarHelper {
    private static final String TAG = "SeekBarHelper";

    /**
     * Drives the layout's alpha from 0 to 1 each frame; fadeInAnimator is built lazily in
     * initFadeIn and reuses this one listener.
     */
    private final ValueAnimator.AnimatorUpdateListener mFadeInAnimatorUpdateListener
        = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float alpha = (Float) valueAnimator.getAnimatedValue();
            seekLayout.setAlpha(alpha);
        }
    };

    /**
     * Same per-frame alpha update for the 1-to-0 fade; visibility is changed only by the listener
     * below when the animation stops.
     */
    private final ValueAnimator.AnimatorUpdateListener mFadeOutAnimatorUpdateListener
        = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float alpha = (Float) valueAnimator.getAnimatedValue();
            seekLayout.setAlpha(alpha);
        }
    };

    /**
     * Sets the layout GONE whether the fade-out finishes or is cancelled, so isShowing() turns
     * false in both cases, including a cancel from release().
     */
    private final Animator.AnimatorListener mFadeOutAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // do nothing
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            seekLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            seekLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            // do nothing
        }
    };

    /**
     * Track length in milliseconds as of the last refreshSeekBar(); stays 0 until show() has run,
     * so drag time labels read zero before then.
     */
    private long mMusicDuration = 0;

    private Context context;
    private Context mAppContext;
    private Handler handler;

    /**
     * Horizontal anchor of the current drag; 0 means no anchor yet, so the first qualifying move
     * only records it and changes nothing.
     */
    private float seekStartX = 0;
    /**
     * Progress on the 0–10000 scale at the anchor; all clamping and scaling in the move handler is
     * relative to it.
     */
    private float seekStartProgress = 0;
    private float maxSeekDistance = DisplayUtils.dp2px(200.0f);   // 每次seek最大距离，和整个进度条宽度的对应

    private boolean isLandscape;

    // 淡入，淡出动画
    private ValueAnimator fadeInAnimator;   // 淡入ValueAnimator
    private ValueAnimator fadeOutAnimator;  // 淡出ValueAnimator

    // seek布局
    private RelativeLayout seekLayout;
    private SeekBar seekBar;
    private TextView playTimeStartView;
    private TextView playTimeEndView;
    private MusicControlPanelView controlPanel;
    private boolean isPlaying;
    private SteepMusicStyleData.StyleData styleData;

    // 拖动seek相关
    private float downX = 0;
    private float downY = 0;
    /**
     * Movement in raw event coordinates allowed before a touch on the hidden layout stops counting
     * as a tap.
     */
    private int touchSlop;
    private boolean isSeeking = false;  // 标识是否产生拖动操作
    private String showTimeText = "";   // 显示seek弹窗时页面进度条上的时间文本
    private boolean isCancelHandled = false;    // 标识是否执行退出处理逻辑，类中可能有多处退出判断，防止重复执行
    /**
     * Read from isSupportedNow() on each show(); when false the overlay still shows and closes
     * normally, but drags leave the bar alone.
     */
    private boolean isSeekable = false; // 标识是否可seek

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A null event is consumed without any effect.
            if (event == null) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    seekStartX = 0;
                    // Clearing the guard lets cancel() run again for this new gesture, and the
                    // anchor reset makes the next move set a fresh anchor.
                    isCancelHandled = false;
                    if (handler != null) {
                        // 延时发送长按消息
                        handler.removeMessages(102);
                        // cancel() withdraws this message, so it reaches the handler only if the
                        // finger stays down 500 ms without lifting and, while the layout is
                        // hidden, without moving past touchSlop.
                        handler.sendEmptyMessageDelayed(102, 500L);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The bar moves only while the overlay is visible and seekable; the finger may
                    // be anywhere in the view.
                    if (isSeekable && seekLayout != null && seekLayout.getVisibility() == View.VISIBLE) {
                        // seek布局显示时才能进行seek
                        if (seekStartX == 0) {
                            seekStartX = event.getX();
                            seekStartProgress = seekBar.getProgress();
                        } else {
                            float moveX = event.getX();
                            float moveDistance = moveX - seekStartX;
                            // Clamps the finger to the room on each side. With a 200dp maximum and
                            // start progress 2500, the right budget is 150dp and the left 50dp. At
                            // progress 0 a leftward move is pinned to the anchor and skipped
                            // below, and at 10000 a rightward one is, so no divisor is ever zero.
                            if (moveDistance > maxSeekDistance * (1 - seekStartProgress / 10000)) {
                                // 当前位置进度条是原进度+剩余长度
                                moveX = seekStartX + maxSeekDistance * (1 - seekStartProgress / 10000);
                            } else if (seekStartX - moveX > maxSeekDistance * (seekStartProgress / 10000)) {
                                // 当前位置进度条是原进度-剩余长度
                                moveX = seekStartX - maxSeekDistance * (seekStartProgress / 10000);
                            }
                            // Scales the offset by the share of bar on that side. Continuing the
                            // example, 75dp right gives 75/150*7500 = 3750, so progress 6250; 60dp
                            // left is clamped to 50 and gives -2500, so progress 0.
                            if (moveX < seekStartX) {
                                float distance = (moveX - seekStartX) / (maxSeekDistance * seekStartProgress / 10000) * seekStartProgress;
                                seekBar.setProgress((int) (seekStartProgress + distance));
                            } else if (moveX > seekStartX) {
                                float distance = (moveX - seekStartX) / (maxSeekDistance * (1 - seekStartProgress / 10000)) * (10000 - seekStartProgress);
                                seekBar.setProgress((int) (seekStartProgress + distance));
                            }
                            // Converts progress to seconds for the label: 6250/10000 of a 240000
                            // ms track is 150000 ms, passed as 150.
                            playTimeStartView.setText(DateUtils.formatDuration(context, (long) (seekBar.getProgress() * 1.0f / 10000 * mMusicDuration / 1000.0f)));
                            // Marks that the bar really moved; cancel() reports this flag and then
                            // resets it.
                            isSeeking = true;
                        }
                    }
                    // Leaving tap range only matters while the overlay is hidden. cancel(false)
                    // then drops the pending message and sets the guard, so the later UP does
                    // nothing.
                    if (!(seekLayout != null && seekLayout.getVisibility() == View.VISIBLE)
                        && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
                        // seek布局弹出时，可以滑动任意位置进行seek；非seek布局时，预判为点击操作，附加一个滑动阈值
                        cancel(false);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Lifting applies the seek only if cancel() has not already run in this
                    // gesture.
                    cancel(true);
                    break;
                default:
                    break;
            }
            // Always consuming the event keeps this gesture's MOVE, UP and CANCEL events coming to
            // this listener.
            return true;
        }
    };

    /**
     * Every view is looked up from rootView, so it must contain all these ids. The handler may be
     * null; then no messages are posted and cancel() never seeks or reports.
     */
    public SeekBarHelper(Context context, boolean isLandscape, View rootView, Handler handler) {
        this.context = context;
        this.mAppContext = context.getApplicationContext();
        LogUtils.d(TAG, "SeekBarHelper mAppContext:" + mAppContext);
        this.handler = handler;
        this.isLandscape = isLandscape;
        seekLayout = rootView.findViewById(R.id.seek_layout);
        seekBar = rootView.findViewById(R.id.play_time_seekbar);

        playTimeStartView = rootView.findViewById(R.id.play_time_start);
        TextViewUtils.setHanyiVarTypeface(playTimeStartView, 85, 3);
        playTimeEndView = rootView.findViewById(R.id.play_time_end);
        TextViewUtils.setHanyiVarTypeface(playTimeEndView, 85, 3);
        controlPanel = rootView.findViewById(R.id.seek_music_control_panel);
        controlPanel.initView(1, false, false, true, true);
        touchSlop = 5;
    }

    /**
     * Built once and reused; the curve and 350 ms duration match the fade-out.
     */
    private void initFadeIn() {
        if (fadeInAnimator == null) {
            PathInterpolator fastOutExtraSlowInInterpolator =
                new PathInterpolator(0.33f, 0.00f, 0.08f, 1.00f);
            fadeInAnimator = ValueAnimator.ofFloat(0, 1);
            fadeInAnimator.setInterpolator(fastOutExtraSlowInInterpolator);
            fadeInAnimator.setDuration(350);
            fadeInAnimator.addUpdateListener(mFadeInAnimatorUpdateListener);
        }
    }

    /**
     * Created on the first fadeOut() only; both listeners are attached once here, so repeated
     * calls do not stack them.
     */
    private void initFadeOut() {
        if (fadeOutAnimator == null) {
            PathInterpolator fastOutExtraSlowInInterpolator =
                    new PathInterpolator(0.33f, 0.00f, 0.08f, 1.00f);
            fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
            fadeOutAnimator.setInterpolator(fastOutExtraSlowInInterpolator);
            fadeOutAnimator.setDuration(350);
            fadeOutAnimator.addUpdateListener(mFadeOutAnimatorUpdateListener);
            fadeOutAnimator.addListener(mFadeOutAnimatorListener);
        }
    }

    /**
     * 设置组件专辑样式数据
     *
     * @param styleData 样式
     */
    public void setStyleData(SteepMusicStyleData.StyleData styleData) {
        controlPanel.setMusicStyleData(styleData);
        this.styleData = styleData;
        // Recoloring here applies the new style at once, even while the overlay is showing.
        updateColors();
    }

    /**
     * 设置播放/暂停状态
     *
     * @param isPlaying 播放状态
     */
    public void setPlaying(boolean isPlaying) {
        controlPanel.setIsPlaying(isPlaying);
        this.isPlaying = isPlaying;
        updateColors();
    }

    /**
     * 展示seekbar
     */
    public void show(String title, String subTitle, SteepMusicStyleData.StyleData styleData, boolean isPlaying, boolean autoPause) {
        // Without support nothing is shown or updated, and isSeekable keeps its previous value.
        if (!MusicWidgetManager.getInstance().isSupported()) {
            // 不支持时不显示seek界面
            return;
        }

        isSeekable = MusicWidgetManager.getInstance().isSupportedNow();
        this.isPlaying = isPlaying;
        this.styleData = styleData;

        updateColors();
        initFadeIn();
        // The fade starts before the layout is made visible; the update listener applies alpha
        // each frame.
        fadeInAnimator.start();
        if (seekLayout != null) {
            seekLayout.setVisibility(View.VISIBLE);
            refreshSongInfo(title, subTitle);
            // The position in milliseconds is turned into seconds here, and cancel() later reports
            // it as the time shown when the overlay opened.
            showTimeText = DateUtils.formatDuration(context, (long) (MusicWidgetManager.getInstance().getPosition() / 1000.0f));
            DataCollectUtils.reportPlayProgressExposureEvent(isLandscape ? "landscape" : "portrait");
            // Loads mMusicDuration, which the drag labels and cancel() depend on.
            refreshSeekBar();
        }
    }

    /**
     * 退出seek处理逻辑
     *
     * @param needSeek 为是否需要执行seek
     */
    private void cancel(boolean needSeek) {
        // Runs once per gesture. ACTION_DOWN clears the guard, and every later call until then is
        // ignored, whether it comes from UP, a move past the slop, or hideSeekLayoutFromAuto.
        if (!isCancelHandled) {
            LogUtils.d(TAG, "cancelLogic:needSeek=" + needSeek);
            isCancelHandled = true;
            seekStartX = 0;
            downX = 0;
            downY = 0;
            // Without a handler only the state reset happens: no seek, no report and no message.
            if (handler != null) {
                handler.removeMessages(102);
                if (seekLayout != null && seekLayout.getVisibility() == View.VISIBLE) {
                    if (needSeek) {
                        // Long integer math: progress 2500 of a 240000 ms track seeks to
                        // 2500*240000/10000 = 60000 ms; multiplying before dividing keeps the
                        // precision.
                        long progress = seekBar.getProgress() * MusicWidgetManager.getInstance().getDuration() / 10000;
                        String hideTimeText = DateUtils.formatDuration(context, (long) (seekBar.getProgress() * 1.0f / 10000 * mMusicDuration / 1000.0f));
                        LogUtils.d(TAG, "seek progress = " + isSeeking + ", showTime:" + showTimeText + ", hideTime:" + hideTimeText);
                        DataCollectUtils.reportPlayProgressExitEvent(isSeeking, showTimeText, hideTimeText, isLandscape ? "landscape" : "portrait");
                        MusicWidgetManager.getInstance().seekTo(mAppContext, progress);
                    }
                    // Posted whether or not a seek happened, as long as the overlay was visible.
                    handler.sendEmptyMessage(103);
                }
            }
            // Cleared so the next show() captures fresh values.
            showTimeText = "";
            isSeeking = false;
        }
    }

    /**
     * 自动隐藏seek布局
     */
    public void hideSeekLayoutFromAuto() {
        // Acts only while the layout is visible, and as cancel(false) it never seeks; it is
        // ignored if this gesture's cancel already ran.
        if (seekLayout != null && seekLayout.getVisibility() == View.VISIBLE) {
            LogUtils.d(TAG, "hideSeekLayoutFromAuto");
            cancel(false);
        }
    }

    /**
     * 淡出
     */
    public void fadeOut() {
        // A running fade-out is not restarted, so repeated calls keep its timing.
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            return;
        }
        // A layout that is already hidden is left as it is.
        if (seekLayout != null && seekLayout.getVisibility() == View.VISIBLE) {
            initFadeOut();
            fadeOutAnimator.start();
        }
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * 进度条是否在显示
     *
     * @return true: 显示中
     */
    public boolean isShowing() {
        if (seekLayout == null) {
            return false;
        }
        return seekLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 刷新进度条
     */
    private void refreshSeekBar() {
        long currentTime = MusicWidgetManager.getInstance().getPosition();
        mMusicDuration = MusicWidgetManager.getInstance().getDuration();
        LogUtils.d(TAG, "refreshSeekBar:position=" + currentTime + ",musicDuration=" + mMusicDuration);
        // A zero or unknown duration shows zero everywhere and avoids dividing by it below.
        if (mMusicDuration <= 0) {
            seekBar.setProgress(0);
            playTimeStartView.setText(DateUtils.formatDuration(context, 0));
            playTimeEndView.setText(DateUtils.formatDuration(context, 0));
            return;
        }
        // Maps the position onto the 0–10000 scale: 60000 ms of 240000 ms gives 2500. The long
        // product is formed before the float division.
        seekBar.setProgress((int) ((float) (10000L * currentTime) / mMusicDuration));
        playTimeStartView.setText(DateUtils.formatDuration(context, (long) (currentTime / 1000.0f)));
        playTimeEndView.setText(DateUtils.formatDuration(context, (long) (mMusicDuration / 1000.0f)));
    }

    /**
     * 刷新歌曲信息
     *
     * @param title    歌曲名
     * @param subTitle 歌手
     */
    public void refreshSongInfo(String title, String subTitle) {
        // 仅打印日志
        LogUtils.d(TAG, "refreshSongInfo:trackName=" + title + ",artistName=" + subTitle);
    }

    /**
     * 更新控件颜色，依据暗浅色、播放状态
     */
    private void updateColors() {
        // Until style data exists nothing is recolored; the next setStyleData, setPlaying or show
        // applies the colors.
        if (styleData == null || seekLayout == null) {
            // 未设置styleData、未初始化
            return;
        }
        boolean isDarkTheme = styleData.isDarkMode();
        String titleTextColor;
        String subTitleTextColor;
        int thumbColorId;
        int backgroundColorId;
        int progressColorId;
        // Playing uses a black or white background by dark mode. Paused uses the style's custom
        // right color, or black, with fixed pause tints for the bar.
        if (isPlaying) {
            seekLayout.setBackgroundColor(isDarkTheme ? Color.BLACK : Color.WHITE);
            titleTextColor = "#E05160";
            subTitleTextColor = isDarkTheme ? "#737373" : "#A6A6A6";
            thumbColorId = isDarkTheme ? R.color.color_seekbar_thumb_black : R.color.color_seekbar_thumb_white;
            backgroundColorId = isDarkTheme ? R.color.color_seekbar_background_black : R.color.color_seekbar_background_white;
            progressColorId = isDarkTheme ? R.color.color_seekbar_progress_black : R.color.color_seekbar_progress_white;
        } else {
            if (styleData.getCustomColor() != null) {
                // Color.parseColor throws IllegalArgumentException if the custom color string is
                // not a valid color.
                seekLayout.setBackgroundColor(Color.parseColor(styleData.getCustomColor().getRightColor()));
            } else {
                seekLayout.setBackgroundColor(Color.BLACK);
            }
            titleTextColor = "#FFFFFF";
            subTitleTextColor = "#FFFFFF";
            thumbColorId = R.color.color_seekbar_thumb_pause;
            backgroundColorId = R.color.color_seekbar_background_pause;
            progressColorId = R.color.color_seekbar_progress_pause;
        }

        // 设置播放时间文本颜色
        playTimeStartView.setTextColor(Color.parseColor(titleTextColor));
        playTimeEndView.setTextColor(Color.parseColor(subTitleTextColor));

        // SeekBar颜色，使用代码动态设置
        SeekBar seekBar = this.seekBar;
        seekBar.setThumbTintList(seekBar.getResources().getColorStateList(thumbColorId, null));
        seekBar.setBackgroundTintList(seekBar.getResources().getColorStateList(backgroundColorId, null));
        seekBar.setProgressTintList(seekBar.getResources().getColorStateList(progressColorId, null));
    }

    /**
     * Stops both animators if they exist; cancelling a running fade-out still sets the layout GONE
     * through its listener.
     */
    public void release() {
        if (null != fadeInAnimator) {
            fadeInAnimator.cancel();
        }
        if (null != fadeOutAnimator) {
            fadeOutAnimator.cancel();
        }
        if (null != controlPanel) {
            controlPanel.releaseView();
        }
    }
}
