/*
 * Binder contract for the single result a service sends back after IQQMusicApi.executeAsync. The
 * service side gets a CallbackProxy from asInterface and calls onReturn on it, which sends a
 * one-way transaction. The client's Stub subclass then receives it in onTransact and runs its own
 * onReturn. The Bundle is sent as a flag int followed by its contents, the same layout IQQMusicApi
 * uses, so the descriptor and code must match on both sides.
 */
package com.tencent.qqmusic.third.api.contract;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQQMusicApiCallback extends IInterface {

    /**
     * result is null when the sender passed null, because a 0 flag is then sent with no Bundle
     * after it.
     */
    void onReturn(Bundle result) throws RemoteException;

    abstract class Stub extends Binder implements IQQMusicApiCallback {
        private static final String DESCRIPTOR = "com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback";
        static final int TRANSACTION_onReturn = 1;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback interface,
         * generating a proxy if needed.
         */
        public static IQQMusicApiCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from the same process returns the Stub itself, and calls on it run directly
            // without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IQQMusicApiCallback))) {
                return ((IQQMusicApiCallback) iin);
            }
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
                case TRANSACTION_onReturn: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Nothing is written to reply because the call is one-way, so an exception
                    // thrown by onReturn is not reported back to the sender.
                    this.onReturn(_arg0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Keeps only the remote binder; each call obtains one Parcel and recycles it in finally.
         */
        private static class CallbackProxy implements IQQMusicApiCallback {
            private IBinder remote;

            CallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onReturn(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((bundle != null)) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY means the sender neither waits for onReturn nor gets a result or
                    // exception back. A false status with a fallback set hands the Bundle to that
                    // fallback instead.
                    boolean _status = remote.transact(Stub.TRANSACTION_onReturn, _data, null, FLAG_ONEWAY);
                    if ((!_status)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onReturn(bundle);
                            return;
                        }
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Fallback shared by every CallbackProxy in the process, set at most once through
             * setDefaultImpl with the same rules as IQQMusicApi.Stub.setDefaultImpl.
             */
            public static IQQMusicApiCallback defaultImpl;
        }

        public static boolean setDefaultImpl(IQQMusicApiCallback impl) {
            if (CallbackProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                CallbackProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IQQMusicApiCallback getDefaultImpl() {
            return CallbackProxy.defaultImpl;
        }
    }

    /**
     * No-op callback; asBinder returns null, so it has no binder to send across processes.
     */
    class Default implements IQQMusicApiCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onReturn(Bundle bundle) throws RemoteException {

        }
    }
}
