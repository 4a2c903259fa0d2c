/*
 * Tests LyricParser's turning of lyric text into LyricLine items sorted by start time, with each
 * line's id equal to its start. The tests cover LRC time tags of every field length, several tags
 * on one row, header and offset tags, empty timed rows, text with no tags, and the JSON lines that
 * follow the com.netease.cloudmusic prefix.
 */
package com.vivo.musicwidgetmix.lrc;

import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricParserTest {
    private static List<LyricLine> parse(String lyric) {
        LyricParser parser = new LyricParser();
        parser.parseLyric(lyric);
        return parser.getLines();
    }

    private static void assertLine(LyricLine line, long startTime, String text) {
        assertEquals(text, line.getText());
        assertEquals(startTime, line.getStartTime());
        // Every line's lineId must equal its start time in milliseconds.
        assertEquals(startTime, line.lineId);
    }

    @Test
    public void timeTagsReadMinutesSecondsAndFractionsOfEveryLength() {
        List<LyricLine> lines = parse("[00:01.5]tenths\n[00:02.50]hundredths\n[00:03.500]thousandths\n"
                + "[01:02]no fraction after one\n[2:05.3]one-digit minutes\n[00:00:00]start\n");
        assertEquals(6, lines.size());
        assertLine(lines.get(0), 0, "start");
        assertLine(lines.get(1), 1500, "tenths");
        assertLine(lines.get(2), 2500, "hundredths");
        assertLine(lines.get(3), 3500, "thousandths");
        assertLine(lines.get(4), 62000, "no fraction after one");
        assertLine(lines.get(5), 125300, "one-digit minutes");
    }

    @Test
    public void severalTagsOnOneRowGiveOneLineEachInTimeOrder() {
        List<LyricLine> lines = parse("[00:10.00][00:30.00]chorus\r\n[00:20.00]verse\r\n"
                + "[00:40.00]first half[00:42.00]second half\r\n");
        // Five lines: the chorus row gives one line for each of its two tags, and a tag in mid-row
        // starts a new line; all are sorted by time.
        assertEquals(5, lines.size());
        assertLine(lines.get(0), 10000, "chorus");
        assertLine(lines.get(1), 20000, "verse");
        assertLine(lines.get(2), 30000, "chorus");
        assertLine(lines.get(3), 40000, "first half");
        assertLine(lines.get(4), 42000, "second half");
    }

    @Test
    public void headerOffsetAndEmptyTimedRowsGiveNoLines() {
        List<LyricLine> lines = parse("[ti:Song]\n[ar:Singer]\n[al:Album]\n[by:Maker]\n[offset:500]\n"
                + "[00:01.00]\n[00:02.00]first^second\n");
        assertEquals(1, lines.size());
        // Header tags and the offset tag give no lines, and neither does a timed row with no text;
        // '^' in the text becomes a line break.
        assertLine(lines.get(0), 2000, "first\nsecond");
    }

    @Test
    public void textWithoutTimeTagsShowsEveryRowAtZero() {
        // Without any time tag, each row becomes its own line, and all of them start at 0.
        List<LyricLine> lines = parse("plain words\nno times here");
        assertEquals(2, lines.size());
        assertLine(lines.get(0), 0, "plain words");
        assertLine(lines.get(1), 0, "no times here");
    }

    @Test
    public void neteaseJsonAfterThePackagePrefixGivesItsTimedLines() {
        List<LyricLine> lines = parse("com.netease.cloudmusic{\"lyricLines\":["
                + "{\"content\":\"intro\",\"startTime\":0},"
                + "{\"content\":\"  \",\"startTime\":900},"
                + "{\"content\":\"bad time\",\"startTime\":-5},"
                + "{\"content\":\"[00:09.00]kept as text\",\"startTime\":1800}]}");
        // Blank content (at 900) and a negative start time are dropped, and content is kept as
        // written, time tags included.
        assertEquals(2, lines.size());
        assertLine(lines.get(0), 0, "intro");
        assertLine(lines.get(1), 1800, "[00:09.00]kept as text");

        assertEquals(0, parse("com.netease.cloudmusic{\"lyricLines\":[]}").size());
        // An empty lyricLines array and text after the prefix that is not JSON both give no lines.
        assertEquals(0, parse("com.netease.cloudmusic not json").size());
    }
}
