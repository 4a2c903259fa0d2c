package com.vivo.musicwidgetmix.pms;

/**
 * 权限弹窗回调的接口
 */
public interface PermissionCallBack {
    /**
     * 用户拒绝某权限
     */
    void onDenied(int requestCode);

    /**
     * 用户点击“暂不开启”
     */
    void onCanceled(int requestCode);
}
