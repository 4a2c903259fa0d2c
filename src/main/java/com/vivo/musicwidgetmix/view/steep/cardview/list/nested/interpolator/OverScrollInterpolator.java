/*
 * Eases an animation's progress: the input is scaled by four and run through a two-piece
 * exponential curve, then multiplied by normalizer so input 0 gives 0 and input 1 gives about 1.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.list.nested.interpolator;

import android.view.animation.Interpolator;

/**
 * OverScroll阻尼效果实现
 *
 */
public final class OverScrollInterpolator implements Interpolator {

  private static  float curve(float input) {
    float value;
    input *= 4f;

    if (input < 1f) {
      value = input - (1 - (float) Math.exp(-input));
    } else {
      value = 0.36787945f + (1f - (float) Math.exp(1 - input)) * 0.63212055f;
    }
    return value;
  }

  private static final float normalizer = 1.0f / curve(1.0f);
  private static final float offset = 1.0f - normalizer * curve(1.0f);

  @Override
  public float getInterpolation(float input) {
    float s = normalizer * curve(input);

    if (s > 0) {
      s += offset;
    }

    return s;
  }
}
