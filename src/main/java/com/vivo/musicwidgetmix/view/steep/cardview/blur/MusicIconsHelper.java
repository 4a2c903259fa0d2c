/*
 * Drives a music card's row of control icons and a vertical list selector that shows one of three
 * lists (play, favorite, local) at a time. The constructor binds views from a supplied layout and
 * builds two animators. Support flags from setSupportEvent or refreshSupportState, and play state
 * from setPlayState, feed updateListIcons, which restyles every icon and decides which list arrows
 * are enabled. The list changes in three ways: arrow clicks run the up or down animator, vertical
 * drags on the visible list icon are tracked in onTouch and settled in onDragEnd, and
 * resetListToPlay jumps straight back. Each of these paths writes the shared listState and reports
 * through IconCallback, while onClick forwards the remaining clicks and adjusts accessibility
 * importance.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.blur;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.MusicStyleColorHolder;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.BitUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.DrawableUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.SoundUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.vivo.musicwidgetmix.view.steep.cardview.MusicIconImageView;

import java.util.Arrays;

/**
 * Manages the control icons and the switchable list icons of the music card.
 */
public class MusicIconsHelper implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "MusicIconsHelper";
    /**
     * List state codes held in listState and passed to IconCallback.onListIconChanged. The order
     * 1, 2, 3 is the down direction, so a down move goes play to favorite to local and an up move
     * goes back.
     */
    private static final int LIST_STATE_PLAY = 1;
    private static final int LIST_STATE_FAVORITE = 2;
    private static final int LIST_STATE_LOCAL = 3;
    /**
     * Play state flags stored by setPlayState and passed to every icon refresh.
     */
    private boolean paused = false;
    private boolean active = false;
    /**
     * Set by setShowing; while false, applyOutputIcon skips its tint logic.
     */
    private boolean showing = false;
    /**
     * Loop and favorite support, decoded from the event bits in setSupportEvent;
     * refreshSupportState clears both.
     */
    private boolean loopSupported = false;
    private boolean favoriteSupported = false;
    //list layout icon
    private boolean listUpEnabled = false;
    /**
     * Which lists the player supports, decoded from bits 0x100, 0x200 and 0x400 of the list
     * support flags. They drive the enabled style of the list icons and which arrows
     * updateListIcons enables.
     */
    private boolean currentListSupported = true;
    private boolean favoriteListSupported = false;
    private boolean localListSupported = false;
    /**
     * Gates whether a down arrow click may start downAnimator, just as listUpEnabled gates
     * upAnimator. Both are recomputed by updateListIcons, the animator end listeners and
     * onDragEnd.
     */
    private boolean downEnabled = true;
    /**
     * List shown in the selector, starting at play; the animators, drag handling and
     * resetListToPlay all move it.
     */
    private int listState = LIST_STATE_PLAY;
    private Context context;
    private boolean wideLayout;
    private boolean compact;
    /**
     * Distance in pixels one list icon slides during a switch: 13 dp on compact cards and 26 dp
     * otherwise. It is also the drag length that counts as a full swipe in onTouch and onDragEnd.
     */
    private int iconTravel;
    private MusicIconImageView outputIcon;
    private MusicIconImageView loopModeIcon;
    private MusicIconImageView favoriteIcon;
    private MusicIconImageView settingIcon;
    private final IconCallback callback;
    /**
     * Last event bits and list mask seen, compared in setSupportEvent to drop calls with identical
     * input.
     */
    private int lastSupportEvent;
    private int lastSupportMask;
    //list layout
    private RelativeLayout listLayout;
    private MusicIconImageView listUpIcon;
    private MusicIconImageView listCurrentIcon;
    private MusicIconImageView listFavoriteIcon;
    private MusicIconImageView listLocalIcon;
    private MusicIconImageView listDownIcon;
    //animation
    private ValueAnimator upAnimator;
    private ValueAnimator downAnimator;
    /**
     * Easing curve applied by hand inside the animators' update listeners. The animators
     * themselves run linearly, so one progress value can feed two curves with different timing.
     */
    private final PathInterpolator interpolator = new PathInterpolator(0.33f, 0f, 0.22f, 0.97f);
    //highlight color
    private final String[] highlightColors = new String[]{
        "#DA4C46", "#DD5858", "#BF584D"
    };
    /**
     * Highlight decision last applied to the favorite icon. It is null after an unfavorite, so the
     * next favorite update always retints.
     */
    private Boolean lastFavoriteHighlight = null;
    //list swipe
    private boolean clickable = true;
    /**
     * Raw screen Y of the finger at ACTION_DOWN, the origin for every move offset.
     */
    private float touchStartY;
    private boolean dragging = false;
    /**
     * Clamped drag offset from the last move, which onDragEnd reads to pick the outcome. It is
     * reset to 0 when a drag ends.
     */
    private float dragTotal = 0;
    /**
     * Last unclamped move offset, written on each move and cleared when the drag ends.
     */
    private float dragDeltaY = 0;

    /**
     * icon callback
     */
    public interface IconCallback {
        /**
         * Receives the list state the selector is moving to. The animators call it at animation
         * start, before listState itself changes.
         */
        void onListIconChanged(int newState);
        /**
         * Gets the current list state and whether that list is supported, so the receiver decides
         * what a tap on an unsupported list does.
         */
        void onListIconClicked(int listState, boolean supported);
        void onOutputIconClicked();
        void onLoopModeIconClicked(boolean supported);
        void onSettingIconClicked();
        void onFavoriteIconClicked(boolean supported);
        /**
         * isUp is true after moves toward the play list and false after moves toward local;
         * listName is one of the three strings built in notifyListChange.
         */
        void onListChangeClickEvent(boolean isUp, String listName);
    }

    /**
     * Finds every icon in the given layout and registers this object as their listener, so the
     * layout must contain all the ids used here. Icons are first styled from the field defaults,
     * with paused and active false, only the current list and the down arrow enabled, and loop and
     * favorite unsupported. The animators are then built; the list sizes are set later, by
     * setSupportEvent.
     */
    public MusicIconsHelper(Context context, View layout, IconCallback callback, boolean wideLayout, boolean compact) {
        this.context = context;
        this.callback = callback;
        this.wideLayout = wideLayout;
        this.compact = compact;
        // Compact cards move list icons half as far, 13 dp against 26 dp, which also halves the
        // drag needed to switch lists.
        if (compact) {
            this.iconTravel = DisplayUtils.dp2px(13);
        } else {
            this.iconTravel = DisplayUtils.dp2px(26);
        }
        outputIcon = layout.findViewById(R.id.iv_output);
        // Adds a labelled click action so accessibility services announce what activating the
        // output icon does.
        outputIcon.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
                        AccessibilityNodeInfo.ACTION_CLICK,
                        context.getResources().getString(R.string.text_description_open_card_tip)));
            }
        });
        outputIcon.setOnClickListener(this);
        loopModeIcon = layout.findViewById(R.id.iv_loop_mode);
        loopModeIcon.setOnClickListener(this);
        favoriteIcon = layout.findViewById(R.id.iv_favorite);
        favoriteIcon.setOnClickListener(this);
        settingIcon = layout.findViewById(R.id.iv_setting);
        settingIcon.setOnClickListener(this);
        //list layout
        listLayout = layout.findViewById(R.id.list_layout);
        listUpIcon = layout.findViewById(R.id.iv_list_up);
        listUpIcon.setOnClickListener(this);
        listCurrentIcon = layout.findViewById(R.id.iv_list_current);
        listCurrentIcon.setOnClickListener(this);
        // Only the three list icons get touch listeners, so drags are tracked on whichever of them
        // is visible; the arrows react to clicks only.
        listCurrentIcon.setOnTouchListener(this);
        listFavoriteIcon = layout.findViewById(R.id.iv_list_favorite);
        listFavoriteIcon.setOnClickListener(this);
        listFavoriteIcon.setOnTouchListener(this);
        listLocalIcon = layout.findViewById(R.id.iv_list_local);
        listLocalIcon.setOnClickListener(this);
        listLocalIcon.setOnTouchListener(this);
        listDownIcon = layout.findViewById(R.id.iv_list_down);
        listDownIcon.setOnClickListener(this);

        // Each icon gets a fixed type code, the initial paused flag and its support flag.
        outputIcon.initIcon(101, paused, true);
        loopModeIcon.initIcon(102, paused, loopSupported);
        favoriteIcon.initIcon(105, paused, favoriteSupported);
        settingIcon.initIcon(106, paused, true);

        listUpIcon.initIcon(107, paused, listUpEnabled);
        listDownIcon.initIcon(111, paused, downEnabled);
        listCurrentIcon.initIcon(108,
                paused, currentListSupported);
        listFavoriteIcon.initIcon(109,
                paused, favoriteListSupported);
        listLocalIcon.initIcon(110,
                paused, localListSupported);
        // The list icons get an extra list style from the play flags, on top of initIcon, and
        // every later refresh applies it again.
        listCurrentIcon.updateListIconStyle(paused, active);
        listFavoriteIcon.updateListIconStyle(paused, active);
        listLocalIcon.updateListIconStyle(paused, active);
        initAnimators();
    }

    /**
     * Sizes the list selector from dp values scaled by the system font scale, capped at 1.12 on
     * compact cards and 1.25 otherwise. For example, a font scale of 1.3 on a wide, non-compact
     * card is capped to 1.25. The current icon is then 56 dp × 1.25 = 70 dp wide and 35 dp × 1.25
     * = 43.75 dp tall, converted to pixels and truncated.
     */
    private void updateLayoutSize() {
        float fontScale = MainApplication.getInstance().getFontScale();
        float limitScale = compact ? 1.12f : 1.25f;
        fontScale = Math.min(fontScale, limitScale);
        ViewGroup.LayoutParams listUpParas = listUpIcon.getLayoutParams();
        ViewGroup.LayoutParams listDownParas = listDownIcon.getLayoutParams();
        ViewGroup.LayoutParams listLayoutParas = listLayout.getLayoutParams();
        ViewGroup.LayoutParams listCurrentParas = listCurrentIcon.getLayoutParams();
        ViewGroup.LayoutParams listFavoriteParas = listFavoriteIcon.getLayoutParams();
        ViewGroup.LayoutParams listLocalParas = listLocalIcon.getLayoutParams();

        float layoutWidth;
        float layoutHeight;
        float iconWidth;
        float iconHeight;
        float localWidth;
        float localHeight;
        // Compact, wide and default layouts each have their own sizes. Favorite and local icons
        // share one size, which in the wide layout is a little smaller than the current icon.
        if (compact) {
            layoutWidth = 52;
            layoutHeight = 26;
            iconWidth = 42;
            iconHeight = 26;
            localWidth = 42;
            localHeight = 26;
        } else if (wideLayout) {
            layoutWidth = 56;
            layoutHeight = 35;
            iconWidth = 56;
            iconHeight = 35;
            localWidth = 54;
            localHeight = 34;
        } else {
            layoutWidth = 54;
            layoutHeight = 34;
            iconWidth = 54;
            iconHeight = 34;
            localWidth = 54;
            localHeight = 34;
        }

        // Only the container's width is scaled; its height keeps the value from the layout.
        listLayoutParas.width = (int) (DisplayUtils.dp2px(layoutWidth) * fontScale);
        listCurrentParas.width = (int) (DisplayUtils.dp2px(iconWidth) * fontScale);
        listCurrentParas.height = (int) (DisplayUtils.dp2px(iconHeight) * fontScale);
        listFavoriteParas.width = (int) (DisplayUtils.dp2px(localWidth) * fontScale);
        listFavoriteParas.height = (int) (DisplayUtils.dp2px(localHeight) * fontScale);
        listLocalParas.width = (int) (DisplayUtils.dp2px(localWidth) * fontScale);
        listLocalParas.height = (int) (DisplayUtils.dp2px(localHeight) * fontScale);
        // Both arrows use the same 54 dp width in every layout, scaled like the rest.
        float arrowWidth = 54;
        listUpParas.width = (int) (DisplayUtils.dp2px(arrowWidth) * fontScale);
        listDownParas.width = (int) (DisplayUtils.dp2px(arrowWidth) * fontScale);

        // Setting the parameters again makes each icon request a layout pass with its new size.
        listCurrentIcon.setLayoutParams(listCurrentParas);
        listFavoriteIcon.setLayoutParams(listFavoriteParas);
        listLocalIcon.setLayoutParams(listLocalParas);
        listUpIcon.setLayoutParams(listUpParas);
        listDownIcon.setLayoutParams(listDownParas);
    }

    /**
     * Makes every icon important for accessibility again, then after 100 ms sends a hover-enter
     * event from the list icon that matches listState, so an accessibility service moves focus
     * there. Any state other than play or local is treated as favorite.
     */
    public void focusCurrentListIcon() {
        showAllToAccessibility();
        if (listState == LIST_STATE_PLAY) {
            listCurrentIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listCurrentIcon.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                }
            }, 100);
        } else if (listState == LIST_STATE_LOCAL) {
            listLocalIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listLocalIcon.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                }
            }, 100);
        } else {
            listFavoriteIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listFavoriteIcon.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                }
            }, 100);
        }
    }

    /**
     * Reads list support again from MusicWidgetManager's play control type. Unlike
     * setSupportEvent, it clears loop and favorite support and does not resize the layout.
     */
    public void refreshSupportState() {
        loopSupported = false;
        favoriteSupported = false;
        int playControlData = MusicWidgetManager.getInstance().getPlayControlType();
        int supportData = BitUtils.toListSupportFlags(playControlData);
        currentListSupported = (supportData & 0x100) == 256;
        favoriteListSupported = (supportData & 0x200) == 512;
        localListSupported = (supportData & 0x400) == 1024;
        // Records 256 as the last event together with the new mask. A later setSupportEvent call
        // with eventData 256 and the same control type is then dropped as a repeat.
        lastSupportEvent = 256;
        lastSupportMask = supportData;
        updateListIcons();
    }

    /**
     * Set the support event.
     */
    public void setSupportEvent(int playControlData, int eventData, String from) {
        LogUtils.d(TAG, "setSupportEvent:supportEvent=" + eventData
                + ",playControlType=" + playControlData
                + ",lastSupportEvent=" + lastSupportEvent
                + ",from=" + from);
        // Returns at once when both the event bits and the derived list flags match the last call.
        // A change in either decodes every flag again, restyles the icons and resizes the layout.
        int supportData = BitUtils.toListSupportFlags(playControlData);
        if (lastSupportEvent == eventData &&
                lastSupportMask == supportData) {
            return;
        }
        lastSupportEvent = eventData;
        lastSupportMask = supportData;
        // Bit 0x80 of the event enables loop mode and bit 0x40 enables favorite. For example,
        // eventData 0xC0 enables both, and 0x40 enables favorite only.
        loopSupported = (eventData & 0x80) == 128;
        favoriteSupported = (eventData & 0x40) == 64;
        // For example, supportData 0x300 marks the current and favorite lists supported and the
        // local list unsupported.
        currentListSupported = (supportData & 0x100) == 256;
        this.favoriteListSupported = (supportData & 0x200) == 512;
        localListSupported = (supportData & 0x400) == 1024;
        updateListIcons();
        updateLayoutSize();
    }

    /**
     * Sets the favorite icon's filled state and, for a favorite, picks its tint from the current
     * style palette. The darker red is used only when the card is not compact, isFavoriteState is
     * true and the palette's right color is one of highlightColors. Every other favorite case uses
     * the lighter red.
     */
    public void updateFavorite(boolean favorite, boolean isFavoriteState) {
        LogUtils.d(TAG, "setFavorite favorite = " + favorite + " isPauseState = " + isFavoriteState);
        favoriteIcon.setFavorite(favorite);
        if (favorite) {
            SteepMusicStyleData.StyleData currentStyleData = DeviceSettingsUtils.getSettingsStyleData(this.context);
            SteepMusicStyleData.MusicStyleColor currentColor = MusicStyleColorHolder.getColor(currentStyleData);
            boolean highlightColor = isFavoriteState
                    && Arrays.asList(highlightColors).contains(currentColor.getRightColor());
            //ignore repeat same color
            if (lastFavoriteHighlight != null && highlightColor == lastFavoriteHighlight) {
                // Returning here skips both the retint and the content description. The earlier
                // favorite call that stored the same decision already set them.
                return;
            }
            // This equals highlightColor, because highlightColor already includes isFavoriteState.
            lastFavoriteHighlight = isFavoriteState && highlightColor;
            //adjust favorite icon color
            int iconColor = Color.parseColor((!compact && isFavoriteState && highlightColor)
                    ? "#AD2A2E" : "#E05160");
            DrawableUtils.setVectorImageTint(context, iconColor, R.drawable.ic_favorite, favoriteIcon);
            favoriteIcon.setContentDescription(context.getResources().getString(R.string.text_description_favorite));
        } else {
            // Clearing the cached decision means the next favorite call always retints. initIcon
            // restores the untinted icon with the current support flag.
            lastFavoriteHighlight = null;
            favoriteIcon.initIcon(105, paused, favoriteSupported);
            favoriteIcon.setContentDescription(context.getResources().getString(R.string.text_description_no_favorite));
        }
    }

    /**
     * Switches the local list icon between two type codes, each with its own description, and then
     * reapplies its list style for the current play flags.
     */
    public void updateLocalIcon(boolean durType) {
        if (durType) {
            listLocalIcon.setIconType(112);
            listLocalIcon.setContentDescription(context.getResources().getString(R.string.text_description_list_local));
        } else {
            listLocalIcon.setIconType(110);
            listLocalIcon.setContentDescription(context.getResources().getString(R.string.text_description_list_local_app));
        }
        listLocalIcon.updateListIconStyle(paused, active);
    }

    /**
     * Snaps the selector back to the play list without animation and clears any drag offset or
     * fade left on the current icon. The state change and its notification happen together, and
     * only when the state was not already play and a callback exists.
     */
    public void resetListToPlay() {
        listCurrentIcon.setTranslationY(0);
        listCurrentIcon.setAlpha(1f);
        listCurrentIcon.setVisibility(View.VISIBLE);
        listFavoriteIcon.setVisibility(View.GONE);
        listLocalIcon.setVisibility(View.GONE);
        if (listState != LIST_STATE_PLAY && callback != null) {
            listState = LIST_STATE_PLAY;
            callback.onListIconChanged(listState);
        }
    }

    /**
     * Modes 2 and 3 get their own icon type and description. Every other value, including
     * unexpected ones, falls back to the default icon, and refreshIcon runs once after the switch
     * so the chosen type is drawn.
     */
    public void updateLoopMode(int loopMode) {
        switch (loopMode) {
            case 2:
                loopModeIcon.setIconType(103);
                loopModeIcon.setContentDescription(context.getResources().
                        getString(R.string.text_description_loop_mode_single));
                break;

            case 3:
                loopModeIcon.setIconType(104);
                loopModeIcon.setContentDescription(context.getResources().
                        getString(R.string.text_description_loop_mode_random));
                break;

            default:
                loopModeIcon.setIconType(102);
                loopModeIcon.setContentDescription(context.getResources().
                        getString(R.string.text_description_loop_mode_list));
                break;
        }
        loopModeIcon.refreshIcon();
    }

    /**
     * Stores both flags, the second argument going into active, then restyles every icon through
     * updateListIcons.
     */
    public void setPlayState(boolean isPaused, boolean isInactive) {
        paused = isPaused;
        active = isInactive;
        updateListIcons();
    }
    /**
     * Restyles all icons. The output refresh started there sees the new value, so it can apply or
     * skip the highlight tint.
     */
    public void setShowing(boolean showing) {
        this.showing = showing;
        updateListIcons();
    }

    /**
     * Applies every icon's style again from the shared flags and works out which arrows are
     * enabled for the current list. Play enables down only if the favorite list is supported.
     * Favorite enables up if the current list is supported and down if the local list is. Local
     * enables up if favorite is supported and never enables down.
     */
    private void updateListIcons() {
        // The sound query runs on a pool thread, and refreshOutputIconAsync posts the view update
        // back, so the output icon may change after this method returns.
        ThreadPoolManager.getInstance().execute(this::refreshOutputIconAsync);
        loopModeIcon.updateIconState(active, paused, loopSupported);
        favoriteIcon.updateIconState(active, paused, favoriteSupported);
        settingIcon.updateIconState(active, paused, true);

        if (listState == LIST_STATE_PLAY) {
            listUpEnabled = false;
            downEnabled = favoriteListSupported;
        } else if (listState == LIST_STATE_FAVORITE) {
            listUpEnabled = currentListSupported;
            downEnabled = localListSupported;
        } else {
            listUpEnabled = favoriteListSupported;
            downEnabled = false;
        }
        listUpIcon.updateIconState(active, paused, listUpEnabled);
        listDownIcon.updateIconState(active, paused, downEnabled);

        listCurrentIcon.updateIconState(active, paused, currentListSupported);
        listFavoriteIcon.updateIconState(active, paused, favoriteListSupported);
        listLocalIcon.updateIconState(active, paused, localListSupported);
        listCurrentIcon.updateListIconStyle(paused, active);
        listFavoriteIcon.updateListIconStyle(paused, active);
        listLocalIcon.updateListIconStyle(paused, active);
    }

    /**
     * Reads the forced audio route value from SoundUtils on the pool thread, then hands it to the
     * main thread, where views may be changed.
     */
    private void refreshOutputIconAsync() {
        int audioType = SoundUtils.getForceUse(1);
        MainThreadUtils.runOnMainThread(() -> applyOutputIcon(audioType));
    }

    /**
     * Always restyles the output icon first, then leaves it as it is when the card is not showing
     * or the route value is 1. Otherwise, a highlight palette with active false tints the icon
     * (lighter red on compact cards, darker red elsewhere), and every other case resets its color.
     */
    private void applyOutputIcon(int audioType) {
        outputIcon.updateIconState(active, paused, true);
        if (!showing || audioType == 1) {
            return;
        }
        SteepMusicStyleData.StyleData currentStyleData = DeviceSettingsUtils.getSettingsStyleData(this.context);
        SteepMusicStyleData.MusicStyleColor currentColor = MusicStyleColorHolder.getColor(currentStyleData);
        boolean highlightColor = Arrays.asList(highlightColors).contains(currentColor.getRightColor());
        if (highlightColor && !active) {
            int iconColor = Color.parseColor(compact ? "#E05160" : "#AD2A2E");
            DrawableUtils.setVectorImageTint(context, iconColor, R.drawable.ic_output, outputIcon);
        } else {
            outputIcon.resetIconColor();
        }
    }

    /**
     * Builds the up and down switch animators, each running from 0 to 1 linearly for 300 ms on
     * compact cards and 160 ms otherwise. Each frame derives two curves from that progress: the
     * incoming icon eases over the whole duration, while the outgoing icon finishes its fade and
     * slide in the first 40%. Start listeners make both icons visible and report the target state;
     * end listeners commit listState, reset the arrows and styles and report the change.
     */
    private void initAnimators() {
        upAnimator = ValueAnimator.ofFloat(0f, 1f);
        upAnimator.setDuration(compact ? 300 : 160);
        upAnimator.setInterpolator(new LinearInterpolator());
        upAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Worked values with iconTravel 78 px: at progress 0 the incoming icon sits 78 px
                // above its slot with alpha 0. At progress 0.2, processAlpha is 0.5, so the
                // outgoing icon is halfway through its curve. From progress 0.4 on, the outgoing
                // icon stays at alpha 0 and 78 px down, and at 1 the incoming icon reaches alpha 1
                // and offset 0.
                float progress = (float) animation.getAnimatedValue();
                float currentValue = interpolator.getInterpolation(progress);
                float currentTranslationY = -iconTravel * (1 - currentValue);
                float processAlpha = progress <= 0.4f ? (progress / 0.4f) : 1;
                float interpolation = interpolator.getInterpolation(processAlpha);
                float hideAlpha = 1 - interpolation;
                float hideTranslationY = iconTravel * interpolation;
                // listState still holds the starting list here, because it changes only in the end
                // listener. From favorite, current slides in from above while favorite moves out
                // downward; from local, favorite and local do the same.
                if (listState == LIST_STATE_FAVORITE) {
                    //current icon
                    listCurrentIcon.setAlpha(currentValue);
                    listCurrentIcon.setTranslationY(currentTranslationY);
                    //favorite icon
                    listFavoriteIcon.setAlpha(hideAlpha);
                    listFavoriteIcon.setTranslationY(hideTranslationY);
                } else if (listState == LIST_STATE_LOCAL) {
                    //favorite icon
                    listFavoriteIcon.setAlpha(currentValue);
                    listFavoriteIcon.setTranslationY(currentTranslationY);
                    //local icon
                    listLocalIcon.setAlpha(hideAlpha);
                    listLocalIcon.setTranslationY(hideTranslationY);
                }
            }
        });

        upAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The target state is reported before any frame runs, so the receiver can switch
                // content while the icons move.
                if (listState == LIST_STATE_FAVORITE) {
                    //current icon
                    listCurrentIcon.setVisibility(View.VISIBLE);
                    //favorite icon
                    listFavoriteIcon.setVisibility(View.VISIBLE);
                    //local icon
                    listLocalIcon.setVisibility(View.GONE);
                    if (callback != null) {
                        callback.onListIconChanged(LIST_STATE_PLAY);
                    }
                } else if (listState == LIST_STATE_LOCAL) {
                    //current icon
                    listCurrentIcon.setVisibility(View.GONE);
                    //favorite icon
                    listFavoriteIcon.setVisibility(View.VISIBLE);
                    //local icon
                    listLocalIcon.setVisibility(View.VISIBLE);
                    if (callback != null) {
                        callback.onListIconChanged(LIST_STATE_FAVORITE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Commits one step toward play and hides every icon except the new one.
                if (listState == LIST_STATE_FAVORITE) {
                    //current icon
                    listCurrentIcon.setVisibility(View.VISIBLE);
                    //favorite icon
                    listFavoriteIcon.setVisibility(View.GONE);
                    listLocalIcon.setVisibility(View.GONE);
                    listState = LIST_STATE_PLAY;
                } else if (listState == LIST_STATE_LOCAL) {
                    //current icon
                    listCurrentIcon.setVisibility(View.GONE);
                    //favorite icon
                    listFavoriteIcon.setVisibility(View.VISIBLE);
                    listLocalIcon.setVisibility(View.GONE);
                    listState = LIST_STATE_FAVORITE;
                }
                //set up icon
                listUpEnabled = (listState != LIST_STATE_PLAY);
                downEnabled = true;
                listUpIcon.updateIconState(active, paused, listUpEnabled);
                listDownIcon.updateIconState(active, paused, downEnabled);
                //set list icon
                listCurrentIcon.updateIconState(active, paused, currentListSupported);
                listFavoriteIcon.updateIconState(active, paused, favoriteListSupported);
                listLocalIcon.updateIconState(active, paused, localListSupported);
                listCurrentIcon.updateListIconStyle(paused, active);
                listFavoriteIcon.updateListIconStyle(paused, active);
                listLocalIcon.updateListIconStyle(paused, active);
                // true marks an up move in the list change report.
                notifyListChange(true);
            }

            // ValueAnimator.cancel on a running animator still calls onAnimationEnd afterwards, so
            // the end listener commits a cancelled switch.
            @Override
            public void onAnimationCancel(Animator animator) {
                // do nothing here
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // do nothing here
            }
        });

        downAnimator = ValueAnimator.ofFloat(0f, 1f);
        downAnimator.setDuration(compact ? 300 : 160);
        downAnimator.setInterpolator(new LinearInterpolator());
        downAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                float processAlpha = progress <= 0.4f ? (progress / 0.4f) : 1;
                float interpolation = interpolator.getInterpolation(processAlpha);
                float hideAlpha = 1 - interpolation;
                // Mirror of the up animation: the outgoing icon rises by iconTravel while the
                // incoming icon enters from below, for example starting 78 px under its slot.
                float hideTranslationY = -iconTravel * interpolation;
                float currentValue = interpolator.getInterpolation(progress);
                float currentTranslationY = iconTravel * (1 - currentValue);
                if (listState == LIST_STATE_PLAY) {
                    //current icon
                    listCurrentIcon.setAlpha(hideAlpha);
                    listCurrentIcon.setTranslationY(hideTranslationY);
                    //favorite icon
                    listFavoriteIcon.setAlpha(currentValue);
                    listFavoriteIcon.setTranslationY(currentTranslationY);
                } else if (listState == LIST_STATE_FAVORITE) {
                    //favorite icon
                    listFavoriteIcon.setAlpha(hideAlpha);
                    listFavoriteIcon.setTranslationY(hideTranslationY);
                    //local icon
                    listLocalIcon.setAlpha(currentValue);
                    listLocalIcon.setTranslationY(currentTranslationY);
                }
            }
        });

        downAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // As in the up animator, the target state (favorite from play, local from
                // favorite) is reported before listState changes.
                if (listState == LIST_STATE_PLAY) {
                    //current icon
                    listCurrentIcon.setVisibility(View.VISIBLE);
                    //favorite icon
                    listFavoriteIcon.setVisibility(View.VISIBLE);
                    //local icon
                    listLocalIcon.setVisibility(View.GONE);
                    if (callback != null) {
                        callback.onListIconChanged(LIST_STATE_FAVORITE);
                    }
                } else if (listState == LIST_STATE_FAVORITE) {
                    //current icon
                    listCurrentIcon.setVisibility(View.GONE);
                    //favorite icon
                    listFavoriteIcon.setVisibility(View.VISIBLE);
                    //local icon
                    listLocalIcon.setVisibility(View.VISIBLE);
                    if (callback != null) {
                        callback.onListIconChanged(LIST_STATE_LOCAL);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Commits one step toward local and leaves only the new list icon visible.
                if (listState == LIST_STATE_PLAY) {
                    //current icon
                    listCurrentIcon.setVisibility(View.GONE);
                    //favorite icon
                    listFavoriteIcon.setVisibility(View.VISIBLE);
                    listLocalIcon.setVisibility(View.GONE);
                    listState = LIST_STATE_FAVORITE;
                } else if (listState == LIST_STATE_FAVORITE) {
                    //current icon
                    listCurrentIcon.setVisibility(View.GONE);
                    //favorite icon
                    listFavoriteIcon.setVisibility(View.GONE);
                    listLocalIcon.setVisibility(View.VISIBLE);
                    listState = LIST_STATE_LOCAL;
                }
                //set up icon
                listUpEnabled = true;
                // After a down move, the up arrow is always enabled and the down arrow stays
                // enabled until local is reached.
                downEnabled = listState != LIST_STATE_LOCAL;
                listUpIcon.updateIconState(active, paused, listUpEnabled);
                listDownIcon.updateIconState(active, paused, downEnabled);
                //set list icon
                listCurrentIcon.updateIconState(active, paused, currentListSupported);
                listFavoriteIcon.updateIconState(active, paused, favoriteListSupported);
                listLocalIcon.updateIconState(active, paused, localListSupported);
                listCurrentIcon.updateListIconStyle(paused, active);
                listFavoriteIcon.updateListIconStyle(paused, active);
                listLocalIcon.updateListIconStyle(paused, active);
                // false marks a down move in the list change report.
                notifyListChange(false);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // do nothing here
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // do nothing here
            }
        });
    }

    /**
     * Cancels whichever animators exist. A running one still fires its end listener, so the switch
     * it started completes at once instead of stopping midway.
     */
    public void cancelAnimators() {
        if (upAnimator != null) {
            upAnimator.cancel();
        }
        if (downAnimator != null) {
            downAnimator.cancel();
        }
    }

    /**
     * True from ACTION_DOWN on a list icon until ACTION_UP or ACTION_CANCEL ends the drag.
     */
    public boolean isDragging() {
        return dragging;
    }

    /**
     * Tracks vertical drags on the visible list icon and moves the neighbouring icon with the
     * finger. It returns false, so the view still handles the event and can report a click on
     * release. Raw screen Y is used because the touched view is itself being translated, which
     * would shift its local coordinates.
     */
    @Override
    public boolean onTouch(View onView, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onDragStart(event);
                break;

            case MotionEvent.ACTION_MOVE:
                // A negative deltaY means the finger moved up, toward the next list in the down
                // order: play, then favorite, then local.
                float deltaY = event.getRawY() - touchStartY;
                dragDeltaY = deltaY;
                // corpora is the fraction of iconTravel not yet covered. With iconTravel 78 and
                // deltaY -39 it is 0.5, so the touched icon fades to 0.5 while the neighbour fades
                // in to 39 / 78 = 0.5.
                float corpora = (iconTravel - Math.abs(deltaY)) / iconTravel;
                dragging = true;
                switch (onView.getId()) {
                    case R.id.iv_list_current: {
                        // Drags that start on the play icon are ignored unless the favorite list
                        // is supported, and downward drags there only snap it back.
                        if (!favoriteListSupported) {
                            break;
                        }
                        // On a partial upward drag, current follows the finger while favorite
                        // rises from iconTravel below. Past iconTravel, dragTotal is clamped to
                        // -iconTravel, which onDragEnd treats as a full swipe.
                        if (deltaY < 0f && deltaY > -iconTravel) {
                            dragTotal = deltaY;
                            listCurrentIcon.setVisibility(View.VISIBLE);
                            listCurrentIcon.setAlpha(corpora);
                            listCurrentIcon.setTranslationY(deltaY);
                            listFavoriteIcon.setAlpha(Math.abs(deltaY) / iconTravel);
                            listFavoriteIcon.setVisibility(View.VISIBLE);
                            listFavoriteIcon.setTranslationY(deltaY + iconTravel);
                        } else if (deltaY < -iconTravel) {
                            dragTotal = -iconTravel;
                            listCurrentIcon.setVisibility(View.GONE);
                            listFavoriteIcon.setVisibility(View.VISIBLE);
                            listFavoriteIcon.setAlpha(1.0f);
                            listFavoriteIcon.setTranslationY(0);
                        } else if (deltaY > 0f) {
                            dragTotal = 0;
                            listCurrentIcon.setVisibility(View.VISIBLE);
                            listCurrentIcon.setAlpha(1.0f);
                            listCurrentIcon.setTranslationY(0);
                            listFavoriteIcon.setVisibility(View.GONE);
                        }
                        break;
                    }

                    case R.id.iv_list_favorite: {
                        // From favorite both directions work: up reveals local below, and down
                        // reveals current above. The casts truncate toward zero, so with
                        // iconTravel 78 a deltaY of -77.9 still counts as partial. A whole-pixel
                        // offset of exactly iconTravel matches no branch and keeps the previous
                        // dragTotal.
                        if ((Math.abs((int) deltaY) < iconTravel) && deltaY < 0f) {
                            dragTotal = deltaY;
                            listFavoriteIcon.setVisibility(View.VISIBLE);
                            listFavoriteIcon.setAlpha(corpora);
                            listFavoriteIcon.setTranslationY(deltaY);
                            listLocalIcon.setAlpha(Math.abs(deltaY) / iconTravel);
                            listLocalIcon.setVisibility(View.VISIBLE);
                            listLocalIcon.setTranslationY(deltaY + iconTravel);
                        } else if ((Math.abs((int) deltaY) < iconTravel) && deltaY > 0f) {
                            dragTotal = deltaY;
                            listFavoriteIcon.setVisibility(View.VISIBLE);
                            listFavoriteIcon.setAlpha(corpora);
                            listFavoriteIcon.setTranslationY(deltaY);
                            listCurrentIcon.setAlpha(Math.abs(deltaY) / iconTravel);
                            listCurrentIcon.setVisibility(View.VISIBLE);
                            listCurrentIcon.setTranslationY(deltaY - iconTravel);
                        } else if ((Math.abs((int) deltaY) > iconTravel) && deltaY < 0f) {
                            dragTotal = -iconTravel;
                            listCurrentIcon.setVisibility(View.GONE);
                            listFavoriteIcon.setAlpha(0f);
                            listLocalIcon.setAlpha(1.0f);
                            listLocalIcon.setVisibility(View.VISIBLE);
                            listLocalIcon.setTranslationY(0);
                        } else if ((Math.abs((int) deltaY) > iconTravel) && deltaY > 0f) {
                            dragTotal = iconTravel;
                            listLocalIcon.setVisibility(View.GONE);
                            listFavoriteIcon.setAlpha(0f);
                            listCurrentIcon.setAlpha(1.0f);
                            listCurrentIcon.setVisibility(View.VISIBLE);
                            listCurrentIcon.setTranslationY(0);
                        }
                        break;
                    }

                    case R.id.iv_list_local: {
                        // From local, only downward drags move the icons, bringing favorite down
                        // from above; an upward drag snaps local back and records 0.
                        if (deltaY < iconTravel && deltaY > 0) {
                            dragTotal = deltaY;
                            listLocalIcon.setVisibility(View.VISIBLE);
                            listLocalIcon.setAlpha(corpora);
                            listLocalIcon.setTranslationY(deltaY);
                            listFavoriteIcon.setAlpha(Math.abs(deltaY) / iconTravel);
                            listFavoriteIcon.setVisibility(View.VISIBLE);
                            listFavoriteIcon.setTranslationY(deltaY - iconTravel);
                        } else if (deltaY > iconTravel) {
                            dragTotal = iconTravel;
                            listLocalIcon.setVisibility(View.GONE);
                            listFavoriteIcon.setAlpha(1.0f);
                            listFavoriteIcon.setVisibility(View.VISIBLE);
                            listFavoriteIcon.setTranslationY(0);
                        } else if (deltaY < 0) {
                            dragTotal = 0;
                            listLocalIcon.setVisibility(View.VISIBLE);
                            listLocalIcon.setAlpha(1.0f);
                            listLocalIcon.setTranslationY(0);
                            listFavoriteIcon.setVisibility(View.GONE);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                onDragEnd(event);
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Records where the finger went down and clears translations left by earlier gestures.
     * dragTotal is not cleared here because onDragEnd already reset it.
     */
    private void onDragStart(MotionEvent event) {
        touchStartY = event.getRawY();
        listCurrentIcon.setTranslationY(0);
        listFavoriteIcon.setTranslationY(0);
        listLocalIcon.setTranslationY(0);
        dragging = true;
    }


    /**
     * Settles a drag from the clamped dragTotal. A value of exactly ±iconTravel, or a move past
     * half of iconTravel, switches one step, negative toward local and positive toward play, and
     * updates state, arrows, visibility and the callback. A smaller move snaps the visible icon
     * back. With iconTravel 78, a release at -40 moves play to favorite, while -30 restores the
     * play icon; states without a branch in the matching range leave the views as they are.
     */
    private void onDragEnd(MotionEvent event) {
        // Any drag beyond 10 px, such as -12, sets clickable false. The touch listener runs before
        // the view's own click handling, so the click delivered on this same release is ignored,
        // while a 10 px drag stays clickable.
        clickable = !(Math.abs(dragTotal) > 10);
        // Exact full-step values are checked first; they come from the clamped branches in
        // onTouch.
        if (dragTotal == -iconTravel) {
            if (listState == LIST_STATE_PLAY) {
                //set state
                listState = LIST_STATE_FAVORITE;
                //set arrow state
                listUpEnabled = true;
                downEnabled = true;
                //arrow icons
                listUpIcon.updateIconState(active, paused, listUpEnabled);
                listDownIcon.updateIconState(active, paused, downEnabled);
                listCurrentIcon.setVisibility(View.GONE);
                listFavoriteIcon.setVisibility(View.VISIBLE);
                listLocalIcon.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onListIconChanged(LIST_STATE_FAVORITE);
                }
                notifyListChange(false);
            } else if (listState == LIST_STATE_FAVORITE) {
                //set state
                listState = LIST_STATE_LOCAL;
                //set arrow state
                listUpEnabled = true;
                downEnabled = false;
                //arrow icons
                listUpIcon.updateIconState(active, paused, listUpEnabled);
                listDownIcon.updateIconState(active, paused, downEnabled);
                listCurrentIcon.setVisibility(View.GONE);
                listFavoriteIcon.setVisibility(View.GONE);
                listLocalIcon.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onListIconChanged(LIST_STATE_LOCAL);
                }
                notifyListChange(false);
            }
        } else if (dragTotal == iconTravel) {
            if (listState == LIST_STATE_LOCAL) {
                //set state
                listState = LIST_STATE_FAVORITE;
                //set arrow state
                listUpEnabled = true;
                downEnabled = true;
                //arrow icons
                listUpIcon.updateIconState(active, paused, listUpEnabled);
                listDownIcon.updateIconState(active, paused, downEnabled);
                listCurrentIcon.setVisibility(View.GONE);
                listFavoriteIcon.setVisibility(View.VISIBLE);
                listLocalIcon.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onListIconChanged(LIST_STATE_FAVORITE);
                }
                notifyListChange(true);
            } else if (listState == LIST_STATE_FAVORITE) {
                //set state
                listState = LIST_STATE_PLAY;
                //set arrow state
                listUpEnabled = false;
                downEnabled = true;
                //arrow icons
                listUpIcon.updateIconState(active, paused, listUpEnabled);
                listDownIcon.updateIconState(active, paused, downEnabled);
                listCurrentIcon.setVisibility(View.VISIBLE);
                listFavoriteIcon.setVisibility(View.GONE);
                listLocalIcon.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onListIconChanged(LIST_STATE_PLAY);
                }
                notifyListChange(true);
            }
        } else if (dragTotal <= 0 && dragTotal > -iconTravel / 2.0f) {
            if (listState == LIST_STATE_PLAY) {
                //current icon
                listCurrentIcon.setAlpha(1);
                listCurrentIcon.setTranslationY(0);
                listCurrentIcon.setVisibility(View.VISIBLE);
                listFavoriteIcon.setVisibility(View.GONE);
                listLocalIcon.setVisibility(View.GONE);
            } else if (listState == LIST_STATE_FAVORITE) {
                listFavoriteIcon.setAlpha(1);
                listFavoriteIcon.setTranslationY(0);
                listFavoriteIcon.setVisibility(View.VISIBLE);
                listCurrentIcon.setVisibility(View.GONE);
                listLocalIcon.setVisibility(View.GONE);
            }
        } else if (dragTotal < -iconTravel / 2.0f) {
            if (listState == LIST_STATE_PLAY) {
                //set state
                listState = LIST_STATE_FAVORITE;
                //set arrow state
                listUpEnabled = true;
                downEnabled = true;
                //arrow icons
                listUpIcon.updateIconState(active, paused, listUpEnabled);
                listDownIcon.updateIconState(active, paused, downEnabled);
                listCurrentIcon.setVisibility(View.GONE);
                listFavoriteIcon.setVisibility(View.VISIBLE);
                listLocalIcon.setVisibility(View.GONE);
                listFavoriteIcon.setTranslationY(0);
                listFavoriteIcon.setAlpha(1f);
                if (callback != null) {
                    callback.onListIconChanged(LIST_STATE_FAVORITE);
                }
                notifyListChange(false);
            } else if (listState == LIST_STATE_FAVORITE) {
                //set state
                listState = LIST_STATE_LOCAL;
                //set arrow state
                listUpEnabled = true;
                downEnabled = false;
                //arrow icons
                listUpIcon.updateIconState(active, paused, listUpEnabled);
                listDownIcon.updateIconState(active, paused, downEnabled);
                listCurrentIcon.setVisibility(View.GONE);
                listFavoriteIcon.setVisibility(View.GONE);
                listLocalIcon.setVisibility(View.VISIBLE);
                listLocalIcon.setTranslationY(0.0F);
                listLocalIcon.setAlpha(1.0F);
                if (callback != null) {
                    callback.onListIconChanged(LIST_STATE_LOCAL);
                }
                notifyListChange(false);
            }
        } else if (dragTotal < iconTravel / 2.0f && dragTotal >= 0) {
            if (listState == LIST_STATE_LOCAL) {
                listLocalIcon.setAlpha(1);
                listLocalIcon.setTranslationY(0);
                listLocalIcon.setVisibility(View.VISIBLE);
                listFavoriteIcon.setVisibility(View.GONE);
                listCurrentIcon.setVisibility(View.GONE);
            } else if (listState == LIST_STATE_FAVORITE) {
                listFavoriteIcon.setAlpha(1);
                listFavoriteIcon.setTranslationY(0);
                listFavoriteIcon.setVisibility(View.VISIBLE);
                listCurrentIcon.setVisibility(View.GONE);
                listLocalIcon.setVisibility(View.GONE);
            }
        } else if (dragTotal > iconTravel / 2.0f) {
            if (listState == LIST_STATE_LOCAL) {
                //set state
                listState = LIST_STATE_FAVORITE;
                //set arrow state
                listUpEnabled = true;
                downEnabled = true;
                //arrow icons
                listUpIcon.updateIconState(active, paused, listUpEnabled);
                listDownIcon.updateIconState(active, paused, downEnabled);
                listCurrentIcon.setVisibility(View.GONE);
                listFavoriteIcon.setVisibility(View.VISIBLE);
                listLocalIcon.setVisibility(View.GONE);
                listFavoriteIcon.setAlpha(1.0F);
                listFavoriteIcon.setTranslationY(0);
                if (callback != null) {
                    callback.onListIconChanged(LIST_STATE_FAVORITE);
                }
                notifyListChange(true);
            } else if (listState == LIST_STATE_FAVORITE) {
                //set state
                listState = LIST_STATE_PLAY;
                //set arrow state
                listUpEnabled = false;
                downEnabled = true;
                //arrow icons
                listUpIcon.updateIconState(active, paused, listUpEnabled);
                listDownIcon.updateIconState(active, paused, downEnabled);
                listCurrentIcon.setVisibility(View.VISIBLE);
                listFavoriteIcon.setVisibility(View.GONE);
                listLocalIcon.setVisibility(View.GONE);
                listCurrentIcon.setAlpha(1F);
                listCurrentIcon.setTranslationY(0);
                if (callback != null) {
                    callback.onListIconChanged(LIST_STATE_PLAY);
                }
                notifyListChange(true);
            }
        }

        // Clearing the drag fields here ends isDragging and lets the next gesture start from zero.
        dragging = false;
        dragTotal = 0;
        dragDeltaY = 0;
    }

    /**
     * Undoes the hiding of the output icon that an output click applies.
     */
    public void showOutputAccessible() {
        outputIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Dispatches clicks by view id. Output and setting clicks are forwarded and then remove icons
     * from accessibility. Arrow clicks start an animator only while that arrow is enabled. A tap
     * on any list icon reports the current list with its support flag, unless the last drag
     * disabled clicks.
     */
    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick v = " + v);
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_output: {
                if (callback != null) {
                    callback.onOutputIconClicked();
                    // The icon is hidden only when a callback handled the click;
                    // showOutputAccessible or showAllToAccessibility restores it.
                    outputIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
                break;
            }
            case R.id.iv_loop_mode: {
                if (callback != null) {
                    callback.onLoopModeIconClicked(loopSupported);
                }
                break;
            }
            case R.id.iv_favorite: {
                if (callback != null) {
                    callback.onFavoriteIconClicked(favoriteSupported);
                }
                break;
            }
            case R.id.iv_setting: {
                if (callback != null) {
                    callback.onSettingIconClicked();
                    hideAllFromAccessibility();
                }
                break;
            }
            case R.id.iv_list_up: {
                // The enabled flags come from whichever of updateListIcons, the animator end
                // listeners or onDragEnd ran last.
                if (listUpEnabled && upAnimator != null) {
                    upAnimator.start();
                }
                break;
            }
            case R.id.iv_list_down: {
                if (downEnabled && downAnimator != null) {
                    downAnimator.start();
                }
                break;
            }
            case R.id.iv_list_current:
            case R.id.iv_list_favorite:
            case R.id.iv_list_local: {
                // All three ids share one handler, so the report depends on listState and not on
                // which view was tapped.
                if (callback != null && clickable) {
                    if (listState == LIST_STATE_PLAY) {
                        callback.onListIconClicked(listState, currentListSupported);
                        listCurrentIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    } else if (listState == LIST_STATE_LOCAL) {
                        callback.onListIconClicked(listState, localListSupported);
                        listLocalIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    } else {
                        callback.onListIconClicked(listState, favoriteListSupported);
                        listFavoriteIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Removes the control icons, both arrows and the list icon for the current state from
     * accessibility, descendants included. List icons of the other states keep their previous
     * setting.
     */
    public void hideAllFromAccessibility() {
        outputIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        loopModeIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        favoriteIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        settingIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        listUpIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        listDownIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        if (listState == LIST_STATE_PLAY) {
            listCurrentIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        } else if (listState == LIST_STATE_LOCAL) {
            listLocalIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        } else {
            listFavoriteIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * Reverses hideAllFromAccessibility for the same views, choosing the list icon again from the
     * current listState.
     */
    public void showAllToAccessibility() {
        outputIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        loopModeIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        favoriteIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        settingIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        listUpIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        listDownIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        if (listState == LIST_STATE_PLAY) {
            listCurrentIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else if (listState == LIST_STATE_LOCAL) {
            listLocalIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            listFavoriteIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    public View getListLayout() {
        return listLayout;
    }

    /**
     * Maps listState to the list name passed to onListChangeClickEvent: play gives play_list,
     * local gives down_list and anything else gives collect_list. Callers pass true after moves
     * toward play and false after moves toward local.
     */
    private void notifyListChange(boolean currentToFavorite) {
        String listType;
        if (listState == LIST_STATE_PLAY) {
            listType = "play_list";
        } else {
            listType = (listState == LIST_STATE_LOCAL) ? "down_list" : "collect_list";
        }
        if (callback != null) {
            callback.onListChangeClickEvent(currentToFavorite, listType);
        }
    }

    /**
     * Same pattern as focusCurrentListIcon: it restores accessibility importance on all icons,
     * then sends a hover-enter event from the setting icon after 100 ms.
     */
    public void focusSettingIcon() {
        showAllToAccessibility();
        settingIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                settingIcon.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            }
        }, 100);
    }
}
