/*
 * Binder contract of the transfer service, with the Stub side that dispatches incoming calls to
 * it. Codes start at FIRST_CALL_TRANSACTION and follow declaration order, from getInfo through
 * cancel. Progress and finish reports come back through the callback or observer binder passed in,
 * which the Stub turns into a local object or a proxy through that listener's own asInterface.
 * Boolean results are written into the reply as int 1 or 0. Every call except the descriptor query
 * begins with an interface-token check.
 */
package com.vivo.easytransfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * What the transfer service offers its client: keyed info, backup and restore (plain, async, with
 * an encryption type), the data stream out (getData) and in (setData), and cancel.
 */
public interface IEasyBackupRestore extends IInterface {

    String getInfo(int keyId) throws RemoteException;

    boolean setInfo(int keyId, String infoValue) throws RemoteException;

    boolean backup(IEasyBackupRestoreProgressCallBack callback) throws RemoteException;

    boolean restore(IEasyBackupRestoreProgressCallBack callback) throws RemoteException;

    boolean backupAsync(IEasyBackupRestoreProgressCallBack callback) throws RemoteException;

    boolean backupAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callback, int encryptType)
            throws RemoteException;

    boolean restoreAsync(IEasyBackupRestoreProgressCallBack callback) throws RemoteException;

    boolean restoreAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callback, int encryptType)
            throws RemoteException;

    boolean getData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver observer) throws RemoteException;

    boolean setData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver observer) throws RemoteException;

    void cancel() throws RemoteException;

    abstract class Stub extends Binder implements IEasyBackupRestore {
        private static final String DESCRIPTOR = "com.vivo.easytransfer.IEasyBackupRestore";
        /**
         * FIRST_CALL_TRANSACTION is 1, so getInfo is 1 and cancel is 11; a caller must send the
         * same numbers for the same methods.
         */
        static final int TRANSACTION_getInfo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_backup = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_restore = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_backupAsync = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_backupAsyncWithEncrypt = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_restoreAsync = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_restoreAsyncWithEncrypt = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getData = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setData = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 10;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this service object
            // within its own process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getInfo(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // keyId must be read before the string, because Parcel reads are sequential
                    // and follow the write order.
                    int keyId = data.readInt();
                    boolean result = setInfo(keyId, data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // These four calls share one layout, a single callback binder, so they share the
                // unpacking and differ only in which method runs.
                case TRANSACTION_backup:
                case TRANSACTION_restore:
                case TRANSACTION_backupAsync:
                case TRANSACTION_restoreAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    IEasyBackupRestoreProgressCallBack callback =
                            IEasyBackupRestoreProgressCallBack.Stub.asInterface(data.readStrongBinder());
                    boolean result;
                    if (code == TRANSACTION_backup) {
                        result = backup(callback);
                    } else if (code == TRANSACTION_restore) {
                        result = restore(callback);
                    } else if (code == TRANSACTION_backupAsync) {
                        result = backupAsync(callback);
                    } else {
                        // Only the four codes of this case reach the chain, so the final branch is
                        // reached for TRANSACTION_restoreAsync alone.
                        result = restoreAsync(callback);
                    }
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_backupAsyncWithEncrypt:
                case TRANSACTION_restoreAsyncWithEncrypt: {
                    data.enforceInterface(DESCRIPTOR);
                    IEasyBackupRestoreProgressCallBack callback =
                            IEasyBackupRestoreProgressCallBack.Stub.asInterface(data.readStrongBinder());
                    // The encryption type follows the callback binder in the Parcel, so it is read
                    // second.
                    int encryptType = data.readInt();
                    boolean result = code == TRANSACTION_backupAsyncWithEncrypt
                            ? backupAsyncWithEncrypt(callback, encryptType)
                            : restoreAsyncWithEncrypt(callback, encryptType);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getData:
                case TRANSACTION_setData: {
                    data.enforceInterface(DESCRIPTOR);
                    // A non-zero flag int comes before the descriptor; zero means the caller sent
                    // none, and the method then receives null.
                    ParcelFileDescriptor fd = data.readInt() != 0
                            ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    IEasyBackupRestoreObserver observer =
                            IEasyBackupRestoreObserver.Stub.asInterface(data.readStrongBinder());
                    // getData and setData take the same arguments, the descriptor and then the
                    // observer; the code decides which one runs.
                    boolean result = code == TRANSACTION_getData ? getData(fd, observer) : setData(fd, observer);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_cancel:
                    data.enforceInterface(DESCRIPTOR);
                    cancel();
                    reply.writeNoException();
                    // cancel returns nothing, so the reply carries only the no-exception header.
                    return true;
                default:
                    // Unknown codes go to Binder's own handler, which deals with the framework's
                    // reserved codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
