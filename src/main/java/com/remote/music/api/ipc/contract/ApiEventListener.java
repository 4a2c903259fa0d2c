/*
 * Binder contract for the event listener. A Stub subclass receives the two calls, and asInterface
 * wraps a binder from elsewhere in a ListenerProxy that writes the calls into Parcels. Both sides
 * must agree on the descriptor string, on transaction codes 1 and 2, and on the order of arguments
 * in each Parcel, so a change has to be made on both sides together. listEvents waits for a reply
 * that holds a string list. onEvent is sent one-way, so it returns before the receiver runs and
 * brings back no reply or exception.
 */
package com.remote.music.api.ipc.contract;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Client side of the player's event listener: the player asks listEvents() which events to send,
 * then delivers each one through the one-way onEvent.
 */
public interface ApiEventListener extends IInterface {

    List<String> listEvents() throws RemoteException;

    void onEvent(String event, Bundle bundle) throws RemoteException;

    /**
     * Base for a local listener: subclasses implement listEvents and onEvent, and the Binder
     * framework calls onTransact when the remote side invokes them.
     */
    abstract class ApiEventListenerStub extends Binder implements ApiEventListener {
        private static final String DESCRIPTOR = "com.remote.music.api.ipc.contract.ApiEventListener";
        static final int TRANSACTION_listEvents = 1;
        static final int TRANSACTION_onEvent = 2;

        public ApiEventListenerStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return it directly when caller and listener share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object for a binder in this process; for
         * any other binder it builds a new proxy on each call.
         */
        public static ApiEventListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ApiEventListener))) {
                return ((ApiEventListener) iin);
            }
            return new ListenerProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query, so the other side can check which
                // interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_listEvents: {
                    // Rejects a Parcel whose interface token does not match DESCRIPTOR before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = this.listEvents();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_onEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    Bundle _arg1;
                    // A leading int says whether a Bundle follows; zero means the sender passed
                    // null, which matches how the proxy writes it.
                    if ((0 != data.readInt())) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    // No reply is written, because the proxy sends this call with FLAG_ONEWAY and
                    // passes no reply Parcel.
                    this.onEvent(_arg0, _arg1);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class ListenerProxy implements ApiEventListener {
            private IBinder remote;

            ListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public List<String> listEvents() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(ApiEventListenerStub.TRANSACTION_listEvents, _data, _reply, 0);
                    // Rethrows on this side any exception the remote listEvents reported, before
                    // the list is read from the reply.
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    // Parcels come from a pool, so both are returned in finally even when transact
                    // or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onEvent(String event, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(event);
                    if ((bundle != null)) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // One-way: transact returns once the Parcel is handed off, without waiting for
                    // onEvent to run on the other side.
                    remote.transact(ApiEventListenerStub.TRANSACTION_onEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
