package com.vivo.musicwidgetmix.view.steep.cardview.setting;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Previews two overlapping circles, with the shared lens filled in a separate color that can fade
 * to a new value.
 */
public class MusicStyleColorPreviewView extends View {

    private Paint paint = null;
    private float leftCircleCenterX = 0.0f;
    private float leftCircleCenterY = 0.0f;
    private float rightCircleCenterX = 0.0f;
    private float rightCircleCenterY = 0.0f;
    private float circleRadius = 0.0f;
    private Path leftPath = null;
    private Path rightPath = null;
    private Path interPath = null;
    private int leftColor;
    private int rightColor;
    private int interColor;
    private int startInterColor;
    private int endInterColor;
    private ValueAnimator animator = null;

    public MusicStyleColorPreviewView(Context context) {
        this(context, null);
    }

    public MusicStyleColorPreviewView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MusicStyleColorPreviewView(Context context, AttributeSet attributeSet, int i) {
        this(context, attributeSet, i, 0);
    }

    public MusicStyleColorPreviewView(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
        this.paint = new Paint();

        // Runs from 0 to 1 over 167 ms with an ease-in-out curve. The fraction blends the old
        // middle color into the new one.
        this.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.animator.setDuration(167);
        animator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animValue = (Float) animation.getAnimatedValue();
                try {
                    // A failed blend is logged and that frame is skipped, so the animation keeps
                    // running.
                    interColor = DisplayUtils.blendColor(startInterColor, endInterColor, animValue);
                    invalidate();
                } catch (Exception e) {
                    LogUtils.e("MusicStyleColorPreviewView", "animUpdate error,animValue=" + animValue, e);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paths are built only in onLayout, so nothing is drawn before the first layout.
        if (this.leftPath != null && this.rightPath != null && this.interPath != null) {
            this.paint.reset();
            this.paint.setAntiAlias(true);
            try {
                paint.setColor(leftColor);
            } catch (Exception e) {
                this.paint.setColor(-65536);
            }
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(this.leftPath, this.paint);
            this.paint.reset();
            this.paint.setAntiAlias(true);
            try {
                this.paint.setColor(rightColor);
            } catch (Exception e2) {
                this.paint.setColor(-16776961);
            }
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(this.rightPath, this.paint);
            this.paint.reset();
            this.paint.setAntiAlias(true);
            try {
                this.paint.setColor(interColor);
            } catch (Exception e3) {
                this.paint.setColor(-16777216);
            }
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(this.interPath, this.paint);
        }
    }

    @Override
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        int i5 = i3 - i;
        float f = ((float) (i4 - i2)) * 0.5f;
        this.circleRadius = f;
        // Centers sit at 35/116 and 81/116 of the width, and the radius is half the height. For
        // example, width 116 and height 70 gives radius 35 with centers 46 apart, so the circles
        // overlap.
        this.leftCircleCenterX = (i5 * 35) / 116.0f;
        this.leftCircleCenterY = f;
        this.rightCircleCenterX = (i5 * 81) / 116.0f;
        this.rightCircleCenterY = f;
        calculatePath();
    }

    private void calculatePath() {
        // interPath starts as the left circle and is later intersected with the right one
        this.leftPath = new Path();
        this.interPath = new Path();
        List<BezierSegment> segments = new ArrayList();
        int i = 32;
        // This segment supplies only the start point, at -180 degrees.
        BezierSegment bezierSegment = new BezierSegment(this.circleRadius, this.leftCircleCenterX, this.leftCircleCenterY, -180.0d, -168.75d);
        this.leftPath.moveTo(bezierSegment.x1, bezierSegment.y1);
        this.interPath.moveTo(bezierSegment.x1, bezierSegment.y1);
        for (int i2 = 0; i2 < i; i2++) {
            // 32 steps of 11.25 degrees cover a full 360, so each path is a closed circle.
            segments.add(new BezierSegment(this.circleRadius, this.leftCircleCenterX, this.leftCircleCenterY, (((float) i2) * 11.25f) + -180.0f, (((float) (i2 + 1)) * 11.25f) + -180.0f));
            this.leftPath.cubicTo(segments.get(i2).controlX1, segments.get(i2).controlY1, segments.get(i2).controlX2, segments.get(i2).controlY2, segments.get(i2).x2, segments.get(i2).y2);
            this.interPath.cubicTo(segments.get(i2).controlX1, segments.get(i2).controlY1, segments.get(i2).controlX2, segments.get(i2).controlY2, segments.get(i2).x2, segments.get(i2).y2);
        }
        this.leftPath.close();
        this.interPath.close();
        this.rightPath = new Path();
        List<BezierSegment> segments2 = new ArrayList();
        BezierSegment bezierSegment2 = new BezierSegment(this.circleRadius, this.rightCircleCenterX, this.rightCircleCenterY, 0.0d, 11.25d);
        this.rightPath.moveTo(bezierSegment2.x1, bezierSegment2.y1);
        for (int i3 = 0; i3 < i; i3++) {
            segments2.add(new BezierSegment(this.circleRadius, this.rightCircleCenterX, this.rightCircleCenterY, (((float) i3) * 11.25f) + 0.0f, (((float) (i3 + 1)) * 11.25f) + 0.0f));
            this.rightPath.cubicTo(segments2.get(i3).controlX1, segments2.get(i3).controlY1, segments2.get(i3).controlX2, segments2.get(i3).controlY2, segments2.get(i3).x2, segments2.get(i3).y2);
        }
        this.rightPath.close();
        // After this, interPath holds only the overlap of the two circles.
        this.interPath.op(this.rightPath, Path.Op.INTERSECT);
        invalidate();
    }

    // Only the intersection color is animated; the side colors switch at once
    public void setColors(String leftColor, String rightColor, String interColor, boolean anim) {
        // The fade starts from the middle color currently shown. An interrupted fade therefore
        // continues from its midpoint instead of jumping.
        startInterColor = this.interColor;
        // Color.parseColor throws on a bad string before any field changes here. A bad side color,
        // though, throws after the new middle color has already been stored.
        endInterColor = Color.parseColor(interColor);
        // After cancelAnimator the animator is null, so later calls always take the immediate
        // branch.
        if (anim && animator != null) {
            this.leftColor = Color.parseColor(leftColor);
            this.rightColor = Color.parseColor(rightColor);
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.start();
        } else {
            this.leftColor = Color.parseColor(leftColor);
            this.rightColor = Color.parseColor(rightColor);
            this.interColor = Color.parseColor(interColor);
            invalidate();
        }
    }

    /**
     * Stops any fade and releases the animator for good; call this when the view is done.
     */
    public void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
