package com.vivo.musicwidgetmix.event;

/**
 * Asks the music card helpers to take the card down. Every sender passes true, and no subscriber\n * reads the flag.
 */
public class RemoveCardEvent extends BaseEvent {
    private final boolean animate;

    public RemoveCardEvent(boolean animate) {
        this.animate = animate;
    }
}
