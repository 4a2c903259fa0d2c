/*
 * Defines the Binder contract through which a client drives the player. It covers an init call,
 * actions named by a string with Bundle parameters run either synchronously or with a one-way
 * callback, and registration of play-status and event listeners. asInterface hands out either the
 * local Stub or an ApiProxy that packs each call into a Parcel; onTransact unpacks the same layout
 * on the receiving side and calls the abstract methods. Both sides share the transaction codes and
 * the null-flag Bundle encoding in readBundle and writeBundle, so the order of writes in the proxy
 * must match the order of reads in onTransact.
 */
package com.ximalaya.ting.android.host.service.xmcontrolapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Client side of the player's control API: init (caller verification), synchronous and
 * asynchronous actions, and the play-status and event listeners.
 */
public interface IXmControlApi extends IInterface {

    Bundle init() throws RemoteException;

    Bundle execute(String action, Bundle params) throws RemoteException;

    void executeAsync(String action, Bundle params, IXmApiCallback callback) throws RemoteException;

    void registerPlayStatueChangeListener(IXmPlayStatusChangeCallBack callback) throws RemoteException;

    void unRegisterPlayStatuChangeListener(IXmPlayStatusChangeCallBack callback) throws RemoteException;

    void registerEventListener(List<String> events, IXmEventChangCallBack callback) throws RemoteException;

    void unregisterEventListener(List<String> events, IXmEventChangCallBack callback) throws RemoteException;

    abstract class Stub extends Binder implements IXmControlApi {
        private static final String DESCRIPTOR = "com.ximalaya.ting.android.host.service.xmcontrolapi.IXmControlApi";
        /**
         * Transaction codes one to seven. Proxy and stub must use the same number for each method,
         * and changing one breaks callers built against the other.
         */
        static final int TRANSACTION_init = 1;
        static final int TRANSACTION_execute = 2;
        static final int TRANSACTION_executeAsync = 3;
        static final int TRANSACTION_registerPlayStatueChangeListener = 4;
        static final int TRANSACTION_unRegisterPlayStatuChangeListener = 5;
        static final int TRANSACTION_registerEventListener = 6;
        static final int TRANSACTION_unregisterEventListener = 7;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In-process binders are returned as the object itself, remote ones are wrapped in
         * ApiProxy, and a null binder yields null.
         */
        public static IXmControlApi asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IXmControlApi))) {
                return ((IXmControlApi) iin);
            }
            return new ApiProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the flag written by writeBundle: 0 means null, and anything else means a Bundle
         * follows.
         */
        private static Bundle readBundle(Parcel parcel) {
            if ((0 != parcel.readInt())) {
                return Bundle.CREATOR.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes 1 and then the Bundle, or just 0 for null, so readBundle can tell the two apart.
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
                case TRANSACTION_init: {
                    data.enforceInterface(DESCRIPTOR);
                    // init takes no arguments. Its result Bundle is written after the no-exception
                    // marker, which the proxy's readException consumes first.
                    Bundle _result = this.init();
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE tells the Bundle it is being written as a
                    // return value.
                    writeBundle(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_execute: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    Bundle _arg1 = readBundle(data);
                    Bundle _result = this.execute(_arg0, _arg1);
                    reply.writeNoException();
                    writeBundle(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // executeAsync is one-way: nothing is written to reply, and the result reaches the
                // caller only through the callback binder.
                case TRANSACTION_executeAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    Bundle _arg1 = readBundle(data);
                    // The callback arrives as a binder and is turned back into an IXmApiCallback,
                    // which is a proxy when the caller is in another process.
                    IXmApiCallback _arg2 = IXmApiCallback.Stub.asInterface(data.readStrongBinder());
                    this.executeAsync(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_registerPlayStatueChangeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    this.registerPlayStatueChangeListener(IXmPlayStatusChangeCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unRegisterPlayStatuChangeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unRegisterPlayStatuChangeListener(IXmPlayStatusChangeCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerEventListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the event name list first and the callback binder second, the order
                    // callWithBinder writes them.
                    List<String> _arg0 = data.createStringArrayList();
                    this.registerEventListener(_arg0, IXmEventChangCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterEventListener: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _arg0 = data.createStringArrayList();
                    this.unregisterEventListener(_arg0, IXmEventChangCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling, which returns false
                    // for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class ApiProxy implements IXmControlApi {
            private IBinder remote;

            ApiProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends only the interface token and blocks until the reply arrives. readException
             * rethrows any exception the player reported before the result Bundle is read.
             */
            @Override
            public Bundle init() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
                    _reply.readException();
                    return readBundle(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the action and then params with its null flag, in the order onTransact reads
             * them. A null params or a null result travels as flag 0.
             */
            @Override
            public Bundle execute(String action, Bundle params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(action);
                    writeBundle(_data, params, 0);
                    remote.transact(Stub.TRANSACTION_execute, _data, _reply, 0);
                    _reply.readException();
                    return readBundle(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Because of FLAG_ONEWAY, this returns as soon as the transaction is queued, so no
             * reply parcel is obtained. A null callback is sent as a null binder.
             */
            @Override
            public void executeAsync(String action, Bundle params, IXmApiCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(action);
                    writeBundle(_data, params, 0);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_executeAsync, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Shared body of the four listener calls. It writes the token, then the event list
             * only when withEvents is true, then the callback binder, and makes a blocking
             * transact whose reply carries only the exception status. The play-status pair passes
             * withEvents false, so no list is written, and their stub cases read none.
             */
            private void callWithBinder(int code, List<String> events, boolean withEvents, IInterface callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (withEvents) {
                        _data.writeStringList(events);
                    }
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerPlayStatueChangeListener(IXmPlayStatusChangeCallBack callback) throws RemoteException {
                callWithBinder(Stub.TRANSACTION_registerPlayStatueChangeListener, null, false, callback);
            }

            @Override
            public void unRegisterPlayStatuChangeListener(IXmPlayStatusChangeCallBack callback) throws RemoteException {
                callWithBinder(Stub.TRANSACTION_unRegisterPlayStatuChangeListener, null, false, callback);
            }

            /**
             * When withEvents is true, a null events list is still written; the receiving side
             * reads it back through createStringArrayList, which yields null for it.
             */
            @Override
            public void registerEventListener(List<String> events, IXmEventChangCallBack callback) throws RemoteException {
                callWithBinder(Stub.TRANSACTION_registerEventListener, events, true, callback);
            }

            @Override
            public void unregisterEventListener(List<String> events, IXmEventChangCallBack callback) throws RemoteException {
                callWithBinder(Stub.TRANSACTION_unregisterEventListener, events, true, callback);
            }
        }
    }
}
