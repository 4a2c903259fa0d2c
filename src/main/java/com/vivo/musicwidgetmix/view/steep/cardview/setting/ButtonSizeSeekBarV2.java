/*
 * A three-stop horizontal slider for choosing a small, middle or big button size, built from an
 * inflated layout with a draggable thumb, three dot stops and three text labels. Touches on the
 * thumb area go through handleTouch. A quick tap animates straight to a stop with
 * animateToSection, while a drag moves the thumb freely between minX and maxX and snaps on release
 * through updateSectionFromX and setSectionIndex. Every move ends in setThumbXPosition, which also
 * grows the thumb and reports progress to the single ResponseOnTouchListener. currentSection holds
 * the chosen stop and also decides which accessibility text the dots and thumb carry, while the
 * two theme methods recolor the track, dots and thumb either at once or blended by a progress
 * value.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.setting;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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

/**
 * Label clicks arrive through onClick, while touches on the thumb container are handled separately
 * by handleTouch.
 */
public class ButtonSizeSeekBarV2 extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "ButtonSizeSeekBarV2";
    private RelativeLayout touchLayout;

    /**
     * Track view. The theme methods recolor it, and updateSectionFromX uses its measured width as
     * a guard.
     */
    private View touchView;
    /**
     * 滑块
     */
    private ImageView thumbView;
    private FrameLayout thumbLayout;

    /**
     * 圆点
     */
    private ImageView smallDot;
    private ImageView middleDot;
    private ImageView bigDot;

    private ResponseOnTouchListener touchListener;

    private RelativeLayout smallDotLayout;
    private RelativeLayout middleDotLayout;
    private RelativeLayout bigDotLayout;

    private LayoutInflater inflater;

    private Context context;
    /**
     * Whole slider width. It is used only to place the middle stop in setSectionIndex, where 280 /
     * 2 - 8 gives 132dp.
     */
    private int totalWidth = DisplayUtils.dp2px(280);
    /**
     * Thumb x range: 24dp is the small stop and 240dp the big stop. Drags are clamped to it, and
     * progress is measured across its 216dp span.
     */
    private int minX = DisplayUtils.dp2px(24);
    private int maxX = DisplayUtils.dp2px(240);

    /**
     * Chosen stop: 0 is small, 1 is middle and 2 is big. It stays -1 until setSectionIndex or
     * animateToSection first sets it.
     */
    private int currentSection = -1;

    /**
     * Set to true on a move past touchSlop while a listener is attached, and cleared when a
     * non-tap gesture is released.
     */
    private boolean isDragging = false;


    private boolean darkMode;
    private boolean pendingSwitch = false;
    /**
     * Distance in pixels that a move must exceed before it counts as a drag. It is compared
     * directly with the event x values.
     */
    private int touchSlop = 20;
    private float downX;
    private long downTime;
    /**
     * Stays true from touch-down until a move passes touchSlop. Together with tapTimeout it
     * decides between tap and drag on release.
     */
    private boolean isTapCandidate;
    /**
     * Time in milliseconds between down and up below which an unmoved press counts as a tap.
     */
    private int tapTimeout = 200;
    /**
     * Set in the start callback of animateToSection and cleared in its end callback.
     * animateToSection ignores new requests while it is set.
     */
    private boolean animating = false;
    /**
     * Thumb x at touch-down, used as the start point of a tap's animation.
     */
    private int startThumbX;
    public ButtonSizeSeekBarV2(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ButtonSizeSeekBarV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Builds the view tree and wires touch, click and accessibility behavior. The saved button
     * size is applied only to accessibility state: nothing here moves the thumb or sets
     * currentSection.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as root and attach on, the inflated children sit directly under this
        // LinearLayout, and the returned group is this view itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.music_card_view_btn_size_seekbar, this);

        touchLayout = view.findViewById(R.id.layout_touch);
        touchView = view.findViewById(R.id.view_touch);

        thumbLayout = view.findViewById(R.id.layout_thumb);
        thumbView = view.findViewById(R.id.iv_thumb);
        /**
         * 圆点
         */
        smallDot = view.findViewById(R.id.iv_small_dot);
        middleDot = view.findViewById(R.id.iv_middle_dot);
        bigDot = view.findViewById(R.id.iv_big_dot);
        smallDotLayout = view.findViewById(R.id.layout_dot_small);
        middleDotLayout = view.findViewById(R.id.layout_dot_middle);
        bigDotLayout = view.findViewById(R.id.layout_dot_big);


        // Each dot area starts as unselected. Its description joins the unselected, size and
        // button strings, and its delegate reports the node as not clickable while still offering
        // a click action with the click label.
        smallDotLayout.setContentDescription(getResources().getString(R.string.text_description_unselected)+getResources().getString(R.string.main_setting_btn_size_small)+getResources().getString(R.string.text_description_button));
        smallDotLayout.setAccessibilityDelegate(new AccessibilityDelegate(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK
                        , getResources().getString(R.string.text_description_click)));
            }
        });
        middleDotLayout.setContentDescription(getResources().getString(R.string.text_description_unselected)+getResources().getString(R.string.main_setting_btn_size_middle)+getResources().getString(R.string.text_description_button));
        middleDotLayout.setAccessibilityDelegate(new AccessibilityDelegate(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK
                        , getResources().getString(R.string.text_description_click)));
            }
        });
        bigDotLayout.setContentDescription(getResources().getString(R.string.text_description_unselected)+getResources().getString(R.string.main_setting_btn_size_big)+getResources().getString(R.string.text_description_button));
        bigDotLayout.setAccessibilityDelegate(new AccessibilityDelegate(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK
                        , getResources().getString(R.string.text_description_click)));
            }
        });
        thumbView.setAccessibilityDelegate(new AccessibilityDelegate(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                //取消客户端拼装的角色描述
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", " ");
            }
        });

        // Only the thumb container receives touches. handleTouch returns true for every event, so
        // the container keeps getting the whole gesture from down onward.
        thumbLayout.setOnTouchListener((v, motionEvent) -> {
            return handleTouch(v, motionEvent);
        });
        TextView sizeSmall, sizeMiddle, sizeBig;
        sizeSmall = view.findViewById(R.id.tv_small);
        sizeMiddle = view.findViewById(R.id.tv_middle);
        sizeBig = view.findViewById(R.id.tv_big);
        // A label tap goes to onClick, which animates the thumb to that label's stop.
        sizeSmall.setOnClickListener(this);
        sizeMiddle.setOnClickListener(this);
        sizeBig.setOnClickListener(this);

        // All three labels get the same typeface setting and the same font-scale limit.
        TextViewUtils.setHanyiVarTypeface(sizeSmall, 55);
        FontUtils.limitFontScale(context, sizeSmall, 7);

        TextViewUtils.setHanyiVarTypeface(sizeMiddle, 55);
        FontUtils.limitFontScale(context, sizeMiddle, 7);

        TextViewUtils.setHanyiVarTypeface(sizeBig, 55);
        FontUtils.limitFontScale(context, sizeBig, 7);
        // When the style is null, every dot keeps its unselected description and the thumb gets
        // none. Button sizes other than 0, 1 and 2 are ignored the same way.
        SteepMusicStyleData.StyleData styleData = DeviceSettingsUtils.getSettingsStyleData(context);
        if(styleData != null){
            switch (styleData.getButtonSize()){
                // This mirrors the selected branch of setButtonTalkBack. Focus is cleared from the
                // dot, the thumb sends hover-enter 100 ms later and is described as the selected
                // size, and the selected dot's area leaves the accessibility tree while the other
                // two return to auto.
                case 0:
                    smallDot.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                    thumbView.postDelayed(()-> sendSmallSelectedEvent(), 100);
                    thumbView.setContentDescription(getResources().getString(R.string.text_description_selected)+getResources().getString(R.string.main_setting_btn_size_small)+getResources().getString(R.string.text_description_button));
                    smallDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    middleDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    bigDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);

                    break;
                case 1:
                    middleDot.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                    thumbView.postDelayed(()-> sendMiddleSelectedEvent(), 100);
                    thumbView.setContentDescription(getResources().getString(R.string.text_description_selected)+ getResources().getString(R.string.main_setting_btn_size_middle)+getResources().getString(R.string.text_description_button));
                    middleDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    smallDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    bigDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);

                    break;
                case 2:
                    bigDot.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                      thumbView.postDelayed(()-> sendBigSelectedEvent(), 100);
                    thumbView.setContentDescription(getResources().getString(R.string.text_description_selected)+ getResources().getString(R.string.main_setting_btn_size_big)+getResources().getString(R.string.text_description_button));
                    bigDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    middleDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    smallDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    break;
            }
        }

    }

    /**
     * Splits the gesture into a tap or a drag, using coordinates relative to the thumb container.
     * With the dp stops, smallProportion is 54dp, so smallArea is 78dp and largeArea is 186dp. A
     * tap released at 50dp therefore goes to small, one at 150dp to middle, and one at 200dp to
     * big.
     */
    private boolean handleTouch(View v, MotionEvent motionEvent) {
        // 短按（200ms 内且未滑动）按抬起位置跳到对应档位，否则按抬起位置吸附
        int smallProportion = (maxX - minX) / 4;
        int smallArea = smallProportion + minX;
        int largeArea = smallProportion * 3 + minX;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = (int) motionEvent.getX();
                isTapCandidate = true;
                int touchDownX = (int) motionEvent.getX();
                int startX = (int) thumbView.getX();
                LogUtils.debug(TAG,"down:downX="+touchDownX+",thumbX="+startX);
                if (touchDownX < minX) {
                }
                if (touchDownX > maxX) {
                }
                // The thumb's position at down is remembered so a tap animates from where the
                // thumb actually was.
                startThumbX = startX;
                return true;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) motionEvent.getX();
                // Once the finger passes touchSlop, the gesture can no longer be a tap, even if it
                // comes back near its start.
                if (isTapCandidate && Math.abs(downX - moveX) > touchSlop) {
                    isTapCandidate = false;
                }
                // Within touchSlop of the down point the thumb stays put, so a small wobble
                // neither moves it nor reports touching.
                if (Math.abs(downX - moveX) > touchSlop) {
                    int valuecurrentX = moveX;
                    // Clamping keeps the thumb between the small and big stops. Example: a move to
                    // 260dp places the thumb at 240dp.
                    if (moveX < minX) valuecurrentX = minX;
                    if (moveX > maxX) valuecurrentX = maxX;
                    setThumbXPosition(valuecurrentX);
                    // Without a listener the thumb still moves, but isDragging is not set.
                    if(null == touchListener ){
                        return true;
                    }
                    touchListener.onTouchStateChanged(true);
                    isDragging = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // upX is read unclamped. Both the tap areas and the thresholds in
                // updateSectionFromX send values beyond minX or maxX to the end stops.
                int upX = (int) motionEvent.getX();
                LogUtils.info(TAG, "upX = " + upX);
                // Both conditions are required. A slow press without movement, or a quick flick
                // past touchSlop, is treated as a drag and snapped by position.
                if ((System.currentTimeMillis() - downTime) < tapTimeout && isTapCandidate){
                    LogUtils.info(TAG, "upX = " + upX + " smallArea = " + smallArea + " largeArea = " + largeArea);
                    // animateToSection sets currentSection before setButtonTalkBack reads it, so
                    // setButtonTalkBack sees the new stop unless animateToSection returned early.
                    if (upX <= smallArea) {
                        animateToSection(startThumbX, minX, 0);
                        setButtonTalkBack(0);
                    }else if(upX >= largeArea){
                        animateToSection(startThumbX, maxX, 2);
                        setButtonTalkBack(2);
                    }else{
                        animateToSection(startThumbX, (maxX - minX)/2 + minX, 1);
                        setButtonTalkBack(1);
                    }
                }else{
                    // 同步滑块位置
                    updateSectionFromX(upX);
                    // The touch-ended report and the isDragging reset happen only when a listener
                    // is set.
                    if (null != touchListener) {
                        touchListener.onTouchStateChanged(false);
                        isDragging = false;
                    }
                }
                break;
        }
        return true;
    }
    /**
     * These three senders are identical: each makes the thumb send hover-enter. initViews posts
     * them 100 ms after clearing focus from the saved size's dot.
     */
    private void sendSmallSelectedEvent(){
        thumbView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }
    private void sendMiddleSelectedEvent(){
        thumbView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }
    private void sendBigSelectedEvent(){
        thumbView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }
    /**
     * Updates accessibility after a tap on a stop. When currentSection equals index, the thumb
     * becomes the described, selected item and that stop's dot area leaves the accessibility tree.
     * Otherwise the dot's unselected text is announced, and the dot image itself, not its area,
     * gets the non-clickable delegate with a click action. Indexes outside 0 to 2 do nothing.
     */
    private void setButtonTalkBack(int index){
        switch (index){
            case 0:
                if(currentSection == 0){
                    smallDot.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                    thumbView.postDelayed(()-> sendSmallSelectedEventDelayed(), 100);
                    thumbView.setContentDescription(getResources().getString(R.string.text_description_selected)+getResources().getString(R.string.main_setting_btn_size_small)+getResources().getString(R.string.text_description_button));
                    smallDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    middleDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    bigDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }else{
                    smallDot.announceForAccessibility(getResources().getString(R.string.text_description_unselected)+getResources().getString(R.string.main_setting_btn_size_small)+getResources().getString(R.string.text_description_button));
                    smallDot.setAccessibilityDelegate(new AccessibilityDelegate(){
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setClickable(false);
                            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK
                                    , getResources().getString(R.string.text_description_click)));
                        }
                    });
                }
                break;
            case 1:
                if(currentSection == 1){
                    middleDot.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                    thumbView.postDelayed(()-> sendMiddleSelectedEventDelayed(), 100);
                    thumbView.setContentDescription(getResources().getString(R.string.text_description_selected)+ getResources().getString(R.string.main_setting_btn_size_middle)+getResources().getString(R.string.text_description_button));
                    middleDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    smallDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    bigDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }else{
                    middleDot.announceForAccessibility(getResources().getString(R.string.text_description_unselected)+getResources().getString(R.string.main_setting_btn_size_middle)+getResources().getString(R.string.text_description_button));
                    middleDot.setAccessibilityDelegate(new AccessibilityDelegate(){
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setClickable(false);
                            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK
                                    , getResources().getString(R.string.text_description_click)));
                        }
                    });
                }
                break;
            case 2:
                if(currentSection == 2){
                    bigDot.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                    thumbView.postDelayed(()-> sendBigSelectedEventDelayed(), 100);
                    thumbView.setContentDescription(getResources().getString(R.string.text_description_selected)+ getResources().getString(R.string.main_setting_btn_size_big)+getResources().getString(R.string.text_description_button));
                    bigDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    middleDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    smallDotLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }else{
                    bigDot.announceForAccessibility(getResources().getString(R.string.text_description_unselected)+getResources().getString(R.string.main_setting_btn_size_big)+getResources().getString(R.string.text_description_button));
                    bigDot.setAccessibilityDelegate(new AccessibilityDelegate(){
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setClickable(false);
                            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK
                                    , getResources().getString(R.string.text_description_click)));
                        }
                    });
                }
                break;
        }
    }
    /**
     * These hover-enter senders match the ones initViews uses and are the ones posted on the tap
     * path.
     */
    private void sendSmallSelectedEventDelayed(){
        thumbView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }
    private void sendMiddleSelectedEventDelayed(){
        thumbView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }
    private void sendBigSelectedEventDelayed(){
        thumbView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }
    /**
     * 设置主题
     *
     * @param ifDark true为暗色调，false为亮色调。
     */
    public void setDarkMode(boolean ifDark) {
        // A call with the current mode returns here. Because darkMode starts false, a first call
        // with false paints nothing and the layout's own colors stay.
        if(darkMode == ifDark) return;
        darkMode = ifDark;
            // Dark mode uses a #4C4C4C track, a black thumb fill with a white stroke, and white
            // dot images. Light mode swaps each of these.
            touchView.setBackgroundColor(Color.parseColor(ifDark ? "#4C4C4C" : "#E6E6E6"));
            int fillSelColor = Color.parseColor(ifDark ? "#000000" : "#ffffff");
            int strokeSelColor = Color.parseColor(!ifDark ? "#000000" : "#ffffff");

            // The thumb background must be a GradientDrawable, or these casts throw
            // ClassCastException.
            Drawable dw = thumbView.getBackground();
            ((GradientDrawable)dw).setColor(fillSelColor);
            ((GradientDrawable)dw).setStroke(DisplayUtils.dp2px(3), strokeSelColor);

            smallDot.setImageResource(ifDark ? R.drawable.seekbar_white_dot : R.drawable.seekbar_black_dot);
            middleDot.setImageResource(ifDark ? R.drawable.seekbar_white_dot : R.drawable.seekbar_black_dot);
            bigDot.setImageResource(!ifDark ? R.drawable.seekbar_black_dot : R.drawable.seekbar_white_dot);
    }

    /**
     * Applies one blended frame of a theme change. darkMode is updated at once, so a later
     * setDarkMode with the same value returns early. Each blendColor call gets the outgoing
     * theme's color first and the incoming one second. With toDark true, the track is #E6E6E6 at
     * progress 0 and #4C4C4C at progress 1.
     */
    public void applyDarkModeTransition(boolean toDark, float progress){
        darkMode = toDark;

        int modLight = Color.parseColor("#E6E6E6");
        int modDark = Color.parseColor("#4C4C4C");
        int newModColor = DisplayUtils.blendColor(toDark ? modLight : modDark, toDark ? modDark : modLight, progress);
        touchView.setBackgroundColor(newModColor);

        int tpoFore = Color.parseColor("#ffffff");
        int tpoBack = Color.parseColor("#1A1A1A");
        // Dots are tinted rather than swapped, moving between #1A1A1A for light and white for
        // dark. A failure such as a missing drawable is logged, and the thumb below is still
        // updated.
        int newColorDot = DisplayUtils.blendColor(toDark ? tpoBack : tpoFore, toDark ? tpoFore : tpoBack, progress);
        try {
            smallDot.getDrawable().setTint(newColorDot);
            middleDot.getDrawable().setTint(newColorDot);
            bigDot.getDrawable().setTint(newColorDot);
        }catch (Exception e){
            LogUtils.debug(TAG,"setDarkMode error:",e);
        }

        int selDotFore = Color.parseColor("#FFFFFF") ;
        int selDotBack = Color.parseColor("#000000") ;
        // Moving to dark, the thumb fill goes from white to black and the stroke from black to
        // white, ending on the colors setDarkMode uses. The stroke stays 3dp throughout.
        int newSelColor = DisplayUtils.blendColor(toDark ? selDotFore : selDotBack, toDark ? selDotBack : selDotFore, progress);

        int strokeColorFore = Color.parseColor("#000000");
        int strokeColorBack = Color.parseColor("#FFFFFF");
        int newStrideColor = DisplayUtils.blendColor(toDark ? strokeColorFore : strokeColorBack, toDark ? strokeColorBack : strokeColorFore, progress);
        Drawable dw = thumbView.getBackground();
        ((GradientDrawable) dw).setColor(newSelColor);
        ((GradientDrawable) dw).setStroke(DisplayUtils.dp2px(3), newStrideColor);
    }

    /**
     * 根据抬起位置计算档位
     *
     * @param currentX
     */
    private void updateSectionFromX(int currentX) {
        // The measured width serves only as a guard. Before layout it is 0, so the release is
        // ignored and the thumb stays where the drag left it.
        int viewWidth = touchView.getMeasuredWidth();
        LogUtils.debug(TAG,"calculatorIndex：currentX="+currentX+",touchViewWidth="+viewWidth);
        if (viewWidth <= 0) return;
        // The thresholds are the midpoints between stops, the same as the tap areas. Releases
        // below 78dp pick small, releases above 186dp pick big, and everything else picks middle.
        if (currentX < (maxX - minX) / 4 + minX) {
            setSectionIndex(0, true);
        } else if (currentX > (maxX - minX) / 4 * 3 + minX) {
            setSectionIndex(2, true);
        } else {
            setSectionIndex(1, true);
        }
    }

    /**
     * 滑块动画
     */
    public void setSectionIndex(int index, boolean isFromUser) {
        // Snaps the thumb to a stop over 250 ms and records it, sending any index other than 0 or
        // 1 to the big stop. The animation runs even when the index is unchanged, which pulls a
        // released drag back onto its stop. In that case only the currentSection update and the
        // listener call are skipped.
        LogUtils.debug(TAG, "setSectionIndex:index=" + index + ", isFromUser=" + isFromUser);
        int startX = (int) thumbView.getX();
        int endX = 0;
        if (index == 0) {
            endX = minX;
        } else if (index == 1) {
            // The midpoint of 24dp to 240dp is 132dp. Here 280 / 2 - 8 gives the same 132dp that
            // animateToSection computes as (240 - 24) / 2 + 24.
            endX = totalWidth / 2 - DisplayUtils.dp2px(8);
        } else {
            endX = maxX;
        }
        translateThumb(startX, endX, 250);
        if (currentSection == index) return;
        currentSection = index;
        // The listener hears about the change at once, before the animation finishes, and gets the
        // real start and end x. Calls with isFromUser false move the thumb silently.
        if (isFromUser && null != touchListener) {
            touchListener.onSectionSelected(currentSection, startX, endX);
        }
    }

    /**
     * 滑块动画
     *
     * @param startPosition 起始位置（x）
     */
    private void translateThumb(int startPosition, int endPosition, long duration) {
        LogUtils.debug(TAG, "translateThumb:startX=" + startPosition + ", endX=" + endPosition);
        // Each animated value goes through onThumbAnimationUpdate to setThumbXPosition, and the
        // end callback applies endPosition once more.
        ValueAnimator thumbAnimator = ValueAnimator.ofInt(startPosition, endPosition);
        thumbAnimator.setDuration(duration);
        thumbAnimator.start();
        thumbAnimator.addUpdateListener(animation -> {
            onThumbAnimationUpdate(animation);
        });
        thumbAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setThumbXPosition(endPosition);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void onThumbAnimationUpdate(ValueAnimator valueAnimator) {
        int animatedValue = (int) valueAnimator.getAnimatedValue();
        setThumbXPosition(animatedValue);
    }

    /**
     * This is where the thumb moves, and it also resizes the thumb and reports progress. Progress
     * is 0 at minX and 1 at maxX, and the size grows from 12dp to 20dp. So the middle stop at
     * 132dp gives progress 0.5 and a 16dp thumb, with width and height kept equal.
     */
    private void setThumbXPosition(int x) {
        thumbView.setX(x);

        float progress = (float) (x - minX) / (maxX - minX);
        ViewGroup.LayoutParams params = thumbView.getLayoutParams();
        params.width = DisplayUtils.dp2px(12 + progress * 8);
        params.height = DisplayUtils.dp2px(12 + progress * 8);
        thumbView.setLayoutParams(params);

        if (null != touchListener) {
            touchListener.onThumbProgress(progress);
        }
    }

    /**
     * A label tap animates from the thumb's current x to that label's stop, and a tap on the
     * already chosen stop is ignored. Unlike the tap path in handleTouch, no accessibility update
     * follows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_small:
                if(currentSection == 0){
                    return;
                }
                animateToSection((int) thumbView.getX(), minX, 0);
                break;
            case R.id.tv_middle:
                if(currentSection == 1){
                    return;
                }
                animateToSection((int) thumbView.getX(), (maxX - minX)/2 + minX, 1);
                break;
            case R.id.tv_big:
                if(currentSection == 2){
                    return;
                }
                animateToSection((int) thumbView.getX(), maxX, 2);
                break;
        }
    }

    /**
     * Only one listener is kept. A new call replaces the previous one, and passing null turns
     * reporting off.
     */
    public void setResponseOnTouch(ResponseOnTouchListener listener) {
        touchListener = listener;
    }

    /**
     * Callbacks out of the slider: the chosen stop, per-frame thumb progress, and the start or end
     * of touching.
     */
    public interface ResponseOnTouchListener {

        /**
         * index is 0 to 2. startX and endX are pixel positions from setSectionIndex, or -1 for
         * both when animateToSection sends the report.
         */
        void onSectionSelected(int index, int startX, int endX);

        /**
         * Progress runs from 0 to 1 across minX to maxX while the thumb moves.
         */
        void onThumbProgress(float sectionProgress);

        /**
         * Called with true on each move past touchSlop, and with false when a drag or slow press
         * is released.
         */
        void onTouchStateChanged(boolean isTouching);
    }

    /**
     * 滑块动画
     *
     * @param startPosition 起始位置（x）
     */
    private void animateToSection(int startPosition, int targetPosition, int index) {
        // Animates from startPosition to targetPosition over 250 ms for taps and label clicks.
        // currentSection is set before the animation, but the listener hears onSectionSelected
        // only when it ends. When the thumb is already on the target or the animating flag is set,
        // nothing happens and currentSection keeps its old value.
        LogUtils.info(TAG, "startPosition = " + startPosition + " targetPosition = " + targetPosition);
        if(startPosition == targetPosition || animating)
            return;
        currentSection = index;
        ValueAnimator thumbAnimator = ValueAnimator.ofInt(startPosition, targetPosition);
        thumbAnimator.setDuration(250);
        thumbAnimator.start();
        thumbAnimator.addUpdateListener(animation -> {
            onSectionAnimationUpdate(animation);
        });
        thumbAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animating = false;
                        // Both positions are sent as -1 here, unlike the report from
                        // setSectionIndex.
                        if (null != touchListener)
                            touchListener.onSectionSelected(index, -1, -1);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }
        );
    }
    /**
     * setThumbXPosition already sends onThumbProgress with the same value, so during these
     * animations the listener receives each progress twice.
     */
    private void onSectionAnimationUpdate(ValueAnimator valueAnimator) {
        int animatedValue = (int) valueAnimator.getAnimatedValue();
        float progress = (float)(animatedValue - minX)/(float)(maxX - minX);
        setThumbXPosition(animatedValue);
        if(null != touchListener){
            touchListener.onThumbProgress(progress);
        }
    }
}
