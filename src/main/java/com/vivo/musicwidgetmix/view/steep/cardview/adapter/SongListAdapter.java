/*
 * Shows a list of songs in a RecyclerView, with an optional loading footer after the last song,
 * and turns taps on a row into play requests. During binding each row gets its text and colours,
 * and the current song gets an indicator: a looping wave while playing, or a static tag while
 * paused. Binding also saves the row's position and current-song flag on the song, which is set as
 * the view tag. A tap reads that tag back into playItem, which debounces, checks the active
 * player, moves the indicator on the visible rows and hands the request to the OnPlayListener.
 * mPlayingPos, mLoadingPos and mPlaying link binding, clicks and playback callbacks, and
 * setRecyclerView must be called before any row is tapped.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.SongMatchUtils;
import com.vivo.musicwidgetmix.utils.StringUtils;
import com.vivo.musicwidgetmix.utils.TextViewUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.LandscapeUtils;
import com.vivo.musicwidgetmix.view.RecyclableLottieAnimationView;
import com.vivo.musicwidgetmix.view.steep.cardview.list.fastscroll.views.FastScrollRecyclerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the fast-scroll height provider so the scroller can work out offsets from fixed row
 * heights instead of measuring rows.
 */
public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.ItemHeightProvider {
    private static final String TAG = "SongListAdapter";
    private Context mContext;
    private Context mAppContext;
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list by reference, so release() clearing it also empties the list the
     * caller passed in.
     */
    private List<MusicData.Song> mSongs = new ArrayList<>();
    /**
     * Passed to SongMatchUtils when deciding which row is the current song; a value of 3 also
     * stops playItem from moving the indicator by hand.
     */
    private int mDisplayMode;
    private boolean mDarkMode;
    private long mLastClickTime = 0;
    private OnPlayListener mPlayListener;
    private boolean mHasMore = false;
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_LOADING_FOOTER = 1;
    /**
     * Highest position already animated in non-stagger mode, so rows scrolled back into view do
     * not replay their entry animation.
     */
    private int mLastAnimatedPosition = -1;
    private boolean mAnimateItems = false;
    private boolean mStaggerAnimation;
    /**
     * Row the user last tapped to start playing, or -1 when there is none; while it is set,
     * play-state callbacks trigger a rebind.
     */
    private int mLoadingPos = -1;
    private int mItemHeight;
    private int mLoadingHeight;
    private int mListType;
    /**
     * Last row bound or marked as the current song, used by playItem to clear the old indicator
     * before marking the new row.
     */
    private int mPlayingPos = -1;
    private boolean mPlaying = false;
    private ValueAnimator mAnimator;
    private RecyclerView mRecyclerView;
    private boolean mLandscape;
    private boolean mFlipMode;

    /**
     * One listener shared by every song row; it works from the row's tag rather than from an
     * adapter position.
     */
    private View.OnClickListener mClickListener = v -> onItemClick(v);

    public SongListAdapter(Context context, List<MusicData.Song> dataList, boolean isDarkMode,
                           int listType, boolean isLandscape, boolean flipMode) {
        mContext = context;
        mAppContext = context.getApplicationContext();
        LogUtils.debug(TAG, "SongListAdapter mAppContext:" + mAppContext);
        mSongs = dataList;
        mDarkMode = isDarkMode;
        mInflater = LayoutInflater.from(mContext);
        mListType = listType;
        mLandscape = isLandscape;
        mFlipMode = flipMode;
        // Both heights are read once here; the holders force these heights and getItemHeight
        // reports the same values, so layout and fast scroll agree.
        mItemHeight = LandscapeUtils.getListItemHeight(context, mFlipMode);
        mLoadingHeight = LandscapeUtils.getLoadingMoreItemHeight(context, mFlipMode);
    }

    public void setDisplayMode(int displayMode) {
        mDisplayMode = displayMode;
    }

    public void setLastAnimatedPosition(int position) {
        mLastAnimatedPosition = position;
    }

    public void setAnimateItems(boolean animateItems) {
        mAnimateItems = animateItems;
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        notifyChanged("SongListAdapter-setHasMore");
    }

    public boolean isHasMore() {
        return mHasMore;
    }

    public void setStaggerAnimation(boolean enabled) {
        mStaggerAnimation = enabled;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes the index equal to the song count: with 10 songs, positions 0–9 are
        // songs and 10 is the footer. getItemCount only includes index 10 when mHasMore is true.
        return (position == mSongs.size()) ? TYPE_LOADING_FOOTER : TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // Example: 10 songs with mHasMore gives 11 rows, without it 10; a null list gives 0 either
        // way.
        return mHasMore ? (mSongs != null ? mSongs.size() + 1 : 0) : (mSongs != null ? mSongs.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING_FOOTER) {
            View footerView = mInflater.inflate(R.layout.music_card_item_loading, parent, false);
            return new LoadingViewHolder(footerView);
        }
        // 根据flip和横屏选择布局
        View itemView = mInflater.inflate(mFlipMode ? R.layout.music_flip_item_view_songlist :
                mLandscape ? R.layout.music_card_item_view_songlist_land : R.layout.music_card_item_view_songlist, parent, false);
        return new SongViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's binding position rather than the position argument, and every stored
        // position below comes from it.
        int pos = holder.getBindingAdapterPosition();
        int viewType = holder.getItemViewType();

        if (viewType == TYPE_LOADING_FOOTER) {
            final LoadingViewHolder footerHolder = (LoadingViewHolder) holder;
            // 根据mHasMore控制加载更多footer的显示隐藏
            footerHolder.itemView.setVisibility(mHasMore ? View.VISIBLE : View.GONE);
        } else {
            SongViewHolder songHolder = (SongViewHolder) holder;

            // Colours are set on every bind because recycled views may still carry the other
            // theme.
            songHolder.mTrackNameView.setTextColor(Color.parseColor(mDarkMode ? "#FFFFFF" : "#1A1A1A"));
            songHolder.mArtistNameView.setTextColor(Color.parseColor(mDarkMode ? "#66FFFFFF" : "#A6A6A6"));
            if (mFlipMode) {
                songHolder.mRoot.setBackgroundColor(mContext.getResources().getColor(mDarkMode ? R.color.color_xflip_dialog_dark : R.color.color_background_white));
            }
            // If no song is found at pos, the text and indicator keep whatever the recycled view
            // showed before.
            MusicData.Song song = CollectionUtils.getOrNull(mSongs, pos);
            if (song != null) {
                String artist = TextUtils.isEmpty(song.getArtistName()) ?
                        mContext.getResources().getString(R.string.music_list_item_empty) : song.getArtistName().trim();
                // An empty track name shows only the placeholder, with no artist suffix; otherwise
                // flip mode shows "Track-Artist", e.g. " Song " and "A" become "Song-A".
                String name = TextUtils.isEmpty(song.getTrackName()) ?
                        mContext.getResources().getString(R.string.music_list_item_empty) : song.getTrackName().trim()
                        + (mFlipMode ? "-" + artist : "");
                songHolder.mTrackNameView.setText(name);
                songHolder.mArtistNameView.setText(artist);
                boolean currentSong = SongMatchUtils.isCurrentSong(song, mDisplayMode);
                // Position and current-song flag are written onto the song, and the song becomes
                // the row tag, so onItemClick gets both without asking the adapter.
                song.setPosition(pos);
                song.setPlayingItem(currentSong);
                songHolder.itemView.setTag(song);
                // The static tag is hidden first and only shown again for the current song while
                // playback is paused.
                songHolder.mPlayingTag.setVisibility(View.GONE);
                if (currentSong) {
                    if (mPlaying) {
                        songHolder.mLottieView.setVisibility(View.VISIBLE);
                        songHolder.mLottieView.playAnim();
                        songHolder.mPlayingTag.setVisibility(View.GONE);
                    } else {
                        songHolder.mLottieView.setVisibility(View.GONE);
                        songHolder.mLottieView.cancelAnim();
                        songHolder.mPlayingTag.setVisibility(View.VISIBLE);
                    }
                } else {
                    songHolder.mLottieView.cancelAnim();
                    songHolder.mLottieView.setVisibility(View.GONE);
                }
                // Remembers the current song's row so a later tap can find its view and clear its
                // indicator.
                if (currentSong) {
                    mPlayingPos = pos;
                }
            }

            if (mAnimateItems) {
                startItemAnimation(holder.itemView, pos);
            }
        }
    }

    /**
     * Rows whose tag is not a Song, such as ones never bound, ignore the tap.
     */
    private void onItemClick(View v) {
        if (v != null && v.getTag() != null && v.getTag() instanceof MusicData.Song) {
            MusicData.Song song = (MusicData.Song) v.getTag();
            playItem(song.isPlayingItem(), song.getPosition());
        }
    }

    /**
     * isPlaying means the tapped row is the current song, not that audio is playing.
     */
    private void playItem(boolean isPlaying, int position) {
        long now = System.currentTimeMillis();
        // Taps within 1000 ms of the last accepted tap are dropped: with the last tap at 5000, a
        // tap at 5800 is ignored and one at 6000 goes through.
        if (now - mLastClickTime < 1000) {
            return;
        }

        // Requires setRecyclerView to have been called, since mRecyclerView is dereferenced here.
        if (mRecyclerView.getLayoutManager() == null) {
            return;
        }
        // The timestamp is stored only after the checks pass, so dropped taps do not extend the
        // debounce window.
        mLastClickTime = System.currentTimeMillis();
        if (!isPlaying) {
            String localPlayer = com.vivo.musicwidgetmix.utils.AppUtils.getActivePlayControlPkg(mContext.getApplicationContext());
            // When this check returns true for the active player package, no play request is made.
            // On the lock screen a toast formatted with the app label is shown (only if a label
            // was found); otherwise widget editing opens and the music card is hidden. The early
            // return leaves mLoadingPos unchanged.
            boolean isAllow = DeviceSettingsUtils.isForbiddenByHealthyUse(mContext, localPlayer);
            if (isAllow) {
                if (AppUtils2.isKeyguardLocked3(mContext)) {
                    String toast = mContext.getString(R.string.forbid_health_use);
                    String appLabel = AppInfoUtils.getPackageMusicName(mContext, localPlayer);
                    if (StringUtils.isNotEmpty(appLabel)) {
                        MainApplication.getInstance().showToast(String.format(toast, appLabel));
                    }
                } else {
                    AppUtils.enterWidgetEdit(mContext, mLandscape ? "music_panel_land" : "music_panel", "apk_sele");
                    MusicWidgetManager.getInstance().hideMusicCard(mContext, "music_panel");
                }
                return;
            }

            mLoadingPos = position;
            // Unless display mode or list type is 3, the indicator moves at once, before any
            // rebind. Only rows currently laid out are touched, because findViewByPosition returns
            // null for rows off screen; those rows pick up the state on their next bind.
            if (mDisplayMode != 3 && mListType != 3) {
                if (mPlayingPos >= 0) {
                    View target = mRecyclerView.getLayoutManager().findViewByPosition(mPlayingPos);
                    if (target != null) {
                        ImageView mPlayingTag = target.findViewById(R.id.iv_playing_tag);
                        mPlayingTag.setVisibility(View.GONE);
                        RecyclableLottieAnimationView lottieView = target.findViewById(R.id.lottie_song_item);
                        lottieView.cancelAnim();
                        lottieView.setVisibility(View.GONE);
                    }
                }
                if (mLoadingPos >= 0 && mRecyclerView != null) {
                    View loadView = mRecyclerView.getLayoutManager().findViewByPosition(mLoadingPos);
                    if (loadView != null) {
                        ImageView mPlayingTag = loadView.findViewById(R.id.iv_playing_tag);
                        mPlayingTag.setVisibility(View.VISIBLE);
                        RecyclableLottieAnimationView lottieView = loadView.findViewById(R.id.lottie_song_item);
                        lottieView.cancelAnim();
                        lottieView.setVisibility(View.VISIBLE);
                        // mPlayingPos moves to the tapped row only when that row is on screen.
                        mPlayingPos = mLoadingPos;
                    }
                }
            }
            // Actual playback is left to the listener, which gets the list type and the tapped
            // position.
            if (mPlayListener != null) {
                mPlayListener.onPlay(mListType, position);
            }
        } else if (!MusicWidgetManager.getInstance().isPlaying()) {
            if (mLandscape) {
                MusicWidgetManager.getInstance().play(mAppContext, "music_panel_land");
            } else {
                MusicWidgetManager.getInstance().play(mAppContext, "music_panel");
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemHeight(RecyclerView rvList, RecyclerView.ViewHolder holder, int posAdapter) {
        // The footer row gets the loading height and every song row gets the item height.
        if(getItemViewType(posAdapter) == TYPE_LOADING_FOOTER){
            return mLoadingHeight;
        }
        return mItemHeight;
    }

    public void setDarkMode(boolean darkMode) {
        // An unchanged value returns early and avoids a full rebind.
        if (mDarkMode == darkMode) {
            return;
        }
        mDarkMode = darkMode;
        notifyChanged("SongListAdapter-setDarkMode");
    }

    /**
     * The list type goes to OnPlayListener and the mode-3 check in playItem; a caller can change
     * it without a rebind.
     */
    public void setListType(int listType, boolean needRefresh) {
        mListType = listType;
        if (needRefresh) {
            notifyChanged("SongListAdapter-setListType");
        }
    }

    public interface OnPlayListener {
        void onPlay(int listType, int position);
    }

    public void setOnPlayListener(OnPlayListener listener) {
        mPlayListener = listener;
    }

    private class SongViewHolder extends RecyclerView.ViewHolder {

        private RecyclableLottieAnimationView mLottieView;
        private TextView mTrackNameView;
        private TextView mArtistNameView;
        private ImageView mPlayingTag;
        private RelativeLayout mRoot;

        /**
         * The holder forces the row height, sets font weights for both text views and loads the
         * wave animation once per view.
         */
        SongViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = mItemHeight;
            itemView.setLayoutParams(layoutParams);
            mPlayingTag = itemView.findViewById(R.id.iv_playing_tag);
            mLottieView = itemView.findViewById(R.id.lottie_song_item);
            mTrackNameView = itemView.findViewById(R.id.tv_trackname);
            mArtistNameView = itemView.findViewById(R.id.tv_artistname);
            mRoot = itemView.findViewById(R.id.rl_root_layout);
            TextViewUtils.setHanyiVarTypeface(mTrackNameView, mFlipMode ? 60 : 65);
            TextViewUtils.setHanyiVarTypeface(mArtistNameView, 55);
            mLottieView.setAnimation("songlist_audio_wave_flip.json");
            // A repeat count of 2 with RESTART plays the wave three times per playAnim call.
            mLottieView.setRepeatCount(2);
            mLottieView.setRepeatMode(ValueAnimator.RESTART);
            // The touch listener only gives press feedback and returns false, so the click
            // listener still fires.
            itemView.setOnTouchListener(mTouchListener);
            itemView.setOnClickListener(mClickListener);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = mLoadingHeight;
            itemView.setLayoutParams(layoutParams);
            progressBar = itemView.findViewById(R.id.progress_bar);
            try {
                // Calls setVigourStyle(true) through reflection when the progress bar's own class
                // declares it; any failure is ignored and the footer keeps its default style.
                Method method = progressBar.getClass().getDeclaredMethod("setVigourStyle", boolean.class);
                method.invoke(progressBar, true);
            } catch (Exception e ) {}


        }
    }

    private void startItemAnimation(View itemView, int position) {
        // In stagger mode every bind animates, and the start time is set to position × 16.66 ms,
        // truncated: position 6 gives 99. Otherwise only positions beyond the last animated one
        // animate.
        if (mStaggerAnimation || position > mLastAnimatedPosition) {
            AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(mContext, R.anim.anim_list_item);
            if (mStaggerAnimation) {
                animation.setStartTime((long) (position * 16.66));
            }
            itemView.startAnimation(animation);
            mLastAnimatedPosition = position;
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void setPlaying(boolean playing) {
        mPlaying = playing;
    }

    /**
     * Stores the new state, but rebinds only while a tap is pending, so the tapped row switches
     * from the static tag to the wave.
     */
    public void onPlayStateChanged(boolean isPlaying) {
        LogUtils.debug(TAG, "onPlayStateChanged isPlaying== " + isPlaying);
        mPlaying = isPlaying;
        if (mLoadingPos >= 0 && mRecyclerView != null) {
            // 播放加载等待中
            notifyChanged("SongListAdapter-5");
        }
    }

    /**
     * Both branches rebind the list; mLoadingPos is reset only when no tap was pending or no
     * RecyclerView is set, so a pending tap survives song changes.
     */
    public void onMusicInfoChanged() {
        LogUtils.debug(TAG, "onMusicInfoChanged:mLoadingPos=" + mLoadingPos);
        if (mLoadingPos < 0 || mRecyclerView == null) {
            mLoadingPos = -1;
            notifyChanged("SongListAdapter-2");
        } else {
            notifyChanged("SongListAdapter-4");
        }
    }

    /**
     * Stops and detaches the animator and clears the shared song list without notifying, so the
     * list should not be shown again until it is refilled and notified.
     */
    public void release() {
        mLoadingPos = -1;
        if (mAnimator != null) {
            if (mAnimator.isRunning()) {
                mAnimator.cancel();
            }
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator = null;
        }

        if (mSongs != null) {
            mSongs.clear();
        }
    }

    /**
     * Press feedback: flip mode swaps the background to the selection colour and back to the
     * normal one on up or cancel; other modes dim to 0.4 alpha and restore it to 1.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mFlipMode) {
                        view.setBackgroundColor(mDarkMode ? mContext.getResources().getColor(R.color.color_list_item_select_black) :
                                mContext.getResources().getColor(R.color.color_list_item_select_white));
                    } else {
                        view.setAlpha(0.4f);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    if (mFlipMode) {
                        view.setBackgroundColor(mDarkMode ? mContext.getResources().getColor(R.color.color_xflip_dialog_dark) :
                                mContext.getResources().getColor(R.color.color_background_white));
                    } else {
                        view.setAlpha(1f);
                    }
                }
            }
            return false;
        }
    };

    public void notifyChanged(String caller) {
        LogUtils.debug(TAG, "notifyChanged:from=" + caller);
        // Every refresh in this adapter goes through here as a full rebind; the caller tag only
        // identifies the source in the log.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal the adapter position, so an id follows the row's place in the list rather than
        // the song.
        return position;
    }
}
