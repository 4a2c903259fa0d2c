/*
 * Keeps the parsed lyric lines of the current song and finds the line to show at a playback
 * position. parseLyrics reads the lyric from a file when it is given a path, hands the text to a
 * LyricParser created on first use, and keeps that parser's own line list as lrcDataList.
 * getCurrentLrc searches that list, remembering the last matched index so the next search resumes
 * there. reset and parseLyrics clear the parser's list, which is the same object as lrcDataList,
 * so a list obtained earlier from getLrcDataList is emptied too.
 */
package com.vivo.musicwidgetmix.lrc;

import android.text.TextUtils;

import com.vivo.musicwidgetmix.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LyricLoader {
    private static final String TAG = "LyricLoader";
    private boolean loaded = false;
    private ArrayList<LyricLine> lrcDataList = null;
    /**
     * Index of the last matched line. getCurrentLrc scans forward from here first.
     */
    private int currentLrcIndex = 0;
    /**
     * Set to 1 while parsing and to 2 once parsing gave at least one line. In this class it is
     * only written and logged.
     */
    private int lrcStatus = 0;
    private LyricParser lrcParser = null;

    public void reset() {
        this.loaded = false;
        this.currentLrcIndex = 0;
        this.lrcDataList = null;
        clearParser();
    }

    public void parseLyrics(String lrcString) {
        LogUtils.d(TAG, "parseLyrics...");
        this.currentLrcIndex = 0;
        this.lrcStatus = 1;
        clearParser();
        initParser();
        // readLyricFile runs first, so a file path is replaced by the text in that file.
        parseLrcString(readLyricFile(lrcString));
        LogUtils.d(TAG, "reWorking.. mLrcStatus: " + this.lrcStatus);
        // Set even when parsing failed or gave no lines. getCurrentLrc then finds the list null or
        // empty and returns null.
        this.loaded = true;
        printLrcContent(this.lrcDataList);
    }

    private void parseLrcString(String lrcString) {
        if (TextUtils.isEmpty(lrcString)) {
            return;
        }
        try {
            this.lrcParser.parseLyric(lrcString);
            // This is the parser's own list, not a copy, so the next clearParser empties it.
            this.lrcDataList = this.lrcParser.getLines();
            if (this.lrcDataList != null && this.lrcDataList.size() > 0) {
                this.lrcStatus = 2;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "loadLrcString error:", e);
        }
    }

    /**
     * Returns the line for pos and sets that line's end time to the next line's lineId, or to -1
     * when no line follows. lineId serves as each line's start boundary here. The end time is
     * written onto the shared LyricLine object itself.
     */
    public LyricLine getCurrentLrc(long pos) {
        LogUtils.d(TAG, "getCurrentPlayLrc.. mLoadCompleted: " + this.loaded + ", mLrcDataList == null? : " + (this.lrcDataList == null));
        if (!this.loaded) {
            return null;
        }
        if (this.lrcDataList == null) {
            return null;
        }

        ArrayList<LyricLine> infoList = this.lrcDataList;
        int size = infoList.size();
        if (size == 1) {
            try {
                LyricLine info = infoList.get(0);
                if (info != null) {
                    info.setEndTime(-1L);
                }
                return info;
            } catch (Exception e) {
                LogUtils.d(TAG, "size = 1,getlyric exception :" + e.getMessage());
                return null;
            }
        }
        if (this.currentLrcIndex >= size) {
            return null;
        }
        LogUtils.d(TAG, "getCurrentPlayLrc.. mCurrentLrcIndex: " + this.currentLrcIndex + ", size: " + size);
        try {
            // Scans forward from the remembered index. A pos less than 800 past the next line's
            // lineId also selects that next line. Example: with lineIds 1000 and 5000 and pos
            // 5300, index 0 fails the first test, matches the second, and returns the second line
            // with end -1.
            for (int index = this.currentLrcIndex; index < size - 1; index++) {
                LyricLine line = infoList.get(index);
                LyricLine nextInfo = infoList.get(index + 1);
                if (!(line == null || nextInfo == null)) {
                    if (pos >= line.lineId && pos < nextInfo.lineId) {
                        LogUtils.d(TAG, "time: " + pos + ", info.time: " + line.lineId + ", nextTime: " + nextInfo.lineId);
                        this.currentLrcIndex = index;
                        LyricLine lyricLine = infoList.get(this.currentLrcIndex);
                        if (lyricLine != null) {
                            lyricLine.setEndTime(nextInfo.lineId);
                        }
                        return lyricLine;
                    } else if (pos >= nextInfo.lineId && pos < 800 + nextInfo.lineId) {
                        LogUtils.d(TAG, "time: " + pos + ", info.time: " + line.lineId + ", nextTime: " + nextInfo.lineId);
                        this.currentLrcIndex = index + 1;
                        LyricLine lyricLine = infoList.get(this.currentLrcIndex);
                        if (lyricLine != null) {
                            lyricLine.setEndTime(index + 2 < size ? infoList.get(index + 2).lineId : -1L);
                        }
                        return lyricLine;
                    }
                }
            }
            // Nothing matched ahead, so the lines before the remembered index are checked, which
            // covers seeking backwards.
            for (int i = 0; i < this.currentLrcIndex; i++) {
                LyricLine line = infoList.get(i);
                LyricLine nextInfo = infoList.get(i + 1);
                if (!(line == null || nextInfo == null || pos < line.lineId || pos >= nextInfo.lineId)) {
                    this.currentLrcIndex = i;
                    LogUtils.d(TAG, "end lrcString::" + infoList.get(this.currentLrcIndex).getText());
                    LyricLine lyricLine = infoList.get(i);
                    if (lyricLine != null) {
                        lyricLine.setEndTime(nextInfo.lineId);
                    }
                    return lyricLine;
                }
            }
            // Past the last line's lineId, the last line is returned without moving the index. A
            // pos before the first line gives null.
            if (pos >= infoList.get(size - 1).lineId) {
                LyricLine lyricInfo = infoList.get(size - 1);
                if (lyricInfo != null) {
                    lyricInfo.setEndTime(-1L);
                }
                return lyricInfo;
            }
            return null;
        } catch (Exception e) {
            LogUtils.e(TAG, "getCurrentPlayLrc error:", e);
            return null;
        }
    }

    /**
     * The built-in player hands over the path of its lyric file instead of the text; that file's
     * text is returned, as UTF-8 or else GBK, and "" when it cannot be read. Any other string is
     * lyric text and comes back as is.
     */
    private String readLyricFile(String lrcString) {
        // The string is treated as a path only when it starts with '/' and has no newline, and its
        // trimmed form is opened.
        if (lrcString == null || !lrcString.startsWith("/") || lrcString.indexOf('\n') >= 0) {
            return lrcString;
        }
        try {
            byte[] bytes = Files.readAllBytes(new File(lrcString.trim()).toPath());
            try {
                // A decoder from newDecoder reports malformed input instead of replacing it. Bytes
                // that are not valid UTF-8 therefore throw, and the GBK decode is used instead.
                return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException e) {
                return new String(bytes, "GBK");
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "readLyricFile error:", e);
            return "";
        }
    }

    /**
     * Empties the parser's list in place. Since lrcDataList may point to that list, the loaded
     * lines go with it.
     */
    private void clearParser() {
        if (this.lrcParser != null) {
            this.lrcParser.clear();
        }
    }

    private void initParser() {
        if (this.lrcParser == null) {
            this.lrcParser = new LyricParser();
        }
    }

    private void printLrcContent(ArrayList<LyricLine> infoList) {
        try {
            LogUtils.d(TAG, "printLrcContent..");
            if (infoList == null) {
                return;
            }
            LogUtils.d(TAG, "start print lrc content");
            LogUtils.d(TAG, " & list.size: " + infoList.size());
            for (LyricLine info : infoList) {
                LogUtils.d(TAG, info.lineId + " ---> " + info.getText());
            }
            LogUtils.d(TAG, "print lrc content end");
        } catch (Exception e) {
            LogUtils.e(TAG, "printLrcContent error:", e);
        }
    }

    public List<LyricLine> getLrcDataList() {
        return lrcDataList;
    }
}
