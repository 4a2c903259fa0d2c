/*
 * Carries one boolean that is set at construction, read through getLocal and replaceable with
 * setLocal.
 */
package com.vivo.musicwidgetmix.event;

public class IMusicLocalChangeEvent extends BaseEvent {

    private boolean isLocal;

    public IMusicLocalChangeEvent(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean getLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }
}
