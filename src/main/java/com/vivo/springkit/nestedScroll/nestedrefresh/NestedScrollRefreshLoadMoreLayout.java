/*
 * Lays out a scrollable content view between an optional refresh header and an optional load-more
 * footer, and lets the content be pulled past either edge with damping, so that releasing beyond a
 * threshold starts a refresh or a load. Touch dispatch manages parent interception. The
 * nested-scrolling parent callbacks first shrink an exposed header or footer before the child
 * scrolls (handlePreScroll), then turn unconsumed scroll into a damped offset
 * (handleScrollDistance), and on release pick a spring target (onStopNestedScroll). A
 * SpringScroller mirrors the child's fling and, polled from computeScroll, turns an edge hit into
 * an over-scroll. The offset moveDistance (positive shows the header, negative the footer) and the
 * integer status drive every translation and callback.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;

import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.view.steep.cardview.list.nested.util.ScrollChecker;
import com.vivo.springkit.ResourceIds;
import com.vivo.springkit.nestedScroll.ScrollListener;
import com.vivo.springkit.scroller.SpringScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持下拉刷新与上拉加载更多的嵌套滑动布局，支持垂直和水平两个越界方向
 */
public class NestedScrollRefreshLoadMoreLayout extends LinearLayout implements NestedScrollingParent {
    private final String tag = "NestedScrollRefreshLoadMoreLayout";

    /**
     * Marks scrollOrientation as unset; ACTION_DOWN restores it, and only beginOverScroll assigns
     * a real edge, so applyScrollOffset moves a header or footer only after an edge hit found in
     * computeScroll.
     */
    private static final int INVALID_VALUE = -1;
    /**
     * 越界方向：0/1 为垂直方向的顶部/底部越界，2/3 为水平方向的左侧/右侧越界
     */
    private int scrollOrientation = INVALID_VALUE;
    /**
     * 是否支持NestedScrolling
     */
    private boolean nestedScrollingEnabled = false;

    /**
     * Header and footer stay null unless findChildViews finds a RefreshHeader or LoadMoreFooter
     * child; canRefresh and canLoadMore test for null, so a missing view disables that side.
     */
    protected View headerView;
    protected View footerView;
    protected View contentView;

    /**
     * Output buffers reused for every nested pre-scroll and scroll dispatched upward;
     * onNestedScroll adds the parent's reported window shift from parentOffsetInWindow to the
     * unconsumed distance.
     */
    protected int[] parentOffsetInWindow = new int[2];
    protected int[] parentConsumed = new int[2];
    /**
     * True while the scroller drives the offset after a release or an edge hit; it blocks new edge
     * detection in computeScroll and makes handlePreFling swallow every fling.
     */
    private boolean isOverScrolling = false;
    private int contentViewLength;

    /**
     * When false, dispatchTouchEvent reports every event as handled without passing it to any
     * child.
     */
    private boolean touchEnabled = true;
    private boolean disallowInterceptEnabled = false;
    /**
     * Extra ancestors that are asked, along with the direct parent, to stop or resume intercepting
     * touches; null entries are skipped.
     */
    private final List<ViewParent> parentList = new ArrayList<>();

    /**
     * 越界判定标志位
     */
    private boolean headerVerticalEnabled = true;
    /**
     * Per-side, per-axis switches. In onFinishInflate an enabled flag gives its side a
     * screen-sized range and a disabled one a range of 0, which also turns off damping for that
     * side; translateContent and dispatchDragCallback ignore a direction unless both axis flags
     * for that side are set.
     */
    private boolean footerVerticalEnabled = true;
    private boolean headerHorizontalEnabled = true;
    private boolean footerHorizontalEnabled = true;

    /**
     * Screen height or width, or 0, chosen by the flags above; any header, footer or content
     * offset whose magnitude exceeds the larger value of the axis pair is dropped rather than
     * applied.
     */
    private int overScrollStartY;
    private int overScrollEndY;
    private int overScrollStartX;
    private int overScrollEndX;

    /**
     * Raw screen coordinates of the last ACTION_DOWN; each move is compared against them to decide
     * whether the gesture leans along this layout's axis.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * Set on the third ACTION_MOVE of a gesture; from then on, parents are not asked about
     * interception again until the next down.
     */
    private boolean scrollIntercepted = false;
    private int moveCount = 0;
    /**
     * True from ACTION_DOWN until the first ACTION_MOVE. That move stops any running scroller and
     * clears this flag, so the stop happens once per gesture.
     */
    private boolean isTouchDown = false;
    /**
     * Passed to the header and footer onMove calls and checked by the settling tests;
     * computeScroll clears it when the scroller finishes.
     */
    private boolean isAnimating = false;
    /**
     * Set during ACTION_MOVE and cleared on up or cancel; handlePreScroll hands leftover
     * pre-scroll to the nested parent with no offset showing only while this is set.
     */
    private boolean isTouchMoving = false;
    private boolean refreshEnabled = false;
    private boolean loadMoreEnabled = false;

    /**
     * One of the Status codes: 0 is idle, negative values are refresh stages and positive values
     * are load-more stages, so sign tests in Status classify it.
     */
    private int status = Status.STATUS_DEFAULT;
    private long cancelRefreshLoadMoreDuration = 200;
    private long resetContentViewDuration = 100;
    private float headerLength = 0;
    private float footerLength = 0;
    /**
     * Kept as a positive distance and raised to at least the header's measured length in
     * layoutChildren; offsets beyond it mean release-to-refresh.
     */
    private float refreshHeaderMaxOffset = 0;
    /**
     * Kept as a negative distance and lowered to at most minus the footer length in
     * layoutChildren; offsets below it mean release-to-load-more. Example: an 80 px footer gives
     * at most -80.
     */
    private float loadMoreFooterMaxOffset = 0;
    /**
     * When set, every scroller completion in computeScroll turns load more off; enabling load more
     * again clears it.
     */
    private boolean resetPending = false;
    private ScrollListener scrollListener;
    /**
     * Gates every load-more callback, and in dispatchTouchEvent it also gates the refresh release
     * notice.
     */
    private boolean loadMoreCallbackEnabled = true;
    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    /**
     * Cleared by a touch move and by scroller completion; while set, computeScroll moves only the
     * footer from the scroller's position.
     */
    private boolean isAutoScrolling = false;
    /**
     * With autoLoadMore set, moveFooterByDrag starts loading as soon as the footer moves while
     * status is not idle, and a load in progress keeps its status through further drags.
     */
    private boolean autoLoadMore = false; //是否支持自动加载更多
    /**
     * applyResistance divides the distance past the threshold by this, so beyond the threshold the
     * header or footer moves at about half the content's pace.
     */
    private float offsetDivisor = 2.0f; //滑动除以2
    private ValueAnimator alphaAnimator;
    /**
     * When set, releasing during an active refresh or load springs the offset back to 0; otherwise
     * the offset is left where it is.
     */
    private boolean keepSpringOnStop = false;
    /**
     * Multiplies the damped unconsumed scroll in handleScrollDistance. At -1, a child's unconsumed
     * dy of -20 at rest becomes an offset of +20, which exposes the header.
     */
    private float scrollFactor = -1.0f;
    /**
     * Scales the scroller's current velocity when an edge hit hands it to overScroll.
     */
    private float velocityMultiplier = 1.0f;
    /**
     * Coefficients of the divisor in dampDistance: scale times ratio to the exponent, plus weight
     * times (1 + ratio) to the power, where ratio is the current offset over the side's range.
     */
    private float resistanceScale = 2.5f;
    private float resistanceExponent = 1.0f;
    private float resistanceWeight = 1.0f;
    private float resistancePower = 1.2f;

    /**
     * Header top (vertical) or left (horizontal) as laid out, before any translation; comparing
     * the view's current position with it tells whether the header has returned or is still
     * settling.
     */
    private float headerInitialPos;
    private float footerInitialPos;
    /**
     * Keeps the drag callback to one call per pull; cleared on a down with no offset and on
     * scroller completion.
     */
    private boolean dragCallbackFired = false;
    /**
     * Absolute offset, in px, that the new distance must reach before the drag callback may fire.
     */
    private float dragCallbackThreshold = 600f;
    /**
     * 拖动回调方向：1/2 为垂直方向的正/负向，3/4 为水平方向的正/负向
     */
    private int dragDirection = 1;
    private DragCallback dragListener;

    /**
     * Current content offset along the axis. In this class it is written only by translateContent
     * and resetContentView, and every pre-scroll, fling and release decision reads its sign and
     * size.
     */
    protected float moveDistance;

    /**
     * The parent helper records the accepted nested scroll; the child helper forwards pre-scroll,
     * scroll and fling to this layout's own nested-scrolling parent.
     */
    private final NestedScrollingParentHelper nestedScrollingParentHelper;
    private final NestedScrollingChildHelper nestedScrollingChildHelper;

