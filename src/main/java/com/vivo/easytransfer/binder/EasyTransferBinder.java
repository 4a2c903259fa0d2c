/*
 * Serves a backup and restore interface over Binder by delegating to a DataBackupRestore
 * implementation. Each call except getInfo(-1) and cancel first runs initModule2, which checks the
 * calling package with PermissionChecker and instantiates, by reflection, the class named in the
 * service's meta-data. The call then runs onInit with a per-operation mode (0 getInfo, 1 setInfo,
 * 2 backup, 3 restore, 4 getData, 5 setData) and the matching operation. Results go back through
 * the stored progress callback or, for getData and setData, through an observer: -3 when loading
 * fails, -1 on error, -2 on cancel in the transfers, 0 on success. getData and setData move data
 * through a ParcelFileDescriptor as 4-byte length-prefixed chunks. The callback, cancelled and
 * dataBackupRestore fields are shared by every call on this binder.
 */
package com.vivo.easytransfer.binder;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.vivo.easytransfer.IEasyBackupRestore;
import com.vivo.easytransfer.IEasyBackupRestoreObserver;
import com.vivo.easytransfer.IEasyBackupRestoreProgressCallBack;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.easytransfer.chunk.ProgressCallBackWithEncrypt;
import com.vivo.easytransfer.service.EasyTransferService;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import vivo.util.VLog;

public class EasyTransferBinder extends IEasyBackupRestore.Stub {
    /**
     * Target of the most recent backup or restore call; both adapters below forward to it, so a
     * later call redirects the events of any async operation still running.
     */
    IEasyBackupRestoreProgressCallBack callback;
    EasyTransferService service = null;
    /**
     * Becomes true once a non-null service is set; setService never resets it to false.
     */
    private boolean serviceAttached = false;
    DataBackupRestore dataBackupRestore = null;
    private boolean initialized = false;
    /**
     * Shared between the cancel thread and the getData and setData loops, which both reset it to
     * false before they start.
     */
    public boolean cancelled = false;
    private static final String LOG_TAG = "EasyTransferBinder";
    private static final String TRANSFER_KEY_META = "easyshare_transfer_key";

    /**
     * 40 * 1024 = 40960 bytes: the buffer getData passes to onRead and the largest piece setData
     * hands to onWrite.
     */
    private final int BUFFER_SIZE = 1024 * 40;
    /**
     * Adapter given to DataBackupRestore; it skips a null callback and logs a RemoteException
     * instead of rethrowing it, so a dead client does not abort the operation in progress.
     */
    ProgressCallBack progressCallBack = new ProgressCallBack() {
        public void onProgress(long bytesCompleted, long bytesTotal) {
            try {
                if (callback != null) {
                    callback.onProgress(bytesCompleted, bytesTotal);
                }
            } catch (RemoteException e) {
                VLog.e(LOG_TAG, "error in callback.onProgress ", e);
            }
        }

        public void onFinish(int errCode) {
            try {
                if (callback != null) {
                    callback.onFinish(errCode);
                }
            } catch (RemoteException e) {
                VLog.e(LOG_TAG, "error in callback.onFinish ", e);
            }
        }

        public void onSetMaxProcess(long maxProcess) {
            try {
                if (callback != null) {
                    callback.onSetMaxProcess(maxProcess);
                }
            } catch (RemoteException e) {
                VLog.e(LOG_TAG, "error in callback.onSetMaxProcess ", e);
            }
        }
    };

    /**
     * Same forwarding as progressCallBack, typed for the encrypted backup and restore paths.
     */
    ProgressCallBackWithEncrypt progressCallBackWithEncrypt = new ProgressCallBackWithEncrypt() {
        public void onProgress(long bytesCompleted, long bytesTotal) {
            try {
                if (callback != null) {
                    callback.onProgress(bytesCompleted, bytesTotal);
                }
            } catch (RemoteException e) {
                VLog.e(LOG_TAG, "error in callback.onProgress ", e);
            }
        }

        public void onFinish(int errCode) {
            try {
                if (callback != null) {
                    callback.onFinish(errCode);
                }
            } catch (RemoteException e) {
                VLog.e(LOG_TAG, "error in callback.onFinish ", e);
            }
        }

        public void onSetMaxProcess(long maxProcess) {
            try {
                if (callback != null) {
                    callback.onSetMaxProcess(maxProcess);
                }
            } catch (RemoteException e) {
                VLog.e(LOG_TAG, "error in callback.onSetMaxProcess ", e);
            }
        }
    };

