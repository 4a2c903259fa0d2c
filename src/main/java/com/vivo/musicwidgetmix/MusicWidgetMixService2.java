/*
 * Carries every music-card and playback call between its callers and the service's implementation.
 * A caller's Proxy writes the interface token and the arguments into a Parcel, sends them under
 * the method's transaction code and blocks until the Stub has run the implementation and written a
 * no-exception marker followed by any result; the Proxy then reads the marker and the result in
 * that order. Both sides must agree on each code and on the order and encoding of every argument:
 * strings, ints and longs as they are, booleans as 1 or 0, and a Bundle behind a presence flag.
 */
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
 * MusicWidgetManager. Calls that act post work to the service's handler and return at once.
 */
public interface MusicWidgetMixService2 extends IInterface {
    /**
     * Written first in every request and checked by enforceInterface before any argument is read;
     * when it does not match, enforceInterface throws SecurityException and the call does not run.
     */
    String DESCRIPTOR = "com.vivo.musicwidgetmix.MusicWidgetMixService2";

    /** The source app's control type. */
    int getPlayControlType() throws RemoteException;

    /** The source app's package name. */
    String getPlayControlPackage() throws RemoteException;

    /** The current song's id. */
    String getMusicId() throws RemoteException;

    /** Whether a controller is bound to its app. */
    boolean isControllerBound() throws RemoteException;

    /** Switch the source app to the given type. */
    void switchPlayControl(int type, String from) throws RemoteException;

    /** Play. */
    void play(String from) throws RemoteException;

    /** The track name. */
    String getTrackName() throws RemoteException;

    /** Pause. */
    void pause(String from) throws RemoteException;

    /** The artist name. */
    String getArtistName() throws RemoteException;

    /** Next song. */
    void playNext(String from) throws RemoteException;

    /** The play position. */
    long getPosition() throws RemoteException;

    /** The song's duration. */
    long getDuration() throws RemoteException;

    /** Previous song. */
    void playPrev(String from) throws RemoteException;

    /** Seek. */
    void seekTo(long position) throws RemoteException;

    /** The album art path. */
    String getAlbumPath() throws RemoteException;

    /** The events the source supports. */
    int getSupportEvent() throws RemoteException;

    /** Show the authorisation flow. */
    void showAuthView() throws RemoteException;

    /** Dismiss the first-use dialog. */
    void dismissEnterDialog() throws RemoteException;

    /** Set the favourite state. */
    void setFavorite(boolean favorite) throws RemoteException;

    /** Switch the loop mode. */
    void switchLoopMode() throws RemoteException;

    /** Play a song by its id (play type, song id). */
    void playMusicWithId(int playType, int musicId) throws RemoteException;

    /** Ask for a song list page (list type, page). */
    void getSongList(int listType, int pageIndex) throws RemoteException;

    /** The favourite state. */
    boolean isFavorite() throws RemoteException;

    /** The song's mood tag. */
    int getMusicTag() throws RemoteException;

    /** Show the music card. */
    void showMusicCard(Bundle bundle) throws RemoteException;

    /** Whether the source app is authorised. */
    boolean isAppAuth() throws RemoteException;

    /** The loudness of the sound playing. */
    int getAudioLevel() throws RemoteException;

    /** The play state. */
    int getPlayState() throws RemoteException;

    /** The loop mode. */
    int getLoopMode() throws RemoteException;

    /** The VIP state. */
    int getVipState() throws RemoteException;

    /** Hide the music card. */
    void hideMusicCard(String from) throws RemoteException;

    /** Ask the controller for the lyric. */
    void requestLrcPath() throws RemoteException;

    /** Finish hiding the music card. */
    void finishHideCard() throws RemoteException;

    /** Open the source app's VIP page. */
    void enterVipView() throws RemoteException;

    /** Reset the music card. */
    void resetMusicCard() throws RemoteException;

    /** Register a callback for the named events. */
    void registerMusicStateListener(List<String> events, Callback cb) throws RemoteException;

    /** Create the music card ahead of use. */
    void preCreateCardView() throws RemoteException;

    /** Unregister a callback. */
    void unregisterMusicStateListener(Callback cb) throws RemoteException;

    /** Refresh the music card. */
    void updateMusicCard() throws RemoteException;

    /** Show the action-authorisation dialog. */
    void updateAuth(Bundle bundle) throws RemoteException;

