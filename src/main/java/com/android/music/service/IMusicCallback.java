/*
 * Binder interface for sending one optional Bundle result one way between processes. The receiving
 * side extends Stub: its constructor registers it under the descriptor string, and onTransact
 * unpacks transaction 1 and calls onResult. asInterface returns the local object when it lives in
 * the same process, otherwise it wraps the binder in a proxy whose onResult writes the descriptor
 * token, a presence flag and the bundle, then sends the call without waiting for a reply. Both
 * sides must use the same descriptor and parcel layout.
 */
package com.android.music.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMusicCallback extends IInterface {
    void onResult(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IMusicCallback {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface find this object
            // without going through a proxy.
            this.attachInterface(this, "com.android.bbkmusic.service.IMusicApiCallback");
        }

        public static IMusicCallback asInterface(IBinder obj) {
            // A null binder yields a null interface instead of a proxy around nothing.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.android.bbkmusic.service.IMusicApiCallback");
            if (iin != null && iin instanceof IMusicCallback) {
                return (IMusicCallback) iin;
            }
            return new MusicApiCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a request for the interface descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.android.bbkmusic.service.IMusicApiCallback");
                    return true;
                case 1:
                    // Rejects a parcel whose interface token does not match this descriptor.
                    data.enforceInterface("com.android.bbkmusic.service.IMusicApiCallback");
                    Bundle bundleResult;
                    // The proxy writes 1 before a bundle and 0 for null, so any nonzero flag means
                    // a bundle follows.
                    if (data.readInt() != 0) {
                        bundleResult = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundleResult = null;
                    }
                    this.onResult(bundleResult);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class MusicApiCallbackProxy implements IMusicCallback {
            public static IMusicCallback sDefaultImpl;
            private IBinder remote;

            MusicApiCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicApiCallback");
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // One-way call: it returns without waiting and has no reply parcel.
                    boolean _status = remote.transact(1, data, null, android.os.IBinder.FLAG_ONEWAY);
                    // If the transaction could not be delivered and a default implementation was
                    // set, the call goes to that instead.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onResult(bundle);
                        return;
                    }
                } finally {
                    // Returns the parcel to the pool even when writing or sending throws.
                    data.recycle();
                }
            }
        }

        public static IMusicCallback getDefaultImpl() {
            return MusicApiCallbackProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
