/*
 * Receives a backup request over Binder. Stub registers itself under its descriptor and answers
 * interface queries with that string. For the executeBackup code, it unpacks an optional Bundle
 * and a callback binder, then hands both to the subclass's executeBackup.
 */
package com.evmerel.cloud.backupsdk.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface BackupAidlFromServer extends IInterface {

    public static abstract class Stub extends Binder implements BackupAidlFromServer {
        private static final String DESCRIPTOR = "com.evmerel.cloud.backupsdk.aidls.BackupAidlFromServer";

        public Stub() {
            // Binding the descriptor lets queryLocalInterface on this binder return this object to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_executeBackup: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    // A leading int flag tells whether a Bundle follows: 0 means null, and any
                    // other value means a Bundle was written next.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    BackupCallBackAidlToClient _arg1;
                    // A null binder yields a null callback here, so executeBackup can receive cb
                    // == null.
                    _arg1 = BackupCallBackAidlToClient.Stub.asInterface(data.readStrongBinder());
                    // Nothing is written to reply, so the caller gets no result back from this
                    // transaction.
                    this.executeBackup(_arg0, _arg1);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    void executeBackup(Bundle bun, BackupCallBackAidlToClient cb) throws RemoteException;

    static final int TRANSACTION_executeBackup = IBinder.FIRST_CALL_TRANSACTION + 0;
}
