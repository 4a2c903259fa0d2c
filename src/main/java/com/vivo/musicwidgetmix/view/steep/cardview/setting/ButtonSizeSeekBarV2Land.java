/*
 * A landscape three-stop slider lets the user pick a small, middle or big button size by dragging
 * a thumb, tapping along the track or clicking one of three labels, and it speaks the choice
 * through accessibility. Touches on thumbLayout go through onTouchThumb: a quick tap goes to
 * animateToSection and then setButtonTalkBack, while a drag moves the thumb directly and on
 * release snaps through snapToNearestSection, selectSection and animateThumb. Every thumb movement
 * goes through setThumbXPosition, which places the thumb, grows it from 12 to 20 dp and reports
 * progress to the ResponseOnTouchListener. sectionIndex and animating are shared by these paths.
 * setDarkMode and applyDarkModeProgress recolor the track, dots and thumb apart from them.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.setting;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.FontUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.TextViewUtils;

public class ButtonSizeSeekBarV2Land extends LinearLayout implements View.OnClickListener {
    private LayoutInflater layoutInflater;
    private Context context;
    private RelativeLayout touchLayout;
    private View touchView;
    private FrameLayout thumbLayout;
    private ImageView thumbView;
    private RelativeLayout smallDotLayout, middleDotLayout, bigDotLayout;
    private ImageView smallDot, middleDot, bigDot;
    /**
     * Track geometry in pixels converted from dp. While dragging, the thumb's x is kept between
     * trackStart and trackEnd. trackWidth is read only by selectSection to place the middle stop.
     */
    private int trackWidth = DisplayUtils.dp2px(285.0F); // touchView 总宽度
    private int trackStart = DisplayUtils.dp2px(0.0F);   // Thumb可以的起始位置
    private int trackEnd = DisplayUtils.dp2px(262.0F);   // Thumb可以的终点位置
    /**
     * Stays -1 until the first selectSection or animateToSection call, because initViews does not
     * set it from the stored button size. So the first click on any label is not skipped as a
     * repeat.
     */
    private int sectionIndex = -1; // 当前处于的位置，0:小，1:中，2:大
    /**
     * Set while a drag is reported to the listener and cleared on release, and only when a
     * listener exists.
     */
    private boolean dragging = false;  // thumb滑动的标志位
    private boolean touchEnabled = false;   // thumb是否可以滑动的标志位
    /**
     * A raw pixel distance, not converted from dp, that a move must exceed before the gesture
     * counts as a drag instead of a tap.
     */
    private int touchSlop = 20;
    /**
     * The most milliseconds between down and up for a gesture to still be handled as a tap.
     */
    private int tapTimeout = 200;
    /**
     * Thumb x captured on ACTION_DOWN. Tap animations start from here rather than from where the
     * thumb is drawn at release.
     */
    private int startThumbX;
    private long touchDownTime;
    private float downX;
    /**
     * True from ACTION_DOWN until the finger moves more than touchSlop from downX. Once false, it
     * stays false for the rest of the gesture.
     */
    private boolean tapCandidate;
    /**
     * Set and cleared by the animateToSection listener. While it is true, animateToSection ignores
     * new requests. selectSection's animations never touch it.
     */
    private boolean animating = false;
    /**
     * The last mode applied. setDarkMode returns early when asked for this value again, and
     * applyDarkModeProgress overwrites it without a check.
     */
    private boolean darkMode;
    private ButtonSizeSeekBarV2.ResponseOnTouchListener responseListener;

    /**
     * Both constructors store the context and build the child views at once, so every view field
     * is assigned once construction returns.
     */
    public ButtonSizeSeekBarV2Land(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ButtonSizeSeekBarV2Land(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 按钮大小的滑动条
        View view = layoutInflater.inflate(R.layout.music_card_view_btn_size_seekbar_land, this);
        touchLayout = view.findViewById(R.id.layout_touch);
        touchView = view.findViewById(R.id.view_touch);
        thumbLayout = view.findViewById(R.id.layout_thumb);
        thumbView = view.findViewById(R.id.iv_thumb);
        smallDot = view.findViewById(R.id.iv_small_dot);
        middleDot = view.findViewById(R.id.iv_middle_dot);
        bigDot = view.findViewById(R.id.iv_big_dot);
        smallDotLayout = view.findViewById(R.id.layout_dot_small);
        middleDotLayout = view.findViewById(R.id.layout_dot_middle);
        bigDotLayout = view.findViewById(R.id.layout_dot_big);
        // Each dot layout starts out described as unselected. The stored selection further down
        // then hides the selected one and gives the thumb the selected description.
        smallDotLayout.setContentDescription(getResources().getString(R.string.text_description_unselected) + getResources().getString(R.string.main_setting_btn_size_small) + getResources().getString(R.string.text_description_button));
        smallDotLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The node is reported as not clickable, yet it gets an ACTION_CLICK carrying the
                // custom label from text_description_click.
                info.setClickable(false);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, getResources().getString(R.string.text_description_click)));
            }
        });
        middleDotLayout.setContentDescription(getResources().getString(R.string.text_description_unselected) + getResources().getString(R.string.main_setting_btn_size_middle) + getResources().getString(R.string.text_description_button));
        middleDotLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, getResources().getString(R.string.text_description_click)));
            }
        });
        bigDotLayout.setContentDescription(getResources().getString(R.string.text_description_unselected) + getResources().getString(R.string.main_setting_btn_size_big) + getResources().getString(R.string.text_description_button));
        bigDotLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, getResources().getString(R.string.text_description_click)));
            }
        });
        thumbView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                Bundle extras = info.getExtras();
                // Sets the role description extra to a single space, so the thumb image carries a
                // blank role description.
                extras.putCharSequence("AccessibilityNodeInfo.roleDescription", " ");
            }
        });
        // Only the thumb's container receives touches, so the event coordinates in onTouchThumb
        // are relative to thumbLayout.
        thumbLayout.setOnTouchListener(this::onTouchThumb);
        TextView smallText = view.findViewById(R.id.tv_small);
        TextView middleText = view.findViewById(R.id.tv_middle);
        TextView bigText = view.findViewById(R.id.tv_big);
        smallText.setOnClickListener(this);
        middleText.setOnClickListener(this);
        bigText.setOnClickListener(this);
        TextViewUtils.setHanyiVarTypeface(smallText, 55);
        FontUtils.limitFontScale(context, smallText, 7);
        TextViewUtils.setHanyiVarTypeface(middleText, 55);
        FontUtils.limitFontScale(context, middleText, 7);
        TextViewUtils.setHanyiVarTypeface(bigText, 55);
        FontUtils.limitFontScale(context, bigText, 7);
        // Restores only the accessibility state for the stored button size. The thumb is not moved
        // and sectionIndex is not set here. Null style data, or a size other than 0, 1 or 2,
        // leaves every dot with its unselected description.
        SteepMusicStyleData.StyleData styleData = DeviceSettingsUtils.getSettingsStyleData(context);
        if (styleData != null) {
            switch (styleData.getButtonSize()) {
                case 0:
                    // Focus is cleared from the selected dot. The thumb's selected description is
                    // set right after the delayed post, so by the time the hover event fires 100
                    // ms later the text is already in place.
                    smallDot.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                    // 延迟100ms后再发送无障碍事件
                    this.thumbView.postDelayed(() -> this.announceSmallSelected(), 100);
                    thumbView.setContentDescription(getResources().getString(R.string.text_description_selected) + getResources().getString(R.string.main_setting_btn_size_small) + getResources().getString(R.string.text_description_button));
                    // The selected size's layout is marked not important for accessibility, and
                    // the other two go back to AUTO.
                    smallDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    middleDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    bigDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    break;
                case 1:
                    middleDot.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                    // 延迟100ms后再发送无障碍事件
                    this.thumbView.postDelayed(() -> this.announceMiddleSelected(), 100);
                    thumbView.setContentDescription(getResources().getString(R.string.text_description_selected) + getResources().getString(R.string.main_setting_btn_size_middle) + getResources().getString(R.string.text_description_button));
                    middleDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    smallDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    bigDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    break;
                case 2:
                    bigDot.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                    // 延迟100ms后再发送无障碍事件
                    this.thumbView.postDelayed(() -> this.announceBigSelected(), 100);
                    thumbView.setContentDescription(getResources().getString(R.string.text_description_selected) + getResources().getString(R.string.main_setting_btn_size_big) + getResources().getString(R.string.text_description_button));
                    bigDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    middleDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    smallDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    break;
            }
        }
    }

    /**
     * Handles every touch on thumbLayout and always returns true, so the whole gesture stays with
     * this listener. The tap zones split the travel range into quarters. If trackEnd - trackStart
     * were 262 px, dividedArea = 65, smallArea = 65 and largeArea = 195. An up at x ≤ 65 then
     * picks small, x ≥ 195 picks big, and anything in between picks middle.
     */
    private boolean onTouchThumb(View v, MotionEvent event) {
        int dividedArea = (trackEnd - trackStart) / 4;//滑动范围四等分
        int smallArea = dividedArea + trackStart;//小点的右区域
        int largeArea = 3 * dividedArea + trackStart;//大点的左区域
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                // Stored as a whole pixel even though downX is a float, so the slop test compares
                // integer positions.
                downX = (int) event.getX();
                tapCandidate = true;
                int pressX = (int) event.getX();
                int thumbX = (int) thumbView.getX();
                LogUtils.debug("ButtonSizeSeekBarV2Land", "down:downX=" + pressX + ",thumbX=" + thumbX);
                startThumbX = thumbX;
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX();
                // Once the finger has gone beyond touchSlop, the gesture can no longer be a tap,
                // even if it later comes back near downX.
                if (tapCandidate && (Math.abs(downX - moveX) > touchSlop)) {
                    tapCandidate = false;
                }
                // The thumb follows the finger only beyond the slop. Its x is clamped into
                // [trackStart, trackEnd], so progress in setThumbXPosition stays between 0 and 1.
                // The listener hears onTouchStateChanged(true) on every such move.
                if (Math.abs(downX - moveX) > touchSlop) {
                    moveX = moveX < trackStart ? trackStart : moveX;
                    moveX = moveX > trackEnd ? trackEnd : moveX;
                    setThumbXPosition(moveX);
                    if (responseListener != null) {
                        responseListener.onTouchStateChanged(true);
                        dragging = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // ACTION_CANCEL takes the same path as ACTION_UP, so a cancelled gesture still selects
            // a section.
            case MotionEvent.ACTION_CANCEL:
                // 是否是单点
                int upX = (int) event.getX();
                LogUtils.info("ButtonSizeSeekBarV2Land", "upX = " + upX);
                // A tap needs both a press shorter than tapTimeout and no move beyond touchSlop. A
                // still press held for 300 ms falls through to the snap branch instead.
                if (System.currentTimeMillis() - touchDownTime < tapTimeout && tapCandidate) {
                    LogUtils.info("ButtonSizeSeekBarV2Land", "upX = " + upX + " smallArea = " + smallArea + " largeArea = " + largeArea);
                    if (upX <= smallArea) {
                        // animateToSection sets sectionIndex synchronously when it starts an
                        // animation, so setButtonTalkBack then sees the tapped index and takes its
                        // selected branch. If the thumb already sits at the target, or animating
                        // is true, sectionIndex keeps its old value and the unselected branch runs
                        // unless that old value already matches.
                        animateToSection(startThumbX, trackStart, 0);
                        setButtonTalkBack(0);
                    } else if (upX >= largeArea) {
                        animateToSection(startThumbX, trackEnd, 2);
                        setButtonTalkBack(2);
                    } else {
                        // The middle stop is half the travel plus 3 px. With trackStart 0 and
                        // trackEnd 262 px this is 131 + 3 = 134. It is computed separately from
                        // selectSection's middle target.
                        animateToSection(startThumbX, (trackEnd - trackStart) / 2 + trackStart + 3, 1);
                        setButtonTalkBack(1);
                    }
                } else {
                    // Drag release or long press: the closest stop is chosen from the release x,
                    // and selectSection animates there with isUser true. The listener hears
                    // onTouchStateChanged(false) even when snapToNearestSection returns early.
                    snapToNearestSection(upX);//吸附到周围的点
                    if (responseListener != null) {
                        responseListener.onTouchStateChanged(false);
                        dragging = false;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Posted 100 ms after initViews sets the thumb's selected description. It sends hover-enter
     * from the thumb. The small, middle and big variants have the same body.
     */
    private void announceSmallSelected() {
        thumbView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    private void announceMiddleSelected() {
        thumbView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    private void announceBigSelected() {
        thumbView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    /**
     * Updates the spoken state after a tap. When sectionIndex already equals tappedIndex, the thumb is
     * described as the selected size and that dot is hidden from accessibility; otherwise the dot
     * is announced as unselected.
     */
    private void setButtonTalkBack(int tappedIndex){
        switch (tappedIndex){
            case 0:
                // Selected branch: the same steps initViews uses for a stored size, except that
                // the delayed event goes through sendSmallEvent.
                if (sectionIndex == 0){
                    smallDot.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                    // 延迟100ms后再发送无障碍事件
                    this.thumbView.postDelayed(() -> this.sendSmallEvent(), 100);
                    thumbView.setContentDescription(getResources().getString(R.string.text_description_selected)+getResources().getString(R.string.main_setting_btn_size_small)+getResources().getString(R.string.text_description_button));
                    smallDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    middleDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    bigDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                } else {
                    // Unselected branch: the unselected text is spoken from the dot image. A new
                    // delegate is then installed on the ImageView itself, not on its layout, on
                    // every such call.
                    smallDot.announceForAccessibility(getResources().getString(R.string.text_description_unselected) + getResources().getString(R.string.main_setting_btn_size_small) + getResources().getString(R.string.text_description_button));
                    smallDot.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setClickable(false);
                            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, getResources().getString(R.string.text_description_click)));
                        }
                    });
                }
                break;
            case 1:
                if (sectionIndex == 1){
                    middleDot.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                    // 延迟100ms后再发送无障碍事件
                    this.thumbView.postDelayed(() -> this.sendMiddleEvent(), 100);
                    thumbView.setContentDescription(getResources().getString(R.string.text_description_selected)+getResources().getString(R.string.main_setting_btn_size_middle)+getResources().getString(R.string.text_description_button));
                    middleDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    smallDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    bigDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                } else {
                    middleDot.announceForAccessibility(getResources().getString(R.string.text_description_unselected) + getResources().getString(R.string.main_setting_btn_size_middle) + getResources().getString(R.string.text_description_button));
                    middleDot.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setClickable(false);
                            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, getResources().getString(R.string.text_description_click)));
                        }
                    });
                }
                break;
            case 2:
                if (sectionIndex == 2){
                    bigDot.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                    // 延迟100ms后再发送无障碍事件
                    this.thumbView.postDelayed(() -> this.sendBigEvent(), 100);
                    thumbView.setContentDescription(getResources().getString(R.string.text_description_selected)+getResources().getString(R.string.main_setting_btn_size_big)+getResources().getString(R.string.text_description_button));
                    bigDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    middleDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    smallDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                } else {
                    bigDot.announceForAccessibility(getResources().getString(R.string.text_description_unselected) + getResources().getString(R.string.main_setting_btn_size_big) + getResources().getString(R.string.text_description_button));
                    bigDot.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setClickable(false);
                            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, getResources().getString(R.string.text_description_click)));
                        }
                    });
                }
                break;
        }
    }
    /**
     * Sends the same hover-enter as announceSmallSelected, from the thumb, once setButtonTalkBack
     * has set its description.
     */
    private void sendSmallEvent(){
        thumbView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }
    private void sendMiddleEvent(){
        thumbView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }
    private void sendBigEvent(){
        thumbView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }
    /**
     * Switches at once between the two palettes. In dark mode the thumb gets a black fill and
     * white stroke; in light mode, a white fill and black stroke. The stroke is always 3 dp. The
     * thumb background must be a GradientDrawable, or the cast throws. Dots swap image resources
     * here rather than being tinted.
     */
    public void setDarkMode(boolean isDarkMode) {
        if (darkMode == isDarkMode) {
            return;
        }
        darkMode = isDarkMode;
        touchView.setBackgroundColor(Color.parseColor(darkMode ? "#4C4C4C" : "#E6E6E6"));
        int thumbFillColor = Color.parseColor(darkMode ? "#000000" : "#ffffff");
        int thumbStrokeColor = Color.parseColor(darkMode ? "#ffffff" : "#000000");
        GradientDrawable thumbBg = (GradientDrawable) thumbView.getBackground();
        thumbBg.setColor(thumbFillColor);
        thumbBg.setStroke(DisplayUtils.dp2px(3.0F), thumbStrokeColor);
        smallDot.setImageResource(darkMode ? R.drawable.seekbar_white_dot : R.drawable.seekbar_black_dot);
        middleDot.setImageResource(darkMode ? R.drawable.seekbar_white_dot : R.drawable.seekbar_black_dot);
        bigDot.setImageResource(darkMode ? R.drawable.seekbar_white_dot : R.drawable.seekbar_black_dot);
    }

    /**
     * One frame of a mode transition. In each color pair, the first color belongs to the opposite
     * mode and the second to targetDarkMode, and DisplayUtils.blendColor mixes them by progress.
     * darkMode is set to the target on every call regardless of progress, so a later setDarkMode
     * with the same value does nothing.
     */
    public void applyDarkModeProgress(boolean targetDarkMode, float progress) {
        this.darkMode = targetDarkMode;
        int trackColor = DisplayUtils.blendColor(Color.parseColor(targetDarkMode ? "#E6E6E6" : "#4C4C4C"), Color.parseColor(targetDarkMode ? "#4C4C4C" : "#E6E6E6"), progress);
        touchView.setBackgroundColor(trackColor);
        int dotColor = DisplayUtils.blendColor(Color.parseColor(targetDarkMode ? "#1A1A1A" : "#ffffff"), Color.parseColor(targetDarkMode ? "#ffffff" : "#1A1A1A"), progress);
        // getDrawable can return null when a dot has no image. The resulting exception is caught
        // and logged, so the thumb colors below are still applied.
        try {
            smallDot.getDrawable().setTint(dotColor);
            middleDot.getDrawable().setTint(dotColor);
            bigDot.getDrawable().setTint(dotColor);
        } catch (Exception e) {
            LogUtils.debug("ButtonSizeSeekBarV2Land", "setDarkMode error:", e);
        }
        int thumbFillColor = DisplayUtils.blendColor(Color.parseColor(targetDarkMode ? "#FFFFFF" : "#000000"), Color.parseColor(targetDarkMode ? "#000000" : "#FFFFFF"), progress);
        int thumbStrokeColor = DisplayUtils.blendColor(Color.parseColor(targetDarkMode ? "#000000" : "#FFFFFF"), Color.parseColor(targetDarkMode ? "#FFFFFF" : "#000000"), progress);
        GradientDrawable thumbBg = (GradientDrawable) thumbView.getBackground();
        thumbBg.setColor(thumbFillColor);
        thumbBg.setStroke(DisplayUtils.dp2px(3.0F), thumbStrokeColor);
    }

    // 松开手指后自动吸附到最近的点
    private void snapToNearestSection(int upX) {
        // Uses the measured track width, not the trackStart and trackEnd fields. Before layout the
        // width is 0, and the method returns without selecting anything.
        int w = touchView.getMeasuredWidth(); // 当前touchView的宽度
        LogUtils.debug("ButtonSizeSeekBarV2Land", "calculatorIndex：currentX=" + upX + ",touchViewWidth=" + w);
        if (w <= 0) {
            return;
        }
        // The boundaries sit at a quarter and three quarters of the width, shifted right by
        // halfThumbWidth. With w = 300 and halfThumbWidth = 30 px, upX below 105 gives 0, above
        // 255 gives 2, and 105 to 255 gives 1.
        int halfThumbWidth = DisplayUtils.dp2px(29.0F);
        if (upX < (w / 4) + halfThumbWidth) {
            selectSection(0, true);
        } else if (upX > (w * 3 / 4) + halfThumbWidth) {
            selectSection(2, true);
        } else {
            selectSection(1, true);
        }
    }

    /**
     * 根据所选位置index来移动Thumb
     * @param index 位置：0小，1中，2大
     * @param isUser 是否是用户触发
     */
    public void selectSection(int index, boolean isUser) {
        LogUtils.debug("ButtonSizeSeekBarV2Land", "setSectionIndex:index=" + index + ", isFromUser=" + isUser);
        // The animation starts from wherever the thumb is drawn now.
        int currentThumbX = (int) thumbView.getX();
        int targetThumbX = 0;
        // 通过index来确定thumb的最终位置
        if (index == 0) {
            targetThumbX = trackStart;
        } else if (index == 1) {
            // The middle stop comes from trackWidth, the whole touch view, minus 11 dp, not from
            // trackStart and trackEnd.
            targetThumbX = trackWidth / 2 - DisplayUtils.dp2px(11.0F);
        } else {
            targetThumbX = trackEnd;
        }
        int duration = 250;// 移动时长250ms
        // The thumb animates even when index equals sectionIndex, which brings it back onto the
        // current stop after a drag. Only the state update and the listener call below are
        // skipped.
        animateThumb(currentThumbX, targetThumbX, duration);
        if (sectionIndex == index) {
            return;
        }
        sectionIndex = index;
        // The listener gets the index plus the start and end pixel x. Calls with isUser false
        // update sectionIndex silently.
        if (isUser && responseListener != null) {
            // isUser是否是用户触发，如果是用户触发，则通知监听器
            responseListener.onSectionSelected(index, currentThumbX, targetThumbX);
        }
    }

    /**
     * Thumb pos animation
     *
     * @param startX 起始位置
     * @param endX 终点位置
     * @param duration 动画时长
     */
    private void animateThumb(int startX, int endX, long duration) {
        LogUtils.debug("ButtonSizeSeekBarV2Land", "translateThumb:startX=" + startX + ", endX=" + endX);
        // An integer animator from startX to endX. Each frame goes to onThumbAnimationUpdate, and
        // the end listener places the thumb exactly at endX. Unlike animateToSection, it neither
        // checks nor sets animating and never calls onSectionSelected.
        ValueAnimator translateAnim = ValueAnimator.ofInt(startX, endX);
        translateAnim.setDuration(duration);
        translateAnim.start();
        // 添加动画执行过程中的的监听器
        translateAnim.addUpdateListener(this::onThumbAnimationUpdate);
        // 动画结束后
        translateAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Places the thumb exactly on endX once the animator ends, whatever value the last
                // frame delivered.
                setThumbXPosition(endX);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Applies each animated x through setThumbXPosition, which also resizes the thumb and reports
     * progress.
     */
    private void onThumbAnimationUpdate(ValueAnimator animation) {
        int x = (Integer) animation.getAnimatedValue();
        setThumbXPosition(x);
    }

    /**
     * The central placement step for dragging and for both animations. progress is the thumb's
     * fraction of the travel range, and the thumb grows linearly from 12 dp at trackStart to 20 dp
     * at trackEnd. With trackStart 0, trackEnd 262 px and x = 134, progress ≈ 0.511 and the size
     * is about 16.1 dp before dp2px converts it. Width and height get the same value, so the thumb
     * stays square.
     */
    private void setThumbXPosition(int targetThumbX) {
        thumbView.setX(targetThumbX);
        float progress = ((float) (targetThumbX - trackStart)) / ((float) (trackEnd - trackStart));
        ViewGroup.LayoutParams params = thumbView.getLayoutParams();
        params.width = DisplayUtils.dp2px(12 + (8 * progress));
        params.height = DisplayUtils.dp2px(12 + (8 * progress));
        thumbView.setLayoutParams(params);
        if (responseListener != null) {
            responseListener.onThumbProgress(progress);
        }
    }

    /**
     * A label click returns early when its section is already selected. Otherwise it animates from
     * the thumb's current x, not from startThumbX, to the same targets the tap zones use.
     * setButtonTalkBack is not called here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_small:
                if (sectionIndex == 0){
                    return;
                }
                animateToSection((int) thumbView.getX(), trackStart, 0);
                break;
            case R.id.tv_middle:
                if (sectionIndex == 1){
                    return;
                }
                animateToSection((int) thumbView.getX(), (trackEnd - trackStart) / 2 + trackStart + 3, 1);
                break;
            case R.id.tv_big:
                if (sectionIndex == 2){
                    return;
                }
                animateToSection((int) thumbView.getX(), trackEnd, 2);
                break;
        }
    }

    /**
     * Replaces any previous listener. Null is accepted, and every use of the field checks for it
     * first.
     */
    public void setResponseOnTouch(ButtonSizeSeekBarV2.ResponseOnTouchListener listener) {
        this.responseListener = listener;
    }

    /**
     * Shared by taps and label clicks. It returns without effect when the thumb is already at the
     * target or animating is true. Otherwise sectionIndex changes at once, before the thumb moves,
     * and the listener receives onSectionSelected with -1 for both positions only when the
     * animator ends.
     */
    private void animateToSection(int startPosition, int targetPosition, int targetSectionIndex) {
        LogUtils.info("ButtonSizeSeekBarV2Land", "startPosition = " + startPosition + " targetPosition = " + targetPosition);
        if (startPosition == targetPosition || animating) {
            return;
        }
        sectionIndex = targetSectionIndex;
        int duration = 250;// 移动时长250ms
        ValueAnimator translateAnim = ValueAnimator.ofInt(startPosition, targetPosition);
        translateAnim.setDuration(duration);
        translateAnim.start();
        translateAnim.addUpdateListener(this::onSectionAnimationUpdate);
        translateAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Completion is reported no matter who started the animation; unlike
                // selectSection, there is no isUser filter here.
                animating = false;
                if (responseListener != null) {
                    responseListener.onSectionSelected(targetSectionIndex, -1, -1);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void onSectionAnimationUpdate(ValueAnimator valueAnimator) {
        int posX = (Integer) valueAnimator.getAnimatedValue();
        // progress uses the same formula as setThumbXPosition, so it runs from 0 at trackStart to
        // 1 at trackEnd.
        float progress = ((float) (posX - trackStart)) / ((float) (trackEnd - trackStart));
        setThumbXPosition(posX);
        if (responseListener != null) {
            responseListener.onThumbProgress(progress);
        }
    }
}
