/*
 * Round-trips the app's settings through the cloud backup SDK without a real binder.
 * behindTheBinder wraps a BackupServiceImpl so that executeBackup goes straight to onResult, as it
 * would after the binder's caller check. The first test seeds settings through BackupSettings,
 * backs them up and checks the JSON fields. It then wipes the settings, restores them into a new
 * handler and waits for the asynchronous restore. Finally it raises the resolve version in the
 * stored summary and expects the restore to be refused. The second test gives onResult a callback
 * whose every notifyResult throws DeadObjectException, and counts the answers.
 */
package com.vivo.musicwidgetmix.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.evmerel.cloud.backupsdk.BackupManager;
import com.evmerel.cloud.backupsdk.aidl.BackupAidlFromServer;
import com.evmerel.cloud.backupsdk.aidl.BackupCallBackAidlToClient;
import com.evmerel.cloud.backupsdk.binder.BackupServiceImpl;
import com.evmerel.cloud.backupsdk.service.BackupService;
import com.vivo.musicwidgetmix.AppRunner;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.TestApp;
import com.vivo.musicwidgetmix.utils.AppListUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import standin.audio.AudioManagerStandIn;
import standin.audio.VisualizerStandIn;
import standin.widget.AppWidgetManagerStandIn;
import standin.cloudbackup.CloudBackupApp;

/**
 * Cloud backup through the SDK's BackupServiceImpl: the app's settings go out as JSON and a restore
 * writes them into a fresh app.
 */
@RunWith(AppRunner.class)
@Config(shadows = {VisualizerStandIn.class, AudioManagerStandIn.class, AppWidgetManagerStandIn.class})
public class BackupCloudRoundTripTest {

    /**
     * The service side a caller reaches once the binder has let it through.
     */
    private static BackupAidlFromServer behindTheBinder(final BackupServiceImpl impl) {
        // The object is handed directly to CloudBackupApp, so asBinder returns null, and
        // executeBackup calls onResult with no caller check.
        return new BackupAidlFromServer() {
            @Override
            public IBinder asBinder() {
                return null;
            }

            @Override
            public void executeBackup(Bundle bun, BackupCallBackAidlToClient cb) {
                impl.onResult(bun, cb);
            }
        };
    }

    @Test
    public void backupComesBackIntoAFreshApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackupSettings.setUp(app);
        Robolectric.buildService(BackupService.class).create();
        // MainApplication.onCreate has handed the app's handler to the SDK.
        assertTrue(BackupManager.getInstance().getBackupData() instanceof BackupHandlerImpl);
        File cloudDir = new File(app.getFilesDir(), "cloud");
        // cloudDir holds the backup the client writes and later reads back, including the
        // summary.json edited further down.
        CloudBackupApp cloud = new CloudBackupApp(behindTheBinder(new BackupServiceImpl()), cloudDir);

        // The backup is one JSON object whose list and style values are Gson strings, hence the
        // comparisons against BackupSettings.json.
        JSONObject backup = new JSONObject(new String(cloud.backup(), StandardCharsets.UTF_8));
        assertEquals(BackupSettings.json(BackupSettings.FAVOURITES), backup.getString("musicwidget_list_type_key"));
        assertEquals(BackupSettings.json(BackupSettings.OTHERS), backup.getString("musicwidget_list_other_type_key"));
        // The lock-screen switch travels as the string "0", matching setKeyguardWidgetMusic(app,
        // 0) in setUp.
        assertEquals("0", backup.getString("music_lock_screen_switch"));
        assertEquals(BackupSettings.json(BackupSettings.style()), backup.getString("easy_transfer_setting_style"));
        assertEquals("1", backup.getString("easy_transfer_support_music_tap"));

        BackupSettings.wipe(app);
        assertTrue(AppListUtils.getFavoriteList(app).isEmpty());
        assertFalse(AppUtils.isKeyguardWidgetMusicOff(app));
        // Registers a new BackupHandlerImpl so that the restore goes to a handler holding no state
        // from the backup.
        BackupManager.getInstance().setBackupData(new BackupHandlerImpl(app));
        // The settings are applied on the app's thread pool after restore returns, so
        // awaitRestored must come before any setting is read.
        assertEquals(1, cloud.restore());
        BackupSettings.awaitRestored(app);
        assertEquals(BackupSettings.FAVOURITES, AppListUtils.getFavoriteList(app));
        assertEquals(BackupSettings.OTHERS, AppListUtils.loadList(app, "musicwidget_list_other_type_key"));
        assertTrue(AppUtils.isKeyguardWidgetMusicOff(app));
        assertEquals(BackupSettings.json(BackupSettings.style()),
                BackupSettings.json(DeviceSettingsUtils.getSettingsStyleData(app)));
        assertTrue(app.getSharedPreferences(BackupSettings.TAP_PREFS, 0).getBoolean("easy_transfer_is_support", false));

        // A backup made by a newer data version (resolve version above this app's 1000) is not
        // taken.
        File summary = new File(cloudDir, "summary.json");
        JSONObject newer = new JSONObject(new String(Files.readAllBytes(summary.toPath()), StandardCharsets.UTF_8));
        // 1001 is one above the app's resolve version of 1000.
        newer.getJSONObject("mDataCompatInfo").put("mResolveVersion", 1001);
        Files.write(summary.toPath(), newer.toString().getBytes(StandardCharsets.UTF_8));
        BackupSettings.wipe(app);
        // The refusal comes back as an IOException whose message carries the support code -1008.
        IOException refused = assertThrows(IOException.class, cloud::restore);
        assertTrue(refused.getMessage(), refused.getMessage().contains("\"mSupportCode\":-1008"));
        // easy_transfer_end stays false after the wipe, which shows that no restore ran to its
        // end.
        assertFalse(app.getSharedPreferences(BackupSettings.TAP_PREFS, 0).getBoolean("easy_transfer_end", false));
    }

    @Test
    public void aClientThatDiedIsToldOfTheFailureOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final AtomicInteger answers = new AtomicInteger();
        Bundle prepare = new Bundle();
        prepare.putString("bundleMethodName", "prepareBackup");
        // The module id is parsed from the app's string resource, so the request addresses this
        // app's module.
        prepare.putInt("bundleModuleId", Integer.parseInt(app.getString(R.string.back_up_module_id)));
        // The cloud backup app's process has died: every answer sent to it fails.
        new BackupServiceImpl().onResult(prepare, new BackupCallBackAidlToClient.Stub() {
            @Override
            public void notifyResult(Bundle bun) throws DeadObjectException {
                // The answer is counted before the exception is thrown, so failed deliveries are
                // counted too.
                answers.incrementAndGet();
                throw new DeadObjectException();
            }

            @Override
            public IBinder asBinder() {
                // Returning itself makes this a local binder, so notifyResult runs in this process
                // and its exception reaches onResult directly.
                return this;
            }
        });
        // The result, then one error notice, and no more.
        TestApp.waitFor("the answers", () -> answers.get() >= 2);
        // Half a second after the count reaches two gives any further, unwanted answer time to
        // arrive before the exact count is checked.
        Thread.sleep(500);
        assertEquals(2, answers.get());
    }
}
