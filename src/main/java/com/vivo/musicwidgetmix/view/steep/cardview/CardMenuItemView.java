/*
 * Drives one preview control button on the settings page. The setters store a colour, a button
 * style, a position and the play state, and each change is pushed to the base MenuItemView through
 * applyImage (the tinted shape) and applyLabel (the text and content description). textAnimator
 * fades the label and shapeAnimator swaps the shape halfway through. Starting either one first
 * cancels the running one of its kind, and releaseView cancels both.
 */
package com.vivo.musicwidgetmix.view.steep.cardview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;

/**
 * A control button as the settings page previews it (previous, play/pause or next): it shows the
 * button style, size and colours being chosen, and animates between styles and label states.
 */
public class CardMenuItemView extends MenuItemView {

    private int viewType = 0;
    private int buttonStyle = SteepMusicStyleData.ButtonStyle.BUTTON_STYLE_NORMAL;
    /**
     * Any negative value counts as previous and any positive one as next, both here in applyLabel
     * and in getShapeRes.
     */
    private int position = 0;
    private int imageColor = Color.BLACK;
    private boolean playing = false;
    private ValueAnimator textAnimator;
    private ValueAnimator shapeAnimator;

    public CardMenuItemView(Context context) {
        this(context, null);
    }

    public CardMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 1 marks the settings preview.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * position: -1 previous, 0 play/pause, 1 next.
     */
    public void setShape(int buttonStyle, int position) {
        this.buttonStyle = buttonStyle;
        this.position = position;
        applyImage();
        applyLabel();
    }

    public void setPreviewPreImageBackground(SteepMusicStyleData.MusicStyleColor color,
                                             SteepMusicStyleData.StyleData data, boolean isDarkMode) {
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
        // a bad style colour fails here before anything is redrawn.
        imageColor = Color.parseColor(color.getPreNextInterColor(isDarkMode));
        buttonStyle = data.getButtonStyle();
        applyImage();
    }

    public void setPreviewNextImageBackground(SteepMusicStyleData.MusicStyleColor color,
                                              SteepMusicStyleData.StyleData data, boolean isDarkMode) {
        imageColor = Color.parseColor(color.getPreNextInterColor(isDarkMode));
        buttonStyle = data.getButtonStyle();
        applyImage();
    }

    public void setPreviewPlayImageBackground(SteepMusicStyleData.MusicStyleColor color,
                                              SteepMusicStyleData.StyleData data) {
        imageColor = Color.parseColor(color.getRightColor());
        buttonStyle = data.getButtonStyle();
        applyImage();
    }

    /**
     * The play button's label and, in the normal style, its image follow the current play state.
     */
    public void setPlayPauseText() {
        playing = MusicWidgetManager.getInstance().isPlaying();
        applyImage();
        applyLabel();
    }

    public void setTextColor(boolean isDarkMode) {
        setTextColor(isDarkMode ? Color.WHITE : Color.BLACK);
    }

    /**
     * Labels show for the shape styles at the small and medium sizes.
     */
    public void setTextVisibility(SteepMusicStyleData.StyleData data) {
        // sizeIndex clamps the size to 0..2. An unknown size such as 5 reads the big entry and
        // gets label alpha 0, even though the label stays visible for shape styles.
        int size = sizeIndex(data.getButtonSize());
        setTextVisible(data.getButtonStyle() != SteepMusicStyleData.ButtonStyle.BUTTON_STYLE_NORMAL);
        setTextAlpha(TEXT_ALPHAS[size]);
    }

    public void setItemImageSize(float sizeDp) {
        setImageSize(sizeDp);
    }

    public void setItemImageTranslate(float translateDp) {
        setImageTranslate(translateDp);
    }

    /**
     * The normal style has no label, so its alpha is left alone.
     */
    public void setItemTvAlpha(float alpha, int buttonStyle) {
        if (buttonStyle != SteepMusicStyleData.ButtonStyle.BUTTON_STYLE_NORMAL) {
            setTextAlpha(alpha);
        }
    }

