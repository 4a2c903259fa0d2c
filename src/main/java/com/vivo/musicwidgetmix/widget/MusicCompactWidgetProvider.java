/*
 * Drives a compact music widget. Button taps arrive as broadcasts in onReceive and are forwarded
 * to MusicWidgetManager, while playback changes arrive through handleServiceEvent on the shared
 * instance from getInstance. Both paths end in small helpers that each build a fresh RemoteViews
 * for the same layout and send it with partiallyUpdateAppWidget to every placed widget, so each
 * update merges into what is shown rather than replacing it. Cached track, package and style
 * values live in instance fields, while the static needsRefresh flag, set by lifecycle callbacks,
 * tells the next update broadcast whether to rebuild everything.
 */
package com.vivo.musicwidgetmix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.MusicStyleColorHolder;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.service.MusicWidgetMixService;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.DrawableUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicCompactWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "MusicCompactWidgetProvider";

    /**
     * Shared instance built by getInstance with a density context; instances the system creates
     * for broadcasts use the no-argument constructor, leave context null, and so skip the
     * context-guarded work in handleServiceEvent.
     */
    private static MusicCompactWidgetProvider sInstance;
    private Context context;
    /**
     * Holds the most recent play/pause bitmap drawn by applyStyleData or updatePlayPause; each
     * call replaces it.
     */
    private Bitmap playPauseBitmap;
    /**
     * Used for the podcast icon check and for the app-name fallback when no track name is known;
     * replaced by playing-app events and by full refreshes.
     */
    private String playingPackage = "com.android.bbkmusic";
    private long lastEffectUpdateTime = 0;

    /**
     * Passed with playingPackage to AppInfoUtils.getAppName for the fallback title; stays 3 until
     * an event or full refresh sets it.
     */
    private int playControlType = 3;
    /**
     * Raw value from the last play-state event, -1 before any; values of 2 or more count as
     * playing.
     */
    private int playState = -1;
    /**
     * Written only by the play/pause click, where it holds the state read just before toggling.
     */
    private boolean isPlaying = false;

    /**
     * Loaded lazily from device settings on the first event or broadcast; the cases below
     * dereference it, so it must be set before they run.
     */
    private SteepMusicStyleData.StyleData styleData = null;

    /**
     * Empty until an event or update sets it; while empty, updateTrackInfo shows the app name
     * instead.
     */
    private String trackName = "";
    private String artistName = "";

    /**
     * Static so the flag is shared by the separate provider instances; set when widgets are added,
     * removed or rebound, and consumed by the next update broadcast with exposure 0.
     */
    private static boolean needsRefresh = false;

    public MusicCompactWidgetProvider() {
    }

    /**
     * Wraps the application context with DisplayUtils.createDensityContext, so later RemoteViews
     * and bitmaps use that context's resources.
     */
    public MusicCompactWidgetProvider(Context context) {
        this.context = DisplayUtils.createDensityContext(context.getApplicationContext());
    }

    /**
     * Synchronized lazy creation; only the context passed on the first call is kept.
     */
    public static synchronized MusicCompactWidgetProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MusicCompactWidgetProvider(context);
        }
        return sInstance;
    }

    /**
     * Applies a service event to every placed widget and does nothing when none exist. Each case
     * first stores the event's values in fields, then redraws only the parts they affect.
     */
    public void handleServiceEvent(MusicWidgetMixService service, String action, Bundle data) {
        if (hasWidgetInstances(service)) {
            if (styleData == null) {
                styleData = DeviceSettingsUtils.getSettingsStyleData(context);
            }
            switch (action) {
                case "EVENT_PLAY_STATE_CHANGED": {
                    LogUtils.d(TAG, "EVENT_PLAY_STATE_CHANGED");
                    playState = data.getInt("playState");
                    if (context != null) {
                        // Example: playState 3 gives true, playState 1 gives false.
                        boolean isPlaying = (playState >= 2);
                        updatePlayPause(context, isPlaying);
                    }
                    break;
                }
                case "EVENT_PLAYING_APP_CHANGED": {
                    LogUtils.d(TAG, "EVENT_PLAYING_APP_CHANGED");
                    playControlType = data.getInt("playControlType");
                    playingPackage = data.getString("packageName");
                    if (context != null) {
                        // false keeps the artist text already shown, since only the app changed;
                        // the app name may become the fallback title.
                        updateTrackInfo(context, false);
                        applyStyleData(context);
                        updateEffectImage(context);
                    }
                    break;
                }
                case "EVENT_SONG_INFO_CHANGED": {
                    LogUtils.d(TAG, "EVENT_SONG_INFO_CHANGED");
                    trackName = data.getString("trackName");
                    artistName = data.getString("artistName");
                    if (context != null) {
                        updateTrackInfo(context, true);
                        // Reloads the style through the service context so the colour read below
                        // reflects current settings.
                        styleData = DeviceSettingsUtils.getSettingsStyleData(service);
                        updateEffectImage(context);
                        // getRightColor must return a string Color.parseColor accepts, otherwise
                        // it throws IllegalArgumentException.
                        setPlayIconColor(context, Color.parseColor(styleData.getCustomColor().getRightColor()));
                    }
                    break;
                }
                case "vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND": {
                    LogUtils.d(TAG, "ACTION_WIDGET_SERVICE_BIND");
                    if (context != null) {
                        updateTrackInfo(context, true);
                        styleData = DeviceSettingsUtils.getSettingsStyleData(service);
                        updateEffectImage(context);
                        // Takes the live state from MusicWidgetManager rather than playState,
                        // because no play-state event may have arrived since the bind.
                        updatePlayPause(context, MusicWidgetManager.getInstance().isPlaying());
                        setPlayIconColor(context, Color.parseColor(styleData.getCustomColor().getRightColor()));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG, "onReceive = " + intent.getAction());
        // super.onReceive runs first so that update, delete, enable and disable broadcasts reach
        // the lifecycle overrides below, which set needsRefresh before the update case reads it.
        super.onReceive(context, intent);
        if (styleData == null) {
            styleData = DeviceSettingsUtils.getSettingsStyleData(context.getApplicationContext());
        }
        switch (intent.getAction()) {
            case "com.vivo.action.PLAY_PREV_CLICK": {
                LogUtils.d(TAG, "onPlayPrevClicked");
                MusicWidgetManager.getInstance().playPrev(context.getApplicationContext(), "lock_compact");
                break;
            }
            case "com.vivo.action.PLAY_NEXT_CLICK": {
                LogUtils.d(TAG, "onPlayNextClicked");
                MusicWidgetManager.getInstance().playNext(context.getApplicationContext(), "lock_compact");
                break;
            }
            case "com.vivo.action.PLAY_PLAY_PAUSE_CLICK": {
                // Reads the state before toggling, then redraws with the opposite value at once
                // instead of waiting for the player to report the change.
                isPlaying = MusicWidgetManager.getInstance().isPlaying();
                LogUtils.d(TAG, "onPlayPauseClicked isPlaying = " + isPlaying);
                if (isPlaying) {
                    MusicWidgetManager.getInstance().pause(context.getApplicationContext(), "lock_compact");
                } else {
                    MusicWidgetManager.getInstance().play(context.getApplicationContext(), "lock_compact");
                }
                updatePlayPause(context.getApplicationContext(), !isPlaying);
                break;
            }
            case "vivo.intent.action.COMPACT_BUTTON_STYLE_CHANGED": {
                LogUtils.d(TAG, "onButtonStyleChanged");
                // Rebuilds buttons and effect colours only when a widget is placed, using
                // styleData as loaded above.
                if (hasWidgetInstances(context)) {
                    applyStyleData(context.getApplicationContext());
                    updateEffectImage(context.getApplicationContext());
                }
                break;
            }
            case "vivo.intent.action.MUSIC_COMPACT_WIDGET_SERVICE_BIND": {
                LogUtils.d(TAG, "onServiceReBind");
                // Only marks that a full redraw is due; the next update broadcast with exposure 0
                // performs it.
                needsRefresh = true;
                break;
            }
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE: {
                Bundle bundle = intent.getExtras();
                // The exposure extra defaults to -1 when absent. Example: -1 always rebuilds; 0
                // rebuilds only when needsRefresh is set, and clears it; 0 otherwise starts the
                // title and artist marquee; any other value, such as 1, stops it.
                int exposure = bundle.getInt("exposure", -1);
                LogUtils.d(TAG, "exposure = " + exposure + ", flag = " + needsRefresh);
                // Refreshed on every update, so the marquee branches test the current name.
                trackName = MusicWidgetManager.getInstance().getTrackName(true);
                if (exposure == -1 || (exposure == 0 && needsRefresh)) {
                    needsRefresh = false;
                    artistName = MusicWidgetManager.getInstance().getArtistName(true);
                    // A full refresh re-derives the active package and its type id through
                    // AppUtils, then redraws effect images, buttons and text.
                    playingPackage = AppUtils.getActivePlayControlPkg(context.getApplicationContext());
                    playControlType = AppUtils.getPkgTypeId(playingPackage, AppUtils.isPlayLocal(context.getApplicationContext()));
                    updateEffectImage(context.getApplicationContext());
                    applyStyleData(context.getApplicationContext());
                    updateTrackInfo(context.getApplicationContext(), true);
                } else if (exposure == 0) {
                    // The marquee is toggled only when a track name exists.
                    if (!"".equals(trackName)) {
                        setTrackNameMarquee(context.getApplicationContext(), true);
                    }
                } else {
                    if (!"".equals(trackName)) {
                        setTrackNameMarquee(context.getApplicationContext(), false);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtils.d(TAG, "onUpdate = " + appWidgetIds.length);
        // A batch of more than one id flags a full redraw for the next exposure-0 update; a single
        // id does not.
        if (appWidgetIds.length > 1) {
            needsRefresh = true;
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        LogUtils.d(TAG, "onDeleted appWidgetIds = " + appWidgetIds.length);
        super.onDeleted(context, appWidgetIds);
        // Flags a full redraw for the next update broadcast after widgets are removed.
        needsRefresh = true;
    }

    @Override
    public void onEnabled(Context context) {
        LogUtils.d(TAG, "onEnabled");
        super.onEnabled(context);
        // The first placement flags a full redraw.
        needsRefresh = true;
    }

    @Override
    public void onDisabled(Context context) {
        LogUtils.d(TAG, "onDisabled");
        super.onDisabled(context);
        // With no widgets left the flag is cleared; a later first placement sets it again through
        // onEnabled.
        needsRefresh = false;
    }

    /**
     * Sends views as a partial update to every id of this provider, merging with what each widget
     * already shows; any exception is logged and dropped so callers carry on.
     */
    private void updateWidget(Context context, RemoteViews views) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, MusicCompactWidgetProvider.class);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
        } catch (Exception e) {
            LogUtils.d(TAG, "", e);
        }
    }

    /**
     * Rebuilds click targets and the button set for the configured style. Style 4 shows the normal
     * panel with a tinted play/pause bitmap; styles 1, 2 and 3 show the alternate panel with
     * circle, rect or x drawables and tint play/pause through setPlayIconColor; any other value
     * only rebinds the clicks.
     */
    private void applyStyleData(Context context) {
        LogUtils.d(TAG, "setMusicStyleData");
        int buttonStyle = styleData.getButtonStyle();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_xflip_compact_lock);
        // Click intents are attached on every style rebuild, so the buttons of both panels stay
        // wired.
        bindClickIntents(context, views);

        if (buttonStyle == 4) {
            LogUtils.d(TAG, "setMusicStyleData normal");
            views.setViewVisibility(R.id.music_control_panel_unnormal, View.GONE);
            views.setViewVisibility(R.id.music_control_panel, View.VISIBLE);

            // Podcast packages get seek-backward and seek-forward icons in place of prev and next,
            // only in style 4.
            boolean isPodcast = AppUtils.isPodcastPackage(playingPackage);

            // Uses the manager's live playing state, not the cached fields.
            playPauseBitmap = DrawableUtils.vectorToBitmap(context, MusicWidgetManager.getInstance().isPlaying() ?
                    R.drawable.ic_control_normal_pause_flip : R.drawable.ic_control_normal_play,
                    Color.parseColor(styleData.getCustomColor().getRightColor()));

            views.setImageViewResource(R.id.item_prev, isPodcast ?
                    R.drawable.ic_seek_backward_compact : R.drawable.ic_control_normal_pre_compact);
            views.setImageViewBitmap(R.id.item_play_pause, playPauseBitmap);
            views.setImageViewResource(R.id.item_next, isPodcast ?
                    R.drawable.ic_seek_forward_compact : R.drawable.ic_control_normal_next_compact);
        } else if (buttonStyle == 1) {
            LogUtils.d(TAG, "setMusicStyleData circle");
            views.setViewVisibility(R.id.music_control_panel, View.GONE);
            views.setViewVisibility(R.id.music_control_panel_unnormal, View.VISIBLE);

            views.setImageViewResource(R.id.item_prev_unnormal, R.drawable.ic_control_circle_compact);
            views.setImageViewResource(R.id.item_play_pause_unnormal, R.drawable.ic_control_circle_compact);
            // setPlayIconColor sends its own partial update straight away, ahead of the views
            // built in this method.
            setPlayIconColor(context, Color.parseColor(styleData.getCustomColor().getRightColor()));
            views.setImageViewResource(R.id.item_next_unnormal, R.drawable.ic_control_circle_compact);
        } else if (buttonStyle == 2) {
            LogUtils.d(TAG, "setMusicStyleData rect");
            views.setViewVisibility(R.id.music_control_panel, View.GONE);
            views.setViewVisibility(R.id.music_control_panel_unnormal, View.VISIBLE);

            views.setImageViewResource(R.id.item_prev_unnormal, R.drawable.ic_control_rect_compact);
            views.setImageViewResource(R.id.item_play_pause_unnormal, R.drawable.ic_control_rect_compact);
            setPlayIconColor(context, Color.parseColor(styleData.getCustomColor().getRightColor()));
            views.setImageViewResource(R.id.item_next_unnormal, R.drawable.ic_control_rect_compact);
        } else if (buttonStyle == 3) {
            LogUtils.d(TAG, "setMusicStyleData x");
            views.setViewVisibility(R.id.music_control_panel, View.GONE);
            views.setViewVisibility(R.id.music_control_panel_unnormal, View.VISIBLE);

            views.setImageViewResource(R.id.item_prev_unnormal, R.drawable.ic_control_x_pre_next_compact);
            views.setImageViewResource(R.id.item_play_pause_unnormal, R.drawable.ic_control_x_play_pause_compact);
            setPlayIconColor(context, Color.parseColor(styleData.getCustomColor().getRightColor()));
            views.setImageViewResource(R.id.item_next_unnormal, R.drawable.ic_control_x_pre_next_compact);
        }
        updateWidget(context, views);
    }

    /**
     * Retints the three effect images from the current style colours and resets their drawables.
     */
    private void updateEffectImage(Context context) {
        // Example: a call 50 ms after the last run is dropped; one 100 ms after runs, since 100 is
        // not below 100. Dropped calls leave lastEffectUpdateTime unchanged.
        long currentUpdateTime = System.currentTimeMillis();
        // Throttle effect image updates to at most one per 100 ms
        if (currentUpdateTime - lastEffectUpdateTime < 100) {
            return;
        }
        LogUtils.d(TAG, "setEffectImageBitmap");
        // Rewraps the context with DisplayUtils.createDensityContext before building views, as the
        // constructor does.
        context = DisplayUtils.createDensityContext(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_xflip_compact_lock);

        // These colours come from MusicStyleColorHolder, whereas the buttons use getCustomColor.
        SteepMusicStyleData.MusicStyleColor color = MusicStyleColorHolder.getColor(styleData);

        // Each tint goes out as its own partial update before the drawables below are set.
        setEffectImageColor(context, R.id.music_effect_image_left, Color.parseColor(color.getLeftColor()));
        setEffectImageColor(context, R.id.music_effect_image_right, Color.parseColor(color.getRightColor()));
        setEffectImageColor(context, R.id.music_effect_image_center, Color.parseColor(color.getInterColor(true)));

        views.setImageViewResource(R.id.music_effect_image_left, R.drawable.flip_music_effect_image_left);
        views.setImageViewResource(R.id.music_effect_image_center, R.drawable.flip_music_effect_image_center);
        views.setImageViewResource(R.id.music_effect_image_right, R.drawable.flip_music_effect_image_right);
        updateWidget(context, views);

        // Stamped only after an update has run, so the 100 ms window counts from the last one that
        // ran.
        lastEffectUpdateTime = currentUpdateTime;
    }

    /**
     * All three broadcasts target this provider with request code 0; they stay distinct
     * PendingIntents because their actions differ, and FLAG_UPDATE_CURRENT reuses any that already
     * exists.
     */
    private void bindClickIntents(Context context, RemoteViews views) {
        Intent prevIntent = new Intent(context, MusicCompactWidgetProvider.class);
        prevIntent.setAction("com.vivo.action.PLAY_PREV_CLICK");
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent nextIntent = new Intent(context, MusicCompactWidgetProvider.class);
        nextIntent.setAction("com.vivo.action.PLAY_NEXT_CLICK");
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent playPauseIntent = new Intent(context, MusicCompactWidgetProvider.class);
        playPauseIntent.setAction("com.vivo.action.PLAY_PLAY_PAUSE_CLICK");
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(context, 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Explicit component intent for taps on music_info, sent with request code 1.
        Intent openAppIntent = new Intent();
        ComponentName comp = new ComponentName("com.vivo.musicwidgetmix", "com.vivo.musicwidgetmix.activity.FlipActivity");
        openAppIntent.setComponent(comp);

        views.setOnClickPendingIntent(R.id.item_prev, prevPendingIntent);
        // Normal and alternate buttons share the same intents, so taps behave the same whichever
        // panel is visible; content descriptions are set only on the normal ones.
        views.setOnClickPendingIntent(R.id.item_prev_unnormal, prevPendingIntent);
        views.setContentDescription(R.id.item_prev, context.getResources().getString(R.string.text_description_prev));

        views.setOnClickPendingIntent(R.id.item_play_pause, playPausePendingIntent);
        views.setOnClickPendingIntent(R.id.item_play_pause_unnormal, playPausePendingIntent);
        // The description follows the playing state at bind time; updatePlayPause does not refresh
        // it.
        views.setContentDescription(R.id.item_play_pause, context.getResources().
                getString(MusicWidgetManager.getInstance().isPlaying() ? R.string.text_description_pause : R.string.text_description_play));

        views.setOnClickPendingIntent(R.id.item_next, nextPendingIntent);
        views.setOnClickPendingIntent(R.id.item_next_unnormal, nextPendingIntent);
        views.setContentDescription(R.id.item_next, context.getResources().getString(R.string.text_description_next));

        views.setOnClickPendingIntent(R.id.music_info, PendingIntent.getActivity(context, 1, openAppIntent,
                PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Reads the button style and colour straight from settings instead of styleData, so it works
     * on instances whose field was never loaded. Style 4 draws a tinted bitmap; other styles set
     * the PLAY or PAUSE label.
     */
    private void updatePlayPause(Context context, boolean playing) {
        LogUtils.d(TAG, "playPause = " + playing);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_xflip_compact_lock);

        if (DeviceSettingsUtils.getSettingsStyleData(context).getButtonStyle() == 4) {
            playPauseBitmap = DrawableUtils.vectorToBitmap(context, playing ?
                            R.drawable.ic_control_normal_pause_flip : R.drawable.ic_control_normal_play,
                    Color.parseColor(DeviceSettingsUtils.getSettingsStyleData(context).getCustomColor().getRightColor()));

            views.setImageViewBitmap(R.id.item_play_pause, playPauseBitmap);
        } else {
            views.setTextViewText(R.id.item_play_pause_text, playing ? "PAUSE" : "PLAY");
        }
        updateWidget(context, views);
    }

    /**
     * The title falls back to the player app's name when trackName is null or empty; the artist is
     * written only when asked, otherwise the widget keeps its current artist text.
     */
    private void updateTrackInfo(Context context, boolean isNeedUpdateArtist) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_xflip_compact_lock);
        views.setTextViewText(R.id.track_name, TextUtils.isEmpty(trackName) ?
                AppInfoUtils.getAppName(context, playControlType, playingPackage) : trackName);
        if (isNeedUpdateArtist) {
            views.setTextViewText(R.id.artist_name, artistName);
        }
        updateWidget(context, views);
    }

    /**
     * Builds two JSON descriptors, each naming a view, the method setSelected, its argument types
     * and its arguments, and stores each as text on view id -100; RemoteViews keeps both actions
     * in order, so one partial update carries both.
     */
    private void setTrackNameMarquee(Context context, boolean enable) {
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_xflip_compact_lock);

            JSONObject json = new JSONObject();
            json.put("viewId", R.id.track_name);
            json.put("function", "setSelected");

            JSONArray argsTypes = new JSONArray();
            argsTypes.put("java.lang.Boolean");

            JSONArray args = new JSONArray();
            args.put(enable);

            json.put("argsType", argsTypes);
            json.put("args", args);
            views.setTextViewText(-100, json.toString());

            //增加艺术家
            JSONObject json2 = new JSONObject();
            json2.put("viewId", R.id.artist_name);
            json2.put("function", "setSelected");

            JSONArray argsType2 = new JSONArray();
            argsType2.put("java.lang.Boolean");

            JSONArray args2 = new JSONArray();
            args2.put(enable);

            json2.put("argsType", argsType2);
            json2.put("args", args2);
            views.setTextViewText(-100, json2.toString());

            updateWidget(context, views);
        } catch (JSONException e) {
            LogUtils.e(TAG, "setTrackNameMarquee error:" + e);
        }
    }

    /**
     * Uses the same descriptor scheme as setTrackNameMarquee, asking for setColorFilter with the
     * colour int on the alternate play/pause button, and sends it at once as its own update.
     */
    private void setPlayIconColor(Context context, int color) {
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_xflip_compact_lock);
            JSONObject json = new JSONObject();
            json.put("viewId", R.id.item_play_pause_unnormal);
            json.put("function", "setColorFilter");

            JSONArray argsType = new JSONArray();
            argsType.put("java.lang.Integer");

            JSONArray args = new JSONArray();
            args.put(color);

            json.put("argsType", argsType);
            json.put("args", args);
            views.setTextViewText(-100, json.toString());
            updateWidget(context, views);
        } catch (JSONException e) {
            LogUtils.e(TAG, "setPlayIconColor error:" + e);
        }
    }

    /**
     * Same as setPlayIconColor but for any view id; used for the three effect images.
     */
    private void setEffectImageColor(Context context, int viewId, int color) {
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_xflip_compact_lock);
            JSONObject json = new JSONObject();
            json.put("viewId", viewId);
            json.put("function", "setColorFilter");

            JSONArray argsType = new JSONArray();
            argsType.put("java.lang.Integer");

            JSONArray args = new JSONArray();
            args.put(color);

            json.put("argsType", argsType);
            json.put("args", args);
            views.setTextViewText(-100, json.toString());
            updateWidget(context, views);
        } catch (JSONException e) {
            LogUtils.e(TAG, "setEffectImageColor error:" + e);
        }
    }

    /**
     * True when at least one widget of this provider's class is placed, and a null id array counts
     * as none; getClass() makes the check match the runtime class.
     */
    private boolean hasWidgetInstances(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName compactComponentName = new ComponentName(context, getClass());
        int[] appCompactWidgetIds = appWidgetManager.getAppWidgetIds(compactComponentName);
        return (appCompactWidgetIds != null ? appCompactWidgetIds.length : 0) > 0;
    }

}
