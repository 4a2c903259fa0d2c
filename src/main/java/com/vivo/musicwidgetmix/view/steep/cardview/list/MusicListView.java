/*
 * Shows the song list of the active player app as a paged, fast-scrollable list, with loading and
 * empty or error states in between. A call to setListType leads, 500 ms later, to a handler
 * message that shows the loading indicator, starts polling the player package, and refreshes. A
 * refresh asks the listener for page 0 through loadSongs and arms a 10-second timeout. The host
 * then answers with setData, which appends songs, or with onPlayError, which may show an error
 * state. Scrolling near the end requests the next page. The fields currentPage, fetching and songs
 * carry the paging state across these calls, and every delayed step runs through one handler on
 * the main looper.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.musicwidgetmix.AppResources;
import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.DrawableUtils;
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
import com.vivo.musicwidgetmix.view.steep.cardview.list.fastscroll.views.FastScrollerBarView;
import com.vivo.musicwidgetmix.view.steep.cardview.list.nested.view.NestedScrollLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MusicListView extends LinearLayout {
    /**
     * Message codes for the single handler; dispatchMessage switches on them. Because every
     * delayed step goes through that handler, removeMessages with one of these codes cancels that
     * step wherever it was scheduled.
     */
    private static final int MSG_LOADED_ERROR = 0;
    private static final int MSG_TIME_SWITCH_TYPE = 1;
    private static final int MSG_REFRESH_LIST_STATUS_REFRESH = 2;
    private static final int MSG_REFRESH_LIST_STATUS_KILL_PROCESS = 3;
    private static final int MSG_PACKAGE_FROZEN = 4;
    private static final int MSG_EMPTY_CANCEL = 5;

    /**
     * Load timeout in milliseconds (10,000). refresh posts MSG_LOADED_ERROR with this delay, and
     * applyList and onPlayError remove it, so a missing answer turns into the network-error empty
     * state after 10 s.
     */
    private static final int TIME_LOAD = 10 * 1000;
    /**
     * Delay after a non-empty result before MSG_EMPTY_CANCEL hides the empty layout, in case an
     * empty state was still fading in.
     */
    private static final int TIME_CHECK_EMPTY_CANCEL = 300;

    private MusicListListener listener;
    /**
     * The list type last passed to setListType. Values 1, 2 and 3 select the title icon, the
     * accessibility pane title and the title width. It is also forwarded to loadSongs and to the
     * adapter.
     */
    private int listType;
    /**
     * Starts false, so the first setDarkMode call always applies its colours, even when it passes
     * the default value false.
     */
    private boolean darkModeSet;

    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private boolean landscape;
    private ImageView backButton;
    private ImageView titleIcon;
    private ImageView appIcon;
    /**
     * Drawable chosen by setListType, and by setMusicType for type 3. updateLayout draws it tinted
     * into titleIcon.
     */
    private int titleIconRes;

    /**
     * Both flags are recomputed only in updateLayout. setListType picks titleIconRes before it
     * calls updateLayout, so that choice reads the largeScreen value left by the previous
     * updateLayout call.
     */
    private boolean largeScreen;
    private boolean foldScreen;

    private ProgressBar progressBar;
    private TextView loadingText;
    private LinearLayout emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyTitle;
    private TextView emptySubtitle;

    private WeakHandler handler;
    /**
     * The same list instance is handed to SongListAdapter when it is built. In this class it is
     * only cleared and appended to, never reassigned.
     */
    private List<MusicData.Song> songs = new ArrayList<>();
    /**
     * Zero-based page index sent to loadSongs. loadData raises it before a further page is
     * requested, onPlayError lowers it again for a failed later page, and refresh and the
     * refresh-status message reset it to 0.
     */
    private int currentPage;
    private int musicType;
    private String pageFrom;
    private SongListAdapter adapter;
    /**
     * True while a page request is outstanding, and loadData returns early while it is set.
     * Because onScrolled fires on every scroll frame, this guard stops repeated requests for the
     * same page. applyList, onPlayError, setListType and the refresh-status message clear it.
     */
    private boolean fetching = false;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // NO_POSITION (-1) is returned when no row is fully visible. With 20 songs, seeing
            // index 18 completely gives 18 >= 18, so the next page is requested before the last
            // row shows.
            int p = layoutManager.findLastCompletelyVisibleItemPosition();
            if (adapter.isHasMore()) {
                if (p >= songs.size() - 2) {
                    loadMore();
                }
            }
        }
    };
    private FastScrollRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View scrollerBackground;
    private View scrollerThumb;
    private RelativeLayout fakeScroller;
    private FastScrollerBarView fastScrollBar;
    private NestedScrollLayout scrollLayout;
    private int scrollOffsetX;
    private LinearLayout listContent;
    private PathInterpolator interpolator;
    private ValueAnimator loadingAnimator;
    private ValueAnimator emptyAnimator;
    private boolean darkMode;
    private boolean playing;

    /**
     * Hands the view to WeakHandler and sends every message back to the view's dispatchMessage,
     * but only when the object passed in is not null.
     */
    private static class ViewHandler extends WeakHandler {
        ViewHandler(MusicListView musicListView, Looper looper) {
            super(musicListView, looper);
        }

        @Override
        protected void handleMessage(Message msg, Object obj) {
            handleMessageInView(msg, (MusicListView) obj);
        }

        protected void handleMessageInView(Message msg, MusicListView musicListView) {
            super.handleMessage(msg, musicListView);
            if (musicListView != null) {
                musicListView.dispatchMessage(msg);
            }
        }
    }

    /**
     * Runs on the main looper the handler was created with, so every case may touch views
     * directly.
     */
    private void dispatchMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_LOADED_ERROR:
                LogUtils.d("MusicListView", "message load error");
                // Frozen-package polling stops here so it does not keep running behind the error
                // state.
                if (handler!=null)handler.removeMessages(MSG_PACKAGE_FROZEN);
                showEmpty(getResources().getString(R.string.music_list_error_title),
                        getResources().getString(R.string.music_list_network_error));
                break;
            // Runs 500 ms after setListType. It clears the background to black or white and shows
            // the loading indicator. It then restarts frozen-package polling at once, with remove
            // then send so only one polling chain exists, and loads page 0.
            case MSG_TIME_SWITCH_TYPE:
                if (rootView != null) {
                    rootView.setBackgroundColor(Color.parseColor(darkMode?"#000000":"#FFFFFF"));
                }
                setLoadingVisibility(VISIBLE);
                if (handler != null) {
                    handler.removeMessages(MSG_PACKAGE_FROZEN);
                    handler.sendEmptyMessage(MSG_PACKAGE_FROZEN);
                }
                refresh();
                break;
            case MSG_PACKAGE_FROZEN:
                handleFrozenPackage();
                break;
            // Tears the list down completely for reuse. It resets the paging state, drops recycled
            // rows, scroll listeners and the adapter, and cancels every pending handler message,
            // including timeouts, polling and a queued type switch. Emptying listContent makes
            // initListContent rebuild the adapter, layout manager and scroll listener on the next
            // result. Scrolling to 0 comes before songs.clear so the recycler is not left at an
            // offset past the new data.
            case MSG_REFRESH_LIST_STATUS_REFRESH:
                currentPage = 0;
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
                songs.clear();
                if (adapter != null) {
                    adapter.setHasMore(false);
                    adapter.release();
                }
                if (recyclerView != null) {
                    recyclerView.getRecycledViewPool().clear();
                }
                fetching = false;
                if (scrollLayout != null) {
                    scrollLayout.setBottomOverScrollEnable(true);
                }
                setLoadingAlpha(1f);
                setLoadingVisibility(VISIBLE);
                setEmptyVisibility(GONE);
                if (recyclerView != null) {
                    recyclerView.clearOnScrollListeners();
                    recyclerView.reset();
                    recyclerView.setAdapter(null);
                }
                handler.removeCallbacksAndMessages(null);
                titleIcon.setImageDrawable(null);
                if (listContent != null) {
                    listContent.removeAllViews();
                }
                break;
            // Hides the empty layout once a non-empty result has arrived. See
            // TIME_CHECK_EMPTY_CANCEL.
            case MSG_EMPTY_CANCEL:
                if (handler != null) {
                    handler.removeMessages(MSG_EMPTY_CANCEL);
                }
                setEmptyVisibility(GONE);
                break;
            // Posted 300 ms after each appendSongs. It switches item animation off again after the
            // newly appended rows have had time to animate.
            case MSG_REFRESH_LIST_STATUS_KILL_PROCESS:
                adapter.setAnimateItems(false);
                break;
        }
    }

    public MusicListView(Context context) {
        this(context, null);
    }

    public MusicListView(Context context, AttributeSet attrs) {
        // The superclass gets a density context, and the field gets another one built from the
        // same argument. The field is what inflation, icon and label lookups, styled attributes
        // and the handler's main looper use.
        super(DisplayUtils.createDensityContext(context), attrs);
        this.context = DisplayUtils.createDensityContext(context);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        // The handler is created once. release later sets it to null, and nothing here recreates
        // it.
        if (this.handler == null) {
            this.handler = new ViewHandler(this, this.context.getMainLooper());
        }

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (attrs != null) {
            // Only styleable index 0 is read, as the landscape flag. Without attributes the view
            // stays in portrait.
            TypedArray a = this.context.obtainStyledAttributes(attrs, AppResources.Styleable.MusicListView);
            this.landscape = a.getBoolean(0, false);
            a.recycle();
        }

        if (this.landscape) {
            // Inflating with this as the root attaches the layout to this view and returns this,
            // so rootView is the view itself.
            this.rootView = this.inflater.inflate(R.layout.music_card_view_songlist_land, this);
        } else {
            this.rootView = this.inflater.inflate(R.layout.music_card_view_songlist, this);
        }

        this.loadingText = rootView.findViewById(R.id.tv_progress);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
        // Vendor-specific progress style, only present on some system builds
        try {
            this.progressBar.getClass().getDeclaredMethod("setVigourStyle", boolean.class).invoke(this.progressBar, true);
        } catch (Exception e) {
        }

        this.backButton = rootView.findViewById(R.id.iv_back);
        this.backButton.setOnClickListener(v -> {
            onBackClick(v);
        });

        this.titleIcon = rootView.findViewById(R.id.iv_title);
        this.titleIcon.setOnClickListener(v -> {
            onTitleClick(v);
        });
        this.appIcon = rootView.findViewById(R.id.iv_app);
        this.appIcon.setOnClickListener(v -> {
            onAppClick(v);
        });
        // musicType and the package string of the active player are read once here. setMusicType
        // replaces them later when the player changes.
        musicType = AppUtils.getPlayControlType(context);
        String pageName = AppUtils.getActivePlayControlPkg(context);
        Bitmap icon = AppInfoUtils.getAppCircleIcon(this.context, musicType, pageName);
        if (icon != null) {
            this.appIcon.setImageBitmap(icon);
        }
        String appName;
        // Picks the content description for appIcon from musicType. Types without a case use the
        // app label of the package. setMusicType holds the same table, so a new type must be added
        // to both.
        switch (musicType) {
            case 6:
                appName = getResources().getString(R.string.text_description_netease_music);
                break;
            case 1:
                appName = getResources().getString(R.string.text_description_qq_music);
                break;
            case 0:
                appName = getResources().getString(R.string.text_description_i_music);
                break;
            case 5:
                appName = getResources().getString(R.string.text_description_kugou_music);
                break;
            case 11:
                appName = getResources().getString(R.string.text_description_kugou_lite);
                break;
            case 12:
                appName = getResources().getString(R.string.text_description_kugou_elder);
                break;
            case 4:
                appName = getResources().getString(R.string.text_description_ximalaya_music);
                break;
            case 3:
                appName = getResources().getString(R.string.text_description_local_music);
                break;
            case 8:
                appName = getResources().getString(R.string.text_description_lazypeople_music);
                break;
            case 9:
                appName = getResources().getString(R.string.text_description_kuwo);
                break;
            case 10:
                appName = getResources().getString(R.string.text_description_migu);
                break;
            case 13:
                appName = getResources().getString(R.string.text_description_xiaoyuzhou);
                break;
            case 14:
                appName = getResources().getString(R.string.text_description_qtradio);
                break;
            case 15:
                appName = getResources().getString(R.string.text_description_lizhifm);
                break;
            case 16:
                appName = getResources().getString(R.string.text_description_qishui);
                break;
            case 17:
                appName = getResources().getString(R.string.text_description_hyby);
                break;
            case 18:
                appName = getResources().getString(R.string.text_description_moo);
                break;
            case 19:
                appName = getResources().getString(R.string.fanqie_app_name);
                break;
            case 20:
                appName = getResources().getString(R.string.fanqie_music_name);
                break;
            case 21:
                appName = getResources().getString(R.string.apple_music_name);
                break;
            default:
                appName = AppInfoUtils.getAppLabel(this.context, pageName);
                break;
        }
        this.appIcon.setContentDescription(appName);
    }


    private void onBackClick(View v) {
        if (this.listener != null) {
            this.listener.onBackClick();
        }
    }

    /**
     * Jumps to the top only when there are songs, so an empty or torn-down list is left alone.
     */
    private void onTitleClick(View v) {
        if (recyclerView != null) {
            if (!CollectionUtils.isCollectionEmpty(songs)) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * The panel key sent to the listener depends only on the orientation chosen at inflation.
     */
    private void onAppClick(View v) {
        if (this.listener != null) {
            if (this.landscape) {
                this.listener.onPanelClick("music_panel_land");
            } else {
                this.listener.onPanelClick("music_panel");
            }
        }
    }

    /**
     * Fixes the fake scroller's track at 6 dp wide and its thumb at 6 by 90 dp, then colours them
     * for the current darkMode. setDarkMode recolours them later.
     */
    private void initScroller() {
        fakeScroller = this.listContent.findViewById(R.id.layout_fake_scroller);
        scrollerBackground = this.listContent.findViewById(R.id.view_scroller_bg);
        scrollerThumb = this.listContent.findViewById(R.id.view_scroller_thumb);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollerBackground.getLayoutParams();
        params.width = DisplayUtils.dp2px(6f);
        scrollerBackground.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) scrollerThumb.getLayoutParams();
        params.width = DisplayUtils.dp2px(6f);
        params.height = DisplayUtils.dp2px(90f);
        scrollerThumb.setLayoutParams(params);

        scrollerBackground.setBackgroundColor(getResources().getColor(darkMode ? R.color.color_fastscroll_track_black : R.color.color_fastscroll_track_white, null));
        scrollerThumb.setBackgroundColor(getResources().getColor(darkMode ? R.color.color_fastscroll_thumb_black : R.color.color_fastscroll_thumb_white, null));
    }

    /**
     * Builds the list content lazily. The child-count test lets the refresh-status message, which
     * removes every child, force a full rebuild with a new recycler, layout manager and adapter on
     * the next showList.
     */
    private void initListContent() {
        if (this.listContent == null) {
            this.listContent = rootView.findViewById(R.id.layout_list_content);
        }
        if (this.listContent.getChildCount() == 0) {
            this.listContent.removeAllViews();
            this.inflater.inflate(this.landscape ? R.layout.music_card_layout_list_content_land : R.layout.music_card_layout_list_content, this.listContent);
            initScroller();
            this.scrollLayout = this.listContent.findViewById(R.id.layout_songs);
            this.fastScrollBar = this.listContent.findViewById(R.id.fastBarView);
            // Lets a drag pull the list up to three row heights past either edge. For example, a
            // 60 px row height allows 180 px.
            int pullY = getResources().getDimensionPixelOffset(R.dimen.steep_music_list_item_height) * 3;
            this.scrollLayout.setUserMaxPullDownDistance(pullY);
            this.scrollLayout.setUserMaxPullUpDistance(pullY);
            this.scrollLayout.setTopOverScrollEnable(true);
            this.scrollLayout.setBottomOverScrollEnable(true);
            this.recyclerView = this.listContent.findViewById(R.id.rv_song);
            this.recyclerView.setHasFixedSize(true);
            // Keeps seven off-screen rows bound in the recycler's cache before they return to the
            // shared pool.
            this.recyclerView.setItemViewCacheSize(7);
            this.fastScrollBar.setRecyclerView(recyclerView);
            // scrollOffsetX comes from updateLayout. It is passed only here, so later layout
            // changes reach the bar only after the next rebuild.
            this.fastScrollBar.setOffsetX(this.scrollOffsetX);
            this.layoutManager = new LinearLayoutManager(this.context);
            this.layoutManager.setOrientation(RecyclerView.VERTICAL);
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.fastScrollBar.setTrackColor(getResources().getColor(darkMode ? R.color.color_fastscroll_track_black : R.color.color_fastscroll_track_white, null));
            this.fastScrollBar.setThumbColor(getResources().getColor(darkMode ? R.color.color_fastscroll_thumb_black : R.color.color_fastscroll_thumb_white, null));
            // The adapter gets the shared songs list and the darkMode, playing and musicType
            // values current at build time. Later changes reach it through setDarkMode,
            // onPlayStateChanged and the refresh cycle.
            this.adapter = new SongListAdapter(this.context, this.songs, darkMode, 1, landscape, false);
            this.adapter.setRecyclerView(this.recyclerView);
            adapter.setListType(listType, false);
            adapter.setPlaying(playing);
            adapter.setDisplayMode(musicType);
            // The second value from the adapter reaches the listener's onSongClick as its id
            // argument, unchanged.
            adapter.setOnPlayListener((position, play) -> {
                onItemClick(position, play);
            });
            this.recyclerView.setAdapter(adapter);
            this.recyclerView.addOnScrollListener(scrollListener);
        }
    }

    private void onItemClick(int position, int id) {
        if (this.listener != null) {
            this.listener.onSongClick(position, id);
        }
    }

    /**
     * Returns early only when the value is unchanged and a call has already been applied. The
     * empty-state views coloured in initEmptyView are not recoloured here.
     */
    public void setDarkMode(boolean darkMode) {
        if (this.darkMode == darkMode && darkModeSet) {
            return;
        }
        darkModeSet = true;
        this.darkMode = darkMode;
        if (this.rootView != null) {
            this.rootView.setBackgroundColor(getResources().getColor(DisplayUtils.getBackgroundColorRes(darkMode), null));
        }
        updateLayout();
        if (this.adapter != null) {
            this.adapter.setDarkMode(darkMode);
        }
        if (scrollerBackground != null) {
            scrollerBackground.setBackgroundColor(getResources().getColor(darkMode ? R.color.color_fastscroll_track_black : R.color.color_fastscroll_track_white, null));
        }
        if (scrollerThumb != null) {
            scrollerThumb.setBackgroundColor(getResources().getColor(darkMode ? R.color.color_fastscroll_thumb_black : R.color.color_fastscroll_thumb_white, null));
        }
        if (fastScrollBar != null) {
            fastScrollBar.setTrackColor(getResources().getColor(darkMode ? R.color.color_fastscroll_track_black : R.color.color_fastscroll_track_white, null));
            fastScrollBar.setThumbColor(getResources().getColor(darkMode ? R.color.color_fastscroll_thumb_black : R.color.color_fastscroll_thumb_white, null));
        }
    }

    /**
     * Assigns darkMode directly, without setDarkMode, so the adapter and scroller colours are not
     * updated here. Clearing fetching lets the new type's first request through even if an older
     * one never answered.
     */
    public void setListType(int listType, boolean darkMode) {
        this.fetching = false;
        this.darkMode = darkMode;
        this.listType = listType;

        DrawableUtils.setVectorImageTint(this.context, Color.parseColor("#E05160"), R.drawable.ic_list_back, this.backButton);

        // Type 1 and type 3 get their own icons, and type 3 splits again on musicType 3. Any other
        // value falls to the favourites icon. Each branch uses a _land variant only when landscape
        // and largeScreen are both set.
        if (this.listType == 1) {
            titleIconRes = landscape && largeScreen ? R.drawable.ic_listtitle_current_land : R.drawable.ic_listtitle_current;
        } else if (this.listType == 3) {
            if (musicType == 3) {
                titleIconRes = landscape && largeScreen ? R.drawable.ic_listtitle_local1_land : R.drawable.ic_listtitle_local1;
            } else {
                titleIconRes = landscape && largeScreen ? R.drawable.ic_listtitle_local_land : R.drawable.ic_listtitle_local;
            }
        } else {
            titleIconRes = landscape && largeScreen ? R.drawable.ic_listtitle_fav_land : R.drawable.ic_listtitle_fav;
        }

        // Types other than 1, 2 and 3 leave the back button's pane title as it was.
        switch (this.listType) {
            case 1:
                this.backButton.setAccessibilityPaneTitle(getResources().getString(R.string.text_description_list_current));
                break;
            case 2:
                this.backButton.setAccessibilityPaneTitle(getResources().getString(R.string.text_description_list_favorite));
                break;
            case 3:
                if (musicType == 3) {
                    this.backButton.setAccessibilityPaneTitle(getResources().getString(R.string.text_description_list_local_app));
                } else {
                    this.backButton.setAccessibilityPaneTitle(getResources().getString(R.string.text_description_list_local));
                }
                break;
        }

        updateLayout();

        // Replacing any pending switch message makes rapid calls collapse into a single refresh,
        // 500 ms after the last call.
        if (this.handler != null) {
            if (this.handler.hasMessages(MSG_TIME_SWITCH_TYPE)) {
                handler.removeMessages(MSG_TIME_SWITCH_TYPE);
            }
            handler.sendEmptyMessageDelayed(MSG_TIME_SWITCH_TYPE, 500);
        }
    }

    /**
     * Only stored here. It is read when initListContent builds a new adapter, so it affects only
     * the next list build.
     */
    public void setPlayingState(boolean play) {
        playing = play;
    }

    /**
     * The play state becomes a boolean for the adapter. Values of 2 or more count as true, so 1
     * gives false and 3 gives true.
     */
    public void onPlayStateChanged(int playState) {
        LogUtils.d("MusicListView", "onPlayStateChanged== "+playState);
        if (adapter != null) {
            adapter.onPlayStateChanged(playState >= 2);
        }
    }

    /**
     * Sizes and places the title icon and the app icon, then retints the title. With largeScreen
     * false, the title is 84 by 84 dp. With largeScreen true, listType 3 and musicType 5, it is
     * 154 dp wide and 70 dp high.
     */
    private void updateLayout() {
        largeScreen = MainApplication.getInstance().isEnglish();
        foldScreen = MainApplication.getInstance().isHkOrTw();

        int backIconSize = DisplayUtils.dp2px(84f);
        int titleHeight = DisplayUtils.dp2px(84f);
        int rightMargin = DisplayUtils.dp2px(0f);
        if (largeScreen) {
            rightMargin = DisplayUtils.dp2px(2f);
            titleHeight = DisplayUtils.dp2px(70f);
            if (this.listType == 1) {
                backIconSize = DisplayUtils.dp2px(122f);
            } else if (this.listType == 3) {
                if (musicType == 3) {
                    backIconSize = DisplayUtils.dp2px(122f);
                } else {
                    backIconSize = DisplayUtils.dp2px(154f);
                }
            } else {
                backIconSize = DisplayUtils.dp2px(148f);
            }
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.titleIcon.getLayoutParams();
        params.width = backIconSize;
        params.height = titleHeight;
        // Margins change only in landscape. In portrait, and for leftMargin in plain landscape,
        // the existing layout values stay.
        if (landscape) {
            if (largeScreen) {
                params.leftMargin = DisplayUtils.dp2px(34f);
                params.topMargin = DisplayUtils.dp2px(8f);
            } else if (foldScreen) {
                params.leftMargin = DisplayUtils.dp2px(34f);
                params.topMargin = DisplayUtils.dp2px(9f);
            } else {
                params.topMargin = DisplayUtils.dp2px(9f);
            }
        }
        this.titleIcon.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) this.appIcon.getLayoutParams();
        params.rightMargin = rightMargin;
        if (landscape) {
            if (largeScreen) {
                params.topMargin = DisplayUtils.dp2px(143.5f);
            } else if (foldScreen) {
                params.topMargin = DisplayUtils.dp2px(129f);
            } else {
                params.topMargin = DisplayUtils.dp2px(129f);
            }
        }
        this.appIcon.setLayoutParams(params);

        // Tinting here on every call is what recolours the title after a dark-mode or list-type
        // change.
        DrawableUtils.setVectorImageTint(this.context, Color.parseColor(darkMode?"#FFFFFF":"#1A1A1A"), this.titleIconRes, this.titleIcon);

        if (landscape) {
            // The horizontal offset for the fast-scroll bar is the panel dimension minus the title
            // block, plus 21 dp. At 1 px per dp, a 400 px panel, an 84 px title and a 20 px start
            // margin give 400 - 114 + 21 = 307.
            int bikeWidth = backIconSize + (int)getResources().getDimension(R.dimen.steep_music_list_back_margin_start_land) + DisplayUtils.dp2px(10f);
            int panelWidth = (int)getResources().getDimension(R.dimen.steep_music_panel_height);
            scrollOffsetX = panelWidth - bikeWidth + DisplayUtils.dp2px(21f);
        }
    }

    /**
     * Starts page 0 from scratch. It clears the songs, asks for page 0 without raising
     * currentPage, and arms the load timeout. If a request is still marked as fetching, loadData
     * skips the call but the timeout is still armed.
     */
    private void refresh() {
        LogUtils.d("MusicListView", "refresh");
        currentPage = 0;
        songs.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadData(false);
        if (handler != null) {
            handler.removeMessages(MSG_LOADED_ERROR);
            handler.sendEmptyMessageDelayed(MSG_LOADED_ERROR, TIME_LOAD);
        }

        // After 100 ms, a hover-enter accessibility event on the back button gives it
        // accessibility focus once the new list starts loading.
        backButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                backButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            }
        }, 100L);
    }

    private void loadMore() {
        loadData(true);
    }

    /**
     * A true argument raises currentPage before the request, so a load-more asks for the next
     * page. A false argument asks again for the current page, which refresh has set to 0.
     */
    private void loadData(boolean islaod) {
        LogUtils.d("MusicListView", "loadData:mCurrentPage=" + currentPage);
        if (fetching) {
            LogUtils.d("MusicListView", "loadData:fetching");
            return;
        }
        if (islaod) {
            currentPage++;
        }
        fetching = true;
        if (this.listener != null) {
            this.listener.loadSongs(listType, currentPage);
        }
    }

    /**
     * Schedules the full teardown 500 ms later and cancels a pending type switch and polling. When
     * the teardown runs, it drops every handler message still queued, including a switch posted
     * after this call.
     */
    public void reset() {
        if (this.handler != null) {
            if (this.handler.hasMessages(MSG_TIME_SWITCH_TYPE)) {
                handler.removeMessages(MSG_TIME_SWITCH_TYPE);
            }
            if (this.handler.hasMessages(MSG_REFRESH_LIST_STATUS_REFRESH)) {
                handler.removeMessages(MSG_REFRESH_LIST_STATUS_REFRESH);
            }
            handler.sendEmptyMessageDelayed(MSG_REFRESH_LIST_STATUS_REFRESH, 500);
            if (this.handler.hasMessages(MSG_PACKAGE_FROZEN)) {
                handler.removeMessages(MSG_PACKAGE_FROZEN);
            }
        }
        backButton.setImageDrawable(null);
        if (emptyIcon != null)
            emptyIcon.setImageDrawable(null);
        // Removing the empty layout's children makes initEmptyView inflate it again, with colours
        // for the darkMode current at that time.
        if (emptyLayout != null)
            emptyLayout.removeAllViews();
    }

    /**
     * Applies the result on the main thread through MainThreadUtils. Later pages wait 500 ms, and
     * page 0 is posted with no delay.
     */
    public void setData(MusicData.MusicList musicList) {
        MainThreadUtils.runOnMainThreadDelayed(() -> {
            applyList(musicList);
        }, currentPage > 0 ? 500 : 0);
    }

    /**
     * Cancels the timeout and polling first. An empty or null page 0 shows the empty state. An
     * empty later page only makes sure the list is visible and stops paging. fetching is cleared
     * on every path, so the next page can be requested.
     */
    private void applyList(MusicData.MusicList musicList) {
        if (handler != null) {
            handler.removeMessages(MSG_LOADED_ERROR);
            handler.removeMessages(MSG_PACKAGE_FROZEN);
        }
        if (musicList == null || CollectionUtils.isCollectionEmpty(musicList.getSongList())) {
            if (currentPage == 0) {
                showEmpty(getResources().getString(R.string.music_list_empty_title), "");
            } else {
                setLoadingVisibility(GONE);
                setEmptyVisibility(GONE);
                if (recyclerView != null)
                    recyclerView.setVisibility(VISIBLE);
                if (fastScrollBar != null)
                    fastScrollBar.setVisibility(VISIBLE);
            }
            if (adapter != null) {
                adapter.setHasMore(false);
            }
            if (scrollLayout != null) {
                scrollLayout.setBottomOverScrollEnable(true);
            }
        } else {
            // A non-empty result schedules the empty layout to be hidden 300 ms later, then shows
            // the list.
            if (handler != null) {
                handler.removeMessages(MSG_EMPTY_CANCEL);
                handler.sendEmptyMessageDelayed(MSG_EMPTY_CANCEL, TIME_CHECK_EMPTY_CANCEL);
            }
            showList(musicList);
        }
        fetching = false;
    }

    /**
     * Page 0 starts the 200 ms fade-out of the loading indicator, and its songs are appended 117
     * ms into that fade. Later pages are appended on the next main-thread turn.
     */
    private void showList(MusicData.MusicList musicList) {
        initListContent();
        if (currentPage == 0) {
            showLoadingAnimation();
        }
        MainThreadUtils.runOnMainThreadDelayed(() -> {
            appendSongs(musicList);
        }, currentPage > 0 ? 0 : 117);
    }

    private void appendSongs(MusicData.MusicList musicList) {
        adapter.setStaggerAnimation(currentPage == 0);
        // Marks the last index held before appending. With 20 songs, a second page of 20 gives 19
        // here and 40 songs afterwards.
        adapter.setLastAnimatedPosition(songs == null ? -1 : songs.size() - 1);
        songs.addAll(musicList.getSongList());
        recyclerView.setVisibility(VISIBLE);
        // Only on the first page of list type 1 does the list look for the current song. It uses
        // the first match from SongMatchUtils, and position stays 0 when none matches.
        if (listType == 1 && currentPage == 0) {
            int position = 0;
            for (MusicData.Song song : songs) {
                if (song != null && SongMatchUtils.isCurrentSong(song, musicType)) {
                    position = songs.indexOf(song);
                    break;
                }
            }
            // Keep two songs above the current one visible
            if (position >= LandscapeUtils.getColumnCount(landscape)) {
                // When the current song is at or beyond getColumnCount(landscape), the list
                // scrolls two rows above it, never below index 0. A match at index 10 scrolls to
                // 8.
                if (position >= 2) {
                    position = position - 2;
                } else {
                    position = 0;
                }
                try {
                    // The index is clamped to the last song, and a failed scroll is only logged,
                    // so the songs still show.
                    recyclerView.scrollToPosition(position >= songs.size() ? songs.size() - 1 : position);
                } catch (Exception e) {
                    LogUtils.d("MusicListView", "scrollToPosition error:", e);
                }
            }
        }
        adapter.setAnimateItems(true);
        adapter.setHasMore(musicList.isHasMore());
        // Bottom overscroll is allowed only when the host reports no further page. While more
        // pages exist, reaching the end triggers loading instead.
        scrollLayout.setBottomOverScrollEnable(!musicList.isHasMore());

        // Only page 0 fades in a scroller, and it is chosen from the total song count at that
        // moment.
        if (currentPage == 0) {
            revealList(songs.size());
        }
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH_LIST_STATUS_KILL_PROCESS);
            handler.sendEmptyMessageDelayed(MSG_REFRESH_LIST_STATUS_KILL_PROCESS, 300);
        }
    }

    /**
     * Fades the loading indicator from 1 to 0 over 200 ms. It ends hidden whether the fade
     * completes or is cancelled. Each call builds a new animator and stores it in loadingAnimator.
     */
    private void showLoadingAnimation() {
        if (interpolator == null) {
            // A cubic curve with control points (0.33, 0) and (0.19, 1). clearAnimators sets it to
            // null, so it is rebuilt on the next animation.
            interpolator = new PathInterpolator(0.33f, 0, 0.19f, 1f);
        }
        loadingAnimator = ValueAnimator.ofFloat(1f, 0);
        loadingAnimator.setDuration(200);
        loadingAnimator.setInterpolator(interpolator);
        loadingAnimator.addUpdateListener(anim -> {
            onLoadingFadeUpdate(anim);
        });
        loadingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setLoadingAlpha(1f);
                setLoadingVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setLoadingAlpha(0f);
                setLoadingVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setLoadingAlpha(0f);
                setLoadingVisibility(GONE);
            }
        });
        loadingAnimator.start();
    }

    private void onLoadingFadeUpdate(ValueAnimator animation) {
        setLoadingAlpha((float)animation.getAnimatedValue());
    }

    /**
     * Inflates the empty layout once, or again after reset has removed its children. Its icon and
     * text colours are fixed for the darkMode current at inflation.
     */
    private void initEmptyView() {
        if (emptyLayout == null) {
            emptyLayout = rootView.findViewById(R.id.layout_empty);
        }
        if (emptyLayout.getChildCount() == 0) {
            emptyLayout.removeAllViews();
            this.inflater.inflate(R.layout.music_card_layout_list_empty, this.emptyLayout);
            emptyIcon = emptyLayout.findViewById(R.id.iv_empty);
            emptyTitle = emptyLayout.findViewById(R.id.tv_empty_title);
            TextViewUtils.setHanyiVarTypeface(emptyTitle, 65);
            emptySubtitle = emptyLayout.findViewById(R.id.tv_empty_subtitle);
            TextViewUtils.setHanyiVarTypeface(emptySubtitle, 65);
            DrawableUtils.setVectorImageTint(context, Color.parseColor(darkMode?"#424242":"#BFBFBF"), R.drawable.ic_list_empty, emptyIcon);
            emptyTitle.setTextColor(Color.parseColor(darkMode?"#424242":"#BFBFBF"));
            emptySubtitle.setTextColor(Color.parseColor(darkMode?"#2E2E2E":"#E6E6E6"));
        }
    }

    /**
     * Crossfades from loading to the empty state. The loading fade runs from 0 to 200 ms and hides
     * the list and both scrollers as it starts. The empty fade runs from 167 ms to 367 ms, so the
     * two overlap by 33 ms.
     */
    private void showEmpty(String title, String subtitle) {
        initEmptyView();
        if (emptyTitle != null)
            emptyTitle.setText(title);
        if (emptySubtitle != null)
            emptySubtitle.setText(subtitle);
        if (interpolator == null) {
            interpolator = new PathInterpolator(0.33f, 0, 0.19f, 1f);
        }

        loadingAnimator = ValueAnimator.ofFloat(1f, 0);
        loadingAnimator.setDuration(200);
        loadingAnimator.setInterpolator(interpolator);
        loadingAnimator.addUpdateListener(anim -> {
            onLoadingSwapUpdate(anim);
        });
        loadingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setLoadingAlpha(1f);
                setLoadingVisibility(VISIBLE);
                if (recyclerView != null)
                    recyclerView.setVisibility(GONE);
                if (fastScrollBar != null)
                    fastScrollBar.setVisibility(GONE);
                if (fakeScroller != null)
                    fakeScroller.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setLoadingAlpha(0f);
                setLoadingVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setLoadingAlpha(0f);
                setLoadingVisibility(GONE);
            }
        });

        emptyAnimator = ValueAnimator.ofFloat(0, 1f);
        emptyAnimator.setDuration(200);
        emptyAnimator.setStartDelay(167);
        emptyAnimator.setInterpolator(interpolator);
        emptyAnimator.addUpdateListener(anim -> {
            onEmptyFadeUpdate(anim);
        });
        emptyAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setEmptyAlpha(0f);
                setEmptyVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setEmptyAlpha(1f);
                setEmptyVisibility(VISIBLE);
                // By 367 ms the 200 ms loading fade has finished, so clearAnimators only drops the
                // references here.
                clearAnimators();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setEmptyAlpha(1f);
                setEmptyVisibility(VISIBLE);
            }
        });

        loadingAnimator.start();
        emptyAnimator.start();
    }

    private void onLoadingSwapUpdate(ValueAnimator animation) {
        setLoadingAlpha((float)animation.getAnimatedValue());
    }

    private void onEmptyFadeUpdate(ValueAnimator animation) {
        setEmptyAlpha((float)animation.getAnimatedValue());
    }

    /**
     * Fades one scroller in over 500 ms. The real fast-scroll bar is used when the song count
     * exceeds getColumnCount(landscape), and the fake scroller when it does not. Both views exist
     * because showList runs initListContent first.
     */
    private void revealList(int listAllCount) {
        if (interpolator == null) {
            interpolator = new PathInterpolator(0.33f, 0, 0.19f, 1f);
        }
        emptyAnimator = ValueAnimator.ofFloat(0, 1f);
        emptyAnimator.setDuration(500);
        emptyAnimator.setInterpolator(interpolator);
        emptyAnimator.addUpdateListener(anim -> {
            onRevealUpdate(listAllCount, anim);
        });
        emptyAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // listAllCount is captured when the animation is created. The choice is made the
                // same way at start, update, end and cancel, so the same view is faded throughout.
                if (listAllCount > LandscapeUtils.getColumnCount(landscape)) {
                    fastScrollBar.setAlpha(0f);
                    fastScrollBar.setVisibility(VISIBLE);
                    fakeScroller.setVisibility(GONE);
                } else {
                    fakeScroller.setAlpha(0f);
                    fastScrollBar.setVisibility(GONE);
                    fakeScroller.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listAllCount > LandscapeUtils.getColumnCount(landscape)) {
                    fastScrollBar.setAlpha(1f);
                    fastScrollBar.setVisibility(VISIBLE);
                } else {
                    fakeScroller.setAlpha(1f);
                    fakeScroller.setVisibility(VISIBLE);
                }
                clearAnimators();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listAllCount > LandscapeUtils.getColumnCount(landscape)) {
                    fastScrollBar.setAlpha(1f);
                    fastScrollBar.setVisibility(VISIBLE);
                } else {
                    fakeScroller.setAlpha(1f);
                    fakeScroller.setVisibility(VISIBLE);
                }
            }
        });
        emptyAnimator.start();
    }

    /**
     * Applies the animated alpha, from 0 to 1, to whichever scroller revealList chose for this
     * count.
     */
    private void onRevealUpdate(int listAllCount, ValueAnimator animation) {
        float alpha = (float)animation.getAnimatedValue();
        if (listAllCount > LandscapeUtils.getColumnCount(landscape)) {
            fastScrollBar.setAlpha(alpha);
        } else {
            fakeScroller.setAlpha(alpha);
        }
    }

    /**
     * Cancels any running animator, which runs its onAnimationCancel listener and sets the final
     * alpha and visibility. It then drops both animators and the interpolator.
     */
    private void clearAnimators() {
        if (loadingAnimator != null && loadingAnimator.isRunning()) {
            loadingAnimator.cancel();
        }
        loadingAnimator = null;
        if (emptyAnimator != null && emptyAnimator.isRunning()) {
            emptyAnimator.cancel();
        }
        emptyAnimator = null;
        interpolator = null;
    }

    public int getListType() {
        return listType;
    }

    public boolean hasSongs() {
        return CollectionUtils.isCollectionNotEmpty(songs);
    }

    /**
     * Stops the load timeout and polling first, so the timeout does not show a second error after
     * this one.
     */
    public void onPlayError(int errorCode) {
        LogUtils.d("MusicListView", "onPlayError:errorType="+errorCode);
        if (handler != null) {
            handler.removeMessages(MSG_LOADED_ERROR);
            handler.removeMessages(MSG_PACKAGE_FROZEN);
        }
        // A failed later page steps currentPage back. If page 3 was requested, it returns to 2, so
        // the next loadMore asks for 3 again.
        if (fetching && currentPage > 0) {
            currentPage--;
        }
        fetching = false;
        if (scrollLayout != null) {
            scrollLayout.setBottomOverScrollEnable(true);
        }
        // Errors are shown only for a first-page load that has produced no songs while this view
        // is visible. In all other cases the error only ends fetching, steps back a pending later
        // page so it is requested again, and re-enables bottom overscroll.
        if (currentPage != 0 || CollectionUtils.isCollectionNotEmpty(songs) || getVisibility() != VISIBLE) {
            LogUtils.d("MusicListView", "onPlayError:branch");
            return;
        }
        // Each error code maps to one empty-state text, posted to the main thread. Codes 4096 and
        // 4249 show nothing.
        if (errorCode == 8193) {
            MainThreadUtils.runOnMainThread(() -> {
                showEmptyError();
            });
        } else if (errorCode == 12291 || errorCode == 12292 || errorCode == 12293 || errorCode == 12294) {
            MainThreadUtils.runOnMainThread(() -> {
                showNetworkError();
            });
        } else if (errorCode == 4103) {
            MainThreadUtils.runOnMainThread(() -> {
                showLoginError();
            });
        } else if (errorCode != 4096 && errorCode != 4249) {
            MainThreadUtils.runOnMainThread(() -> {
                showGenericError();
            });
        }
    }

    private void showEmptyError() {
        showEmpty(getResources().getString(R.string.music_list_empty_title), getResources().getString(R.string.music_list_error));
    }

    private void showNetworkError() {
        showEmpty(getResources().getString(R.string.music_list_error_title), getResources().getString(R.string.music_list_network_error));
    }

    /**
     * The name lookup for the login message uses type 0 in place of musicType 3.
     */
    private void showLoginError() {
        int type = musicType == 3 ? 0 : musicType;
        showEmpty(getResources().getString(R.string.music_list_error_title), getResources().getString(R.string.music_list_login_error, AppInfoUtils.getMusicName(context, type)));
    }

    private void showGenericError() {
        showEmpty(getResources().getString(R.string.music_list_error_title), getResources().getString(R.string.music_list_error));
    }

    public void setListener(MusicListView.MusicListListener listener) {
        this.listener = listener;
    }

    public void pauseList() {
        if (adapter != null) {
            adapter.onMusicInfoChanged();
        }
    }

    /**
     * After this, setListType and reset schedule nothing, so no further loads or teardowns start
     * through the handler.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Does nothing when the type is unchanged. Otherwise it updates the app icon and description
     * with the same table as initViews. It reselects the title icon only for list type 3, then
     * relays out, and the loaded songs are kept.
     */
    public void setMusicType(int type, String name) {
        if (musicType == type) {
            return;
        }
        musicType = type;
        Bitmap icon = AppInfoUtils.getAppCircleIcon(this.context, musicType, name);
        if (icon != null) {
            this.appIcon.setImageBitmap(icon);
        }
        String appName;
        switch (type) {
            case 6:
                appName = getResources().getString(R.string.text_description_netease_music);
                break;
            case 1:
                appName = getResources().getString(R.string.text_description_qq_music);
                break;
            case 0:
                appName = getResources().getString(R.string.text_description_i_music);
                break;
            case 5:
                appName = getResources().getString(R.string.text_description_kugou_music);
                break;
            case 11:
                appName = getResources().getString(R.string.text_description_kugou_lite);
                break;
            case 12:
                appName = getResources().getString(R.string.text_description_kugou_elder);
                break;
            case 4:
                appName = getResources().getString(R.string.text_description_ximalaya_music);
                break;
            case 3:
                appName = getResources().getString(R.string.text_description_local_music);
                break;
            case 8:
                appName = getResources().getString(R.string.text_description_lazypeople_music);
                break;
            case 9:
                appName = getResources().getString(R.string.text_description_kuwo);
                break;
            case 10:
                appName = getResources().getString(R.string.text_description_migu);
                break;
            case 13:
                appName = getResources().getString(R.string.text_description_xiaoyuzhou);
                break;
            case 14:
                appName = getResources().getString(R.string.text_description_qtradio);
                break;
            case 15:
                appName = getResources().getString(R.string.text_description_lizhifm);
                break;
            case 16:
                appName = getResources().getString(R.string.text_description_qishui);
                break;
            case 17:
                appName = getResources().getString(R.string.text_description_hyby);
                break;
            case 18:
                appName = getResources().getString(R.string.text_description_moo);
                break;
            case 19:
                appName = getResources().getString(R.string.fanqie_app_name);
                break;
            case 20:
                appName = getResources().getString(R.string.fanqie_music_name);
                break;
            case 21:
                appName = getResources().getString(R.string.apple_music_name);
                break;
            default:
                appName = AppInfoUtils.getAppLabel(this.context, name);
                break;
        }
        this.appIcon.setContentDescription(appName);
        if (listType == 3) {
            if (musicType == 3) {
                titleIconRes = landscape && largeScreen ? R.drawable.ic_listtitle_local1_land : R.drawable.ic_listtitle_local1;
            } else {
                titleIconRes = landscape && largeScreen ? R.drawable.ic_listtitle_local_land : R.drawable.ic_listtitle_local;
            }
        }
        updateLayout();
    }

    // Unfreezes the player app through hidden ActivityManager methods; polls again while it is not frozen
    private void handleFrozenPackage() {
        // Each run first removes any queued poll, so at most one is pending.
        LogUtils.d("MusicListView", "handleFrozenPackage");
        if (handler != null) {
            handler.removeMessages(MSG_PACKAGE_FROZEN);
        }

        // Player type 0 is never polled.
        if (musicType == 0) {
            return;
        }
        String packageName = AppUtils.getActivePlayControlPkg(this.context.getApplicationContext());
        if (StringUtils.isEmpty(packageName)) {
            return;
        }
        try {
            ActivityManager am = (ActivityManager) this.context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                Method method = ReflectUtils.findMethod(am.getClass(), "isFrozenPackage", new Class[]{String.class});
                if (method != null) {
                    // A missing method skips polling. Any exception from the lookup, the call or
                    // unboxing its result is caught and logged, which also ends polling.
                    boolean isFrozen = (boolean) ReflectUtils.invokeMethod(am, method, packageName);
                    LogUtils.d("MusicListView", "handleFrozenPackage:isFrozen=" + isFrozen + ",packageName=" + packageName);
                    if (isFrozen) {
                        method = ReflectUtils.findMethod(am.getClass(), "forceUnfreezePackage", new Class[]{String.class});
                        if (method != null) {
                            int result = (int) ReflectUtils.invokeMethod(am, method, packageName);
                            LogUtils.d("MusicListView", "handleFrozenPackage:forceUnfree=" + result + ",packageName=" + packageName);
                        }
                    } else {
                        // Polls again every 2,000 ms while the package is reported as not frozen.
                        // The chain ends after one unfreeze attempt, and applyList, onPlayError,
                        // the load-error message and reset also remove it.
                        handler.sendEmptyMessageDelayed(MSG_PACKAGE_FROZEN, 2000);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("MusicListView", "handleFrozenPackage error, packageName=" + packageName + ",e=", e);
        }
    }

    /**
     * The progress bar and its text always change visibility together, and each view is skipped
     * while it is null.
     */
    private void setLoadingVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
        if (loadingText != null) {
            loadingText.setVisibility(visibility);
        }
    }

    /**
     * Sets the same alpha on the progress bar and its text, so the fades move them as one.
     */
    private void setLoadingAlpha(float alpha) {
        if (progressBar != null) {
            progressBar.setAlpha(alpha);
        }
        if (loadingText != null) {
            loadingText.setAlpha(alpha);
        }
    }

    private void setEmptyVisibility(int visibility) {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(visibility);
        }
    }

    private void setEmptyAlpha(float alpha) {
        if (emptyLayout != null) {
            emptyLayout.setAlpha(alpha);
        }
    }

    /**
     * Only stored and returned here, and nothing in this view reads it.
     */
    public void setPageFrom(String pageFrom) {
        this.pageFrom = pageFrom;
    }

    public String getPageFrom() {
        return pageFrom;
    }

    /**
     * Callbacks to the host. Each loadSongs call leaves fetching set until setData's result is
     * applied, onPlayError arrives, or setListType or a teardown clears it. Until then no further
     * page can be requested.
     */
    public interface MusicListListener {
        void onBackClick();

        void onPanelClick(String panel);

        void loadSongs(int listType, int page);

        void onSongClick(int positon, int id);
    }
}
