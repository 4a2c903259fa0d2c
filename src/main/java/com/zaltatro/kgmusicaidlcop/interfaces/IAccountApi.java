package com.zaltatro.kgmusicaidlcop.interfaces;

import android.app.Application;

import com.zaltatro.kgmusicaidlcop.callback.Connection;

/**
 * Account setup and authority requests, with the result delivered through a Connection.
 */
public interface IAccountApi {

    /**
     * 初始化
     *
     * @param application 当前application
     * @return 0：成功，其他：失败
     */
    default int init(Application application) {
        // Default returns 0, meaning success, without doing any work.
        return 0;
    }

    /**
     * 添加包名权限
     */
    default void addPkgName(String pkgName) {

    }

    /**
     * 权限检查/申请
     *
     * @param pkgName    包名简写
     * @param kCode      所需要认证权限的API的调用方式
     * @param connection 结果回调
     */
    void askAuthority(String pkgName, String kCode, Connection connection);

    /**
     * 权限检查/申请
     *
     * @param pkgName    包名简写
     * @param kCode      所需要认证权限的API的调用方式
     * @param connection 结果回调
     * @param showAgree  弹窗
     */
    void askAuthority(String pkgName, String kCode, Connection connection, boolean showAgree);

}
