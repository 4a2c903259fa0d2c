/*
 * Draws a color swatch made of two filled half-discs that share one center, with a thin strip of a
 * third color over the seam where they meet. onLayout sizes the circle from the view bounds and
 * calls calculatePath, which builds four Paths from BezierSegment arcs. onDraw fills those Paths
 * only once they exist. setColors stores color strings and requests a redraw; the strings are
 * parsed on every draw, so a null or unparseable value falls back to red, blue or black for the
 * left half, right half and seam.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.musicwidgetmix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicStyleColorItemView extends View {
    private Paint paint = null;
    /**
     * Both centers are set to the same point in onLayout, so the left and right paths differ only
     * in the direction their angles sweep.
     */
    private float leftCircleCenterX = 0.0f;
    private float leftCircleCenterY = 0.0f;
    private float rightCircleCenterX = 0.0f;
    private float rightCircleCenterY = 0.0f;
    private float circleRadius = 0.0f;
    private Path leftPath = null;
    private Path rightPath = null;
    private Path leftClipPath = null;
    private Path rightClipPath = null;
    private String leftColor = "";
    private String rightColor = "";
    private String interColor = "";

    public MusicStyleColorItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MusicStyleColorItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public MusicStyleColorItemView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        this.paint = new Paint();
    }

    /**
     * Strings may be in any form Color.parseColor accepts. Parsing waits until onDraw, so a bad
     * string does not throw here; it just draws the fallback color.
     */
    public void setColors(String leftColor, String rightColor, String interColor) {
        this.leftColor = leftColor;
        this.rightColor = rightColor;
        this.interColor = interColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The paths stay null until the first onLayout, so nothing is drawn before layout.
        if (this.leftPath != null && this.rightPath != null && this.leftClipPath != null && this.rightClipPath != null) {
            // reset clears the previous color and style so each shape starts from a default Paint,
            // which is why anti-aliasing is turned on again after every reset.
            this.paint.reset();
            this.paint.setAntiAlias(true);
            try {
                this.paint.setColor(Color.parseColor(this.leftColor));
            } catch (Exception e) {
                this.paint.setColor(Color.RED);
            }
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(this.leftPath, this.paint);
            this.paint.reset();
            this.paint.setAntiAlias(true);
            try {
                this.paint.setColor(Color.parseColor(this.rightColor));
            } catch (Exception e) {
                this.paint.setColor(Color.BLUE);
            }
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(this.rightPath, this.paint);
            this.paint.reset();
            this.paint.setAntiAlias(true);
            try {
                this.paint.setColor(Color.parseColor(this.interColor));
            } catch (Exception e) {
                this.paint.setColor(Color.BLACK);
            }
            this.paint.setStyle(Paint.Style.FILL);
            // The seam strips are drawn last so they sit on top of both half-discs.
            canvas.drawPath(this.leftClipPath, this.paint);
            canvas.drawPath(this.rightClipPath, this.paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int layoutHeight = bottom - top;
        int layoutWidth = right - left;
        // The radius is half the height and both centers sit at the middle of the view; for
        // example, a 60x40 view gives radius 20 and centers at (30, 20).
        float halfHeight = layoutHeight * 0.5f;
        this.circleRadius = halfHeight;
        float halfWidth = layoutWidth * 0.5f;
        this.leftCircleCenterX = halfWidth;
        this.leftCircleCenterY = halfHeight;
        this.rightCircleCenterX = halfWidth;
        this.rightCircleCenterY = halfHeight;
        LogUtils.d("MusicStyleColorItemView", "onLayout layoutHeight = " + layoutHeight + ", layoutWidth = " + layoutWidth + ", circleRadius = " + this.circleRadius);
        LogUtils.d("MusicStyleColorItemView", "onLayout mLeftCircleCenterX = " + this.leftCircleCenterX + ", mLeftCircleCenterY = " + this.leftCircleCenterY + ", mRightCircleCenterX = " + this.rightCircleCenterX + ", mRightCircleCenterY = " + this.rightCircleCenterY);
        // The paths are rebuilt on every layout pass, including passes where changed is false.
        calculatePath();
    }

    private void calculatePath() {
        LogUtils.d("MusicStyleColorItemView", "calculatePath");
        // Left half of the circle, approximated by 32 cubic segments
        this.leftPath = new Path();
        List<BezierSegment> segments = new ArrayList();
        int segmentCount = 32;
        // Only this segment's start point is used, to place the pen before the loop. The loop's
        // first segment begins at the same 90 degree angle.
        BezierSegment startSegment = new BezierSegment(this.circleRadius, this.leftCircleCenterX, this.leftCircleCenterY, 90.0d, 95.625d);
        this.leftPath.moveTo(startSegment.x1, startSegment.y1);
        // 32 steps of 5.625 degrees sweep 180 degrees, from 90 up to 270. Each step is appended as
        // one cubic curve.
        for (int i = 0; i < segmentCount; i++) {
            segments.add(new BezierSegment(this.circleRadius, this.leftCircleCenterX, this.leftCircleCenterY, (((float) i) * 5.625f) + 90.0f, (((float) (i + 1)) * 5.625f) + 90.0f));
            this.leftPath.cubicTo(segments.get(i).controlX1, segments.get(i).controlY1, segments.get(i).controlX2, segments.get(i).controlY2, segments.get(i).x2, segments.get(i).y2);
        }
        this.leftPath.close();
        // Right half of the circle, drawn in the opposite direction
        this.rightPath = new Path();
        List<BezierSegment> rightSegments = new ArrayList();
        BezierSegment rightStartSegment = new BezierSegment(this.circleRadius, this.rightCircleCenterX, this.rightCircleCenterY, 90.0d, 84.375d);
        this.rightPath.moveTo(rightStartSegment.x1, rightStartSegment.y1);
        for (int i = 0; i < segmentCount; i++) {
            // Angles run downward (90, 84.375, and on to -90), so this half is traced in the
            // opposite direction from the left one.
            rightSegments.add(new BezierSegment(this.circleRadius, this.rightCircleCenterX, this.rightCircleCenterY, 90.0f - (((float) i) * 5.625f), 90.0f - (((float) (i + 1)) * 5.625f)));
            this.rightPath.cubicTo(rightSegments.get(i).controlX1, rightSegments.get(i).controlY1, rightSegments.get(i).controlX2, rightSegments.get(i).controlY2, rightSegments.get(i).x2, rightSegments.get(i).y2);
        }
        this.rightPath.close();
        // Thin vertical strips around the middle line, clipped to each half
        this.leftClipPath = new Path();
        this.leftClipPath.moveTo(this.leftCircleCenterX, this.circleRadius);
        // The strip spans x from 14/15 of the radius to the radius, at full height; for a 60x60
        // view (radius 30) that is x 28 to 30. Intersecting it with leftPath keeps only the part
        // inside the left half-disc.
        this.leftClipPath.addRect((this.circleRadius * 14.0f) / 15.0f, 0.0f, this.circleRadius, 2.0f * this.circleRadius, Path.Direction.CCW);
        this.leftClipPath.op(this.leftPath, Path.Op.INTERSECT);
        this.rightClipPath = new Path();
        this.rightClipPath.moveTo(this.rightCircleCenterX, this.circleRadius);
        Path path = this.rightClipPath;
        float radius = this.circleRadius;
        // This mirror strip runs from the radius to the center x plus radius/15; for a 60x60 view
        // that is x 30 to 32, clipped to the right half-disc.
        path.addRect(radius, 0.0f, this.rightCircleCenterX + (radius / 15.0f), 2.0f * radius, Path.Direction.CCW);
        this.rightClipPath.op(this.rightPath, Path.Op.INTERSECT);
        // Requests a redraw so the new paths are painted with the current colors.
        invalidate();
    }
}