    public NestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Reads the styled attributes and builds the nested-scrolling helpers and the footer fade
     * animator; children are resolved later, in onFinishInflate.
     */
    public NestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attributeSet, ResourceIds.Styleable.NestedScrollRefreshLoadMoreLayout, defStyle, 0);
        try {
            // Only attributes actually present are visited, so unset ones keep their field
            // defaults.
            int indexCount = ta.getIndexCount();

            for (int i = 0; i < indexCount; i++) {
                int index = ta.getIndex(i);

                if (index == ResourceIds.Styleable.NestedScrollRefreshLoadMoreLayout_rl_nested_scrolling_enable) {
                    nestedScrollingEnabled = ta.getBoolean(index, false);
                } else if (index == ResourceIds.Styleable.NestedScrollRefreshLoadMoreLayout_rl_disallow_intercept_enable) {
                    setDisallowInterceptEnabled(ta.getBoolean(index, false));
                } else if (index == ResourceIds.Styleable.NestedScrollRefreshLoadMoreLayout_rl_touch_enable) {
                    setTouchEnabled(ta.getBoolean(index, true));
                } else if (index == ResourceIds.Styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_enabled) {
                    setRefreshEnabled(ta.getBoolean(index, false));
                } else if (index == ResourceIds.Styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_header_max_offset) {
                    // The header offset is stored as a positive value whatever its sign in XML:
                    // -100 and 100 both give 100.
                    float refresh_header_max_offset = ta.getDimension(index, 0);

                    if (refresh_header_max_offset < 0) {
                        this.refreshHeaderMaxOffset = -refresh_header_max_offset;
                    } else {
                        this.refreshHeaderMaxOffset = refresh_header_max_offset;
                    }

                } else if (index == ResourceIds.Styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_enabled) {
                    setLoadMoreEnabled(ta.getBoolean(index, false));
                } else if (index == ResourceIds.Styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_max_offset) {
                    // The footer offset is stored as a negative value: 80 becomes -80, and -80
                    // stays -80.
                    float load_more_footer_max_offset = ta.getDimension(index, 0);

                    if (load_more_footer_max_offset > 0) {
                        this.loadMoreFooterMaxOffset = -load_more_footer_max_offset;
                    } else {
                        this.loadMoreFooterMaxOffset = load_more_footer_max_offset;
                    }
                }
            }
        } finally {
            ta.recycle();
        }

        nestedScrollingParentHelper = new NestedScrollingParentHelper(this);
        nestedScrollingChildHelper = new NestedScrollingChildHelper(this);
        // From Lollipop on, this view enables its own nested scrolling, while the child helper
        // that talks upward follows the rl_nested_scrolling_enable attribute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setNestedScrollingEnabled(true);
            nestedScrollingChildHelper.setNestedScrollingEnabled(nestedScrollingEnabled);
        }

        // Fades the footer from opaque to clear over 100 ms in linear steps; its end listener then
        // puts the footer's translation back to 0.
        alphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setDuration(100);
        alphaAnimator.addUpdateListener(this::onAlphaAnimationUpdate);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Touches the footer only when load more is possible, since canLoadMore also
                // proves that footerView is non-null.
                if (canLoadMore()) {
                    if (NestedScrollRefreshLoadMoreLayout.this.isVertical()) {
                        footerView.setTranslationY(0);
                    } else {
                        footerView.setTranslationX(0);
                    }
                }
            }
        });
    }

    /**
     * Maps the animated value v to footer alpha 1 - v, clamped to 0..1. Once alpha falls under 0.2
     * (v = 0.85 gives 0.15), the content is reset on every further frame; after the first reset
     * moveDistance is 0, so later resets scroll by 0.
     */
    private void onAlphaAnimationUpdate(ValueAnimator animation) {
        if (canLoadMore()) {
            float value = (float) animation.getAnimatedValue();
            float alpha = 1.0f - value;

            if (alpha < 0) {
                alpha = 0;
            }

            if (alpha > 1) {
                alpha = 1;
            }

            footerView.setAlpha(alpha);

            if (alpha < 0.2f) {
                NestedScrollRefreshLoadMoreLayout.this.resetContentView();
            }
        }
    }

    /**
     * 设置滑动时是否请求父View不拦截触摸事件
     */
    public NestedScrollRefreshLoadMoreLayout setDisallowInterceptEnabled(boolean disallowInterceptEnabled) {
        this.disallowInterceptEnabled = disallowInterceptEnabled;
        return this;
    }

    /**
     * Sends the same interception request to every listed ancestor, in list order.
     */
    private void requestParentsDisallowIntercept(boolean disallowIntercept) {
        for (ViewParent viewParent : parentList) {
            if (null != viewParent) {
                viewParent.requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        }
    }

    /**
     * 设置与滑动动作有关的一切动作，包括手指与动画
     */
    public NestedScrollRefreshLoadMoreLayout setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        return this;
    }

    public SpringScroller getOverScroller() {
        return overScroller;
    }

    /**
     * 设置是否启用刷新
     */
    public NestedScrollRefreshLoadMoreLayout setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
        return this;
    }

    /**
     * Refresh needs the feature switch, a header view and the header flag for the current
     * orientation.
     */
    public boolean canRefresh() {
        if (isVertical()) {
            return refreshEnabled && null != headerView && headerVerticalEnabled;
        } else {
            return refreshEnabled && null != headerView && headerHorizontalEnabled;
        }
    }

    /**
     * Turning load more on clears resetPending, so the next scroller completion leaves load more
     * enabled.
     */
    public NestedScrollRefreshLoadMoreLayout setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        if (this.loadMoreEnabled) {
            this.resetPending = false;
        }
        return this;
    }

    /**
     * Load more needs the feature switch, a footer view and the footer flag for the current
     * orientation; the footer helpers rely on this check to know the footer is non-null.
     */
    public boolean canLoadMore() {
        if (isVertical()) {
            return loadMoreEnabled && null != footerView && footerVerticalEnabled;
        } else {
            return loadMoreEnabled && null != footerView && footerHorizontalEnabled;
        }
    }

    public float getRefreshHeaderMaxOffset() {
        return this.refreshHeaderMaxOffset;
    }

    public float getLoadMoreFooterMaxOffset() {
        return this.loadMoreFooterMaxOffset;
    }

    public long getCancelRefreshLoadMoreDuration() {
        return this.cancelRefreshLoadMoreDuration;
    }

    public long getResetContentViewDuration() {
        return this.resetContentViewDuration;
    }

    public boolean isStatusDefault() {
        return Status.isDefaultStatus(this.status);
    }

    public boolean isLoadingMore() {
        return Status.isLoadingMoreStatus(this.status);
    }

    /**
     * Returns a log-style name such as status_refreshing, or status_illegal! for an unknown code.
     */
    public String getCurrentStatus() {
        return Status.describeStatus(this.status);
    }

    public float getVelocityMultiplier() {
        return this.velocityMultiplier;
    }

    public float getScrollFactor() {
        return this.scrollFactor;
    }

    /**
     * Children are resolved first, then the scroller is created, then the ranges are computed; all
     * three must be ready before the first touch.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findChildViews();
        initOverScroller();

        int screenHeight = ScrollChecker.getScreenHeight(getContext());
        int screenWidth = ScrollChecker.getScreenWidth(getContext());

        // Each range pairs with the side that a damped step of that sign moves toward: for X, the
        // start range follows the footer flag and the end range follows the header flag, matching
        // the choices in dampDistance.
        overScrollStartY = headerVerticalEnabled ? screenHeight : 0;
        overScrollEndY = footerVerticalEnabled ? screenHeight : 0;
        overScrollStartX = footerHorizontalEnabled ? screenWidth : 0;
        overScrollEndX = headerHorizontalEnabled ? screenWidth : 0;
    }

    /**
     * Classifies 1 to 3 children by position and type. One child is the content. With two, a
     * RefreshHeader first means header plus content; otherwise it is content plus a footer that is
     * kept only if it is a LoadMoreFooter. With three, the children are header, content and footer
     * by position, and either outer one of the wrong type is dropped.
     */
    private void findChildViews() {
        int i = getChildCount();

        if (i <= 0) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout至少包含1个子view!");
        } else if (i > 3) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout最多支持3个子View!");
        }

        if (i == 1) {
            contentView = getChildAt(0);
        } else if (i == 2) {
            View view = getChildAt(0);

            if (view instanceof RefreshHeader) {
                headerView = view;

                contentView = getChildAt(1);
            } else {
                contentView = view;

                footerView = getChildAt(1);

                if (!(footerView instanceof LoadMoreFooter)) {
                    footerView = null;
                }
            }
        } else {
            headerView = getChildAt(0);

            contentView = getChildAt(1);

            footerView = getChildAt(2);

            if (!(headerView instanceof RefreshHeader)) {
                headerView = null;
            }

            if (!(footerView instanceof LoadMoreFooter)) {
                footerView = null;
            }
        }

        // The content must exist and must not itself be a header, a footer or a RefreshCallback.
        if (null == contentView || contentView instanceof RefreshCallback || contentView instanceof RefreshHeader || contentView instanceof LoadMoreFooter) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout必须包含一个可滑动view");
        }

        if (null == headerView || !(headerView instanceof RefreshHeader)) {
            LogUtils.log(tag, "refresh header is null, refresh disabled!");
        }

        if (null == footerView || !(footerView instanceof LoadMoreFooter)) {
            LogUtils.log(tag, "load more header is null, load more disabled!");
        }

        // Above API M, the content's scroll changes are relayed to scrollListener.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && contentView != null) {
            contentView.setOnScrollChangeListener(this::onChildScrollChanged);
        }
    }

    private void onChildScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollListener != null) {
            scrollListener.onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    /**
     * Last scroller position read in computeScroll; the difference from it gives each frame's
     * fling direction. startFling resets it to 0 together with the scroller's start.
     */
    private int flingLastY;
    private int flingLastX;
    private SpringScroller overScroller;

    /**
     * Creates the scroller once; later calls keep the existing one.
     */
    private void initOverScroller() {
        if (null != overScroller) {
            return;
        }

        overScroller = new SpringScroller(getContext());
        overScroller.setAutoFinish(false);
    }

    /**
     * Measures each child again with margins after LinearLayout's pass; used space is passed as 0,
     * so every child measures against the full specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    /**
     * Skips LinearLayout's sequential placement and positions every child through layoutChildren.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();

        LogUtils.log(tag, "header length: " + headerLength + ", header max offset: " + refreshHeaderMaxOffset + " --- footer length: " + footerLength + ", footer max offset: " + loadMoreFooterMaxOffset);
    }

    /**
     * Places the header just outside the leading edge and the footer just outside the trailing
     * edge, with the content at the padded origin, so only translation brings the header or footer
     * into view.
     */
    private void layoutChildren() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        if (null != headerView) {
            if (isVertical()) {
                headerLength = headerView.getMeasuredHeight();
            } else {
                headerLength = headerView.getMeasuredWidth();
            }

            // A max offset smaller than the header is raised to its length. Example: a 120 px
            // header with an attribute of 80 gives 120.
            if (refreshHeaderMaxOffset < headerLength) {
                refreshHeaderMaxOffset = headerLength;
            }

            ViewGroup.MarginLayoutParams headerViewLayoutParams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();

            int headerViewLeft;
            int headerViewTop;

            // Vertical: the header's top sits its length above the padded top. Horizontal: its
            // left sits its length to the left of the padded left.
            if (isVertical()) {
                headerViewLeft = paddingLeft + headerViewLayoutParams.leftMargin;
                headerViewTop = (int) (paddingTop + headerViewLayoutParams.topMargin - headerLength);
            } else {
                headerViewLeft = (int) (paddingLeft + headerViewLayoutParams.leftMargin - headerLength);
                headerViewTop = paddingTop + headerViewLayoutParams.topMargin;
            }

            int headerViewRight = headerViewLeft + headerView.getMeasuredWidth();
            int headerViewBottom = headerViewTop + headerView.getMeasuredHeight();

            // Untranslated position recorded for isHeaderReset and isHeaderSettling.
            headerInitialPos = isVertical() ? headerViewTop : headerViewLeft;

            headerView.layout(headerViewLeft, headerViewTop, headerViewRight, headerViewBottom);
        }

        if (null != contentView) {
            if (isVertical()) {
                contentViewLength = contentView.getMeasuredHeight();
            } else {
                contentViewLength = contentView.getMeasuredWidth();
            }

            LogUtils.log(tag, "mContentViewLength: " + contentViewLength);

            MarginLayoutParams contentLayoutParams = (MarginLayoutParams) contentView.getLayoutParams();

            int contentLeft = paddingLeft + contentLayoutParams.leftMargin;
            int contentTop = paddingTop + contentLayoutParams.topMargin;

            int contentRight = contentLeft + contentView.getMeasuredWidth();
            int contentBottom = contentTop + contentView.getMeasuredHeight();

            contentView.layout(contentLeft, contentTop, contentRight, contentBottom);
            // Raises the content in drawing order so it covers the header and footer wherever they
            // overlap.
            contentView.bringToFront();
        }

        if (null != footerView) {
            if (isVertical()) {
                footerLength = footerView.getMeasuredHeight();
            } else {
                footerLength = footerView.getMeasuredWidth();
            }

            // The footer offset is pushed out to at least the footer's length in magnitude: -50
            // with an 80 px footer becomes -80.
            if (loadMoreFooterMaxOffset > -footerLength) {
                loadMoreFooterMaxOffset = -footerLength;
            }

            MarginLayoutParams footerViewLayoutParams = (MarginLayoutParams) footerView.getLayoutParams();

            int footerViewBottom;
            int footerViewRight;

            // The footer's far edge is the padded bottom or right plus its length, so its near
            // edge sits on the padded edge when its measured size equals that length.
            if (isVertical()) {
                footerViewBottom = (int) (height - paddingBottom - footerViewLayoutParams.bottomMargin + footerLength);
                footerViewRight = width - paddingRight - footerViewLayoutParams.rightMargin;
            } else {
                footerViewBottom = height - paddingBottom - footerViewLayoutParams.bottomMargin;
                footerViewRight = (int) (width - paddingRight - footerViewLayoutParams.rightMargin + footerLength);
            }

            int footerViewLeft = footerViewRight - footerView.getMeasuredWidth();
            int footerViewTop = footerViewBottom - footerView.getMeasuredHeight();

            // Untranslated position recorded for isFooterReset and isFooterSettling.
            footerInitialPos = isVertical() ? footerViewTop : footerViewLeft;

            footerView.layout(footerViewLeft, footerViewTop, footerViewRight, footerViewBottom);
        }
    }

    /**
     * Stops any running scroller and drops both listeners, so no refresh or load notice reaches
     * them after detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopScroller();
        refreshListener = null;
        loadMoreListener = null;
    }

    /**
     * Tracks gesture state before normal dispatch. A down resets the per-gesture flags; moves stop
     * any scroller and negotiate parent interception; up or cancel releases interception and sends
     * release notices.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // With touch disabled, the event is claimed here and children never see it.
        if (!touchEnabled) {
            return true;
        }
        switch (e.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                isTouchDown = true;
                moveCount = 0;
                scrollIntercepted = false;
                scrollOrientation = INVALID_VALUE;
                // 记录down的手势，判断此次滑动趋势的时候需要用
                downX = e.getRawX();
                downY = e.getRawY();
                // Only a gesture that starts with no offset resets status to idle and re-arms the
                // drag callback; a gesture that catches a header or footer still showing keeps its
                // status.
                if (moveDistance == 0) {
                    if (!Status.isDefaultStatus(status)) {
                        setStatus(Status.STATUS_DEFAULT);
                    }
                    dragCallbackFired = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // First move of the gesture: the scroller is stopped and the fling flags are
                // cleared, so a finger can catch an over-scroll or spring mid-flight.
                if (isTouchDown) {
                    isTouchMoving = true;
                    isAutoScrolling = false;
                    isOverScrolling = false;

                    stopFlingAndReset();
                }

                float dx = e.getRawX() - downX;
                float dy = e.getRawY() - downY;

                // Until the gesture is intercepted, each move asks parents to keep out when the
                // motion leans toward this layout's axis: vertical when |dx| < |dy|, horizontal
                // when |dx| >= |dy|. With dx 5 and dy 30, a vertical layout asks with true.
                if (!scrollIntercepted) {
                    if (disallowInterceptEnabled) {
                        ViewParent parent = getParent();
                        if (isVertical()) {
                            // 本View负责拦截touch，所以即刻向parent请求不拦截
                            parent.requestDisallowInterceptTouchEvent(Math.abs(dx) < Math.abs(dy));
                            requestParentsDisallowIntercept(Math.abs(dx) < Math.abs(dy));
                        } else {
                            // 本View负责拦截touch，所以即刻向parent请求不拦截
                            parent.requestDisallowInterceptTouchEvent(Math.abs(dx) >= Math.abs(dy));
                            requestParentsDisallowIntercept(Math.abs(dx) >= Math.abs(dy));
                        }
                    }
                }
                moveCount++;

                // Moves one to three still renegotiate interception; the third sets
                // scrollIntercepted, so later moves skip it.
                if (moveCount > 2) {
                    scrollIntercepted = true;
                }

                return super.dispatchTouchEvent(e);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouchMoving = false;

                // Interception is handed back to every parent on release.
                if (disallowInterceptEnabled) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    requestParentsDisallowIntercept(false);
                }

                // A header or footer that is still out of place or animating receives onRelease;
                // the adapters forward it only in a release-to stage.
                if (isHeaderSettling() && loadMoreCallbackEnabled) {
                    refreshCallback.onRelease();
                }
                if (isFooterSettling() && loadMoreCallbackEnabled) {
                    loadMoreCallback.onRelease();
                }
                break;
        }

        return super.dispatchTouchEvent(e);
    }

    /**
     * 停止动作，并重置状态位
     */
    private void stopFlingAndReset() {
        stopScroller();

        isTouchDown = false;
    }

    /**
     * Stops only a scroller that exists and has not finished.
     */
    private void stopScroller() {
        if (null != overScroller && !overScroller.isFinished()) {
            overScroller.stop();
        }
    }

    /**
     * Accepts only nested scrolls that carry this layout's axis, and none before Lollipop.
     */
    @Override
    public boolean onStartNestedScroll(View target, View view, int nestedScrollAxes) {
        // 只接收方向一致的nested scroll
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isVertical()) {
                return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
            } else {
                return (nestedScrollAxes & View.SCROLL_AXIS_HORIZONTAL) != 0;
            }
        } else {
            return false;
        }
    }

    /**
     * Records the accepted scroll, then starts a nested scroll upward with only the vertical bit
     * of the axes.
     */
    @Override
    public void onNestedScrollAccepted(View target, View view, int nestedScrollAxes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.nestedScrollingParentHelper.onNestedScrollAccepted(target, view, nestedScrollAxes);
            // Dispatch up to the nested parent
            nestedScrollingChildHelper.startNestedScroll(nestedScrollAxes & View.SCROLL_AXIS_VERTICAL);
        }
    }

    /**
     * Logs, then lets handlePreScroll consume part of the child's step before the child scrolls.
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        LogUtils.log(tag, "onNestedPreScroll: " + dx + ", " + dy + ", moveDistance: " + moveDistance);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        handlePreScroll(dx, dy, consumed);
    }

    /**
     * Before the child scrolls, an exposed header or footer is pushed back first, one-to-one and
     * without damping, and only what is left goes to the nested parent. A step that would flip the
     * sign of the offset is capped at the offset itself.
     */
    private void handlePreScroll(final int dx, final int dy, final int[] consumed) {
        if (isVertical()) {
            // Header showing, and the step moves the content back toward it. Example: offset 30
            // with dy 50 consumes 30, zeroes header and content, and offers the remaining 20
            // upward; dy 10 consumes 10 and leaves an offset of 20.
            if (dy > 0 && moveDistance > 0) {
                // case1: 表示刷新状态的header上滑，准备回滚至状态开始
                if (dy > moveDistance) {
                    // 上滑距离超过刷新Header高度
                    consumed[1] += moveDistance;
                    if (canRefresh()) {
                        moveHeaderByFling(0);
                        setStatus(Status.STATUS_DEFAULT);
                        refreshCallback.onReset();
                    }

                    translateContent(0);

                    // Now let our nested parent consume the leftovers
                    int[] parentConsumed = this.parentConsumed;
                    // consumed is an int array, so the compound add above drops the fraction: an
                    // offset of 30.6 counts as 30, and the leftover passed upward is (int)(50 -
                    // 30.6) = 19.
                    if (nestedScrollingChildHelper.dispatchNestedPreScroll(dx, (int) (dy - moveDistance), parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                        consumed[1] += parentConsumed[1];
                    }
                } else {
                    // 在刷新区域内部上滑，Header部分和内容同时移动
                    consumed[1] += dy;
                    // Inside the header zone, the new offset picks the stage: above
                    // refreshHeaderMaxOffset it stays release-to-refresh, above 0 it is swiping,
                    // and at exactly 0 it is idle, with onReset sent after status becomes idle as
                    // the adapter requires.
                    if (canRefresh()) {
                        moveHeaderByFling(moveDistance - dy);
                        if (moveDistance - dy > refreshHeaderMaxOffset) {
                            // case1.1: 仍然处于“可刷新”状态
                            setStatus(Status.STATUS_RELEASE_TO_REFRESH);
                        } else if (moveDistance - dy > 0) {
                            // case1.2: 滑出“可刷新”区域
                            setStatus(Status.STATUS_SWIPING_TO_REFRESH);
                        } else {
                            // case1.3: 滑动结束
                            setStatus(Status.STATUS_DEFAULT);
                            refreshCallback.onReset();
                        }
                    }

                    // The content follows the header by the same step; only the cross-axis dx is
                    // offered upward, since this layout took all of dy.
                    translateContent(moveDistance - dy);

                    // Now let our nested parent consume the leftovers
                    int[] parentConsumed = this.parentConsumed;
                    if (nestedScrollingChildHelper.dispatchNestedPreScroll(dx, 0, parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                    }
                }
            } else if (dy < 0 && moveDistance < 0) {
                // case4: 表示刷新状态的Footer下滑，准备回滚至状态开始
                if (dy < moveDistance) {
                    // 下滑距离超过footer高度
                    consumed[1] += moveDistance;
                    if (canLoadMore()) {
                        moveFooterByDrag(0);
                        setStatus(Status.STATUS_DEFAULT);

                        if (loadMoreCallbackEnabled) {
                            loadMoreCallback.onReset();
                        }
                    }

                    translateContent(0);

                    // Now let our nested parent consume the leftovers
                    int[] parentConsumed = this.parentConsumed;
                    if (nestedScrollingChildHelper.dispatchNestedPreScroll(dx, (int) (dy - moveDistance), parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                        consumed[1] += parentConsumed[1];
                    }
                } else {
                    // footer底部被拉起的部分区域
                    consumed[1] += dy;

                    // Footer zone, where the new offset is moveDistance - dy. Example: offset -40
                    // with dy -15 gives -25; with a max of -80 that is above the threshold but
                    // below 0, so the status is swiping-to-load-more.
                    if (canLoadMore()) {
                        moveFooterByDrag(-dy + moveDistance);

                        // An automatic load in progress keeps its status while the footer is
                        // dragged.
                        if (autoLoadMore && isLoadingMore()) {
                            LogUtils.log(tag, "onPreScroll mStatus:" + status + ", AutoLoadMore not change status");
                            // do nothing
                        } else {
                            // footer区域内部滑动
                            if ( (moveDistance - dy) < loadMoreFooterMaxOffset) {
                                // case1.1: 仍然处于“可加载更多”状态
                                setStatus(Status.STATUS_RELEASE_TO_LOAD_MORE);
                            } else if (moveDistance - dy < 0) {
                                // case1.2: 滑出“可加载更多”区域
                                setStatus(Status.STATUS_SWIPING_TO_LOAD_MORE);
                            } else {
                                // case1.3: 滑动结束
                                setStatus(Status.STATUS_DEFAULT);

                                if (loadMoreCallbackEnabled) {
                                    loadMoreCallback.onReset();
                                }
                            }
                        }
                    }

                    translateContent(-dy + moveDistance);

                    // Now let our nested parent consume the leftovers
                    int[] parentConsumed = this.parentConsumed;
                    if (nestedScrollingChildHelper.dispatchNestedPreScroll(dx, 0, parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                    }
                }
            } else {
                // With no header or footer showing, the nested parent may consume first only
                // during a touch move, with this flag on, and with a step that moves the content
                // forward (dy > 0).
                if (nestedScrollingEnabled && isTouchMoving && dy > 0) {
                    int[] parentConsumed = this.parentConsumed;
                    // If parent wants to consume, then follows these events
                    if (nestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                        consumed[1] += parentConsumed[1];
                    }
                }
            }
        } else {
            // Horizontal mirror of the vertical branch: dx drives the offset and dy is passed
            // through.
            if (dx > 0 && moveDistance > 0) {
                // case1: 表示刷新状态的header上滑，准备回滚至状态开始
                if (dx > moveDistance) {
                    // 上滑距离超过刷新Header长度
                    consumed[0] += moveDistance;
                    if (canRefresh()) {
                        moveHeaderByFling(0);
                        setStatus(Status.STATUS_DEFAULT);
                        refreshCallback.onReset();
                    }

                    translateContent(0);
                    // Now let our nested parent consume the leftovers
                    int[] parentConsumed = this.parentConsumed;
                    if (nestedScrollingChildHelper.dispatchNestedPreScroll((int) (dx - moveDistance), dy, parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                        consumed[1] += parentConsumed[1];
                    }
                } else {
                    // 在刷新区域内部上滑，Header部分和内容同时移动
                    consumed[0] += dx;
                    if (canRefresh()) {
                        moveHeaderByFling(moveDistance - dx);
                        if (moveDistance - dx > refreshHeaderMaxOffset) {
                            // case1.1: 仍然处于“可刷新”状态
                            setStatus(Status.STATUS_RELEASE_TO_REFRESH);
                        } else if (moveDistance - dx > 0) {
                            // case1.2: 滑出“可刷新”区域
                            setStatus(Status.STATUS_SWIPING_TO_REFRESH);
                        } else {
                            // case1.3: 滑动结束
                            setStatus(Status.STATUS_DEFAULT);
                            refreshCallback.onReset();
                        }
                    }

                    translateContent(moveDistance - dx);

                    // Now let our nested parent consume the leftovers
                    int[] parentConsumed = this.parentConsumed;
                    if (nestedScrollingChildHelper.dispatchNestedPreScroll(0, dy, parentConsumed, parentOffsetInWindow)) {
                        consumed[1] += parentConsumed[1];
                    }
                }
            } else if (dx < 0 && moveDistance < 0) {
                // case4: 表示刷新状态的Footer下滑，准备回滚至状态开始
                if (dx < moveDistance) {
                    // 下滑距离超过footer长度
                    consumed[0] += moveDistance;
                    if (canLoadMore()) {
                        moveFooterByDrag(0);
                        setStatus(Status.STATUS_DEFAULT);

                        if (loadMoreCallbackEnabled) {
                            loadMoreCallback.onReset();
                        }
                    }
                    translateContent(0);

                    // Now let our nested parent consume the leftovers
                    int[] parentConsumed = this.parentConsumed;
                    if (nestedScrollingChildHelper.dispatchNestedPreScroll((int) (dx - moveDistance), dy, parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                        consumed[1] += parentConsumed[1];
                    }
                } else {
                    // footer底部被拉起的部分区域
                    consumed[0] += dx;

                    if (canLoadMore()) {
                        moveFooterByDrag(-dx + moveDistance);

                        if (autoLoadMore && isLoadingMore()) {
                            LogUtils.log(tag, "onPreScroll mStatus:" + status + ", AutoLoadMore not change status");
                            // do nothing
                        } else {
                            // footer区域内部滑动
                            if ((moveDistance - dx) < loadMoreFooterMaxOffset) {
                                // case1.1: 仍然处于“可加载更多”状态
                                setStatus(Status.STATUS_RELEASE_TO_LOAD_MORE);
                            } else if ((moveDistance - dx) < 0) {
                                // case1.2: 滑出“可加载更多”区域
                                setStatus(Status.STATUS_SWIPING_TO_LOAD_MORE);
                            } else {
                                // case1.3: 滑动结束
                                setStatus(Status.STATUS_DEFAULT);

                                if (loadMoreCallbackEnabled) {
                                    loadMoreCallback.onReset();
                                }
                            }
                        }
                    }

                    translateContent(-dx + moveDistance);

                    // Now let our nested parent consume the leftovers
                    int[] parentConsumed = this.parentConsumed;
                    if (nestedScrollingChildHelper.dispatchNestedPreScroll(0, dy, parentConsumed, parentOffsetInWindow)) {
                        consumed[1] += parentConsumed[1];
                    }
                }
            } else {
                if (nestedScrollingEnabled && isTouchMoving && dx > 0) {
                    int[] parentConsumed = this.parentConsumed;
                    // If parent wants to consume, then follows these events
                    if (nestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, parentConsumed, parentOffsetInWindow)) {
                        consumed[0] += parentConsumed[0];
                        consumed[1] += parentConsumed[1];
                    }
                }
            }
        }
    }

    /**
     * Forwards the child's scroll to the nested parent first, then converts what remains along
     * this axis, plus the parent's window shift, into a damped offset.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        LogUtils.log(tag, "onNestedScroll, Consumed = " + dxConsumed + ", " + dyConsumed + ", Unconsumed = " + dxUnconsumed + ", " + dyUnconsumed + ", moveDistance: " + moveDistance);

        boolean scrolled = nestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, parentOffsetInWindow);
        LogUtils.log(tag, "scrolled: " + scrolled + ", mParentOffsetInWindow: " + parentOffsetInWindow[0] + ", " + parentOffsetInWindow[1]);
        // If the nested parent did not scroll, the direct parent is asked to stop intercepting, so
        // this over-scroll keeps receiving the gesture.
        if (!scrolled) {
            ViewParent parent = getParent();
            if (null != parent) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Only the component along this layout's axis is used; the cross-axis remainder is
        // ignored.
        if (isVertical()) {
            handleScrollDistance(dyUnconsumed + parentOffsetInWindow[1]);
        } else {
            handleScrollDistance(dxUnconsumed + parentOffsetInWindow[0]);
        }
    }

    /**
     * Turns an unconsumed step into a new offset, advances the status, moves the header or footer
     * and finally the content. A zero step does nothing.
     */
    private void handleScrollDistance(float distance) {
        if (distance == 0) {
            return;
        }

        // Example at rest with the defaults: distance -20 passes undamped, and scrollFactor -1
        // makes it +20, so newDistance is 20 and the refresh path starts.
        float newDistance = moveDistance + dampDistance(distance) * scrollFactor;
        // From idle, the sign of the new offset picks a side; onPrepare is sent before status
        // leaves idle, because the adapters forward it only while idle.
        if (Status.isDefaultStatus(status)) {
            if (canRefresh() && newDistance > 0) {
                LogUtils.log(tag, "distance > 0 onScroll mStatus:" + status + ", case of isStatusDefault will call mRefreshCallback.onPrepare()");

                refreshCallback.onPrepare();
                setStatus(Status.STATUS_SWIPING_TO_REFRESH);
            } else if (canLoadMore() && newDistance < 0) {
                LogUtils.log(tag, "distance < 0 onScroll mStatus:" + status + ", case of isStatusDefault will call mLoadMoreCallback.onPrepare()");

                if(loadMoreCallbackEnabled) {
                    loadMoreCallback.onPrepare();
                }

                setStatus(Status.STATUS_SWIPING_TO_LOAD_MORE);
            }
        }

        // Once release-to-refresh is reached, further scrolling here never demotes it;
        // handlePreScroll handles the way back.
        if (canRefresh() && Status.isRefreshStatus(status)) {
            if (!Status.isReleaseToRefreshStatus(status)) {
                if (newDistance >= refreshHeaderMaxOffset) {
                    LogUtils.log(tag, "onScroll mStatus:" + status + "--> STATUS.STATUS_RELEASE_TO_REFRESH");
                    setStatus(Status.STATUS_RELEASE_TO_REFRESH);
                } else {
                    LogUtils.log(tag, "onScroll mStatus:" + status + "--> STATUS.STATUS_SWIPING_TO_REFRESH");
                    setStatus(Status.STATUS_SWIPING_TO_REFRESH);
                }
            }

            moveHeaderByFling(newDistance);
        } else if (canLoadMore() && Status.isLoadMoreStatus(status)) {
            // Load-more stages follow the same rule, except that an automatic load in progress is
            // left as it is.
            if (!Status.isReleaseToLoadMoreStatus(status)) {
                if (autoLoadMore && isLoadingMore()) {
                    LogUtils.log(tag, "onScroll mStatus:" + status + ", AutoLoadMore not change status");
                    // do nothing
                } else if (newDistance <= loadMoreFooterMaxOffset) {
                    LogUtils.log(tag, "onScroll mStatus:" + status + "--> STATUS.STATUS_RELEASE_TO_LOAD_MORE");
                    setStatus(Status.STATUS_RELEASE_TO_LOAD_MORE);
                } else {
                    LogUtils.log(tag, "onScroll mStatus:" + status + "--> STATUS.STATUS_SWIPING_TO_LOAD_MORE");
                    setStatus(Status.STATUS_SWIPING_TO_LOAD_MORE);
                }
            }

            moveFooterByDrag(newDistance);
        }

        // The drag callback and the content both use the raw offset, while the header or footer
        // may lag behind through applyResistance.
        dispatchDragCallback(newDistance);
        translateContent(newDistance);
    }

    /**
     * Damps a step by the current offset relative to the screen-sized range of the side the step
     * heads toward; a side with a range of 0 is not damped.
     */
    private float dampDistance(float distance) {
        float dampMax = isVertical() ? (distance > 0 ? overScrollEndY : overScrollStartY)
                                      : (distance > 0 ? overScrollStartX : overScrollEndX);

        if (dampMax == 0) {
            return distance;
        }

        float ratio = Math.abs(moveDistance) / dampMax;
        float powTerm = (float) Math.pow(1 + ratio, resistancePower);

        // Worked example with the defaults (scale 2.5, exponent 1, weight 1, power 1.2): at
        // moveDistance 0 the divisor is 0 + 1 * 1 = 1, so the first step passes through undamped.
        // With dampMax 2000 and moveDistance 500, ratio is 0.25 and the divisor is about 0.625 +
        // 1.307 = 1.93, so a step of 20 becomes about 10.4. The result keeps its fraction, so steps
        // smaller than the divisor still move the content a little.
        return distance / (resistanceScale * (float) Math.pow(ratio, resistanceExponent) + resistanceWeight * powTerm);
    }

    /**
     * A pre-fling is claimed when handlePreFling keeps it or the nested parent takes it; before
     * Lollipop nothing is claimed.
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (handlePreFling(velocityX, velocityY) || nestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY));
    }

    /**
     * Decides whether the child may fling. Any fling during an over-scroll is swallowed, as is a
     * fling whose velocity has the same sign as a nonzero offset. Otherwise the scroller mirrors
     * the fling, so computeScroll can catch the content hitting an edge.
     */
    private boolean handlePreFling(float velocityX, float velocityY) {
        LogUtils.log(tag, "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY + ", moveDistance = " + moveDistance);

        // At rest, a fling toward a disabled side is left to the child and is not mirrored.
        if (moveDistance == 0) {
            if (isVertical()) {
                if ((!headerVerticalEnabled) && velocityY < 0) {
                    return false;
                }
                if ((!footerVerticalEnabled) && velocityY > 0) {
                    return false;
                }
            } else {
                if ((!footerHorizontalEnabled) && velocityX < 0) {
                    return false;
                }
                if ((!headerHorizontalEnabled) && velocityX > 0) {
                    return false;
                }
            }
        }

        if (isOverScrolling) {
            // Over scrolling, Disable support for fling behavior
            LogUtils.log(tag, "PreFling forbidden, Is over scrolling!");
            return true;
        }

        // case2：越界之后不允许Fling
        if (isVertical()) {
            // Swallowed when the velocity and the offset share a sign, for example velocityY 1500
            // with an offset of 40.
            if (velocityY > 0 && moveDistance > 0 || velocityY < 0 && moveDistance < 0) {
                LogUtils.log(tag, "PreFling forbidden!");
                return true;
            }
        } else {
            if (velocityX > 0 && moveDistance > 0 || velocityX < 0 && moveDistance < 0) {
                LogUtils.log(tag, "PreFling forbidden!");
                return true;
            }
        }

        // case3：开始进行滑动
        startFling(velocityX, velocityY);

        // Returning false lets the child fling normally while the scroller runs alongside it.
        return false;
    }

    /**
     * Starts an unbounded fling from 0 on this axis only; resetting the last position to 0 keeps
     * the first delta in computeScroll equal to the scroller's own motion.
     */
    private void startFling(float velocityX, float velocityY) {
        if (isVertical()) {
            flingLastY = 0;
            // start fling
            overScroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            flingLastX = 0;
            // start fling
            overScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        invalidate();
    }

    /**
     * Fling notices go to the nested parent; before Lollipop the fling is reported as consumed.
     */
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? nestedScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed) : true;
    }

    /**
     * 手势非按下状态时的松手回调
     */
    @Override
    public void onStopNestedScroll(View target) {
        LogUtils.log(tag, "onStopNestedScroll mMoveDistance: " + moveDistance + ", Status: " + Status.describeStatus(status));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // With an offset still showing, the release chooses where the scroller carries it, and
        // isOverScrolling routes the frames in computeScroll to the offset path.
        nestedScrollingParentHelper.onStopNestedScroll(target);
        if (moveDistance != 0.0f) {
            isOverScrolling = true;

            if (isVertical()) {
                // Past the refresh threshold, the offset springs to the header's rest offset;
                // status becomes refreshing before startRefresh is called, because its adapter
                // checks for that status.
                if (canRefresh() && Status.isReleaseToRefreshStatus(status)) {
                    overScroller.springBackY((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
                    setStatus(Status.STATUS_REFRESHING);
                    refreshCallback.startRefresh();
                } else if (canLoadMore() && Status.isReleaseToLoadMoreStatus(status)) {
                    overScroller.springBackY((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    setStatus(Status.STATUS_LOADING_MORE);
                    if (loadMoreCallbackEnabled) {
                        loadMoreCallback.startLoadMore();
                    }
                } else if (canLoadMore() && (autoLoadMore && isLoadingMore())) {
                    // During an automatic load, a footer pulled past its max (more negative)
                    // springs back to the max; otherwise the scroller finishes where it is.
                    if (moveDistance < loadMoreFooterMaxOffset) {
                        LogUtils.log(tag, "onStopNestedScroll(): AutoLoadMore spring back !");
                        overScroller.springBackY((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    } else {
                        LogUtils.log(tag, "onStopNestedScroll(): AutoLoadMore not spring back !");
                        overScroller.finishAtCurrent(true);
                    }
                } else if (Status.isRefreshingStatus(status) || Status.isLoadingMoreStatus(status)) {
                    // While already refreshing or loading, the offset stays unless
                    // keepSpringOnStop is set, in which case it springs back to 0.
                    if (keepSpringOnStop) {
                        overScroller.springBackY((int) moveDistance, 0, 0);
                    }
                } else {
                    // Any other stage springs back to 0.
                    overScroller.springBackY((int) moveDistance, 0, 0);
                }
            } else {
                // Horizontal mirror of the same release choices, using springBackX.
                if (canRefresh() && Status.isReleaseToRefreshStatus(status)) {
                    overScroller.springBackX((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
                    setStatus(Status.STATUS_REFRESHING);
                    refreshCallback.startRefresh();
                } else if (canLoadMore() && Status.isReleaseToLoadMoreStatus(status)) {
                    overScroller.springBackX((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    setStatus(Status.STATUS_LOADING_MORE);
                    if (loadMoreCallbackEnabled) {
                        loadMoreCallback.startLoadMore();
                    }
                } else if (canLoadMore() && (autoLoadMore && isLoadingMore())) {
                    if (moveDistance < loadMoreFooterMaxOffset) {
                        LogUtils.log(tag, "onStopNestedScroll(): AutoLoadMore spring back !");
                        overScroller.springBackX((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    } else {
                        LogUtils.log(tag, "onStopNestedScroll(): AutoLoadMore not spring back !");
                        overScroller.finishAtCurrent(true);
                    }
                } else if (Status.isRefreshingStatus(status) || Status.isLoadingMoreStatus(status)) {
                    if (keepSpringOnStop) {
                        overScroller.springBackX((int) moveDistance, 0, 0);
                    }
                } else {
                    overScroller.springBackX((int) moveDistance, 0, 0);
                }
            }

            // Requests the next frame so that computeScroll starts polling the scroller.
            postInvalidateOnAnimation();
        }

        // Ends the upward nested scroll last, after this layout has settled its own state.
        nestedScrollingChildHelper.stopNestedScroll();
    }

    /**
     * 手势非按下状态的滚动回调
     */
    @Override
    public void computeScroll() {
        // Polled each frame while invalidated. A running scroller either mirrors a child fling,
        // where each delta is checked for the content reaching an edge, or drives the offset
        // directly, where its current value is the offset. When it stops, completion callbacks
        // fire and the flags reset.
        boolean scrollComplete = overScroller == null || overScroller.isFinished() || !overScroller.isRunning();
        if (!scrollComplete) {
            if (isVertical()) {
                int currentY = overScroller.getCurrY();
                int deltaY = currentY - flingLastY;
                flingLastY = currentY;

                // A backward fling with no footer showing, while ScrollChecker.canScrollUp reports
                // false, begins the header-side over-scroll (orientation 0); the next branch is
                // the forward, footer-side case (orientation 1).
                if (!isOverScrolling && deltaY < 0 && moveDistance >= 0 && !ScrollChecker.canScrollUp(contentView)) {
                    beginOverScroll(deltaY, 0);
                } else if (!isOverScrolling && deltaY > 0 && moveDistance <= 0 && !ScrollChecker.canScrollDown(contentView)) {
                    // downward the content view
                    beginOverScroll(deltaY, 1);
                } else if (isAutoScrolling) {
                    // auto scroll
                    if (isFooterSettling()) {
                        // Auto scroll drives only the footer, from the scroller's current value.
                        moveFooterByDrag(currentY);
                    }
                } else if (isOverScrolling) {
                    // During an over-scroll the current value is the offset itself: the header or
                    // footer is picked by whichever is out of place, then applyScrollOffset
                    // repeats the move by scrollOrientation and sets the content.
                    if (isHeaderSettling()) {
                        moveHeaderByFling(currentY);
                    } else if (isFooterSettling()) {
                        moveFooterByDrag(currentY);
                    }

                    applyScrollOffset(currentY);
                }
            } else {
                int currentX = overScroller.getCurrX();
                int deltaX = currentX - flingLastX;
                flingLastX = currentX;

                if (!isOverScrolling && deltaX < 0 && moveDistance >= 0 && !ScrollChecker.canScrollLeft(contentView)) {
                    beginOverScroll(deltaX, 2);
                } else if (!isOverScrolling && deltaX > 0 && moveDistance <= 0 && !ScrollChecker.canScrollRight(contentView)) {
                    beginOverScroll(deltaX, 3);
                } else if (isAutoScrolling) {
                    // auto scroll
                    if (isFooterSettling()) {
                        moveFooterByDrag(currentX);
                    }
                } else if (isOverScrolling) {
                    if (isHeaderSettling()) {
                        moveHeaderByFling(currentX);
                    } else if (isFooterSettling()) {
                        moveFooterByDrag(currentX);
                    }

                    applyScrollOffset(currentX);
                }
            }

            // Keeps frames coming until the scroller finishes.
            invalidate();
        } else {
            LogUtils.log(tag, "computeScroll finish!");

            // Completion notices go only to a side that is back at its laid-out position, and only
            // after an over-scroll or auto scroll.
            if (isOverScrolling || isAutoScrolling) {
                if (isHeaderReset()) {
                    refreshCallback.onComplete();
                }
                if (isFooterReset() && loadMoreCallbackEnabled) {
                    loadMoreCallback.onComplete();
                }
            }

            // Resets all animation flags and re-arms the drag callback for the next pull.
            isAnimating = false;
            isOverScrolling = false;
            isAutoScrolling = false;
            dragCallbackFired = false;

            if (this.resetPending) {
                setLoadMoreEnabled(false);
            }
        }
    }

    /**
     * Switches computeScroll from mirroring to over-scroll, records which edge was hit, and hands
     * the fling's velocity to overScroll.
     */
    private void beginOverScroll(int delta, int orientation) {
        isOverScrolling = true;
        this.scrollOrientation = orientation;
        overScroll(this.scrollOrientation, delta);
    }

    /**
     * Header opacity follows the offset: 0 at rest, offset over refreshHeaderMaxOffset in between,
     * and 1 beyond. Example: a max of 120 with an offset of 30 gives 0.25. Negative offsets leave
     * it unchanged.
     */
    private void updateHeaderAlpha(float distance) {
        if (distance == 0) {
            if (headerView.getAlpha() != 0) headerView.setAlpha(0);
            LogUtils.log(tag, "header alpha: 0");
            return;
        }

        if (distance > 0) {
            if (distance > refreshHeaderMaxOffset) {
                if (headerView.getAlpha() != 1) headerView.setAlpha(1);
                return;
            }

            float alpha = distance / refreshHeaderMaxOffset;
            if (alpha < 0) alpha = 0;
            if (alpha > 1) alpha = 1;

            headerView.setAlpha(alpha);

            LogUtils.log(tag, "header alpha: " + alpha);
        }
    }

    /**
     * Footer opacity mirrors the header's with negative values: a max of -80 with an offset of -20
     * gives -20 / -80 = 0.25, and anything below -80 gives 1.
     */
    private void updateFooterAlpha(float distance) {
        if (distance == 0) {
            if (footerView.getAlpha() != 0) footerView.setAlpha(0);
            LogUtils.log(tag, "footer alpha: 0");
            return;
        }

        if (distance < 0) {
            if (distance < loadMoreFooterMaxOffset) {
                if (footerView.getAlpha() != 1) footerView.setAlpha(1);
                return;
            }

            float alpha = distance / loadMoreFooterMaxOffset;
            if (alpha < 0) alpha = 0;
            if (alpha > 1) alpha = 1;

            footerView.setAlpha(alpha);

            LogUtils.log(tag, "footer alpha: " + alpha);
        }
    }

    /**
     * Moves the side that matches the edge which started the over-scroll (0 or 2 for the header, 1
     * or 3 for the footer), then the content; with no edge recorded, only the content moves.
     */
    private void applyScrollOffset(float distance) {
        if (this.scrollOrientation == 0 || this.scrollOrientation == 2) {
            moveHeaderOnRelease(distance);
        } else if (this.scrollOrientation == 1 || this.scrollOrientation == 3) {
            moveFooterByFling(distance);
        }

        translateContent(distance);
    }

    /**
     * Folds the offset into the content's scroll position and clears the translation. An offset of
     * -60 scrolls the content by +60, so what was shown 60 px higher stays in place on screen.
     */
    protected void resetContentView() {
        if (isVertical()) {
            contentView.scrollBy(0, (int) -moveDistance);
            contentView.setTranslationY(0);
        } else {
            contentView.scrollBy((int) -moveDistance, 0);
            contentView.setTranslationX(0);
        }

        moveDistance = 0;
    }

    /**
     * True when refresh is possible and the header sits at its laid-out position with no
     * translation left; the float positions must match exactly.
     */
    private boolean isHeaderReset() {
        if (isVertical()) {
            return canRefresh() && headerView.getY() == headerInitialPos;
        } else {
            return canRefresh() && headerView.getX() == headerInitialPos;
        }
    }

    private boolean isFooterReset() {
        if (isVertical()) {
            return canLoadMore() && footerView.getY() == footerInitialPos;
        } else {
            return canLoadMore() && footerView.getX() == footerInitialPos;
        }
    }

    /**
     * The opposite test, which is also true while isAnimating is set.
     */
    private boolean isHeaderSettling() {
        if (isVertical()) {
            return canRefresh() && (headerView.getY() != headerInitialPos || isAnimating);
        } else {
            return canRefresh() && (headerView.getX() != headerInitialPos || isAnimating);
        }
    }

    private boolean isFooterSettling() {
        if (isVertical()) {
            return canLoadMore() && (footerView.getY() != footerInitialPos || isAnimating);
        } else {
            return canLoadMore() && (footerView.getX() != footerInitialPos || isAnimating);
        }
    }

    /**
     * Header move used by applyScrollOffset during an over-scroll. It ignores negative offsets and
     * offsets beyond the axis range, fades the header, and past refreshHeaderMaxOffset translates
     * it by the resisted value. It always reports fromOverScroll as true.
     */
    private void moveHeaderOnRelease(float distance) {
        if (!canRefresh() || distance < 0) {
            return;
        }

        if (isVertical()) {
            if (Math.abs(distance) > Math.max(overScrollStartY, overScrollEndY)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(overScrollStartX, overScrollEndX)) {
                return;
            }
        }

        updateHeaderAlpha(distance);

        // Below the threshold the header tracks the offset exactly; past it, with a max of 120 and
        // an offset of 200, applyResistance gives (200 + 120) / 2 = 160.
        if (distance < refreshHeaderMaxOffset) {
            refreshCallback.onMove((int) distance, false, true, !this.isAnimating);
        } else {
            // apply resistance
            distance = applyResistance(distance);
            refreshCallback.onMove((int) distance, true, true, !this.isAnimating);
        }

        if (isVertical()) {
            headerView.setTranslationY(distance);
        } else {
            headerView.setTranslationX(distance);
        }
    }

    /**
     * Same as moveHeaderOnRelease, except that fromOverScroll is reported as isAnimating; used by
     * pre-scroll, nested scroll and computeScroll.
     */
    private void moveHeaderByFling(float distance) {
        if (!canRefresh() || distance < 0) {
            return;
        }

        if (isVertical()) {
            if (Math.abs(distance) > Math.max(overScrollStartY, overScrollEndY)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(overScrollStartX, overScrollEndX)) {
                return;
            }
        }

        updateHeaderAlpha(distance);

        if (distance < refreshHeaderMaxOffset) {
            refreshCallback.onMove((int) distance, false, this.isAnimating, !this.isAnimating);
        } else {
            // apply resistance
            distance = applyResistance(distance);
            refreshCallback.onMove((int) distance, true, this.isAnimating, !this.isAnimating);
        }

        if (isVertical()) {
            headerView.setTranslationY(distance);
        } else {
            headerView.setTranslationX(distance);
        }
    }

    /**
     * Returns (distance + max) / offsetDivisor, using the header max for positive distances and
     * the footer max for negative ones. At a distance equal to the max it returns the max, so the
     * movement does not jump. Footer example: -100 with a max of -80 gives -90.
     */
    private float applyResistance(float distance) {
        if (distance == 0) {
            return distance;
        }

        float offset = 0;
        if (distance > 0) {
            offset = (distance + refreshHeaderMaxOffset) / offsetDivisor;
        } else {
            offset = (distance + loadMoreFooterMaxOffset) / offsetDivisor;
        }

        return offset;
    }

    /**
     * Footer move used by applyScrollOffset. Within the footer zone it tracks the offset. Past the
     * max it acts only from idle: it places the footer at the resisted offset and starts a load,
     * setting the loading status before startLoadMore as the adapter requires.
     */
    private void moveFooterByFling(float distance) {
        if (!canLoadMore() || distance > 0) {
            return;
        }

        if (isVertical()) {
            if (Math.abs(distance) > Math.max(overScrollStartY, overScrollEndY)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(overScrollStartX, overScrollEndX)) {
                return;
            }
        }

        updateFooterAlpha(distance);

        // if has not reached load more offset during dragging, not trigger load more callback when pull up
        if (distance > loadMoreFooterMaxOffset) {
            if (isVertical()) {
                footerView.setTranslationY(distance);
            } else {
                footerView.setTranslationX(distance);
            }
            if(loadMoreCallbackEnabled) {
                LogUtils.log(tag, "transFooterByFling(): onMove distance = " + distance);

                loadMoreCallback.onMove((int) distance, false, true, !this.isAnimating);
            }
            return;
        }

        // Once status is loading, a later frame past the max neither moves the footer nor starts
        // another load.
        if (Status.isDefaultStatus(status)) {
            float offset = applyResistance(distance);
            if (isVertical()) {
                footerView.setTranslationY(offset);
            } else {
                footerView.setTranslationX(offset);
            }

            setStatus(Status.STATUS_LOADING_MORE);

            if(loadMoreCallbackEnabled) {
                LogUtils.log(tag, "transFooterByFling(): onLoadMore");
                loadMoreCallback.onMove((int) offset, true, true, !this.isAnimating);
                loadMoreCallback.startLoadMore();
            }
        }
    }

    /**
     * Footer move used by pre-scroll, nested scroll and computeScroll. Within the footer zone it
     * tracks the offset, and beyond the max it uses the resisted offset. With autoLoadMore, a
     * status that is neither idle nor loading turns into a load instead of an onMove.
     */
    private void moveFooterByDrag(float distance) {
        if (!canLoadMore() || distance > 0) {
            return;
        }

        if (isVertical()) {
            if (Math.abs(distance) > Math.max(overScrollStartY, overScrollEndY)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(overScrollStartX, overScrollEndX)) {
                return;
            }
        }

        updateFooterAlpha(distance);

        if (distance > this.loadMoreFooterMaxOffset) {
            if (isVertical()) {
                footerView.setTranslationY(distance);
            } else {
                footerView.setTranslationX(distance);
            }

            if(loadMoreCallbackEnabled) {
                // Status is set to loading before startLoadMore, because the adapter forwards only
                // in that status.
                if (this.autoLoadMore && !isLoadingMore() && !this.isStatusDefault()) {
                    LogUtils.log(tag, "transFooter onAutoLoadMore distances = " + distance);

                    setStatus(Status.STATUS_LOADING_MORE);
                    loadMoreCallback.startLoadMore();
                } else {
                    loadMoreCallback.onMove((int) distance, false, false, !this.isAnimating);
                }
            }
            return;
        }

        // apply resistance
        float offset = applyResistance(distance);

        if(isVertical()) {
            footerView.setTranslationY(offset);
        } else {
            footerView.setTranslationX(offset);
        }

        if(loadMoreCallbackEnabled) {
            if (this.autoLoadMore && !isLoadingMore() && !this.isStatusDefault()) {
                LogUtils.log(tag, "transFooter onAutoLoadMore MaxOffset");

                setStatus(Status.STATUS_LOADING_MORE);
                loadMoreCallback.startLoadMore();
            } else {
                loadMoreCallback.onMove((int) offset, true, false, !this.isAnimating);
            }
        }
    }

    /**
     * Feeds the edge-hit velocity, scaled by velocityMultiplier and negated, into the scroller's
     * over-scroll. The footer edge passes loadMoreFooterMaxOffset as the target argument when load
     * more is possible; every other case passes 0. The delta argument is only logged.
     */
    private void overScroll(int orientation, float deltaY) {
        if (isVertical()) {
            int velocityY = (int) (overScroller.getCurrVelocityY() * velocityMultiplier);
            LogUtils.log(tag, "overScroll offset= " + deltaY + " velocity= " + velocityY + ", orientation= " + orientation);
            if (orientation == 0) {
                overScroller.overScrollY(0, 0, -velocityY);
            } else if (orientation == 1) {
                if (canLoadMore() ) {
                    overScroller.overScrollY(0, (int) loadMoreFooterMaxOffset, -velocityY);
                } else {
                    overScroller.overScrollY(0, 0, -velocityY);
                }
            }
        } else {
            int velocityX = (int) (overScroller.getCurrVelocityX() * velocityMultiplier);
            LogUtils.log(tag, "overScroll offset= " + deltaY + " velocity= " + velocityX + ", orientation= " + orientation);
            if (orientation == 2) {
                overScroller.overScrollX(0, 0, -velocityX);
            } else if (orientation == 3) {
                if (canLoadMore()) {
                    overScroller.overScrollX(0, (int) loadMoreFooterMaxOffset, -velocityX);
                } else {
                    overScroller.overScrollX(0, 0, -velocityX);
                }
            }
        }


        postInvalidateOnAnimation();
    }

    /**
     * Applies an offset to the content. The direction and range checks may reject it and leave
     * moveDistance unchanged; otherwise the content is translated and scrollListener hears the new
     * offset.
     */
    private void translateContent(float distance) {
        // Positive offsets need both header flags, and negative offsets need both footer flags.
        if(!(headerHorizontalEnabled && headerVerticalEnabled)) {
            if (distance > 0) {
                return;
            }
        }

        if(!(footerHorizontalEnabled && footerVerticalEnabled)) {
            if (distance < 0) {
                return;
            }
        }

        // Magnitudes beyond the larger range are dropped; for example, 2500 is dropped with a 2400
        // px screen height.
        if (isVertical()) {
            if (Math.abs(distance) > Math.max(overScrollStartY, overScrollEndY)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(overScrollStartX, overScrollEndX)) {
                return;
            }
        }

        LogUtils.log(tag, "transContent:" + distance);
        moveDistance = distance;

        if (null != contentView) {
            if(isVertical()) {
                contentView.setTranslationY(moveDistance);
            } else {
                contentView.setTranslationX(moveDistance);
            }

            if (scrollListener != null) {
                scrollListener.onOffsetChanged(moveDistance);
            }
        }

    }

    private void setStatus(int status) {
        LogUtils.log(tag, "setStatus from:" + Status.describeStatus(this.status) + " to:" + Status.describeStatus(status));
        this.status = status;
    }

    /**
     * Wraps the header. Every notice first checks canRefresh and the header's type, and most also
     * require a matching status, so callers must set the status before calling.
     */
    private RefreshCallbackAdapter refreshCallback = new RefreshCallbackAdapter() {
        @Override
        public void onPrepare() {
            // onPrepare reaches the header only while idle.
            if (canRefresh() && headerView instanceof RefreshCallback) {
                if (Status.isDefaultStatus(status)) {
                    ((RefreshCallback) headerView).onPrepare();
                }
            }
        }

        @Override
        public void onMove(int distance, boolean reachMax, boolean fromOverScroll, boolean isAnimating) {
            if (canRefresh() && headerView instanceof RefreshCallback) {
                if (Status.isRefreshStatus(status)) {
                    ((RefreshCallback) headerView).onMove(distance, reachMax, fromOverScroll, isAnimating);
                }
            }
        }

        @Override
        public void onRelease() {
            if (canRefresh() && headerView instanceof RefreshCallback) {
                if (Status.isReleaseToRefreshStatus(status)) {
                    ((RefreshCallback) headerView).onRelease();
                }
            }
        }

        @Override
        public void startRefresh() {
            // startRefresh needs the refreshing status; it starts the header's own refresh and
            // then tells refreshListener.
            if (canRefresh() && Status.isRefreshingStatus(status)) {
                if (headerView instanceof RefreshHeader) {
                    ((RefreshHeader) headerView).startRefresh();
                }

                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        }

        @Override
        public void onReset() {
            if (canRefresh() && headerView instanceof RefreshCallback) {
                if (Status.isDefaultStatus(status)) {
                    ((RefreshCallback) headerView).onReset();
                }
            }
        }

        @Override
        public void onComplete() {
            // onComplete carries no status check.
            if (canRefresh() && headerView instanceof RefreshCallback) {
                ((RefreshCallback) headerView).onComplete();
            }
        }
    };

    /**
     * Wraps the footer the same way, gated on canLoadMore and the load-more statuses; the footer
     * receives RefreshCallback notices and LoadMoreFooter.startLoadMore.
     */
    private LoadMoreCallbackAdapter loadMoreCallback = new LoadMoreCallbackAdapter() {
        @Override
        public void onPrepare() {
            if (canLoadMore() && footerView instanceof RefreshCallback) {
                if (Status.isDefaultStatus(status)) {
                    ((RefreshCallback) footerView).onPrepare();
                }
            }
        }

        @Override
        public void onMove(int distance, boolean reachMax, boolean fromOverScroll, boolean isAnimating) {
            if (canLoadMore() && footerView instanceof RefreshCallback) {
                if (Status.isLoadMoreStatus(status)) {
                    ((RefreshCallback) footerView).onMove(distance, reachMax, fromOverScroll, isAnimating);
                }
            }
        }

        @Override
        public void onRelease() {
            if (canLoadMore() && footerView instanceof RefreshCallback) {
                if (Status.isReleaseToLoadMoreStatus(status)) {
                    ((RefreshCallback) footerView).onRelease();
                }
            }
        }

        @Override
        public void startLoadMore() {
            // Both the footer and loadMoreListener are told only in the loading status.
            if (canLoadMore() && Status.isLoadingMoreStatus(status)) {
                if (footerView instanceof LoadMoreFooter) {
                    ((LoadMoreFooter) footerView).startLoadMore();
                }

                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        }

        @Override
        public void onReset() {
            if (canLoadMore() && footerView instanceof RefreshCallback) {
                if (Status.isDefaultStatus(status)) {
                    ((RefreshCallback) footerView).onReset();
                }
            }
        }

        @Override
        public void onComplete() {
            if (canLoadMore() && footerView instanceof RefreshCallback) {
                ((RefreshCallback) footerView).onComplete();
            }
        }
    };

    /**
     * Orientation comes from LinearLayout's setting, so every axis choice in this class follows
     * it.
     */
    protected boolean isVertical() {
        return getOrientation() == VERTICAL;
    }

    /**
     * Fires the drag callback once the new offset's magnitude reaches dragCallbackThreshold in the
     * direction that dragDirection selects, skipping any side whose flags reject that sign.
     */
    private void dispatchDragCallback(float newDistance){
        if (dragListener == null ) return;

        if(!(headerHorizontalEnabled && headerVerticalEnabled)) {
            if (newDistance > 0) {
                return;
            }
        }

        if(!(footerHorizontalEnabled && footerVerticalEnabled)) {
            if (newDistance < 0) {
                return;
            }
        }

        // Example with the defaults (vertical layout, dragDirection 1, threshold 600): an offset
        // of 620 fires, and -620 does not.
        if( !dragCallbackFired && Math.abs(newDistance) >= dragCallbackThreshold ){
            LogUtils.log(tag,"drag distance : " + newDistance);

            if(getOrientation() == VERTICAL){
                if(newDistance > 0 && dragDirection == 1 ) {
                    triggerDragCallback();
                } else if (newDistance < 0 && dragDirection == 2) {
                    triggerDragCallback();
                }
            } else {
                if(newDistance > 0 && dragDirection == 3 ) {
                    triggerDragCallback();
                }else if (newDistance < 0 && dragDirection == 4) {
                    triggerDragCallback();
                }
            }
        }
    }

    /**
     * Marks the callback as fired only when a listener actually received it.
     */
    private void triggerDragCallback(){
        if(dragListener != null){
            dragListener.onDrag();
            LogUtils.log(tag,"doDragCall complete");
            dragCallbackFired = true;
        }
    }

    /***********************内部类******************************/
    public interface DragCallback {
        /**
         * Called once per pull when the drag passes the threshold; re-armed on the next down at
         * rest or on scroller completion.
         */
        void onDrag();
    }

    /**
     * Status codes are signed: 0 is idle, -1 to -4 are refresh stages and 1 to 4 are load-more
     * stages, so isRefreshStatus and isLoadMoreStatus are plain sign tests.
     */
    private static final class Status {
        public static final int STATUS_DEFAULT = 0;
        public static final int STATUS_SWIPING_TO_REFRESH = -1;
        public static final int STATUS_RELEASE_TO_REFRESH = -2;
        public static final int STATUS_REFRESHING = -3;
        public static final int STATUS_SWIPING_TO_LOAD_MORE = 1;
        public static final int STATUS_RELEASE_TO_LOAD_MORE = 2;
        public static final int STATUS_LOADING_MORE = 3;
        public static final int STATUS_REFRESH_RETURNING = -4;
        public static final int STATUS_LOAD_MORE_RETURNING = 4;

        /**
         * Any positive code counts as load-more, including loading and returning.
         */
        public static boolean isLoadMoreStatus(int status) {
            return status > STATUS_DEFAULT;
        }

        private static boolean isRefreshingStatus(int status) {
            return status == STATUS_REFRESHING;
        }

        private static boolean isLoadingMoreStatus(int status) {
            return status == STATUS_LOADING_MORE;
        }

        private static boolean isReleaseToRefreshStatus(int status) {
            return status == STATUS_RELEASE_TO_REFRESH;
        }

        private static boolean isReleaseToLoadMoreStatus(int status) {
            return status == STATUS_RELEASE_TO_LOAD_MORE;
        }

        private static boolean isRefreshStatus(int status) {
            return status < STATUS_DEFAULT;
        }

        /**
         * These names are used only in logs and in getCurrentStatus.
         */
        private static String describeStatus(int status) {
            String ret;

            switch (status) {
                case STATUS_DEFAULT:
                    ret = "status_default";
                    break;
                case STATUS_SWIPING_TO_REFRESH:
                    ret = "status_swiping_to_refresh";
                    break;
                case STATUS_RELEASE_TO_REFRESH:
                    ret = "status_release_to_refresh";
                    break;
                case STATUS_REFRESHING:
                    ret = "status_refreshing";
                    break;
                case STATUS_SWIPING_TO_LOAD_MORE:
                    ret = "status_swiping_to_load_more";
                    break;
                case STATUS_RELEASE_TO_LOAD_MORE:
                    ret = "status_release_to_load_more";
                    break;
                case STATUS_LOADING_MORE:
                    ret = "status_loading_more";
                    break;
                case STATUS_REFRESH_RETURNING:
                    ret = "status_refresh_returning";
                    break;
                case STATUS_LOAD_MORE_RETURNING:
                    ret = "status_load_more_returning";
                    break;
                default:
                    ret = "status_illegal!";
                    break;
            }

            return ret;
        }

        private static boolean isDefaultStatus(int status) {
            return status == STATUS_DEFAULT;
        }
    }

    /**
     * Lets the refresh wrapper stand in for both the header interface and its callback interface.
     */
    abstract static class RefreshCallbackAdapter implements RefreshHeader, RefreshCallback {
    }

    /**
     * Lets the load-more wrapper stand in for both the footer interface and its callback
     * interface.
     */
    abstract static class LoadMoreCallbackAdapter implements LoadMoreFooter, RefreshCallback {
    }
}
