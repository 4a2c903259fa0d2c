/*
 * Shows one line of text that changes with a short slide-and-fade, by stacking two
 * MarqueeTextViews from an inflated layout: oldTextView holds the text at rest and newTextView
 * carries incoming text during a transition. setText starts textChangeAnimator and showText starts
 * textShowAnimator; both move the two views in opposite vertical directions chosen by isUpAnim,
 * and on end or cancel both copy newTextView's text into oldTextView, reset it and hide
 * newTextView. isAnimating, kept by those listeners, makes setText and setTextNoAnim swap texts
 * into the running transition instead of starting another, and mLastText holds the last accepted
 * text for duplicate checks and getText.
 */
package com.vivo.musicwidgetmix.view.steep;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.AppResources;
import com.vivo.musicwidgetmix.utils.TextViewUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.FontUtils;

/**
 * 音乐播放器上下动画切换的TextView
 */
public class MusicAnimTextView extends RelativeLayout {
    private MarqueeTextView newTextView;
    private MarqueeTextView oldTextView;
    private ValueAnimator textChangeAnimator;
    private ValueAnimator textShowAnimator;
    private Context mContext;
    /**
     * Slide distance each view travels during a transition, from DisplayUtils.dp2px(10f).
     */
    private float animTransY = DisplayUtils.dp2px(10f);
    private boolean isUpAnim = true;  // 记录动画方向，true为向上(新文本从下往上移入，旧文本向上移出)，false为向下
    private boolean isAnimating = false;  // 记录当前是否正在播放动画
    /**
     * Last text accepted by setText or setTextNoAnim; it starts empty even when XML supplies
     * initial text, so getText returns "" until one of those is called.
     */
    private String mLastText = "";

    public MusicAnimTextView(Context context) {
        this(context, null);
    }

