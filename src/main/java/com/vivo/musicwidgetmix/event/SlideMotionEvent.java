/*
 * Wraps an int motion type: 1 is down, 2 is move, and 3 or 4 is up-or-cancel.
 */
package com.vivo.musicwidgetmix.event;

public class SlideMotionEvent {
    int motionType;

    public SlideMotionEvent(int type){
        motionType = type;
    }

    public boolean isDown(){
        return 1 == motionType;
    }

    public boolean isMove(){
        return 2 == motionType;
    }

    /**
     * Any other type value makes all three checks return false.
     */
    public  boolean isUpOrCancel(){
        return 3 == motionType || 4 == motionType;
    }

}
