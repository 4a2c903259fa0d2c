package com.vivo.musicwidgetmix;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of MusicWidgetMixService, which every screen reaches through
 * MusicWidgetManager. Several method names do not tell what the call does; the comment on each
 * says what the service does for it. Calls that act post work to the service's handler and return
 * at once.
 */
public interface MusicWidgetMixService2 extends IInterface {
    String DESCRIPTOR = "com.vivo.musicwidgetmix.MusicWidgetMixService2";

    /** The source app's control type. */
    int getMode() throws RemoteException;

    /** The source app's package name. */
    String getTitle() throws RemoteException;

    /** The current song's id. */
    String getLyric() throws RemoteException;

    /** Whether a controller is bound to its app. */
    boolean isFavorite() throws RemoteException;

    /** Switch the source app to the given type. */
    void setTextAt(int type, String from) throws RemoteException;

    /** Play. */
    void setSource(String from) throws RemoteException;

    /** The track name. */
    String getAlbum() throws RemoteException;

    /** Pause. */
    void setAlbum(String from) throws RemoteException;

    /** The artist name. */
    String getArtist() throws RemoteException;

    /** Next song. */
    void setCoverUrl(String from) throws RemoteException;

    /** The play position. */
    long getDuration() throws RemoteException;

    /** The song's duration. */
    long getCurrentPosition() throws RemoteException;

    /** Previous song. */
    void setLyric(String from) throws RemoteException;

    /** Seek. */
    void setPosition(long position) throws RemoteException;

    /** The album art path. */
    String getCoverUrl() throws RemoteException;

    /** The events the source supports. */
    int getVolume() throws RemoteException;

    /** Show the authorisation flow. */
    void play() throws RemoteException;

    /** Dismiss the first-use dialog. */
    void pause() throws RemoteException;

    /** Set the favourite state. */
    void setEnabled(boolean enabled) throws RemoteException;

    /** Switch the loop mode. */
    void next() throws RemoteException;

    /** Play an item of a song list (list type, position). */
    void setSize(int position, int size) throws RemoteException;

    /** Ask for a song list page (list type, page). */
    void setSpacing(int position, int type) throws RemoteException;

    /** The favourite state. */
    boolean isShuffle() throws RemoteException;

    /** The song's mood tag. */
    int getRepeatMode() throws RemoteException;

    /** Show the music card. */
    void updateConfig(Bundle bundle) throws RemoteException;

    /** Whether the source app is authorised. */
    boolean isReady() throws RemoteException;

    /** The loudness of the sound playing. */
    int getProgress() throws RemoteException;

    /** The play state. */
    int getCount() throws RemoteException;

    /** The loop mode. */
    int getWidth() throws RemoteException;

    /** The VIP state. */
    int getHeight() throws RemoteException;

    /** Hide the music card. */
    void setTrackInfo(String taskId) throws RemoteException;

    /** Ask the controller for the lyric. */
    void previous() throws RemoteException;

    /** Finish hiding the music card. */
    void refresh() throws RemoteException;

    /** Open the source app's VIP page. */
    void stop() throws RemoteException;

    /** Reset the music card. */
    void release() throws RemoteException;

    /** Register a callback for the named events. */
    void subscribe(List<String> events, Callback cb) throws RemoteException;

    /** Create the music card ahead of use. */
    void unregister() throws RemoteException;

    /** Unregister a callback. */
    void registerCallback(Callback cb) throws RemoteException;

    /** Refresh the music card. */
    void clear() throws RemoteException;

    /** Show the action-authorisation dialog. */
    void applyOptions(Bundle bundle) throws RemoteException;

    /** Show the landscape card. */
    void updateSettings(Bundle bundle) throws RemoteException;

    /** The play state of the source app. */
    int findIndex(String pkg) throws RemoteException;

    /** Hide the landscape card. */
    void removeFavorite(String from) throws RemoteException;

    /** Whether the source app's service is authorised. */
    boolean isActive() throws RemoteException;

