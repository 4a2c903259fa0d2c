/*
 * Carries backup results back to the client as a one-way Binder call. Proxy packs an optional
 * Bundle behind the interface token and sends it without waiting. Stub.onTransact unpacks the same
 * layout and calls the subclass's notifyResult. asInterface chooses between a local object and a
 * new Proxy for a given binder.
 */
package com.evmerel.cloud.backupsdk.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface BackupCallBackAidlToClient extends IInterface {

    public static abstract class Stub extends Binder implements BackupCallBackAidlToClient {
        private static final String DESCRIPTOR = "com.evmerel.cloud.backupsdk.aidls.BackupCallBackAidlToClient";

        /**
         * Returns null for a null binder, the local object when the binder reports a matching
         * local interface for DESCRIPTOR, and otherwise a Proxy that parcels each call.
         */
        public static BackupCallBackAidlToClient asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof BackupCallBackAidlToClient))) {
                return ((BackupCallBackAidlToClient) iin);
            }
            return new BackupCallBackAidlToClient.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case Stub.TRANSACTION_notifyResult: {
                    // Rejects parcels whose interface token differs from DESCRIPTOR, which Proxy
                    // writes first.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    // Mirrors Proxy.notifyResult: an int 0 means the Bundle was null, and any
                    // other value means the Bundle follows.
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.notifyResult(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements BackupCallBackAidlToClient {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void notifyResult(Bundle bun) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    // The token must precede the arguments because the receiving side checks it
                    // before reading anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writing 1 or 0 first lets the reader tell a null Bundle from one that
                    // follows.
                    if ((bun != null)) {
                        _data.writeInt(1);
                        bun.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, which is
                    // why no reply parcel is supplied.
                    mRemote.transact(Stub.TRANSACTION_notifyResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }
        }
    }

    void notifyResult(Bundle bun) throws RemoteException;

    /**
     * Stub's dispatch and Proxy's transact both use this code, so the two sides must agree on it.
     */
    static final int TRANSACTION_notifyResult = IBinder.FIRST_CALL_TRANSACTION + 0;
}