    /** Show the landscape card. */
    void showLandMusicCard(Bundle bundle) throws RemoteException;

    /** The play state of the source app. */
    int getPkgPlayState(String pkg) throws RemoteException;

    /** Hide the landscape card. */
    void hideLandMusicCard(String from) throws RemoteException;

    /** Whether the source app's service is authorised. */
    boolean isTencentAuth() throws RemoteException;

    /** Report a tracking event. */
    void collectData(String from, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements MusicWidgetMixService2 {
        /**
         * Codes count up from FIRST_CALL_TRANSACTION, which is 1, in declaration order, so
         * getPlayControlType is 1 and collectData is 1 + 44 = 45; moving an existing code makes a
         * peer built with the old numbering run a different method on arguments laid out for
         * another one.
         */
        static final int TRANSACTION_getPlayControlType = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getPlayControlPackage = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getMusicId = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isControllerBound = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_switchPlayControl = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getTrackName = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getArtistName = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_playNext = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getPosition = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_playPrev = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getAlbumPath = IBinder.FIRST_CALL_TRANSACTION + 14;
        /**
         * As a worked case, getSupportEvent goes over the wire as 1 + 15 = 16, and the Stub's
         * switch must map 16 back to the same method.
         */
        static final int TRANSACTION_getSupportEvent = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_showAuthView = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_dismissEnterDialog = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_setFavorite = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_switchLoopMode = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_playMusicWithId = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getSongList = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_isFavorite = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getMusicTag = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_showMusicCard = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_isAppAuth = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_getAudioLevel = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_getPlayState = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_getLoopMode = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_getVipState = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_hideMusicCard = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_requestLrcPath = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_finishHideCard = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_enterVipView = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_resetMusicCard = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_registerMusicStateListener = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_preCreateCardView = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_unregisterMusicStateListener = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_updateMusicCard = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_updateAuth = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_showLandMusicCard = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_getPkgPlayState = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_hideLandMusicCard = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_isTencentAuth = IBinder.FIRST_CALL_TRANSACTION + 43;
        /**
         * The last code in use; a Proxy and Stub built from this interface handle exactly these 45
         * codes and pass any other code to Binder.
         */
        static final int TRANSACTION_collectData = IBinder.FIRST_CALL_TRANSACTION + 44;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it for callers in the same process.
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
            // A caller in the service's own process gets the implementation itself, so its calls
            // run on its own thread with no parceling, and a Bundle or List argument arrives as
            // the very object passed in rather than as a copy.
            if (iin instanceof MusicWidgetMixService2) {
                return (MusicWidgetMixService2) iin;
            }
            // Every call makes a new Proxy around the binder, so two lookups of the same service
            // give two different wrapper objects.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This is handled before the switch: the framework's descriptor query gets the same
            // string that every Proxy writes as its token, and it needs no token check of its own.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getPlayControlType: {
                    // Each case checks the token first, then reads the arguments in exactly the
                    // order the matching Proxy wrote them, calls the implementation, and writes
                    // the no-exception marker before any result, which is the order the Proxy's
                    // readException and result read expect.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getPlayControlType();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPlayControlPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getPlayControlPackage();
                    reply.writeNoException();
                    // A null String is written with a null marker, so the Proxy's readString gives
                    // null back rather than an empty string.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getMusicId: {
                    data.enforceInterface(DESCRIPTOR);
                    // The song id travels as a string here, while playMusicWithId takes an int id;
                    // this class converts between the two nowhere.
                    String _result = this.getMusicId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isControllerBound: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isControllerBound();
                    reply.writeNoException();
                    // Booleans travel as ints: true is 1 and false is 0, and the Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_switchPlayControl: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments come off the parcel in the order the Proxy wrote them, type and
                    // then from; reading them in another order would misread both.
                    int type = data.readInt();
                    String from = data.readString();
                    this.switchPlayControl(type, from);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_play: {
                    data.enforceInterface(DESCRIPTOR);
                    String from = data.readString();
                    // The from string is passed on without any check in this class; it is whatever
                    // the caller wrote, null included.
                    this.play(from);
                    // A void call still answers with the no-exception marker, because its Proxy
                    // calls readException and needs that marker to tell success from an error
                    // written in its place.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTrackName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getTrackName();
                    reply.writeNoException();
                    // Track name, artist name and album path are all strings that may come back
                    // null when the implementation returns null.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    String from = data.readString();
                    this.pause(from);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getArtistName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getArtistName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_playNext: {
                    data.enforceInterface(DESCRIPTOR);
                    String from = data.readString();
                    // play, pause, playNext and playPrev carry only the from string and share the
                    // same layout: token, then one string.
                    this.playNext(from);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getPosition();
                    reply.writeNoException();
                    // Written with writeLong, so the Proxy must read it with readLong; an int read
                    // would take only four of its eight bytes and misread the value.
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getDuration();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_playPrev: {
                    data.enforceInterface(DESCRIPTOR);
                    String from = data.readString();
                    this.playPrev(from);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_seekTo: {
                    data.enforceInterface(DESCRIPTOR);
                    // The seek position arrives as a long and is handed on unchanged, in whatever
                    // unit the implementation uses for getPosition and getDuration.
                    long position = data.readLong();
                    this.seekTo(position);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAlbumPath: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getAlbumPath();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getSupportEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // The supported events come back as one int, encoded by the implementation;
                    // this class passes it on without reading it.
                    int _result = this.getSupportEvent();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_showAuthView: {
                    data.enforceInterface(DESCRIPTOR);
                    // Calls without arguments read nothing after the token, and their reply holds
                    // only the no-exception marker.
                    this.showAuthView();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_dismissEnterDialog: {
                    data.enforceInterface(DESCRIPTOR);
                    this.dismissEnterDialog();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFavorite: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int counts as true, which matches the 1 or 0 the Proxy writes.
                    boolean favorite = data.readInt() != 0;
                    this.setFavorite(favorite);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_switchLoopMode: {
                    data.enforceInterface(DESCRIPTOR);
                    this.switchLoopMode();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playMusicWithId: {
                    data.enforceInterface(DESCRIPTOR);
                    // playType is read before musicId, the order the Proxy writes them; both are
                    // plain ints, so values written in the wrong order would pass without error.
                    int playType = data.readInt();
                    int musicId = data.readInt();
                    this.playMusicWithId(playType, musicId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSongList: {
                    data.enforceInterface(DESCRIPTOR);
                    int listType = data.readInt();
                    int pageIndex = data.readInt();
                    // The reply carries only the no-exception marker, so this call returns no list
                    // to its caller.
                    this.getSongList(listType, pageIndex);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isFavorite: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isFavorite();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getMusicTag: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getMusicTag();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_showMusicCard: {
                    data.enforceInterface(DESCRIPTOR);
                    // A Bundle is preceded by a presence flag: 0 means null and no Bundle data
                    // follows, and a nonzero value means Bundle.CREATOR reads one from the current
                    // position.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.showMusicCard(bundle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAppAuth: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isAppAuth();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getAudioLevel: {
                    data.enforceInterface(DESCRIPTOR);
                    // The loudness is returned as the int the implementation computes; this class
                    // applies no range to it.
                    int _result = this.getAudioLevel();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPlayState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getPlayState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getLoopMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getLoopMode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getVipState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getVipState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_hideMusicCard: {
                    data.enforceInterface(DESCRIPTOR);
                    String from = data.readString();
                    this.hideMusicCard(from);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestLrcPath: {
                    data.enforceInterface(DESCRIPTOR);
                    // The reply holds only the marker, so no lyric path comes back from this call
                    // itself.
                    this.requestLrcPath();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_finishHideCard: {
                    data.enforceInterface(DESCRIPTOR);
                    this.finishHideCard();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enterVipView: {
                    data.enforceInterface(DESCRIPTOR);
                    this.enterVipView();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resetMusicCard: {
                    data.enforceInterface(DESCRIPTOR);
                    this.resetMusicCard();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerMusicStateListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // createStringArrayList rebuilds the list the Proxy wrote with
                    // writeStringList: a null list comes back as null, and an empty one as an
                    // empty list.
                    List<String> events = data.createStringArrayList();
                    // The callback arrives as a binder, and asInterface gives null for null, the
                    // caller's own object when the client shares this process, and otherwise a new
                    // Callback Proxy whose calls go out oneway.
                    Callback cb = Callback.Stub.asInterface(data.readStrongBinder());
                    this.registerMusicStateListener(events, cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_preCreateCardView: {
                    data.enforceInterface(DESCRIPTOR);
                    this.preCreateCardView();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterMusicStateListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // asInterface wraps the binder in a new Proxy on each call, so this Callback
                    // is a different object from the one passed to registerMusicStateListener;
                    // what the two have in common is the binder returned by asBinder().
                    Callback cb = Callback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterMusicStateListener(cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateMusicCard: {
                    data.enforceInterface(DESCRIPTOR);
                    this.updateMusicCard();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateAuth: {
                    data.enforceInterface(DESCRIPTOR);
                    // updateAuth uses the same Bundle layout as showMusicCard, and a null Bundle
                    // from the caller reaches the implementation as null.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.updateAuth(bundle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showLandMusicCard: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.showLandMusicCard(bundle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPkgPlayState: {
                    data.enforceInterface(DESCRIPTOR);
                    // The package name is the only argument, and the result goes back as an int,
                    // as it does for getPlayState.
                    String pkg = data.readString();
                    int _result = this.getPkgPlayState(pkg);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_hideLandMusicCard: {
                    data.enforceInterface(DESCRIPTOR);
                    String from = data.readString();
                    this.hideLandMusicCard(from);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isTencentAuth: {
                    data.enforceInterface(DESCRIPTOR);
                    // Sent as 1 or 0, like isAppAuth.
                    boolean _result = this.isTencentAuth();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_collectData: {
                    data.enforceInterface(DESCRIPTOR);
                    String from = data.readString();
                    // The from string comes first, then the Bundle flag and the Bundle, mirroring
                    // the order in which the Proxy's collectData writes them.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.collectData(from, bundle);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes that no case matches go to Binder's own handling, which returns false
                    // for codes it does not know, so no implementation method runs for them.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Keeps no state but the remote binder; each call obtains its own pair of pooled parcels
         * and recycles both in finally, so they are returned even when transact or readException
         * throws.
         */
        private static class Proxy implements MusicWidgetMixService2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Unlike the Stub, which returns itself, the Proxy returns the binder it wraps.
                return remote;
            }

            public String getInterfaceDescriptor() {
                // The same string the Stub reports for INTERFACE_TRANSACTION.
                return DESCRIPTOR;
            }

            @Override
            public int getPlayControlType() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call: the calling thread blocks until the Stub
                    // has run the method and filled reply.
                    remote.transact(TRANSACTION_getPlayControlType, data, reply, 0);
                    // readException must come before the result because the Stub writes the
                    // no-exception marker first; if the service side wrote an exception instead,
                    // it is rethrown here and no result is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPlayControlPackage() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPlayControlPackage, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getMusicId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getMusicId, data, reply, 0);
                    reply.readException();
                    // The id is read as a string, as the Stub wrote it; it is not turned into the
                    // int that playMusicWithId takes.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isControllerBound() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isControllerBound, data, reply, 0);
                    reply.readException();
                    // Any nonzero int is true, which matches the 1 or 0 the Stub writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void switchPlayControl(int type, String from) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // type is written before from, the order in which the Stub reads them.
                    data.writeInt(type);
                    data.writeString(from);
                    remote.transact(TRANSACTION_switchPlayControl, data, reply, 0);
                    // Nothing is returned, but readException is still needed: it is how an error
                    // on the service side reaches the caller.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void play(String from) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The from string is written as given; null goes out as the null marker and is
                    // read back as null.
                    data.writeString(from);
                    remote.transact(TRANSACTION_play, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getTrackName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getTrackName, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause(String from) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(from);
                    remote.transact(TRANSACTION_pause, data, reply, 0);
                    // The call waits for the service's reply even though it returns nothing, so
                    // the caller is blocked for as long as the implementation takes.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getArtistName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getArtistName, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void playNext(String from) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(from);
                    remote.transact(TRANSACTION_playNext, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getPosition() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPosition, data, reply, 0);
                    reply.readException();
                    // readLong matches the Stub's writeLong; the position uses all eight bytes.
                    return reply.readLong();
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
                    // Read as a long like getPosition, so long durations are not cut to the int
                    // range.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void playPrev(String from) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(from);
                    remote.transact(TRANSACTION_playPrev, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void seekTo(long position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The position is sent as a long, so a value past the int range, such as
                    // 3,000,000,000, arrives unchanged.
                    data.writeLong(position);
                    remote.transact(TRANSACTION_seekTo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getAlbumPath() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAlbumPath, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getSupportEvent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSupportEvent, data, reply, 0);
                    reply.readException();
                    // The event int is read after the marker, as with every call that returns a
                    // value.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showAuthView() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Even with no arguments the call waits for the service to return and checks
                    // its reply for an exception.
                    remote.transact(TRANSACTION_showAuthView, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void dismissEnterDialog() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_dismissEnterDialog, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFavorite(boolean favorite) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // true goes out as 1 and false as 0.
                    data.writeInt(favorite ? 1 : 0);
                    remote.transact(TRANSACTION_setFavorite, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void switchLoopMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_switchLoopMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void playMusicWithId(int playType, int musicId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // playType is written before musicId, the order the Stub reads them; both are
                    // plain ints, so values passed in the wrong order would not be caught here.
                    data.writeInt(playType);
                    data.writeInt(musicId);
                    remote.transact(TRANSACTION_playMusicWithId, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getSongList(int listType, int pageIndex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // listType is written before pageIndex; as both are ints, a page index taken
                    // for a list type would pass without error.
                    data.writeInt(listType);
                    data.writeInt(pageIndex);
                    remote.transact(TRANSACTION_getSongList, data, reply, 0);
                    reply.readException();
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
                    // Nonzero means true, as with isControllerBound.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getMusicTag() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getMusicTag, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showMusicCard(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag comes first: 1 followed by the Bundle's contents, or 0
                    // alone for null; the Stub reads the flag to know whether Bundle.CREATOR has
                    // anything to read.
                    if (bundle != null) {
                        data.writeInt(1);
                        // writeToParcel copies the Bundle's contents at this moment into the
                        // request, so changes the caller makes to the Bundle afterwards never
                        // reach the service.
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_showMusicCard, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAppAuth() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isAppAuth, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getAudioLevel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAudioLevel, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPlayState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPlayState, data, reply, 0);
                    reply.readException();
                    // The play state int is returned exactly as the service wrote it; this class
                    // gives its values no meaning.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getLoopMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getLoopMode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getVipState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getVipState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void hideMusicCard(String from) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The from string is the only argument, as in hideLandMusicCard.
                    data.writeString(from);
                    remote.transact(TRANSACTION_hideMusicCard, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestLrcPath() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestLrcPath, data, reply, 0);
                    // The reply carries only the exception marker; no lyric data is read here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void finishHideCard() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_finishHideCard, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void enterVipView() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_enterVipView, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resetMusicCard() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_resetMusicCard, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerMusicStateListener(List<String> events, Callback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeStringList accepts null and writes a marker that the Stub's
                    // createStringArrayList turns back into null.
                    data.writeStringList(events);
                    // The callback goes out as its binder, or null; a Callback.Stub in the
                    // caller's process becomes a binder that the service can call back across
                    // processes.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    remote.transact(TRANSACTION_registerMusicStateListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void preCreateCardView() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_preCreateCardView, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterMusicStateListener(Callback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The same client binder as at registration is sent, which is what the service
                    // side can match on, since the Stub wraps each incoming binder in a fresh
                    // Proxy.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterMusicStateListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateMusicCard() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_updateMusicCard, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateAuth(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The Bundle layout is the same as in showMusicCard: the flag, then the Bundle
                    // when it is not null.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_updateAuth, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showLandMusicCard(Bundle bundle) throws RemoteException {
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
                    // The Bundle is written with the same presence flag as in showMusicCard, so
                    // the Stub reads it the same way.
                    remote.transact(TRANSACTION_showLandMusicCard, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPkgPlayState(String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The package name is written as a string; null goes out as the null marker
                    // and is read back as null.
                    data.writeString(pkg);
                    remote.transact(TRANSACTION_getPkgPlayState, data, reply, 0);
                    reply.readException();
                    // The int result is read after the exception marker, as in every call that
                    // returns a value.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void hideLandMusicCard(String from) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(from);
                    remote.transact(TRANSACTION_hideLandMusicCard, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isTencentAuth() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isTencentAuth, data, reply, 0);
                    reply.readException();
                    // Nonzero means true, as with isAppAuth and isFavorite.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void collectData(String from, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // from is written first, then the Bundle flag and its contents; the Stub reads
                    // them in this order.
                    data.writeString(from);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_collectData, data, reply, 0);
                    // A failure on the service side is rethrown here; with no result to read, the
                    // call reports only success or that exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
