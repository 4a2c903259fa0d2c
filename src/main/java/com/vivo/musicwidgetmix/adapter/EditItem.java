package com.vivo.musicwidgetmix.adapter;

import android.graphics.Bitmap;

/**
 * One row of the "manage music sources" list: an app row (favourite, other or recommended, with
 * its icon, stored key, name and package) or a text row (a subtitle or a tip).
 */
public class EditItem {
    private final int viewType;
    private final int subType;
    private final Bitmap icon;
    /**
     * The stored key of the app; -1 for text rows.
     */
    private final int key;
    private final String name;
    private final String packageName;
    /**
     * Not whether the package is installed: true means the tip shows and the row is taller.
     */
    private final boolean installed;
    private final String subTitle;

    /**
     * An app row. installed is true when the app's tip is to show (the row is taller then);
     * subType 102 marks a favourite, 101 an other app, 0 a recommended app.
     */
    public EditItem(int viewType, int subType, Bitmap icon, int key, String name, String packageName,
                    boolean installed, String subTitle) {
        this.viewType = viewType;
        this.subType = subType;
        this.icon = icon;
        this.key = key;
        this.name = name;
        this.packageName = packageName;
        this.installed = installed;
        this.subTitle = subTitle;
    }

    /** A text row: a subtitle or a tip. */
    public EditItem(int viewType, String subTitle) {
        // Key -1 with empty name and package marks a row that is no app; text rows are never
        // "installed", so they never get the taller tip layout.
        this(viewType, 0, null, -1, "", "", false, subTitle);
    }

    public int getViewType() {
        return viewType;
    }

    public int getSubType() {
        return subType;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isInstalled() {
        return installed;
    }

    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public String toString() {
        // The icon is left out, since a bitmap says nothing useful in a log line.
        return "EditItem{viewType=" + viewType + ", subType=" + subType + ", key=" + key + ", name=" + name
                + ", packageName=" + packageName + ", installed=" + installed + ", subTitle=" + subTitle + "}";
    }
}
