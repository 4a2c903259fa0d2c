package standin.cloudbackup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.evmerel.cloud.backupsdk.aidl.BackupAidlFromServer;
import com.evmerel.cloud.backupsdk.aidl.BackupCallBackAidlToClient;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the phone's cloud backup app: the client of the backup SDK's service
 * (executeBackup with a method-name Bundle, answers through notifyResult). A backup asks for the
 * app's modules, the first module's data summary and its data stream, and keeps the summary and the
 * data as files in its own folder (its "cloud"); a restore plays them back into the app. It is
 * installed as its own package, signed with its own certificate, and calls over the binder as that
 * package; the SDK's SignatureVerifier lists only the vendor's backup app's certificates, so over
 * the binder this stand-in is refused. The same client runs against any BackupAidlFromServer.
 */
public class CloudBackupApp {
    public static final String PACKAGE = "standin.cloudbackup";
    public static final int UID = 10201;
    private static final String SERVER_DESCRIPTOR = "com.evmerel.cloud.backupsdk.aidls.BackupAidlFromServer";
    private static final long REPLY_SECONDS = 10;

    private final BackupAidlFromServer server;
    private final File summaryFile;
    private final File dataFile;
    private final File attachmentsFile;

    public CloudBackupApp(BackupAidlFromServer server, File cloudDir) {
        this.server = server;
        cloudDir.mkdirs();
        summaryFile = new File(cloudDir, "summary.json");
        dataFile = new File(cloudDir, "data.bin");
        attachmentsFile = new File(cloudDir, "attachments.json");
    }

    /**
     * Puts this app's package, uid and own certificate into the package manager.
     */
    public static void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.uid = UID;
        info.signatures = new Signature[] {new Signature("3082" + "00ff".repeat(16))};
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setPackagesForUid(UID, PACKAGE);
    }

    /**
     * The service's binder as this app reaches it: each call is a transaction made with this app's
     * uid as the caller.
     */
    public static BackupAidlFromServer overBinder(final IBinder binder) {
        return new BackupAidlFromServer() {
            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void executeBackup(Bundle bun, BackupCallBackAidlToClient cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ownUid = Binder.getCallingUid();
                try {
                    data.writeInterfaceToken(SERVER_DESCRIPTOR);
                    data.writeInt(1);
                    bun.writeToParcel(data, 0);
                    data.writeStrongBinder(cb.asBinder());
                    // The calling uid is set by hand just for this call and restored after it. A
                    // real binder gets the calling uid from the kernel, and the caller cannot
                    // choose it.
                    org.robolectric.shadows.ShadowBinder.setCallingUid(UID);
                    binder.transact(TRANSACTION_executeBackup, data, reply, 0);
                } finally {
                    org.robolectric.shadows.ShadowBinder.setCallingUid(ownUid);
                    reply.recycle();
                    data.recycle();
                }
            }
        };
    }

    /**
     * Backs up the app's first module; returns the bytes the app handed over.
     */
    public byte[] backup() throws Exception {
        JSONObject config = readJson(call(request("getConfigWhenBackup", 0)));
        int moduleId = config.getJSONArray("mSubModuleList").getJSONObject(0).getInt("mModuleId");
        JSONObject summary = readJson(call(request("getDataSummaryWhenBackup", moduleId)));
        writeFile(summaryFile, summary.toString().getBytes(StandardCharsets.UTF_8));
        call(request("prepareBackup", moduleId));
        call(request("getAttachmentListWhenBackup", moduleId));
        Bundle stream = request("getStreamContentWhenBackup", moduleId);
        stream.putParcelable("bundleSourceFileDescriptor", ParcelFileDescriptor.open(dataFile,
                ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
                        | ParcelFileDescriptor.MODE_TRUNCATE));
        call(stream);
        return readFile(dataFile);
    }

    /**
     * Restores the last backup into the app; returns the app's restore result (1 done).
     */
    public int restore() throws Exception {
        int moduleId = new JSONObject(new String(readFile(summaryFile), StandardCharsets.UTF_8)).getInt("mModuleId");
        Bundle config = request("getSubModuleConfigWhenRestore", moduleId);
        config.putParcelable("bundleJsonDescriptor", readOnly(summaryFile));
        JSONObject restoreConfig = readJson(call(config));
        if (restoreConfig.getInt("mSupportCode") != 1) {
            throw new IOException("the app cannot take this backup: " + restoreConfig);
        }
        call(request("prepareRestore", moduleId));
        writeFile(attachmentsFile, "[]".getBytes(StandardCharsets.UTF_8));
        Bundle attachments = request("getNeedDownloadAttachmentWhenRestore", moduleId);
        attachments.putParcelable("bundleJsonDescriptor", readOnly(attachmentsFile));
        call(attachments);
        Bundle stream = request("restoreStreamContent", moduleId);
        stream.putParcelable("bundleJsonDescriptor", readOnly(dataFile));
        call(stream);
        return call(request("getRestoreResult", moduleId)).getInt("bundleBasicType");
    }

    private static Bundle request(String method, int moduleId) {
        Bundle bundle = new Bundle();
        bundle.putString("bundleMethodName", method);
        bundle.putInt("bundleModuleId", moduleId);
        return bundle;
    }

    private Bundle call(Bundle request) throws Exception {
        final BlockingQueue<Bundle> replies = new LinkedBlockingQueue<>();
        server.executeBackup(request, new BackupCallBackAidlToClient.Stub() {
            @Override
            public void notifyResult(Bundle bun) {
                replies.add(bun);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        });
        String method = request.getString("bundleMethodName");
        Bundle reply = replies.poll(REPLY_SECONDS, TimeUnit.SECONDS);
        if (reply == null) {
            throw new IOException(method + ": no answer");
        }
        if (reply.getInt("bundleCode", -1) != 0) {
            throw new IOException(method + ": " + reply.getInt("bundleCode") + " " + reply.getString("bundleMsg"));
        }
        return reply;
    }

    private static JSONObject readJson(Bundle reply) throws Exception {
        ParcelFileDescriptor fd = reply.getParcelable("bundleJsonDescriptor");
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static ParcelFileDescriptor readOnly(File file) throws IOException {
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static void writeFile(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static byte[] readFile(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return in.readAllBytes();
        }
    }
}
