/*
 * Parses LRC lyric text into LyricLine entries sorted by start time. parseLrc first removes or
 * rewrites the header tags through normalizeTimeTags and removeTag, then splits the text into
 * lines. For each line, findTimeTags finds the positions of every bracketed time tag. parseLrc
 * then reads minutes, seconds and fraction from each tag, pairs that time with the text after the
 * tag, and sorts what it collected with LineComparator into lines, which getLines hands out.
 * findTimeTags and parseLrc share the currentTag and timeTags fields, so one instance should run
 * one parse at a time.
 */
package com.vivo.musicwidgetmix.lrc;

import android.text.TextUtils;

import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class LrcTextParser {
    /**
     * Tag being built by findTimeTags or read by parseLrc. findTimeTags sets it back to null after
     * each tag it stores, and parseLrc reassigns it for each tag it reads.
     */
    private TimeTag currentTag;
    /**
     * Tags of the line being parsed. findTimeTags fills a new vector into this field for each
     * line, and parseLrc reads the tags back through the same field.
     */
    private Vector<TimeTag> timeTags;
    /**
     * Scan positions of the candidate tag in findTimeTags: its '[', ':', '.' and ']' indices. They
     * are set back to -1 before each character is tried.
     */
    private int tagStart = -1;
    private int colonPos = -1;
    private int dotPos = -1;
    private int tagEnd = -1;
    /**
     * When true, the header tags are deleted outright. When false, normalizeTimeTags turns each
     * one into a time-zero line that carries the header's value.
     */
    private boolean skipTagFix = true;
    /**
     * Result of the latest parse. getLines returns this same list, and parseLrc clears and refills
     * it rather than replacing it.
     */
    private ArrayList<LyricLine> lines;
    /**
     * Only read by parseLrc to choose how lines are split. While it is null or not "GBK", the text
     * is split on '\n'.
     */
    private String charset;

    public LrcTextParser() {
        lines = new ArrayList<>();
    }

    /**
     * Tags take the form [m:s], [m:s.f] or [mm:ss.fff], with one or two minute and second digits.
     * The time is m*60000 + s*1000 + the fraction in ms, read by its digit count: [01:02.5],
     * [01:02.50] and [01:02.500] all give 62500 ms.
     */
    public void parseLrc(String strLrc) {
        LyricLine lineInfo;
        int linesCount = 0;
        List<LyricLine> list = new Vector<>();
        // Rewrites the colon-only zero tag into the minute:second.fraction form, so findTimeTags
        // reads it as time 0, which it would not otherwise match. Every occurrence is replaced.
        // strLrc must not be null.
        strLrc = strLrc.replace("[00:00:00]", "[00:00.00]");
        strLrc = normalizeTimeTags(strLrc);
        int lrcLength = strLrc.length();
        // This '\n' count only feeds the threshold that picks the splitting branch below.
        for (int i = 0; i < lrcLength; i++) {
            if (strLrc.charAt(i) == '\n') {
                linesCount++;
            }
        }
        String[] lyrics;
        // Short GBK text with fewer than 8 '\n' is split on '\r' instead; every other text is
        // split on '\n'.
        if (TextUtils.isEmpty(charset) || charset.compareTo("GBK") != 0 || linesCount >= 8) {
            lyrics = strLrc.split("\n");
        } else {
            lrcLength = strLrc.length();
            int latestAdd = 0;
            int lineStart = 0;
            linesCount = 0;
            for (int i = 0; i < lrcLength; i++) {
                if (strLrc.charAt(i) == '\r') {
                    linesCount++;
                }
            }
            // There is one entry per '\r', and the text after the last '\r' is not kept: "a\rb"
            // gives only "a".
            lyrics = new String[linesCount];
            for (int i = 0; i < lrcLength; i++) {
                if (strLrc.charAt(i) == '\r') {
                    lyrics[latestAdd] = strLrc.substring(lineStart, i);
                    latestAdd++;
                    lineStart = i + 1;
                }
            }
        }
        int lycisLen = lyrics.length;
        for (int lineNum = 0; lineNum < lycisLen; lineNum++) {
            // findTimeTags also assigns this field itself, so both hold the same vector.
            timeTags = findTimeTags(lyrics[lineNum]);
            int tagsCount = timeTags.size();
            String lineText = lyrics[lineNum];
            if (tagsCount > 0) {
                // Tags are handled from last to first. The text of a later tag is therefore
                // already in list when an earlier tag with no text of its own borrows it.
                for (int k = tagsCount - 1; k >= 0; k--) {
                    if (k < timeTags.size()) {
                        currentTag = timeTags.get(k);
                    }
                    lineInfo = new LyricLine();
                    // Each tag starts from zero, so a field a tag lacks is 0, not the previous tag's.
                    int m = 0;
                    int s = 0;
                    int f = 0;
                    String mStr = "";
                    String lyricText = "";

                    // Minutes lie between '[' and ':'. A non-numeric value leaves m at 0.
                    if (currentTag != null && lineText != null && currentTag.getColon() >= 0) {
                        int fStart = currentTag.getStart() + 1;
                        int fEnd = currentTag.getColon();
                        if (fStart <= fEnd) {
                            mStr = lineText.substring(fStart, fEnd);
                            if (StringUtils.isNumeric(mStr)) {
                                m = StringUtils.parseInt(mStr);
                            }
                        }
                    }

                    // Tags with a dot: the seconds run from after ':' to '.', and the fraction
                    // runs from after '.' to ']'.
                    if (currentTag != null && currentTag.getDot() != -1 && currentTag.getEnd() > 0) {
                        if (currentTag.getDot() != currentTag.getColon() + 1 && lineText != null
                                && currentTag.getColon() > 0 && currentTag.getColon() < lineText.length()
                                && currentTag.getDot() > 0 && currentTag.getDot() < lineText.length()) {
                            String sStr = lineText.substring(currentTag.getColon() + 1, currentTag.getDot());
                            if (StringUtils.isNumeric(sStr)) {
                                s = StringUtils.parseInt(sStr);
                            }
                        }
                        if (currentTag != null && lineText != null) {
                            {
                                String fStr = "";
                                // An empty fraction, as in [01:02.], skips this read and leaves f
                                // at 0.
                                if (currentTag.getEnd() != currentTag.getDot() + 1 && lineText.length() > currentTag.getDot() + 1 && lineText.length() > currentTag.getEnd()) {
                                    fStr = lineText.substring(currentTag.getDot() + 1, currentTag.getEnd());
                                    if (StringUtils.isNumeric(fStr)) {
                                        fStr = lineText.substring(currentTag.getDot() + 1, currentTag.getEnd());
                                        // Tenths, hundredths or thousandths of a second, in ms
                                        f = StringUtils.parseInt(fStr) * (fStr.length() == 1 ? 100 : (fStr.length() == 2 ? 10 : 1));
                                    }
                                }
                            }
                        }
                    } else {
                        // Tags without a dot: the seconds run from after ':' to ']'. For [2:03], m
                        // is 2 and s is 3.
                        if (currentTag != null && lineText != null && currentTag.getEnd() != currentTag.getColon() + 1 && currentTag.getEnd() > 0) {
                            {
                                    String sStr = lineText.substring(currentTag.getColon() + 1, currentTag.getEnd());
                                    if (StringUtils.isNumeric(sStr)) {
                                        s = StringUtils.parseInt(sStr);
                                    }
                            }
                        }
                    }
                    // Example: [2:03] gives 2 * 60 * 1000 + 3 * 1000 + 0 = 123000 ms.
                    int currentTime = (((m * 60) * 1000) + (s * 1000)) + f;
                    lineInfo.setStartTime(currentTime);

                    if (k == tagsCount - 1) {
                        // Last tag of the line: the text runs to the end of the line, minus trailing line breaks
                        if (currentTag != null && lineText != null && currentTag.getEnd() != lineText.length() - 1) {
                            char endChar = lineText.charAt(lineText.length() - 1);
                            if (endChar != '\n' && endChar != '\r') {
                                lyricText = lineText.substring(currentTag.getEnd() + 1);
                            } else {
                                // One trailing break is dropped, or two for "\r\n". A line that
                                // holds a tag and text is long enough for the index - 2 lookup.
                                endChar = lineText.charAt(lineText.length() - 2);
                                int endP = currentTag.getEnd() + 1;
                                if (endChar != '\n' && endChar != '\r') {
                                    lyricText = lineText.substring(endP, lineText.length() - 1);
                                } else {
                                    lyricText = lineText.substring(endP, lineText.length() - 2);
                                }
                            }
                        }
                    } else if (currentTag != null && lineText != null) {
                        // Otherwise the text runs up to the next tag; an empty text repeats the previous line
                        if (k + 1 < timeTags.size() && k + 1 > 0 && timeTags.get(k + 1).getStart() - 1 < lineText.length() && timeTags.get(k + 1).getStart() - 1 > 0) {
                            int nextTagStart = currentTag.getEnd() + 1;
                            int nextTagEnd;
                            // Line breaks just before the next tag are cut off the text, in the
                            // same way as at the end of the line.
                            char endChar = lineText.charAt(timeTags.get(k + 1).getStart() - 1);
                            if (endChar != '\n' && endChar != '\r') {
                                nextTagEnd = timeTags.get(k + 1).getStart();
                            } else {
                                endChar = lineText.charAt(timeTags.get(k + 1).getStart() - 2);
                                if (endChar != '\n' && endChar != '\r') {
                                    nextTagEnd = timeTags.get(k + 1).getStart() - 1;
                                } else {
                                    nextTagEnd = timeTags.get(k + 1).getStart() - 2;
                                }
                            }
                            lyricText = lineText.substring(nextTagStart, nextTagEnd);
                            if (lyricText.length() == 0) {
                                // Example: in "[00:10.00][00:20.00]Hello" the 00:20 entry "Hello"
                                // is added first. The 00:10 tag touches the next one and has empty
                                // text, so it takes "Hello" as well. The borrowing happens only
                                // when the tags touch and list already has an entry.
                                if (!(currentTag.getEnd() + 1 != timeTags.get(k + 1).getStart() || list.size() <= 0)) {
                                    lyricText = list.get(list.size() - 1).getText();
                                }
                            }
                        }
                    }

                    // Only non-empty texts make an entry, trimmed and with '^' turned into a line
                    // break. Text made only of spaces passes the length check and is stored as an
                    // empty string.
                    if (!(lyricText == null || lyricText.length() <= 0)) {
                        lyricText = lyricText.trim();
                        lyricText = lyricText.replace("^", "\n");
                        lineInfo.setText(lyricText);
                        list.add(lineInfo);
                    }
                }
            }
        }
        // When no line produced a timed entry, each split line is kept as plain text with no start
        // time set, and nothing is sorted.
        if (list.size() == 0) {
            for (int n = 0; n < lycisLen; n++) {
                lineInfo = new LyricLine();
                lineInfo.setText(lyrics[n]);
                list.add(lineInfo);
            }
            lines.clear();
            lines.addAll(list);
            return;
        }
        // Collections.sort is stable, so entries with equal times keep the order they were added
        // in, which within one line is last tag first. If sorting throws, lines keeps its previous
        // content because it is cleared only after the sort.
        try {
            Collections.sort(list, new LineComparator());
            lines.clear();
            lines.addAll(list);
        } catch (Exception e) {
            LogUtils.w("LyricParseManager", "getLyricListByLrc " + e);
        }
    }

    private void resetIndices() {
        tagStart = -1;
        colonPos = -1;
        dotPos = -1;
        tagEnd = -1;
    }

    /**
     * Returns the time tags of one line in the order their '[' appears. A tag is '[', one or two
     * digits, ':', one or two digits, an optional '.' with zero to three digits, then ']'; other
     * bracketed text is skipped. Example: "[01:02.50]Hi" gives start 0, colon 3, dot 6, end 9.
     */
    private Vector<TimeTag> findTimeTags(String line) {
        timeTags = new Vector<>();
        int length = line.length();
        // Stops four characters short of the end because the shortest tag, [m:s], is five
        // characters long. This also keeps the +2 and +3 lookups below inside the string.
        for (int i = 0; i < length - 4; i++) {
            resetIndices();
            if (line.charAt(i) != '[') {
                continue;
            }
            tagStart = i;
            // Minutes: one or two digits before the colon
            if (line.charAt(tagStart + 2) == ':') {
                if (!Character.isDigit(line.charAt(tagStart + 1))) {
                    // On a non-digit, i jumps past what was already checked, and the loop's i++
                    // moves one further.
                    i = tagStart + 2;
                    continue;
                }
                colonPos = tagStart + 2;
            } else if (line.charAt(tagStart + 3) != ':' || !Character.isDigit(line.charAt(tagStart + 1)) || !Character.isDigit(line.charAt(tagStart + 2))) {
                continue;
            } else {
                colonPos = tagStart + 3;
            }
            // Seconds: one or two digits, optionally followed by a dot
            if (colonPos + 2 < length && line.charAt(colonPos + 2) == '.') {
                if (!Character.isDigit(line.charAt(colonPos + 1))) {
                    i = colonPos + 2;
                    continue;
                }
                dotPos = colonPos + 2;
            } else if (colonPos + 3 < length && line.charAt(colonPos + 3) == '.') {
                if (!Character.isDigit(line.charAt(colonPos + 1)) || !Character.isDigit(line.charAt(colonPos + 2))) {
                    i = colonPos + 3;
                    continue;
                }
                dotPos = colonPos + 3;
            }
            // With no dot, the seconds must be closed by ']' right after their one or two digits.
            if (dotPos == -1) {
                if (colonPos + 2 < length && line.charAt(colonPos + 2) == ']') {
                    if (Character.isDigit(line.charAt(colonPos + 1))) {
                        tagEnd = colonPos + 2;
                        currentTag = new TimeTag();
                        currentTag.setStart(tagStart);
                        currentTag.setColon(colonPos);
                        currentTag.setEnd(tagEnd);
                        timeTags.add(currentTag);
                        currentTag = null;
                    } else {
                        i = colonPos + 2;
                    }
                } else if (colonPos + 3 < length && line.charAt(colonPos + 3) == ']') {
                    if (Character.isDigit(line.charAt(colonPos + 1)) && Character.isDigit(line.charAt(colonPos + 2))) {
                        tagEnd = colonPos + 3;
                        currentTag = new TimeTag();
                        currentTag.setStart(tagStart);
                        currentTag.setColon(colonPos);
                        currentTag.setEnd(tagEnd);
                        timeTags.add(currentTag);
                        currentTag = null;
                    } else {
                        i = colonPos + 3;
                    }
                }
            } else if (dotPos + 1 < length && line.charAt(dotPos + 1) == ']') {
                tagEnd = dotPos + 1;
                currentTag = new TimeTag();
                currentTag.setStart(tagStart);
                currentTag.setColon(colonPos);
                currentTag.setDot(dotPos);
                currentTag.setEnd(tagEnd);
                timeTags.add(currentTag);
                currentTag = null;
            } else if (dotPos + 2 < length && line.charAt(dotPos + 2) == ']') {
                if (Character.isDigit(line.charAt(dotPos + 1))) {
                    tagEnd = dotPos + 2;
                    currentTag = new TimeTag();
                    currentTag.setStart(tagStart);
                    currentTag.setColon(colonPos);
                    currentTag.setDot(dotPos);
                    currentTag.setEnd(tagEnd);
                    timeTags.add(currentTag);
                    currentTag = null;
                } else {
                    i = dotPos + 2;
                }
            } else if (dotPos + 3 < length && line.charAt(dotPos + 3) == ']') {
                if (Character.isDigit(line.charAt(dotPos + 1)) && Character.isDigit(line.charAt(dotPos + 2))) {
                    tagEnd = dotPos + 3;
                    currentTag = new TimeTag();
                    currentTag.setStart(tagStart);
                    currentTag.setColon(colonPos);
                    currentTag.setDot(dotPos);
                    currentTag.setEnd(tagEnd);
                    timeTags.add(currentTag);
                    currentTag = null;
                } else {
                    i = dotPos + 3;
                }
            } else if (dotPos + 4 < length && line.charAt(dotPos + 4) == ']') {
                if (Character.isDigit(line.charAt(dotPos + 1)) && Character.isDigit(line.charAt(dotPos + 2)) && Character.isDigit(line.charAt(dotPos + 3))) {
                    tagEnd = dotPos + 4;
                    currentTag = new TimeTag();
                    currentTag.setStart(tagStart);
                    currentTag.setColon(colonPos);
                    currentTag.setDot(dotPos);
                    currentTag.setEnd(tagEnd);
                    timeTags.add(currentTag);
                    currentTag = null;
                } else {
                    i = dotPos + 4;
                }
            }
        }
        return timeTags;
    }

    public List<LyricLine> getLines() {
        return this.lines;
    }

    /**
     * Deletes a header tag such as [ar:...]. It finds the first "[tag:" and the first ']' after
     * it, then removes every occurrence of that exact text wherever it stands. The input comes
     * back unchanged when either mark is missing.
     */
    private String removeTag(String strLrc, String tag) {
        int tagStart = strLrc.indexOf("[" + tag + ":");
        if (tagStart < 0) {
            return strLrc;
        }
        int tagEnd = strLrc.indexOf("]", tagStart);
        if (tagEnd < 0 || tagEnd <= tagStart) {
            return strLrc;
        }
        return strLrc.replace(strLrc.substring(tagStart, tagEnd + 1), "");
    }

    /**
     * Prepares header tags before time tags are read. With skipTagFix, the first [ti:], [ar:],
     * [al:] and [by:] tags are deleted. Otherwise each is rewritten into a time-zero line holding
     * its value, so "[ti:Song]" becomes "[00:00.00]Song" and sorts first.
     */
    private String normalizeTimeTags(String lrcContent) {
        int i;
        int lrcLength;
        String timeTag = null;
        if (this.skipTagFix) {
            lrcContent = removeTag(lrcContent, "ti");
            lrcContent = removeTag(lrcContent, "ar");
            lrcContent = removeTag(lrcContent, "al");

            lrcContent = removeTag(lrcContent, "by");
        } else {
            lrcLength = lrcContent.length();
            // Each header search gives up at the first ']' that follows a digit other than 0. Only
            // headers standing before such a time tag are rewritten.
            for (i = 1; i < lrcLength; i++) {
                if (lrcContent.charAt(i) == 't' && lrcContent.charAt(i - 1) == '[') {
                    for (int j = i; j < lrcLength; j++) {
                        if (lrcContent.charAt(j) == ']' && i + 3 <= j) {
                            timeTag = lrcContent.substring(i - 1, j + 1);
                            lrcContent = lrcContent.replace(timeTag, "[00:00.00]" + lrcContent.substring(i + 3, j));
                            break;
                        }
                    }
                    break;
                } else if (lrcContent.charAt(i) == ']' && Character.isDigit(lrcContent.charAt(i - 1)) && lrcContent.charAt(i - 1) != '0') {
                    break;
                }
            }
            lrcLength = lrcContent.length();
            for (i = 1; i < lrcLength; i++) {
                if (lrcContent.charAt(i) == 'r' && lrcContent.charAt(i - 1) == 'a' && i >= 2 && lrcContent.charAt(i - 2) == '[') {
                    for (int j = i; j < lrcLength; j++) {
                        if (lrcContent.charAt(j) == ']' && i + 2 <= j) {
                            timeTag = lrcContent.substring(i - 2, j + 1);
                            // i is on 'r', so i + 2 is where the value starts: "[ar:Band]" becomes
                            // "[00:00.00]Band".
                            lrcContent = lrcContent.replace(timeTag, "[00:00.00]" + lrcContent.substring(i + 2, j));
                            break;
                        }
                    }
                    break;
                } else if (lrcContent.charAt(i) == ']' && Character.isDigit(lrcContent.charAt(i - 1)) && lrcContent.charAt(i - 1) != '0') {
                    break;
                }
            }
            lrcLength = lrcContent.length();
            for (i = 1; i < lrcLength; i++) {
                if (lrcContent.charAt(i) == 'l' && lrcContent.charAt(i - 1) == 'a' && i >= 2 && lrcContent.charAt(i - 2) == '[') {
                    for (int j = i; j < lrcLength; j++) {
                        if (lrcContent.charAt(j) == ']' && i + 2 <= j) {
                            timeTag = lrcContent.substring(i - 2, j + 1);
                            lrcContent = lrcContent.replace(timeTag, "[00:00.00]" + lrcContent.substring(i + 2, j));
                            break;
                        }
                    }
                    break;
                } else if (lrcContent.charAt(i) == ']' && Character.isDigit(lrcContent.charAt(i - 1)) && lrcContent.charAt(i - 1) != '0') {
                    break;
                }
            }
            lrcLength = lrcContent.length();
            for (i = 1; i < lrcLength; i++) {
                if (lrcContent.charAt(i) == 'b' && lrcContent.charAt(i - 1) == '[') {
                    for (int j = i; j < lrcLength; j++) {
                        if (lrcContent.charAt(j) == ']' && i + 3 <= j) {
                            timeTag = lrcContent.substring(i - 1, j + 1);
                            if (timeTag != null && timeTag.length() > 4) {
                                lrcContent = lrcContent.replace(timeTag, "[00:00.00]" + lrcContent.substring(i + 3, j));
                            }
                            break;
                        }
                    }
                    break;
                } else if (lrcContent.charAt(i) == ']' && Character.isDigit(lrcContent.charAt(i - 1)) && lrcContent.charAt(i - 1) != '0') {
                    break;
                }
            }
        }
        lrcLength = lrcContent.length();
        for (i = 1; i < lrcLength; i++) {
            int j;
            if (lrcContent.charAt(i) == 'o' && lrcContent.charAt(i - 1) == '[') {
                for (j = i; j < lrcContent.length(); j++) {
                    if (lrcContent.charAt(j) == ']') {
                        break;
                    }
                }
                return lrcContent;
            } else if (lrcContent.charAt(i) == ']' && Character.isDigit(lrcContent.charAt(i - 1)) && lrcContent.charAt(i - 1) != '0') {
                return lrcContent;
            }
        }
        return lrcContent;
    }

    /**
     * Orders entries by start time ascending, with equal times comparing as 0. As a raw Comparator
     * it casts each element, so the list must hold only LyricLine objects.
     */
    private class LineComparator implements Comparator {
        LineComparator() {
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareLines((LyricLine) lhs, (LyricLine) rhs);
        }

        public int compareLines(LyricLine lineOne, LyricLine lineTwo) {
            return compareByStartTime(lineOne, lineTwo);
        }

        private int compareByStartTime(LyricLine m1, LyricLine m2) {
            int mRet = 0;
            if (m1.getStartTime() < m2.getStartTime()) {
                mRet = -1;
            } else if (m1.getStartTime() > m2.getStartTime()) {
                mRet = 1;
            }
            return mRet;
        }
    }
}
