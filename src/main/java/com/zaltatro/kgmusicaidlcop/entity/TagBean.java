package com.zaltatro.kgmusicaidlcop.entity;

/**
 * A mood tag of a song: its id and its text.
 */
public class TagBean implements INoProguard {
    /**
     * Tags are matched by this numeric id. txt has no getter.
     */
    private int tagId;
    private String txt;

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    @Override
    public String toString() {
        // Prints both fields, for logging.
        return "TagBean{tagId=" + tagId + ", txt='" + txt + "'}";
    }
}
