package standin.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerel.widget.common.IVivoWidgetBase;
import com.vivo.common.widget.BBKAnimWidgetBase;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.view.nano.MusicWidgetCallback;
import com.vivo.musicwidgetmix.view.nano.doubleview.MusicDoublePanView;
import com.vivo.musicwidgetmix.view.nano.doubleview.MusicDoubleWidgetPopupWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's launcher: one home-screen page with the music app's launcher widgets.
 * For the 1x3 and 2x3 widgets (MusicSteepTripleSingle/DoubleWidgetProvider) it builds the app's own
 * widget views from the app's package context, each in a host view that takes the widgets' extra
 * command 30 (it sets the title under the widget), hands
 * them their widget ids, tells the animated one when the page shows or hides, passes a tap on the
 * title as command 50 and starts the entries of their long-press menus. The app's 1x2 widget view
 * is not in the app, so for it the page shows a plain tile and plays that view's part: a tap on the
 * tile opens the app's MusicDoubleWidgetPopupWindow filled from MusicWidgetManager, and the app
 * picked in the popup becomes the source.
 */
public class LauncherHost extends Activity implements MusicWidgetCallback, MusicDoublePanView.OnMusicPanClickListener {
    private static final String APP = "com.vivo.musicwidgetmix";
    public static final int ID_SINGLE = 1;
    public static final int ID_DOUBLE = 2;
    private static final String[][] WIDGETS = {
            {APP + ".widget.MusicSteepTripleSingleWidgetProvider", APP + ".view.steep.widget.SteepTripleSingleWidgetView"},
            {APP + ".widget.MusicSteepTripleDoubleWidgetProvider", APP + ".view.steep.widget.SteepTripleDoubleWidgetView"},
    };

    /** The launcher's frame around a widget view; the widget finds it among its parents. */
    public class HostView extends AppWidgetHostView {
        final int widgetId;
        final TextView title;

        HostView(Context context, int widgetId, TextView title) {
            super(context);
            this.widgetId = widgetId;
            this.title = title;
        }

        public void onCommandToLauncherExtra(int cmd, Bundle extras) {
            if (cmd == 30 && extras.getInt("widgetId", -1) == widgetId) {
                title.setText(extras.getString("title"));
            }
        }
    }

    private Context appContext;
    private final List<View> widgets = new ArrayList<>();
    private final List<HostView> hostViews = new ArrayList<>();
    private TextView nanoTile;
    private MusicDoubleWidgetPopupWindow popup;
    private final MusicWidgetManager.MusicWidgetListener nanoListener = new MusicWidgetManager.MusicWidgetListener() {
        @Override
        public void onStartBind() {
            MusicWidgetManager.getInstance().startMusicService(appContext);
        }

        @Override
        public void onPlayControlChanged(int playControlType, String pkgName) {
            nanoType = playControlType;
            nanoPackage = pkgName;
            if (popup != null) {
                popup.setAppInfo(playControlType, pkgName);
            }
        }

        @Override
        public void onSongInfoChanged(String musicId, String trackName, String artistName, int musicType,
                                      int supportEvent) {
            nanoSong = trackName;
            nanoTile.setText(trackName);
            if (popup != null) {
                popup.setSongName(trackName);
            }
        }

        @Override
        public void onPlayStateChanged(int playState) {
            nanoPlayState = playState;
            if (popup != null) {
                popup.setPlaying(playState >= 2);
            }
        }
    };
    private int nanoType = -1;
    private String nanoPackage = "";
    private String nanoSong = "";
    private int nanoPlayState = -1;

