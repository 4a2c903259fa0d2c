package standin.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the system's app widget service under Robolectric: one service for the whole
 * process, as the platform's is, where Robolectric keeps a widget list per context (a context made
 * for another configuration saw no widgets); and an update addressed to a provider reaches every
 * widget of that provider, as the platform's service applies it, where Robolectric's own shadow
 * handles updates by widget id only. Use with {@code @Config(shadows = AppWidgetManagerStandIn.class)}.
 */
@Implements(AppWidgetManager.class)
public class AppWidgetManagerStandIn extends ShadowAppWidgetManager {

    @Implementation
    protected static AppWidgetManager getInstance(Context context) {
        return (AppWidgetManager) context.getApplicationContext().getSystemService(Context.APPWIDGET_SERVICE);
    }

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
