/*
 * Runs the lyrics panel of a music card. It switches the panel between a lyric list, a hint text
 * and a looping Lottie loading animation, fades the whole panel in and out, and recolors its
 * background to match the play state. Lyric text given to setLrcString is parsed by a LyricLoader
 * and handed to the LyricView. Position syncing is driven by message 104 on the shared Handler,
 * and the handler's owner feeds it back through updateLrcPosition. Each show or hide starts two
 * animators together: one fades the panel, the other reports an opposite alpha to the LrcListener.
 * styleData must be set before setPlaying, because updateColors reads it without a null check.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.blur;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.lrc.LyricLine;
import com.vivo.musicwidgetmix.lrc.LyricLoader;
import com.vivo.musicwidgetmix.lrc.LyricView;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.BitUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.TextViewUtils;
import com.vivo.musicwidgetmix.view.steep.MarqueeTextView;

/**
 * 歌词视图帮助类，用于在音乐卡片中管理歌词的显示、隐藏、动画以及颜色
 */
public class LrcHelper {

    private static final String TAG = "LrcHelper"; // 日志标签

    private Context context; // 上下文
    private LinearLayout lrcLayout; // 歌词容器布局
    private LyricView lyricView; // 歌词视图
    private MarqueeTextView trackNameView; // 歌曲名视图
    private LottieAnimationView loadingView; // 加载动画
    private TextView noLrcView; // 无歌词提示
    private LyricLoader mLrcParser; // 歌词解析器
    /**
     * Starts empty, so the first non-empty id passed to setLrcString always counts as a new track.
     */
    private String mMusicId = ""; // 当前歌曲 ID
    /**
     * Replaced only when the id changes or nothing is cached yet. clearLrc and
     * onHiddenStateChanged(true) reset it to empty.
     */
    private String mLrcString = ""; // 当前歌词字符串
    private LrcListener listener; // 歌词监听器
    /**
     * May be null, and every use is guarded. Messages 104, 109 and 113 are posted here and handled
     * by the handler's owner.
     */
    private Handler mHandler; // 处理器
    private boolean mForceSolidBackground; // 是否强制纯色背景
    /**
     * Both times come from SystemClock.elapsedRealtime and start at 0. showLrcView and hideLrc
     * compare against them for a 500 ms debounce.
     */
    private long lastShowTime; // 上次显示时间
    private long lastHideTime; // 上次隐藏时间
    /**
     * The names do not match the roles. In showLrcView, fadeInAnimator fades the panel in and
     * fadeOutAnimator reports a falling alpha to the listener; hideLrc swaps the two roles.
     */
    private ValueAnimator fadeInAnimator; // 淡入动画
    private ValueAnimator fadeOutAnimator; // 淡出动画
    private PathInterpolator fadeInInterpolator; // 淡入插值器
    private PathInterpolator fadeOutInterpolator; // 淡出插值器
    private boolean playing; // 是否处于播放状态
    /**
     * Read without a null check by updateColors, so setStyleData or showLrcView must run before
     * setPlaying.
     */
    private SteepMusicStyleData.StyleData styleData; // 样式数据

    private ValueAnimator colorAnimator = null; // 颜色动画
    /**
     * Holds the last background color written by the running color animation.
     */
    private int currentColor; // 当前颜色
    private PathInterpolator colorInterpolator; // 颜色插值器
    private View dividerView; // 分隔线视图

