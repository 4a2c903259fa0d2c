/*
 * Stand-in for the vendor ROM's com.vivo.app.VivoBaseActivity (the base of the vendor's
 * settings-style screens): an Activity whose content sits under a BbkTitleView, with the calls
 * that set the title, the left button and the divider under the title.
 */
package com.vivo.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vivo.common.BbkTitleView;

public class VivoBaseActivity extends Activity {
    private BbkTitleView titleView;
    private LinearLayout frame;

    @Override
    public void setContentView(int layoutResID) {
        ensureFrame();
        LayoutInflater.from(this).inflate(layoutResID, frame, true);
    }

    @Override
    public void setContentView(View view) {
        ensureFrame();
        frame.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    private void ensureFrame() {
        if (frame == null) {
            frame = new LinearLayout(this);
            frame.setOrientation(LinearLayout.VERTICAL);
            titleView = new BbkTitleView(this);
            frame.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    titleView.getLayoutParams().height));
            super.setContentView(frame);
        }
    }

    private BbkTitleView getTitleView() {
        ensureFrame();
        return titleView;
    }

    public void setTitleCenterText(CharSequence text) {
        getTitleView().setCenterText(text);
    }

    public void showTitleLeftButton() {
        getTitleView().showLeftButton();
    }

    public void setTitleLeftButtonIcon(int icon) {
        getTitleView().setLeftButtonIcon(icon);
    }

    public void setTitleLeftButtonClickListener(View.OnClickListener listener) {
        getTitleView().setLeftButtonClickListener(listener);
    }

    /** Shows the line under the title bar, as a screen does once its content scrolls under it. */
    public void showDivider(boolean show) {
        getTitleView().showDivider(show);
    }
}
