/*
 * Builds a settle-with-bounce easing curve from three joined cubic segments: the output climbs to
 * 1.125 at half time, dips to 0.975 at 0.8, then eases to rest at 1.
 */
package com.vivo.musicwidgetmix.anim;

import android.graphics.Path;
import android.view.animation.PathInterpolator;

public class BounceCurveInterpolator extends PathInterpolator {
    public BounceCurveInterpolator() {
        super(buildCurvePath());
    }

    private static Path buildCurvePath() {
        Path path = new Path();
        path.moveTo(0f, 0f);
        path.cubicTo(0.45f, 0f, 0.4f, 1.125f, 0.5f, 1.125f);
        path.cubicTo(0.62f, 1.125f, 0.56f, 0.975f, 0.8f, 0.975f);
        path.cubicTo(0.88f, 0.975f, 0.84f, 1f, 1f, 1f);
        return  path;
    }
}