    /**
     * 构造函数
     *
     * @param context    上下文
     * @param view       父视图
     * @param handler    处理器
     * @param listener   监听器
     * @param forceSolidBackground 是否强制纯色背景
     */
    public LrcHelper(Context context, View view, Handler handler, LrcListener listener,
                     boolean forceSolidBackground) {
        // Each view lookup assumes the passed view contains these ids. A missing id leaves the
        // field null, and the listener setup below would then throw.
        this.context = context;
        this.mHandler = handler;
        this.mForceSolidBackground = forceSolidBackground;
        this.listener = listener;

        // 初始化视图
        lrcLayout = view.findViewById(R.id.lrc_layout);
        trackNameView = view.findViewById(R.id.tv_lrc_trackname);
        // 歌名文本视图的无障碍信息：不报告选中状态，并提供点击操作
        trackNameView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setSelected(false);
                // The click action has an empty label, so accessibility services offer a plain
                // click on the track name.
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, ""));
            }
        });
        TextViewUtils.setHanyiVarTypeface(trackNameView, 80);
        dividerView = view.findViewById(R.id.view_decoration_divider);
        noLrcView = view.findViewById(R.id.tv_no_lrc);
        TextViewUtils.setHanyiVarTypeface(noLrcView, 90);
        lyricView = view.findViewById(R.id.lyricview);
        // 设置歌词点击事件
        lyricView.setCustomClickListener(this::onLyricClick);
        // 设置布局点击事件，点击后隐藏歌词
        view.findViewById(R.id.layout_lyric).setOnClickListener(this::onLyricLayoutClick);
        // The lyric view, lyric layout, track name area and divider all route to hideLrc(false),
        // so every tap here is subject to the 500 ms debounce.
        view.findViewById(R.id.layout_lrc_trackname).setOnClickListener(this::onTrackNameLayoutClick);
        dividerView.setOnClickListener(this::onDividerClick);
        // 设置加载动画
        loadingView = view.findViewById(R.id.view_lrc_loading);

        // The animation is loaded from assets here but only played by showLoading.
        loadingView.setAnimation("panel_lyric_loading.json");
        // 初始化歌词解析器
        mLrcParser = new LyricLoader();
    }

    /**
     * 歌词点击事件处理
     */
    private void onLyricClick() {
        hideLrc(false);
    }

    /**
     * 歌词布局点击事件处理
     *
     * @param v 视图
     */
    private void onLyricLayoutClick(View v) {
        hideLrc(false);
    }

    private void onTrackNameLayoutClick(View v) {
        hideLrc(false);
    }

    private void onDividerClick(View v) {
        hideLrc(false);
    }

    /**
     * 设置播放状态
     *
     * @param playing 是否播放
     */
    public void setPlaying(boolean playing) {
        LogUtils.log(TAG, "setPlaying:playing=" + playing);
        // The change is detected before the field is overwritten, so updateColors animates only on
        // a real transition. For example, false→true animates, while a repeated true→true does
        // not.
        boolean isChanged = this.playing != playing;
        this.playing = playing;
        if (lyricView != null) {
            lyricView.setState(playing, styleData);
        }
        updateColors(isChanged);
        if (this.playing) {
            if (mHandler != null) {
                // Removing before sending keeps at most one pending 104, so repeated play calls do
                // not stack position updates.
                mHandler.removeMessages(104);
                mHandler.sendEmptyMessage(104);
            }
        } else {
            if (mHandler != null) {
                // Pausing drops the pending 104, so the position-polling chain stops.
                mHandler.removeMessages(104);
            }
        }
    }

    /**
     * 更新颜色
     *
     * @param animate 是否需要动画
     */
    private void updateColors(boolean animate) {
        // Picks a target background (endColor), an accent (longTextColor) and a hint color from
        // the play state, dark mode and the optional custom color. It then applies them to the
        // divider, hint, loading dots and background.
        boolean isDarkMode = styleData.isDarkMode();
        int startColor;
        int endColor;
        int longTextColor;
        int shortTextColor;
        // Paused with a translucent background: the target is the custom right color or black, the
        // accent is black and the hint is translucent white.
        if (!playing && !mForceSolidBackground) {
            if (styleData.getCustomColor() != null) {
                endColor = Color.parseColor(styleData.getCustomColor().getRightColor());
            } else {
                endColor = Color.BLACK;
            }
            longTextColor = Color.BLACK;
            shortTextColor = Color.parseColor("#CCFFFFFF");
        } else {
            // Playing, or a solid background is forced: the target is black in dark mode and white
            // otherwise, and the accent is the custom right color or black.
            if (isDarkMode) {
                endColor = Color.BLACK;
            } else {
                endColor = Color.WHITE;
            }
            if (styleData.getCustomColor() != null) {
                longTextColor = Color.parseColor(styleData.getCustomColor().getRightColor());
            } else {
                longTextColor = Color.BLACK;
            }
            shortTextColor = Color.parseColor(isDarkMode ? "#424242" : "#BFBFBF");
        }
        dividerView.setBackgroundColor(longTextColor);
        noLrcView.setTextColor(shortTextColor);
        // These Lottie callbacks recolor the fill and stroke found at these key paths. The names
        // must match layers in panel_lyric_loading.json, or nothing is recolored.
        loadingView.addValueCallback(new KeyPath("Shape Layer 6", "Ellipse 1", "Ellipse Path 1"),
                LottieProperty.COLOR, new LottieValueCallback<Integer>(longTextColor));
        loadingView.addValueCallback(new KeyPath("Shape Layer 6", "Ellipse 1", "Stroke 1"),
                LottieProperty.STROKE_COLOR, new LottieValueCallback<Integer>(longTextColor));
        // A forced solid background always snaps to the target color and never animates.
        if (mForceSolidBackground) {
            lrcLayout.setBackgroundColor(endColor);
        } else {
            // 仅在没有颜色动画运行时才开始新的动画
            if (lrcLayout.getVisibility() == View.VISIBLE && animate
                    && (colorAnimator == null || !colorAnimator.isRunning())) {
                // The start color is the other state's target. For example, on switching to
                // playing in light mode with no custom color, the background goes from black to
                // white over 333 ms.
                if (playing) {
                    if (styleData.getCustomColor() != null) {
                        startColor = Color.parseColor(styleData.getCustomColor().getRightColor());
                    } else {
                        startColor = Color.BLACK;
                    }
                } else {
                    if (isDarkMode) {
                        startColor = Color.BLACK;
                    } else {
                        startColor = Color.WHITE;
                    }
                }
                if (colorAnimator != null && colorAnimator.isRunning()) {
                    colorAnimator.cancel();
                }
                colorInterpolator = new PathInterpolator(0.33f, 0.00f, 0.38f, 1.00f);
                // ArgbEvaluator blends each ARGB channel separately between the two colors.
                colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
                colorAnimator.setDuration(333);
                colorAnimator.setInterpolator(colorInterpolator);
                colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (Integer) animation.getAnimatedValue();
                        currentColor = animatedValue;
                        lrcLayout.setBackgroundColor(currentColor);
                    }
                });
                colorAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Both end and cancel set endColor, so an interrupted transition still
                        // lands on its own final color.
                        lrcLayout.setBackgroundColor(endColor);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        lrcLayout.setBackgroundColor(endColor);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                colorAnimator.start();
            } else {
                // cancel() runs the old animator's cancel and end listeners synchronously, and
                // each sets that animator's own endColor. The line after this block then
                // overwrites it with the current target.
                if (colorAnimator != null && colorAnimator.isRunning()) {
                    colorAnimator.cancel();
                }
                lrcLayout.setBackgroundColor(endColor);
            }
        }
    }

    public boolean isLrcVisible() {
        return lrcLayout != null && lrcLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置样式数据
     *
     * @param styleData 样式数据
     */
    public void setStyleData(SteepMusicStyleData.StyleData styleData) {
        // Applies colors immediately without animation, since updateColors is passed false.
        this.styleData = styleData;
        if (lyricView != null) {
            lyricView.setState(playing, styleData);
        }
        updateColors(false);
    }

    /**
     * 设置歌曲名
     *
     * @param trackName 歌曲名
     */
    public void setTrackName(String trackName) {
        if (trackNameView != null) {
            trackNameView.setText(trackName);
        }
    }

    /**
     * 设置歌曲名颜色
     *
     * @param trackNameColor 歌曲名颜色
     */
    public void setTrackNameColor(ColorStateList trackNameColor) {
        if (trackNameView != null) {
            trackNameView.setTextColor(trackNameColor);
        }
    }

    /**
     * 清除歌词
     */
    public void clearLrc() {
        LogUtils.log(TAG, "clearLrc");
        if (mLrcParser == null) {
            mLrcParser = new LyricLoader();
        }
        // Resets the parser along with both cached keys, so the next setLrcString treats any id as
        // a new track.
        mLrcParser.reset();
        mMusicId = "";
        mLrcString = "";
        if (lyricView != null) {
            lyricView.clearLyrics();
        }
    }

    /**
     * 显示无歌词提示
     */
    public void showNoLrc() {
        // Unlike clearLrc, this keeps mMusicId and mLrcString and only resets the parser and shows
        // the hint.
        if (mLrcParser == null) {
            mLrcParser = new LyricLoader();
        }
        mLrcParser.reset();
        showText(context.getResources().getString(R.string.text_no_lyric));
    }

    /**
     * 设置歌词字符串
     *
     * @param eventState      事件状态
     * @param isMusicChanged  是否切歌
     * @param aLrcString      歌词字符串
     * @param aMusicId        歌曲 ID
     */
    public void setLrcString(int eventState, boolean isMusicChanged, String aLrcString, String aMusicId) {
        LogUtils.log(TAG, "setLrcString:isMusicChanged=" + isMusicChanged
                + ", musicId=" + (aMusicId == null ? "" : aMusicId)
                + ",mMusicId=" + (mMusicId == null ? "" : mMusicId)
                + ", isLrcString empty = " + TextUtils.isEmpty(aLrcString));
        if (!TextUtils.isEmpty(aLrcString)) {
            // Logs at most 49 characters: any string of 50 or more is cut with substring(0, 49).
            LogUtils.log(TAG, "lrcString start with = " + (aLrcString.length() < 50 ? aLrcString : aLrcString.substring(0, 49)));
        }
        int supportEvent = MusicWidgetManager.getInstance().getSupportEvent();
        // Without bit 8 in the supported events this method does nothing, and onLrcStateChanged
        // shows the hint text instead.
        if (!BitUtils.hasFlag(supportEvent, 8)) {
            return;
        }
        if (TextUtils.isEmpty(aMusicId)) {
            // An empty id blanks the panel with empty hint text but leaves the cached id and
            // string untouched.
            showText("");
            return;
        }
        // The comparison must run before mMusicId is overwritten on the next line.
        boolean isSameAsLast = aMusicId.equals(mMusicId);
        mMusicId = aMusicId;
        boolean isLastLrcEmpty = TextUtils.isEmpty(mLrcString);
        // On the same id with lyrics already cached, the old string is kept, so a different string
        // arriving later for that id is not stored or parsed.
        if ((isSameAsLast && isLastLrcEmpty)
                || !isSameAsLast) {
            mLrcString = aLrcString;
        }
        LogUtils.log(TAG, "setLrcString:isSameAsLast=" + isSameAsLast + ",isLastLrcEmpty=" + isLastLrcEmpty);
        if (isSameAsLast) {
            if (mHandler != null) {
                // Every same-id call drops any pending 109 and 113 messages.
                mHandler.removeMessages(109);
                mHandler.removeMessages(113);
            }
            if (TextUtils.isEmpty(aLrcString)) {
                if (isLastLrcEmpty) {
                    // Same id, no new text and nothing cached: shows the no-lyrics hint and resets
                    // the parser.
                    showText(context.getResources().getString(R.string.text_no_lyric));
                    if (mLrcParser == null) {
                        mLrcParser = new LyricLoader();
                    }
                    mLrcParser.reset();
                } else {
                    // Same id, no new text but lyrics cached: nothing is re-parsed. The lyric view
                    // is shown again and polling restarts.
                    showLrcContent();
                    scheduleLrcUpdate();
                }
            } else {
                if (isLastLrcEmpty) {
                    showLrcContent();
                    // mLrcParser has no null check here. It is created in the constructor and
                    // never set to null in this class.
                    mLrcParser.parseLyrics(aLrcString);
                    lyricView.setLyrics(mLrcParser.getLrcDataList());
                    scheduleLrcUpdate();
                } else {
                    showLrcContent();
                    scheduleLrcUpdate();
                }
            }
        } else {
            // Example: cached id "A" with lyrics, then a call with id "B", empty text,
            // isMusicChanged true and eventState 5. This stores "B" with an empty string, resets
            // the parser, posts 109 after 60000 ms and sends 113 now. A later call with "B" and
            // text takes the same-id, nothing-cached path, parses it and cancels both messages.
            if (TextUtils.isEmpty(aLrcString)) {
                if (mLrcParser == null) {
                    mLrcParser = new LyricLoader();
                }
                mLrcParser.reset();
                if (isMusicChanged) {
                    if (mHandler != null) {
                        // On a track change this branch changes no views itself. It posts 109
                        // after 60 s when eventState is 5 and after 10 s otherwise, and sends 113
                        // immediately.
                        mHandler.sendEmptyMessageDelayed(109,
                                eventState == 5 ? 60000 : 10000);
                        mHandler.sendEmptyMessage(113);
                    }
                } else {
                    // Not a track change: drops any pending 109 and 113 and shows the no-lyrics
                    // hint.
                    if (mHandler != null) {
                        mHandler.removeMessages(109);
                        mHandler.removeMessages(113);
                    }
                    showText(context.getResources().getString(R.string.text_no_lyric));
                }
            } else {
                // New id with text: cancels the pending 109 and 113, then parses and loads the
                // lyrics.
                if (mHandler != null) {
                    mHandler.removeMessages(109);
                    mHandler.removeMessages(113);
                }
                showLrcContent();
                mLrcParser.parseLyrics(aLrcString);
                lyricView.setLyrics(mLrcParser.getLrcDataList());
                scheduleLrcUpdate();
            }
        }
    }

    /**
     * 安排歌词更新
     */
    private void scheduleLrcUpdate() {
        if (mHandler != null) {
            // Replaces any pending 104 with one delayed 1000 ms, so repeated calls keep a single
            // pending update.
            mHandler.removeMessages(104);
            mHandler.sendEmptyMessageDelayed(104, 1000);
        }
    }

    /**
     * 更新歌词位置
     *
     * @param eventStateChanged 事件状态是否变化
     */
    public void updateLrcPosition(boolean eventStateChanged) {
        // Does nothing while the panel is not visible, so the self-posting 104 chain ends once the
        // panel hides.
        if (lrcLayout != null && lrcLayout.getVisibility() == View.VISIBLE
                && lyricView != null) {
            long currentPosition = MusicWidgetManager.getInstance().getPosition();
            LyricLine currentLrc = mLrcParser.getCurrentLrc(currentPosition);
            if (currentLrc == null) {
                return;
            }
            // eventStateChanged is forwarded to LyricView unchanged.
            lyricView.updateCurrentLine(currentPosition, currentLrc, eventStateChanged);
            if (mHandler != null) {
                // The next poll comes at the line's end or within one second. At position 12300
                // with a line ending at 12800, the delay is 500; with a line ending at 20000, it
                // is 1000. A line that has already ended gives a zero or negative delay, which
                // Handler treats as immediate.
                if (currentLrc.getEndTime() > 0) {
                    long duration;
                    long deltaTime = currentLrc.getEndTime() - currentPosition;
                    if (deltaTime <= 1000) {
                        duration = deltaTime;
                    } else {
                        duration = 1000;
                    }
                    mHandler.sendEmptyMessageDelayed(104, duration);
                }
                // Untimed lines, with start and end both 0, are polled every 500 ms. A line with
                // end 0 but a non-zero start schedules nothing, so polling stops until another 104
                // is posted.
                if (currentLrc.getStartTime() == 0 && currentLrc.getEndTime() == 0) {
                    mHandler.sendEmptyMessageDelayed(104, 500);
                }
            }
        }
    }

    /**
     * 显示歌词视图
     *
     * @param styleData 样式数据
     * @param isPlaying 是否播放
     */
    public void showLrcView(SteepMusicStyleData.StyleData styleData, boolean isPlaying) {
        LogUtils.log(TAG, "showLrcView:aIsPlaying=" + isPlaying);
        // Example: a hide at 10000 ms makes a show at 10300 return here, while a show at 10600
        // proceeds.
        if (SystemClock.elapsedRealtime() - lastHideTime < 500) {
            // 短时间内隐藏时不立即响应
            return;
        }
        if (SystemClock.elapsedRealtime() - lastShowTime < 500) {
            // 短时间内重复触发显示时不立即响应
            return;
        }
        // Acts only while the panel is not visible. An already visible panel keeps its old playing
        // state and style.
        if (lrcLayout != null && lrcLayout.getVisibility() != View.VISIBLE) {
            cancelFadeAnimators();
            cancelFadeOutAnimator();
            // lastShowTime is updated only when a show actually starts, not when a call is
            // debounced.
            lastShowTime = SystemClock.elapsedRealtime();

            fadeInInterpolator = new PathInterpolator(0.25f, 0.12f, 0.25f, 1);
            fadeOutInterpolator = new PathInterpolator(0.33f, 0.00f, 0.38f, 1.00f);

            // The panel fades 0→1 over 333 ms after an 83 ms delay.
            fadeInAnimator = ValueAnimator.ofFloat(0, 1f);
            fadeInAnimator.setDuration(333);
            fadeInAnimator.setStartDelay(83);
            fadeInAnimator.setInterpolator(fadeInInterpolator);

            // Runs at the same time as the panel fade: the listener's reported alpha falls 1→0
            // over 200 ms with no delay.
            fadeOutAnimator = ValueAnimator.ofFloat(1f, 0);
            fadeOutAnimator.setDuration(200);
            fadeOutAnimator.setInterpolator(fadeOutInterpolator);

            fadeInAnimator.addUpdateListener(this::onShowAlphaUpdate);
            fadeInAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Playing state, style and colors from the call are applied only when the
                    // fade-in starts.
                    playing = isPlaying;
                    LrcHelper.this.styleData = styleData;
                    if (lyricView != null) {
                        lyricView.setState(playing, styleData);
                    }
                    updateColors(false);
                    // Alpha is set to 0 before the panel becomes VISIBLE, so it never shows at
                    // full opacity before the fade.
                    lrcLayout.setAlpha(0);
                    lrcLayout.setVisibility(View.VISIBLE);
                    // 显示后获取歌词位置信息
                    if (mHandler != null) {
                        mHandler.removeMessages(104);
                        // Unlike the other 104 posts, this message carries Boolean true in obj,
                        // and any pending plain 104 is removed first.
                        Message msg = new Message();
                        msg.what = 104;
                        msg.obj = true;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    lrcLayout.setAlpha(1);
                    lrcLayout.setVisibility(View.VISIBLE);
                    // Whether the fade ends or is cancelled, the track-name marquee resumes one
                    // second later.
                    trackNameView.postDelayed(() -> resetTrackName(), 1000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    lrcLayout.setAlpha(1);
                    lrcLayout.setVisibility(View.VISIBLE);
                    trackNameView.postDelayed(() -> resetTrackName(), 1000);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                private void resetTrackName() {
                    trackNameView.resumeMarquee();
                }
            });
            fadeOutAnimator.addUpdateListener(this::onShowCallbackUpdate);
            fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The listener gets VISIBLE when its fade starts and GONE when it ends or is
                    // cancelled, each followed by the matching onHiddenStateChanged call.
                    notifyAlphaChanged(1f);
                    notifyVisibilityChanged(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    notifyAlphaChanged(0);
                    notifyVisibilityChanged(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    notifyAlphaChanged(0);
                    notifyVisibilityChanged(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            fadeInAnimator.start();
            fadeOutAnimator.start();
            // 开启屏幕常亮
            if (lrcLayout != null) {
                // The screen stays on while the panel is shown. hideLrc clears this flag.
                lrcLayout.setKeepScreenOn(true);
            }
        }
    }

    private void onShowAlphaUpdate(ValueAnimator animation) {
        float animatedFraction = (Float) animation.getAnimatedValue();
        lrcLayout.setAlpha(animatedFraction);
    }

    private void onShowCallbackUpdate(ValueAnimator animation) {
        float animatedFraction = (Float) animation.getAnimatedValue();
        notifyAlphaChanged(animatedFraction);
    }

    private void cancelFadeAnimators() {
        if (fadeInAnimator != null) {
            // cancel() runs the old animator's cancel listener synchronously. An interrupted show
            // therefore snaps the panel opaque, and an interrupted hide sets it GONE, before the
            // new pair is built.
            fadeInAnimator.cancel();
            fadeInAnimator = null;
        }
        fadeInInterpolator = null;
    }

    private void cancelFadeOutAnimator() {
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
        fadeOutInterpolator = null;
    }

    private void cancelColorAnimator() {
        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator = null;
        }
        colorInterpolator = null;
    }

    private void notifyAlphaChanged(float alpha) {
        if (listener != null) {
            listener.onAlphaChanged(alpha);
        }
    }

    private void notifyVisibilityChanged(int visibility) {
        if (listener != null) {
            // Every visibility report is followed by a hidden flag that is true exactly when
            // visibility is GONE.
            listener.onVisibilityChanged(visibility);
            listener.onHiddenStateChanged(visibility == View.GONE);
        }
    }

    /**
     * 隐藏歌词视图
     *
     * @param directHide 是否直接隐藏
     */
    public void hideLrc(boolean directHide) {
        // directHide only skips the debounce. For example, hideLrc(true) from onLrcStateChanged
        // proceeds even 100 ms after a show.
        if ((SystemClock.elapsedRealtime() - lastHideTime < 500
                || SystemClock.elapsedRealtime() - lastShowTime < 500)
                && !directHide) {
            // 短时间内重复触发时不立即响应
            return;
        }
        // onHideStart fires whenever the debounce passes, even if the panel is already GONE.
        if (listener != null) {
            listener.onHideStart();
        }
        // A panel that is INVISIBLE still counts as showing here and goes through the full fade.
        if (lrcLayout != null && lrcLayout.getVisibility() != View.GONE) {
            cancelFadeAnimators();
            cancelFadeOutAnimator();
            lastHideTime = SystemClock.elapsedRealtime();

            fadeInInterpolator = new PathInterpolator(0.25f, 0.12f, 0.25f, 1);
            fadeOutInterpolator = new PathInterpolator(0.33f, 0.00f, 0.38f, 1.00f);

            // Roles are swapped from showLrcView: here fadeInAnimator drives the listener alpha
            // 0→1 after 83 ms.
            fadeInAnimator = ValueAnimator.ofFloat(0, 1f);
            fadeInAnimator.setDuration(333);
            fadeInAnimator.setStartDelay(83);
            fadeInAnimator.setInterpolator(fadeInInterpolator);

            // The panel itself fades 1→0 over 200 ms with no delay.
            fadeOutAnimator = ValueAnimator.ofFloat(1f, 0);
            fadeOutAnimator.setDuration(200);
            fadeOutAnimator.setInterpolator(fadeOutInterpolator);

            fadeInAnimator.addUpdateListener(this::onHideCallbackUpdate);
            fadeInAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    notifyAlphaChanged(0);
                    notifyVisibilityChanged(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    notifyVisibilityChanged(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    notifyVisibilityChanged(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            fadeOutAnimator.addUpdateListener(this::onHideAlphaUpdate);
            fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The panel is forced fully opaque and visible first, so the fade always
                    // starts from 1.
                    lrcLayout.setAlpha(1);
                    lrcLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the fade the panel is GONE, the marquee is paused, position polling is
                    // removed and LyricView animators are cancelled. The cancel path does the
                    // same.
                    lrcLayout.setAlpha(0);
                    lrcLayout.setVisibility(View.GONE);

                    trackNameView.pauseMarquee();

                    if (mHandler != null) {
                        mHandler.removeMessages(104);
                    }
                    if (lyricView != null) {
                        lyricView.cancelAnimators();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    lrcLayout.setAlpha(0);
                    lrcLayout.setVisibility(View.GONE);

                    trackNameView.pauseMarquee();

                    if (mHandler != null) {
                        mHandler.removeMessages(104);
                    }
                    if (lyricView != null) {
                        lyricView.cancelAnimators();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            fadeInAnimator.start();
            fadeOutAnimator.start();
        }
        // 关闭屏幕常亮
        if (lrcLayout != null) {
            // Clearing the screen-on flag and resetting the lyric view also happen when the panel
            // was already GONE, but not when the call is debounced.
            lrcLayout.setKeepScreenOn(false);
        }
        resetLyricView();
    }

    private void onHideCallbackUpdate(ValueAnimator animation) {
        float animatedFraction = (Float) animation.getAnimatedValue();
        notifyAlphaChanged(animatedFraction);
    }

    private void onHideAlphaUpdate(ValueAnimator animation) {
        float animatedFraction = (Float) animation.getAnimatedValue();
        lrcLayout.setAlpha(animatedFraction);
    }

    /**
     * 重置歌词视图状态
     */
    private void resetLyricView() {
        if (lyricView != null) {
            lyricView.resetState();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // The animators are cancelled through their helpers, so their cancel listeners still run
        // and touch the views.
        if (mLrcParser != null) {
            mLrcParser.reset();
        }
        cancelFadeAnimators();
        cancelFadeOutAnimator();
        cancelColorAnimator();
        if (loadingView != null) {
            loadingView.cancelAnimation();
            loadingView.clearAnimation();
            loadingView.removeAllAnimatorListeners();
            loadingView.removeAllLottieOnCompositionLoadedListener();
            // clearCache is static and clears Lottie's composition cache for the process, not only
            // for this view.
            LottieCompositionFactory.clearCache(context);
            // After this, showText, showLrcContent and showLoading skip the loading view through
            // their null checks.
            loadingView = null;
        }
    }

    /**
     * 显示文本内容
     *
     * @param content 文本内容
     */
    public void showText(String content) {
        if (lyricView != null) {
            // The lyric view is cleared as well as hidden, so showing lyrics again needs a new
            // setLyrics call.
            lyricView.clearLyrics();
            lyricView.setVisibility(View.GONE);
        }
        if (noLrcView != null) {
            noLrcView.setVisibility(View.VISIBLE);
            noLrcView.setText(content);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
        }
    }

    /**
     * 显示歌词内容
     */
    public void showLrcContent() {
        // Only swaps visibility; it neither clears nor reloads the lyric lines.
        if (lyricView != null) {
            lyricView.setVisibility(View.VISIBLE);
        }
        if (noLrcView != null) {
            noLrcView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
        }
    }

    /**
     * 显示加载动画
     */
    public void showLoading() {
        if (lyricView != null) {
            lyricView.clearLyrics();
            lyricView.setVisibility(View.GONE);
        }
        if (noLrcView != null) {
            noLrcView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            // The animation loops for Integer.MAX_VALUE repeats until showText or showLrcContent
            // cancels it.
            loadingView.setRepeatCount(Integer.MAX_VALUE);
            loadingView.setRepeatMode(1);
            loadingView.playAnimation();
        }
    }

    /**
     * 歌词状态变化时的处理
     *
     * @param lrcState      歌词状态
     * @param musicInfoTime 音乐信息时间
     */
    public void onLrcStateChanged(int lrcState, String musicInfoTime) {
        // States 7, 4 and 2 force an immediate hide that skips the debounce.
        if (lrcState == 7
                || lrcState == 4
                || lrcState == 2) {
            hideLrc(true);
            return;
        }
        int supportEvent = MusicWidgetManager.getInstance().getSupportEvent();
        boolean isSupportLrcString = BitUtils.hasFlag(supportEvent, 8);
        // With bit 8 set, text is handled by setLrcString, so this method stops here.
        if (isSupportLrcString) {
            return;
        }
        // BitUtils.needsPlay chooses between the empty-song-list hint and the lyrics-not-provided
        // hint.
        boolean isListEmpty = BitUtils.needsPlay(lrcState, supportEvent, BitUtils.FLAG_LYRIC);
        showText(context.getResources().getString(isListEmpty ? R.string.lyrics_songlist_is_empty1 : R.string.lyrics_are_not_provided_yet1));
    }

    /**
     * 设置允许自动滚动
     *
     * @param allow 是否允许
     */
    public void setAllowAutoScroll(boolean allow) {
        if (lyricView != null) {
            lyricView.setAllowAutoScroll(allow);
        }
    }

    /**
     * 隐藏状态变化时的处理
     *
     * @param hidden 是否隐藏
     */
    public void onHiddenStateChanged(boolean hidden) {
        if (hidden) {
            // mMusicId is kept while mLrcString is cleared. The next setLrcString with the same id
            // then takes the same-id, nothing-cached path and parses the text again.
            showText("");
            mLrcString = "";
        }
    }

    /**
     * 歌词监听器接口
     */
    public interface LrcListener {
        /**
         * 开始隐藏时的回调
         */
        void onHideStart();

        /**
         * 透明度变化时的回调
         *
         * @param alpha 透明度
         */
        void onAlphaChanged(float alpha);

        /**
         * 可见性变化时的回调
         *
         * @param visibility 可见性
         */
        void onVisibilityChanged(int visibility);

        /**
         * 隐藏状态变化时的回调
         *
         * @param hidden 是否隐藏
         */
        void onHiddenStateChanged(boolean hidden);
    }
}
