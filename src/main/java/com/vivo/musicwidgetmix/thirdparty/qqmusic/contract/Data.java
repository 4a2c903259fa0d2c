/*
 * Plain holders that Gson fills by field name, with no constructors or logic of their own. A field
 * the JSON lacks keeps its default: null for strings, lists and nested objects, 0 for type.
 */
package com.vivo.musicwidgetmix.thirdparty.qqmusic.contract;

import java.util.List;

/**
 * The JSON shapes the QQ Music API returns, read with Gson: a song (current song, play list and
 * folder pages, favourite events) and the decrypted OpenID answer to requestAuth.
 */
public class Data {

    /**
     * The singer's name and the cover are nested objects, so getSinger() or getAlbum() returns
     * null when the JSON has no such object.
     */
    public static class Song {
        private String id;
        private String mid;
        private int type;
        private String title;
        private Singer singer;
        private Album album;
        /**
         * Null when the JSON has no label list, not an empty list.
         */
        private List<Integer> labelIdList;

        public String getId() {
            return id;
        }

        public String getMid() {
            return mid;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public Singer getSinger() {
            return singer;
        }

        public Album getAlbum() {
            return album;
        }

        public List<Integer> getLabelIdList() {
            return labelIdList;
        }
    }

    public static class Singer {
        private String title;

        public String getTitle() {
            return title;
        }
    }

    public static class Album {
        private String coverUri;

        public String getCoverUri() {
            return coverUri;
        }
    }

    /**
     * Its sign and nonce are the pair that OpenIDHelper.checkQMSign takes, in the order sign, then
     * nonce.
     */
    public static class OpenIdData {
        private String openId;
        private String openToken;
        private String sign;
        private String nonce;

        public String getOpenId() {
            return openId;
        }

        public String getOpenToken() {
            return openToken;
        }

        public String getSign() {
            return sign;
        }

        public String getNonce() {
            return nonce;
        }
    }
}
