package com.vivo.musicwidgetmix.lrc;

/**
 * Positions of one time tag inside a lyric row: the '[', the ':', the '.' and the ']'. A tag
 * without a fraction has no dot, which stays -1.
 */
public class TimeTag {
    /**
     * -1 means not found; test a field against -1 to see which parts the tag has.
     */
    private int start = -1;
    private int colon = -1;
    /**
     * Stays -1 for a tag like [mm:ss]; it is set only for a tag like [mm:ss.xx].
     */
    private int dot = -1;
    private int end = -1;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getColon() {
        return colon;
    }

    public void setColon(int colon) {
        this.colon = colon;
    }

    public int getDot() {
        return dot;
    }

    public void setDot(int dot) {
        this.dot = dot;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