    public void setPreviewItemImageSizeWithData(boolean animate, SteepMusicStyleData.StyleData data) {
        // The same clamped index picks both the image size and its drop. At index 2 the image is
        // 31 dp and is moved down 6.5 dp.
        int size = sizeIndex(data.getButtonSize());
        setImageSize(IMAGE_SIZES[size]);
        setImageTranslate(IMAGE_TRANSLATES[size]);
    }

    public void showTextAnim() {
        startTextAnimation(0f, 1f, true);
    }

    public void hideTextAnim() {
        startTextAnimation(1f, 0f, false);
    }

    private void startTextAnimation(float from, float to, boolean visibleAtEnd) {
        // Cancelling fires the old animator's end listener, which may set the label to GONE.
        // Making the label visible only after that stops a show that cuts off a hide from leaving
        // the label hidden.
        if (textAnimator != null) {
            textAnimator.cancel();
        }
        setTextVisible(true);
        textAnimator = ValueAnimator.ofFloat(from, to);
        textAnimator.setDuration(200);
        textAnimator.addUpdateListener(animation -> setTextAlpha((float) animation.getAnimatedValue()));
        textAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // This also runs when the animator is cancelled, so the label lands on the final
                // alpha and visibility of the animation that was started.
                setTextAlpha(to);
                setTextVisible(visibleAtEnd);
            }
        });
        textAnimator.start();
    }

    /**
     * Changes the button from one style to another: the old shape shrinks away and the new one
     * grows in its place.
     */
    public void startLottieAnim(int fromStyle, int toStyle, int position) {
        this.position = position;
        if (shapeAnimator != null) {
            shapeAnimator.cancel();
        }
        // Cancelling above ran the old end listener, which set that animation's target style. The
        // starting style is therefore set again here.
        buttonStyle = fromStyle;
        applyImage();
        // Runs from 0 to 2 over 300 ms: the first half shrinks the old shape and the second half
        // grows the new one.
        shapeAnimator = ValueAnimator.ofFloat(0f, 2f);
        shapeAnimator.setDuration(300);
        shapeAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // The style swaps once, on the first frame at or past 1, when the image is at scale 0,
            // so the switch cannot be seen.
            if (value >= 1f && buttonStyle != toStyle) {
                buttonStyle = toStyle;
                applyImage();
                applyLabel();
            }
            // Example: value 0.25 gives scale 0.75 with the old shape, value 1 gives 0, value 1.5
            // gives 0.5 with the new shape, and value 2 gives full size.
            float scale = value < 1f ? 1f - value : value - 1f;
            itemImage.setScaleX(scale);
            itemImage.setScaleY(scale);
        });
        shapeAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Also reached on cancel, so an interrupted change still ends on the target style
                // at full scale.
                buttonStyle = toStyle;
                applyImage();
                itemImage.setScaleX(1f);
                itemImage.setScaleY(1f);
            }
        });
        shapeAnimator.start();
    }

    private void applyImage() {
        // Passes podcast as false, so the normal style here shows the skip images, never the seek
        // ones.
        setLockImageBackground(imageColor, getShapeRes(buttonStyle, position, playing, false));
    }

    private void applyLabel() {
        int textId;
        if (position < 0) {
            textId = R.string.text_description_prev;
        } else if (position > 0) {
            textId = R.string.text_description_next;
        } else {
            textId = playing ? R.string.text_description_pause : R.string.text_description_play;
        }
        setText(getResources().getString(textId));
        setContentDescription(getResources().getString(textId));
    }

    /**
     * Cancelling runs each animator's end listener, so the label and image are left at their
     * animation targets before the references are dropped.
     */
    public void releaseView() {
        if (textAnimator != null) {
            textAnimator.cancel();
            textAnimator = null;
        }
        if (shapeAnimator != null) {
            shapeAnimator.cancel();
            shapeAnimator = null;
        }
    }
}
