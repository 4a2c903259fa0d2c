package com.vivo.musicwidgetmix.view;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

/**
 * A Lottie view for list rows that are recycled: playing again while it already plays does not
 * restart it, and it stops when its row leaves the window.
 */
public class RecyclableLottieAnimationView extends LottieAnimationView {

    public RecyclableLottieAnimationView(Context context) {
        super(context);
    }

    public RecyclableLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnim() {
        // Without this check, a recycled row that is bound again would restart from the first
        // frame.
        if (!isAnimating()) {
            playAnimation();
        }
    }

    public void cancelAnim() {
        cancelAnimation();
        // Resets to the first frame so a reused row does not show where the last song stopped.
        setProgress(0f);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops before detaching so an animation off screen keeps no updates running. The progress
        // is left as it is.
        cancelAnimation();
        super.onDetachedFromWindow();
    }
}
