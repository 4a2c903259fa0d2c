package com.vivo.musicwidgetmix.thirdparty.netease;

import java.util.List;

/**
 * The whole lyric of the current song as NetEase's CMD_GET_COMPLETE_LYRIC returns it in JSON, read
 * with Gson: the lines in play order, each with its text and start time in ms.
 */
public class LyricList {
    /**
     * Null when the JSON has no lyricLines; Gson keeps the order of the JSON array.
     */
    private List<LyricLine> lyricLines;

    public List<LyricLine> getLyricLines() {
        return lyricLines;
    }

    public static class LyricLine {
        private String content;
        /**
         * Milliseconds from the start of the song; 0 when the JSON lacks it.
         */
        private long startTime;

        public String getContent() {
            return content;
        }

        public long getStartTime() {
            return startTime;
        }
    }
}
