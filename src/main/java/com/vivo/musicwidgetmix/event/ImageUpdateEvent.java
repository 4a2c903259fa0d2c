package com.vivo.musicwidgetmix.event;

/**
 * Carries the local path of the current song's album art; "" clears the art.
 */
public class ImageUpdateEvent extends BaseEvent {
    /**
     * There is no setter, so the path is fixed once the event is made.
     */
    private String path;

    public ImageUpdateEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
