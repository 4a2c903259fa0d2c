/*
 * Carries one track between processes as a Parcelable. A Song is built either from its four values
 * or from a Parcel, and writeToParcel writes it back out. Album is nested and handled the same
 * way. Song(Parcel) must read fields in exactly the order writeToParcel writes them. An int flag
 * before the album lets a null album survive the round trip.
 */
package com.ximalaya.ting.android.host.service.xmcontrolapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A track as the player's control API passes it across processes: id, title, album (title and
 * cover) and whether the user liked it.
 */
public class Song implements Parcelable {
    private String id;
    private String title;
    private Album album;
    private boolean liked;

    public Song(String id, String title, Album album, boolean liked) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.liked = liked;
    }

    /**
     * Reads in the order that writeToParcel writes: id, title, album flag (then the album if the
     * flag is set), and liked as an int. If this order changes without writeToParcel changing to
     * match, every later read takes the wrong bytes.
     */
    protected Song(Parcel in) {
        id = in.readString();
        title = in.readString();
        // The album's fields are read only when the flag is non-zero. For example, a flag of 0
        // leaves album null, and the next int read becomes liked.
        album = in.readInt() != 0 ? Album.CREATOR.createFromParcel(in) : null;
        liked = in.readInt() != 0;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Album getAlbum() {
        return album;
    }

    public boolean isLiked() {
        return liked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        // Writes 1 and then the album's own fields, or 0 alone, so the reader knows whether Album
        // data follows.
        if (album != null) {
            dest.writeInt(1);
            album.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        // Stores the boolean as 1 or 0, and the reader treats any non-zero value as true.
        dest.writeInt(liked ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Song{id=" + id + ", title=" + title + ", album=" + album + ", liked=" + liked + "}";
    }

    /**
     * CREATOR is the static field that Parcel readers use to rebuild a Song, for example when
     * reading a Song nested inside another Parcelable or a typed array.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    /**
     * Album needs no null flags because Parcel.writeString and readString carry null strings
     * themselves.
     */
    public static class Album implements Parcelable {
        private String title;
        private String coverUri;

        public Album(String title, String coverUri) {
            this.title = title;
            this.coverUri = coverUri;
        }

        /**
         * Reads title and then coverUri, the same order writeToParcel uses below.
         */
        protected Album(Parcel in) {
            title = in.readString();
            coverUri = in.readString();
        }

        public String getTitle() {
            return title;
        }

        public String getCoverUri() {
            return coverUri;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(coverUri);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "Album{title=" + title + ", coverUri=" + coverUri + "}";
        }

        public static final Creator<Album> CREATOR = new Creator<Album>() {
            @Override
            public Album createFromParcel(Parcel in) {
                return new Album(in);
            }

            @Override
            public Album[] newArray(int size) {
                return new Album[size];
            }
        };
    }
}
