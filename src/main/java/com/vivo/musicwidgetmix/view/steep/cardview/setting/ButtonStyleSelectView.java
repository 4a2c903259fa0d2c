/*
 * Lets the user pick one of four button styles, coded 1 circle, 2 rect, 3 X and 4 normal, from
 * four ButtonStyleSelectItemView children inflated from music_card_view_btn_style. updateContent
 * seeds the selection, icons, mode and accessibility texts. After that, a tap on an unselected
 * item stores the new code, marks only that item selected, tells the listener and updates TalkBack
 * announcements and state descriptions. The dark-mode methods only forward to each item, and each
 * item keeps its own mode and selection. mSelectedType starts at 0, so until updateContent runs no
 * item counts as selected, and the first tap on any item is handled.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.setting;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import com.vivo.musicwidgetmix.R;

/**
 * 功能:按钮样式选择控件
 */
public class ButtonStyleSelectView extends LinearLayout {
    /**
     * The four options, found by id in the inflated layout. Every click handler updates all four.
     */
    private ButtonStyleSelectItemView mCircleButton;
    private ButtonStyleSelectItemView mRectButton;
    private ButtonStyleSelectItemView mXButton;
    private ButtonStyleSelectItemView mNormalButton;

    private Context mContext;
    private LayoutInflater mInflater;

    // 按钮选择类型：1圆形，2方形，3X键，4常规
    private int mSelectedType;
    // clickListener
    private ButtonStyleChangeListener mListener;

