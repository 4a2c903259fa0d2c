/*
 * Binder contract for the player's remote API, with a Stub that unpacks incoming calls and an
 * ApiProxy that packs outgoing ones. Codes 1 to 4 map to subscribe, unsubscribe, request and
 * invoke, and each side writes and reads arguments in the same order. Listener and callback
 * objects travel as binders and are turned back into ApiEventListener or RemoteApiCallback through
 * their own asInterface, so the service can call back into the client. request is one-way and its
 * answer arrives later through RemoteApiCallback.onResult; the other three block until a Bundle
 * reply comes back.
 */
package com.remote.music.api.ipc.contract;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Client side of the player's remote API: subscribe/unsubscribe an event listener, request a
 * command whose result comes back through a RemoteApiCallback, and invoke a command synchronously.
 */
public interface RemoteApi extends IInterface {

    Bundle subscribe(ApiEventListener listener) throws RemoteException;

    Bundle unsubscribe(ApiEventListener listener) throws RemoteException;

    void request(String cmd, String token, Bundle data, RemoteApiCallback callback) throws RemoteException;

    Bundle invoke(String cmd, Bundle params) throws RemoteException;

    abstract class RemoteApiStub extends Binder implements RemoteApi {
        private static final String DESCRIPTOR = "com.remote.music.api.ipc.contract.RemoteApi";
        static final int TRANSACTION_subscribe = 1;
        static final int TRANSACTION_unsubscribe = 2;
        static final int TRANSACTION_request = 3;
        static final int TRANSACTION_invoke = 4;

        public RemoteApiStub() {
            // Registering under DESCRIPTOR lets asInterface hand back this object itself to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when it lives in this process;
         * otherwise it wraps the binder in a new ApiProxy.
         */
        public static RemoteApi asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof RemoteApi))) {
                return ((RemoteApi) iin);
            }
            return new ApiProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the nullable-Bundle layout that writeBundle produces: an int presence flag, then
         * the Bundle only when the flag is non-zero.
         */
        private static Bundle readBundle(Parcel parcel) {
            if ((0 != parcel.readInt())) {
                return Bundle.CREATOR.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes 1 and then the Bundle, or 0 alone for null, so that readBundle on the other side
         * can tell a null Bundle from an empty one.
         */
        private static void writeBundle(Parcel parcel, Bundle bundle, int flags) {
            if ((bundle != null)) {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_subscribe: {
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a binder; asInterface gives a proxy when it belongs
                    // to another process, or null when the client sent null.
                    ApiEventListener _arg0 = ApiEventListener.ApiEventListenerStub.asInterface(data.readStrongBinder());
                    Bundle _result = this.subscribe(_arg0);
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as a return value while it is
                    // written into the reply.
                    writeBundle(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_unsubscribe: {
                    data.enforceInterface(DESCRIPTOR);
                    ApiEventListener _arg0 = ApiEventListener.ApiEventListenerStub.asInterface(data.readStrongBinder());
                    Bundle _result = this.unsubscribe(_arg0);
                    reply.writeNoException();
                    writeBundle(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_request: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the proxy's write order: cmd, token, the flagged
                    // Bundle, then the callback binder.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    Bundle _arg2 = readBundle(data);
                    RemoteApiCallback _arg3 = RemoteApiCallback.RemoteApiCallbackStub.asInterface(data.readStrongBinder());
                    // The reply stays empty because request arrives one-way; any result has to go
                    // to _arg3 instead.
                    this.request(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_invoke: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    Bundle _arg1 = readBundle(data);
                    Bundle _result = this.invoke(_arg0, _arg1);
                    reply.writeNoException();
                    writeBundle(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class ApiProxy implements RemoteApi {
            private IBinder remote;

            ApiProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Shared by subscribe and unsubscribe, which differ only in the transaction code. It
             * blocks until the service replies, rethrows any exception the service reported, and
             * returns the Bundle the service wrote, or null.
             */
            private Bundle callListener(int code, ApiEventListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the stub's asInterface turns
                    // back into null.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    remote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return readBundle(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle subscribe(ApiEventListener listener) throws RemoteException {
                return callListener(RemoteApiStub.TRANSACTION_subscribe, listener);
            }

            @Override
            public Bundle unsubscribe(ApiEventListener listener) throws RemoteException {
                return callListener(RemoteApiStub.TRANSACTION_unsubscribe, listener);
            }

            @Override
            public void request(String cmd, String token, Bundle data, RemoteApiCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(cmd);
                    _data.writeString(token);
                    writeBundle(_data, data, 0);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // FLAG_ONEWAY with a null reply means this returns without waiting, and an
                    // exception inside the service's request never reaches this caller.
                    remote.transact(RemoteApiStub.TRANSACTION_request, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public Bundle invoke(String cmd, Bundle params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(cmd);
                    writeBundle(_data, params, 0);
                    remote.transact(RemoteApiStub.TRANSACTION_invoke, _data, _reply, 0);
                    _reply.readException();
                    // The result Bundle can only be read after readException, because the reply
                    // starts with the exception header.
                    return readBundle(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
