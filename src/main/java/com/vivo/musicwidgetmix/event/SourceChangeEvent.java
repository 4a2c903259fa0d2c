/*
 * Mutable holder for a package name, a play state and a last flag. It is built empty and filled
 * through setters; fields that are never set stay null, 0 and false.
 */
package com.vivo.musicwidgetmix.event;

public class SourceChangeEvent extends BaseEvent {

    private String packageName;
    private int playState;
    private boolean isLast;

    public SourceChangeEvent() {}

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public int getPlayState() {
        return playState;
    }

    public void setLast(boolean last) {
        this.isLast = last;
    }

    public boolean isLast() {
        return this.isLast;
    }
}
