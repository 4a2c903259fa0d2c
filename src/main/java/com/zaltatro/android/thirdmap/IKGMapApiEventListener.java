/*
 * Binder contract for player events pushed to a listener that was registered through
 * IKGMapApi.registerEventListener. The listener's own code subclasses Stub, whose onTransact reads
 * the event name and then an optional Bundle before calling onEvent. The sending side gets a
 * CallbackProxy from asInterface, and it writes those same two values in the same order under code
 * 1. Calls are one-way, so a slow listener does not hold up the sender. A static default, set at
 * most once, answers when transact returns false.
 */
package com.zaltatro.android.thirdmap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Player event listener registered with IKGMapApi.registerEventListener (one-way).
 */
public interface IKGMapApiEventListener extends IInterface {

    /**
     * event is the name sent by the other side; data may be null, marked by a 0 flag.
     */
    void onEvent(String event, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements IKGMapApiEventListener {
        /**
         * Checked by enforceInterface on every incoming call, and differs from the other two
         * interfaces' tokens.
         */
        private static final String DESCRIPTOR = "com.zaltatro.android.thirdmap.IKGMapApiEventListener";
        static final int TRANSACTION_onEvent = 1;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this Stub so that a same-process asInterface returns it and onEvent is
            // called directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.zaltatro.android.thirdmap.IKGMapApiEventListener interface,
         * generating a proxy if needed.
         */
        public static IKGMapApiEventListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IKGMapApiEventListener))) {
                return ((IKGMapApiEventListener) iin);
            }
            // Wraps a binder from another process; each call to asInterface makes a new proxy.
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
                case TRANSACTION_onEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // The name is read before the Bundle flag, matching the order in the proxy's
                    // onEvent.
                    _arg0 = data.readString();
                    Bundle _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    // No reply is written, because events are sent with FLAG_ONEWAY.
                    this.onEvent(_arg0, _arg1);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class CallbackProxy implements IKGMapApiEventListener {
            private IBinder remote;

            CallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEvent(String event, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The event name goes first. A null name is carried by writeString and read
                    // back as null.
                    _data.writeString(event);
                    if ((bundle != null)) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply: the call returns once queued, and nothing is
                    // read back.
                    boolean _status = remote.transact(Stub.TRANSACTION_onEvent, _data, null, FLAG_ONEWAY);
                    if ((!_status)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onEvent(event, bundle);
                            return;
                        }
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Shared by every CallbackProxy of this interface in the process.
             */
            public static IKGMapApiEventListener defaultImpl;
        }

        /**
         * Accepts one non-null impl. Later calls throw IllegalStateException, and a null impl
         * while nothing is set returns false.
         */
        public static boolean setDefaultImpl(IKGMapApiEventListener impl) {
            if (CallbackProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                CallbackProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IKGMapApiEventListener getDefaultImpl() {
            return CallbackProxy.defaultImpl;
        }
    }

    /**
     * An empty listener that ignores every event and has no binder.
     */
    class Default implements IKGMapApiEventListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onEvent(String event, Bundle bundle) throws RemoteException {

        }
    }
}