    public ButtonStyleSelectView(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    public ButtonStyleSelectView(Context context, AttributeSet attrs) {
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
        // Inflating with this as root adds the layout as children, so the lookups below resolve
        // inside this view.
        View view = mInflater.inflate(R.layout.music_card_view_btn_style, this);
        mCircleButton = view.findViewById(R.id.view_circle);
        mRectButton = view.findViewById(R.id.view_rect);
        mXButton = view.findViewById(R.id.view_x);
        mNormalButton = view.findViewById(R.id.view_normal);

        // Each handler is bound to one item and hard-codes that item's style code.
        mCircleButton.setOnClickListener(this::onCircleClicked);
        mRectButton.setOnClickListener(this::onRectClicked);
        mXButton.setOnClickListener(this::onXClicked);
        mNormalButton.setOnClickListener(this::onNormalClicked);
    }

    /**
     * 圆形按钮点击回调
     */
    private void onCircleClicked(View view) {
        // 点击相同按钮不响应
        if (mSelectedType == 1) {
            // A tap on the already selected style returns here, so neither the listener nor
            // TalkBack hears a repeat.
            return;
        }
        // 设置选中按钮为圆形
        mSelectedType = 1;
        // 刷新圆形按钮为选中状态
        mCircleButton.setIsSelected(true);
        // Setting all four keeps exactly one item selected. Each setIsSelected call refreshes that
        // item's ring and icon tint.
        mRectButton.setIsSelected(false);
        mXButton.setIsSelected(false);
        mNormalButton.setIsSelected(false);

        // The listener is optional; selection and announcements still update without one.
        if (mListener != null) {
            mListener.onButtonStyleChanged(1);
        }
        setButtonTalkBack(1);
    }


    /**
     * 方形按钮点击回调
     */
    private void onRectClicked(View view) {
        // 点击相同按钮不响应
        if (mSelectedType == 2) {
            // Repeat taps on the rect item stop here, as in the circle handler.
            return;
        }
        // 设置选中按钮为方形
        mSelectedType = 2;
        // 刷新方形按钮为选中状态
        mCircleButton.setIsSelected(false);
        mRectButton.setIsSelected(true);
        mXButton.setIsSelected(false);
        mNormalButton.setIsSelected(false);

        if (mListener != null) {
            mListener.onButtonStyleChanged(2);
        }
        // TalkBack is updated last, after the items and the listener already have the new code 2.
        setButtonTalkBack(2);
    }


    /**
     * X键按钮点击回调
     */
    private void onXClicked(View view) {
        // 点击相同按钮不响应
        if (mSelectedType == 3) {
            // Repeat taps on the X item stop here.
            return;
        }
        // 设置选中按钮为X键
        mSelectedType = 3;
        // 刷新X键按钮为选中状态
        mCircleButton.setIsSelected(false);
        mRectButton.setIsSelected(false);
        mXButton.setIsSelected(true);
        mNormalButton.setIsSelected(false);

        if (mListener != null) {
            mListener.onButtonStyleChanged(3);
        }
        setButtonTalkBack(3);
    }


    /**
     * 常规按钮点击回调
     */
    private void onNormalClicked(View view) {
        // 点击相同按钮不响应
        if (mSelectedType == 4) {
            // Repeat taps on the normal item stop here.
            return;
        }
        // 设置选中按钮为常规
        mSelectedType = 4;
        // 刷新常规按钮为选中状态
        mCircleButton.setIsSelected(false);
        mRectButton.setIsSelected(false);
        mXButton.setIsSelected(false);
        mNormalButton.setIsSelected(true);

        if (mListener != null) {
            // The listener receives 4 only when the selection actually moves to this item.
            mListener.onButtonStyleChanged(4);
        }
        setButtonTalkBack(4);
    }

    /**
     * 设置talkback
     */
    private void setButtonTalkBack(int selectedType) {
        // Gives only the chosen item the selected state description and clears the other three to
        // an empty string, so TalkBack does not read a stale state. Codes outside 1 to 4 match no
        // case and change nothing.
        switch (selectedType) {
            case 1:
                // 播报选中按钮
                mCircleButton.announceForAccessibility(getResources().getString(R.string.text_description_setting_button_circle));
                // R版本以上设置状态描述
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    mCircleButton.setStateDescription(getResources().getString(R.string.text_description_selected));
                    mRectButton.setStateDescription("");
                    mXButton.setStateDescription("");
                    mNormalButton.setStateDescription("");
                }
                break;
            case 2:
                // setStateDescription exists from API 30 (R), so it is called only behind this
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    mCircleButton.setStateDescription("");
                    mRectButton.announceForAccessibility(getResources().getString(R.string.text_description_setting_button_rect));
                    mRectButton.setStateDescription(getResources().getString(R.string.text_description_selected));
                    mXButton.setStateDescription("");
                    mNormalButton.setStateDescription("");
                }
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    mCircleButton.setStateDescription("");
                    mRectButton.setStateDescription("");
                    mXButton.announceForAccessibility(getResources().getString(R.string.text_description_setting_button_x));
                    mXButton.setStateDescription(getResources().getString(R.string.text_description_selected));
                    mNormalButton.setStateDescription("");
                }
                break;
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    mCircleButton.setStateDescription("");
                    mRectButton.setStateDescription("");
                    mXButton.setStateDescription("");
                    mNormalButton.announceForAccessibility(getResources().getString(R.string.text_description_setting_button_normal));
                    mNormalButton.setStateDescription(getResources().getString(R.string.text_description_selected));
                }
                break;
        }
    }

    /**
     * 更新界面
     */
    public void updateContent(boolean isDarkMode, int buttonStyle) {
        // 设置选中条目
        mSelectedType = buttonStyle;

        // 设置按钮样式
        mCircleButton.setContent(R.drawable.ic_control_circle, isDarkMode, mSelectedType == 1);
        // An item is selected when its code matches. For example, buttonStyle 3 selects only the X
        // item, and any code outside 1 to 4 leaves all four unselected. setContent also stores the
        // icon id that later refreshes tint with.
        mRectButton.setContent(R.drawable.ic_control_rect, isDarkMode, mSelectedType == 2);
        mXButton.setContent(R.drawable.ic_control_type_x, isDarkMode, mSelectedType == 3);
        mNormalButton.setContent(R.drawable.ic_control_type_play, isDarkMode, mSelectedType == 4);

        // Sets the selected state description only on the chosen item; the other items keep
        // whatever description they already had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            switch (buttonStyle) {
                case 1:
                    mCircleButton.setStateDescription(getResources().getString(R.string.text_description_selected));
                    break;
                case 2:
                    mRectButton.setStateDescription(getResources().getString(R.string.text_description_selected));
                    break;
                case 3:
                    mXButton.setStateDescription(getResources().getString(R.string.text_description_selected));
                    break;
                case 4:
                    mNormalButton.setStateDescription(getResources().getString(R.string.text_description_selected));
                    break;
            }
        }

        // 补充默认组件的talkback说明
        mCircleButton.setContentDescription(getResources().getString(R.string.text_description_setting_button_circle));
        // setAccessibilityDelegate replaces any earlier delegate, so repeated updateContent calls
        // do not stack them. The delegate puts the button text under the extras key that
        // AndroidX's AccessibilityNodeInfoCompat uses for role descriptions.
        mCircleButton.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfo info) {
                // super fills in the default node data first, and the extra is then added to it.
                super.onInitializeAccessibilityNodeInfo(v, info);
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription",
                        getResources().getString(R.string.text_description_button));
            }
        });

        // The rect item gets the same content description and role delegate pattern.
        mRectButton.setContentDescription(getResources().getString(R.string.text_description_setting_button_rect));
        mRectButton.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(v, info);
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription",
                        getResources().getString(R.string.text_description_button));
            }
        });

        mXButton.setContentDescription(getResources().getString(R.string.text_description_setting_button_x));
        mXButton.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(v, info);
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription",
                        getResources().getString(R.string.text_description_button));
            }
        });

        mNormalButton.setContentDescription(getResources().getString(R.string.text_description_setting_button_normal));
        mNormalButton.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(v, info);
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription",
                        getResources().getString(R.string.text_description_button));
            }
        });
    }

    /**
     * 设置黑暗模式
     */
    public void setDarkMode(boolean isDarkMode) {
        // Each item ignores a mode equal to its current one, so repeated calls cost little.
        mCircleButton.setDarkMode(isDarkMode);
        mRectButton.setDarkMode(isDarkMode);
        mXButton.setDarkMode(isDarkMode);
        mNormalButton.setDarkMode(isDarkMode);
    }

    /**
     * 设置黑暗模式进度
     */
    public void setDarkModeProgress(boolean isDarkMode, float alpha) {
        // Only selected items blend by alpha; unselected ones refresh straight to the new mode.
        mCircleButton.setDarkMode(isDarkMode, alpha);
        mRectButton.setDarkMode(isDarkMode, alpha);
        mXButton.setDarkMode(isDarkMode, alpha);
        mNormalButton.setDarkMode(isDarkMode, alpha);
    }

    /**
     * 设置监听
     */
    public void setListener(ButtonStyleChangeListener listener) {
        // Null stops callbacks, since each handler checks for null first.
        this.mListener = listener;
    }

    /**
     * Called with the new code, 1 to 4, only when a tap changes the selection; updateContent never
     * calls it.
     */
    public interface ButtonStyleChangeListener {
        void onButtonStyleChanged(int selectedType);
    }
}
