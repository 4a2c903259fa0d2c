package standin.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the system's app widget service under Robolectric: one service for the whole
 * process, as the platform's is, where Robolectric keeps a widget list per context (a context made
 * for another configuration saw no widgets); an update addressed to a provider replaces the view of
 * every widget of that provider, and a partial update applies its changes to each listed widget's
 * current view, as the platform's service does, where Robolectric's own shadow handles updates by
 * widget id only. Use with {@code @Config(shadows = AppWidgetManagerStandIn.class)}.
 */
@Implements(AppWidgetManager.class)
public class AppWidgetManagerStandIn extends ShadowAppWidgetManager {

    @Implementation
    protected static AppWidgetManager getInstance(Context context) {
        return (AppWidgetManager) context.getApplicationContext().getSystemService(Context.APPWIDGET_SERVICE);
    }

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // a full update replaces the widget's view, as the platform's does
        boolean recreate = getAlwaysRecreateViewsDuringUpdate();
        setAlwaysRecreateViewsDuringUpdate(true);
        try {
            updateAppWidget(getAppWidgetIds(provider), views);
        } finally {
            setAlwaysRecreateViewsDuringUpdate(recreate);
        }
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int appWidgetId : appWidgetIds) {
            View view = getViewFor(appWidgetId);
            views.reapply(view.getContext(), view);
        }
    }
}
