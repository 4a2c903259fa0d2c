/*
 * Carries a horizontal distance and a landscape flag. The one-argument constructor sets the flag
 * to false, and the class does not extend BaseEvent.
 */
package com.vivo.musicwidgetmix.event;

public class SlideToRightToDismissEvent {

    private float xDistance;
    private boolean mIsLand = false;

    public SlideToRightToDismissEvent(float x){
        xDistance = x;
        mIsLand = false;
    }

    /**
     * The second argument is stored as the landscape flag.
     */
    public SlideToRightToDismissEvent(float x, boolean line){
        xDistance = x;
        mIsLand = line;
    }

    public float getxDistance() {
        return xDistance;
    }

    public boolean isLand() {
        return mIsLand;
    }
}
