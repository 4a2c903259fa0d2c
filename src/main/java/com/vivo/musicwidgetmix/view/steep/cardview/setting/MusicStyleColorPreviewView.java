/*
 * Draws a preview of two overlapping filled discs side by side, with the overlap lens filled in a
 * third color that can fade from its old value to a new one. onLayout places both circles from the
 * view size. calculatePath then builds left, right and lens Paths from BezierSegment arcs; the
 * lens is the left disc intersected with the right. setColors parses the color strings into ints
 * at once and then either repaints directly or runs a short ValueAnimator, whose update listener
 * blends the lens color and invalidates. cancelAnimator stops and drops the animator, and after
 * that every setColors call applies colors without animation.
 */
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
    /**
     * interColor is the lens color being drawn right now; startInterColor and endInterColor are
     * the animation endpoints that setColors captures.
     */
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

    public MusicStyleColorPreviewView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public MusicStyleColorPreviewView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        this.paint = new Paint();

        // Runs a 0-to-1 fraction over 167 ms along an ease-in-out cubic curve. Each frame
        // recomputes interColor by passing the fraction and both endpoint colors to
        // DisplayUtils.blendColor.
        this.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.animator.setDuration(167);
        animator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animValue = (Float) animation.getAnimatedValue();
                try {
                    interColor = DisplayUtils.blendColor(startInterColor, endInterColor, animValue);
                    invalidate();
                } catch (Exception e) {
                    // A failure while blending is logged and that frame is skipped, so the last
                    // lens color drawn stays on screen.
                    LogUtils.e("MusicStyleColorPreviewView", "animUpdate error,animValue=" + animValue, e);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The paths are null until the first layout, so nothing is drawn before it.
        if (this.leftPath != null && this.rightPath != null && this.interPath != null) {
            this.paint.reset();
            this.paint.setAntiAlias(true);
            try {
                paint.setColor(leftColor);
            } catch (Exception e) {
                this.paint.setColor(Color.RED);
            }
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(this.leftPath, this.paint);
            this.paint.reset();
            this.paint.setAntiAlias(true);
            try {
                this.paint.setColor(rightColor);
            } catch (Exception e) {
                this.paint.setColor(Color.BLUE);
            }
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(this.rightPath, this.paint);
            this.paint.reset();
            this.paint.setAntiAlias(true);
            try {
                this.paint.setColor(interColor);
            } catch (Exception e) {
                this.paint.setColor(Color.BLACK);
            }
            this.paint.setStyle(Paint.Style.FILL);
            // The lens is painted last, over both discs, so its color replaces the disc colors in
            // the overlap.
            canvas.drawPath(this.interPath, this.paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        // The radius is half the height and the centers sit at 35/116 and 81/116 of the width. For
        // a 116x60 view that gives radius 30 and centers at x 35 and 81, which are 46 apart, so
        // the discs overlap in a lens 14 pixels wide (x 51 to 65).
        float halfHeight = ((float) (bottom - top)) * 0.5f;
        this.circleRadius = halfHeight;
        this.leftCircleCenterX = (width * 35) / 116.0f;
        this.leftCircleCenterY = halfHeight;
        this.rightCircleCenterX = (width * 81) / 116.0f;
        this.rightCircleCenterY = halfHeight;
        calculatePath();
    }

    private void calculatePath() {
        // interPath starts as the left circle and is later intersected with the right one
        this.leftPath = new Path();
        this.interPath = new Path();
        List<BezierSegment> segments = new ArrayList();
        int segmentCount = 32;
        // Only the start point is used, for moveTo. 32 steps of 11.25 degrees then cover a full
        // 360 degree circle starting at -180.
        BezierSegment startSegment = new BezierSegment(this.circleRadius, this.leftCircleCenterX, this.leftCircleCenterY, -180.0d, -168.75d);
        this.leftPath.moveTo(startSegment.x1, startSegment.y1);
        // interPath gets the same geometry as leftPath, so the INTERSECT below leaves only the
        // overlap with the right circle.
        this.interPath.moveTo(startSegment.x1, startSegment.y1);
        for (int i = 0; i < segmentCount; i++) {
            segments.add(new BezierSegment(this.circleRadius, this.leftCircleCenterX, this.leftCircleCenterY, (((float) i) * 11.25f) + -180.0f, (((float) (i + 1)) * 11.25f) + -180.0f));
            this.leftPath.cubicTo(segments.get(i).controlX1, segments.get(i).controlY1, segments.get(i).controlX2, segments.get(i).controlY2, segments.get(i).x2, segments.get(i).y2);
            this.interPath.cubicTo(segments.get(i).controlX1, segments.get(i).controlY1, segments.get(i).controlX2, segments.get(i).controlY2, segments.get(i).x2, segments.get(i).y2);
        }
        this.leftPath.close();
        this.interPath.close();
        this.rightPath = new Path();
        List<BezierSegment> rightSegments = new ArrayList();
        // The right circle is traced as a full turn starting at 0 degrees.
        BezierSegment rightStartSegment = new BezierSegment(this.circleRadius, this.rightCircleCenterX, this.rightCircleCenterY, 0.0d, 11.25d);
        this.rightPath.moveTo(rightStartSegment.x1, rightStartSegment.y1);
        for (int i = 0; i < segmentCount; i++) {
            rightSegments.add(new BezierSegment(this.circleRadius, this.rightCircleCenterX, this.rightCircleCenterY, (((float) i) * 11.25f) + 0.0f, (((float) (i + 1)) * 11.25f) + 0.0f));
            this.rightPath.cubicTo(rightSegments.get(i).controlX1, rightSegments.get(i).controlY1, rightSegments.get(i).controlX2, rightSegments.get(i).controlY2, rightSegments.get(i).x2, rightSegments.get(i).y2);
        }
        this.rightPath.close();
        // This must run after rightPath is closed. It replaces interPath's contents with the lens
        // shared by both circles.
        this.interPath.op(this.rightPath, Path.Op.INTERSECT);
        invalidate();
    }

    // Only the intersection color is animated; the side colors switch at once
    public void setColors(String leftColor, String rightColor, String interColor, boolean anim) {
        // The start color is read from the lens color currently drawn, which may be partway
        // through a blend. A new animation therefore continues from what is on screen instead of
        // jumping.
        startInterColor = this.interColor;
        // Each string must be parseable by Color.parseColor, which throws IllegalArgumentException
        // otherwise; nothing in this method catches that.
        endInterColor = Color.parseColor(interColor);
        if (anim && animator != null) {
            this.leftColor = Color.parseColor(leftColor);
            this.rightColor = Color.parseColor(rightColor);
            // Cancelling before starting restarts the fraction from 0 with the new endpoints.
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
     * After this, animator is null, so setColors takes its immediate branch. A second call does
     * nothing because of the null check.
     */
    public void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
