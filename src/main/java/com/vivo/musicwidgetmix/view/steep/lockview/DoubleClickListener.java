/*
 * Click listener that forwards every single click straight to onDoubleClick, with no second-click
 * or timing check.
 */
package com.vivo.musicwidgetmix.view.steep.lockview;

import android.view.View;

/**
 * 点击时回调 onDoubleClick 的监听器
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onDoubleClick(v);
    }

    public abstract void onDoubleClick(View v);
}
