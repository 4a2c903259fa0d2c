/*
 * Carries one result Bundle from the player back to the caller of an asynchronous action over
 * Binder. The Stub is the receiving object. The sending proxy writes the interface token, a
 * presence flag and the Bundle, and onTransact reads them back in that order and passes the Bundle
 * to onReturn. asInterface chooses between the local object and a CallbackProxy for a remote
 * binder. Calls are one-way, so the sender never waits and never gets a reply.
 */
package com.ximalaya.ting.android.host.service.xmcontrolapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the player's one-way reply to IXmControlApi.executeAsync.
 */
public interface IXmApiCallback extends IInterface {

    void onReturn(Bundle result) throws RemoteException;

    abstract class Stub extends Binder implements IXmApiCallback {
        private static final String DESCRIPTOR = "com.ximalaya.ting.android.host.service.xmcontrolapi.IXmApiCallback";
        /**
         * Transaction code shared by CallbackProxy.onReturn and onTransact; both sides must use
         * the same number.
         */
        static final int TRANSACTION_onReturn = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder lives in this process, so nothing is parceled;
         * otherwise wraps it in a proxy. A null binder gives null.
         */
        public static IXmApiCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IXmApiCallback))) {
                return ((IXmApiCallback) iin);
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
                case TRANSACTION_onReturn: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    // A zero flag means the sender passed a null Bundle; a nonzero flag means a
                    // Bundle follows.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onReturn(_arg0);
                    // No reply is written, matching the one-way send.
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class CallbackProxy implements IXmApiCallback {
            private IBinder remote;

            CallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onReturn(Bundle result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((result != null)) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_onReturn, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
