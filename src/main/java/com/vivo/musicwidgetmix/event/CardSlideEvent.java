/*
 * Carries a card's horizontal translation, an optional slide velocity and a landscape flag. Unlike
 * most events here, it does not extend BaseEvent.
 */
package com.vivo.musicwidgetmix.event;

public class CardSlideEvent {

    private int mTransX;
    /**
     * Stays 0 unless the velocity constructor is used.
     */
    private float mSlideVelocity = 0;
    private  boolean mIsLand = false;

    public CardSlideEvent(int x){
        mTransX = x;
        mIsLand = false;
    }

    public CardSlideEvent(int x , float velocity){
        mTransX = x;
        mSlideVelocity = velocity;
        mIsLand = false;
    }

    /**
     * The velocity stays 0 with this constructor.
     */
    public CardSlideEvent(int x ,boolean isLand){
        mTransX = x;
        mIsLand = isLand;
    }

    public int getmTransX(){
        return mTransX;
    }

    public void setmTransX(int transX){
        mTransX = transX;

    }

    public float getSlideVelocity(){
        return mSlideVelocity;
    }

    public boolean isLand() {
        return mIsLand;
    }
}
