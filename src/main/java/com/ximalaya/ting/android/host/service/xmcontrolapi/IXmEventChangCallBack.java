/*
 * Delivers named player events, each with an optional Bundle of extras, to a listener registered
 * through IXmControlApi.registerEventListener. EventProxy writes the token, the event name, a
 * presence flag and the extras, and sends them one-way. The Stub's onTransact reads them back in
 * the same order and calls onEvnet. asInterface chooses the local Stub or an EventProxy, depending
 * on whether the binder is in this process.
 */
package com.ximalaya.ting.android.host.service.xmcontrolapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the player's event listener; the method name is spelled as the player's
 * interface spells it.
 */
public interface IXmEventChangCallBack extends IInterface {

    void onEvnet(String event, Bundle extra) throws RemoteException;

    abstract class Stub extends Binder implements IXmEventChangCallBack {
        private static final String DESCRIPTOR = "com.ximalaya.ting.android.host.service.xmcontrolapi.IXmEventChangCallBack";
        /**
         * Transaction code of the only method; proxy and stub must agree on it.
         */
        static final int TRANSACTION_onEvnet = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and an in-process binder is used directly without parceling.
         */
        public static IXmEventChangCallBack asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IXmEventChangCallBack))) {
                return ((IXmEventChangCallBack) iin);
            }
            return new EventProxy(obj);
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
                case TRANSACTION_onEvnet: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    Bundle _arg1;
                    // Flag 0 stands for null extras; otherwise the Bundle follows the event name.
                    if ((0 != data.readInt())) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onEvnet(_arg0, _arg1);
                    // No reply is written, since the proxy sends with FLAG_ONEWAY and passes no
                    // reply parcel.
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class EventProxy implements IXmEventChangCallBack {
            private IBinder remote;

            EventProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEvnet(String event, Bundle extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(event);
                    if ((extra != null)) {
                        _data.writeInt(1);
                        extra.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the listener, so a
                    // slow listener cannot hold up the sender. Exceptions thrown inside the
                    // listener are not reported back.
                    remote.transact(Stub.TRANSACTION_onEvnet, _data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled parcel is returned even when transact
                    // throws.
                    _data.recycle();
                }
            }
        }
    }
}
