/*
 * Carries the three client callbacks from one process to another. A sender holds a Proxy, which
 * writes the interface token and the arguments into a Parcel and sends them oneway under a fixed
 * transaction code. The client's Stub subclass receives them in onTransact, checks the token,
 * reads the arguments back in the same order and calls its own implementation. Stub.asInterface
 * decides which of the two a holder of a Callback gets, so the calling code looks the same whether
 * the client is remote or local.
 */
package com.vivo.musicwidgetmix;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client callback that MusicWidgetMixService2.registerMusicStateListener registers: the service
 * sends the events a client subscribed to, every error code, and its release through it. The calls
 * are oneway, so a slow client never holds up the service's broadcast.
 */
public interface Callback extends IInterface {
    String DESCRIPTOR = "com.vivo.musicwidgetmix.Callback";

    void onMusicEvent(String event, Bundle musicData) throws RemoteException;

    void onMusicPlayError(int errorCode) throws RemoteException;

    void onMusicServiceRelease() throws RemoteException;

    abstract class Stub extends Binder implements Callback {
        /**
         * Codes count up from FIRST_CALL_TRANSACTION, which is 1, in method order, so onMusicEvent
         * is 1, onMusicPlayError 2 and onMusicServiceRelease 3; both ends must agree on these
         * numbers, and renumbering breaks a peer built with the old values.
         */
        static final int TRANSACTION_onMusicEvent = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onMusicPlayError = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onMusicServiceRelease = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when the binder is used inside its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; an object of this process is returned as it is, any other
         * binder is wrapped in a Proxy.
         */
        public static Callback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the implementation is called directly, so the oneway flag never
            // applies and each callback runs to the end on the caller's thread before the call
            // returns.
            if (iin instanceof Callback) {
                return (Callback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query with the same string the Proxy
                    // writes as its token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onMusicEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String event = data.readString();
                    // A leading int says whether a Bundle follows: the Proxy writes 1 and then the
                    // Bundle, or 0 alone for null, so reading the flag first keeps the read
                    // position aligned.
                    Bundle musicData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onMusicEvent(event, musicData);
                    // Nothing is written to reply, because the Proxy sends every code oneway with
                    // no reply parcel; an exception thrown by the implementation therefore never
                    // reaches the sender.
                    return true;
                }
                case TRANSACTION_onMusicPlayError:
                    data.enforceInterface(DESCRIPTOR);
                    this.onMusicPlayError(data.readInt());
                    return true;
                case TRANSACTION_onMusicServiceRelease:
                    data.enforceInterface(DESCRIPTOR);
                    this.onMusicServiceRelease();
                    return true;
                default:
                    // Other codes go to Binder's own handling, which returns false for codes it
                    // does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Holds only the remote binder; every call borrows a Parcel from the pool and recycles it
         * in finally, so the parcel is returned even when transact throws.
         */
        private static class Proxy implements Callback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onMusicEvent(String event, Bundle musicData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(event);
                    if (musicData != null) {
                        data.writeInt(1);
                        musicData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the client to handle
                    // the event, which is why reply is null here.
                    remote.transact(TRANSACTION_onMusicEvent, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onMusicPlayError(int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    remote.transact(TRANSACTION_onMusicPlayError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onMusicServiceRelease() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onMusicServiceRelease, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
