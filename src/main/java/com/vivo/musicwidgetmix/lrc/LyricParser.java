/*
 * Turns a lyric string into LyricLine entries made of a start time and a text. Strings that begin
 * with a fixed 22-character prefix carry JSON after it, which Gson reads into a LyricList; any
 * other string goes through LrcTextParser. The same list object is reused: each parse clears it
 * first, and getLines hands out that list.
 */
package com.vivo.musicwidgetmix.lrc;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.musicwidgetmix.thirdparty.netease.LyricList;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LyricParser {
    private ArrayList<LyricLine> lines = null;

    public void clear() {
        if (lines != null) {
            lines.clear();
        }
    }

    public ArrayList<LyricLine> getLines() {
        if (lines == null) {
            lines = new ArrayList<>();
        }
        return lines;
    }

    public void parseLyric(String lyric) {
        // A null lyric returns before the clear, so the previous lines stay.
        if (lyric == null) {
            return;
        }
        if (lines == null) {
            lines = new ArrayList<>();
        }
        lines.clear();
        if (lyric.startsWith("com.netease.cloudmusic")) {
            try {
                String lyricText = lyric;
                // The prefix is 22 characters long, so this keeps only the JSON after it.
                String wordByWord = lyricText.substring(22);
                LyricList lyricList = new Gson().fromJson(wordByWord, LyricList.class);
                if (!(lyricList == null || !CollectionUtils.isCollectionNotEmpty(lyricList.getLyricLines()))) {
                    for (LyricList.LyricLine lyricListLine : lyricList.getLyricLines()) {
                        // Entries that are null, blank, or have a negative start time are dropped.
                        if (!(lyricListLine == null || TextUtils.isEmpty(lyricListLine.getContent()) || lyricListLine.getContent().trim().length() <= 0 || lyricListLine.getStartTime() < 0)) {
                            lines.add(new LyricLine(lyricListLine.getStartTime(), lyricListLine.getContent()));
                        }
                    }
                    return;
                }
                LogUtils.e("LyricParser", "lyric is empty");
                return;
            } catch (Exception e) {
                LogUtils.e("LyricParser", "parse lyric error:", e);
                return;
            }
        }
        LrcTextParser parser = new LrcTextParser();
        parser.parseLrc(lyric);
        List<LyricLine> parserList = parser.getLines();
        if (!CollectionUtils.isCollectionEmpty(parserList)) {
            for (LyricLine parserLine : parserList) {
                // Each entry is copied into a new LyricLine, so this list shares no objects with
                // the text parser.
                lines.add(new LyricLine(parserLine.getStartTime(), parserLine.getText()));
            }
        }
    }
}
