/*
 * Serializable holder for one lyric line: its text, start time, duration and end time, plus a
 * public lineId that equality checks use.
 */
package com.vivo.musicwidgetmix.lrc;

import java.io.Serializable;

public class LyricLine implements Serializable {
    private String text = null;
    private int index = 0;
    private long startTime = 0L;
    private int lineIndex = 0;
    private int lineCount = 0;
    private int flags = 0;
    private long duration = 0L;
    private long endTime = 0L;
    public long lineId;

    public LyricLine() {
    }

    /**
     * lineId takes the start time here, so two lines built with the same start time count as
     * equal. The no-argument constructor leaves lineId at 0.
     */
    public LyricLine(long startTime, String text) {
        this.startTime = startTime;
        this.lineId = startTime;
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = (long)startTime;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Start of the following line as LyricLoader set it, -1 when the line has no end, 0 when unset.
     */
    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Equality looks only at the exact class and lineId. LyricView.updateCurrentLine relies on
     * this through List.contains and indexOf to map a LyricLine back to its row.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            LyricLine that = (LyricLine)o;
            return this.lineId == that.lineId;
        } else {
            return false;
        }
    }

    public int hashCode() {
        return super.hashCode();
    }
}
