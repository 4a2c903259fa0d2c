/*
 * Cancels a background task that an AbsListView holds in a field named mUpdateBottomFlagTask,
 * which it reaches by reflection through ReflectUtils.findField.
 */
package com.vivo.musicwidgetmix.lrc;

import android.os.AsyncTask;
import android.widget.AbsListView;

import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.ReflectUtils;

import java.lang.reflect.Field;

public class ListViewUtils {
    public ListViewUtils() {
    }

    public static void releaseListViewTask(AbsListView absListView) {
        Field field = ReflectUtils.findField(absListView, "mUpdateBottomFlagTask");
        if (field != null) {
            try {
                field.setAccessible(true);
                Object obj = field.get(absListView);
                // The field may be missing or may hold some other type. Only an AsyncTask that has
                // not finished is cancelled, and true lets a running worker thread be interrupted.
                // An access failure is logged rather than thrown.
                if (obj instanceof AsyncTask) {
                    AsyncTask task = (AsyncTask)obj;
                    if (task.getStatus() != AsyncTask.Status.FINISHED) {
                        task.cancel(true);
                    }
                }
            } catch (IllegalAccessException e) {
                LogUtils.logError("ListViewUtils", "releaseListViewTask IllegalAccessException:", e);
            }

        }
    }
}
