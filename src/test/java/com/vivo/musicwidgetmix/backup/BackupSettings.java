package com.vivo.musicwidgetmix.backup;

import android.app.Application;
import android.provider.Settings;

import com.google.gson.Gson;
import com.vivo.musicwidgetmix.TestApp;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.AppListUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The settings the backup and the transfer carry, set the way the app sets them, and a fresh app
 * to restore them into.
 */
final class BackupSettings {
    /**
     * Preferences file the restore marks when it ends; wipe clears it so a flag from an earlier
     * restore can't satisfy awaitRestored.
     */
    static final String TAP_PREFS = "easy_transfer_support_music";
    /**
     * Order matters: the restored lists are compared with equals, so they must come back in this
     * order.
     */
    static final List<String> FAVOURITES = Arrays.asList("6", "1");
    static final List<String> OTHERS = Arrays.asList("4", "3", "0");

    private BackupSettings() {
    }

    /**
     * Builds a new object on every call. The tests compare two calls by their Gson JSON, so every
     * value here must be fixed.
     */
    static SteepMusicStyleData.StyleData style() {
        SteepMusicStyleData.StyleData style = new SteepMusicStyleData.StyleData();
        style.setButtonSize(SteepMusicStyleData.ButtonSize.BUTTON_SIZE_BIG);
        style.setButtonStyle(SteepMusicStyleData.ButtonStyle.BUTTON_STYLE_CIRCLE);
        style.setDarkMode(true);
        style.setDefaultColor(false);
        style.setCustomColor(new SteepMusicStyleData.MusicStyleColor("#101010", "#202020", "#303030",
                "#404040", "#505050", "#606060"));
        return style;
    }

    /**
     * The built-in player, QQ Music, NetEase and Ximalaya installed; NetEase and QQ Music the
     * favourites, the rest the other list; the lock-screen card off; a custom style; the built-in
     * player playing through the app's service, which reports what the song supports.
     */
    static void setUp(Application app) {
        TestApp.withBuiltInPlayer(app, "10.3.1.0");
        TestApp.installPackages(app, "10.3.1.0", "com.tencent.qqmusic", "com.netease.cloudmusic",
                "com.ximalaya.ting.android");
        // The tap-support value sent ("1") comes from the playing song, so playback must start and
        // settle before getData runs.
        MusicWidgetManager.getInstance().play(app, "music_panel");
        TestApp.settle(Duration.ofSeconds(2));

        // The transfer carries these lists as their Gson JSON text, which is what the round-trip
        // test compares against.
        AppListUtils.saveList(app, "musicwidget_list_type_key", FAVOURITES);
        AppListUtils.saveList(app, "musicwidget_list_other_type_key", OTHERS);
        // 0 turns the lock-screen card off; it is sent as "0" and reads back as off after the
        // restore.
        AppUtils.setKeyguardWidgetMusic(app, 0);
        DeviceSettingsUtils.saveStyleData(app, style());
    }

    /**
     * Drops what setUp stored, as on a phone where the app has just been installed.
     */
    static void wipe(Application app) {
        // These are the Settings.System keys setUp's calls write to. A null value makes the
        // getters find nothing stored, as the checks after wipe expect.
        for (String key : new String[] {"musicwidget_list_type_key", "musicwidget_list_other_type_key",
                "vivo_keyguard_widget_music", "musicwidgetmix_steep_style_data"}) {
            Settings.System.putString(app.getContentResolver(), key, null);
        }
        // commit writes synchronously, so the old easy_transfer_end flag is gone before the push
        // starts.
        app.getSharedPreferences(TAP_PREFS, 0).edit().clear().commit();
    }

    /**
     * Waits for the restore, which the app applies on its thread pool and ends by marking the
     * tap support as transferred.
     */
    static void awaitRestored(Application app) {
        TestApp.waitFor("restore applied",
                () -> app.getSharedPreferences(TAP_PREFS, 0).getBoolean("easy_transfer_end", false));
    }

    static String json(Object value) {
        return new Gson().toJson(value);
    }
}
