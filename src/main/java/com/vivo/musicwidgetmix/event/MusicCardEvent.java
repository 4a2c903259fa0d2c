package com.vivo.musicwidgetmix.event;

/**
 * Asks the music card helpers to show (type 1, as a slide opening) or hide (type 2) the card.
 */
public class MusicCardEvent extends BaseEvent {
    /**
     * 1 shows the card with the slide opening, 2 hides it; nothing limits it to these.
     */
    private int eventType;

    public MusicCardEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
