/*
 * Holds one selectable music entry: an integer tag, a bitmap and a name, all set through the
 * constructor, plus a dark flag that starts false and changes only through setDark.
 */
package com.vivo.musicwidgetmix.model;

import android.graphics.Bitmap;

public class MusicSelectItem {
    private int tag;
    private Bitmap musicBmp;
    private String musicName;
    /**
     * The constructor does not set this, so every new item starts in the light state until
     * setDark(true) is called.
     */
    private boolean isDark = false;

    public MusicSelectItem(int tag, Bitmap musicBmp, String musicName) {
        this.tag = tag;
        this.musicBmp = musicBmp;
        this.musicName = musicName;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public Bitmap getMusicBmp() {
        return musicBmp;
    }

    public void setMusicBmp(Bitmap musicBmp) {
        this.musicBmp = musicBmp;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setDark(boolean dark) {
        this.isDark = dark;
    }

    public boolean isDark() {
        return isDark;
    }
}
