/*
 * Shows a scrolling list of lyric lines that follows playback, giving the current line a larger
 * size and stronger color and dimming the rest. setLyrics loads the lines and jumps to the row for
 * position 0. updateCurrentLine then receives each new playback position and scrolls to the
 * matching row. A touch listener pauses auto-scroll while the user drags and resumes it only once
 * the current line is back on screen, while the scroll listener restyles rows as they move.
 * setState picks the palette, and refreshColors applies it to the rows.
 */
package com.vivo.musicwidgetmix.lrc;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vivo.musicwidgetmix.AppResources;
import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LyricView extends ConstraintLayout {
    private boolean isPlaying;
    private boolean isLandscape;
    private boolean isFlipLayout;
    /**
     * isUserScrolling is true from a drag past touchSlop until the finger lifts. Together with
     * allowAutoScroll it makes up isScrollPaused.
     */
    private boolean isUserScrolling;
    private int scrollState;
    /**
     * This is the last position passed to updateCurrentLine, and setLyrics resets it to 0. Scroll
     * and color restyling derive the highlighted row from it through findLineIndex.
     */
    private long playbackPosition = 0L;
    /**
     * Row last scrolled to, or -1 until setLyrics runs with more than one line. updateCurrentLine
     * skips its work when the new row equals this one.
     */
    private int currentLine = -1;
    private List<LyricLine> lyrics = new ArrayList();
    private LyricAdapter adapter;
    private LyricListView lyricListView;
    private OnLyricClickListener clickListener;
    private long touchDownTime = 0L;
    private float touchDownX = 0.0F;
    private float touchDownY = 0.0F;
    /**
     * Threshold in raw touch pixels, checked separately on each axis.
     */
    private int touchSlop = 8;
    /**
     * Context from DisplayUtils.createDensityContext, used for attributes, inflation and the
     * adapter.
     */
    private Context context;
    private float normalTextSize;
    private float highlightTextSize;
    private float highlightLineHeight;
    private float normalLineHeight;
    /**
     * refreshColors treats a null value as dark mode.
     */
    private SteepMusicStyleData.StyleData mStyleData;
    private boolean allowAutoScroll = true;
    private int highlightTextColor;
    private int normalTextColor;
    /**
     * colorAnimator fades the normal color when the paused state flips. highlightColorAnimator and
     * textSizeAnimator animate a newly highlighted row. cancelAnimators stops all three.
     */
    private ValueAnimator colorAnimator = null;
    private ValueAnimator highlightColorAnimator = null;
    private ValueAnimator textSizeAnimator = null;
    /**
     * Row that last got the highlight style. The animated path checks it so that only a newly
     * current line animates, not one that scroll callbacks restyle again.
     */
    private int lastHighlightedLine = -1;

    public LyricView(Context context) {
        // The view and the field below each get a context from DisplayUtils.createDensityContext,
        // so inflation and resources resolve against a density context.
        super(DisplayUtils.createDensityContext(context));
        this.context = DisplayUtils.createDensityContext(context);
        this.init((AttributeSet)null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(DisplayUtils.createDensityContext(context), attrs);
        this.context = DisplayUtils.createDensityContext(context);
        this.init(attrs);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(DisplayUtils.createDensityContext(context), attrs, defStyleAttr);
        this.context = DisplayUtils.createDensityContext(context);
        this.init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // Styleable index 1 holds the landscape flag and index 0 the flip-layout flag. Both
            // must be read before the layout is chosen below.
            TypedArray typedArray = this.context.obtainStyledAttributes(attrs, AppResources.Styleable.LyricView);
            this.isLandscape = typedArray.getBoolean(1, false);
            this.isFlipLayout = typedArray.getBoolean(0, false);
            typedArray.recycle();
        }

        // A font scale of zero or less is treated as 1, and the flip layout caps it at 1.12. With
        // a scale of 1.3 the flip layout gets 19.5 × 1.12 = 21.84 dp for normal lines and 22.4 dp
        // for the highlighted one. Text sizes are in sp and are not multiplied here.
        float fontScaledSet = MainApplication.getInstance().getFontScale();
        if (fontScaledSet <= 0.0F) {
            fontScaledSet = 1.0F;
        }

        if (this.isFlipLayout && fontScaledSet >= 1.12F) {
            fontScaledSet = 1.12F;
        }

        if (this.isFlipLayout) {
            this.normalLineHeight = 19.5F * fontScaledSet;  // 翻盖屏设置行高
            this.highlightLineHeight = 20.0F * fontScaledSet; // 翻盖屏设置行高
            this.highlightTextSize = 15.0F;  // 翻盖屏设置文字大小
            this.normalTextSize = 13.0F;  // 翻盖屏设置文字大小
        } else {
            this.normalLineHeight = 27.7F * fontScaledSet;
            this.highlightLineHeight = 28.0F * fontScaledSet;
            this.highlightTextSize = 25.0F;
            this.normalTextSize = 24.0F;
        }

        // Above font size level 5 the highlighted line keeps the normal size and line height, so
        // highlighting changes only the color.
        if (MainApplication.getInstance().getFontSizeLevel() > 5) {
            this.highlightTextSize = this.normalTextSize;
            this.highlightLineHeight = this.normalLineHeight;
        }

        // Landscape wins over flip when both flags are set, and getScrollOffset keeps the same
        // order.
        if (this.isLandscape) {
            LayoutInflater.from(this.context).inflate(R.layout.view_lyric_land, this);
        } else if (this.isFlipLayout) {
            LayoutInflater.from(this.context).inflate(R.layout.view_lyric_flip, this);
        } else {
            LayoutInflater.from(this.context).inflate(R.layout.view_lyric, this);
        }

        this.lyricListView = (LyricListView)this.findViewById(R.id.lv_lyric);
        // This must follow findViewById because adjustListHeight resizes lyricListView.
        if (this.isFlipLayout) {
            this.adjustListHeight();
        }

        // scrollListener and touchListener are field initializers, which run before the
        // constructor body calls init, so both are already set here.
        this.lyricListView.setOnScrollListener(this.scrollListener);
        // The adapter starts with the still-empty lyrics list, and isFlipLayout selects its
        // compact row spacing.
        this.adapter = new LyricAdapter(this.context, this.lyrics, this.isFlipLayout);
        AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout footer = new LinearLayout(this.context);
        // The footer adds scrollable space below the last line: 20 dp in flip layout, 100 dp in
        // landscape and 190 dp otherwise. This lets the final lines reach the offset from
        // getScrollOffset.
        headerLayoutParams.height = DisplayUtils.dp2px(this.isFlipLayout ? 20.0F : (this.isLandscape ? 100.0F : 190.0F));
        footer.setLayoutParams(headerLayoutParams);

        this.lyricListView.addFooterView(footer);
        this.lyricListView.setAdapter(this.adapter);
        this.lyricListView.setOnTouchListener(this.touchListener);
    }

    /**
     * Sizes the flip-layout list to one normal line plus one highlighted line plus 3 px. Without
     * font scaling that is dp2px(19.5) + dp2px(20) + 3, which shows about two lines.
     */
    private void adjustListHeight() {
        ViewGroup.LayoutParams layoutParams = this.lyricListView.getLayoutParams();
        int size = DisplayUtils.dp2px(this.highlightLineHeight);
        int margin = DisplayUtils.dp2px(this.normalLineHeight);
        layoutParams.height = margin + size + 3;
        this.lyricListView.setLayoutParams(layoutParams);
    }

    public void setCustomClickListener(OnLyricClickListener listener) {
        this.clickListener = listener;
    }

    public void setLyrics(List<LyricLine> lyrics) {
        // Clearing and notifying first drops the old rows. Playback position and auto-scroll are
        // reset so the new lines start from position 0.
        this.lyrics.clear();
        this.adapter.notifyDataSetChanged();
        this.playbackPosition = 0L;
        this.allowAutoScroll = true;
        if (lyrics != null && lyrics.size() > 0) {
            this.lyrics.addAll(lyrics);
        }

        // setItems fills the adapter's own list from this one.
        this.adapter.setItems(this.lyrics);
        // With zero or one line, visibility and selection are left as they are. With more lines,
        // findLineIndex(0) gives the starting row: start times 0 and 1500 give row 0, and a first
        // line at 2000 also gives 0 after clamping. Styles are applied without animation before
        // the jump.
        if (this.lyrics != null && this.lyrics.size() > 1) {
            this.setVisibility(VISIBLE);
            this.lyricListView.invalidateViews();
            int index = this.findLineIndex(this.playbackPosition, "setLyrics");
            this.updateLineStyles(index, false);
            this.currentLine = index;
            int scrollOffset = this.getScrollOffset();
            this.lyricListView.setSelectionFromTop(index, scrollOffset);
        }

    }

    /**
     * Returns the distance in pixels from the list top at which the current line is placed: 2 dp
     * in landscape, 0 in flip layout and 29 dp otherwise.
     */
    private int getScrollOffset() {
        int top=0;

        if(this.isLandscape) {
            top = DisplayUtils.dp2px(2.0F);
        } else if(this.isFlipLayout){
            top = DisplayUtils.dp2px(0.0F);
        } else {
            top = DisplayUtils.dp2px(29.0F);
        }
        return top;
    }

    /**
     * Returns the last line whose start time is not after currentPosition. The first loop stops at
     * the first non-zero start time and returns 0 if every line starts at 0. The second loop finds
     * the first line that starts after the position and steps back one, clamped at 0, or returns
     * the last index if no line starts later. With start times 0, 1000 and 3000, position 2000
     * gives 1, 500 gives 0 and 5000 gives 2. An empty list gives 0.
     */
    private int findLineIndex(long currentPosition, String from) {
        if (!CollectionUtils.isCollectionEmpty(this.lyrics)) {
            int count = this.lyrics.size();
            long startTime = 0L;

            for(int i = 0; i < count && startTime == 0L; ++i) {
                startTime = ((LyricLine)this.lyrics.get(i)).getStartTime();
                if (startTime == 0L && i == count - 1) {
                    return 0;
                }
            }

            for(int i = 0; i < count; ++i) {
                if (currentPosition < ((LyricLine)this.lyrics.get(i)).getStartTime()) {
                    --i;
                    if (i < 0) {
                        return 0;
                    }

                    return i;
                }
            }

            return count - 1;
        } else {
            return 0;
        }
    }

    /**
     * Restyles only the rows attached to the list, matching each row by the position tag from
     * LyricAdapter.getView. The untagged footer counts as 0 but has no lyric_text child, so it is
     * skipped. The current row gets the highlight size, color and line height, and every other row
     * gets the normal ones; with a single lyric nothing is highlighted. withAnim is true only when
     * called from the scroll listener.
     */
    private void updateLineStyles(int currentIndex, boolean withAnim) {
        int childCount = this.lyricListView.getChildCount();
        final int lineHeightHighlightPx = DisplayUtils.dp2px(this.highlightLineHeight);
        final int lineHeightNormalPx = DisplayUtils.dp2px(this.normalLineHeight);
        if (!withAnim) {
            for(int i = 0; i < childCount; ++i) {
                View child = this.lyricListView.getChildAt(i);
                // A null child ends the whole pass, not just this row.
                if (child == null) {
                    return;
                }

                Integer index = (Integer)child.getTag();
                if (index == null) {
                    index = 0;
                }

                LyricListTextView content = (LyricListTextView) child.findViewById(R.id.lyric_text);
                if (content != null) {
                    if (currentIndex != index || this.lyrics.size() == 1) {
                        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.normalTextSize);
                        content.setTextColor(this.normalTextColor);
                        content.setLineHeight(lineHeightNormalPx);
                    } else {
                        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.highlightTextSize);
                        content.setTextColor(this.highlightTextColor);
                        this.lastHighlightedLine = currentIndex;
                        content.setLineHeight(lineHeightHighlightPx);
                    }
                }
            }
        } else {
            for(int i = 0; i < childCount; ++i) {
                View child = this.lyricListView.getChildAt(i);
                if (child == null) {
                    return;
                }

                Integer index = (Integer)child.getTag();
                if (index == null) {
                    index = 0;
                }

                final LyricListTextView textView = (LyricListTextView) child.findViewById(R.id.lyric_text);
                if (textView != null) {
                    if (currentIndex != index || this.lyrics.size() == 1) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.normalTextSize);
                        textView.setTextColor(this.normalTextColor);
                        textView.setLineHeight(lineHeightNormalPx);
                    } else {
                        // Animation runs only when the highlight moves to a new line that is on
                        // screen. The size grows over 100 ms and the color over 233 ms, and each
                        // animator first cancels a running predecessor. Their end and cancel
                        // listeners snap to the final highlight values and set the highlight line
                        // height only then. A new line that is off screen gets its size and color
                        // at once.
                        if (this.lastHighlightedLine != currentIndex) {
                            int first = this.lyricListView.getFirstVisiblePosition();
                            int last = this.lyricListView.getLastVisiblePosition();
                            if (currentIndex >= first && currentIndex <= last) {
                                if (this.highlightColorAnimator != null && this.highlightColorAnimator.isRunning()) {
                                    this.highlightColorAnimator.cancel();
                                }

                                this.highlightColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), this.normalTextColor, this.highlightTextColor);
                                this.highlightColorAnimator.setDuration(233L);
                                this.highlightColorAnimator.setInterpolator(new PathInterpolator(0.33F, 0.0F, 0.38F, 1.0F));
                                this.highlightColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int colorValue = (Integer)animation.getAnimatedValue();
                                        textView.setTextColor(colorValue);
                                    }
                                });
                                this.highlightColorAnimator.addListener(new Animator.AnimatorListener() {
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    public void onAnimationEnd(Animator animation) {
                                        textView.setTextColor(LyricView.this.highlightTextColor);
                                    }

                                    public void onAnimationCancel(Animator animation) {
                                        textView.setTextColor(LyricView.this.highlightTextColor);
                                    }

                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                });
                                if (this.textSizeAnimator != null && this.textSizeAnimator.isRunning()) {
                                    this.textSizeAnimator.cancel();
                                }

                                this.textSizeAnimator = ValueAnimator.ofFloat(new float[]{this.normalTextSize, this.highlightTextSize});
                                this.textSizeAnimator.setDuration(100L);
                                this.textSizeAnimator.setInterpolator(new PathInterpolator(0.33F, 0.0F, 0.38F, 1.0F));
                                this.textSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float value = (Float)animation.getAnimatedValue();
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
                                    }
                                });
                                this.textSizeAnimator.addListener(new Animator.AnimatorListener() {
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    public void onAnimationEnd(Animator animation) {
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, LyricView.this.highlightTextSize);
                                        textView.setLineHeight(lineHeightHighlightPx);
                                    }

                                    public void onAnimationCancel(Animator animation) {
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, LyricView.this.highlightTextSize);
                                        textView.setLineHeight(lineHeightHighlightPx);
                                    }

                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                });
                                this.textSizeAnimator.start();
                                this.highlightColorAnimator.start();
                            } else {
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.highlightTextSize);
                                textView.setTextColor(this.highlightTextColor);
                            }
                        } else if ((this.textSizeAnimator == null || !this.textSizeAnimator.isRunning()) && (this.highlightColorAnimator == null || !this.highlightColorAnimator.isRunning())) {
                            // For a line that is already highlighted, final values are reapplied
                            // only while no animator runs, so repeated scroll callbacks do not cut
                            // an animation short.
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.highlightTextSize);
                            textView.setTextColor(this.highlightTextColor);
                            textView.setLineHeight(lineHeightHighlightPx);
                        }

                        // Recorded in both cases so the next call treats this line as already
                        // highlighted.
                        this.lastHighlightedLine = currentIndex;
                    }
                }
            }
        }

    }

    /**
     * Stores the play state and style data, then reapplies colors directly. refreshColors treats
     * every status other than 1 the same way, so 2 and 0 lead to the same result.
     */
    public void setState(boolean isPlaying, SteepMusicStyleData.StyleData styleData) {
        LogUtils.log("LyricView", "setState:isPlaying=" + isPlaying + ",styleData.isDark=" + (styleData == null?"styleData is null":styleData.isDarkMode()));
        boolean isPlayingChanged = !(this.isPlaying == isPlaying);
        boolean isDarkmodeChanged = styleData == null || mStyleData == null || styleData.isDarkMode() != mStyleData.isDarkMode();
        this.mStyleData = styleData;
        this.isPlaying = isPlaying;
        LogUtils.log("LyricView", "setState:isPlayingChanged:" + isPlayingChanged +",isDarkmodeChanged=" + isDarkmodeChanged);
        LogUtils.log("LyricView", "setState:isPlaying=" + isPlaying + ",mStyleData.isDark=" + (null == mStyleData?"null == mStyleData":mStyleData.isDarkMode()));
        this.refreshColors(isPlayingChanged ? 2 : 0);
    }

    /**
     * Auto-scroll is always off while scrolling. When scrolling ends, it takes the caller's value,
     * which the touch listener passes as isCurrentLineVisible. Colors refresh with animation only
     * when isScrollPaused flips. Starting a drag flips it to paused, but lifting the finger with
     * the current line off screen keeps it paused, so nothing refreshes.
     */
    private void setScrollingState(boolean scrolling, boolean allowAutoScroll) {
        boolean isPrevScrollPaused = this.isScrollPaused();
        this.allowAutoScroll = scrolling ? false : allowAutoScroll;
        this.isUserScrolling = scrolling;
        if (isPrevScrollPaused != this.isScrollPaused()) {
            this.refreshColors(1);
        }

    }

    /**
     * The position is stored before any early return, so later restyling uses it even when no
     * scroll happens. A given LyricLine is found by equals, which compares lineId; otherwise the
     * row comes from findLineIndex. Without forceScroll, nothing moves while the user drags or
     * when the row is unchanged.
     */
    public void updateCurrentLine(long position, LyricLine line, boolean forceScroll) {
        if (!CollectionUtils.isCollectionEmpty(this.lyrics) && position >= 0L) {
            if (this.adapter != null && this.adapter.getCount() > 0) {
                this.playbackPosition = position;
                int currentLineIndex;
                if (line != null && this.lyrics.contains(line)) {
                    currentLineIndex = this.lyrics.indexOf(line);
                } else {
                    currentLineIndex = this.findLineIndex(this.playbackPosition, "updateCurrentLine");
                }

                if ((this.isUserScrolling || this.currentLine == currentLineIndex) && !forceScroll) {
                    return;
                }

                boolean scrollRecovered = false;
                // While auto-scroll is paused, it resumes only once the new row is inside the
                // visible range, or when forceScroll is set. On resume, refreshColors(3) sets the
                // unpaused colors directly. The early return leaves currentLine unchanged, so the
                // same row is tried again on the next call.
                if (!this.allowAutoScroll) {
                    int firstVisiblePosition = this.lyricListView.getFirstVisiblePosition();
                    int lastVisiblePosition = this.lyricListView.getLastVisiblePosition();
                    if ((currentLineIndex < firstVisiblePosition || currentLineIndex > lastVisiblePosition) && !forceScroll) {
                        return;
                    }

                    this.allowAutoScroll = true;
                    scrollRecovered = true;
                }

                this.currentLine = currentLineIndex;
                int scrollOffset = this.getScrollOffset();
                if (scrollRecovered) {
                    this.refreshColors(3);
                }

                this.scrollToLine(currentLineIndex, scrollOffset, forceScroll);
            }

        }
    }

    /**
     * Forced scrolls jump and others animate over 400 ms. On the flip layout, any row after the
     * first is placed 10 px above the list top, and after a smooth scroll the same jump is posted
     * for 410 ms later, once the scroll has finished. Exceptions from the list are logged and
     * dropped.
     */
    private void scrollToLine(final int lineIndex, final int offset, final boolean forceScroll) {
        try {
            if (this.lyricListView == null) {
                return;
            }

            if (forceScroll) {
                if (lineIndex > 0 && this.isFlipLayout) {
                    this.lyricListView.setSelectionFromTop(lineIndex, -10);

                } else {
                    this.lyricListView.setSelectionFromTop(lineIndex, offset);
                }
            } else {
                this.lyricListView.smoothScrollToPositionFromTop(lineIndex, offset, 400);

                if (this.isFlipLayout) {
                    this.lyricListView.postDelayed(new Runnable() {
                        public void run() {
                            if (lineIndex > 0) {
                                LyricView.this.lyricListView.setSelectionFromTop(lineIndex, -10);
                            }
                        }
                    }, 410L);
                }
            }
        } catch (Exception e) {
            LogUtils.logError("LyricView", "smoothScrollToPositionFromTop error:", e);
        }

    }

    /**
     * Status 1 animates only the normal color over 233 ms and restyles rows on each frame. Every
     * other status sets both colors at once and restyles. The highlighted row comes from
     * findLineIndex on playbackPosition, not from currentLine.
     */
    private void refreshColors(int refreshStatus) {
        // A null mStyleData counts as dark.
        boolean isDark = this.mStyleData == null || this.mStyleData.isDarkMode();
        int currentLineIndex = 0;
        if (this.lyrics != null) {
            currentLineIndex = this.findLineIndex(this.playbackPosition, "notifyWithStateChanged");
        }

        // 1: 滚动暂停状态切换，普通行颜色渐变；其他状态直接设置颜色
        if (refreshStatus != 1) {
            // When not playing outside the flip layout, the white palette is used whatever the
            // dark mode. Paused scrolling uses the brighter normal color, alpha 0x80 instead of
            // 0x40.
            if (!this.isPlaying && !this.isFlipLayout) {
                this.highlightTextColor = Color.parseColor("#FFFFFF");
                this.normalTextColor = Color.parseColor(this.isScrollPaused() ? "#80FFFFFF" : "#40FFFFFF");
            } else {
                if (isDark) {
                    this.highlightTextColor = Color.parseColor("#FFFFFF");
                    this.normalTextColor = Color.parseColor(this.isScrollPaused() ? "#80FFFFFF" : "#40FFFFFF");
                } else {
                    this.highlightTextColor = Color.parseColor("#000000");
                    this.normalTextColor = Color.parseColor(this.isScrollPaused() ? "#40000000" : "#1F000000");
                }

            }

            if (this.lyrics != null) {
                this.updateLineStyles(currentLineIndex, false);
            }
        } else {
            int startColor;
            int endColor;
            if (!this.isPlaying && !this.isFlipLayout) {
                // isScrollPaused has already flipped when setScrollingState calls this, so the
                // start color belongs to the opposite state. Entering a pause animates white from
                // alpha 0x40 to 0x80.
                startColor = Color.parseColor(this.isScrollPaused() ? "#40FFFFFF" : "#80FFFFFF");
                endColor = Color.parseColor(this.isScrollPaused() ? "#80FFFFFF" : "#40FFFFFF");
            } else if (isDark) {
                startColor = Color.parseColor(this.isScrollPaused() ? "#40FFFFFF" : "#80FFFFFF");
                endColor = Color.parseColor(this.isScrollPaused() ? "#80FFFFFF" : "#40FFFFFF");
            } else {
                startColor = Color.parseColor(this.isScrollPaused() ? "#1F000000" : "#40000000");
                endColor = Color.parseColor(this.isScrollPaused() ? "#40000000" : "#1F000000");
            }

            this.colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            this.colorAnimator.setDuration(233L);
            this.colorAnimator.setInterpolator(new PathInterpolator(0.33F, 0.0F, 0.38F, 1.0F));
            // Captured once, so every frame highlights the row found when the animation started.
            final int lineIndex = currentLineIndex;
            this.colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int colorValue = (Integer)animation.getAnimatedValue();
                    LyricView.this.normalTextColor = colorValue;
                    if (LyricView.this.lyrics != null) {
                        LyricView.this.updateLineStyles(lineIndex, false);
                    }

                }
            });
            this.colorAnimator.start();
        }

    }

    /**
     * Auto-scroll counts as paused during a drag and while auto-scroll stays off afterwards.
     */
    private boolean isScrollPaused() {
        return this.isUserScrolling || !this.allowAutoScroll;
    }

    /**
     * Uses the list's visible range, which can include the footer's position.
     */
    private boolean isCurrentLineVisible() {
        int first = this.lyricListView.getFirstVisiblePosition();
        int last = this.lyricListView.getLastVisiblePosition();
        return this.currentLine >= first && this.currentLine <= last;
    }

    /**
     * Empties this view's list, so updateCurrentLine returns at once until setLyrics supplies
     * lines again.
     */
    public void clearLyrics() {
        if (this.adapter != null && this.lyrics != null) {
            this.lyrics.clear();
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Clears the scroll flags without touching colors, which keep their values until the next
     * refreshColors.
     */
    public void resetState() {
        this.isUserScrolling = false;
        this.allowAutoScroll = true;
        this.cancelAnimators();
    }

    /**
     * Cancelling a running highlight or size animator runs its cancel listener, which sets the
     * final highlight color, size and line height on its row before the field is cleared.
     */
    public void cancelAnimators() {
        LogUtils.log("LyricView", "cancelAnimator");
        if (this.colorAnimator != null) {
            this.colorAnimator.cancel();
            this.colorAnimator = null;
        }

        if (this.highlightColorAnimator != null) {
            this.highlightColorAnimator.cancel();
            this.highlightColorAnimator = null;
        }

        if (this.textSizeAnimator != null) {
            this.textSizeAnimator.cancel();
            this.textSizeAnimator = null;
        }

    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        int lastFirstVisibleItem = 0;
        int lastVisibleItemCount = 0;

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            LyricView.this.scrollState = scrollState;

        }

        // Called on every scroll frame. Rows are restyled with animation only when the first
        // visible row or the visible count changes, that is, when rows enter or leave the screen.
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem != this.lastFirstVisibleItem || this.lastVisibleItemCount != visibleItemCount) {
                this.lastFirstVisibleItem = firstVisibleItem;
                this.lastVisibleItemCount = visibleItemCount;
                if (LyricView.this.lyrics != null) {
                    int index = LyricView.this.findLineIndex(LyricView.this.playbackPosition, "onScroll");
                    LyricView.this.updateLineStyles(index, true);
                }
            }
        }
    };
    /**
     * Action codes 0, 1, 2 and 3 are MotionEvent down, up, move and cancel. Returning false leaves
     * the event to the list so it still scrolls.
     */
    OnTouchListener touchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            float curPosX = event.getX();
            float curPosY = event.getY();
            switch(event.getAction()) {
                case 0:
                    LyricView.this.touchDownX = curPosX;
                    LyricView.this.touchDownY = curPosY;
                    LyricView.this.touchDownTime = SystemClock.elapsedRealtime();
                    break;
                case 1:
                case 3:
                    // A touch counts as a click when it never became a drag and lasted under 600
                    // ms. This check must come before setScrollingState clears isUserScrolling. Up
                    // and cancel both end scrolling, and auto-scroll is re-enabled only if the
                    // current line is visible.
                    if (LyricView.this.clickListener != null && !LyricView.this.isUserScrolling && SystemClock.elapsedRealtime() - LyricView.this.touchDownTime < 600L) {
                        LyricView.this.clickListener.onClick();
                    }

                    LyricView.this.setScrollingState(false, LyricView.this.isCurrentLineVisible());
                    break;
                case 2:
                    boolean scrolled = false;
                    // A move more than touchSlop (8 px) from the down point on either axis starts
                    // a drag once, and later moves leave the state alone.
                    if (Math.abs(LyricView.this.touchDownY - curPosY) > (float)LyricView.this.touchSlop || Math.abs(LyricView.this.touchDownX - curPosX) > (float)LyricView.this.touchSlop) {
                        scrolled = true;
                    }

                    if (!LyricView.this.isUserScrolling && scrolled) {
                        LyricView.this.setScrollingState(true, LyricView.this.isCurrentLineVisible());
                    }
            }

            return false;
        }
    };

    /**
     * Sets the flag directly, without the color refresh that setScrollingState performs.
     */
    public void setAllowAutoScroll(boolean allowAutoScroll) {
        this.allowAutoScroll = allowAutoScroll;
    }

    public interface OnLyricClickListener {
        void onClick();
    }
}
