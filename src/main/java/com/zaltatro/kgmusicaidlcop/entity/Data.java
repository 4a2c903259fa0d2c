/*
 * Gson models of the music app's song JSON. Data has no fields of its own and only groups Song,
 * Singer and Album. Each @SerializedName gives the JSON key that Gson reads and writes, so a Java
 * field can be renamed as long as its annotation stays. Keys missing from the JSON leave fields at
 * their Java defaults: null for objects and false for vip.
 */
package com.zaltatro.kgmusicaidlcop.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Song, singer and album as the music app sends them in JSON ("data" of v1_getCurrentSong, the
 * song arrays of the list actions).
 */
public class Data implements INoProguard {

    public static class Song implements INoProguard {
        @SerializedName("mid")
        private String mid;
        /**
         * The JSON key mixSongId differs from the field's spelling, mixSongID; only the annotation
         * ties them together.
         */
        @SerializedName("mixSongId")
        private String mixSongID;
        @SerializedName("name")
        private String name;
        /**
         * A nested JSON object; when the key is absent, singer stays null.
         */
        @SerializedName("singer")
        private Singer singer;
        @SerializedName("album")
        private Album album;
        @SerializedName("absPath")
        private String absPath;
        /**
         * Absent in the JSON means false, because Gson leaves the field unset.
         */
        @SerializedName("vip")
        private boolean vip;

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getMixSongID() {
            return mixSongID;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Singer getSinger() {
            return singer;
        }

        public void setSinger(Singer singer) {
            this.singer = singer;
        }

        public Album getAlbum() {
            return album;
        }

        public void setAlbum(Album album) {
            this.album = album;
        }

        public String getAbsPath() {
            return absPath;
        }

        public void setVip(boolean vip) {
            this.vip = vip;
        }

        @Override
        public String toString() {
            // Reads singer's name only when singer is present, so a song without one prints null
            // instead of throwing. album and absPath are left out.
            return "Song{" +
                    "mid='" + mid + '\'' +
                    ", mixSongID='" + mixSongID + '\'' +
                    ", name='" + name + '\'' +
                    ", singer=" + (singer == null ? null : singer.getName()) +
                    ", vip=" + vip +
                    '}';
        }
    }

    public static class Singer implements INoProguard {
        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class Album implements INoProguard {
        /**
         * name has a setter but no getter, and coverUrl only a getter.
         */
        @SerializedName("name")
        private String name;
        @SerializedName("coverUrl")
        private String coverUrl;

        public void setName(String name) {
            this.name = name;
        }

        public String getCoverUrl() {
            return coverUrl;
        }
    }
}
