/*
 * A single-line text view whose marquee runs from construction, because each constructor marks it
 * selected and sets marquee ellipsis with an endless repeat. Selection is the on/off switch:
 * pauseMarquee and resumeMarquee toggle it, and setSupportMarquee swaps between marquee and end
 * ellipsis. When the isFloat flag is set, each layout pass writes a fixed speed into the
 * framework's private marquee object by reflection.
 */
package com.vivo.musicwidgetmix.view.steep;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.reflect.Field;

public class MarqueeTextView extends AppCompatTextView {

    /**
     * Read only in onLayout, so a change through setIsFloat takes effect at the next layout pass.
     */
    private boolean isFloat = false;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMarquee(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMarquee(context, attrs);
    }

    private void initMarquee(Context context, AttributeSet attrs) {
        // TextView scrolls a marquee only while selected or focused; selecting here starts it
        // without focus, and the -1 repeat limit below keeps it going without end.
        setSelected(true);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so TextView's own key handling is skipped and every
        // key event is reported as not consumed.
        return false;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Repeated on each layout; while TextView has not yet created its marquee object,
        // setMarqueeSpeed returns without effect and a later pass tries again.
        if (isFloat) {
            setMarqueeSpeed(0.03f);
        }
    }

    // Sets the marquee scroll speed through the private TextView.mMarquee field
    private void setMarqueeSpeed(final float speed) {
        try {
            Class<?> ss = Class.forName("android.widget.TextView");

            final Field mMarquee = ss.getDeclaredField("mMarquee");
            mMarquee.setAccessible(true);
            final Object marquee = mMarquee.get(this);

            if (marquee == null) return;

            final Field mPixelsPerMs = marquee.getClass().getDeclaredField("mPixelsPerMs");
            mPixelsPerMs.setAccessible(true);
            mPixelsPerMs.set(marquee, speed);
        } catch (ClassNotFoundException | NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setSupportMarquee(boolean isSupport) {
        setEllipsize(isSupport ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        // With marquee off, text is cut with an ellipsis at its end and the repeat limit drops to
        // 1.
        setMarqueeRepeatLimit(isSupport ? -1 : 1);
    }

    public void pauseMarquee() {
        setSelected(false);
    }

    public void resumeMarquee() {
        setSelected(true);
    }

    public void setIsFloat(boolean isFloat) {
        this.isFloat = isFloat;
    }
}
