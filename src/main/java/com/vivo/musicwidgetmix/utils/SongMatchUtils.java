/*
 * Decides whether a song item is the one the widget manager is currently playing, by comparing
 * music IDs plus a file-path check for list type 5. When the IDs differ, list types 0 and 3 get a
 * second chance by comparing the two halves of IDs written as "prefix|suffix".
 */
package com.vivo.musicwidgetmix.utils;

import android.text.TextUtils;

import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;

public class SongMatchUtils {
    public static boolean isCurrentSong(MusicData.Song songData, int listType) {
        String id = MusicWidgetManager.getInstance().getMusicId();
        String songId = songData.getMusicId();
        boolean isMatched = true;
        if (!TextUtils.isEmpty(songId) && songId.equals(id)) {
            // for list type 5 the same id must also refer to the same file
            if (listType == 5) {
                String path = MusicWidgetManager.getInstance().getAbsPath();
                String songPath = songData.getAbspath();
                if (!TextUtils.isEmpty(path)) {
                    isMatched = path.equals(songPath);
                }
            }
        } else {
            // This matches if the parts after the first '|' are non-empty and equal: current
            // "a|d1" matches item "b|d1". It also matches if the item's suffix is empty and the
            // prefixes agree: "a|d1" matches "a|". Other list types, and IDs without '|', never
            // match here.
            if (!(listType == 0 || listType == 3) || TextUtils.isEmpty(songId) || !songId.contains("|")
                    || TextUtils.isEmpty(id) || !id.contains("|")) {
                return false;
            }
            String threadName = id.substring(0, id.indexOf("|"));
            String diskName = id.substring(id.indexOf("|") + 1);
            String itemThreadName = songId.substring(0, songId.indexOf("|"));
            String itemDiskName = songId.substring(songId.indexOf("|") + 1);
            if ((TextUtils.isEmpty(diskName) || !diskName.equals(itemDiskName))
                    && (!TextUtils.isEmpty(itemDiskName) || TextUtils.isEmpty(threadName) || !threadName.equals(itemThreadName))) {
                return false;
            }
        }
        return isMatched;
    }
}
