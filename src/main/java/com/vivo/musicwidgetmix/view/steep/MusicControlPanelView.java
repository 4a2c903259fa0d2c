package com.vivo.musicwidgetmix.view.steep;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.model.MusicStyleColorHolder;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.view.steep.cardview.MenuItemView;
import com.vivo.musicwidgetmix.view.steep.cardview.adapter.AppSelectAdapter;

/**
 * The row of control buttons used by the card, the lock screen, the launcher widget and the flip
 * card: the music app (menu_media), previous, play/pause and next (menu_prev, menu_play_control,
 * menu_next). Their look follows the saved button style, size and colour. Tapping the app button
 * unfolds the list of the user's music apps (AppSelectAdapter); picking one, or the edit row at
 * its end, goes to the OnMusicControlListener.
 */
public class MusicControlPanelView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "MusicControlPanelView";

    public interface OnMusicControlListener {
        void onPlayPauseClicked();

        void onPlayPrevClicked();

        void onPlayNextClicked();

        void onMusicAppSelected(int playControlType);

        void onMusicSettingsClicked();

        /**
         * isUnfolded is true when the tap opened the app list and false when it closed it.
         */
        void onMusicAppClicked(boolean isUnfolded);
    }

    private final MenuItemView menuMedia;
    private final MenuItemView menuPrev;
    private final MenuItemView menuPlayControl;
    private final MenuItemView menuNext;

    private OnMusicControlListener listener;
    private View.OnTouchListener touchListener;
    private SteepMusicStyleData.StyleData styleData;
    private boolean showMedia = true;
    private boolean appSelectEnabled = true;
    private boolean seekMode = false;
    private boolean showText = true;
    private boolean isPlaying = false;
    private boolean lightStyle = false;
    private int playControlType = -1;
    private String packageName = "";

    private PopupWindow appSelectWindow;
    private ListView appSelectList;
    private AppSelectAdapter appSelectAdapter;

    public MusicControlPanelView(Context context) {
        this(context, null);
    }

    public MusicControlPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_music_control_panel, this);
        menuMedia = findViewById(R.id.menu_media);
        menuPrev = findViewById(R.id.menu_prev);
        menuPlayControl = findViewById(R.id.menu_play_control);
        menuNext = findViewById(R.id.menu_next);
        menuMedia.setOnClickListener(this);
        menuPrev.setOnClickListener(this);
        menuPlayControl.setOnClickListener(this);
        menuNext.setOnClickListener(this);
    }

    /**
     * viewType: 1 card, 2 launcher widget, 3 lock screen, 4 flip card. showMedia shows the app
     * button, appSelectEnabled lets it unfold the app list, seekMode makes the row a picture that
     * lets touches through (the seek overlay), showText shows the labels under the buttons.
     */
    public void initView(int viewType, boolean showMedia, boolean appSelectEnabled, boolean seekMode, boolean showText) {
        this.showMedia = showMedia;
        this.appSelectEnabled = appSelectEnabled;
        this.seekMode = seekMode;
        this.showText = showText;
        menuMedia.setVisibility(showMedia ? VISIBLE : GONE);
        for (MenuItemView item : new MenuItemView[]{menuMedia, menuPrev, menuPlayControl, menuNext}) {
            item.setClickable(!seekMode);
            item.setFocusable(!seekMode);
        }
        setMusicStyleData(DeviceSettingsUtils.getSettingsStyleData(getContext()));
    }

    public void setOnMusicControlListener(OnMusicControlListener listener) {
        this.listener = listener;
    }

    /**
     * The listener sees every touch on the row before the buttons do (the card's long press that
     * opens the seek bar); null removes it.
     */
    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setMusicStyleData(SteepMusicStyleData.StyleData styleData) {
        this.styleData = styleData;
        refreshButtons();
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
        refreshButtons();
    }

    /**
     * lightStyle draws the buttons light, for the dark card and the card's paused look.
     */
    public void setIsPlayingForCard(boolean isPlaying, boolean lightStyle) {
        this.isPlaying = isPlaying;
        this.lightStyle = lightStyle;
        refreshButtons();
    }

    public void setMusicAppInfo(int playControlType, String packageName) {
        this.playControlType = playControlType;
        this.packageName = packageName == null ? "" : packageName;
        Bitmap icon = AppInfoUtils.getAppCircleIcon(getContext(), playControlType, this.packageName);
        if (icon != null) {
            menuMedia.setImageBitmap(icon);
        }
        String appName = AppInfoUtils.getAppName(getContext(), playControlType, this.packageName);
        menuMedia.setText(appName);
        menuMedia.setContentDescription(appName);
        if (appSelectAdapter != null) {
            appSelectAdapter.notifyDataSetChanged();
        }
        refreshButtons();
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName == null ? "" : packageName;
        refreshButtons();
    }

    /**
     * Applies the button sizes of the saved style to the four buttons.
     */
    public void setItemViewSize() {
        int size = MenuItemView.sizeIndex(styleData == null ? 1 : styleData.getButtonSize());
        for (MenuItemView item : new MenuItemView[]{menuMedia, menuPrev, menuPlayControl, menuNext}) {
            item.setImageSize(MenuItemView.IMAGE_SIZES[size]);
            item.setImageTranslate(showText ? MenuItemView.IMAGE_TRANSLATES[size] : 0f);
        }
    }

    private void refreshButtons() {
        SteepMusicStyleData.StyleData data = styleData != null ? styleData : new SteepMusicStyleData.StyleData();
        int buttonStyle = data.getButtonStyle();
        int size = MenuItemView.sizeIndex(data.getButtonSize());
        boolean light = lightStyle || data.isDarkMode();
        boolean podcast = AppUtils.isPodcastPackage(packageName);
        SteepMusicStyleData.MusicStyleColor color = MusicStyleColorHolder.getColor(data);
        int baseColor = light ? Color.WHITE : Color.BLACK;
        // On the coloured paused look the play button turns light as well; otherwise it carries
        // the style's accent colour.
        int playColor = lightStyle && !isPlaying && !data.isDarkMode()
                ? Color.WHITE : Color.parseColor(color.getRightColor());

        menuPrev.setLockImageBackground(baseColor, MenuItemView.getShapeRes(buttonStyle, -1, isPlaying, podcast));
        menuPlayControl.setLockImageBackground(playColor, MenuItemView.getShapeRes(buttonStyle, 0, isPlaying, podcast));
        menuNext.setLockImageBackground(baseColor, MenuItemView.getShapeRes(buttonStyle, 1, isPlaying, podcast));

        String prevText = getResources().getString(podcast ? R.string.text_description_rewind : R.string.text_description_prev);
        String playText = getResources().getString(isPlaying ? R.string.text_description_pause : R.string.text_description_play);
        String nextText = getResources().getString(podcast ? R.string.text_description_fast_forward : R.string.text_description_next);
        menuPrev.setText(prevText);
        menuPrev.setContentDescription(prevText);
        menuPlayControl.setText(playText);
        menuPlayControl.setContentDescription(playText);
        menuNext.setText(nextText);
        menuNext.setContentDescription(nextText);

        // Labels are shown for the shape styles only; the normal style draws what each button
        // does, and the big size has no room for them.
        boolean labels = showText && buttonStyle != 4 && size != 2;
        for (MenuItemView item : new MenuItemView[]{menuMedia, menuPrev, menuPlayControl, menuNext}) {
            item.setTextVisible(labels);
            item.setTextColor(baseColor);
            item.setTextAlpha(MenuItemView.TEXT_ALPHAS[size]);
        }
        setItemViewSize();
    }

    @Override
    public void onClick(View v) {
        if (seekMode) {
            return;
        }
        int id = v.getId();
        LogUtils.d(TAG, "onClick id = " + id);
        if (id == R.id.menu_media) {
            if (!appSelectEnabled) {
                return;
            }
            if (isAppListVisible()) {
                dismissAppSelectView(true);
                if (listener != null) {
                    listener.onMusicAppClicked(false);
                }
            } else {
                showAppSelectView();
                if (listener != null) {
                    listener.onMusicAppClicked(true);
                }
            }
            return;
        }
        dismissAppSelectView(false);
        if (listener == null) {
            return;
        }
        if (id == R.id.menu_prev) {
            listener.onPlayPrevClicked();
        } else if (id == R.id.menu_play_control) {
            listener.onPlayPauseClicked();
        } else if (id == R.id.menu_next) {
            listener.onPlayNextClicked();
        }
    }

    /**
     * Announces the new track after a previous or next tap.
     */
    public void setTalkBack(boolean isNext, CharSequence trackName) {
        MenuItemView item = isNext ? menuNext : menuPrev;
        item.announceForAccessibility(trackName);
    }

    public void showControlTalkBack() {
        for (MenuItemView item : new MenuItemView[]{menuMedia, menuPrev, menuPlayControl, menuNext}) {
            item.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    public void hideControlTalkBack() {
        for (MenuItemView item : new MenuItemView[]{menuMedia, menuPrev, menuPlayControl, menuNext}) {
            item.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    public boolean isAppListVisible() {
        return appSelectWindow != null && appSelectWindow.isShowing();
    }

    /**
     * Unfolds the app list under the app button. It needs the row to be attached to a window.
     */
    public void showAppSelectView() {
        if (isAppListVisible() || menuMedia.getWindowToken() == null) {
            return;
        }
        if (appSelectWindow == null) {
            appSelectList = (ListView) LayoutInflater.from(getContext())
                    .inflate(R.layout.view_app_select_list, null, false);
            appSelectList.setOnItemClickListener((parent, view, position, id) -> onAppItemClick(position));
            appSelectWindow = new PopupWindow(appSelectList, DisplayUtils.dp2px(220f),
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            appSelectWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            appSelectWindow.setOutsideTouchable(true);
        }
        if (appSelectAdapter == null) {
            appSelectAdapter = new AppSelectAdapter(getContext());
        }
        appSelectList.setAdapter(appSelectAdapter);
        appSelectAdapter.setEditMode(styleData != null && styleData.isDarkMode());
        appSelectWindow.showAsDropDown(menuMedia);
    }

    private void onAppItemClick(int position) {
        Object item = appSelectAdapter.getItem(position);
        int appId = Integer.parseInt(String.valueOf(item));
        LogUtils.d(TAG, "onAppItemClick appId = " + appId);
        dismissAppSelectView(false);
        if (listener == null) {
            return;
        }
        // The last row (id -1) opens the editor of the app list.
        if (appId == -1) {
            listener.onMusicSettingsClicked();
        } else if (appId != playControlType) {
            listener.onMusicAppSelected(appId);
        }
    }

    /**
     * Returns whether the app list was open and is now closed.
     */
    public boolean dismissAppSelectView(boolean animate) {
        if (!isAppListVisible()) {
            return false;
        }
        appSelectWindow.setAnimationStyle(animate ? android.R.style.Animation_Dialog : 0);
        appSelectWindow.dismiss();
        return true;
    }

    public boolean dismissAppSelectDialog() {
        return dismissAppSelectView(false);
    }

    /**
     * Drops the app list so the next unfold reads the user's apps again.
     */
    public void resetAppLayout() {
        dismissAppSelectView(false);
        appSelectAdapter = null;
    }

    /**
     * Whether the event falls on a button or the open app list, where a drag must not move the
     * card.
     */
    public boolean isInCanNotDragArea(MotionEvent ev) {
        if (isAppListVisible()) {
            return true;
        }
        for (MenuItemView item : new MenuItemView[]{menuMedia, menuPrev, menuPlayControl, menuNext}) {
            if (item.getVisibility() != VISIBLE) {
                continue;
            }
            int[] location = new int[2];
            item.getLocationOnScreen(location);
            if (ev.getRawX() >= location[0] && ev.getRawX() <= location[0] + item.getWidth()
                    && ev.getRawY() >= location[1] && ev.getRawY() <= location[1] + item.getHeight()) {
                return true;
            }
        }
        return false;
    }

    public void releaseView() {
        if (appSelectWindow != null) {
            appSelectWindow.dismiss();
            appSelectWindow = null;
        }
        appSelectAdapter = null;
        listener = null;
        touchListener = null;
    }
}
