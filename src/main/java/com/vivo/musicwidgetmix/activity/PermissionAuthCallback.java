/*
 * An AspectJ around-closure whose run ignores its arguments, passes the stored activity (state
 * slot 0) and join point (slot 1) to onRecordPermissionChecked, and returns null.
 */
package com.vivo.musicwidgetmix.activity;

public class PermissionAuthCallback extends org.aspectj.runtime.internal.AroundClosure {

    public PermissionAuthCallback(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PermissionAuthActivity.onRecordPermissionChecked((PermissionAuthActivity) state[0], (org.aspectj.lang.JoinPoint) state[1]);
        return null;
    }
}
