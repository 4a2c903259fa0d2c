package com.vivo.musicwidgetmix.adapter;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The item animator of the "manage music sources" list. A move between favourites and others
 * notifies the moved rows as changed as well; they are rebound in place instead of cross-faded, so
 * only the move itself animates.
 */
public class EditItemAnimator extends DefaultItemAnimator {
    public EditItemAnimator() {
        // Without this, notifying a moved row as changed would cross-fade its old and new views on
        // top of the move.
        setSupportsChangeAnimations(false);
    }
}
