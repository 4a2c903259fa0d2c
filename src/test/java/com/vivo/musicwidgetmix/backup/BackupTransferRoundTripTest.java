/*
 * Moves the app's settings out and back in through the EasyTransferBinder of
 * BackupRestoreValueService, with TransferApp acting as the other phone. pull runs getData and
 * gathers the chunks, and push sends bytes to setData in chunks. The first test cancels before
 * pulling to show that a cancel does not carry over, and checks the fields of the sent JSON. It
 * then wipes the settings, pushes the same bytes into a newly bound service and waits for the
 * restore. The second test pushes JSON cut off mid-value and watches the default
 * uncaught-exception handler to check that no thread dies on it.
 */
package com.vivo.musicwidgetmix.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.vivo.easytransfer.binder.EasyTransferBinder;
import com.vivo.musicwidgetmix.AppRunner;
import com.vivo.musicwidgetmix.TestApp;
import com.vivo.musicwidgetmix.easytransfer.BackupRestoreValueService;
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
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.audio.AudioManagerStandIn;
import standin.audio.VisualizerStandIn;
import standin.widget.AppWidgetManagerStandIn;
import standin.transfer.TransferApp;

/**
 * Phone-to-phone transfer through EasyTransferBinder: getData streams the app's settings out in
 * length-prefixed chunks, setData takes them in chunks on a fresh app, and the restore writes them.
 */
@RunWith(AppRunner.class)
@Config(shadows = {VisualizerStandIn.class, AudioManagerStandIn.class, AppWidgetManagerStandIn.class})
public class BackupTransferRoundTripTest {

    // Each call creates a new service instance and returns its binder, cast to EasyTransferBinder
    // so that the test can read its cancelled field.
    private static EasyTransferBinder bind(Application app) {
        return (EasyTransferBinder) Robolectric.buildService(BackupRestoreValueService.class).create().get()
                .onBind(new Intent(app, BackupRestoreValueService.class));
    }

    @Test
    public void transferComesBackIntoAFreshApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackupSettings.setUp(app);
        // With true, the installed transfer client passes the permission check.
        TransferApp.install(app, true);
        EasyTransferBinder sender = bind(app);
        TransferApp transfer = new TransferApp(sender);

        // A cancel stops only the transfer under way; the next getData sends everything.
        transfer.cancel();
        // cancelled is set asynchronously, so the pull starts only after the cancel has been
        // handled.
        TestApp.waitFor("the cancel", () -> sender.cancelled);
        List<byte[]> chunks = transfer.pull(new File(app.getFilesDir(), "sent.stream"));
        // All the settings arrive in a single chunk.
        assertEquals(1, chunks.size());
        // join concatenates the chunk payloads in order, giving back the JSON bytes.
        byte[] data = TransferApp.join(chunks);
        JSONObject sent = new JSONObject(new String(data, StandardCharsets.UTF_8));
        assertEquals(BackupSettings.json(BackupSettings.FAVOURITES), sent.getString("musicwidget_list_type_key"));
        assertEquals(BackupSettings.json(BackupSettings.OTHERS), sent.getString("musicwidget_list_other_type_key"));
        assertEquals("0", sent.getString("music_lock_screen_switch"));
        assertEquals(BackupSettings.json(BackupSettings.style()), sent.getString("easy_transfer_setting_style"));
        assertEquals("1", sent.getString("easy_transfer_support_music_tap"));

        BackupSettings.wipe(app);
        assertTrue(AppListUtils.getFavoriteList(app).isEmpty());
        assertFalse(AppUtils.isKeyguardWidgetMusicOff(app));
        // A newly bound service acts as the receiving phone, 64-byte chunks spread the payload
        // over several setData calls, and 0 is the success code.
        assertEquals(0, new TransferApp(bind(app)).push(data, 64, new File(app.getFilesDir(), "received.stream")));
        BackupSettings.awaitRestored(app);
        assertEquals(BackupSettings.FAVOURITES, AppListUtils.getFavoriteList(app));
        assertEquals(BackupSettings.OTHERS, AppListUtils.loadList(app, "musicwidget_list_other_type_key"));
        assertTrue(AppUtils.isKeyguardWidgetMusicOff(app));
        assertEquals(BackupSettings.json(BackupSettings.style()),
                BackupSettings.json(DeviceSettingsUtils.getSettingsStyleData(app)));
        assertTrue(app.getSharedPreferences(BackupSettings.TAP_PREFS, 0).getBoolean("easy_transfer_is_support", false));
    }

    @Test
    public void aTruncatedTransferLeavesTheAppRunning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TransferApp.install(app, true);
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of reaching the previous
        // handler, so a crash in the app's restore task ends up in the list.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The transfer broke off in the middle of the first setting.
            byte[] truncated = "{\"musicwidget_list_type_key\":\"[\\\"6\\\",".getBytes(StandardCharsets.UTF_8);
            // push still returns 0, because the bytes are received in full and any failure can
            // only come when the app parses them.
            assertEquals(0, new TransferApp(bind(app)).push(truncated, 64, new File(app.getFilesDir(), "received.stream")));
            TestApp.settle(Duration.ofMillis(500));
            // A task that throws reaches the handler only as its pool thread ends.
            Thread.sleep(300);
        } finally {
            // The previous handler is put back even when an assertion fails, so later tests keep
            // normal crash handling.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing against an empty list makes a failure print the collected throwables.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }
}
