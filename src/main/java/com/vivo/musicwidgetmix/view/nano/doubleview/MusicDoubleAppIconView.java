package com.vivo.musicwidgetmix.view.nano.doubleview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.musicwidgetmix.model.MusicSelectItem;
import com.vivo.musicwidgetmix.utils.DisplayUtils;

/**
 * One music app in the popup's app pager: its icon over its name. A tap reports the app's
 * play-control type; a slot without an app stays empty and takes no taps.
 */
public class MusicDoubleAppIconView extends LinearLayout implements View.OnClickListener {

    public interface OnAppClickListener {
        void onAppClick(int tag);
    }

    private final ImageView iconView;
    private final TextView nameView;
    private int tag = -1;
    private OnAppClickListener clickListener;

    public MusicDoubleAppIconView(Context context) {
        this(context, null);
    }

    public MusicDoubleAppIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        int iconSize = DisplayUtils.dp2px(40f);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.CENTER);
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = DisplayUtils.dp2px(4f);
        addView(nameView, nameParams);
        setOnClickListener(this);
    }

    /**
     * item null empties the slot.
     */
    public void setMusicAppInfo(MusicSelectItem item) {
        if (item == null) {
            tag = -1;
            iconView.setImageDrawable(null);
            nameView.setText("");
            setVisibility(INVISIBLE);
            return;
        }
        tag = item.getTag();
        iconView.setImageBitmap(item.getMusicBmp());
        nameView.setText(item.getMusicName());
        nameView.setTextColor(item.isDark() ? Color.WHITE : Color.BLACK);
        setContentDescription(item.getMusicName());
        setVisibility(VISIBLE);
    }

    public void setMusicAppIconViewClickListener(OnAppClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (tag != -1 && clickListener != null) {
            clickListener.onAppClick(tag);
        }
    }
}
