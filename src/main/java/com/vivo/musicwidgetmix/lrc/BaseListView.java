/*
 * ListView base that, after the normal detach handling in super, passes itself to
 * ListViewUtils.releaseListViewTask, so that work is let go whenever the view leaves the window;
 * the constructors only forward to ListView.
 */
package com.vivo.musicwidgetmix.lrc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 公共父类，用于解绑资源
 */
public class BaseListView extends ListView {
    public BaseListView(Context context) {
        super(context);
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after super so the framework's own detach steps finish first.
        ListViewUtils.releaseListViewTask(this);
    }
}
