/*
 * Binder contract carrying the single one-way onResult call that answers RemoteApi.request. A
 * RemoteApiCallbackStub subclass receives the call locally, and asInterface wraps a binder from
 * another process in a CallbackProxy. A null result is sent as a 0 flag with no Bundle and arrives
 * as null.
 */
package com.remote.music.api.ipc.contract;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the player's one-way reply to RemoteApi.request.
 */
public interface RemoteApiCallback extends IInterface {

    void onResult(Bundle result) throws RemoteException;

    abstract class RemoteApiCallbackStub extends Binder implements RemoteApiCallback {
        private static final String DESCRIPTOR = "com.remote.music.api.ipc.contract.RemoteApiCallback";
        static final int TRANSACTION_onResult = 1;

        public RemoteApiCallbackStub() {
            // Registering under DESCRIPTOR lets asInterface return this object directly within the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out, a local binder gives the callback itself, and any other binder
         * gets a new CallbackProxy.
         */
        public static RemoteApiCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof RemoteApiCallback))) {
                return ((RemoteApiCallback) iin);
            }
            return new CallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    // A non-zero flag means a Bundle follows; zero stands for a null result.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Nothing goes into the reply, because the proxy sends with FLAG_ONEWAY.
                    this.onResult(_arg0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class CallbackProxy implements RemoteApiCallback {
            private IBinder remote;

            CallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((result != null)) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Returns without waiting for the receiver's onResult to run, so exceptions
                    // there are not seen here.
                    remote.transact(RemoteApiCallbackStub.TRANSACTION_onResult, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
