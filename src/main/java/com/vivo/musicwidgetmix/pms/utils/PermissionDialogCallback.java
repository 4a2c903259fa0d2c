package com.vivo.musicwidgetmix.pms.utils;

/**
 * PermissionDialogCallback
 */
public interface PermissionDialogCallback {
    /**
     * when permission is granted
     */
    void onProceed();

    /**
     * when permission is canceled
     */
    void onCanceled();

    /**
     * when permission is denied
     */
    void onDenied();
}