    public EasyTransferBinder() {
    }

    /**
     * Must be called before any interface method, since initModule2 and every operation
     * dereference service.
     */
    public void setService(EasyTransferService service) {
        this.service = service;
        if (null != this.service) {
            this.serviceAttached = true;
        }
    }

    /**
     * Only sets the shared cancelled flag, and only after the caller passes the permission check.
     * The getData and setData loops read this flag between chunks.
     */
    public void cancel() {
        VLog.i(LOG_TAG, "cancel: called");
        try {
            if (!this.isCallerPermitted()) {
                return;
            }
            // The flag is set on a separate thread, so cancel returns without waiting, and a
            // transfer loop may finish one more chunk before it sees the change.
            new Thread(new Runnable() {
                public void run() {
                    cancelled = true;
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getInfo(int keyId) {
        VLog.i(LOG_TAG, "getInfo: called");
        // Key -1 gets a fixed version string with no permission check and no module loading.
        if (-1 == keyId) {
            return "1.2.1.0";
        } else {
            String info = null;
            try {
                // Any other key loads the module and initializes it in mode 0; the result stays
                // null if loading or onInit fails or anything throws.
                this.initialized = this.initModule2();
                if (this.initialized && this.dataBackupRestore.onInit(this.service.getApplicationContext(), 0)) {
                    VLog.i(LOG_TAG, "getInfo: initSuccess");
                    info = this.dataBackupRestore.getInfo(keyId);
                }
            } catch (Exception e) {
                VLog.e(LOG_TAG, "getInfo error ", e);
            }

            return info;
        }
    }

    public boolean setInfo(int keyId, String infoValue) {
        VLog.i(LOG_TAG, "setInfo: called");
        boolean result = false;
        // initModule2 runs outside the try here, so a runtime exception raised inside it reaches
        // the binder instead of yielding false.
        this.initialized = this.initModule2();

        try {
            if (this.initialized && this.dataBackupRestore.onInit(this.service.getApplicationContext(), 1)) {
                VLog.i(LOG_TAG, "setInfo: initSuccess");
                result = this.dataBackupRestore.setInfo(keyId, infoValue);
            }
        } catch (Exception e) {
            VLog.e(LOG_TAG, "setInfo error ", e);
        }

        return result;
    }

    public boolean backup(IEasyBackupRestoreProgressCallBack callback) {
        VLog.d(LOG_TAG, "backup: ");
        // When loading or the permission check fails, the caller is told onFinish(-3) directly,
        // because progressCallBack only relays to the stored callback, which has not been replaced
        // yet.
        this.initialized = this.initModule2();
        if (!this.initialized) {
            if (callback != null) {
                try {
                    callback.onFinish(-3);
                } catch (RemoteException e) {
                    VLog.e(LOG_TAG, "error in backup callback.onFinish(-3); ", e);
                }
            }

            return false;
        } else {
            // Stored before the module runs so that progressCallBack reaches this caller.
            this.callback = callback;

            boolean result = false;
            try {
                // Synchronous: the binder thread blocks inside onBackup and returns its boolean;
                // an onInit failure or any exception reports -1 and returns false.
                if (this.dataBackupRestore != null && this.dataBackupRestore.onInit(this.service.getApplicationContext(), 2)) {
                    result = this.dataBackupRestore.onBackup(this.progressCallBack);
                } else {
                    this.progressCallBack.onFinish(-1);
                }
            } catch (Exception e) {
                VLog.e(LOG_TAG, "error in backup ", e);
                this.progressCallBack.onFinish(-1);
            }

            return result;
        }
    }

    public boolean restore(IEasyBackupRestoreProgressCallBack callback) {
        VLog.d(LOG_TAG, "restore: ");
        this.initialized = this.initModule2();
        if (!this.initialized) {
            if (callback != null) {
                try {
                    callback.onFinish(-3);
                } catch (RemoteException e) {
                    VLog.e(LOG_TAG, "error in restore -3 ", e);
                }
            }

            return false;
        } else {
            this.callback = callback;

            boolean result = false;
            try {
                // Same as backup but with onInit mode 3 and onRestore.
                if (this.dataBackupRestore != null && this.dataBackupRestore.onInit(this.service.getApplicationContext(), 3)) {
                    result = this.dataBackupRestore.onRestore(this.progressCallBack);
                } else {
                    this.progressCallBack.onFinish(-1);
                }
            } catch (Exception e) {
                VLog.e(LOG_TAG, "error in restore ", e);
                this.progressCallBack.onFinish(-1);
            }

            return result;
        }
    }

    public boolean backupAsync(IEasyBackupRestoreProgressCallBack callback) {
        VLog.d(LOG_TAG, "backupAsync: ");
        this.initialized = this.initModule2();
        if (!this.initialized) {
            if (callback != null) {
                try {
                    callback.onFinish(-3);
                } catch (RemoteException e) {
                    VLog.e(LOG_TAG, "error in backupAsync callback.onFinish(-3); ", e);
                }
            }

            return false;
        } else {
            // The work below runs on a new thread, and the method returns true as soon as that
            // thread starts; the outcome, including -1 for onInit failure or exceptions, reaches
            // the client only through the callback stored here.
            this.callback = callback;
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        if (dataBackupRestore != null && dataBackupRestore.onInit(service.getApplicationContext(), 2)) {
                            dataBackupRestore.onBackup(progressCallBack);
                        } else {
                            progressCallBack.onFinish(-1);
                        }
                    } catch (Exception e) {
                        VLog.e(LOG_TAG, "error in backupAsync ", e);
                        progressCallBack.onFinish(-1);
                    }

                }
            })).start();
            return true;
        }
    }

