/*
 * Shows a paged song list inside a nested-scroll container, with a loading indicator, an empty or
 * error panel, and fade animations that switch between them. A load starts when updateListType
 * posts a delayed message. The handler for that message shows loading, starts polling for a frozen
 * player package and calls refresh, which asks the listener for page 0 and arms a 10 s timeout.
 * The owner answers through onSongsLoaded or onPlayError; results are applied on the main thread
 * and appended to mSongs, the list given to the adapter, and scrolling near the end asks for the
 * next page. mIsFetchingData lets only one request be outstanding at a time, and mCurrentPage
 * decides whether a result is a first load or an append.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.list;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.LandscapeUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.ReflectUtils;
import com.vivo.musicwidgetmix.utils.SongMatchUtils;
import com.vivo.musicwidgetmix.utils.StringUtils;
import com.vivo.musicwidgetmix.utils.TextViewUtils;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.view.steep.cardview.adapter.SongListAdapter;
import com.vivo.musicwidgetmix.view.steep.cardview.list.fastscroll.views.FastScrollRecyclerView;
import com.vivo.musicwidgetmix.view.steep.cardview.list.nested.view.NestedScrollLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FlipMusicListView extends LinearLayout {
    private static final String TAG = "FlipMusicListView";

    /**
     * Codes for the private handler; dispatchMessage compares msg.what against the literals 0 to
     * 5, and code 2, which has no constant here, tears the list down completely.
     */
    private static final int MSG_LOAD_TIMEOUT = 0;
    private static final int MSG_UPDATE_TYPE = 1;
    private static final int MSG_STOP_ITEM_ANIM = 3;
    private static final int MSG_CHECK_FROZEN = 4;
    private static final int MSG_HIDE_EMPTY = 5;

    private View mContentView;
    private LinearLayout mListContainer;
    private FastScrollRecyclerView mSongRecyclerView;
    private LinearLayout mEmptyView;
    private TextView mEmptyTitleView;
    private TextView mEmptyMsgView;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    /**
     * Runs on the main looper; release() sets it to null, which is why most callers check it
     * before posting.
     */
    private FlipMusicHandler mHandler;
    private NestedScrollLayout mNestedScrollLayout;

    private LayoutInflater mLayoutInflater;
    private SongListAdapter mSongAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Handed to SongListAdapter when the list is built, and kept as the same instance: it is
     * cleared and appended to, never reassigned.
     */
    private List<MusicData.Song> mSongs = new ArrayList<>();
    private ListEventListener mListener;

    private Context mContext;
    /**
     * Sent with every request; type 1 also scrolls the first page to the currently playing song.
     */
    private int mListType;
    /**
     * Zero-based page index; 0 means a first load (fade-in, empty panel on no data), anything
     * above 0 means an append.
     */
    private int mCurrentPage;
    /**
     * Read from AppUtils at construction; 0 stops the frozen-package poll, and 3 changes the login
     * message and the English list heights.
     */
    private int mAccountType;
    private boolean mIsDarkMode;
    private boolean mIsPlaying;
    /**
     * Stays false until setDarkMode runs once, so the first call always applies colours even if
     * the value equals the default.
     */
    private boolean mIsDarkModeApplied = false;
    /**
     * True while a page request is outstanding; loadData returns early while it is set, and
     * applySongList, onPlayError, updateListType and the reset message clear it.
     */
    private boolean mIsFetchingData = false;
    private boolean mIsEnglish;
    private boolean mIsHkOrTw;
    private PathInterpolator mInterpolator;
    /**
     * mProgressAnim fades the loading views out; mEmptyAnim either fades the empty panel in or
     * times the list entry, and resetAnimators drops both.
     */
    private ValueAnimator mProgressAnim;
    private ValueAnimator mEmptyAnim;
    private String mPageFrom;

    public FlipMusicListView(Context context) {
        this(context, null);
    }

    public FlipMusicListView(Context context, AttributeSet attrs) {
        // The superclass and mContext each get a density-adjusted context from the same call, so
        // inflation and dimension lookups use the adjusted one.
        super(DisplayUtils.createDensityContext(context), attrs);
        mContext = DisplayUtils.createDensityContext(context);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        if (mHandler == null) {
            // Created with the main looper so that delayed messages run on the UI thread.
            mHandler = new FlipMusicHandler(this, mContext.getMainLooper());
        }
        mLayoutInflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout and returns this view itself, so
        // mContentView is this layout.
        mContentView = mLayoutInflater.inflate(R.layout.music_flip_view_songlist, this);
        mProgressText = mContentView.findViewById(R.id.tv_progress);
        TextViewUtils.setHanyiVarTypeface(mProgressText, 65);
        mProgressBar = mContentView.findViewById(R.id.progress_bar);
        // getDeclaredMethod only finds a method declared on the bar's exact class; if it is not
        // there the exception is ignored and the bar keeps its default look.
        try {
            Method setVigourStyle = mProgressBar.getClass().getDeclaredMethod("setVigourStyle", boolean.class);
            setVigourStyle.invoke(mProgressBar, true);
        } catch (Exception e) {
        }
        // Read once here; later changes come through updateAccountType.
        mAccountType = AppUtils.getPlayControlType(mContext);
    }

    /**
     * Builds the list lazily; the container's child count serves as the built flag, so inflation
     * happens once until the reset message empties the container.
     */
    private void setupSongList() {
        if (mListContainer == null) {
            mListContainer = mContentView.findViewById(R.id.layout_list_content);
        }
        if (mListContainer.getChildCount() == 0) {
            mListContainer.removeAllViews();
            mLayoutInflater.inflate(R.layout.music_flip_layout_list_content, mListContainer);
            mNestedScrollLayout = mListContainer.findViewById(R.id.layout_songs);
            // Overscroll is limited to three item heights each way; for example, a 60 px item
            // height gives 180 px.
            int pullDistance = getResources().getDimensionPixelOffset(R.dimen.steep_music_list_item_height) * 3;
            mNestedScrollLayout.setUserMaxPullDownDistance(pullDistance);
            mNestedScrollLayout.setUserMaxPullUpDistance(pullDistance);
            mNestedScrollLayout.setTopOverScrollEnable(true);
            mNestedScrollLayout.setBottomOverScrollEnable(true);
            mSongRecyclerView = mListContainer.findViewById(R.id.rv_song);
            mSongRecyclerView.setHasFixedSize(true);
            mSongRecyclerView.setItemViewCacheSize(7);
            mLayoutManager = new LinearLayoutManager(mContext);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mSongRecyclerView.setLayoutManager(mLayoutManager);
            // The adapter starts from the current dark mode, list type, playing flag and account
            // type, since later setters only reach it once it exists.
            mSongAdapter = new SongListAdapter(mContext, mSongs, mIsDarkMode, 1, false, true);
            mSongAdapter.setRecyclerView(mSongRecyclerView);
            mSongAdapter.setListType(mListType, false);
            mSongAdapter.setPlaying(mIsPlaying);
            mSongAdapter.setDisplayMode(mAccountType);
            // Row callbacks go straight on to the listener's notifyItemAction.
            mSongAdapter.setOnPlayListener((position, status) -> onItemAction(position, status));
            mSongRecyclerView.setAdapter(mSongAdapter);
            // This listener triggers next-page loads as the user nears the end.
            mSongRecyclerView.addOnScrollListener(mScrollListener);
        }
    }

    private void onItemAction(int position, int action) {
        if (mListener != null) {
            mListener.notifyItemAction(position, action);
        }
    }

    public void setDarkMode(boolean darkMode) {
        // Skips work only when the mode was already applied and is unchanged; empty-panel text
        // colours are set at inflation and are not refreshed here.
        if (mIsDarkMode == darkMode && mIsDarkModeApplied) {
            return;
        }
        mIsDarkModeApplied = true;
        mIsDarkMode = darkMode;
        if (mContentView != null) {
            mContentView.setBackgroundColor(getResources().getColor(
                    darkMode ? R.color.color_xflip_dialog_dark : R.color.color_background_white));
        }
        updateLayoutSizes();
        if (mSongAdapter != null) {
            mSongAdapter.setDarkMode(darkMode);
        }
    }

    public void updateListType(int listType, boolean isDarkMode) {
        // Clearing the flag lets the new load go ahead even if an older request never answered.
        mIsFetchingData = false;
        mIsDarkMode = isDarkMode;
        mListType = listType;
        updateLayoutSizes();
        if (mHandler != null) {
            // Debounces: calls within 500 ms of each other leave only the last pending message,
            // whose handler shows loading and refreshes.
            if (mHandler.hasMessages(MSG_UPDATE_TYPE)) {
                mHandler.removeMessages(MSG_UPDATE_TYPE);
            }
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TYPE, 500L);
        }
    }

    public void setPlayingState(boolean isPlaying) {
        // Only stored; the adapter reads it when it is first built in setupSongList.
        mIsPlaying = isPlaying;
    }

    public void onPlayStateChanged(int state) {
        LogUtils.d(TAG, "onPlayStateChanged== " + state);
        if (mSongAdapter != null) {
            // The adapter is told playback is active for any state of 2 or more.
            mSongAdapter.onPlayStateChanged(state >= 2);
        }
    }

    // The computed sizes are not applied to any view.
    private void updateLayoutSizes() {
        // Refreshes the locale flags, which are kept in fields.
        mIsEnglish = MainApplication.getInstance().isEnglish();
        mIsHkOrTw = MainApplication.getInstance().isHkOrTw();
        int titleHeight = DisplayUtils.dp2px(84f);
        int songListHeight = DisplayUtils.dp2px(84f);
        int playTitleHeight = DisplayUtils.dp2px(0f);
        if (mIsEnglish) {
            int margin = DisplayUtils.dp2px(2f);
            titleHeight = DisplayUtils.dp2px(70f);
            if (mListType == 1) {
                songListHeight = DisplayUtils.dp2px(122f);
            } else if (mListType == 3) {
                songListHeight = mAccountType == 3
                        ? DisplayUtils.dp2px(122f)
                        : DisplayUtils.dp2px(154f);
            } else {
                songListHeight = DisplayUtils.dp2px(148f);
            }
        }
    }

    private void refresh() {
        LogUtils.d(TAG, "refresh");
        // Page and songs are reset before the request, so the answer is treated as a first load.
        mCurrentPage = 0;
        mSongs.clear();
        loadData(false);
        if (mHandler != null) {
            mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            // If neither applySongList nor onPlayError removes this within 10 s, the handler shows
            // the network error panel.
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, 10000L);
        }
    }

    private void loadNextPage() {
        loadData(true);
    }

    /**
     * Repeated scroll events call this many times; while a request is outstanding it returns
     * without touching the page, e.g. with page 2 in flight a second call leaves it at 2.
     */
    private void loadData(boolean isNextPage) {
        LogUtils.d(TAG, "loadData:mCurrentPage=" + mCurrentPage);
        if (mIsFetchingData) {
            LogUtils.d(TAG, "loadData:fetching");
            return;
        }
        if (isNextPage) {
            // The page moves on only when the request actually goes out; onPlayError moves it back
            // if that request fails.
            mCurrentPage++;
        }
        mIsFetchingData = true;
        if (mListener != null) {
            mListener.requestSongs(mListType, mCurrentPage);
        }
    }

    public void onSongsLoaded(MusicData.MusicList musicList) {
        // Appends are applied 500 ms late and first pages at once; mCurrentPage is read when the
        // result arrives, so it refers to the page last requested.
        long delay = mCurrentPage > 0 ? 500L : 0L;
        MainThreadUtils.runOnMainThreadDelayed(() -> applySongList(musicList), delay);
    }

    /**
     * Cancels the timeout and the frozen poll first, because any answer, even an empty one, ends
     * the wait.
     */
    private void applySongList(MusicData.MusicList musicList) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            mHandler.removeMessages(MSG_CHECK_FROZEN);
        }
        List<MusicData.Song> songList = musicList != null ? musicList.getSongList() : null;
        if (musicList == null || CollectionUtils.isCollectionEmpty(songList)) {
            // With no data on page 0 the empty panel appears; on later pages the rows already
            // shown stay and only loading and the panel are hidden.
            if (mCurrentPage == 0) {
                showEmptyState(getResources().getString(R.string.music_list_empty_title), "");
            } else {
                setLoadingVisibility(GONE);
                setEmptyVisibility(GONE);
                if (mSongRecyclerView != null) {
                    mSongRecyclerView.setVisibility(VISIBLE);
                }
            }
            if (mSongAdapter != null) {
                // No more pages are expected, so scrolling stops requesting and the bottom bounce
                // is allowed again.
                mSongAdapter.setHasMore(false);
            }
            if (mNestedScrollLayout != null) {
                mNestedScrollLayout.setBottomOverScrollEnable(true);
            }
        } else {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_HIDE_EMPTY);
                // A panel left from an earlier state is hidden 300 ms after data arrives.
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_EMPTY, 300L);
            }
            showSongList(musicList);
        }
        // Cleared at once even though the rows are appended later by a delayed post.
        mIsFetchingData = false;
    }

    private void showSongList(MusicData.MusicList musicList) {
        setupSongList();
        // A first page fades out loading and waits 117 ms before appending, so rows arrive while
        // the 200 ms fade is running; later pages append at once.
        if (mCurrentPage == 0) {
            fadeOutLoading();
        }
        long delay = mCurrentPage > 0 ? 0L : 117L;
        MainThreadUtils.runOnMainThreadDelayed(() -> appendSongs(musicList), delay);
    }

    private void appendSongs(MusicData.MusicList musicList) {
        // Only a first page staggers its rows; the last animated position is the old size minus
        // one, so only new rows animate, e.g. 20 existing songs give 19 and rows from 20 on
        // animate.
        mSongAdapter.setStaggerAnimation(mCurrentPage == 0);
        mSongAdapter.setLastAnimatedPosition(mSongs == null ? -1 : mSongs.size() - 1);
        mSongs.addAll(musicList.getSongList());
        mSongRecyclerView.setVisibility(VISIBLE);
        // For list type 1 on its first page, finds the first song matching the current track and
        // scrolls to it; the index stays 0 when none matches.
        if (mListType == 1 && mCurrentPage == 0) {
            int currentIndex = 0;
            for (MusicData.Song song : mSongs) {
                if (song != null && SongMatchUtils.isCurrentSong(song, mAccountType)) {
                    currentIndex = mSongs.indexOf(song);
                    break;
                }
            }
            // A failed scroll is logged instead of thrown.
            try {
                mSongRecyclerView.scrollToPosition(currentIndex);
            } catch (Exception e) {
                LogUtils.d(TAG, "scrollToPosition error:", e);
            }
        }
        // Row animation runs for 300 ms, after which MSG_STOP_ITEM_ANIM turns it off, so rows
        // bound later while scrolling appear without animation.
        mSongAdapter.setAnimateItems(true);
        mSongAdapter.setHasMore(musicList.isHasMore());
        // The bottom bounce is allowed only once the last page has arrived.
        mNestedScrollLayout.setBottomOverScrollEnable(!musicList.isHasMore());
        if (mCurrentPage == 0) {
            animateListIn(mSongs.size());
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_STOP_ITEM_ANIM);
            mHandler.sendEmptyMessageDelayed(MSG_STOP_ITEM_ANIM, 300L);
        }
    }

    /**
     * A 200 ms fade from 1 to 0; start forces the loading views visible at full alpha, and end or
     * cancel leaves them hidden at alpha 0.
     */
    private void fadeOutLoading() {
        if (mInterpolator == null) {
            // Created lazily and shared by all animators; resetAnimators nulls it, so each user
            // creates it again when needed.
            mInterpolator = new PathInterpolator(0.33f, 0.0f, 0.19f, 1.0f);
        }
        mProgressAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
        mProgressAnim.setDuration(200L);
        mProgressAnim.setInterpolator(mInterpolator);
        mProgressAnim.addUpdateListener(animation -> onFadeOutUpdate(animation));
        mProgressAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setLoadingAlpha(1.0f);
                setLoadingVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setLoadingAlpha(0.0f);
                setLoadingVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setLoadingAlpha(0.0f);
                setLoadingVisibility(GONE);
            }
        });
        mProgressAnim.start();
    }

    private void onFadeOutUpdate(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        setLoadingAlpha(alpha);
    }

    /**
     * The panel is built once; its text colours follow the dark mode in force at that moment.
     */
    private void inflateEmptyView() {
        if (mEmptyView == null) {
            mEmptyView = mContentView.findViewById(R.id.layout_empty);
        }
        if (mEmptyView.getChildCount() == 0) {
            mEmptyView.removeAllViews();
            mLayoutInflater.inflate(R.layout.music_flip_card_layout_list_empty, mEmptyView);
            mEmptyTitleView = mEmptyView.findViewById(R.id.tv_empty_title);
            TextViewUtils.setHanyiVarTypeface(mEmptyTitleView, 60);
            mEmptyMsgView = mEmptyView.findViewById(R.id.tv_empty_subtitle);
            TextViewUtils.setHanyiVarTypeface(mEmptyMsgView, 60);
            mEmptyTitleView.setTextColor(Color.parseColor(mIsDarkMode ? "#5A5A5A" : "#B2B2B2"));
            mEmptyMsgView.setTextColor(Color.parseColor(mIsDarkMode ? "#5A5A5A" : "#B2B2B2"));
        }
    }

    /**
     * Cross-fades loading into the panel: loading fades out over 0 to 200 ms and hides the list at
     * its start, while the panel fades in over 167 to 367 ms, so the two overlap for 33 ms.
     */
    private void showEmptyState(String title, String message) {
        inflateEmptyView();
        if (mEmptyTitleView != null) {
            mEmptyTitleView.setText(title);
        }
        if (mEmptyMsgView != null) {
            // An empty message hides the subtitle, leaving a title-only panel.
            if (TextUtils.isEmpty(message)) {
                mEmptyMsgView.setVisibility(GONE);
            } else {
                mEmptyMsgView.setVisibility(VISIBLE);
                mEmptyMsgView.setText(message);
            }
        }
        if (mInterpolator == null) {
            mInterpolator = new PathInterpolator(0.33f, 0.0f, 0.19f, 1.0f);
        }
        // Both animator fields are replaced here without cancelling whatever they held before.
        mProgressAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
        mProgressAnim.setDuration(200L);
        mProgressAnim.setInterpolator(mInterpolator);
        mProgressAnim.addUpdateListener(animation -> onLoadingFadeUpdate(animation));
        mProgressAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setLoadingAlpha(1.0f);
                setLoadingVisibility(VISIBLE);
                if (mSongRecyclerView != null) {
                    mSongRecyclerView.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setLoadingAlpha(0.0f);
                setLoadingVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setLoadingAlpha(0.0f);
                setLoadingVisibility(GONE);
            }
        });
        mEmptyAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        mEmptyAnim.setDuration(200L);
        mEmptyAnim.setStartDelay(167L);
        mEmptyAnim.setInterpolator(mInterpolator);
        mEmptyAnim.addUpdateListener(animation -> onEmptyFadeUpdate(animation));
        mEmptyAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setEmptyAlpha(0.0f);
                setEmptyVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setEmptyAlpha(1.0f);
                setEmptyVisibility(VISIBLE);
                // By the time the panel fade ends the loading fade has finished, so this only
                // clears the fields and the interpolator.
                resetAnimators();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setEmptyAlpha(1.0f);
                setEmptyVisibility(VISIBLE);
            }
        });
        mProgressAnim.start();
        mEmptyAnim.start();
    }

    private void onLoadingFadeUpdate(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        setLoadingAlpha(alpha);
    }

    private void onEmptyFadeUpdate(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        setEmptyAlpha(alpha);
    }

    /**
     * Uses a 500 ms animator with a no-op update as a timer; its start, end and cancel each call
     * setUpSlideEnabled(false) on the application, and its end clears the animators.
     */
    private void animateListIn(int itemCount) {
        if (mInterpolator == null) {
            mInterpolator = new PathInterpolator(0.33f, 0.0f, 0.19f, 1.0f);
        }
        mEmptyAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        mEmptyAnim.setDuration(500L);
        mEmptyAnim.setInterpolator(mInterpolator);
        mEmptyAnim.addUpdateListener(animation -> {
        });
        mEmptyAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                MainApplication.getInstance().setUpSlideEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                MainApplication.getInstance().setUpSlideEnabled(false);
                resetAnimators();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                MainApplication.getInstance().setUpSlideEnabled(false);
            }
        });
        mEmptyAnim.start();
    }

    /**
     * Cancelling a running animator fires its cancel and end callbacks, which set the final alpha
     * and visibility before the references are dropped.
     */
    private void resetAnimators() {
        if (mProgressAnim != null && mProgressAnim.isRunning()) {
            mProgressAnim.cancel();
        }
        mProgressAnim = null;
        if (mEmptyAnim != null && mEmptyAnim.isRunning()) {
            mEmptyAnim.cancel();
        }
        mEmptyAnim = null;
        mInterpolator = null;
    }

    public int getListType() {
        return mListType;
    }

    public boolean hasSongs() {
        // True once at least one song has been loaded.
        return CollectionUtils.isCollectionNotEmpty(mSongs);
    }

    /**
     * Failure path for a request; it cancels the timeout and the poll, and moves the page back if
     * a request was in flight, so page 3 failing returns to 2 and the next scroll asks for 3
     * again.
     */
    public void onPlayError(int errorCode) {
        LogUtils.d(TAG, "onPlayError:errorType=" + errorCode);
        if (mHandler != null) {
            mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            mHandler.removeMessages(MSG_CHECK_FROZEN);
        }
        if (mIsFetchingData && mCurrentPage > 0) {
            mCurrentPage--;
        }
        mIsFetchingData = false;
        if (mNestedScrollLayout != null) {
            mNestedScrollLayout.setBottomOverScrollEnable(true);
        }
        // An error panel appears only on a first page with no songs while this view is visible;
        // otherwise the error is only logged.
        if (mCurrentPage == 0 && !CollectionUtils.isCollectionNotEmpty(mSongs) && getVisibility() == VISIBLE) {
            // Each code group picks a panel; two codes show nothing and any code not listed gets
            // the generic one.
            switch (errorCode) {
                case 8193:
                    // Panels are posted to the main thread because this callback may arrive on
                    // another thread.
                    MainThreadUtils.runOnMainThread(() -> showEmptyError());
                    break;
                case 0x3003:
                case 0x3004:
                case 0x3005:
                case 0x3006:
                    MainThreadUtils.runOnMainThread(() -> showNetworkError());
                    break;
                case 0x1007:
                    MainThreadUtils.runOnMainThread(() -> showLoginError());
                    break;
                case 0x1000:
                case 0x1099:
                    break;
                default:
                    MainThreadUtils.runOnMainThread(() -> showGenericError());
                    break;
            }
        } else {
            LogUtils.d(TAG, "onPlayError:branch");
        }
    }

    private void showEmptyError() {
        String title = getResources().getString(R.string.music_list_empty_title);
        String message = getResources().getString(R.string.music_list_error);
        showEmptyState(title, message);
    }

    private void showNetworkError() {
        String title = getResources().getString(R.string.music_list_error_title);
        String message = getResources().getString(R.string.music_list_network_error);
        showEmptyState(title, message);
    }

    private void showLoginError() {
        String title = getResources().getString(R.string.music_list_error_title);
        int accountType = mAccountType;
        // Account type 3 is shown with the app name for type 0 in the login message.
        if (accountType == 3) {
            accountType = 0;
        }
        String message = getResources().getString(
                R.string.music_list_login_error, AppInfoUtils.getMusicName(mContext, accountType));
        showEmptyState(title, message);
    }

    private void showGenericError() {
        String title = getResources().getString(R.string.music_list_error_title);
        String message = getResources().getString(R.string.music_list_error);
        showEmptyState(title, message);
    }

    public void setListener(ListEventListener listener) {
        mListener = listener;
    }

    public void onPause() {
        if (mSongAdapter != null) {
            mSongAdapter.onMusicInfoChanged();
        }
    }

    /**
     * Drops every pending message and the handler itself; null-checked paths then stop posting.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * requestSongs receives the list type and a zero-based page; answers are expected through
     * onSongsLoaded or onPlayError.
     */
    public interface ListEventListener {
        void requestSongs(int musicType, int page);

        void notifyItemAction(int position, int action);
    }

    /**
     * Runs on the main looper: 0 is the load timeout, 1 the debounced type update, 2 a full reset,
     * 3 ends row animation, 4 polls for a frozen package, 5 hides the empty panel.
     */
    private void dispatchMessage(Message msg) {
        if (msg == null) {
            return;
        }
        int what = msg.what;
        if (what == 0) {
            LogUtils.d(TAG, "message load error");
            if (mHandler != null) {
                // The timeout also stops the frozen poll before showing the network error.
                mHandler.removeMessages(MSG_CHECK_FROZEN);
            }
            showEmptyState(getResources().getString(R.string.music_list_error_title),
                    getResources().getString(R.string.music_list_network_error));
        } else if (what == 1) {
            if (mContentView != null) {
                mContentView.setBackgroundColor(Color.parseColor(mIsDarkMode ? "#1E1E1E" : "#FFFFFF"));
            }
            setLoadingVisibility(VISIBLE);
            if (mHandler != null) {
                mHandler.removeMessages(MSG_CHECK_FROZEN);
                // The poll starts immediately, alongside the new load.
                mHandler.sendEmptyMessage(MSG_CHECK_FROZEN);
            }
            refresh();
        } else if (what == 2) {
            // Resets page, songs, adapter, recycled views and listeners so the next load starts
            // from nothing.
            mCurrentPage = 0;
            if (mSongRecyclerView != null) {
                mSongRecyclerView.scrollToPosition(0);
            }
            mSongs.clear();
            if (mSongAdapter != null) {
                mSongAdapter.setHasMore(false);
                mSongAdapter.release();
            }
            if (mSongRecyclerView != null) {
                // Clearing the pool keeps old row holders from being reused by a new adapter.
                mSongRecyclerView.getRecycledViewPool().clear();
            }
            mIsFetchingData = false;
            if (mNestedScrollLayout != null) {
                mNestedScrollLayout.setBottomOverScrollEnable(true);
            }
            setLoadingAlpha(1.0f);
            setLoadingVisibility(VISIBLE);
            setEmptyVisibility(GONE);
            if (mSongRecyclerView != null) {
                mSongRecyclerView.clearOnScrollListeners();
                mSongRecyclerView.setAdapter(null);
            }
            // Also removes any pending timeout, poll or debounced update.
            mHandler.removeCallbacksAndMessages(null);
            if (mListContainer != null) {
                // With the container empty, setupSongList's child-count check inflates a fresh
                // list on the next load.
                mListContainer.removeAllViews();
            }
        } else if (what == 3) {
            mSongAdapter.setAnimateItems(false);
        } else if (what == 4) {
            checkFrozenPackage();
        } else if (what == 5) {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_HIDE_EMPTY);
            }
            setEmptyVisibility(GONE);
        }
    }

    public void updateAccountType(int accountType, String currentPkg) {
        // A repeated value is ignored; otherwise the new type is stored and the sizes recomputed.
        if (mAccountType == accountType) {
            return;
        }
        mAccountType = accountType;
        AppInfoUtils.getAppCircleIcon(mContext, mAccountType, null);
        updateLayoutSizes();
    }

    // Unfreezes the active player's package through hidden ActivityManager methods, or polls again.
    private void checkFrozenPackage() {
        LogUtils.d(TAG, "handleFrozenPackage");
        if (mHandler != null) {
            mHandler.removeMessages(MSG_CHECK_FROZEN);
        }
        // Account type 0 or an empty package ends the poll without scheduling another check.
        if (mAccountType == 0) {
            return;
        }
        String packageName = AppUtils.getActivePlayControlPkg(mContext.getApplicationContext());
        if (StringUtils.isEmpty(packageName)) {
            return;
        }
        try {
            Context appContext = mContext.getApplicationContext();
            ActivityManager am = (ActivityManager)
                    appContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                Class<?> cls = am.getClass();
                // Looked up by name on the manager's runtime class; if it is missing the poll
                // stops.
                Method isFrozenMethod = ReflectUtils.findMethod(cls, "isFrozenPackage", new Class[]{String.class});
                if (isFrozenMethod == null) {
                    return;
                }
                boolean isFrozen = (Boolean) ReflectUtils.invokeMethod(am, isFrozenMethod, packageName);
                LogUtils.d(TAG, "handleFrozenPackage:isFrozen=" + isFrozen + ",packageName=" + packageName);
                // A frozen package gets one unfreeze attempt and the poll stops; otherwise it
                // checks again in 2 s until a timeout, answer, error or reset removes the message.
                if (isFrozen) {
                    Method forceUnfreezeMethod = ReflectUtils.findMethod(cls, "forceUnfreezePackage",
                            new Class[]{String.class});
                    if (forceUnfreezeMethod != null) {
                        int result = (Integer) ReflectUtils.invokeMethod(am, forceUnfreezeMethod, packageName);
                        LogUtils.d(TAG, "handleFrozenPackage:forceUnfree=" + result + ",packageName=" + packageName);
                    }
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_FROZEN, 2000L);
                }
            }
        } catch (Exception e) {
            // Any reflection failure is logged and ends the poll.
            LogUtils.e(TAG, "handleFrozenPackage error, packageName=" + packageName + ",e=", e);
        }
    }

    /**
     * The view is passed as ref; dispatchToView runs the base handling first and forwards to the
     * view only when ref is non-null.
     */
    private static class FlipMusicHandler extends WeakHandler {
        FlipMusicHandler(FlipMusicListView ref, Looper looper) {
            super(ref, looper);
        }

        @Override
        protected void handleMessage(Message msg, Object ref) {
            dispatchToView(msg, (FlipMusicListView) ref);
        }

        protected void dispatchToView(Message msg, FlipMusicListView ref) {
            super.handleMessage(msg, ref);
            if (ref != null) {
                ref.dispatchMessage(msg);
            }
        }
    }

    /**
     * Null checks are needed because these views may not exist yet.
     */
    private void setLoadingVisibility(int visibility) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visibility);
        }
        if (mProgressText != null) {
            mProgressText.setVisibility(visibility);
        }
    }

    private void setLoadingAlpha(float alpha) {
        if (mProgressBar != null) {
            mProgressBar.setAlpha(alpha);
        }
        if (mProgressText != null) {
            mProgressText.setAlpha(alpha);
        }
    }

    private void setEmptyVisibility(int visibility) {
        // mEmptyView is looked up only in inflateEmptyView, so before the first empty state this
        // does nothing.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(visibility);
        }
    }

    private void setEmptyAlpha(float alpha) {
        if (mEmptyView != null) {
            mEmptyView.setAlpha(alpha);
        }
    }

    /**
     * After each scroll, if more pages exist and the last fully visible row is within the final
     * two, asks for the next page; for 30 songs that happens from position 28, and mIsFetchingData
     * stops repeat requests.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisible = mLayoutManager.findLastCompletelyVisibleItemPosition();
            if (mSongAdapter.isHasMore() && lastVisible >= mSongs.size() - 2) {
                loadNextPage();
            }
        }
    };

    public void setPageFrom(String pageFrom) {
        // Only stored here and returned by getPageFrom.
        mPageFrom = pageFrom;
    }

    public String getPageFrom() {
        return mPageFrom;
    }
}
