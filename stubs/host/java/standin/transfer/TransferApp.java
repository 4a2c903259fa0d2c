package standin.transfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.ParcelFileDescriptor;

import com.vivo.easytransfer.IEasyBackupRestore;
import com.vivo.easytransfer.IEasyBackupRestoreObserver;
import com.vivo.easytransfer.IEasyBackupRestoreProgressCallBack;

import org.robolectric.shadows.ShadowBinder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the phone-to-phone transfer app: the client of a module's transfer service. On the
 * old phone it pulls the module's data through getData, a stream of chunks each led by a 4-byte
 * big-endian length and ended by a zero length; on the new phone it pushes the data through setData
 * in chunks of its own size and then asks for the restore. Each call is made with this app's uid as
 * the caller. The service's PermissionChecker admits only apps that come with the system image; an
 * ordinary install of this stand-in is refused (finish code -3), and only a device set up with it as
 * a preinstalled app gets through.
 */
public class TransferApp {
    public static final String PACKAGE = "standin.transfer";
    /**
     * A fixed uid. On a device the package manager gives the real app its uid when it is
     * installed.
     */
    public static final int UID = 10202;
    private static final long FINISH_SECONDS = 10;

    private final IEasyBackupRestore service;

    /**
     * The service as this process holds it (the same process, so the binder is the service itself).
     */
    public TransferApp(IEasyBackupRestore service) {
        this.service = service;
    }

    /**
     * Puts this app's package and uid into the package manager, as a preinstalled system app or as
     * an ordinary install.
     */
    public static void install(Application app, boolean preinstalled) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.uid = UID;
        info.applicationInfo.flags = preinstalled ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setNameForUid(UID, PACKAGE);
        shadowOf(app.getPackageManager()).setPackagesForUid(UID, PACKAGE);
    }

    /**
     * Pulls the module's data into streamFile; returns the chunks as they came.
     */
    public List<byte[]> pull(File streamFile) throws Exception {
        Observer observer = new Observer();
        // As over a real binder, the service works on its own copy of the descriptor; this app
        // closes its own.
        boolean accepted;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(streamFile, ParcelFileDescriptor.MODE_WRITE_ONLY
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE)) {
            accepted = asCaller(() -> service.getData(fd, observer));
        }
        int code = observer.await();
        if (!accepted || code != 0) {
            throw new IOException("getData finished with " + code);
        }
        List<byte[]> chunks = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(streamFile))) {
            for (int length = in.readInt(); length != 0; length = in.readInt()) {
                byte[] chunk = new byte[length];
                in.readFully(chunk);
                chunks.add(chunk);
            }
        }
        return chunks;
    }

    /**
     * Pushes data to the module in chunks of chunkSize through streamFile, then has it restore;
     * returns the finish code of the push (0 done, -3 refused).
     */
    public int push(byte[] data, int chunkSize, File streamFile) throws Exception {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(streamFile))) {
            for (int off = 0; off < data.length; off += chunkSize) {
                int length = Math.min(chunkSize, data.length - off);
                out.writeInt(length);
                out.write(data, off, length);
            }
            out.writeInt(0);
        }
        Observer observer = new Observer();
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(streamFile, ParcelFileDescriptor.MODE_READ_ONLY)) {
            asCaller(() -> service.setData(fd, observer));
        }
        int code = observer.await();
        if (code != 0) {
            return code;
        }
        Progress progress = new Progress();
        asCaller(() -> service.restore(progress));
        return progress.await();
    }

    /**
     * Asks the service to stop the transfer under way.
     */
    public void cancel() throws Exception {
        asCaller(() -> {
            service.cancel();
            return true;
        });
    }

    /**
     * Joins chunks into the data they carry.
     */
    public static byte[] join(List<byte[]> chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk : chunks) {
            out.write(chunk, 0, chunk.length);
        }
        return out.toByteArray();
    }

    private interface Call {
        boolean run() throws Exception;
    }

    private static boolean asCaller(Call call) throws Exception {
        int ownUid = Binder.getCallingUid();
        ShadowBinder.setCallingUid(UID);
        try {
            return call.run();
        } finally {
            ShadowBinder.setCallingUid(ownUid);
        }
    }

    private static class Observer extends IEasyBackupRestoreObserver.Stub {
        private final CountDownLatch finished = new CountDownLatch(1);
        private volatile int code;

        @Override
        public void onProgress(long bytes) {
        }

        @Override
        public void onFinish(int code) {
            this.code = code;
            finished.countDown();
        }

        int await() throws InterruptedException {
            if (!finished.await(FINISH_SECONDS, TimeUnit.SECONDS)) {
                return Integer.MIN_VALUE;
            }
            return code;
        }
    }

    private static class Progress extends IEasyBackupRestoreProgressCallBack.Stub {
        private final CountDownLatch finished = new CountDownLatch(1);
        private volatile int code;

        @Override
        public void onProgress(long bytesCompleted, long bytesTotal) {
        }

        @Override
        public void onFinish(int errCode) {
            code = errCode;
            finished.countDown();
        }

        @Override
        public void onSetMaxProcess(long maxProcess) {
        }

        int await() throws InterruptedException {
            if (!finished.await(FINISH_SECONDS, TimeUnit.SECONDS)) {
                return Integer.MIN_VALUE;
            }
            return code;
        }
    }
}
