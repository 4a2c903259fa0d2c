package com.vivo.musicwidgetmix.event;

/**
 * Carries the result of QQ Music's caller verification callback; false until set.
 */
public class QQAuthEvent extends BaseEvent {
    /**
     * Defaults to false, so an event sent before setResult reads as a failed verification.
     */
    private boolean result;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
