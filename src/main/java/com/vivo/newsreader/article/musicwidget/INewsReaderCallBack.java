/*
 * Defines a Binder interface that carries three callbacks across processes: a JSON string, a
 * status with an error code, and a progress value as a long. Stub is the receiving end: it unpacks
 * each incoming transaction and calls the matching abstract method. CallBackProxy is the sending
 * end: it packs the arguments into a parcel and sends them as a one-way transaction. asInterface
 * picks between the two. The proxy writes each method's arguments in the same order that
 * onTransact reads them back.
 */
package com.vivo.newsreader.article.musicwidget;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the reader's one-way callbacks: the article info as JSON, the reading state with
 * an error code, and the reading position.
 */
public interface INewsReaderCallBack extends IInterface {

    void onTextChanged(String dataJson) throws RemoteException;

    void onStateChanged(String status, int errorCode) throws RemoteException;

    void onTimeChanged(long progress) throws RemoteException;

    abstract class Stub extends Binder implements INewsReaderCallBack {
        /**
         * The proxy writes this string as the interface token, and every callback case in
         * onTransact checks it, so both processes must use the same value.
         */
        private static final String DESCRIPTOR = "com.vivo.newsreader.article.musicwidget.INewsReaderCallBack";
        /**
         * Both ends must agree on these codes: a peer with different numbers would land in the
         * wrong case or in the default branch.
         */
        static final int TRANSACTION_onTextChanged = 1;
        static final int TRANSACTION_onStateChanged = 2;
        static final int TRANSACTION_onTimeChanged = 3;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // asInterface in the same process returns it directly without any parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static INewsReaderCallBack asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // For a binder from another process no local interface is found, so the call falls
            // through and the binder is wrapped in a proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof INewsReaderCallBack))) {
                return ((INewsReaderCallBack) iin);
            }
            return new CallBackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the interface query with the descriptor, so a caller can check which
                    // interface this binder serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onTextChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onTextChanged(data.readString());
                    return true;
                }
                case TRANSACTION_onStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // The reads must follow the proxy's write order, a string then an int, or the
                    // values come out wrong.
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.onStateChanged(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onTimeChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onTimeChanged(data.readLong());
                    return true;
                }
                default: {
                    // Codes this interface does not define are handled by Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class CallBackProxy implements INewsReaderCallBack {
            private IBinder remote;

            CallBackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onTextChanged(String dataJson) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(dataJson);
                    // The call is one-way and has no reply parcel, so transact returns without
                    // waiting for the receiver and brings back no result.
                    remote.transact(Stub.TRANSACTION_onTextChanged, _data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws a RemoteException.
                    _data.recycle();
                }
            }

            @Override
            public void onStateChanged(String status, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(status);
                    _data.writeInt(errorCode);
                    remote.transact(Stub.TRANSACTION_onStateChanged, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onTimeChanged(long progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(progress);
                    remote.transact(Stub.TRANSACTION_onTimeChanged, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
