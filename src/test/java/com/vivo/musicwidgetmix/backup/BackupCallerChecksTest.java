/*
 * Builds each backup-facing service with Robolectric, takes the binder from onBind and calls it
 * through client helpers installed with chosen standing. The first test installs both clients as
 * unknown callers. It expects the cloud call to fail with a RemoteException naming the package,
 * and the transfer push to return -3. The second test lets an allowed transfer client push first
 * and then reinstalls it as an ordinary app. A later pull is still refused with -3, so passing the
 * check once grants nothing to later calls.
 */
package com.vivo.musicwidgetmix.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.evmerel.cloud.backupsdk.service.BackupService;
import com.vivo.easytransfer.IEasyBackupRestore;
import com.vivo.musicwidgetmix.easytransfer.BackupRestoreValueService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloudbackup.CloudBackupApp;
import standin.transfer.TransferApp;

/**
 * The two services admit only their own callers: the backup binder a caller whose signing
 * certificate SignatureVerifier lists, the transfer binder a caller PermissionChecker passes.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupCallerChecksTest {

    @Test
    public void callersTheChecksDoNotKnowAreRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // Installing the client package before binding gives the service a caller whose
        // certificate it then checks and rejects.
        CloudBackupApp.install(app);
        IBinder backupBinder = Robolectric.buildService(BackupService.class).create().get()
                .onBind(new Intent(app, BackupService.class));
        CloudBackupApp cloud = new CloudBackupApp(CloudBackupApp.overBinder(backupBinder),
                new File(app.getFilesDir(), "cloud"));
        // The refusal reaches the client as a RemoteException carrying the service's message, not
        // as an empty result.
        RemoteException refused = assertThrows(RemoteException.class, cloud::backup);
        assertEquals("onTransact: " + CloudBackupApp.PACKAGE + " signature is invalid!", refused.getMessage());

        // With false, the installed caller fails the permission check, as the -3 below shows.
        TransferApp.install(app, false);
        IEasyBackupRestore transferBinder = (IEasyBackupRestore) Robolectric
                .buildService(BackupRestoreValueService.class).create().get()
                .onBind(new Intent(app, BackupRestoreValueService.class));
        int code = new TransferApp(transferBinder).push("{}".getBytes(StandardCharsets.UTF_8), 64,
                new File(app.getFilesDir(), "stream"));
        // -3 is the code the transfer binder returns to a refused caller.
        assertEquals(-3, code);
    }

    @Test
    public void aTransferLetsNoLaterCallerPastTheCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IEasyBackupRestore transferBinder = (IEasyBackupRestore) Robolectric
                .buildService(BackupRestoreValueService.class).create().get()
                .onBind(new Intent(app, BackupRestoreValueService.class));
        // The binder exists before the client is installed, so the check is made on each call and
        // not at bind time.
        TransferApp.install(app, true);
        assertEquals(0, new TransferApp(transferBinder).push("{}".getBytes(StandardCharsets.UTF_8), 64,
                new File(app.getFilesDir(), "stream")));

        // The same app installed as an ordinary app gets none of the settings, even though the
        // restore before left the module in place.
        TransferApp.install(app, false);
        // The client turns the binder's -3 into an IOException, so the refusal is read from the
        // exception's message.
        IOException refused = assertThrows(IOException.class,
                () -> new TransferApp(transferBinder).pull(new File(app.getFilesDir(), "sent.stream")));
        assertEquals("getData finished with -3", refused.getMessage());
    }
}
