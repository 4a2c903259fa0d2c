/*
 * Defines a binder contract of four remote calls, with both ends of it. The serving process
 * subclasses Stub and receives calls in onTransact, which unpacks each Parcel and calls the
 * matching abstract method. Callers get an IKGMapApi from asInterface: the Stub itself when it
 * lives in the same process, otherwise an ApiProxy that packs the arguments and calls transact.
 * Both sides must agree on DESCRIPTOR, the transaction codes and the order of fields in each
 * Parcel. execute and the two listener calls wait for a Bundle reply, while executeAsync is
 * one-way and answers through the IKGMapApiCallback it carries. A static default implementation,
 * set at most once, answers when transact returns false.
 */
package com.zaltatro.android.thirdmap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Client side of the music app's AIDL service com.zaltatro.android.thirdmap.IKGMapApi: actions run
 * with execute (answer returned) or executeAsync (answer sent to the callback), and player events
 * are delivered to registered listeners.
 */
public interface IKGMapApi extends IInterface {

    /**
     * Sends a method name and an optional Bundle of arguments, then blocks until the serving side
     * returns. The result may be null; the reply marks that with a 0 flag.
     */
    Bundle execute(String method, Bundle args) throws RemoteException;

    /**
     * Returns as soon as the call is queued, so any result can only arrive through
     * callback.onResult. A null callback is sent as a null binder.
     */
    void executeAsync(String method, Bundle args, IKGMapApiCallback callback) throws RemoteException;

    /**
     * Passes the event names and the listener's binder. The serving side can keep that binder and
     * later call onEvent on it across processes.
     */
    Bundle registerEventListener(List<String> eventList, IKGMapApiEventListener listener) throws RemoteException;

    Bundle unregisterEventListener(List<String> eventList, IKGMapApiEventListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IKGMapApi {
        /**
         * The proxy writes this token first in every call, and onTransact checks it with
         * enforceInterface. It is also the key that attachInterface and queryLocalInterface use to
         * find a local Stub.
         */
        private static final String DESCRIPTOR = "com.zaltatro.android.thirdmap.IKGMapApi";
        /**
         * These codes are FIRST_CALL_TRANSACTION (1) plus 0 to 3 and select the case in
         * onTransact. Client and server must use the same numbers, or a call runs the wrong method
         * or none.
         */
        static final int TRANSACTION_execute = 1;
        static final int TRANSACTION_executeAsync = 2;
        static final int TRANSACTION_registerEventListener = 3;
        static final int TRANSACTION_unregisterEventListener = 4;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so that asInterface in the same process gets
            // it back from queryLocalInterface and calls it directly, with no parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.zaltatro.android.thirdmap.IKGMapApi interface,
         * generating a proxy if needed.
         */
        public static IKGMapApi asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // Only a binder living in this process returns a local interface here. A remote binder
            // returns null, and a new ApiProxy is created on every asInterface call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IKGMapApi))) {
                return ((IKGMapApi) iin);
            }
            return new ApiProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the token, without running any
                // method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_execute: {
                    // Reads the token the proxy wrote with writeInterfaceToken; a different token
                    // makes enforceInterface throw SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    Bundle _arg1;
                    // Mirrors the proxy's flag: 0 means the caller passed null args, and any other
                    // value means a Bundle follows.
                    if ((0 != data.readInt())) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    Bundle _result = this.execute(_arg0, _arg1);
                    // Writes the no-exception marker first, because the proxy's readException
                    // consumes it before reading the result flag.
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // Flags the write as a method's return value.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_executeAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    Bundle _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    IKGMapApiCallback _arg2;
                    // Turns the received binder back into a callback. Across processes this yields
                    // an IKGMapApiCallback proxy, and a null binder gives a null callback.
                    _arg2 = IKGMapApiCallback.Stub.asInterface(data.readStrongBinder());
                    this.executeAsync(_arg0, _arg1, _arg2);
                    // Nothing is written to reply because the proxy sends this call with
                    // FLAG_ONEWAY and passes no reply Parcel.
                    return true;
                }
                case TRANSACTION_registerEventListener: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _arg0;
                    // Reads the list the proxy wrote with writeStringList, so the list comes
                    // before the listener binder in both places.
                    _arg0 = data.createStringArrayList();
                    IKGMapApiEventListener _arg1;
                    _arg1 = IKGMapApiEventListener.Stub.asInterface(data.readStrongBinder());
                    Bundle _result = this.registerEventListener(_arg0, _arg1);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_unregisterEventListener: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _arg0;
                    _arg0 = data.createStringArrayList();
                    IKGMapApiEventListener _arg1;
                    _arg1 = IKGMapApiEventListener.Stub.asInterface(data.readStrongBinder());
                    Bundle _result = this.unregisterEventListener(_arg0, _arg1);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    // Any other code goes to Binder.onTransact, which serves the framework's own
                    // codes and otherwise returns false, so the caller's transact returns false.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Caller-side implementation over a remote binder. Each method takes fresh Parcels from
         * Parcel.obtain and returns them with recycle in finally, so a thrown RemoteException does
         * not leak them.
         */
        private static class ApiProxy implements IKGMapApi {
            private IBinder remote;

            ApiProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle execute(String method, Bundle args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(method);
                    if ((args != null)) {
                        _data.writeInt(1);
                        args.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // With flags 0, transact blocks until the serving side's onTransact finishes.
                    // A false result means the code was not handled, and the static default then
                    // answers if one is set.
                    boolean _status = remote.transact(Stub.TRANSACTION_execute, _data, _reply, 0);
                    if ((!_status)) {
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().execute(method, args);
                        }
                    }
                    // Rethrows an exception that the serving side wrote into the reply; on success
                    // it consumes the no-exception marker so the result flag can be read next.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void executeAsync(String method, Bundle args, IKGMapApiCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(method);
                    if ((args != null)) {
                        _data.writeInt(1);
                        args.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Sends the callback as a binder, which the serving side turns back into a
                    // proxy in order to call onResult.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // FLAG_ONEWAY makes transact return without waiting, so there is no reply
                    // Parcel and no result or remote exception to read.
                    boolean _status = remote.transact(Stub.TRANSACTION_executeAsync, _data, null, IBinder.FLAG_ONEWAY);
                    if ((!_status)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().executeAsync(method, args, callback);
                            return;
                        }
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public Bundle registerEventListener(List<String> eventList, IKGMapApiEventListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The list must be written before the listener, matching the read order in
                    // onTransact.
                    _data.writeStringList(eventList);
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    boolean _status = remote.transact(Stub.TRANSACTION_registerEventListener, _data, _reply, 0);
                    if ((!_status)) {
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().registerEventListener(eventList, listener);
                        }
                    }
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle unregisterEventListener(List<String> eventList, IKGMapApiEventListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(eventList);
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    boolean _status = remote.transact(Stub.TRANSACTION_unregisterEventListener, _data, _reply, 0);
                    if ((!_status)) {
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().unregisterEventListener(eventList, listener);
                        }
                    }
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Static, so it is shared by every ApiProxy in the process; it is set only through
             * Stub.setDefaultImpl.
             */
            public static IKGMapApi defaultImpl;
        }

        /**
         * Stores impl once. For example, setDefaultImpl(a) returns true, and any later call, even
         * with null, throws IllegalStateException. setDefaultImpl(null) while nothing is set
         * returns false and changes nothing.
         */
        public static boolean setDefaultImpl(IKGMapApi impl) {
            if (ApiProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                ApiProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IKGMapApi getDefaultImpl() {
            return ApiProxy.defaultImpl;
        }
    }

    /**
     * Does nothing: each method returns null or returns at once, and asBinder is null. It can be
     * passed to setDefaultImpl or used where no service is bound.
     */
    class Default implements IKGMapApi {
        @Override
        public Bundle execute(String method, Bundle args) throws RemoteException {
            return null;
        }

        @Override
        public void executeAsync(String method, Bundle args, IKGMapApiCallback callback) throws RemoteException {

        }

        @Override
        public Bundle registerEventListener(List<String> eventList, IKGMapApiEventListener listener) throws RemoteException {
            return null;
        }

        @Override
        public Bundle unregisterEventListener(List<String> eventList, IKGMapApiEventListener listener) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