    public MusicAnimTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicAnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MusicAnimTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_music_anim_marqueetext, this);
        // Attributes are read by index from the styleable array; a text resource of -1 means none,
        // size defaults to DisplayUtils.dp2px(10f), color to black, and a gravity value of 1 later
        // maps to END while any other value maps to START.
        TypedArray ta = mContext.obtainStyledAttributes(attrs, AppResources.Styleable.MusicAnimTextView);
        int resourceId = ta.getResourceId(1, -1);
        float textSize = ta.getDimension(4, DisplayUtils.dp2px(10f));
        int textColor = ta.getColor(3, Color.BLACK);
        boolean isBold = ta.getBoolean(2, false);
        int gravity = ta.getInt(0, 0);
        boolean isFloat = ta.getBoolean(5, false);
        ta.recycle();

        newTextView = (MarqueeTextView) findViewById(R.id.new_text);
        oldTextView = (MarqueeTextView) findViewById(R.id.old_text);

        String text = "";
        if (resourceId != -1) {
            text = mContext.getString(resourceId);
        }
        initTextView(text, textSize, textColor, isBold, gravity, isFloat);

        initAnimators();

    }

    public void init(boolean isSupportMarquee){
        newTextView.setSupportMarquee(isSupportMarquee);
        oldTextView.setSupportMarquee(isSupportMarquee);
    }

    public void setRepeatLimit(int repeatLimit){
        newTextView.setMarqueeRepeatLimit(repeatLimit);
        oldTextView.setMarqueeRepeatLimit(repeatLimit);
    }

    public void stopMarquee(){
        newTextView.pauseMarquee();
        oldTextView.pauseMarquee();
    }
    public void startMarquee(){
        newTextView.resumeMarquee();
        oldTextView.resumeMarquee();
    }

    private void initAnimators() {
        textChangeAnimator = ValueAnimator.ofFloat(0f, 1f);
        textChangeAnimator.setDuration(333);
        textChangeAnimator.setInterpolator(new PathInterpolator(0.42f, 0, 0.58f, 1));
        textChangeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Example with isUpAnim true at progress 0.5: oldTextView sits at -animTransY/2
                // (above) with alpha 0.5 and newTextView at +animTransY/2 (below) with alpha 0.5;
                // at progress 1 the new view rests at 0 fully opaque and the old one is
                // transparent at -animTransY.
                float progress = (float) valueAnimator.getAnimatedValue();
                oldTextView.setTranslationY(
                        progress * animTransY * (isUpAnim ? -1 : 1));
                oldTextView.setAlpha(1f - progress);

                newTextView.setTranslationY(
                        (1f - progress) * animTransY * (isUpAnim ? 1 : -1));
                newTextView.setAlpha(progress);
            }
        });
        textChangeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isAnimating = true;
                oldTextView.setVisibility(View.VISIBLE);
                newTextView.setVisibility(View.VISIBLE);

                MusicAnimTextView.this.setVisibility(View.VISIBLE);
                // Deselecting both views halts their marquees so text does not scroll while it
                // slides.
                stopMarquee();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimating = false;
                // Settles the resting state: oldTextView takes the incoming text with alpha and
                // offset reset, and newTextView is hidden, so between transitions only oldTextView
                // shows text.
                oldTextView.setVisibility(View.GONE);
                oldTextView.setAlpha(1);
                oldTextView.setText(newTextView.getText());
                oldTextView.setTranslationY(0);
                oldTextView.setVisibility(View.VISIBLE);
                newTextView.setVisibility(View.GONE);
                startMarquee();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Same reset as onAnimationEnd, so a canceled run still leaves the latest text on
                // oldTextView; Animator.cancel also calls onAnimationEnd afterwards, which repeats
                // the reset.
                isAnimating = false;
                oldTextView.setVisibility(View.GONE);
                oldTextView.setAlpha(1);
                oldTextView.setText(newTextView.getText());
                oldTextView.setTranslationY(0);
                oldTextView.setVisibility(View.VISIBLE);
                newTextView.setVisibility(View.GONE);
                startMarquee();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // Same motion as textChangeAnimator but 350ms on its own curve, and its listener neither
        // stops nor restarts the marquees.
        textShowAnimator = ValueAnimator.ofFloat(0f, 1f);
        textShowAnimator.setDuration(350);
        textShowAnimator.setInterpolator(new PathInterpolator(0.33f, 0, 0.25f, 1));
        textShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = (float) valueAnimator.getAnimatedValue();
                oldTextView.setTranslationY(
                        progress * animTransY * (isUpAnim ? -1 : 1));
                oldTextView.setAlpha(1f - progress);

                newTextView.setTranslationY(
                        (1f - progress) * animTransY * (isUpAnim ? 1 : -1));
                newTextView.setAlpha(progress);
            }
        });
        textShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isAnimating = true;
                oldTextView.setVisibility(View.VISIBLE);
                // Alpha goes to 0 before the view becomes visible, so the incoming text does not
                // show at full opacity before the first update.
                newTextView.setAlpha(0);
                newTextView.setVisibility(View.VISIBLE);

                MusicAnimTextView.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimating = false;
                oldTextView.setVisibility(View.GONE);
                oldTextView.setAlpha(1);
                oldTextView.setText(newTextView.getText());
                oldTextView.setTranslationY(0);
                oldTextView.setVisibility(View.VISIBLE);
                newTextView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isAnimating = false;
                oldTextView.setVisibility(View.GONE);
                oldTextView.setAlpha(1);
                oldTextView.setText(newTextView.getText());
                oldTextView.setTranslationY(0);
                oldTextView.setVisibility(View.VISIBLE);
                newTextView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private void initTextView(String text, float textSize, int textColor, boolean isBold, int gravity, boolean isFloat) {
        // The float flag is given only to oldTextView, so only it gets the reflected marquee
        // speed; newTextView, shown only during transitions, keeps the default.
        oldTextView.setIsFloat(isFloat);
        oldTextView.setText(text);
        // getDimension yields pixels, so the size passes through px2dp before being applied as a
        // DIP size.
        oldTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.px2dp(textSize));
        oldTextView.setTextColor(textColor);
        oldTextView.getPaint().setFakeBoldText(isBold);
        oldTextView.setGravity(gravity == 1 ? Gravity.END : Gravity.START);
        oldTextView.setIsFloat(isFloat);

        newTextView.setText("");
        newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.px2dp(textSize));
        newTextView.setTextColor(textColor);
        newTextView.getPaint().setFakeBoldText(isBold);
        newTextView.setGravity(gravity == 1 ? Gravity.END : Gravity.START);

        // Font scaling is limited with 6 here; resetFontSizeForLand applies 5 to both views
        // instead.
        FontUtils.limitFontScale(mContext, newTextView, 6);
        FontUtils.limitFontScale(mContext, oldTextView, 6);
    }

    public void resetFontSizeForLand() {
        if (newTextView != null && oldTextView != null) {
            FontUtils.limitFontScale(mContext, newTextView, 5);
            FontUtils.limitFontScale(mContext, oldTextView, 5);
        }
    }

    public void setTextColor(int textColor) {
        oldTextView.setTextColor(textColor);
        newTextView.setTextColor(textColor);
    }

    public void setTextColor(ColorStateList textColor) {
        oldTextView.setTextColor(textColor);
        newTextView.setTextColor(textColor);
    }

    public void showText(boolean isUp) {
        // Moves the current text into newTextView and blanks oldTextView, so the text slides and
        // fades in while an empty view leaves; mLastText is not updated and no check for a running
        // transition is made.
        isUpAnim = isUp;
        newTextView.setText(oldTextView.getText());
        oldTextView.setText("");
        textShowAnimator.start();
    }

    public void hideText() {
        setVisibility(View.GONE);
    }

    public void setText(String text) {
        setText(text, true);
    }

    public void setTextNoAnim(String text){
        // During a transition the incoming text becomes the outgoing one and the new text rides
        // in, so the running animation ends on the latest text; otherwise the text is shown at
        // once with newTextView hidden.
        if (isDuplicateText(text)) return;
        mLastText = text;
        if (isAnimating) {
            oldTextView.setText(newTextView.getText());
            newTextView.setText(text);
            return;
        }

        oldTextView.setText(text);
        newTextView.setText("");
        oldTextView.setVisibility(View.VISIBLE);
        newTextView.setVisibility(View.GONE);
    }

    public void setText(String text, boolean isUp) {
        if (isDuplicateText(text)) return;
        mLastText = text;
        // Example: showing A, setText(B) starts a transition; a call with C before it ends puts B
        // on oldTextView and C on newTextView without restarting or changing direction, and the
        // end listener leaves C on oldTextView.
        if (isAnimating) {
            oldTextView.setText(newTextView.getText());
            newTextView.setText(text);
            return;
        }
        isUpAnim = isUp;
        newTextView.setText(text);
        textChangeAnimator.start();
    }

    public void releaseView() {
        if (textChangeAnimator != null) {
            // Canceling runs the listeners' cancel and end callbacks, which put the latest text on
            // oldTextView and hide newTextView.
            textChangeAnimator.cancel();
        }
        if (textShowAnimator != null) {
            textShowAnimator.cancel();
        }
    }

    private boolean isDuplicateText(String text) {
        // Null and "" count as equal, so an empty text after an empty one is skipped; with
        // mLastText "A", an empty text is accepted and animates to an empty view.
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(mLastText)) return true;
        if (!TextUtils.isEmpty(text) && text.equals(mLastText)) return true;
        return false;
    }

    public void setHanyiVarTypeFace(int fontWeight) {
        TextViewUtils.setHanyiVarTypeface(newTextView, fontWeight);

        TextViewUtils.setHanyiVarTypeface(oldTextView, fontWeight);
    }

    public String getText() {
        // Returns the last accepted text rather than what either view shows, so it does not follow
        // showText.
        return mLastText;
    }

    public void setTextSize(float size) {
        // Both views get the size so the two texts match during a transition; this method takes
        // dp, setTextSizePx takes pixels.
        oldTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setTextSizePx(float px) {
        oldTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        newTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}
