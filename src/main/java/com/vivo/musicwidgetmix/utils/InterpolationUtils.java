/*
 * Linear interpolation helper: lerp returns start at percent 0 and end at percent 1.
 */
package com.vivo.musicwidgetmix.utils;

/**
 * Function:各种插值计算工具类
 */

public class InterpolationUtils {

    /**
     * 线性插值方法
     */
    public static float lerp(float start, float end, float percent) {
        return start * (1.0F - percent) + end * percent;
    }


}
