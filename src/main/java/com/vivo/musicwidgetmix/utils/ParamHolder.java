package com.vivo.musicwidgetmix.utils;

/**
 * Mutable holder pairing an int index with a float ratio through plain getters and setters; both
 * start at zero.
 */
public class ParamHolder {
    private int index;
    private float ratio;

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getRatio() {
        return this.ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
