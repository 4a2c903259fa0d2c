/*
 * A SurfaceView built only from a Context, offering setters for blur radius, window scale, corner
 * radii and a visible path, none of which stores or applies its argument.
 */
package com.vivo.blur;

import android.content.Context;
import android.graphics.Path;
import android.view.SurfaceView;

public class VivoBlurSurfaceView extends SurfaceView {

    public VivoBlurSurfaceView(Context context) {
        super(context);
    }

    public void setBlurRadius(float radius) {

    }

    public void setWindowScale(float scale) {

    }

    public void setCornerRadius(float x, float y) {

    }

    public void setVisiblePath(Path path) {

    }
}