    public boolean backupAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callback, final int encryptType) {
        VLog.d(LOG_TAG, "backupAsyncWithEncrypt: ");
        this.initialized = this.initModule2();
        if (!this.initialized) {
            if (callback != null) {
                try {
                    callback.onFinish(-3);
                } catch (RemoteException e) {
                    VLog.e(LOG_TAG, "error in backupAsyncWithEncrypt callback.onFinish(-3) ", e);
                }
            }

            return false;
        } else {
            this.callback = callback;
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        if (dataBackupRestore != null && dataBackupRestore.onInit(service.getApplicationContext(), 2)) {
                            // encryptType is passed through unchanged, and events go through
                            // progressCallBackWithEncrypt, which forwards to the same callback
                            // field.
                            dataBackupRestore.onBackupWithEncrypt(progressCallBackWithEncrypt, encryptType);
                        } else {
                            progressCallBackWithEncrypt.onFinish(-1);
                        }
                    } catch (Exception e) {
                        VLog.e(LOG_TAG, "error in backupAsyncWithEncrypt ", e);
                        progressCallBackWithEncrypt.onFinish(-1);
                    }

                }
            })).start();
            return true;
        }
    }

    public boolean restoreAsync(IEasyBackupRestoreProgressCallBack callback) {
        VLog.d(LOG_TAG, "restoreAsync: ");
        this.initialized = this.initModule2();
        if (!this.initialized) {
            if (callback != null) {
                try {
                    callback.onFinish(-3);
                } catch (RemoteException e) {
                    VLog.e(LOG_TAG, "error in restoreAsync -3 ", e);
                }
            }

            return false;
        } else {
            this.callback = callback;
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        // Restore counterpart of backupAsync, with onInit mode 3, also run on its
                        // own thread.
                        if (dataBackupRestore != null && dataBackupRestore.onInit(service.getApplicationContext(), 3)) {
                            dataBackupRestore.onRestore(progressCallBack);
                        } else {
                            progressCallBack.onFinish(-1);
                        }
                    } catch (Exception e) {
                        VLog.e(LOG_TAG, "error in restoreAsync ", e);
                        progressCallBack.onFinish(-1);
                    }

                }
            })).start();
            return true;
        }
    }

    public boolean restoreAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callback, final int encryptType) {
        VLog.d(LOG_TAG, "restoreAsyncWithEncrypt: ");
        this.initialized = this.initModule2();
        if (!this.initialized) {
            if (callback != null) {
                try {
                    callback.onFinish(-3);
                } catch (RemoteException e) {
                    VLog.e(LOG_TAG, "error in restoreAsyncWithEncrypt -3 ", e);
                }
            }

            return false;
        } else {
            this.callback = callback;
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        if (dataBackupRestore != null && dataBackupRestore.onInit(service.getApplicationContext(), 3)) {
                            // Encrypted restore on its own thread; failures are reported as -1
                            // through the encrypt adapter.
                            dataBackupRestore.onRestoreWithEncrypt(progressCallBackWithEncrypt, encryptType);
                        } else {
                            progressCallBackWithEncrypt.onFinish(-1);
                        }
                    } catch (Exception e) {
                        VLog.e(LOG_TAG, "error in restoreAsyncWithEncrypt ", e);
                        progressCallBackWithEncrypt.onFinish(-1);
                    }

                }
            })).start();
            return true;
        }
    }

    public boolean getData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver observer) {
        VLog.d(LOG_TAG, "getData: ");
        this.initialized = this.initModule2();
        if (!this.initialized) {
            if (observer != null) {
                try {
                    observer.onFinish(-3);
                } catch (RemoteException e) {
                    VLog.e(LOG_TAG, "error in getData observer.onFinish(-3), ", e);
                }
            }

            return false;
        } else {
            // A cancel ends only the transfer it was meant for; each new transfer starts uncancelled.
            this.cancelled = false;
            boolean result = false;
            long totalLength = 0L;
            // Wrapping fd ties its lifetime to this stream; the finally block closes both.
            OutputStream outstream = new ParcelFileDescriptor.AutoCloseOutputStream(fd);

            try {
                // This early return still passes through the finally block, which closes the
                // module and the descriptor.
                if (this.dataBackupRestore == null || !this.dataBackupRestore.onInit(this.service.getApplicationContext(), 4)) {
                    try {
                        observer.onFinish(-1);
                    } catch (RemoteException e) {
                        VLog.e(LOG_TAG, "error in getData observer.onFinish(-1) ", e);
                    }
                    return result;
                }
                // Each chunk is written as a 4-byte big-endian length followed by the data; length 0 ends the stream
                byte[] buffer = new byte[BUFFER_SIZE];
                int readLength;
                // The loop ends when onRead returns -1 or cancel sets the flag. onProgress gets
                // the running total, so chunks of 40960 and 1000 bytes report 40960 and then
                // 41960.
                while (!this.cancelled && (readLength = this.dataBackupRestore.onRead(buffer)) != -1) {
                    outstream.write(this.intToBytes(readLength), 0, 4);
                    outstream.write(buffer, 0, readLength);
                    totalLength += (long) readLength;
                    observer.onProgress(totalLength);
                }

                // The zero terminator is also written after a cancel, so the reader ends at the
                // same marker in both cases.
                outstream.write(this.intToBytes(0), 0, 4);
                // The module and the observer both get -2 after a cancel and 0 after a normal end;
                // result is true in either case.
                if (this.cancelled) {
                    this.dataBackupRestore.onReadFinish(-2);
                    observer.onFinish(-2);
                } else {
                    this.dataBackupRestore.onReadFinish(0);
                    observer.onFinish(0);
                }

                result = true;
            } catch (Exception e) {
                // Any failure, including a write error or a RemoteException from the observer,
                // reports -1 to the module, then closes and drops it so the finally block does not
                // close it a second time.
                VLog.e(LOG_TAG, "error in getData ", e);

                try {
                    this.dataBackupRestore.onReadFinish(-1);
                    this.dataBackupRestore.onClose();
                    this.dataBackupRestore = null;
                    if (observer != null) {
                        observer.onFinish(-1);
                    }
                } catch (Exception finishError) {
                    VLog.e(LOG_TAG, "error in getData onReadFinish(-1) ", e);
                }
            } finally {
                try {
                    // dataBackupRestore is null after every getData, so the next call depends on
                    // initModule2 creating it again.
                    if (this.dataBackupRestore != null) {
                        this.dataBackupRestore.onClose();
                        this.dataBackupRestore = null;
                    }

                    // Flushing before close pushes any buffered bytes, including the terminator,
                    // to the descriptor.
                    outstream.flush();
                    outstream.close();
                    fd.close();
                } catch (Exception closeError) {
                    VLog.e(LOG_TAG, "error near getData() dataBackupRestore.onClose ", closeError);
                }

            }

            return result;
        }
    }

    public boolean setData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver observer) {
        VLog.d(LOG_TAG, "setData: ");
        this.initialized = this.initModule2();
        if (!this.initialized) {
            if (observer != null) {
                try {
                    observer.onFinish(-3);
                } catch (RemoteException e) {
                    VLog.e(LOG_TAG, "error in setData observer.onFinish(-3) ", e);
                }
            }

            return false;
        } else {
            // A cancel from an earlier transfer must not stop this one.
            this.cancelled = false;
            boolean result = false;
            InputStream fileStream = new ParcelFileDescriptor.AutoCloseInputStream(fd);
            long totalLength = 0L;
            int readLength;

            try {
                // Mode 5 is the write side; this early return still closes the module and the
                // stream in the finally block.
                if (this.dataBackupRestore == null || !this.dataBackupRestore.onInit(this.service.getApplicationContext(), 5)) {
                    try {
                        observer.onFinish(-1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                // Reads length-prefixed chunks until a zero length marks the end
                byte[] readLengthBuffer = new byte[4];
                byte[] buffer = new byte[BUFFER_SIZE];
                // Each pass reads one 4-byte header. A chunk larger than the buffer reaches
                // onWrite in pieces: a header of 100000 gives 40960, 40960 and 18080, with one
                // onProgress after the whole chunk.
                while (!this.cancelled) {
                    this.readFully(4, fileStream, readLengthBuffer);
                    readLength = this.bytesToInt(readLengthBuffer);
                    if (0 == readLength) {
                        break;
                    }

                    // A header with its top bit set decodes as negative and is rejected, which
                    // leads to the -1 path.
                    if (readLength < 0) {
                        throw new IOException("Invalid chunk length " + readLength);
                    }

                    int remaining = readLength;
                    while (remaining > 0) {
                        int partLength = Math.min(remaining, BUFFER_SIZE);
                        // readFully returns exactly partLength or throws, so remaining drops to
                        // exactly zero.
                        int rlength = this.readFully(partLength, fileStream, buffer);
                        this.dataBackupRestore.onWrite(buffer, 0, rlength);
                        totalLength += (long) rlength;
                        remaining -= rlength;
                    }
                    observer.onProgress(totalLength);
                }

                // A cancel is noticed only before the next header is read, so any chunks still in
                // the pipe stay unread.
                if (this.cancelled) {
                    this.dataBackupRestore.onWriteFinish(-2);
                    observer.onFinish(-2);
                } else {
                    this.dataBackupRestore.onWriteFinish(0);
                    observer.onFinish(0);
                }

                result = true;
            } catch (Exception e) {
                // Errors, including an EOFException when the stream ends before the zero header,
                // end with onWriteFinish(-1) and observer -1.
                VLog.e(LOG_TAG, "error in setData ", e);

                try {
                    this.dataBackupRestore.onWriteFinish(-1);
                    this.dataBackupRestore.onClose();
                    this.dataBackupRestore = null;
                    if (observer != null) {
                        observer.onFinish(-1);
                    }
                } catch (Exception finishError) {
                    VLog.e(LOG_TAG, "error in setData dataBackupRestore.onWriteFinish(-1) ", e);
                }
            } finally {
                try {
                    if (this.dataBackupRestore != null) {
                        this.dataBackupRestore.onClose();
                        this.dataBackupRestore = null;
                    }

                    // Closing the AutoCloseInputStream also closes fd.
                    fileStream.close();
                } catch (Exception closeError) {
                    VLog.e(LOG_TAG, "error in setData dataBackupRestore.onClose() ", closeError);
                }

            }

            return result;
        }
    }

    /**
     * Resolves the calling package from the Binder UID, runs the permission check on it, and only
     * then reads the service's "easyshare_transfer_key" meta-data to instantiate the named
     * DataBackupRestore class by reflection. Every public entry point except getInfo(-1) and
     * cancel calls this first. It returns false if the permission check fails; otherwise the
     * return value is whether dataBackupRestore is non-null afterwards, not whether a new
     * instance was created on this call.
     */
    private boolean initModule2() {
        VLog.i(LOG_TAG, "initModule: start");
        String className = null;
        boolean permissionCheck = true;

        try {
            // getCallingUid identifies the remote caller only on the binder thread handling the
            // call, which is why the async variants run this before they start their thread.
            int uid = Binder.getCallingUid();
            PackageManager pkgManager = this.service.getPackageManager();
            String packageName = pkgManager.getNameForUid(uid);
            if (!PermissionChecker.checkPermission(packageName, PermissionChecker.getCallerInfo(packageName, this.service.getApplicationContext()))) {
                permissionCheck = false;
                return false;
            }

            if (permissionCheck) {
                VLog.d(LOG_TAG, "initModule: permissionCheck OK");
                // Reads the meta-data of this service's own component to find the implementation
                // class.
                ServiceInfo obj = pkgManager.getServiceInfo(new ComponentName(this.service.getBaseContext(), this.service.getClass()), PackageManager.GET_META_DATA);
                if (obj != null && null != obj.metaData) {
                    className = obj.metaData.getString(TRANSFER_KEY_META);
                }

                VLog.d(LOG_TAG, "className " + className);
                if (null != className) {
                    // A successful lookup replaces any earlier instance; with no class name
                    // configured, an existing instance is kept and still counts as success.
                    this.dataBackupRestore = (DataBackupRestore) Class.forName(className).newInstance();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            VLog.e(LOG_TAG, "NameNotFoundException", e);
            return false;
        } catch (ClassNotFoundException e) {
            VLog.e(LOG_TAG, "ClassNotFoundException", e);
            return false;
        } catch (IllegalAccessException e) {
            VLog.e(LOG_TAG, "IllegalAccessException", e);
            return false;
        } catch (InstantiationException e) {
            VLog.e(LOG_TAG, "InstantiationException", e);
            return false;
        }

        VLog.i(LOG_TAG, "initModule() return " + (null != this.dataBackupRestore) + ",dataBackupRestore=" + this.dataBackupRestore);
        VLog.i(LOG_TAG, "initModule: end");
        return null != this.dataBackupRestore;
    }

    /**
     * Same check as initModule2 but without loading the module; cancel uses it because it never
     * calls initModule2.
     */
    private boolean isCallerPermitted() throws Exception {
        String packageName = this.service.getPackageManager().getNameForUid(Binder.getCallingUid());
        return PermissionChecker.checkPermission(packageName, PermissionChecker.getCallerInfo(packageName, this.service.getApplicationContext()));
    }

    /**
     * Loops because InputStream.read may return fewer bytes than requested; on success the result
     * equals length, and a length of 0 returns 0 without reading.
     */
    private int readFully(int length, InputStream in, byte[] b) throws IOException {
        int n;
        int count;
        for (n = 0; n < length; n += count) {
            count = in.read(b, n, length - n);
            if (count < 0) {
                // Stream ended before the announced chunk length was read
                throw new EOFException();
            }
        }

        return n;
    }

    /**
     * Big-endian encoding that bytesToInt reverses; for example 40960 becomes 00 00 A0 00.
     */
    private byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) (value >> 24 & 255);
        src[1] = (byte) (value >> 16 & 255);
        src[2] = (byte) (value >> 8 & 255);
        src[3] = (byte) (value & 255);
        return src;
    }

    private int bytesToInt(byte[] bytes) {
        // Each byte is masked to 0-255 before shifting so sign extension cannot spill into higher
        // bytes; the top byte sets the sign, so 80 00 00 00 decodes to Integer.MIN_VALUE.
        return bytes[3] & 255 | (bytes[2] & 255) << 8 | (bytes[1] & 255) << 16 | (bytes[0] & 255) << 24;
    }
}
