/*
 * Tests LyricLoader's lookup of the current line by playback position. The position is checked
 * moving forward, after seeks, before the first line, after the last line, for a single line and
 * after reset. Each returned line carries an end time: the start of the following line, or -1 for
 * the last one. Lyrics are also loaded from a file path, in both UTF-8 and GBK encodings, and a
 * missing file yields no lines.
 */
package com.vivo.musicwidgetmix.lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricLoaderTest {
    /**
     * The lines start at 1 000, 5 000, 9 000, 9 500 and 15 000 ms, so the expected end times below
     * are the next line's start.
     */
    private static final String SONG = "[00:01.00]one\n[00:05.00]two\n[00:09.00]three\n"
            + "[00:09.50]four\n[00:15.00]five\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void assertCurrent(LyricLoader loader, long pos, String text, long endTime) {
        LyricLine line = loader.getCurrentLrc(pos);
        assertEquals("text at " + pos, text, line.getText());
        assertEquals("end at " + pos, endTime, line.getEndTime());
    }

    @Test
    public void positionFindsTheLineThatIsPlayingForwardAndAfterSeeks() {
        LyricLoader loader = new LyricLoader();
        // Before parseLyrics, any lookup returns null.
        assertNull(loader.getCurrentLrc(1000));
        loader.parseLyrics(SONG);

        // 500 ms falls before the first line at 1 000 ms, so no line is current.
        assertNull(loader.getCurrentLrc(500));
        assertCurrent(loader, 1000, "one", 5000);
        assertCurrent(loader, 4999, "one", 5000);
        // Up to 800 ms past the next line's start, the line after it bounds the end
        assertCurrent(loader, 5300, "two", 9000);
        assertCurrent(loader, 9200, "three", 9500);
        assertCurrent(loader, 9600, "four", 15000);
        // five is the last line, so its end is -1 at any later position, even 200 000 ms.
        assertCurrent(loader, 15200, "five", -1);
        assertCurrent(loader, 200000, "five", -1);
        // Seeking back
        assertCurrent(loader, 2000, "one", 5000);
        // At 12 000 ms, four (started at 9 500) is still playing until five starts at 15 000.
        assertCurrent(loader, 12000, "four", 15000);

        // reset drops the parsed lines, so later lookups return null as they did before parsing.
        loader.reset();
        assertNull(loader.getCurrentLrc(2000));
    }

    @Test
    public void aSingleLineIsCurrentAtEveryPositionWithAnOpenEnd() {
        LyricLoader loader = new LyricLoader();
        // With one line at 30 s, even position 0 (before its start) returns that line, with end
        // -1.
        loader.parseLyrics("[00:30.00]only line");
        assertCurrent(loader, 0, "only line", -1);
        assertCurrent(loader, 60000, "only line", -1);
    }

    @Test
    public void aLyricFilePathFromTheBuiltInPlayerIsReadAsTheFile() throws Exception {
        File utf8 = folder.newFile("utf8.lrc");
        Files.write(utf8.toPath(), ("[ti:歌]\n" + SONG + "[00:20.00]再见\n").getBytes(StandardCharsets.UTF_8));
        LyricLoader loader = new LyricLoader();
        loader.parseLyrics(utf8.getAbsolutePath());
        // Six lines: the five of SONG plus the closing one, while the [ti:] header adds none.
        assertEquals(6, loader.getLrcDataList().size());
        assertCurrent(loader, 1000, "one", 5000);
        assertCurrent(loader, 21000, "再见", -1);

        File gbk = folder.newFile("gbk.lrc");
        // GBK bytes with CRLF endings must decode to the same text, and the line endings must not
        // leak into it.
        Files.write(gbk.toPath(), "[00:02.00]你好\r\n[00:04.00]世界\r\n".getBytes(Charset.forName("GBK")));
        loader.parseLyrics(gbk.getAbsolutePath());
        assertCurrent(loader, 2500, "你好", 4000);
        assertCurrent(loader, 4500, "世界", -1);

        loader.parseLyrics(new File(folder.getRoot(), "missing.lrc").getAbsolutePath());
        // A missing file leaves the list null or empty; either way, lookups must return null.
        assertTrue(loader.getLrcDataList() == null || loader.getLrcDataList().isEmpty());
        assertNull(loader.getCurrentLrc(2500));
    }
}
