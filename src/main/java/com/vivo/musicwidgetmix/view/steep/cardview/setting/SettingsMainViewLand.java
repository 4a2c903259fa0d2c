/*
 * Builds a landscape settings panel that edits one shared style-data object and shows the result
 * live. The style data is loaded from device settings in initViews, and each child selector's
 * callback changes it, saves it at once and refreshes the previews: background mode, colour,
 * button style and the button-size seek bar. The previews are three song buttons (previous, play,
 * next) and a colour strip. Background, text and divider colours fade through one ValueAnimator
 * that blends from the last drawn colour to the target. The back key and back icon pass the
 * current style data to a BackPressListener, and releaseView tears the panel down.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.setting;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.MusicStyleColorHolder;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.BitUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.TextViewUtils;
import com.vivo.musicwidgetmix.view.steep.cardview.CardMenuItemView;
import com.vivo.musicwidgetmix.view.steep.cardview.list.nested.spring.SpringEffectHelper;

import java.lang.reflect.Constructor;

public class SettingsMainViewLand extends RelativeLayout {

    private static final String TAG = "SettingsMainViewLand";
    private LayoutInflater mInflater;
    private Context mContext;
    private View mView;
    private RelativeLayout gotoEditActivity;
    private TextView mTitleTv;
    private TextView mColorTitleTv;
    private TextView mColorDesTv;
    private TextView mBtnStyleTv;
    private TextView mBgSetTitleTv;
    private TextView mBtnStyleDesTv;
    private TextView mBtnSizeTv;
    private TextView mEditText;
    private View mDividerView2;
    private View mDividerView3;
    private View mDividerView4;
    private View mDividerView5;
    /**
     * Receives the style data when the user leaves; it may be null, and every call site checks for
     * that before calling it.
     */
    private BackPressListener mListener;
    private MusicStyleColorSelectView mColorSelectView;
    private MusicStyleColorPreviewView mColorPreView;
    private CardMenuItemView mPreSongView;
    private CardMenuItemView mPlaySongView;
    private CardMenuItemView mNextSongView;
    private BackgroundSelectView mBgSetView;
    private ButtonStyleSelectViewLand mButtonStyleView;
    private ButtonSizeSeekBarV2Land mSeekBarV2;
    private MusicCardScrollView mScrollView;

    private RelativeLayout entryMusicEditLayout;
    /**
     * Shared style state for the whole panel, loaded in initViews, changed in place by every child
     * listener and replaced by refreshColorPreView(StyleData). Later edits then apply to the new
     * object.
     */
    private SteepMusicStyleData.StyleData musicStyleData = null;
    /**
     * Colour at the start of the background fade, copied from currentColor so a restarted fade
     * carries on from the shade already on screen.
     */
    private int startColor;
    private int endColor;
    /**
     * Background colour last applied. Before the first refresh it is the int default 0, so the
     * first fade begins from 0.
     */
    private int currentColor;
    /**
     * Single reusable fade animator, set to null by releaseView; refreshView then applies colours
     * at once instead of animating.
     */
    private ValueAnimator colorChangeAnimator = null;

    /**
     * Consumes only the back key's ACTION_DOWN, returning true even when no listener is set, so
     * the key is not handled further; every other key returns false.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        // 拦截按键事件
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_BACK) {
                LogUtils.debug(TAG, "keyCode=" + keyCode + ",event.getAction="
                        + event.getAction());
                if (mListener != null) {
                    mListener.onBackPress(musicStyleData);
                }
                return true;
            }
            return false; // 继续分发事件
        }
    };


    public SettingsMainViewLand(Context context) {
        this(context, null);
    }

    public SettingsMainViewLand(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The animator must exist before initViews runs, because initViews ends in refreshView,
        // which starts it; its update listener relies on musicStyleData and the child views that
        // initViews sets first.
        colorChangeAnimator = ValueAnimator.ofFloat(0f, 1f);
        colorChangeAnimator.setDuration(167L);
        // Symmetric cubic ease over 167 ms, the same progress driving background, text, dividers,
        // seek bar and button-style area together.
        colorChangeAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        colorChangeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                boolean isDarkMode = musicStyleData.isDarkMode();
                float progress = (float) animation.getAnimatedValue();
                // Progress 0 gives startColor and 1 gives endColor, with intermediate frames
                // blended by DisplayUtils.
                currentColor = DisplayUtils.blendColor(startColor, endColor, progress);
                if (mView != null) {
                    mView.setBackgroundColor(currentColor);
                }

                // 随动画进度更新进度条的深色模式效果
                mSeekBarV2.applyDarkModeProgress(isDarkMode, progress);

                // Text runs from the opposite of the target to the target: in dark mode it goes
                // from black at progress 0 to white at progress 1, and in light mode the reverse.
                int textColor = DisplayUtils.blendColor(isDarkMode ? Color.parseColor("#000000") : Color.parseColor("#FFFFFF"),
                    isDarkMode ? Color.parseColor("#FFFFFF") : Color.parseColor("#000000"),
                    progress);
                mTitleTv.setTextColor(textColor);
                mColorTitleTv.setTextColor(textColor);
                mBgSetTitleTv.setTextColor(textColor);
                mBtnStyleTv.setTextColor(textColor);
                mBtnSizeTv.setTextColor(textColor);
                mEditText.setTextColor(textColor);

                // Divider colour uses the same reversed-endpoint scheme, moving between the opaque
                // light grey and the translucent white.
                int lineColor = DisplayUtils.blendColor(isDarkMode ? Color.parseColor("#F2F2F2") : Color.parseColor("#26FFFFFF"),
                    isDarkMode ? Color.parseColor("#26FFFFFF") : Color.parseColor("#F2F2F2"),
                    progress);
                mDividerView2.setBackgroundColor(lineColor);
                mDividerView3.setBackgroundColor(lineColor);
                mDividerView4.setBackgroundColor(lineColor);
                mDividerView5.setBackgroundColor(lineColor);

                // 随动画进度更新按钮样式区域的深色模式效果
                mButtonStyleView.setDarkModeProgress(isDarkMode, progress);
            }
        });
        initViews();
    }


    private void initViews() {
        // Order matters: style data is read before inflation because several child views are
        // configured from it right after they are found.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        musicStyleData = DeviceSettingsUtils.getSettingsStyleData(mContext);
        // Inflating with this as root attaches the layout to this RelativeLayout, so mView is this
        // view itself and not the inflated child.
        mView = mInflater.inflate(R.layout.music_card_view_settings_main_land, this);
        mView.setOnKeyListener(onKeyListener);
        mView.findViewById(R.id.iv_back).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onBackPress(musicStyleData);
            }
        });
        mView.findViewById(R.id.iv_back).setAccessibilityPaneTitle(getResources().getString(R.string.text_description_setting_title));
        // Tapping the title bar scrolls back to the top; the field is read at click time, so
        // assigning mScrollView after this line still works.
        mView.findViewById(R.id.layout_title).setOnClickListener(v -> {
            if (mScrollView != null) {
                mScrollView.smoothScrollTo(0, 0);
            }
        });
        mScrollView = (MusicCardScrollView) mView.findViewById(R.id.scrollView);
        // Turns on the spring effect of the scroll view.
        SpringEffectHelper.enableSpringEffect(mContext, mScrollView, true);

        mTitleTv = mView.findViewById(R.id.tv_title);
        TextViewUtils.setHanyiVarTypeface(mTitleTv, 70);
        mColorTitleTv = mView.findViewById(R.id.tv_color_set_title);
        TextViewUtils.setHanyiVarTypeface(mColorTitleTv, 65);

        mColorDesTv = mView.findViewById(R.id.tv_color_title);
        TextViewUtils.setHanyiVarTypeface(mColorDesTv, 55);
        mBgSetTitleTv = mView.findViewById(R.id.tv_bg_set_title);
        TextViewUtils.setHanyiVarTypeface(mBgSetTitleTv, 65);
        mBtnStyleTv = mView.findViewById(R.id.tv_btn_style_title);
        TextViewUtils.setHanyiVarTypeface(mBtnStyleTv, 65);
        mBtnStyleDesTv = mView.findViewById(R.id.tv_btn_style_des);
        TextViewUtils.setHanyiVarTypeface(mBtnStyleDesTv, 55);
        mBtnSizeTv = mView.findViewById(R.id.tv_btn_size_title);
        TextViewUtils.setHanyiVarTypeface(mBtnSizeTv, 65);
        mDividerView2 = mView.findViewById(R.id.view_divider2);
        mDividerView3 = mView.findViewById(R.id.view_divider3);
        mDividerView4 = mView.findViewById(R.id.view_divider4);
        mDividerView5 = mView.findViewById(R.id.view_divider5);

        mBgSetView = mView.findViewById(R.id.view_bg_set);
        mBgSetView.setIsPortrait(false);
        mBgSetView.setIsDarkMode(musicStyleData.isDarkMode());
        // Switching background mode saves the new dark flag and runs an animated refresh of every
        // themed view.
        mBgSetView.setListener(isdark -> {
            musicStyleData.setDarkMode(isdark);
            DeviceSettingsUtils.saveStyleData(mContext, musicStyleData);
            refreshView(true);
        });

        // The colour selector's colours and selection listener are set only in
        // initStyleColorSelectView, which refreshStyleView calls.
        mColorSelectView = mView.findViewById(R.id.view_color_select);
        mColorSelectView.setIsPortrait(false);
        mColorSelectView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        mColorPreView = mView.findViewById(R.id.view_color_preview);


        mPreSongView = mView.findViewById(R.id.view_pre_song);
        mPlaySongView = mView.findViewById(R.id.view_play);
        mNextSongView = mView.findViewById(R.id.view_next_song);

        // The three preview buttons are display-only: they share one view type and are disabled so
        // touches do nothing.
        mPreSongView.setViewType(1);
        mPlaySongView.setViewType(1);
        mNextSongView.setViewType(1);

        mPreSongView.setEnabled(false);
        mPlaySongView.setEnabled(false);
        mNextSongView.setEnabled(false);

        mButtonStyleView = mView.findViewById(R.id.view_buttonstyle);
        mButtonStyleView.updateContent(musicStyleData.isDarkMode(), musicStyleData.getButtonStyle());
        setButtonStyleDes(musicStyleData.getButtonStyle());
        // The old style is read before it is overwritten, because the lottie transitions and the
        // text animation both need the from-style and the to-style. The offsets -1, 0 and 1 match
        // the ones initShape uses for previous, play and next.
        mButtonStyleView.setListener(buttonStyle -> {
            int oldButtonStyle = musicStyleData.getButtonStyle();
            int buttonSize = musicStyleData.getButtonSize();
            mPreSongView.startLottieAnim(oldButtonStyle, buttonStyle, -1);
            mPlaySongView.startLottieAnim(oldButtonStyle, buttonStyle, 0);
            mNextSongView.startLottieAnim(oldButtonStyle, buttonStyle, 1);
            // At button size 2 the text fade is skipped, while the shape animation still runs.
            if (buttonSize != 2) {
                doTextAnimation(oldButtonStyle, buttonStyle);
            }
            // The new style is saved only after the animations start. The colour preview and
            // description then refresh without animation, and the choice is reported.
            musicStyleData.setButtonStyle(buttonStyle);
            DeviceSettingsUtils.saveStyleData(mContext, musicStyleData);
            refreshColorPreView(false);
            setButtonStyleDes(buttonStyle);
            reportData(buttonStyle);
        });

        mSeekBarV2 = mView.findViewById(R.id.seekbarv2);
        mSeekBarV2.setResponseOnTouch(new ButtonSizeSeekBarV2.ResponseOnTouchListener() {
            @Override
            public void onSectionSelected(int selectedSection, int nextSection, int toSection) {
                // A committed section becomes the stored button size, is saved and then reapplied
                // through refreshButtonSize, so the previews snap to the stored size after the
                // drag.
                musicStyleData.setButtonSize(selectedSection);
                DeviceSettingsUtils.saveStyleData(mContext, musicStyleData);
                refreshButtonSize();
                reportSize(selectedSection);
            }

            @Override
            public void onTouchStateChanged(boolean isTouch) {
                if (mScrollView != null) {
                    // Vertical scrolling is turned off while the thumb is touched, so dragging the
                    // thumb does not also scroll the settings list.
                    mScrollView.setCanScrollY(!isTouch);
                }
            }

            // Live preview while dragging, split at progress 0.5 and later replaced by the
            // committed section in onSectionSelected.
            @Override
            public void onThumbProgress(float progress) {
                // First half: icons grow from 18.5 to 25.5, are not shifted and keep full text
                // alpha unless the style is 4. For example, progress 0.25 gives 18.5 + 7 * 0.5 =
                // 22.
                if (progress < 0.5) {
                    float itemSize = 18.5f + 7 * progress * 2;
                    if (mPreSongView != null) {
                        mPreSongView.setItemImageSize(itemSize);
                    }
                    if (mPlaySongView != null) {
                        mPlaySongView.setItemImageSize(itemSize);
                    }
                    if (mNextSongView != null) {
                        mNextSongView.setItemImageSize(itemSize);
                    }

                    if (mPreSongView != null) {
                        mPreSongView.setItemImageTranslate(0);
                    }
                    if (mPlaySongView != null) {
                        mPlaySongView.setItemImageTranslate(0);
                    }
                    if (mNextSongView != null) {
                        mNextSongView.setItemImageTranslate(0);
                    }
                    if (musicStyleData.getButtonStyle() != 4) {
                        if (mPreSongView != null) {
                            mPreSongView.setItemTvAlpha(1, musicStyleData.getButtonStyle());
                        }
                        if (mPlaySongView != null) {
                            mPlaySongView.setItemTvAlpha(1, musicStyleData.getButtonStyle());
                        }
                        if (mNextSongView != null) {
                            mNextSongView.setItemTvAlpha(1, musicStyleData.getButtonStyle());
                        }
                    }
                } else if (progress != 0.5) {
                    // Second half: at progress 0.75 the size is 25.5 + 5.5 * 0.5 = 28.25, the
                    // shift is 6.5 * 0.5 = 3.25 and the text alpha is 0.5. At 1.0 these become 31,
                    // 6.5 and 0.
                    float itemSize = (float) (25.5f + 5.5f * (progress - 0.5) * 2);
                    float translate = (float) (6.5 * (progress - 0.5) * 2);
                    float alpha = (float) (1 - (progress - 0.5) * 2);
                    if (mPreSongView != null) {
                        mPreSongView.setItemImageSize(itemSize);
                        mPreSongView.setItemImageTranslate(translate);
                        mPreSongView.setItemTvAlpha(alpha, musicStyleData.getButtonStyle());
                    }
                    if (mPlaySongView != null) {
                        mPlaySongView.setItemImageSize(itemSize);
                        mPlaySongView.setItemImageTranslate(translate);
                        mPlaySongView.setItemTvAlpha(alpha, musicStyleData.getButtonStyle());
                    }
                    if (mNextSongView != null) {
                        mNextSongView.setItemImageSize(itemSize);
                        mNextSongView.setItemImageTranslate(translate);
                        mNextSongView.setItemTvAlpha(alpha, musicStyleData.getButtonStyle());
                    }


                }
            }
        });
        mEditText = mView.findViewById(R.id.edit_text);
        TextViewUtils.setHanyiVarTypeface(mEditText, 65);
        gotoEditActivity = (RelativeLayout) mView.findViewById(R.id.entry_music_layout);
        // The background is a reflected selector drawable tinted for the current mode; refreshView
        // sets it again whenever the mode changes.
        gotoEditActivity.setBackground(getEntryEditDrawableBg(musicStyleData.isDarkMode() ? com.vivo.musicwidgetmix.R.color.color_setting_main_entry_edit_dark_bg : com.vivo.musicwidgetmix.R.color.color_setting_main_entry_edit_bg));
        gotoEditActivity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens widget editing, hides the music card and, if the keyguard is locked,
                // broadcasts a request to dismiss it so the editor can be shown.
                AppUtils.enterWidgetEdit(mContext, "music_panel_land", "ind_set");
                MusicWidgetManager.getInstance().hideMusicCardFallback(mContext, "music_panel_land");
                if (AppUtils2.isKeyguardLocked3(mContext)) {
                    AppUtils.sendDismissKeyguardBroadcast(mContext);
                }
            }
        });


        // Lays out this same entry view a second time by id to attach its accessibility delegate.
        setEntryMusicTalkBack();


        // The first refresh passes false, but with the animator present the background still
        // fades. The flag reaches only the colour-preview refresh.
        refreshView(false);

        initShape();
    }

    private void setEntryMusicTalkBack() {
        entryMusicEditLayout = (RelativeLayout) mView.findViewById(R.id.entry_music_layout);
        entryMusicEditLayout.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                    AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Adds a click action with an empty label to the entry row's accessibility node,
                // so accessibility services offer it as clickable.
                AccessibilityNodeInfo.AccessibilityAction accessibilityAction = new AccessibilityNodeInfo.AccessibilityAction(
                        AccessibilityNodeInfo.ACTION_CLICK, "");
                info.addAction(accessibilityAction);
            }
        });
    }

    public void isRefreshBgColor() {
        LogUtils.debug(TAG, "isNeedRefreshBgColor");
        // Refreshes only when the resolved background for the current mode differs from the colour
        // last drawn. During a fade currentColor is an intermediate shade, so this comparison also
        // triggers.
        if (getResources().getColor(DisplayUtils.getBackgroundColorRes(musicStyleData.isDarkMode()), null) != currentColor) {
            refreshView(true);
            mBgSetView.setIsDarkMode(musicStyleData.isDarkMode());
        }

    }

    public void refreshStyleView() {
        LogUtils.debug(TAG, "refreshStyleView");
        LogUtils.debug(TAG, "getButtonStyle == " + musicStyleData.getButtonStyle());
        // Rebuilds everything that depends on the style: play-button shape and text, colour
        // selector, the three button shapes, the button-style area and the background selector. A
        // full animated refresh comes last.
        initPlayPauseShape();
        initStyleColorSelectView();
        initShape();
        mButtonStyleView.updateContent(musicStyleData.isDarkMode(), musicStyleData.getButtonStyle());
        mBgSetView.setIsDarkMode(musicStyleData.isDarkMode());
        refreshView(true);
    }

    private void refreshView(boolean animation) {
        // Both endpoints are fixed before the animator starts, because the update listener reads
        // them on every frame.
        startColor = currentColor;
        endColor = getResources().getColor(DisplayUtils.getBackgroundColorRes(musicStyleData.isDarkMode()), null);
        if (colorChangeAnimator != null) {
            // Cancelling first makes a second call restart from the colour currently shown, since
            // startColor was just copied from currentColor.
            if (colorChangeAnimator.isRunning()) {
                colorChangeAnimator.cancel();
            }
            colorChangeAnimator.start();
        } else {
            // Immediate path, used only once releaseView has set the animator to null: it applies
            // the final colours and themed resources directly.
            currentColor = endColor;
            mView.setBackgroundColor(currentColor);

            mSeekBarV2.setDarkMode(musicStyleData.isDarkMode());

            ColorStateList colorStateList = getResources().getColorStateList(musicStyleData.isDarkMode() ? R.color.color_text_dark : R.color.color_text_white, null);
            if (colorStateList != null) {
                mTitleTv.setTextColor(colorStateList);
                mColorTitleTv.setTextColor(colorStateList);
                mBgSetTitleTv.setTextColor(colorStateList);
                mBtnStyleTv.setTextColor(colorStateList);
                mBtnSizeTv.setTextColor(colorStateList);
                mEditText.setTextColor(colorStateList);
            }

            mDividerView2.setBackgroundResource(musicStyleData.isDarkMode() ? R.color.color_divider_dark : R.color.color_divider_white);
            mDividerView3.setBackgroundResource(musicStyleData.isDarkMode() ? R.color.color_divider_dark : R.color.color_divider_white);
            mDividerView4.setBackgroundResource(musicStyleData.isDarkMode() ? R.color.color_divider_dark : R.color.color_divider_white);
            mDividerView5.setBackgroundResource(!musicStyleData.isDarkMode() ? R.color.color_divider_white : R.color.color_divider_dark);
            mButtonStyleView.setDarkMode(musicStyleData.isDarkMode());

        }

        // These updates run on both paths: colour selector, entry background, colour preview and
        // button size follow the mode no matter how the background changes.
        if (mColorSelectView != null) {
            mColorSelectView.setDarkMode(musicStyleData.isDarkMode());
        }

        if (gotoEditActivity != null) {
            gotoEditActivity.setBackground(getEntryEditDrawableBg(musicStyleData.isDarkMode() ? com.vivo.musicwidgetmix.R.color.color_setting_main_entry_edit_dark_bg : com.vivo.musicwidgetmix.R.color.color_setting_main_entry_edit_bg));
        }


        refreshColorPreView(animation);
        refreshButtonSize();
    }

    private void refreshColorPreView(boolean animation) {
        // This local currentColor hides the background-colour field of the same name, so the field
        // is untouched by this method.
        SteepMusicStyleData.MusicStyleColor currentColor = musicStyleData.getCustomColor();
        // Support comes from bit flag 32 of the manager's support event, or from a stored boolean;
        // either one is enough.
        boolean isSupportTag1 = BitUtils.hasFlag(MusicWidgetManager.getInstance().getSupportEvent(), 32);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("easy_transfer_support_music", Context.MODE_PRIVATE);
        boolean isSupportTag2 = sharedPreferences.getBoolean("easy_transfer_is_support", false);
        boolean isSupportTag = isSupportTag1 || isSupportTag2;
        LogUtils.debug(TAG, "isSupportTag == " + isSupportTag + " easyTransferSupport == " + isSupportTag2);
        // In default-colour mode with support, an empty or missing colour clears the stored
        // support flag and falls back to an all-empty colour. In default mode without support, the
        // empty colour is always used.
        if (musicStyleData.isDefaultColor()) {
            if (isSupportTag) {
                mColorDesTv.setText(R.string.main_setting_color_from_music_title);
                if (currentColor == null || currentColor.isEmptyColor()) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("easy_transfer_is_support", false);
                    editor.apply();
                    LogUtils.debug(TAG, "refreshColorPreView2 == null");
                    currentColor = new SteepMusicStyleData.MusicStyleColor("", "", "", "", "", "");
                }
            } else {
                mColorDesTv.setText(R.string.main_setting_color_default_title);
                currentColor = new SteepMusicStyleData.MusicStyleColor("", "", "", "", "", "");
            }
        } else {
            // Choosing a custom colour also clears the stored support flag, so later checks depend
            // only on the manager flag.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("easy_transfer_is_support", false);
            editor.apply();
            mColorDesTv.setText(R.string.main_setting_color_setting_title);
        }
        // Final null guard, so the preview calls below always receive a colour object.
        if (currentColor == null) {
            currentColor = new SteepMusicStyleData.MusicStyleColor("", "", "", "", "", "");
        }
        // Colour strip and all three button previews draw from the same colour, style data and
        // mode, keeping them consistent.
        mColorPreView.setColors(currentColor.getLeftColor(), currentColor.getRightColor(), currentColor.getInterColor(musicStyleData.isDarkMode()), animation);
        if (mPreSongView != null) {
            mPreSongView.setPreviewPreImageBackground(currentColor, musicStyleData, musicStyleData.isDarkMode());
            mPreSongView.setTextColor(musicStyleData.isDarkMode());
            mPreSongView.setTextVisibility(musicStyleData);
        }
        if (mNextSongView != null) {
            mNextSongView.setPreviewNextImageBackground(currentColor, musicStyleData, musicStyleData.isDarkMode());
            mNextSongView.setTextColor(musicStyleData.isDarkMode());
            mNextSongView.setTextVisibility(musicStyleData);
        }
        if (mPlaySongView != null) {
            mPlaySongView.setPreviewPlayImageBackground(currentColor, musicStyleData);
            mPlaySongView.setTextColor(musicStyleData.isDarkMode());
            mPlaySongView.setTextVisibility(musicStyleData);
        }
        if (mColorSelectView != null) {
            mColorSelectView.setSupportTag(isSupportTag);
        }
    }


    /**
     * Moves the seek bar to the stored section without animation, then resizes the icons and text
     * of all three previews from the style data.
     */
    private void refreshButtonSize() {
        if (mSeekBarV2 != null) {
            mSeekBarV2.selectSection(musicStyleData.getButtonSize(), false);
        }
        if (mPreSongView != null) {
            mPreSongView.setPreviewItemImageSizeWithData(false, musicStyleData);
            mPreSongView.setTextVisibility(musicStyleData);
        }
        if (mNextSongView != null) {
            mNextSongView.setPreviewItemImageSizeWithData(false, musicStyleData);
            mNextSongView.setTextVisibility(musicStyleData);
        }
        if (mPlaySongView != null) {
            mPlaySongView.setPreviewItemImageSizeWithData(false, musicStyleData);
            mPlaySongView.setTextVisibility(musicStyleData);
        }
    }

    public void setListener(BackPressListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Redraws the previews without animation when playback state changes.
     */
    public void onPlayStateChanged() {
        refreshColorPreView(false);
    }

    private void setButtonStyleDes(int buttonStyle) {
        // Styles 1, 2 and 3 have their own descriptions; 0, 4 and any other value show the normal
        // description.
        int resId = R.string.main_setting_btn_style_normal;
        if (buttonStyle == 1) {
            resId = R.string.main_setting_btn_style_circle;
        } else if (buttonStyle == 2) {
            resId = R.string.main_setting_btn_style_rect;
        } else if (buttonStyle == 3) {
            resId = R.string.main_setting_btn_style_x;
        }
        mBtnStyleDesTv.setText(resId);
    }

    public void onMusicAppChanged() {
        LogUtils.debug(TAG, "onMusicAppChanged");
        // Recomputes support the same way refreshColorPreView does, but only updates the colour
        // selector's tag, leaving the previews unchanged.
        boolean isSupportTag1 = BitUtils.hasFlag(MusicWidgetManager.getInstance().getSupportEvent(), 32);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("easy_transfer_support_music", Context.MODE_PRIVATE);
        boolean isSupportTag2 = sharedPreferences.getBoolean("easy_transfer_is_support", false);
        boolean isSupportTag = isSupportTag1 || isSupportTag2;
        if (mColorSelectView != null) {
            mColorSelectView.setSupportTag(isSupportTag);
        }
    }

    /**
     * Replaces the shared style object, so every later listener edit and save applies to the one
     * passed here.
     */
    public void refreshColorPreView(SteepMusicStyleData.StyleData musicStyleData) {
        this.musicStyleData = musicStyleData;
        refreshColorPreView(false);
    }


    /**
     * Releases and clears the three previews, stops and drops the fade animator, and stops the
     * colour-strip animator. It then schedules the delayed reset.
     */
    public void releaseView() {
        if (mPreSongView != null) {
            mPreSongView.releaseView();
            mPreSongView = null;
        }
        if (mNextSongView != null) {
            mNextSongView.releaseView();
            mNextSongView = null;
        }
        if (mPlaySongView != null) {
            mPlaySongView.releaseView();
            mPlaySongView = null;
        }
        // With the animator gone, later refreshView calls take the immediate path.
        if (colorChangeAnimator != null) {
            colorChangeAnimator.cancel();
            colorChangeAnimator = null;
        }
        if (mColorPreView != null) {
            mColorPreView.cancelAnimator();
        }
        reSetToInit();
    }

    private void initShape() {
        // Style plus offset -1, 0 or 1 sets the shape for previous, play and next.
        if (mPreSongView != null) {
            mPreSongView.setShape(musicStyleData.getButtonStyle(), -1);
        }
        if (mPlaySongView != null) {
            mPlaySongView.setShape(musicStyleData.getButtonStyle(), 0);
        }
        if (mNextSongView != null) {
            mNextSongView.setShape(musicStyleData.getButtonStyle(), 1);
        }
    }

    public void reSetToInit() {
        // Runs on the main thread after 400 ms, scrolling the list to the top and clearing the
        // colour selection. Each view is checked for null when the task runs.
        MainThreadUtils.runOnMainThreadDelayed(() -> {
            if (mScrollView != null) {
                mScrollView.smoothScrollTo(0, 0);
            }
            if (mColorSelectView != null) {
                mColorSelectView.clear();
            }
        }, 400L);
    }

    public void initPlayPauseShape() {
        if (mPlaySongView != null && musicStyleData != null) {
            int buttonStyle = musicStyleData.getButtonStyle();
            // Only style 4 resets the play button's shape here, while its play/pause text is
            // refreshed for every style.
            if (buttonStyle == 4) {
                mPlaySongView.setShape(buttonStyle, 0);
            }
            mPlaySongView.setPlayPauseText();
        }
    }

    /**
     * Leaving style 4 shows the button text again, and entering style 4 hides it. A change between
     * any two other styles does neither.
     */
    private void doTextAnimation(int currentStyle, int targetStyle) {
        if (currentStyle == 4) {
            mPreSongView.showTextAnim();
            mPlaySongView.showTextAnim();
            mNextSongView.showTextAnim();
        }

        if (targetStyle == 4) {
            mPreSongView.hideTextAnim();
            mPlaySongView.hideTextAnim();
            mNextSongView.hideTextAnim();
        }
    }

    public interface BackPressListener{
        void onBackPress(SteepMusicStyleData.StyleData musicStyleData);
    }

    public void initStyleColorSelectView() {
        boolean isSupportTag1 = BitUtils.hasFlag(MusicWidgetManager.getInstance().getSupportEvent(), 32);
        boolean isSupportTag2 = mContext.getSharedPreferences("easy_transfer_support_music", Context.MODE_PRIVATE).getBoolean("easy_transfer_is_support", false);
        boolean isSupportTag = isSupportTag1 || isSupportTag2;
        // Fills the selector with all preset styles and marks the stored custom colour, default
        // flag, support state and mode.
        mColorSelectView.setColors(MusicStyleColorHolder.getAllStyles(), musicStyleData.getCustomColor(), musicStyleData.isDefaultColor(), isSupportTag, musicStyleData.isDarkMode());
        mColorSelectView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        // A selection writes the default flag and custom colour into the shared style, saves it
        // and redraws the preview without animation.
        mColorSelectView.setListener((isDefault, customColor) -> {
            musicStyleData.setDefaultColor(isDefault);
            musicStyleData.setCustomColor(customColor);
            DeviceSettingsUtils.saveStyleData(mContext, musicStyleData);
            refreshColorPreView(false);
        });
    }

    /**
     * Maps style 1 to circle, 2 to square and 3 to x for the landscape button_style event; every
     * other style reports regular.
     */
    private void reportData(int buttonStyle){
        String target = "bs_regular";
        if(buttonStyle == 1){
            target = "bs_circle";
        }else if(buttonStyle == 2){
            target = "bs_square";
        }else if(buttonStyle == 3){
            target = "bs_x";
        }

        DataCollectUtils.reportPanelSettingClickEvent("button_style", target, "landscape");

    }

    /**
     * Sections 0, 1 and 2 report small, medium and big; any other index also reports medium.
     */
    private void reportSize(int index){
        String target = "bs_m";
        if(index == 0){
            target = "bs_s";
        }else if(index == 1){
            target = "bs_m";
        }else if(index == 2){
            target = "bs_b";
        }

        DataCollectUtils.reportPanelSettingClickEvent("button_size", target, "landscape");

    }

    /**
     * Looks up a selector drawable class by name and calls its int-colour constructor, returning
     * null if the class or constructor is missing or construction fails. A null background leaves
     * the entry with no background.
     */
    private Drawable getEntryEditDrawableBg(int colorRes) {
        try {
            Constructor<?> drawableConstructor = Class.forName("android.graphics.drawable.VivoListViewSelectorDrawable").getConstructor(int.class);
            Object drawable = drawableConstructor.newInstance(mContext.getColor(colorRes));
            if (drawable != null && drawable instanceof Drawable) {
                return (Drawable) drawable;
            }
        } catch (ClassNotFoundException e) {
            LogUtils.debug(TAG, "refDrawable ClassNotFoundException d:" +e.getMessage());
        } catch (NoSuchMethodException e) {
            LogUtils.debug(TAG, "refDrawable NoSuchMethodException d:" +e.getMessage());
        } catch (Exception e) {
            LogUtils.debug(TAG, "refDrawable Exception d:" +e.getMessage());
        }
        return null;
    }

}
