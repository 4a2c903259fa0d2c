package com.vivo.musicwidgetmix.backup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.service.MusicWidgetMixService;
import com.vivo.musicwidgetmix.utils.AppListUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.StatementUtils;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.builtin.BuiltInMusicService;

/**
 * The settings the backup and the transfer carry, set the way the app sets them, and a fresh app
 * to restore them into.
 */
final class BackupSettings {
    static final String TAP_PREFS = "easy_transfer_support_music";
    static final List<String> FAVOURITES = Arrays.asList("6", "1");
    static final List<String> OTHERS = Arrays.asList("4", "3", "0");

    private BackupSettings() {
    }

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
        StatementUtils.setStatementAgreed(app, true);
        MainApplication.getInstance().setShouldShowStatement(false);
        // a manager bound by an earlier test in this process goes, as in a new process
        ReflectionHelpers.setStaticField(MusicWidgetManager.class, "sInstance", null);
        for (String pkg : new String[] {"com.android.bbkmusic", "com.tencent.qqmusic", "com.netease.cloudmusic",
                "com.ximalaya.ting.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionName = "10.3.1.0";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        BuiltInMusicService.install(app);
        MusicWidgetMixService service = Robolectric.buildService(MusicWidgetMixService.class).create().get();
        Intent bind = new Intent().setClassName(app, MusicWidgetMixService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MusicWidgetMixService.class), service.onBind(bind));
        MusicWidgetManager.getInstance().play(app, "music_panel");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        AppListUtils.saveList(app, "musicwidget_list_type_key", FAVOURITES);
        AppListUtils.saveList(app, "musicwidget_list_other_type_key", OTHERS);
        AppUtils.setKeyguardWidgetMusic(app, 0);
        DeviceSettingsUtils.saveStyleData(app, style());
    }

    /**
     * Drops what setUp stored, as on a phone where the app has just been installed.
     */
    static void wipe(Application app) {
        for (String key : new String[] {"musicwidget_list_type_key", "musicwidget_list_other_type_key",
                "vivo_keyguard_widget_music", "musicwidgetmix_steep_style_data"}) {
            Settings.System.putString(app.getContentResolver(), key, null);
        }
        app.getSharedPreferences(TAP_PREFS, 0).edit().clear().commit();
    }

    /**
     * Waits for the restore, which the app applies on its thread pool and ends by marking the
     * tap support as transferred.
     */
    static void awaitRestored(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!app.getSharedPreferences(TAP_PREFS, 0).getBoolean("easy_transfer_end", false)
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("restore applied", app.getSharedPreferences(TAP_PREFS, 0).getBoolean("easy_transfer_end", false));
    }

    static String json(Object value) {
        return new Gson().toJson(value);
    }
}
