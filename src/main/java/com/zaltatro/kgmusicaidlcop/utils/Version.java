/*
 * Holds fixed host root URLs, two for source requests and one for images, plus the integer
 * constants CODE and KG_TID.
 */
package com.zaltatro.kgmusicaidlcop.utils;

public class Version {
    public static final String HOST_SOURCE = "https://apiopen.musicvendor.example/";
    public static final String HOST_SOURCE_V2 = "https://apiopen.musicvendor.example/v2/";
    public static final String HOST_IMAGE = "https://imge.musicvendor.example/";
    public static final int CODE = 1;
    public static final int KG_TID = 180;
}
