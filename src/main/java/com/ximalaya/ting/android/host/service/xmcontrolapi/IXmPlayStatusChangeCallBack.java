/*
 * Reports the player's playback state to a listener registered through
 * IXmControlApi.registerPlayStatueChangeListener. The states are preparation, buffering, start,
 * pause, stop, completion, track switches, buffer and play progress, and errors. StatusProxy turns
 * each call into a one-way transaction, using an obtain helper that writes the interface token and
 * a send helper that transacts and recycles. The Stub's onTransact checks the code range, verifies
 * the token once, then reads any arguments in the order the proxy wrote them and calls the
 * matching method.
 */
package com.ximalaya.ting.android.host.service.xmcontrolapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the player's one-way play-status callbacks.
 */
public interface IXmPlayStatusChangeCallBack extends IInterface {

    void onSoundPrepared() throws RemoteException;

    void onBufferingStart() throws RemoteException;

    void onBufferingStop() throws RemoteException;

    void onPlayStart() throws RemoteException;

    void onPlayPause() throws RemoteException;

    void onPlayStop() throws RemoteException;

    void onSoundPlayComplete() throws RemoteException;

    void onSoundSwitch(Song lastSong, Song curSong) throws RemoteException;

    void onBufferProgress(int percent) throws RemoteException;

    void onPlayProgress(int currPos, int duration) throws RemoteException;

    void onError() throws RemoteException;

    abstract class Stub extends Binder implements IXmPlayStatusChangeCallBack {
        private static final String DESCRIPTOR = "com.ximalaya.ting.android.host.service.xmcontrolapi.IXmPlayStatusChangeCallBack";
        /**
         * Codes run from 1 through 11 without gaps. onTransact uses onSoundPrepared and onError as
         * the lowest and highest codes to reject unknown ones, so a new method must get a code
         * inside that range or the range check must be widened.
         */
        static final int TRANSACTION_onSoundPrepared = 1;
        static final int TRANSACTION_onBufferingStart = 2;
        static final int TRANSACTION_onBufferingStop = 3;
        static final int TRANSACTION_onPlayStart = 4;
        static final int TRANSACTION_onPlayPause = 5;
        static final int TRANSACTION_onPlayStop = 6;
        static final int TRANSACTION_onSoundPlayComplete = 7;
        static final int TRANSACTION_onSoundSwitch = 8;
        static final int TRANSACTION_onBufferProgress = 9;
        static final int TRANSACTION_onPlayProgress = 10;
        static final int TRANSACTION_onError = 11;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, an in-process binder is returned as itself, and anything else
         * is wrapped in StatusProxy.
         */
        public static IXmPlayStatusChangeCallBack asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IXmPlayStatusChangeCallBack))) {
                return ((IXmPlayStatusChangeCallBack) iin);
            }
            return new StatusProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Interface queries are answered before the token check, since they carry no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 11 go to Binder's default handling before enforceInterface runs,
            // so only this interface's own calls are checked against the descriptor.
            if (code < TRANSACTION_onSoundPrepared || code > TRANSACTION_onError) {
                return super.onTransact(code, data, reply, flags);
            }
            // One token check serves every case below; each case then reads only its own
            // arguments.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onSoundPrepared:
                    this.onSoundPrepared();
                    break;
                case TRANSACTION_onBufferingStart:
                    this.onBufferingStart();
                    break;
                case TRANSACTION_onBufferingStop:
                    this.onBufferingStop();
                    break;
                case TRANSACTION_onPlayStart:
                    this.onPlayStart();
                    break;
                case TRANSACTION_onPlayPause:
                    this.onPlayPause();
                    break;
                case TRANSACTION_onPlayStop:
                    this.onPlayStop();
                    break;
                case TRANSACTION_onSoundPlayComplete:
                    this.onSoundPlayComplete();
                    break;
                case TRANSACTION_onSoundSwitch: {
                    // Each Song is preceded by a presence flag, and 0 reads as null. For example,
                    // flags 0 then 1 give a null lastSong and a parsed curSong.
                    Song _arg0 = (0 != data.readInt()) ? Song.CREATOR.createFromParcel(data) : null;
                    Song _arg1 = (0 != data.readInt()) ? Song.CREATOR.createFromParcel(data) : null;
                    this.onSoundSwitch(_arg0, _arg1);
                    break;
                }
                case TRANSACTION_onBufferProgress:
                    this.onBufferProgress(data.readInt());
                    break;
                case TRANSACTION_onPlayProgress: {
                    // currPos is read before duration, the order StatusProxy.onPlayProgress writes
                    // them; swapping the order on either side swaps the values.
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.onPlayProgress(_arg0, _arg1);
                    break;
                }
                case TRANSACTION_onError:
                    this.onError();
                    break;
            }
            // Every code that reaches this point is one of the eleven handled above. No reply is
            // written because all calls arrive one-way.
            return true;
        }

        private static class StatusProxy implements IXmPlayStatusChangeCallBack {
            private IBinder remote;

            StatusProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends one-way with no reply parcel and recycles the data parcel in finally, so
             * callers must not touch the parcel after passing it in.
             */
            private void send(int code, Parcel _data) throws RemoteException {
                try {
                    remote.transact(code, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Returns a fresh parcel that already holds the interface token; each call must write
             * its arguments after this and before send.
             */
            private Parcel obtain() {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            /**
             * Writes 1 and then the Song, or 0 for null, the layout the Stub reads with
             * Song.CREATOR.
             */
            private static void writeSong(Parcel _data, Song song) {
                if ((song != null)) {
                    _data.writeInt(1);
                    song.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
            }

            /**
             * Events without arguments send just the token.
             */
            @Override
            public void onSoundPrepared() throws RemoteException {
                send(Stub.TRANSACTION_onSoundPrepared, obtain());
            }

            @Override
            public void onBufferingStart() throws RemoteException {
                send(Stub.TRANSACTION_onBufferingStart, obtain());
            }

            @Override
            public void onBufferingStop() throws RemoteException {
                send(Stub.TRANSACTION_onBufferingStop, obtain());
            }

            @Override
            public void onPlayStart() throws RemoteException {
                send(Stub.TRANSACTION_onPlayStart, obtain());
            }

            @Override
            public void onPlayPause() throws RemoteException {
                send(Stub.TRANSACTION_onPlayPause, obtain());
            }

            @Override
            public void onPlayStop() throws RemoteException {
                send(Stub.TRANSACTION_onPlayStop, obtain());
            }

            @Override
            public void onSoundPlayComplete() throws RemoteException {
                send(Stub.TRANSACTION_onSoundPlayComplete, obtain());
            }

            /**
             * lastSong is written before curSong, and the Stub reads the two in that order.
             */
            @Override
            public void onSoundSwitch(Song lastSong, Song curSong) throws RemoteException {
                Parcel _data = obtain();
                writeSong(_data, lastSong);
                writeSong(_data, curSong);
                send(Stub.TRANSACTION_onSoundSwitch, _data);
            }

            /**
             * percent is passed through unchanged; neither side checks its range.
             */
            @Override
            public void onBufferProgress(int percent) throws RemoteException {
                Parcel _data = obtain();
                _data.writeInt(percent);
                send(Stub.TRANSACTION_onBufferProgress, _data);
            }

            @Override
            public void onPlayProgress(int currPos, int duration) throws RemoteException {
                Parcel _data = obtain();
                _data.writeInt(currPos);
                _data.writeInt(duration);
                send(Stub.TRANSACTION_onPlayProgress, _data);
            }

            @Override
            public void onError() throws RemoteException {
                send(Stub.TRANSACTION_onError, obtain());
            }
        }
    }
}
