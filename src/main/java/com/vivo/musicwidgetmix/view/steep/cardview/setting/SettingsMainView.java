/*
 * Builds the music card's settings page on an inflated layout. It loads the saved style data once
 * and wires the background, colour, button style and button size controls. On each change it
 * writes the data back through DeviceSettingsUtils and repaints. The shared musicStyleData object
 * is the state every listener edits and every refresh reads. refreshView restarts one 0→1 animator
 * whose update callback blends background, text and divider colours between light and dark, then
 * refreshColorPreView and refreshButtonSize push colours and sizes into the three preview buttons.
 * releaseView tears down the previews and the animator, after which refreshView sets the final
 * colours directly.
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
import com.vivo.musicwidgetmix.utils.DeviceInfoUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.FontUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.TextViewUtils;
import com.vivo.musicwidgetmix.view.steep.cardview.CardMenuItemView;
import com.vivo.musicwidgetmix.view.steep.cardview.list.nested.spring.SpringEffectHelper;

import java.lang.reflect.Constructor;

public class SettingsMainView extends RelativeLayout {
    private static final String TAG = "SettingsMainView";

    private Context mContext;
    /**
     * Called with the current style data when the back icon is clicked or when the back key goes
     * down inside the inflated layout.
     */
    public interface BackListener {
        void onBack(SteepMusicStyleData.StyleData data);
    }
    private LayoutInflater mInflater;
    private View mView;
    private TextView mTitleTv;
    private TextView mColorTitleTv;
    private TextView mColorDesTv;
    private TextView mBgSetTitleTv;
    private BackgroundSelectView mBgSetView;

    private View mDividerView1;
    private View mDividerView2;
    private View mDividerView3;
    private View mDividerView4;
    private View mDividerView5;

    private MusicStyleColorSelectView mColorSelectView;
    private MusicStyleColorPreviewView mColorPreView;
    private ButtonSizeSeekBarV2 mSeekBarV2;
    private CardMenuItemView mPreSongView;
    private CardMenuItemView mNextSongView;
    private CardMenuItemView mPlaySongView;
    private MusicCardScrollView mScrollView;
    private TextView mBtnStyleTv;
    private TextView mBtnSizeTv;
    private ButtonStyleSelectView mButtonStyleView;
    private TextView mBtnStyleDesTv;
    /**
     * Holds the style settings that every listener changes before saving.
     * refreshColorPreView(StyleData) replaces it wholesale, so later saves write the new object.
     */
    private SteepMusicStyleData.StyleData musicStyleData = null;
    /**
     * One reusable animator. refreshView restarts it for each mode change instead of creating a
     * new one.
     */
    private ValueAnimator colorChangeAnimator = null;
    /**
     * Background colour last painted by the animator or by the direct path. It starts at 0, so the
     * first refreshView blends from 0 toward the resolved background colour.
     */
    private int currentColor;
    /**
     * Endpoints captured by refreshView just before each animator start; the update callback reads
     * them on every frame.
     */
    private int startColor;
    private int endColor;
    private BackListener mListener;

    private TextView mEditText;
    private RelativeLayout gotoEditActivity;
    private RelativeLayout entryMusicEditLayout;

    public SettingsMainView(Context context) {
        this(context, null);
    }

    public SettingsMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        colorChangeAnimator = ValueAnimator.ofFloat(0f, 1f);
        colorChangeAnimator.setDuration(167);
        colorChangeAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        colorChangeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The mode is read on every frame, so the direction of each blend follows the data
                // already set before start(). In dark mode, text goes from black at fraction 0 to
                // white at 1, and the reverse in light mode.
                boolean isDark = musicStyleData.isDarkMode();
                float fraction = (float) animation.getAnimatedValue();
                currentColor = DisplayUtils.blendColor(startColor, endColor, fraction);
                if (mView != null) {
                    mView.setBackgroundColor(currentColor);
                }
                mSeekBarV2.applyDarkModeTransition(isDark, fraction);
                int textColor = DisplayUtils.blendColor(Color.parseColor(isDark ? "#000000" : "#FFFFFF"), Color.parseColor(isDark ? "#FFFFFF" : "#000000"), fraction);
                mTitleTv.setTextColor(textColor);
                mColorTitleTv.setTextColor(textColor);
                mBgSetTitleTv.setTextColor(textColor);
                mBtnStyleTv.setTextColor(textColor);
                mBtnSizeTv.setTextColor(textColor);
                mEditText.setTextColor(textColor);
                // Dividers blend between the opaque light grey and the translucent white, in the
                // same direction as the text.
                int divColor = DisplayUtils.blendColor(Color.parseColor(isDark ? "#F2F2F2" : "#26FFFFFF"), Color.parseColor(isDark ? "#26FFFFFF" : "#F2F2F2"), fraction);
                mDividerView1.setBackgroundColor(divColor);
                mDividerView2.setBackgroundColor(divColor);
                mDividerView3.setBackgroundColor(divColor);
                mDividerView4.setBackgroundColor(divColor);
                mDividerView5.setBackgroundColor(divColor);
                mButtonStyleView.setDarkModeProgress(isDark,fraction);
            }
        });
        // Views are inflated after the animator exists because initViews ends with refreshView,
        // which starts it. The update callback touches every text and divider field, so all of
        // them must be assigned before that call.
        initViews();
    }

    private void initViews() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loaded before anything else because later setup reads its dark mode and button style.
        musicStyleData = DeviceSettingsUtils.getSettingsStyleData(mContext);
        // With this view as root the layout is attached here and the returned mView is this view
        // itself, so mView.setBackgroundColor paints the whole page.
        mView = mInflater.inflate(R.layout.music_card_view_settings_main, this);
        mView.setOnKeyListener(onKeyListener);
        // The back icon hands the current data to the listener, the same as the back key does.
        mView.findViewById(R.id.iv_back).setOnClickListener(v -> {
            if(mListener != null) mListener.onBack(musicStyleData);
        });
        mView.findViewById(R.id.iv_back).setAccessibilityPaneTitle(getResources().getString(R.string.text_description_setting_title));
        // Tapping the title scrolls the page back to the top.
        mView.findViewById(R.id.layout_title).setOnClickListener(v -> {
            if (mScrollView != null) {
                mScrollView.smoothScrollTo(0, 0);
            }
        });
        mScrollView = mView.findViewById(R.id.scrollView);
        SpringEffectHelper.enableSpringEffect(mContext, mScrollView, true);

        mTitleTv = mView.findViewById(R.id.tv_title);
        // Each heading gets the same typeface call with a weight argument and a font-scale cap: 70
        // for the page title, 65 for section titles, 55 for descriptions.
        TextViewUtils.setHanyiVarTypeface(mTitleTv, 70);
        FontUtils.limitFontScale(mContext, mTitleTv, 7);
        mColorTitleTv = mView.findViewById(R.id.tv_color_set_title);
        TextViewUtils.setHanyiVarTypeface(mColorTitleTv, 65);
        FontUtils.limitFontScale(mContext, mColorTitleTv, 7);
        mColorDesTv = mView.findViewById(R.id.tv_color_title);
        TextViewUtils.setHanyiVarTypeface(mColorDesTv, 55);
        FontUtils.limitFontScale(mContext, mColorDesTv, 7);
        mBgSetTitleTv = mView.findViewById(R.id.tv_bg_set_title);
        TextViewUtils.setHanyiVarTypeface(mBgSetTitleTv, 65);
        FontUtils.limitFontScale(mContext, mBgSetTitleTv, 7);
        mBtnStyleTv = mView.findViewById(R.id.tv_btn_style_title);
        TextViewUtils.setHanyiVarTypeface(mBtnStyleTv, 65);
        FontUtils.limitFontScale(mContext, mBtnStyleTv, 7);
        mBtnStyleDesTv = mView.findViewById(R.id.tv_btn_style_des);
        TextViewUtils.setHanyiVarTypeface(mBtnStyleDesTv, 55);
        FontUtils.limitFontScale(mContext, mBtnStyleDesTv, 7);
        mBtnSizeTv = mView.findViewById(R.id.tv_btn_size_title);
        TextViewUtils.setHanyiVarTypeface(mBtnSizeTv, 65);
        FontUtils.limitFontScale(mContext, mBtnSizeTv, 7);

        mDividerView1 = (View) mView.findViewById(R.id.view_divider1);
        mDividerView2 = (View) mView.findViewById(R.id.view_divider2);
        mDividerView3 = (View) mView.findViewById(R.id.view_divider3);
        mDividerView4 = (View) mView.findViewById(R.id.view_divider4);
        mDividerView5 = (View) mView.findViewById(R.id.view_divider5);

        mBgSetView = mView.findViewById(R.id.view_bg_set);
        // The selector starts from the saved mode. Its callback stores the new mode, saves it and
        // animates the page into it.
        mBgSetView.setIsDarkMode(musicStyleData.isDarkMode());
        mBgSetView.setListener(new BackgroundSelectView.OnBackgroundChangedListener() {
            @Override
            public void onBackgroundChanged(boolean isDark) {
                musicStyleData.setDarkMode(isDark);
                DeviceSettingsUtils.saveStyleData(mContext, musicStyleData);
                refreshView(true);
            }
        });

        mColorSelectView = mView.findViewById(R.id.view_color_select);
        mColorSelectView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        mColorPreView = mView.findViewById(R.id.view_color_preview);

        mPreSongView = mView.findViewById(R.id.view_pre_song);
        mPlaySongView = (CardMenuItemView)mView.findViewById(R.id.view_play);
        mNextSongView = mView.findViewById(R.id.view_next_song);
        // The three preview buttons are disabled so they show the chosen style without acting as
        // controls. Offsets -1, 0 and 1 used below address previous, play and next.
        mPreSongView.setViewType(1);
        mPlaySongView.setViewType(1);
        mNextSongView.setViewType(1);
        mPreSongView.setEnabled(false);
        mPlaySongView.setEnabled(false);
        mNextSongView.setEnabled(false);

        mButtonStyleView = mView.findViewById(R.id.view_buttonstyle);
        // The style grid and its description start from the saved style.
        mButtonStyleView.updateContent(musicStyleData.isDarkMode(), musicStyleData.getButtonStyle());
        setButtonStyleDes(musicStyleData.getButtonStyle());
        mButtonStyleView.setListener(new ButtonStyleSelectView.ButtonStyleChangeListener() {
            @Override
            public void onButtonStyleChanged(int style) {
                // The previous style is read before setButtonStyle so the Lottie transitions and
                // the text animation run from the old style to the new one. Moving the setter
                // above this line would make both ends equal.
                int previousStyle = musicStyleData.getButtonStyle();
                int buttonSize = musicStyleData.getButtonSize();
                mPreSongView.startLottieAnim(previousStyle,style,-1);
                mPlaySongView.startLottieAnim(previousStyle,style,0);
                mNextSongView.startLottieAnim(previousStyle,style,1);
                // The text show/hide animation runs only when the saved size is not section 2.
                if (buttonSize != 2){
                    doTextAnimation(previousStyle,style);
                }
                // Saved before refreshColorPreView because the preview reads the style from
                // musicStyleData.
                musicStyleData.setButtonStyle(style);
                DeviceSettingsUtils.saveStyleData(mContext, musicStyleData);
                refreshColorPreView(false);
                setButtonStyleDes(style);
                reportData(style);
            }
        });

        mSeekBarV2 = (ButtonSizeSeekBarV2) mView.findViewById(R.id.seekbarv2);
        mSeekBarV2.setResponseOnTouch(new ButtonSizeSeekBarV2.ResponseOnTouchListener() {
            @Override
            public void onSectionSelected(int sectionId, int startX, int endX) {
                // sectionId is stored as the button size and saved. The seekbar and previews are
                // then re-synced from the data, and the choice is reported.
                musicStyleData.setButtonSize(sectionId);
                DeviceSettingsUtils.saveStyleData(mContext, musicStyleData);
                refreshButtonSize();
                reportSize(sectionId);
            }

            @Override
            public void onTouchStateChanged(boolean isTouching) {
                if (mScrollView != null) {
                    // Vertical scrolling is blocked while the thumb is held, so the scroll view
                    // does not take over the drag.
                    mScrollView.setCanScrollY(!isTouching);
                }
            }

            @Override
            public void onThumbProgress(float progress) {
                // 图标尺寸从18.5变化至25.5
                if (progress < 0.5) {
                    // Below the midpoint only icon size changes. At progress 0.25 the size is 18.5
                    // + 7 × 0.5 = 22, reaching 25.5 as progress nears 0.5.
                    float imageSize = 18.5f + (25.5f - 18.5f) * progress * 2;
                    if(mPreSongView != null){
                        mPreSongView.setItemImageSize(imageSize);
                    }
                    if(mPlaySongView != null){
                        mPlaySongView.setItemImageSize(imageSize);
                    }
                    if(mNextSongView != null){
                        mNextSongView.setItemImageSize(imageSize);
                    }
                    if (mPreSongView != null){
                        // Translation is held at 0 in this half.
                        mPreSongView.setItemImageTranslate(0);
                    }
                    if (mPlaySongView != null){
                        mPlaySongView.setItemImageTranslate(0);
                    }
                    if (mNextSongView != null){
                        mNextSongView.setItemImageTranslate(0);
                    }
                    // Labels are set fully visible here except for style 4, whose label alpha is
                    // left as it was.
                    if (musicStyleData.getButtonStyle() != 4){
                        if (mPreSongView != null){
                            mPreSongView.setItemTvAlpha(1,musicStyleData.getButtonStyle());
                        }
                        if (mPlaySongView != null){
                            mPlaySongView.setItemTvAlpha(1,musicStyleData.getButtonStyle());
                        }
                        if (mNextSongView != null){
                            mNextSongView.setItemTvAlpha(1,musicStyleData.getButtonStyle());
                        }
                    }
                } else if (progress != 0.5) {
                    // 图标尺寸从25.5变化至31
                    float imageSize = (float) (25.5f + (31 - 25.5f) * (progress-0.5)* 2);
                    // Above the midpoint the icon grows and shifts while the label fades. At 0.75
                    // the size is 25.5 + 5.5 × 0.5 = 28.25, the shift 3.25 and the alpha 0.5; at
                    // 1.0 they reach 31, 6.5 and 0. Exactly 0.5 matches neither branch, so the
                    // previews keep their last values.
                    float imageTransForm = (float) (6.5f * (progress-0.5) * 2);
                    float alpha = 1.0f - (float) ((progress - 0.5) * 2f);
                    if(mPreSongView != null){
                        mPreSongView.setItemImageSize(imageSize);
                        mPreSongView.setItemImageTranslate(imageTransForm);
                        mPreSongView.setItemTvAlpha(alpha,musicStyleData.getButtonStyle());
                    }
                    if(mPlaySongView != null){
                        mPlaySongView.setItemImageSize(imageSize);
                        mPlaySongView.setItemImageTranslate(imageTransForm);
                        mPlaySongView.setItemTvAlpha(alpha,musicStyleData.getButtonStyle());
                    }
                    if(mNextSongView != null){
                        mNextSongView.setItemImageSize(imageSize);
                        mNextSongView.setItemImageTranslate(imageTransForm);
                        mNextSongView.setItemTvAlpha(alpha,musicStyleData.getButtonStyle());
                    }
                }
            }
        });

        mEditText = mView.findViewById(R.id.edit_text);
        TextViewUtils.setHanyiVarTypeface(mEditText, 65);
        gotoEditActivity = mView.findViewById(R.id.entry_music_layout);
        // The entry row's background is a selector drawable tinted with the dark or light entry
        // colour. refreshView resets it on every mode change.
        gotoEditActivity.setBackground(getEntryEditDrawableBg(musicStyleData.isDarkMode()?R.color.color_setting_main_entry_edit_dark_bg:
                R.color.color_setting_main_entry_edit_bg));
        gotoEditActivity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the widget editor and hides the music card. When the keyguard is locked,
                // it also sends the dismiss broadcast.
                AppUtils.enterWidgetEdit(mContext, "music_panel", "ind_set");
                MusicWidgetManager.getInstance().hideMusicCard(mContext,"music_panel");
                if(AppUtils2.isKeyguardLocked3(mContext)) {
                    AppUtils.sendDismissKeyguardBroadcast(mContext);
                }
            }
        });
        // Order matters at the end of setup: refreshView(false) starts the colour animator and
        // fills the previews, then initShape gives the three buttons their saved style.
        setEntryMusicTalkBack();
        refreshView(false);
        initShape();
    }

    /**
     * Looks up the same entry_music_layout view as gotoEditActivity and adds a click action with
     * an empty label to its accessibility node.
     */
    private void setEntryMusicTalkBack() {
        entryMusicEditLayout = mView.findViewById(R.id.entry_music_layout);
        entryMusicEditLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfo.AccessibilityAction accessibilityAction =
                        new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(), "");
                info.addAction(accessibilityAction);
            }
        });
    }

    /**
     * Compares the colour for the saved mode with currentColor. Only when they differ does it
     * repaint with animation and sync the background selector; otherwise nothing happens.
     */
    public void isRefreshBgColor() {
        LogUtils.d(TAG, "isNeedRefreshBgColor");
        int bgRes = getResources().getColor(DisplayUtils.getBackgroundColorRes(musicStyleData.isDarkMode()), null);
        if(bgRes != currentColor) {
            refreshView(true);
            mBgSetView.setIsDarkMode(musicStyleData.isDarkMode());
        }
    }

    /**
     * Re-applies every style control from musicStyleData: the play/pause shape, the colour grid's
     * data and listener, the button shapes, the style grid and the background selector, then an
     * animated repaint.
     */
    public void refreshStyleView() {
        LogUtils.d(TAG, "refreshStyleView");
        LogUtils.d(TAG, "getButtonStyle == " + musicStyleData.getButtonStyle());
        initPlayPauseShape();
        initStyleColorSelectView();
        initShape();
        mButtonStyleView.updateContent(musicStyleData.isDarkMode(), musicStyleData.getButtonStyle());
        mBgSetView.setIsDarkMode(musicStyleData.isDarkMode());
        refreshView(true);
    }

    /**
     * isNeedAnim is passed only to refreshColorPreView. The colour animator is restarted whenever
     * it exists, and a run in progress is cancelled so startColor begins from the colour currently
     * painted. After releaseView nulls the animator, the else branch applies the final colours,
     * text state lists and divider resources directly.
     */
    private void refreshView(boolean isNeedAnim) {
        startColor = currentColor;
        endColor = getResources().getColor(DisplayUtils.getBackgroundColorRes(musicStyleData.isDarkMode()), null);
        if (colorChangeAnimator != null) {
            if(colorChangeAnimator.isRunning()){
                colorChangeAnimator.cancel();
            }
            colorChangeAnimator.start();
        } else {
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
            mDividerView1.setBackgroundResource(musicStyleData.isDarkMode() ? R.color.color_divider_dark : R.color.color_divider_white);
            mDividerView2.setBackgroundResource(musicStyleData.isDarkMode() ? R.color.color_divider_dark : R.color.color_divider_white);
            mDividerView3.setBackgroundResource(musicStyleData.isDarkMode() ? R.color.color_divider_dark : R.color.color_divider_white);
            mDividerView4.setBackgroundResource(musicStyleData.isDarkMode() ? R.color.color_divider_dark : R.color.color_divider_white);
            mDividerView5.setBackgroundResource(musicStyleData.isDarkMode() ? R.color.color_divider_dark : R.color.color_divider_white);
            mButtonStyleView.setDarkMode(musicStyleData.isDarkMode());
        }
        // These steps run in both branches.
        if (mColorSelectView != null) {
            mColorSelectView.setDarkMode(musicStyleData.isDarkMode());
        }
        if (gotoEditActivity != null) {
            gotoEditActivity.setBackground(getEntryEditDrawableBg(musicStyleData.isDarkMode()?R.color.color_setting_main_entry_edit_dark_bg:
                    R.color.color_setting_main_entry_edit_bg));
        }
        // Preview colours are refreshed before button sizes; both read the shared data.
        refreshColorPreView(isNeedAnim);
        refreshButtonSize();
    }

    /**
     * Picks the description text and the colour to preview. Tag support is true if the manager's
     * event mask has flag 32 or the stored preference is true. A default colour with support uses
     * the custom colour, or an empty one if that is absent or empty. A default colour without
     * support uses an empty one. A chosen colour keeps the custom colour. The stored preference is
     * reset to false in the empty-with-support case and in the chosen-colour case.
     */
    private void refreshColorPreView(boolean isNeedRefresh) {
        SteepMusicStyleData.MusicStyleColor refreshColor = musicStyleData.getCustomColor();
        int supportedEvent = MusicWidgetManager.getInstance().getSupportEvent();
        boolean isSupportTag = BitUtils.hasFlag(supportedEvent, 32);
        SharedPreferences configure = mContext.getSharedPreferences("easy_transfer_support_music", Context.MODE_PRIVATE);
        boolean easyTransferSupport = configure.getBoolean("easy_transfer_is_support", false);
        if (isSupportTag || easyTransferSupport){
            isSupportTag = true;
        }
        LogUtils.d(TAG, "isSupportTag == " + isSupportTag + " easyTransferSupport == " + easyTransferSupport);
        if(musicStyleData.isDefaultColor()){
            if (isSupportTag) {
                mColorDesTv.setText(R.string.main_setting_color_from_music_title);
                if (refreshColor == null || refreshColor.isEmptyColor()) {
                    SharedPreferences.Editor configureEditor = configure.edit();
                    // Clearing the flag means a later call sees support only from the event mask.
                    configureEditor.putBoolean("easy_transfer_is_support", false);
                    configureEditor.apply();
                    LogUtils.d(TAG, "refreshColorPreView2 == null");
                    refreshColor = new SteepMusicStyleData.MusicStyleColor("", "", "", "","", "");
                }
            } else {
                mColorDesTv.setText(R.string.main_setting_color_default_title);
                refreshColor = new SteepMusicStyleData.MusicStyleColor("", "", "", "","", "");
            }
        } else {
            SharedPreferences.Editor configureEditor = configure.edit();
            configureEditor.putBoolean("easy_transfer_is_support", false);
            configureEditor.apply();
            mColorDesTv.setText(R.string.main_setting_color_setting_title);
        }
        // Covers the chosen-colour path when no custom colour is stored.
        if (refreshColor == null) {
            refreshColor = new SteepMusicStyleData.MusicStyleColor("", "", "", "","","");
        }
        // The middle colour depends on the mode, so a mode switch must call this again. The three
        // buttons then take their backgrounds, text colour and label visibility from the same
        // colour object.
        mColorPreView.setColors(refreshColor.getLeftColor(), refreshColor.getRightColor(),refreshColor.getInterColor(musicStyleData.isDarkMode()), isNeedRefresh);
        if (mPreSongView != null) {
            mPreSongView.setPreviewPreImageBackground(refreshColor,musicStyleData,musicStyleData.isDarkMode());
            mPreSongView.setTextColor(musicStyleData.isDarkMode());
            mPreSongView.setTextVisibility(musicStyleData);
        }
        if (mNextSongView != null) {
            mNextSongView.setPreviewNextImageBackground(refreshColor,musicStyleData,musicStyleData.isDarkMode());
            mNextSongView.setTextColor(musicStyleData.isDarkMode());
            mNextSongView.setTextVisibility(musicStyleData);
        }
        if (mPlaySongView != null) {
            mPlaySongView.setPreviewPlayImageBackground(refreshColor,musicStyleData);
            mPlaySongView.setTextColor(musicStyleData.isDarkMode());
            mPlaySongView.setTextVisibility(musicStyleData);
        }
        if (mColorSelectView != null) {
            mColorSelectView.setSupportTag(isSupportTag);
        }
        // On flip devices a broadcast follows every preview refresh.
        if (DeviceInfoUtils.isFlipDevice()){
            AppUtils.sendCompactStyleChangedBroadcast(mContext);
        }
    }

    /**
     * Moves the seekbar to the saved section, passing false as the second argument. It then
     * re-sizes each preview from the data and re-evaluates its label visibility.
     */
    private void refreshButtonSize() {
        if(mSeekBarV2 != null) {
            mSeekBarV2.setSectionIndex(musicStyleData.getButtonSize(), false);
        }
        if(mPreSongView != null){
            mPreSongView.setPreviewItemImageSizeWithData(false, musicStyleData);
            mPreSongView.setTextVisibility(musicStyleData);
        }
        if(mNextSongView != null){
            mNextSongView.setPreviewItemImageSizeWithData(false, musicStyleData);
            mNextSongView.setTextVisibility(musicStyleData);
        }
        if(mPlaySongView != null){
            mPlaySongView.setPreviewItemImageSizeWithData(false, musicStyleData);
            mPlaySongView.setTextVisibility(musicStyleData);
        }
    }

    public void setListener(BackListener listener) {
        this.mListener = listener;
    }

    /**
     * A play state change refreshes only the preview, without animation.
     */
    public void onPlayStateChanged() {
        refreshColorPreView(false);
    }

    /**
     * Styles 1, 2 and 3 have their own descriptions; every other value, including 0 and 4, falls
     * to the normal one.
     */
    private void setButtonStyleDes(int style) {
        int descriptionId;

        switch (style) {
            case 1:
                descriptionId = R.string.main_setting_btn_style_circle;
                break;
            case 2:
                descriptionId = R.string.main_setting_btn_style_rect;
                break;
            case 3:
                descriptionId = R.string.main_setting_btn_style_x;
                break;
            default:
                descriptionId = R.string.main_setting_btn_style_normal;
                break;
        }
        mBtnStyleDesTv.setText(descriptionId);
    }

    /**
     * Recomputes tag support the same way as refreshColorPreView but only updates the colour grid,
     * without writing the preference.
     */
    public void onMusicAppChanged() {
        LogUtils.d(TAG, "onMusicAppChanged");
        int supportEvent = MusicWidgetManager.getInstance().getSupportEvent();
        boolean isSupportTag = BitUtils.hasFlag(supportEvent, 32);
        SharedPreferences configure = mContext.getSharedPreferences("easy_transfer_support_music", Context.MODE_PRIVATE);
        boolean easyTransferSupport = configure.getBoolean("easy_transfer_is_support", false);
        if (isSupportTag || easyTransferSupport){
            isSupportTag = true;
        }
        if (mColorSelectView != null) {
            mColorSelectView.setSupportTag(isSupportTag);
        }
    }

    /**
     * Replaces the shared data reference rather than copying fields, so later edits and saves in
     * this view act on the caller's object.
     */
    public void refreshColorPreView(SteepMusicStyleData.StyleData refreshData) {
        musicStyleData = refreshData;
        refreshColorPreView(false);
    }

    /**
     * Releases and nulls the three previews and the animator. The null checks elsewhere then skip
     * the previews, and refreshView switches to its direct path. The colour preview's animator is
     * cancelled but the view is kept, and a reset to the top is queued.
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
        if (colorChangeAnimator != null) {
            colorChangeAnimator.cancel();
            colorChangeAnimator = null;
        }
        if (mColorPreView != null) {
            mColorPreView.cancelAnimator();
        }
        reSetToInit();
    }

    /**
     * Offsets -1, 0 and 1 select previous, play and next, matching the Lottie calls in the style
     * listener.
     */
    private void initShape() {
        if (mPreSongView != null) mPreSongView.setShape(musicStyleData.getButtonStyle(),-1);
        if (mPlaySongView != null) mPlaySongView.setShape(musicStyleData.getButtonStyle(),0);
        if (mNextSongView != null) mNextSongView.setShape(musicStyleData.getButtonStyle(),1);
    }

    /**
     * Runs after 400 ms on the main thread, scrolling to the top and clearing the colour grid;
     * each step is null-checked.
     */
    public void reSetToInit() {
        MainThreadUtils.runOnMainThreadDelayed(() -> {
            if(mScrollView != null) {
                mScrollView.smoothScrollTo(0, 0);
            }
            if(mColorSelectView != null) mColorSelectView.clear();
        }, 400L);
    }

    /**
     * Only style 4 re-applies the play button's shape here; the play/pause text is reset for every
     * style.
     */
    public void initPlayPauseShape() {
        if(mPlaySongView != null && musicStyleData != null){
            int buttonStyle = musicStyleData.getButtonStyle();
            if (buttonStyle == 4){
                mPlaySongView.setShape(buttonStyle,0);
            }
            mPlaySongView.setPlayPauseText();
        }
    }

    /**
     * Leaving style 4 shows the labels and entering it hides them; other transitions do nothing.
     */
    private void doTextAnimation(int style,int nextStyle) {
        if (style == 4){
            mPreSongView.showTextAnim();
            mPlaySongView.showTextAnim();
            mNextSongView.showTextAnim();
        }
        if (nextStyle == 4){
            mPreSongView.hideTextAnim();
            mPlaySongView.hideTextAnim();
            mNextSongView.hideTextAnim();
        }
    }

    /**
     * The colour grid gets its colours and its selection listener only here, not in initViews.
     * refreshStyleView is the path in this class that wires it.
     */
    public void initStyleColorSelectView() {
        int supportedEvent = MusicWidgetManager.getInstance().getSupportEvent();
        boolean isSupportTag = BitUtils.hasFlag(supportedEvent, 32);
        SharedPreferences configure = mContext.getSharedPreferences("easy_transfer_support_music", Context.MODE_PRIVATE);
        boolean easyTransferSupport = configure.getBoolean("easy_transfer_is_support", false);
        isSupportTag = isSupportTag || easyTransferSupport;
        mColorSelectView.setColors(MusicStyleColorHolder.getAllStyles(), musicStyleData.getCustomColor(), musicStyleData.isDefaultColor(), isSupportTag, musicStyleData.isDarkMode());
        mColorSelectView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        // A pick stores both the default flag and the custom colour, saves them and refreshes the
        // preview without animation.
        mColorSelectView.setListener((isDefaultColor, customColor) -> {
            musicStyleData.setDefaultColor(isDefaultColor);
            musicStyleData.setCustomColor(customColor);
            DeviceSettingsUtils.saveStyleData(mContext, musicStyleData);
            refreshColorPreView(false);
        });
    }

    /**
     * Maps the style to an analytics label in the same way as setButtonStyleDes: 1, 2 and 3 get
     * their own label, and everything else is reported as bs_regular.
     */
    private void reportData(int style){
        String button_style_type = "bs_regular";
        switch (style){
            case 1:
                button_style_type = "bs_circle";
                break;
            case 2:
                button_style_type = "bs_square";
                break;
            case 3:
                button_style_type = "bs_x";
                break;
            default:
                button_style_type = "bs_regular";
                break;
        }

        DataCollectUtils.reportPanelSettingClickEvent("button_style",
                button_style_type,
                "portrait");
    }

    /**
     * Sections 0, 1 and 2 map to bs_s, bs_m and bs_b; any other id keeps the bs_m default.
     */
    private void reportSize(int sectionId){
        String button_style_size = "bs_m";
        switch (sectionId) {
            case 0:
                button_style_size = "bs_s";
                break;
            case 1:
                button_style_size = "bs_m";
                break;
            case 2:
                button_style_size = "bs_b";
                break;
        }

        DataCollectUtils.reportPanelSettingClickEvent("button_size",
                button_style_size,
                "portrait");
    }

    /**
     * Consumes only the back key's down event, passing the current data to the listener. The
     * matching up event and all other keys return false and pass on.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    LogUtils.d(TAG, "keyCode=" + keyCode + ",event.getAction=" + event.getAction());
                    if (mListener != null) {
                        mListener.onBack(musicStyleData);
                    }
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Builds a platform selector drawable by class name through reflection, passing the resolved
     * colour int to its int constructor. Any exception, or an instance that is not a Drawable,
     * yields null, which setBackground treats as no background.
     */
    private Drawable getEntryEditDrawableBg(int reId){
        try {
            Class<?> clazz = Class.forName("android.graphics.drawable.VivoListViewSelectorDrawable");
            Constructor<?> aConstructor = clazz.getConstructor(int.class);
            Object o = aConstructor.newInstance(mContext.getColor(reId));
            if (o != null) {
                if(o instanceof Drawable){
                    return (Drawable)o;
                }
            }
        } catch (ClassNotFoundException e) {
            LogUtils.d(TAG, "refDrawable ClassNotFoundException d:"+e.getMessage());
        } catch (NoSuchMethodException e) {
            LogUtils.d(TAG, "refDrawable NoSuchMethodException d:"+e.getMessage());
        }catch (Exception e){
            LogUtils.d(TAG, "refDrawable Exception d:"+e.getMessage());
        }
        return null;
    }
}
