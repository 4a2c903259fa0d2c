package com.vivo.musicwidgetmix.view.steep.cardview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.DrawableUtils;

/**
 * One icon of the card's icon row (MusicIconsHelper): output, loop mode, favourite, settings and
 * the switchable song-list icons with their arrows. The icon type picks the drawable; the play
 * state picks the colour (light on the coloured paused look), and an unsupported icon is dimmed.
 */
public class MusicIconImageView extends AppCompatImageView {
    /**
     * These are plain type ids. An unknown id draws the output icon.
     */
    public static final int ICON_OUTPUT = 101;
    public static final int ICON_LOOP_LIST = 102;
    public static final int ICON_LOOP_SINGLE = 103;
    public static final int ICON_LOOP_RANDOM = 104;
    public static final int ICON_FAVORITE = 105;
    public static final int ICON_SETTING = 106;
    public static final int ICON_LIST_UP = 107;
    public static final int ICON_LIST_CURRENT = 108;
    public static final int ICON_LIST_FAVORITE = 109;
    public static final int ICON_LIST_LOCAL_APP = 110;
    public static final int ICON_LIST_DOWN = 111;
    public static final int ICON_LIST_LOCAL = 112;

    private int iconType = ICON_OUTPUT;
    private boolean paused = false;
    private boolean enabled = true;
    private boolean favorite = false;
    private boolean listStyle = false;

    public MusicIconImageView(Context context) {
        this(context, null);
    }

    public MusicIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initIcon(int iconType, boolean paused, boolean enabled) {
        this.iconType = iconType;
        this.paused = paused;
        this.enabled = enabled;
        refreshIcon();
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
        refreshIcon();
    }

    /**
     * Only the favourite icon depends on this flag, so only it redraws.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
        if (iconType == ICON_FAVORITE) {
            refreshIcon();
        }
    }

    /**
     * active and paused are the row's colour states (MusicIconsHelper.setPlayState); the icon's
     * colour follows paused alone. enabled is whether the player supports what the icon does.
     */
    public void updateIconState(boolean active, boolean paused, boolean enabled) {
        // The active flag is accepted but not used.
        this.paused = paused;
        this.enabled = enabled;
        refreshIcon();
    }

    /**
     * The list icons are drawn on a filled chip; it follows the same colour states.
     */
    public void updateListIconStyle(boolean paused, boolean active) {
        // Once set, the list style stays on for this view. The active flag is not used.
        this.listStyle = true;
        this.paused = paused;
        refreshIcon();
    }

    /**
     * Puts the icon back in its state colour after a highlight tint.
     */
    public void resetIconColor() {
        refreshIcon();
    }

    public void refreshIcon() {
        int color;
        // A favourited heart keeps its own colour in both play states.
        if (iconType == ICON_FAVORITE && favorite) {
            color = Color.parseColor("#E05160");
        } else {
            // The icon is white on the coloured paused look and dark otherwise.
            color = paused ? Color.WHITE : Color.parseColor("#1A1A1A");
        }
        DrawableUtils.setVectorImageTint(getContext(), color, getIconRes(), this);
        // Only list icons get a chip background; other icons keep whatever background they have.
        if (listStyle) {
            setBackgroundResource(paused ? R.drawable.bg_list_icon_light : R.drawable.bg_list_icon_dark);
        }
        // The image alpha, not the view alpha, which the list switch animates.
        setImageAlpha(enabled ? 255 : 77);
    }

    /**
     * Both ICON_OUTPUT and any unknown type fall to the output drawable.
     */
    private int getIconRes() {
        switch (iconType) {
            case ICON_LOOP_LIST:
                return R.drawable.ic_loop_list;
            case ICON_LOOP_SINGLE:
                return R.drawable.ic_loop_single;
            case ICON_LOOP_RANDOM:
                return R.drawable.ic_loop_random;
            case ICON_FAVORITE:
                return favorite ? R.drawable.ic_favorite : R.drawable.ic_favorite_none;
            case ICON_SETTING:
                return R.drawable.ic_setting;
            case ICON_LIST_UP:
                return R.drawable.ic_list_up;
            case ICON_LIST_CURRENT:
                return R.drawable.ic_list_current;
            case ICON_LIST_FAVORITE:
                return R.drawable.ic_list_favorite;
            case ICON_LIST_LOCAL_APP:
                return R.drawable.ic_list_local_app;
            case ICON_LIST_DOWN:
                return R.drawable.ic_list_down;
            case ICON_LIST_LOCAL:
                return R.drawable.ic_list_local;
            case ICON_OUTPUT:
            default:
                return R.drawable.ic_output;
        }
    }
}
