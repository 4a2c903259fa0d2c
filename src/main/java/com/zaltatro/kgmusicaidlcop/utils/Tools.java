/*
 * Stateless static helpers for splitting song display names, filtering callback lists, converting
 * third-party song data, checking JSON text, sizing image URLs, checking installed packages and
 * versions, and testing expiry times.
 */
package com.zaltatro.kgmusicaidlcop.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zaltatro.kgmusicaidlcop.Pair;
import com.zaltatro.kgmusicaidlcop.callback.CallBack;
import com.zaltatro.kgmusicaidlcop.entity.Data;
import com.zaltatro.kgmusicaidlcop.entity.ThirdTrans;

import java.util.ArrayList;
import java.util.List;

public class Tools {

    public interface Predicate<T> {
        boolean execute(Pair<String, CallBack<T>> toTest);
    }

    /**
     * Splits a display name into {singer, title}, first looking for " - " and then for a bare "-".
     * The title ends at the first dot only if that dot comes after the separator. Example: "Artist
     * - Title.mp3" has its separator at 6, so the title runs from 9 to the dot at 14, giving
     * {"Artist", "Title"}. In "Mr. X - Song.mp3" the first dot comes before the separator, so the
     * title is "Song.mp3". A separator at index 0, or no separator, gives {null, null}.
     */
    public static String[] disposeSongDisplayName(String songDisplayName) {
        int separatorIndex = songDisplayName.indexOf(" - ");
        int nameStart = separatorIndex + 3;
        if (separatorIndex == -1) {
            separatorIndex = songDisplayName.indexOf("-");
            nameStart = separatorIndex + 1;
        }

        String[] singerAndName = new String[2];
        int dotIndex = songDisplayName.indexOf(".");

        singerAndName[0] = separatorIndex > 0 ? songDisplayName.substring(0, separatorIndex).trim() : null;
        singerAndName[1] = separatorIndex > 0 ? (dotIndex > separatorIndex ? songDisplayName.substring(nameStart, dotIndex).trim()
                : songDisplayName.substring(nameStart, songDisplayName.length()).trim()) : null;
        return singerAndName;
    }

    /**
     * Matches are collected first and removed after the loop, so the list is not changed while it
     * is being indexed; removeAll drops every element equal to a matched one.
     */
    public static <T> void traverseAndRemove(List<Pair<String, CallBack<T>>> list, Predicate<T> func) {
        List<Pair<String, CallBack<T>>> remove = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (func.execute(list.get(i))) {
                remove.add(list.get(i));
            }
        }
        list.removeAll(remove);
    }

    /**
     * Appends one Song per data bean without clearing songDate first; the album name is filled
     * with the song name, and the hash becomes the mid.
     */
    public static void dataTrans(ThirdTrans mThirdTrans, List<Data.Song> songDate) {
        if (mThirdTrans == null || songDate == null) {
            return;
        }
        for (int i = 0; i < mThirdTrans.getDataBeans().size(); i++) {
            Data.Song song = new Data.Song();
            Data.Singer singer = new Data.Singer();
            singer.setName(mThirdTrans.getDataBeans().get(i).getSinger());
            Data.Album album = new Data.Album();
            album.setName(mThirdTrans.getDataBeans().get(i).getSongName());
            song.setAlbum(album);
            song.setMid(mThirdTrans.getDataBeans().get(i).getHash());
            song.setSinger(singer);
            song.setName(mThirdTrans.getDataBeans().get(i).getSongName());
            songDate.add(song);
        }
    }

    /**
     * Returns true only when the text parses to a JSON object; arrays, primitives and parse errors
     * all give false.
     */
    public static boolean isValidate(String jObject) {
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement;
        try {
            jsonElement = jsonParser.parse(jObject);
        } catch (Exception e) {
            return false;
        }
        if (jsonElement == null) return false;
        if (!jsonElement.isJsonObject()) return false;
        return true;
    }

    public static String changeImg(String src) {
        // Replaces every {size} placeholder, not just the first one.
        return src.replace("{size}", "480");
    }

    public static boolean isKGMusicInstall(Context context) {
        return isAppInstalled("com.zaltatro.android", context);
    }

    public static boolean isAppInstalled(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is turned into false.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean isPackageSupport(Context context) {
        try {
            PackageInfo kg = context.getPackageManager().getPackageInfo("com.zaltatro.android", 0);
            // Requires the installed package's versionCode to be at least 10540; a package that is
            // not found gives false.
            if (kg.versionCode >= 10540)
                return true;
            else
                return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Valid while the elapsed time is below outDateTime, and a negative outDateTime counts as 0.
     * Example: now 1000 and recorded 400 give an elapsed time of 600, which is valid with
     * outDateTime 700 but not with 500.
     */
    public static boolean judgeTimeValid(long nowTime, long recordedTime, long outDateTime) {
        return (nowTime - recordedTime) < (outDateTime < 0 ? 0 : outDateTime);
    }

}
