package com.vivo.musicwidgetmix.thirdparty.newsreader;

/**
 * The article the reader is reading aloud, as its onTextChanged JSON carries it (read with Gson).
 */
public class SongBean {
    private String title;
    private String author;
    private long duration;

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public long getDuration() {
        return duration;
    }
}
