package com.vivo.musicwidgetmix.activity;

public class PermissionAuthCallback extends org.a.b.a.a_2 {

    public PermissionAuthCallback(Object[] args) {
        super(args);
    }

    /**
     * This forwards the stored arguments, with element 0 as the PermissionAuthActivity and element
     * 1 as the second argument, and always returns null.
     */
    @Override
    public Object a(Object[] args) {
        Object[] state = a;
        PermissionAuthActivity.onRecordPermissionChecked((PermissionAuthActivity) state[0], (org.a.a.a_2) state[1]);
        return null;
    }
}
