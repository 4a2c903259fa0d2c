/*
 * Shows one selectable color option in a picker row: either a default-style image or three tinted
 * vector pieces (left, right, center), plus a selection ring. setContent supplies the position,
 * the option's color, dark mode, tag support and the current selection. refresh then redraws the
 * pieces and works out the selected state and accessibility from them. A click reports the choice
 * to the MusicStyleColorSelectView given through setSelectView, and onSelectColor feeds the
 * resulting selection back in. Position 0 is the default option throughout; any other position is
 * selected when the default is not active and its color equals the selected color.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.setting;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.MusicStyleColorHolder;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.DrawableUtils;
import com.vivo.musicwidgetmix.view.AnimRelativeLayout;

public class MusicStyleColorSelectItemView extends AnimRelativeLayout {
    private ImageView mCenterIv;
    private ImageView mDefColorItemView;
    private FrameLayout mColorItemView;
    private LayoutInflater mInflater;
    private boolean isDarkMode;
    private boolean isSupportTag;
    private ImageView mLeftIv;
    private ImageView mRightIv;
    private int mPosition;
    /**
     * True when the default option at position 0 is the active choice. While it is true, no other
     * position shows as selected, whatever its color.
     */
    private boolean isDefaultColor;
    /**
     * The selection last passed in, compared with equals against mMusicStyleColor.
     */
    private SteepMusicStyleData.MusicStyleColor mSelectedColor;
    private SteepMusicStyleData.MusicStyleColor mMusicStyleColor;
    private ImageView mSelectedIv;
    private Context mContext;
    private MusicStyleColorSelectView mSelectView;

    public MusicStyleColorSelectItemView(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    public MusicStyleColorSelectItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        initViews();
    }

    private void initViews() {
        this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this view as root, so its children attach directly. Every id
        // looked up below must exist in that layout, or findViewById returns null.
        View view = this.mInflater.inflate(R.layout.item_view_musicstyle_color, this);
        this.mDefColorItemView = view.findViewById(R.id.iv_default_color_item);
        this.mColorItemView = view.findViewById(R.id.view_color_item);
        this.mSelectedIv = view.findViewById(R.id.iv_selected);
        this.mLeftIv = view.findViewById(R.id.iv_left);
        this.mRightIv = view.findViewById(R.id.iv_right);
        this.mCenterIv = view.findViewById(R.id.iv_center);
        setOnClickListener((View v) -> {
            // Clicking the default option while it is already active does nothing. Other positions
            // report again even when they are already selected.
            if (mPosition == 0 && isDefaultColor) {
                return;
            }
            if (mSelectView != null) {
                // Local state changes here, but nothing is redrawn until onSelectColor or
                // setContent calls refresh.
                isDefaultColor = mPosition == 0;
                mSelectedColor = mMusicStyleColor;
                if (isSupportTag && isDefaultColor) {
                    // With tag support, choosing the default sends the color mapped from the
                    // current music tag instead of this item's own color.
                    SteepMusicStyleData.MusicStyleColor color = MusicStyleColorHolder.getColorByMusicTag(MusicWidgetManager.getInstance().getMusicTag());
                    mSelectView.selectColor(isDefaultColor, color);
                } else {
                    // Otherwise this item's own mMusicStyleColor is sent as given in setContent.
                    mSelectView.selectColor(isDefaultColor, mMusicStyleColor);
                }
            }
        });
    }

    public void setSelectView(MusicStyleColorSelectView musicStyleColorSelectView) {
        this.mSelectView = musicStyleColorSelectView;
    }

    public void setContent(int position, SteepMusicStyleData.MusicStyleColor musicStyleColor, boolean darkMode, boolean supportTag, boolean defaultColor, SteepMusicStyleData.MusicStyleColor selectedColor) {
        this.mPosition = position;
        this.isDarkMode = darkMode;
        this.isSupportTag = supportTag;
        this.isDefaultColor = defaultColor;
        this.mSelectedColor = selectedColor;
        this.mMusicStyleColor = musicStyleColor;
        refresh();
    }

    /**
     * Applies a selection reported from outside and runs a full refresh, tints included.
     */
    public void onSelectColor(boolean defaultColor, SteepMusicStyleData.MusicStyleColor musicStyleColor) {
        this.isDefaultColor = defaultColor;
        this.mSelectedColor = musicStyleColor;
        refresh();
    }

    public void setDarkMode(boolean darkMode) {
        // The refresh is skipped when the mode has not changed.
        if (this.isDarkMode != darkMode) {
            this.isDarkMode = darkMode;
            refresh();
        }
    }

    public void setSupportTag(boolean supportTag) {
        // Unlike refresh, this only swaps the default slot's visuals at position 0. The selection
        // ring and the accessibility setup stay as they were.
        if (this.isSupportTag != supportTag) {
            this.isSupportTag = supportTag;
            if (this.mPosition == 0) {
                if (supportTag) {
                    this.mDefColorItemView.setVisibility(View.VISIBLE);
                    this.mColorItemView.setVisibility(View.GONE);
                } else {
                    this.mDefColorItemView.setVisibility(View.GONE);
                    this.mColorItemView.setVisibility(View.VISIBLE);
                    // A fixed two-color preview for the default slot. Its center color comes from
                    // getInterColor using the current dark-mode flag.
                    SteepMusicStyleData.MusicStyleColor color = new SteepMusicStyleData.MusicStyleColor("#53B7ED", "#DA4C46", "", "#53B7ED", "#DA4C46", "");
                    fillColor(color.getLeftColor(), color.getRightColor(), color.getInterColor(this.isDarkMode));
                }
            }
        }
    }

    private void refresh() {
        // The first block picks which image is visible and tints the pieces. The second block sets
        // the selection ring, content description and accessibility actions.
        if (this.mPosition == 0) {
            if (this.isSupportTag) {
                this.mDefColorItemView.setVisibility(View.VISIBLE);
                this.mColorItemView.setVisibility(View.GONE);
            } else {
                this.mDefColorItemView.setVisibility(View.GONE);
                this.mColorItemView.setVisibility(View.VISIBLE);
                SteepMusicStyleData.MusicStyleColor color = new SteepMusicStyleData.MusicStyleColor("#53B7ED", "#DA4C46", "", "#53B7ED", "#DA4C46", "");
                fillColor(color.getLeftColor(), color.getRightColor(), color.getInterColor(this.isDarkMode));
            }
        } else {
            this.mDefColorItemView.setVisibility(View.GONE);
            this.mColorItemView.setVisibility(View.VISIBLE);
            // If the color is null, the pieces keep whatever tint they had before.
            if (this.mMusicStyleColor != null) {
                fillColor(this.mMusicStyleColor.getLeftColor(), this.mMusicStyleColor.getRightColor(), this.mMusicStyleColor.getInterColor(this.isDarkMode));
            }
        }

        if (this.mPosition == 0) {
            // Selected items are announced, report themselves as not clickable and have their
            // click action removed. Unselected items get a labelled click action.
            if (this.isDefaultColor) {
                this.mSelectedIv.setVisibility(VISIBLE);
                this.setContentDescription(this.getResources().getString(R.string.text_description_selected) + this.getResources().getString(R.string.main_setting_color_default_title));
                this.announceForAccessibility(this.getResources().getString(R.string.text_description_selected) + this.getResources().getString(R.string.main_setting_color_default_title));
                this.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host,
                            AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setClickable(false);
                        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                    }
                });
            } else {
                this.mSelectedIv.setVisibility(View.GONE);
                this.setContentDescription(this.getResources().getString(R.string.main_setting_color_default_title));
                // An unselected default slot reports itself as not clickable but still exposes the
                // labelled click action.
                this.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host,
                            AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setClickable(false);
                        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, getResources().getString(R.string.text_description_click)));
                    }
                });
            }
        } else if (this.isDefaultColor || this.mMusicStyleColor == null || !this.mMusicStyleColor.equals(this.mSelectedColor)) {
            this.mSelectedIv.setVisibility(View.GONE);
            // The description ends with the position number, for example the setting title
            // followed by 3.
            this.setContentDescription(this.getResources().getString(R.string.main_setting_color_setting_title) + this.mPosition);
            this.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClickable(true);
                    info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, getResources().getString(R.string.text_description_click)));
                }
            });
        } else {
            this.mSelectedIv.setVisibility(View.VISIBLE);
            this.setContentDescription(this.getResources().getString(R.string.text_description_selected) + this.getResources().getString(R.string.main_setting_color_setting_title) + this.mPosition);
            this.announceForAccessibility(this.getResources().getString(R.string.text_description_selected) + this.getResources().getString(R.string.main_setting_color_setting_title) + this.mPosition);
            this.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                }
            });
        }
        // The ring drawable is chosen by mode and set on every refresh, whether the ring is
        // visible or not.
        if (this.isDarkMode) {
            this.mSelectedIv.setImageResource(R.drawable.bg_circle_selected_white);
        } else {
            this.mSelectedIv.setImageResource(R.drawable.bg_circle_selected_black);
        }
    }

    /**
     * All three strings must be parseable by Color.parseColor, which throws
     * IllegalArgumentException otherwise and is not caught here. The center piece is tinted as a
     * background; the sides are tinted as images.
     */
    private void fillColor(String leftColor, String rightColor, String interColor) {
        DrawableUtils.setVectorBackgroundTint(mContext, Color.parseColor(interColor), R.drawable.ic_circle_item, mCenterIv);
        DrawableUtils.setVectorImageTint(mContext, Color.parseColor(leftColor), R.drawable.ic_left_item, mLeftIv);
        DrawableUtils.setVectorImageTint(mContext, Color.parseColor(rightColor), R.drawable.ic_right_item, mRightIv);
    }
}