    /** Report a tracking event. */
    void setTrackInfo(String from, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements MusicWidgetMixService2 {
        static final int TRANSACTION_getMode = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getTitle = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getLyric = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isFavorite = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setTextAt = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setSource = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getAlbum = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setAlbum = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getArtist = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setCoverUrl = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getCurrentPosition = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setLyric = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setPosition = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getCoverUrl = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getVolume = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_setEnabled = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_next = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_setSize = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_setSpacing = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_isShuffle = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getRepeatMode = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_updateConfig = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_getProgress = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_getCount = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_getWidth = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_getHeight = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_setTrackInfo_0 = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_previous = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_refresh = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_subscribe = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_unregister = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_clear = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_applyOptions = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_updateSettings = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_findIndex = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_removeFavorite = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_isActive = IBinder.FIRST_CALL_TRANSACTION + 43;
        static final int TRANSACTION_setTrackInfo_1 = IBinder.FIRST_CALL_TRANSACTION + 44;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; an object of this process is returned as it is, any other
         * binder is wrapped in a Proxy.
         */
        public static MusicWidgetMixService2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MusicWidgetMixService2) {
                return (MusicWidgetMixService2) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getMode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getTitle: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getTitle();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getLyric: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getLyric();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isFavorite: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isFavorite();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setTextAt: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    String from = data.readString();
                    this.setTextAt(type, from);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSource: {
                    data.enforceInterface(DESCRIPTOR);
                    String from = data.readString();
                    this.setSource(from);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAlbum: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getAlbum();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setAlbum: {
                    data.enforceInterface(DESCRIPTOR);
                    String from = data.readString();
                    this.setAlbum(from);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getArtist: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getArtist();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setCoverUrl: {
                    data.enforceInterface(DESCRIPTOR);
                    String from = data.readString();
                    this.setCoverUrl(from);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getDuration();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getCurrentPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getCurrentPosition();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_setLyric: {
                    data.enforceInterface(DESCRIPTOR);
                    String from = data.readString();
                    this.setLyric(from);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    long position = data.readLong();
                    this.setPosition(position);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCoverUrl: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getCoverUrl();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getVolume();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_play: {
                    data.enforceInterface(DESCRIPTOR);
                    this.play();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    this.pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    this.setEnabled(enabled);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_next: {
                    data.enforceInterface(DESCRIPTOR);
                    this.next();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int position = data.readInt();
                    int size = data.readInt();
                    this.setSize(position, size);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSpacing: {
                    data.enforceInterface(DESCRIPTOR);
                    int position = data.readInt();
                    int type = data.readInt();
                    this.setSpacing(position, type);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isShuffle: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isShuffle();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getRepeatMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getRepeatMode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_updateConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.updateConfig(bundle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isReady();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getProgress();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getCount();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getWidth: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getWidth();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getHeight: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getHeight();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setTrackInfo_0: {
                    data.enforceInterface(DESCRIPTOR);
                    String taskId = data.readString();
                    this.setTrackInfo(taskId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_previous: {
                    data.enforceInterface(DESCRIPTOR);
                    this.previous();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refresh: {
                    data.enforceInterface(DESCRIPTOR);
                    this.refresh();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    this.release();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_subscribe: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> events = data.createStringArrayList();
                    Callback cb = Callback.Stub.asInterface(data.readStrongBinder());
                    this.subscribe(events, cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregister: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregister();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    Callback cb = Callback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clear: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clear();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_applyOptions: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.applyOptions(bundle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateSettings: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.updateSettings(bundle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_findIndex: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    int _result = this.findIndex(pkg);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_removeFavorite: {
                    data.enforceInterface(DESCRIPTOR);
                    String from = data.readString();
                    this.removeFavorite(from);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isActive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isActive();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setTrackInfo_1: {
                    data.enforceInterface(DESCRIPTOR);
                    String from = data.readString();
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.setTrackInfo(from, bundle);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements MusicWidgetMixService2 {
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
            public int getMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getMode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getTitle() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getTitle, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getLyric() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getLyric, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isFavorite() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isFavorite, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTextAt(int type, String from) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(from);
                    remote.transact(TRANSACTION_setTextAt, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSource(String from) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(from);
                    remote.transact(TRANSACTION_setSource, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getAlbum() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAlbum, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAlbum(String from) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(from);
                    remote.transact(TRANSACTION_setAlbum, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getArtist() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getArtist, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCoverUrl(String from) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(from);
                    remote.transact(TRANSACTION_setCoverUrl, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getDuration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getDuration, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getCurrentPosition() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCurrentPosition, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setLyric(String from) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(from);
                    remote.transact(TRANSACTION_setLyric, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPosition(long position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(position);
                    remote.transact(TRANSACTION_setPosition, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCoverUrl() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCoverUrl, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getVolume() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getVolume, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void play() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_play, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_pause, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(TRANSACTION_setEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void next() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_next, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSize(int position, int size) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(position);
                    data.writeInt(size);
                    remote.transact(TRANSACTION_setSize, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSpacing(int position, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(position);
                    data.writeInt(type);
                    remote.transact(TRANSACTION_setSpacing, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isShuffle() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isShuffle, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getRepeatMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getRepeatMode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateConfig(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_updateConfig, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isReady, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getProgress() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getProgress, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCount, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getWidth() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getWidth, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getHeight() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getHeight, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTrackInfo(String taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(taskId);
                    remote.transact(TRANSACTION_setTrackInfo_0, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void previous() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_previous, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void refresh() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_refresh, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_release, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void subscribe(List<String> events, Callback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(events);
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    remote.transact(TRANSACTION_subscribe, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregister() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_unregister, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(Callback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clear() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_clear, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void applyOptions(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_applyOptions, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateSettings(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_updateSettings, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int findIndex(String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    remote.transact(TRANSACTION_findIndex, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeFavorite(String from) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(from);
                    remote.transact(TRANSACTION_removeFavorite, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isActive, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTrackInfo(String from, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(from);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_setTrackInfo_1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
