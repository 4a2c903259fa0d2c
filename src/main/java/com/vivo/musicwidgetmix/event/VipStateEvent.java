/*
 * Carries one int VIP state, set at construction and replaceable through setVipState.
 */
package com.vivo.musicwidgetmix.event;

public class VipStateEvent extends BaseEvent {

    private int vipState;

    public VipStateEvent(int vipState) {
        this.vipState = vipState;
    }

    public int getVipState() {
        return vipState;
    }

    public void setVipState(int vipState) {
        this.vipState = vipState;
    }
}
