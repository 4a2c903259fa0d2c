package com.vivo.musicwidgetmix.view.steep.cardview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.DrawableUtils;

/**
 * One button of the music control row (app, previous, play/pause, next): an image with a short
 * label under it. The control panel and the lock-screen morph (MusicCardLockV2Helper) set its
 * image tint, label and sizes.
 */
public class MenuItemView extends LinearLayout {

    /**
     * Image size in dp, image drop in dp and label alpha for the button sizes small, medium and
     * big (StyleData.getButtonSize 0, 1, 2). The big size hides the label and moves the image
     * into its place.
     */
    public static final float[] IMAGE_SIZES = {18.5f, 25.5f, 31f};
    /**
     * The table is indexed through sizeIndex, so all three tables must keep the same length.
     */
    public static final float[] IMAGE_TRANSLATES = {0f, 0f, 6.5f};
    public static final float[] TEXT_ALPHAS = {1f, 1f, 0f};

    protected ImageView itemImage;
    protected TextView itemText;

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout is inflated into this view, so the two lookups below rely on its ids.
        LayoutInflater.from(context).inflate(R.layout.music_card_view_menu_item, this);
        itemImage = findViewById(R.id.menu_item_image);
        itemText = findViewById(R.id.menu_item_text);
    }

    /**
     * The image of a control button for a button style (SteepMusicStyleData.ButtonStyle) and a
     * position (-1 previous, 0 play/pause, 1 next). Only the normal style draws what the button
     * does; podcast apps seek instead of skipping.
     */
    public static int getShapeRes(int buttonStyle, int position, boolean playing, boolean podcast) {
        // Styles 1 and 2 show a plain shape for every button, and style 3 only tells play/pause
        // from previous/next. Any other value draws the normal icons.
        switch (buttonStyle) {
            case 1:
                return R.drawable.ic_control_circle;
            case 2:
                return R.drawable.ic_control_rect;
            case 3:
                return position == 0 ? R.drawable.ic_control_x_play_pause : R.drawable.ic_control_x_pre_next;
            default:
                if (position < 0) {
                    return podcast ? R.drawable.ic_seek_backward : R.drawable.ic_control_normal_pre;
                } else if (position > 0) {
                    return podcast ? R.drawable.ic_seek_forward : R.drawable.ic_control_normal_next;
                }
                return playing ? R.drawable.ic_control_normal_pause : R.drawable.ic_control_normal_play;
        }
    }

    /**
     * The size index clamped to the three known button sizes.
     */
    public static int sizeIndex(int buttonSize) {
        // The index is clamped to the table. For example, -1 gives 0 and 5 gives 2.
        return Math.max(0, Math.min(buttonSize, IMAGE_SIZES.length - 1));
    }

    /**
     * Shows the vector drawable drawableId in the given colour.
     */
    public void setLockImageBackground(int color, int drawableId) {
        DrawableUtils.setVectorImageTint(getContext(), color, drawableId, itemImage);
    }

    public void setImageBitmap(Bitmap bitmap) {
        itemImage.setImageBitmap(bitmap);
    }

    public void setText(CharSequence text) {
        itemText.setText(text);
    }

    public void setTextColor(int color) {
        itemText.setTextColor(color);
    }

    public void setTextAlpha(float alpha) {
        itemText.setAlpha(alpha);
    }

    public void setTextVisible(boolean visible) {
        itemText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Sets the image's width and height in dp.
     */
    public void setImageSize(float sizeDp) {
        // The image must already have layout params from the inflated layout.
        ViewGroup.LayoutParams params = itemImage.getLayoutParams();
        params.width = DisplayUtils.dp2px(sizeDp);
        params.height = DisplayUtils.dp2px(sizeDp);
        itemImage.setLayoutParams(params);
    }

    /**
     * Moves the image down by the given dp, as the big button size does once the label is gone.
     */
    public void setImageTranslate(float translateDp) {
        // Translation does not change layout, so the label and siblings keep their places.
        itemImage.setTranslationY(DisplayUtils.dp2px(translateDp));
    }
}
