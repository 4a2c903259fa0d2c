/*
 * Binder contract for the answer to IKGMapApi.executeAsync, with one method. Code calling
 * executeAsync subclasses Stub, and its onTransact unpacks the Bundle and calls onResult. When the
 * serving side turns the received binder into an interface through asInterface, it gets a
 * CallbackProxy if the Stub lives in another process, or the Stub itself if it lives in the same
 * one. Each onResult is sent one-way, so the sender never waits for the callback to finish. A
 * static default, set at most once, answers when transact returns false.
 */
package com.zaltatro.android.thirdmap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result callback of IKGMapApi.executeAsync (one-way).
 */
public interface IKGMapApiCallback extends IInterface {

    /**
     * The result may be null, which is sent as a 0 flag with no Bundle.
     */
    void onResult(Bundle result) throws RemoteException;

    abstract class Stub extends Binder implements IKGMapApiCallback {
        /**
         * Differs from IKGMapApi's token, so a callback binder cannot pass the token check of the
         * API, and an API binder cannot pass this one.
         */
        private static final String DESCRIPTOR = "com.zaltatro.android.thirdmap.IKGMapApiCallback";
        static final int TRANSACTION_onResult = 1;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Lets asInterface return this Stub directly when the API runs in the same process as
            // the callback.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.zaltatro.android.thirdmap.IKGMapApiCallback interface,
         * generating a proxy if needed.
         */
        public static IKGMapApiCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IKGMapApiCallback))) {
                return ((IKGMapApiCallback) iin);
            }
            // Used when the callback Stub lives in another process; a new proxy is made for each
            // call.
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
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    // Mirrors the proxy's flag: 0 gives a null result, and any other value means a
                    // Bundle follows.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onResult(_arg0);
                    // Writes no reply, since onResult always arrives with FLAG_ONEWAY.
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class CallbackProxy implements IKGMapApiCallback {
            private IBinder remote;

            CallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((bundle != null)) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Returns without waiting for the callback's onResult to run, and passes no
                    // reply Parcel.
                    boolean _status = remote.transact(Stub.TRANSACTION_onResult, _data, null, FLAG_ONEWAY);
                    if ((!_status)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onResult(bundle);
                            return;
                        }
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Shared by all CallbackProxy objects in the process and set only through
             * setDefaultImpl.
             */
            public static IKGMapApiCallback defaultImpl;
        }

        /**
         * Same once-only rule as the API: a second call throws IllegalStateException, and null
         * returns false while nothing is set.
         */
        public static boolean setDefaultImpl(IKGMapApiCallback impl) {
            if (CallbackProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                CallbackProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IKGMapApiCallback getDefaultImpl() {
            return CallbackProxy.defaultImpl;
        }
    }

    /**
     * An empty callback that ignores every result and has no binder.
     */
    class Default implements IKGMapApiCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onResult(Bundle bundle) throws RemoteException {

        }
    }
}
