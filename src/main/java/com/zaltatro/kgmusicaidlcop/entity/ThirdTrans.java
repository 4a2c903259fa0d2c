/*
 * Gson model of a song list: one top-level JSON key, "data", holding an array of entries with four
 * string keys each. Each DataBean is filled through its setters, and Gson turns the list into JSON
 * by reading the fields under their annotated keys.
 */
package com.zaltatro.kgmusicaidlcop.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A song list handed to the music app as the "raw" JSON of v1_do_playlist.
 */
public class ThirdTrans implements INoProguard {
    /**
     * Serialized under the key "data" rather than the field name, so the JSON reads
     * {"data":[...]}; a null list is left out of Gson's default output.
     */
    @SerializedName("data")
    private List<DataBean> dataBeans;

    public List<DataBean> getDataBeans() {
        return dataBeans;
    }

    public void setDataBeans(List<DataBean> dataBeans) {
        this.dataBeans = dataBeans;
    }

    public static class DataBean implements INoProguard {
        /**
         * Each entry writes mixId, hash, songName and singer under these exact keys; unset fields
         * are null and omitted by Gson by default.
         */
        @SerializedName("mixId")
        private String mixId;
        @SerializedName("hash")
        private String hash;
        @SerializedName("songName")
        private String songName;
        @SerializedName("singer")
        private String singer;

        public void setMixId(String mixId) {
            this.mixId = mixId;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }

        public String getSinger() {
            return singer;
        }

        public void setSinger(String singer) {
            this.singer = singer;
        }
    }
}
