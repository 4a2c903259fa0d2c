package com.vivo.musicwidgetmix.view.steep;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.musicwidgetmix.utils.DisplayUtils;

/**
 * The playing state's sound effect: a disc in the middle and a ring of bars around it whose
 * length follows the loudness the service reports (setAudioLevel, 0 to 100 and a little above on
 * a beat). The left half of the ring takes the style's left colour, the right half its right
 * colour, and the disc the centre colour. A frozen view keeps its last picture.
 */
public class MusicEffectView extends View {
    /**
     * Loudness is divided by this, so a reading of 100 is full level 1.0 and the clamp allows up
     * to 150, or 1.5.
     */
    private static final int MAX_LEVEL = 100;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int leftColor = Color.parseColor("#53B7ED");
    private int rightColor = Color.parseColor("#DA4C46");
    private int centerColor = Color.BLACK;
    private ValueAnimator colorAnimator;

    private float instrumentX = 0.45f;
    private float instrumentY = 0.45f;
    private float circleX = 0.8f;
    private float circleY = 0.35f;
    private float animationScale = 1f;
    private int splitCount = 64;

    private float level = 0f;
    private float shownLevel = 0f;
    private int frame = 0;
    private boolean frozen = false;

    public MusicEffectView(Context context) {
        this(context, null);
    }

    public MusicEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Takes the newest loudness; the picture eases toward it on each frame.
     */
    public void setAudioLevel(int audioLevel) {
        // A frozen view drops new readings, so its last picture stays as it is.
        if (frozen) {
            return;
        }
        // The reading is clamped to 0..150 and scaled to 0..1.5. For example, 120 gives 1.2, 200
        // gives 1.5 and -5 gives 0.
        level = Math.max(0, Math.min(audioLevel, MAX_LEVEL * 3 / 2)) / (float) MAX_LEVEL;
        // The bar phases move once per reading, not once per draw, so redraws from a colour fade
        // do not make the bars ripple.
        frame++;
        invalidate();
    }

    /**
     * Fades from the current colours to the given ones.
     */
    public void animateColors(int left, int right, int center) {
        // A fade still running is cancelled, and the new fade starts from the colours it had
        // reached, so there is no jump.
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        // The start colours are captured before the animator begins writing the fields it reads.
        final int fromLeft = leftColor;
        final int fromRight = rightColor;
        final int fromCenter = centerColor;
        colorAnimator = ValueAnimator.ofFloat(0f, 1f);
        colorAnimator.setDuration(300);
        colorAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            leftColor = DisplayUtils.blendColor(fromLeft, left, fraction);
            rightColor = DisplayUtils.blendColor(fromRight, right, fraction);
            centerColor = DisplayUtils.blendColor(fromCenter, center, fraction);
            invalidate();
        });
        colorAnimator.start();
    }

    /**
     * instrumentX and instrumentY: the disc's radius as parts of half the width and height;
     * circleX: the ring's outer reach as a part of half the width; circleY: the share of the
     * ring the bars keep when it is silent.
     */
    public void setLayoutRatios(float instrumentX, float instrumentY, float circleX, float circleY) {
        this.instrumentX = instrumentX;
        this.instrumentY = instrumentY;
        this.circleX = circleX;
        this.circleY = circleY;
        invalidate();
    }

    /**
     * How strongly the loudness moves the bars; small widgets use less.
     */
    public void setAnimationScale(float animationScale) {
        // Nothing is redrawn here; the new scale shows on the next reading or draw.
        this.animationScale = animationScale;
    }

    public void setCircleSplitCount(int count) {
        // At least one bar is kept, because the angle and stroke width both divide by this count.
        splitCount = Math.max(count, 1);
        invalidate();
    }

    /**
     * Only the level stops: the shown level no longer eases, but a colour fade still redraws.
     */
    public void freeze() {
        frozen = true;
    }

    public void unfreeze() {
        frozen = false;
    }

    public boolean isFrozen() {
        return frozen;
    }

    /**
     * Freezing here keeps later readings from redrawing a released view.
     */
    public void release() {
        frozen = true;
        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Before layout there is nothing to draw, and the shown level does not ease either.
        if (width == 0 || height == 0) {
            return;
        }
        if (!frozen) {
            // Each draw closes half the gap to the newest level. From 0 toward 1 it goes 0.5,
            // 0.75, 0.875.
            shownLevel += (level - shownLevel) * 0.5f;
        }
        float cx = width / 2f;
        float cy = height / 2f;
        float half = Math.min(width, height) / 2f;
        // The disc radius is the smaller of the two ratios and never more than 90% of half the
        // short side. For example, at 200x100 it is min(45, 22.5) = 22.5.
        float discRadius = Math.min(instrumentX * width / 2f, instrumentY * height / 2f);
        discRadius = Math.min(discRadius, half * 0.9f);
        // The outer reach is capped at half the short side and is never inside the disc, so the
        // ring is never negative. At 200x100 with circleX 0.8 it is min(80, 50) = 50, leaving a
        // ring of 27.5.
        float outer = Math.max(Math.min(circleX * width / 2f, half), discRadius);
        float ring = outer - discRadius;
        // Bars start 10% into the ring, leaving a gap around the disc. In the example that is 22.5
        // + 2.75 = 25.25.
        float innerRadius = discRadius + ring * 0.1f;
        // Each bar is half the arc it owns on the inner circle, so gaps match bars, with 1px as
        // the floor. For example, 2π·25.25/64 ≈ 2.48, so the stroke is about 1.24.
        barPaint.setStrokeWidth(Math.max((float) (2 * Math.PI * innerRadius / splitCount) * 0.5f, 1f));
        for (int i = 0; i < splitCount; i++) {
            // Subtracting π/2 puts bar 0 at the top. With y pointing down, the bars then run
            // clockwise.
            double angle = 2 * Math.PI * i / splitCount - Math.PI / 2;
            // Each bar has its own phase, so the ring moves like a spectrum, not as one block.
            float wave = 0.6f + 0.4f * (float) Math.abs(Math.sin(i * 1.7 + frame * 0.35));
            // Reach goes from circleY when silent to 1, and the level term is capped at 1. With
            // circleY 0.35, level 1, scale 1 and wave 0.8 it is 0.35 + 0.65·0.8 = 0.87.
            float reach = circleY + (1f - circleY) * Math.min(1f, shownLevel * animationScale * wave);
            // The bar length uses at most the last 90% of the ring, so the longest bar ends
            // exactly at the outer reach.
            float length = ring * 0.9f * reach;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            // A negative cosine means the bar lies left of the centre.
            barPaint.setColor(cos < 0 ? leftColor : rightColor);
            canvas.drawLine(cx + cos * innerRadius, cy + sin * innerRadius,
                    cx + cos * (innerRadius + length), cy + sin * (innerRadius + length), barPaint);
        }
        // The disc is drawn last and covers nothing of the bars, since they start outside it.
        discPaint.setColor(centerColor);
        canvas.drawCircle(cx, cy, discRadius, discPaint);
    }
}
