package com.vivo.musicwidgetmix.view.nano.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.musicwidgetmix.utils.DisplayUtils;

/**
 * The dots under the popup's app pager: one per page, the current one solid, moving with the pager
 * as it scrolls.
 */
public class TabIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius = DisplayUtils.dp2px(2.5f);
    private final float dotSpacing = DisplayUtils.dp2px(10f);
    private int tabCount = 0;
    private int position = 0;
    private float positionOffset = 0f;
    private int selectedColor = Color.BLACK;
    private int normalColor = Color.parseColor("#4D000000");

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * count dots; the current one is white on a dark panel and black on a light one, or the given
     * tint while music plays (a tint of -1 means none).
     */
    public void setTabsWithTint(int count, boolean isDarkMode, boolean isPlaying, int tintColor) {
        tabCount = count;
        if (position >= count) {
            position = Math.max(0, count - 1);
            positionOffset = 0f;
        }
        int base = isDarkMode ? Color.WHITE : Color.BLACK;
        selectedColor = (isPlaying && tintColor != -1) ? tintColor : base;
        normalColor = (base & 0x00FFFFFF) | 0x4D000000;
        requestLayout();
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(tabCount <= 0 ? 0 : (tabCount - 1) * dotSpacing + dotRadius * 2);
        int height = (int) Math.ceil(dotRadius * 2);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tabCount <= 0) {
            return;
        }
        float contentWidth = (tabCount - 1) * dotSpacing + dotRadius * 2;
        float startX = (getWidth() - contentWidth) / 2f + dotRadius;
        float cy = getHeight() / 2f;
        paint.setColor(normalColor);
        for (int i = 0; i < tabCount; i++) {
            canvas.drawCircle(startX + i * dotSpacing, cy, dotRadius, paint);
        }
        paint.setColor(selectedColor);
        canvas.drawCircle(startX + (position + positionOffset) * dotSpacing, cy, dotRadius, paint);
    }
}
