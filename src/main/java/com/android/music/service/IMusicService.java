/*
 * Defines a binder IPC contract for a music playback service, with a Stub that a service
 * subclasses to receive calls and a Proxy that clients use to send them. A client passes the
 * IBinder it was handed to Stub.asInterface and gets back either a matching local object or a
 * Proxy. The Proxy packs each call into a Parcel headed by the interface descriptor, sends it
 * under a numeric transaction code and blocks on the reply. On the receiving side onTransact
 * checks the descriptor, reads the arguments in the same order, calls the abstract method, and
 * writes a no-exception header plus any result. Both sides depend on identical codes and identical
 * argument order and types.
 */
package com.android.music.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method declares RemoteException because, on the Proxy path, a call can fail in transit,
 * for example when the process hosting the service has died.
 */
public interface IMusicService extends IInterface
{

    /**
     * Server-side base: a service extends this, implements the abstract methods and hands the
     * instance out as its IBinder. Binder then routes each incoming transaction to onTransact
     * below.
     */
    public static abstract class Stub extends Binder
        implements IMusicService
    {

        /**
         * Converts a raw IBinder into this interface. A null binder yields null, so callers must
         * check the result before use.
         */
        public static IMusicService asInterface(IBinder binder)
        {
            if(binder == null)
                return null;
            // queryLocalInterface returns an object only when one was registered in this process
            // under exactly this descriptor; for a binder from another process it returns null.
            IInterface localInterface = binder.queryLocalInterface("com.android.bbkmusic.service.IMusicService");
            // The instanceof check rejects a local object registered under the same descriptor but
            // of another type. In that case, or for a remote binder, a new Proxy is created on
            // each call; nothing caches it.
            if(localInterface != null && (localInterface instanceof IMusicService))
                return (IMusicService)localInterface;
            else
                return new Proxy(binder);
        }

        /**
         * Every Proxy method reads this when transact returns false. It stays null unless some
         * code assigns Proxy.defaultImpl, and then no redirection happens.
         */
        public static IMusicService getDefaultImpl()
        {
            return Stub.Proxy.defaultImpl;
        }

        /**
         * Runs in the receiving process for each incoming call. code picks the method, data holds
         * the arguments in the order the Proxy wrote them, and reply receives an exception header
         * followed by any result. Returning true tells the caller's transact that the code was
         * handled; false makes that transact return false.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            // INTERFACE_TRANSACTION
            if(code == 0x5f4e5446)
            {
                // Answers the descriptor query without reading data or calling enforceInterface,
                // so a caller can learn which interface this binder serves.
                reply.writeString("com.android.bbkmusic.service.IMusicService");
                return true;
            }
            // Codes 1 to 45 are the method codes, and each case must use the same number as the
            // matching Proxy method. Renumbering one side alone would run a different method with
            // misread arguments.
            switch(code)
            {
            default:
                // Unknown codes fall through to Binder.onTransact, which handles the framework's
                // own codes and otherwise returns false. The caller's transact then returns false,
                // and its Proxy may redirect to defaultImpl.
                return super.onTransact(code, data, reply, flags);

            case 1:
                // enforceInterface consumes the token the Proxy wrote first and throws
                // SecurityException on a mismatch. A parcel built for another interface is
                // therefore rejected before any argument is read.
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // A null path string written by the Proxy comes back as null here and is passed on
                // unchanged.
                boolean containsTrack = isContainsTrack(data.readString());
                // writeNoException must precede the result, because the Proxy calls readException
                // first. Without it the result int would be read as an exception header.
                reply.writeNoException();
                // Booleans travel as an int; the Proxy treats any non-zero value as true.
                reply.writeInt(containsTrack ? 1 : 0);
                return true;

            case 2:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // Java evaluates arguments left to right, so the three readInt calls take
                // position, then flag, then secondFlag, matching the Proxy's writes. For example,
                // insertTracks({"a","b"}, 3, true, false) sends the array, then 3, 1 and 0, and
                // arrives as position 3, flag true, secondFlag false. A null array written by the
                // Proxy arrives as null.
                insertTracks(data.createStringArray(), data.readInt(), data.readInt() != 0, data.readInt() != 0);
                reply.writeNoException();
                return true;

            case 3:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // Methods with no result still write the no-exception header so the caller's
                // readException has a header to consume.
                play();
                reply.writeNoException();
                return true;

            case 4:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                next();
                reply.writeNoException();
                return true;

            case 5:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                previous();
                reply.writeNoException();
                return true;

            case 6:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // Long results go out with writeLong and must be read with readLong; a width
                // mismatch would shift every later field in the reply.
                long currentPosition = getCurrentPosition();
                reply.writeNoException();
                reply.writeLong(currentPosition);
                return true;

            case 7:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                long duration = getDuration();
                reply.writeNoException();
                reply.writeLong(duration);
                return true;

            case 8:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                long bufferedPosition = getBufferedPosition();
                reply.writeNoException();
                reply.writeLong(bufferedPosition);
                return true;

            case 9:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                long totalPlayed = getTotalPlayed();
                reply.writeNoException();
                reply.writeLong(totalPlayed);
                return true;

            case 10:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // The int is passed through raw, and neither side of this code gives its values
                // any meaning.
                int playbackState = getPlaybackState();
                reply.writeNoException();
                reply.writeInt(playbackState);
                return true;

            case 11:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // A null title is encoded so that the Proxy's readString returns null again.
                String title = getTitle();
                reply.writeNoException();
                reply.writeString(title);
                return true;

            case 12:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                String artist = getArtist();
                reply.writeNoException();
                reply.writeString(artist);
                return true;

            case 13:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                String album = getAlbum();
                reply.writeNoException();
                reply.writeString(album);
                return true;

            case 14:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // writeStringArray encodes a null array distinctly, so the Proxy's
                // createStringArray returns null rather than an empty array.
                String trackPaths[] = getTrackPaths();
                reply.writeNoException();
                reply.writeStringArray(trackPaths);
                return true;

            case 15:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                boolean playing = isPlaying();
                reply.writeNoException();
                reply.writeInt(playing ? 1 : 0);
                return true;

            case 16:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                long elapsedTime = getElapsedTime();
                reply.writeNoException();
                reply.writeLong(elapsedTime);
                return true;

            case 17:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                long remainingTime = getRemainingTime();
                reply.writeNoException();
                reply.writeLong(remainingTime);
                return true;

            case 18:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                long bitrate = getBitrate();
                reply.writeNoException();
                reply.writeLong(bitrate);
                return true;

            case 19:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                String coverUrl = getCoverUrl();
                reply.writeNoException();
                reply.writeString(coverUrl);
                return true;

            case 20:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // The id is a full 64-bit value read with readLong to match the Proxy's writeLong.
                // Reading it as an int would consume only half and misalign anything after it.
                long offset = getOffsetForId(data.readLong());
                reply.writeNoException();
                reply.writeLong(offset);
                return true;

            case 21:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                int queueSize = getQueueSize();
                reply.writeNoException();
                reply.writeInt(queueSize);
                return true;

            case 22:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // The mode int is forwarded as received; this code does no range check.
                setRepeatMode(data.readInt());
                reply.writeNoException();
                return true;

            case 23:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                stopPlayback();
                reply.writeNoException();
                return true;

            case 24:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                skipToStart();
                reply.writeNoException();
                return true;

            case 25:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // A null byte array is encoded so that the Proxy's createByteArray yields null
                // rather than an empty array.
                byte coverBytes[] = getCoverBytes();
                reply.writeNoException();
                reply.writeByteArray(coverBytes);
                return true;

            case 26:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                boolean buffering = isBuffering();
                reply.writeNoException();
                reply.writeInt(buffering ? 1 : 0);
                return true;

            case 27:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                int volume = getVolume();
                reply.writeNoException();
                reply.writeInt(volume);
                return true;

            case 28:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                int playMode = getPlayMode();
                reply.writeNoException();
                reply.writeInt(playMode);
                return true;

            case 29:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                String currentPath = getCurrentPath();
                reply.writeNoException();
                reply.writeString(currentPath);
                return true;

            case 30:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                boolean muted = isMuted();
                reply.writeNoException();
                reply.writeInt(muted ? 1 : 0);
                return true;

            case 31:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // Reads the array first and the position second, the order enqueueTracks in the
                // Proxy writes them.
                enqueueTracks(data.createStringArray(), data.readInt());
                reply.writeNoException();
                return true;

            case 32:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // Same id encoding as code 20, but the result is an int rather than a long.
                int index = getIndexForId(data.readLong());
                reply.writeNoException();
                reply.writeInt(index);
                return true;

            case 33:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // Both arguments are ints, so swapping the Proxy's write order would not fail. It
                // would silently swap first and second.
                int position = findPosition(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(position);
                return true;

            case 34:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                clearPlaylist();
                reply.writeNoException();
                return true;

            case 35:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                releaseService();
                reply.writeNoException();
                return true;

            case 36:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // The index is forwarded unchecked; any bounds handling belongs to the
                // implementing service.
                removeAt(data.readInt());
                reply.writeNoException();
                return true;

            case 37:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                int trackState = getTrackState(data.readInt());
                reply.writeNoException();
                reply.writeInt(trackState);
                return true;

            case 38:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                int repeat = getRepeatFor(data.readInt());
                reply.writeNoException();
                reply.writeInt(repeat);
                return true;

            case 39:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // Same argument shape as code 33 but a separate code, so the two methods cannot be
                // told apart by their parcels, only by the code.
                int foundIndex = findIndex(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(foundIndex);
                return true;

            case 40:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // start is read before end, matching the Proxy's write order.
                int count = countBetween(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(count);
                return true;

            case 41:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                boolean shuffleOn = isShuffleOn();
                reply.writeNoException();
                reply.writeInt(shuffleOn ? 1 : 0);
                return true;

            case 42:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // A leading int says whether a Bundle follows: non-zero means Bundle.CREATOR
                // rebuilds it from the next bytes, zero means the caller passed null. For example,
                // requestExtras("k", null) sends "k" then 0 and arrives with extras null.
                Bundle extrasResult = requestExtras(data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                // The result uses the same presence flag. Flag 1 passed to writeToParcel is
                // Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the Bundle as a return value.
                if(extrasResult != null)
                {
                    reply.writeInt(1);
                    extrasResult.writeToParcel(reply, 1);
                } else
                {
                    reply.writeInt(0);
                }
                return true;

            case 43:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // key is read before the Bundle presence flag, mirroring the Proxy's write order.
                String key = data.readString();
                Bundle extras;
                if(data.readInt() != 0)
                    extras = Bundle.CREATOR.createFromParcel(data);
                else
                    extras = null;
                // The callback arrives as a binder and IMusicCallback.Stub.asInterface wraps it,
                // giving the service an object it can call later, or null if the client sent no
                // callback.
                registerCallback(key, extras, com.android.music.service.IMusicCallback.Stub.asInterface(data.readStrongBinder()));
                // No reply header is written, because the Proxy sends this code one-way with a
                // null reply parcel and nothing reads it.
                return true;

            case 44:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // createStringArrayList rebuilds the list the Proxy wrote with writeStringList,
                // and the callback binder is wrapped as in code 43. The Bundle result uses the
                // same presence flag as code 42.
                Bundle queryResult = queryByIds(data.createStringArrayList(), com.android.music.service.IStringListCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                if(queryResult != null)
                {
                    reply.writeInt(1);
                    queryResult.writeToParcel(reply, 1);
                } else
                {
                    reply.writeInt(0);
                }
                return true;

            case 45:
                data.enforceInterface("com.android.bbkmusic.service.IMusicService");
                // Same wire layout as code 44: a string list, then a callback binder, answered
                // with an optional Bundle.
                Bundle info = fetchInfo(data.createStringArrayList(), com.android.music.service.IStringListCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                if(info != null)
                {
                    reply.writeInt(1);
                    info.writeToParcel(reply, 1);
                } else
                {
                    reply.writeInt(0);
                }
                return true;
            }
        }
        private static class Proxy
            implements IMusicService
        {

            @Override
            public android.os.IBinder asBinder()
            {
                // Returns the wrapped binder, so writing this proxy into a Parcel sends the
                // original remote binder rather than a new one.
                return remote;
            }

            @Override
            public boolean isContainsTrack(String path)
                throws android.os.RemoteException
            {
                // Parcels come from a pool and go back in the finally block, so neither may be
                // used after this method returns.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    // The descriptor goes first in every Proxy method, because onTransact's
                    // enforceInterface reads it before any argument.
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    data.writeString(path);
                    // flags 0 makes the call synchronous. The reply is parsed when transact
                    // returns true or when no default implementation is set. Only a false return
                    // with defaultImpl present sends the call to defaultImpl instead.
                    if(remote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // readException rethrows in this process any exception the remote side
                        // recorded in the reply header, before any result is read.
                        reply.readException();
                        // The server writes 1 or 0, and any non-zero value counts as true.
                        return reply.readInt() != 0;
                    }
                    // The fallback gets the original argument, not the parcel, since the parcel is
                    // only used on the remote path.
                    return Stub.getDefaultImpl().isContainsTrack(path);
                } finally {
                    // The result has already been extracted by the time finally runs, so recycling
                    // here does not affect the returned value.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void insertTracks(String tracks[], int position, boolean flag, boolean secondFlag)
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // The write order is array, position, flag, secondFlag, with booleans as 1 or
                    // 0. onTransact case 2 reads them in exactly this order.
                    data.writeStringArray(tracks);
                    data.writeInt(position);
                    data.writeInt(flag ? 1 : 0);
                    data.writeInt(secondFlag ? 1 : 0);
                    // For a void method the remote path needs only readException, so that a remote
                    // failure surfaces here.
                    if(remote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().insertTracks(tracks, position, flag, secondFlag);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void play()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Code 3 must equal the case label in onTransact, since the code is the only
                    // link between a Proxy method and its server method.
                    if(remote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().play();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void next()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Sends only the descriptor; the server's no-exception header still has to be
                    // consumed by readException.
                    if(remote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().next();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void previous()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Same empty-argument layout as play and next, under code 5.
                    if(remote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().previous();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getCurrentPosition()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    if(remote.transact(6, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // readLong matches the server's writeLong for code 6, and the value is
                        // returned before finally recycles the reply.
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().getCurrentPosition();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getDuration()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Code 7 reads one long after the exception header, with the same layout as
                    // code 6.
                    if(remote.transact(7, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().getDuration();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getBufferedPosition()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Code 8 returns a long in the same layout as codes 6 and 7.
                    if(remote.transact(8, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().getBufferedPosition();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getTotalPlayed()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Code 9 returns a long; the proxy passes on whatever value the server wrote.
                    if(remote.transact(9, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().getTotalPlayed();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPlaybackState()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    if(remote.transact(10, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Returned as a raw int, and this proxy gives the value no meaning.
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getPlaybackState();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getTitle()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    if(remote.transact(11, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // readString can return null if the server wrote a null title, so callers
                        // must allow for it.
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getTitle();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getArtist()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // String result for code 12, which may be null just as for getTitle.
                    if(remote.transact(12, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getArtist();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getAlbum()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // String result for code 13, read after the exception header.
                    if(remote.transact(13, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getAlbum();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String[] getTrackPaths()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    if(remote.transact(14, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // createStringArray builds a new array from the reply's bytes, so the
                        // result stays usable after reply.recycle in finally.
                        return reply.createStringArray();
                    }
                    return Stub.getDefaultImpl().getTrackPaths();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPlaying()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Boolean carried as an int, as for code 1.
                    if(remote.transact(15, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0;
                    }
                    return Stub.getDefaultImpl().isPlaying();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getElapsedTime()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Long result for code 16, same layout as the other time queries.
                    if(remote.transact(16, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().getElapsedTime();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getRemainingTime()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Long result for code 17.
                    if(remote.transact(17, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().getRemainingTime();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getBitrate()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Long result for code 18; the proxy passes the number through without
                    // changing it.
                    if(remote.transact(18, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().getBitrate();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCoverUrl()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // String result for code 19, possibly null.
                    if(remote.transact(19, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getCoverUrl();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getOffsetForId(long id)
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // The id is written as a full 64-bit value to match readLong in case 20.
                    data.writeLong(id);
                    if(remote.transact(20, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().getOffsetForId(id);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getQueueSize()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Int result for code 21, read after the exception header.
                    if(remote.transact(21, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getQueueSize();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRepeatMode(int mode)
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // The mode int is the only argument after the descriptor.
                    data.writeInt(mode);
                    if(remote.transact(22, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setRepeatMode(mode);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopPlayback()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // No arguments and no result; readException is still needed to surface a
                    // remote failure.
                    if(remote.transact(23, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().stopPlayback();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void skipToStart()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Code 24 has the same empty layout as code 23.
                    if(remote.transact(24, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().skipToStart();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] getCoverBytes()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    if(remote.transact(25, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // createByteArray allocates a new array, so the returned bytes outlive the
                        // recycled reply.
                        return reply.createByteArray();
                    }
                    return Stub.getDefaultImpl().getCoverBytes();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isBuffering()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Boolean carried as an int, with any non-zero value meaning true.
                    if(remote.transact(26, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0;
                    }
                    return Stub.getDefaultImpl().isBuffering();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getVolume()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Int result for code 27, passed through raw.
                    if(remote.transact(27, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getVolume();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPlayMode()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Int result for code 28, passed through raw.
                    if(remote.transact(28, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getPlayMode();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentPath()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // String result for code 29, possibly null.
                    if(remote.transact(29, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getCurrentPath();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isMuted()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Boolean result for code 30.
                    if(remote.transact(30, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0;
                    }
                    return Stub.getDefaultImpl().isMuted();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void enqueueTracks(String tracks[], int position)
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // The array is written before the position, matching case 31's read order.
                    data.writeStringArray(tracks);
                    data.writeInt(position);
                    if(remote.transact(31, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().enqueueTracks(tracks, position);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getIndexForId(long id)
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // The id goes out as a long, but the reply carries an int, unlike code 20.
                    data.writeLong(id);
                    if(remote.transact(32, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getIndexForId(id);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int findPosition(int first, int second)
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // first is written before second, and onTransact reads them in this order.
                    data.writeInt(first);
                    data.writeInt(second);
                    if(remote.transact(33, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().findPosition(first, second);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearPlaylist()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Code 34 carries no arguments and returns nothing but the exception header.
                    if(remote.transact(34, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().clearPlaylist();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void releaseService()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Code 35 is synchronous like the other void calls, so it returns only after
                    // the server has run releaseService and replied.
                    if(remote.transact(35, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().releaseService();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeAt(int index)
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // The index is sent as is; no bounds check happens on this side.
                    data.writeInt(index);
                    if(remote.transact(36, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().removeAt(index);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getTrackState(int index)
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    data.writeInt(index);
                    // One int argument and one int result for code 37.
                    if(remote.transact(37, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getTrackState(index);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getRepeatFor(int index)
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    data.writeInt(index);
                    // Same shape as code 37 but under code 38.
                    if(remote.transact(38, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getRepeatFor(index);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int findIndex(int first, int second)
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Same two-int layout as findPosition but under code 39.
                    data.writeInt(first);
                    data.writeInt(second);
                    if(remote.transact(39, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().findIndex(first, second);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int countBetween(int start, int end)
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // start before end, matching case 40's read order.
                    data.writeInt(start);
                    data.writeInt(end);
                    if(remote.transact(40, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().countBetween(start, end);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isShuffleOn()
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // Boolean result for code 41.
                    if(remote.transact(41, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0;
                    }
                    return Stub.getDefaultImpl().isShuffleOn();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle requestExtras(String key, Bundle extras)
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    data.writeString(key);
                    // A 1 followed by the Bundle's contents, or a lone 0 for null, lets the server
                    // tell a null Bundle from an empty one. writeToParcel gets flags 0 here
                    // because the Bundle is an argument, not a return value.
                    if(extras != null)
                    {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    if(remote.transact(42, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Mirrors the server's presence flag: 0 gives null, anything else rebuilds
                        // the Bundle from the reply.
                        return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                    }
                    return Stub.getDefaultImpl().requestExtras(key, extras);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(String key, Bundle extras, IMusicCallback callback)
                throws android.os.RemoteException
            {
                // Only a data parcel is obtained, since this transaction never receives a reply.
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    data.writeString(key);
                    if(extras != null)
                    {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // A null callback is sent as a null binder, and the server's asInterface turns
                    // it back into null.
                    data.writeStrongBinder(((callback != null) ? callback.asBinder() : null));
                    // one-way call, no reply parcel
                    if(!remote.transact(43, data, null, 1) && Stub.getDefaultImpl() != null) {
                        // Flag 1 is IBinder.FLAG_ONEWAY: transact returns once the parcel is
                        // handed off, without waiting for the service to run registerCallback, and
                        // no remote exception comes back. defaultImpl is called only when transact
                        // returns false.
                        Stub.getDefaultImpl().registerCallback(key, extras, callback);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public Bundle queryByIds(List<String> ids, IStringListCallback callback)
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    // writeStringList accepts a null list, and the server's createStringArrayList
                    // then returns null.
                    data.writeStringList(ids);
                    data.writeStrongBinder(((callback != null) ? callback.asBinder() : null));
                    // Unlike registerCallback, this passes a callback yet still blocks for a
                    // Bundle reply under flags 0.
                    if(remote.transact(44, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                    }
                    return Stub.getDefaultImpl().queryByIds(ids, callback);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle fetchInfo(List<String> ids, IStringListCallback callback)
                throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bbkmusic.service.IMusicService");
                    data.writeStringList(ids);
                    data.writeStrongBinder(((callback != null) ? callback.asBinder() : null));
                    // Same layout as queryByIds, under code 45, with the same optional Bundle
                    // result.
                    if(remote.transact(45, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                    }
                    return Stub.getDefaultImpl().fetchInfo(ids, callback);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shared by all Proxy instances and read only through Stub.getDefaultImpl. While it is
             * null, a false transact result is not redirected.
             */
            public static IMusicService defaultImpl;
            /**
             * The binder every method of this proxy transacts on; it is set only in the
             * constructor.
             */
            private IBinder remote;

            /**
             * Only asInterface creates proxies in this code. The binder is stored without any
             * check that it is alive.
             */
            Proxy(android.os.IBinder binder)
            {
                remote = binder;
            }
        }
    }


    /**
     * Code 34, no arguments, no result beyond the exception header.
     */
    public abstract void clearPlaylist()
        throws android.os.RemoteException;

    /**
     * Code 40: start then end as ints, answered with one int.
     */
    public abstract int countBetween(int start, int end)
        throws android.os.RemoteException;

    /**
     * Code 31: a string array, which may be null, then an int position.
     */
    public abstract void enqueueTracks(String tracks[], int position)
        throws android.os.RemoteException;

    /**
     * Code 45: a string list and a callback binder, answered with a Bundle that may be null.
     */
    public abstract Bundle fetchInfo(List<String> ids, IStringListCallback callback)
        throws android.os.RemoteException;

    /**
     * Code 39: two ints, answered with one int.
     */
    public abstract int findIndex(int first, int second)
        throws android.os.RemoteException;

    /**
     * Code 33: two ints, answered with one int; same shape as findIndex.
     */
    public abstract int findPosition(int first, int second)
        throws android.os.RemoteException;

    /**
     * Code 13, string result that may be null.
     */
    public abstract String getAlbum()
        throws android.os.RemoteException;

    /**
     * Code 12, string result that may be null.
     */
    public abstract String getArtist()
        throws android.os.RemoteException;

    /**
     * Code 18, long result.
     */
    public abstract long getBitrate()
        throws android.os.RemoteException;

    /**
     * Code 8, long result.
     */
    public abstract long getBufferedPosition()
        throws android.os.RemoteException;

    /**
     * Code 25, byte array result that may be null.
     */
    public abstract byte[] getCoverBytes()
        throws android.os.RemoteException;

    /**
     * Code 19, string result that may be null.
     */
    public abstract String getCoverUrl()
        throws android.os.RemoteException;

    /**
     * Code 29, string result that may be null.
     */
    public abstract String getCurrentPath()
        throws android.os.RemoteException;

    /**
     * Code 6, long result.
     */
    public abstract long getCurrentPosition()
        throws android.os.RemoteException;

    /**
     * Code 7, long result.
     */
    public abstract long getDuration()
        throws android.os.RemoteException;

    /**
     * Code 16, long result.
     */
    public abstract long getElapsedTime()
        throws android.os.RemoteException;

    /**
     * Code 32: a long id in, an int out.
     */
    public abstract int getIndexForId(long id)
        throws android.os.RemoteException;

    /**
     * Code 20: a long id in, a long out.
     */
    public abstract long getOffsetForId(long id)
        throws android.os.RemoteException;

    /**
     * Code 28, int result passed through raw.
     */
    public abstract int getPlayMode()
        throws android.os.RemoteException;

    /**
     * Code 10, int result passed through raw.
     */
    public abstract int getPlaybackState()
        throws android.os.RemoteException;

    /**
     * Code 21, int result.
     */
    public abstract int getQueueSize()
        throws android.os.RemoteException;

    /**
     * Code 17, long result.
     */
    public abstract long getRemainingTime()
        throws android.os.RemoteException;

    /**
     * Code 38: one int in, one int out.
     */
    public abstract int getRepeatFor(int index)
        throws android.os.RemoteException;

    /**
     * Code 11, string result that may be null.
     */
    public abstract String getTitle()
        throws android.os.RemoteException;

    /**
     * Code 9, long result.
     */
    public abstract long getTotalPlayed()
        throws android.os.RemoteException;

    /**
     * Code 14, string array result that may be null.
     */
    public abstract String[] getTrackPaths()
        throws android.os.RemoteException;

    /**
     * Code 37: one int in, one int out.
     */
    public abstract int getTrackState(int index)
        throws android.os.RemoteException;

    /**
     * Code 27, int result passed through raw.
     */
    public abstract int getVolume()
        throws android.os.RemoteException;

    /**
     * Code 2: array, position and two booleans sent as 1 or 0, in that order.
     */
    public abstract void insertTracks(String tracks[], int position, boolean flag, boolean secondFlag)
        throws android.os.RemoteException;

    /**
     * Code 26, boolean sent as an int.
     */
    public abstract boolean isBuffering()
        throws android.os.RemoteException;

    /**
     * Code 1: one string in, a boolean sent as an int out.
     */
    public abstract boolean isContainsTrack(String path)
        throws android.os.RemoteException;

    /**
     * Code 30, boolean sent as an int.
     */
    public abstract boolean isMuted()
        throws android.os.RemoteException;

    /**
     * Code 15, boolean sent as an int.
     */
    public abstract boolean isPlaying()
        throws android.os.RemoteException;

    /**
     * Code 41, boolean sent as an int.
     */
    public abstract boolean isShuffleOn()
        throws android.os.RemoteException;

    /**
     * Code 4, no arguments.
     */
    public abstract void next()
        throws android.os.RemoteException;

    /**
     * Code 3, no arguments.
     */
    public abstract void play()
        throws android.os.RemoteException;

    /**
     * Code 5, no arguments.
     */
    public abstract void previous()
        throws android.os.RemoteException;

    /**
     * Code 44: a string list and a callback binder, answered with a Bundle that may be null.
     */
    public abstract Bundle queryByIds(List<String> ids, IStringListCallback callback)
        throws android.os.RemoteException;

    /**
     * Code 43, sent one-way: the Proxy gets no reply and no remote exception, and the server
     * writes nothing back.
     */
    public abstract void registerCallback(String key, Bundle extras, IMusicCallback callback)
        throws android.os.RemoteException;

    /**
     * Code 35, no arguments, synchronous.
     */
    public abstract void releaseService()
        throws android.os.RemoteException;

    /**
     * Code 36: one int index, no result.
     */
    public abstract void removeAt(int index)
        throws android.os.RemoteException;

    /**
     * Code 42: a string key and a Bundle that may be null, each Bundle preceded by a presence int.
     */
    public abstract Bundle requestExtras(String key, Bundle extras)
        throws android.os.RemoteException;

    /**
     * Code 22: one int mode, no result.
     */
    public abstract void setRepeatMode(int mode)
        throws android.os.RemoteException;

    /**
     * Code 24, no arguments.
     */
    public abstract void skipToStart()
        throws android.os.RemoteException;

    /**
     * Code 23, no arguments.
     */
    public abstract void stopPlayback()
        throws android.os.RemoteException;
}
