/*
 * Renders one selectable button-style option: an icon plus a selection ring, inflated from
 * music_card_view_item_btn_style. setContent stores the icon id, the mode and the selection.
 * refresh then derives the ring drawable, its visibility and the icon tint from those fields.
 * setIsSelected and the one-argument setDarkMode change one field and refresh. The two-argument
 * setDarkMode blends the tints of a selected item by a progress value. The tint calls reuse the
 * stored id, so setContent should come first.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.setting;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.DrawableUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.view.AnimRelativeLayout;

/**
 * 功能:按钮样式选择Item
 */
public class ButtonStyleSelectItemView extends AnimRelativeLayout {
    private static final String TAG = "ButtonStyleSelectItemView";
    private ImageView mBtnStyleIv;
    private ImageView mSelectedIv;

    private Context mContext;
    private LayoutInflater mInflater;

    // 当前模式
    private boolean isDarkMode;
    // 选中状态
    private boolean isSelected;
    // 资源id
    private int mResourceId;

    public ButtonStyleSelectItemView(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    public ButtonStyleSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.music_card_view_item_btn_style, this);
        mBtnStyleIv = view.findViewById(R.id.iv_btn_style);
        mSelectedIv = view.findViewById(R.id.iv_selected);
    }

    public void setContent(int resourceId, boolean isDarkMode, boolean isSelected) {
        // 设置按钮资源
        mBtnStyleIv.setImageResource(resourceId);
        // 设置当前模式和选中状态
        this.isDarkMode = isDarkMode;
        this.isSelected = isSelected;
        // Assigned before refresh, because refresh retints the icon from this id rather than from
        // the image set above.
        this.mResourceId = resourceId;

        // 界面整体刷新
        refresh();
    }

    /**
     * 切换暗模式
     */
    public void setDarkMode(boolean isDarkMode) {
        // Skips redundant refreshes. The progress overload also stores the mode, so calling this
        // afterwards with the same value does not refresh.
        if (this.isDarkMode == isDarkMode) {
            return;
        }
        // 设置暗模式
        this.isDarkMode = isDarkMode;

        // 界面刷新
        refresh();
    }

    /**
     * 切换颜色模式
     */
    public void setDarkMode(boolean isDarkMode, float alpha) {
        // There is no equality check here. Only a selected item blends on each call; its ring
        // keeps the current drawable, and only the tint changes.
        this.isDarkMode = isDarkMode;
        // 选中时候需要实时切换，其余情况直接刷新颜色
        if (isSelected) {
            // 设置选择View的颜色
            int selectedWhiteColor = Color.parseColor("#ffffff");
            int selectedBlackColor = Color.parseColor("#1A1A1A");
            // Start and end swap with the mode. For example, isDarkMode true blends the ring from
            // #1A1A1A toward #ffffff, and false blends the reverse way.
            int startColor = isDarkMode ? selectedBlackColor : selectedWhiteColor;
            int endColor = isDarkMode ? selectedWhiteColor : selectedBlackColor;
            int color = DisplayUtils.blendColor(startColor, endColor, alpha);
            try {
                // A failed tint is only logged, so the icon below is still retinted.
                mSelectedIv.getDrawable().setTint(color);
            } catch (Exception e) {
                LogUtils.error(TAG, "setTint error:", e);
            }

            // 设置图片颜色
            int whiteColor = Color.parseColor("#ffffff");
            int blackColor = Color.parseColor("#000000");
            // The end colour equals the selected-icon tint that refresh uses for the new mode:
            // white for dark, black for light.
            int startColorBtn = isDarkMode ? blackColor : whiteColor;
            int endColorBtn = isDarkMode ? whiteColor : blackColor;
            int colorBtn = DisplayUtils.blendColor(startColorBtn, endColorBtn, alpha);
            try {
                DrawableUtils.setVectorImageTint(mContext, colorBtn, mResourceId, mBtnStyleIv);
            } catch (Exception e) {
                LogUtils.error(TAG, "setImageDrawable error:", e);
            }
        } else {
            // Unselected icons use a fixed grey in both modes, so no blending is needed.
            refresh();
        }
    }

    /**
     * 设置选中状态
     */
    public void setIsSelected(boolean isSelected) {
        // 设置选中变量
        this.isSelected = isSelected;
        refresh();
    }


    /**
     * 界面刷新
     */
    private void refresh() {
        // 设置选中效果
        mSelectedIv.setImageResource(isDarkMode ? R.drawable.bg_circle_selected_white : R.drawable.bg_circle_selected_black);
        // INVISIBLE rather than GONE keeps the ring's space in the layout.
        mSelectedIv.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        // 设置图片颜色
        if (isSelected) {
            int color = isDarkMode ? Color.parseColor("#FFFFFF") : Color.parseColor("#000000");
            DrawableUtils.setVectorImageTint(mContext, color, mResourceId, mBtnStyleIv);
        } else {
            int color = Color.parseColor("#B3B3B3");
            DrawableUtils.setVectorImageTint(mContext, color, mResourceId, mBtnStyleIv);
        }
    }
}
