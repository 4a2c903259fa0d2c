/*
 * Defines the reader service's Binder contract in the AIDL pattern: Stub serves the interface on
 * the service side and ReaderProxy calls it from elsewhere. asInterface returns the local object
 * when the binder lives in this process and a proxy otherwise. Each proxy method writes the
 * interface token and, for the two callback methods, the callback's binder, then makes a blocking
 * transact call. On the other side, onTransact checks the token, reads the same fields in the same
 * order and invokes the matching method.
 */
package com.vivo.newsreader.article.musicwidget;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the reader's widget service: register a callback, ask for the current info to be
 * sent to a callback, and start, stop, pause or resume reading aloud.
 */
public interface INewsReader extends IInterface {

    void registerCallback(INewsReaderCallBack callback) throws RemoteException;

    void queryInfo(INewsReaderCallBack callback) throws RemoteException;

    void startReading() throws RemoteException;

    void stopReading() throws RemoteException;

    void pauseReading() throws RemoteException;

    void resumeReading() throws RemoteException;

    abstract class Stub extends Binder implements INewsReader {
        private static final String DESCRIPTOR = "com.vivo.newsreader.article.musicwidget.INewsReader";
        /**
         * These numbers are the wire contract. The proxy and the stub use the same constants, so
         * both sides must share one numbering.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_queryInfo = 2;
        static final int TRANSACTION_startReading = 3;
        static final int TRANSACTION_stopReading = 4;
        static final int TRANSACTION_pauseReading = 5;
        static final int TRANSACTION_resumeReading = 6;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object, which
            // asInterface uses to skip marshalling within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static INewsReader asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof INewsReader))) {
                return ((INewsReader) iin);
            }
            return new ReaderProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the same string that the token
                // checks use.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from DESCRIPTOR, so a parcel meant for another interface never reaches the
                    // method.
                    data.enforceInterface(DESCRIPTOR);
                    this.registerCallback(INewsReaderCallBack.Stub.asInterface(data.readStrongBinder()));
                    // Pairs with readException in the proxy, which returns normally when this
                    // marker is present.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    this.queryInfo(INewsReaderCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startReading: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startReading();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopReading: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopReading();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseReading: {
                    data.enforceInterface(DESCRIPTOR);
                    this.pauseReading();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeReading: {
                    data.enforceInterface(DESCRIPTOR);
                    this.resumeReading();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder.onTransact, which handles the
                    // framework's own codes and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class ReaderProxy implements INewsReader {
            private IBinder remote;

            ReaderProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * withCallback decides whether a binder follows the token. It must match what
             * onTransact reads for that code, or the service reads the wrong field.
             */
            private void call(int code, INewsReaderCallBack callback, boolean withCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (withCallback) {
                        // A null callback is written as a null binder rather than failing on the
                        // client side.
                        _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    }
                    // Flag 0 makes this a blocking call that waits for the reply parcel.
                    remote.transact(code, _data, _reply, 0);
                    // Rethrows on the client any exception the service wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels come from the shared pool and are returned in the finally
                    // block, even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(INewsReaderCallBack callback) throws RemoteException {
                call(Stub.TRANSACTION_registerCallback, callback, true);
            }

            @Override
            public void queryInfo(INewsReaderCallBack callback) throws RemoteException {
                call(Stub.TRANSACTION_queryInfo, callback, true);
            }

            @Override
            public void startReading() throws RemoteException {
                call(Stub.TRANSACTION_startReading, null, false);
            }

            @Override
            public void stopReading() throws RemoteException {
                call(Stub.TRANSACTION_stopReading, null, false);
            }

            @Override
            public void pauseReading() throws RemoteException {
                call(Stub.TRANSACTION_pauseReading, null, false);
            }

            @Override
            public void resumeReading() throws RemoteException {
                call(Stub.TRANSACTION_resumeReading, null, false);
            }
        }
    }
}