    /** What the popup reported, in order. */
    public final List<String> popupReports = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            appContext = createPackageContext(APP, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("the music app is not installed", e);
        }
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.parseColor("#FF455A64"));
        int pad = dp(16);
        page.setPadding(pad, pad, pad, pad);
        int[] heights = {dp(110), dp(170)};
        for (int i = 0; i < WIDGETS.length; i++) {
            TextView title = label();
            // These widget ids are the list index plus one and never come from
            // AppWidgetHost.allocateAppWidgetId, as a real launcher's would. So only ID_SINGLE and
            // ID_DOUBLE exist.
            HostView host = new HostView(this, i + 1, title);
            View widget = load(WIDGETS[i][1]);
            host.addView(widget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heights[i]));
            page.addView(host, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heights[i]));
            page.addView(title);
            final int index = i;
            title.setOnClickListener(v -> ((IVivoWidgetBase) widgets.get(index)).onCommandToWidgetExtra(50, new Bundle()));
            ((IVivoWidgetBase) widget).updateWidgetId(i + 1);
            widgets.add(widget);
            hostViews.add(host);
        }
        nanoTile = label();
        nanoTile.setGravity(Gravity.CENTER);
        nanoTile.setBackgroundColor(Color.parseColor("#FF607D8B"));
        nanoTile.setText("1x2");
        page.addView(nanoTile, new LinearLayout.LayoutParams(dp(146), dp(66)));
        nanoTile.setOnClickListener(v -> openPopup());
        setContentView(page);
        MusicWidgetManager.getInstance().addListener(nanoListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (View widget : widgets) {
            if (widget instanceof BBKAnimWidgetBase) {
                ((BBKAnimWidgetBase) widget).onActive(widget.getWidth(), widget.getHeight());
            }
        }
    }

    @Override
    protected void onPause() {
        for (View widget : widgets) {
            if (widget instanceof BBKAnimWidgetBase) {
                ((BBKAnimWidgetBase) widget).onInactive(0);
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MusicWidgetManager.getInstance().removeListener(nanoListener);
        if (popup != null) {
            popup.release();
        }
        super.onDestroy();
    }

    /** The widget view for ID_SINGLE or ID_DOUBLE. */
    public View widget(int widgetId) {
        return widgets.get(widgetId - 1);
    }

    /** The title the launcher shows under a widget. */
    public CharSequence title(int widgetId) {
        return hostViews.get(widgetId - 1).title.getText();
    }

    public View nanoTile() {
        return nanoTile;
    }

    public MusicDoubleWidgetPopupWindow popup() {
        return popup;
    }

    /** The entries of a widget's long-press menu, as the widget wrote them. */
    public JSONArray shortcuts(int widgetId) throws JSONException {
        return new JSONArray(((IVivoWidgetBase) widget(widgetId)).getWidgetDeepShortcutsData());
    }

    /** Taps an entry of a widget's long-press menu: starts its intent, the value as extra "value". */
    public Intent openShortcut(int widgetId, int index) throws JSONException {
        JSONObject entry = shortcuts(widgetId).getJSONObject(index);
        Intent intent = new Intent(entry.optString("action"));
        if (entry.has("component")) {
            intent.setComponent(ComponentName.unflattenFromString(entry.getString("component")));
        }
        intent.putExtra("value", entry.optString("value"));
        startActivity(intent);
        return intent;
    }

    /** A tap on the 1x2 tile: the popup opens out of it. */
    public void openPopup() {
        int[] location = new int[2];
        nanoTile.getLocationOnScreen(location);
        Bundle extra = new Bundle();
        extra.putParcelable("locationArea", new Rect(location[0], location[1],
                location[0] + nanoTile.getWidth(), location[1] + nanoTile.getHeight()));
        extra.putInt("width", nanoTile.getWidth());
        extra.putInt("height", nanoTile.getHeight());
        extra.putFloat("xScale", 1.0f);
        if (popup == null) {
            popup = new MusicDoubleWidgetPopupWindow(appContext, false, false, extra, false, 5);
            popup.setCallback(this);
            popup.setPanClickListener(this);
        } else {
            popup.updateFromBundle(extra, 0);
        }
        popup.setAppInfo(nanoType, nanoPackage);
        popup.updateIconStyle();
        popup.setSongName(nanoSong);
        popup.setPlaying(nanoPlayState >= 2);
        popup.showWidget(nanoTile);
    }

    @Override
    public void onPopupWindowShowed() {
        popupReports.add("onPopupWindowShowed");
    }

    @Override
    public void onMusicWidgetSpreadAlreadyStart() {
        popupReports.add("onMusicWidgetSpreadAlreadyStart");
    }

    @Override
    public void onMusicWidgetRetractAlmostEnd() {
        popupReports.add("onMusicWidgetRetractAlmostEnd");
    }

    @Override
    public void onPopupWindowDismiss() {
        popupReports.add("onPopupWindowDismiss");
    }

    /** The picked app becomes the source, and the popup closes. */
    @Override
    public void onMusicAppSelected(int playControlType) {
        popupReports.add("onMusicAppSelected " + playControlType);
        MusicWidgetManager.getInstance().switchPlayControl(appContext, "comp_1*2w", playControlType);
        popup.dismiss();
    }

    @Override
    public void onEntryEditActivity() {
        popupReports.add("onEntryEditActivity");
        popup.dismiss();
    }

    @Override
    public void onPlayPauseClicked() {
        if (MusicWidgetManager.getInstance().isPlaying()) {
            MusicWidgetManager.getInstance().pause(appContext, "comp_1*2w");
        } else {
            MusicWidgetManager.getInstance().play(appContext, "comp_1*2w");
        }
    }

    @Override
    public void onPanClicked() {
        AppUtils.openMusicPlayer(appContext, "comp_1*2w", "m_source", nanoType, nanoPackage, nanoPlayState);
    }

    private View load(String className) {
        try {
            return (View) appContext.getClassLoader().loadClass(className)
                    .getConstructor(Context.class).newInstance(appContext);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + className, e);
        }
    }

    private TextView label() {
        TextView text = new TextView(this);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        return text;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
