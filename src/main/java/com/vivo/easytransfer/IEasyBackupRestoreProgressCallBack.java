/*
 * Binder contract for the backup and restore progress listener, with codes from
 * FIRST_CALL_TRANSACTION onward for onProgress, onFinish and onSetMaxProcess, in that order. The
 * Stub unpacks calls for a local listener, and asInterface returns that local object or a Proxy
 * for a binder in another process. Each proxy call is synchronous: it sends its arguments, waits
 * for the reply, rethrows any exception the listener reported, and recycles both Parcels in
 * finally.
 */
package com.vivo.easytransfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The transfer client's listener for backup and restore: progress, the total to expect, then a
 * finish code (0 done, -1 failed, -3 refused or no module).
 */
public interface IEasyBackupRestoreProgressCallBack extends IInterface {

    void onProgress(long bytesCompleted, long bytesTotal) throws RemoteException;

    void onFinish(int errCode) throws RemoteException;

    void onSetMaxProcess(long maxProcess) throws RemoteException;

    abstract class Stub extends Binder implements IEasyBackupRestoreProgressCallBack {
        private static final String DESCRIPTOR = "com.vivo.easytransfer.IEasyBackupRestoreProgressCallBack";
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFinish = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onSetMaxProcess = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface return this listener directly within
            // its own process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the client lives in this process, else a proxy to it.
         */
        public static IEasyBackupRestoreProgressCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // instanceof is false for null, so a missing or foreign local interface both lead to a
            // new Proxy.
            if (iin instanceof IEasyBackupRestoreProgressCallBack) {
                return (IEasyBackupRestoreProgressCallBack) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    // The two longs are read in the proxy's write order, completed and then total;
                    // swapping the reads would swap the values.
                    long completed = data.readLong();
                    onProgress(completed, data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFinish:
                    data.enforceInterface(DESCRIPTOR);
                    // The finish code arrives as an int, matching the proxy's writeInt.
                    onFinish(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onSetMaxProcess:
                    data.enforceInterface(DESCRIPTOR);
                    // The expected total arrives as a single long.
                    onSetMaxProcess(data.readLong());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Stands for a listener in another process; each call waits for the listener's reply.
         */
        private static class Proxy implements IEasyBackupRestoreProgressCallBack {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onProgress(long bytesCompleted, long bytesTotal) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // completed is written before total, and the stub's reads depend on that
                    // order.
                    data.writeLong(bytesCompleted);
                    data.writeLong(bytesTotal);
                    remote.transact(TRANSACTION_onProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFinish(int errCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errCode);
                    // Synchronous, so the sender waits until the listener's onFinish returns.
                    remote.transact(TRANSACTION_onFinish, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSetMaxProcess(long maxProcess) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(maxProcess);
                    // Blocks until the listener has handled the new maximum, and any exception it
                    // reported is rethrown by the next line.
                    remote.transact(TRANSACTION_onSetMaxProcess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
