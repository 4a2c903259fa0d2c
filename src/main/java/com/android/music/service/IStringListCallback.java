/*
 * Binder interface for one-way event notifications that carry a type string and an optional
 * Bundle. The receiver extends Stub, whose constructor registers the descriptor and whose
 * onTransact reads transaction 1 and calls onEvent. asInterface returns the same-process object if
 * one is registered under the descriptor, otherwise it builds a proxy that writes the token, the
 * type, a presence flag and the bundle in that order and sends the call one way. Sender and
 * receiver must agree on this field order.
 */
package com.android.music.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStringListCallback extends IInterface {
    void onEvent(String type, Bundle result) throws RemoteException;

    abstract class Stub extends Binder implements IStringListCallback {
        public Stub() {
            // Registering under the descriptor lets asInterface return this object directly within
            // the same process.
            this.attachInterface(this, "com.android.bbkmusic.service.IMusicApiEventListener");
        }

        public static IStringListCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.android.bbkmusic.service.IMusicApiEventListener");
            if (iin != null && iin instanceof IStringListCallback) {
                return (IStringListCallback) iin;
            }
            return new MusicApiEventListenerProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.android.bbkmusic.service.IMusicApiEventListener");
                    return true;
                // Fields are read in the order the proxy wrote them: type string first, then the
                // bundle flag.
                case 1:
                    data.enforceInterface("com.android.bbkmusic.service.IMusicApiEventListener");
                    String _arg0 = data.readString();
                    Bundle _arg1;
                    // A nonzero flag means a bundle follows; the proxy writes 0 for a null bundle.
                    if (data.readInt() != 0) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onEvent(_arg0, _arg1);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class MusicApiEventListenerProxy implements IStringListCallback {
            public static IStringListCallback sDefaultImpl;
            private IBinder remote;

            MusicApiEventListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEvent(String type, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicApiEventListener");
                    data.writeString(type);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // One-way transaction, so the caller does not block on the receiver's handling
                    // of the event.
                    boolean status = remote.transact(1, data, null, android.os.IBinder.FLAG_ONEWAY);
                    // When delivery fails and a default implementation was set, the event is
                    // passed to it.
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onEvent(type, args);
                        return;
                    }
                } finally {
                    // The parcel is recycled in every case, including when transact throws.
                    data.recycle();
                }
            }
        }

        public static IStringListCallback getDefaultImpl() {
            return MusicApiEventListenerProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
