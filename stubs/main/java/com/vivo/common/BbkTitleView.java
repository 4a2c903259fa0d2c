/*
 * Stand-in for the vendor ROM's com.vivo.common.BbkTitleView (the title bar of the vendor's
 * settings-style screens): a centred title, a left button and a divider line under the bar.
 */
package com.vivo.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BbkTitleView extends FrameLayout {
    /** The left button's "back" icon. */
    public static final int TITLE_BTN_BACK = 1;

    private final TextView centerView;
    private final TextView leftButton;
    private final View divider;

    public BbkTitleView(Context context) {
        super(context);
        int height = dp(56);
        setMinimumHeight(height);
        centerView = new TextView(context);
        centerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerView.setTextColor(Color.BLACK);
        addView(centerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        leftButton = new TextView(context);
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setTextColor(Color.WHITE);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(0xFF3A6FD8);
        shape.setCornerRadius(dp(16));
        leftButton.setBackground(shape);
        leftButton.setPadding(dp(12), 0, dp(12), 0);
        leftButton.setVisibility(GONE);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(32),
                Gravity.START | Gravity.CENTER_VERTICAL);
        leftParams.setMarginStart(dp(12));
        addView(leftButton, leftParams);
        divider = new View(context);
        divider.setBackgroundColor(0x1F000000);
        divider.setVisibility(GONE);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(1) / 2), Gravity.BOTTOM));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public void setCenterText(CharSequence text) {
        centerView.setText(text);
    }

    public void showLeftButton() {
        leftButton.setVisibility(VISIBLE);
    }

    public void setLeftButtonIcon(int icon) {
        leftButton.setText(icon == TITLE_BTN_BACK ? "Back" : "");
        leftButton.setContentDescription(leftButton.getText());
    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void showDivider(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
