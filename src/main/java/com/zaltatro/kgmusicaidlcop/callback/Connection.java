/*
 * Receives setup results: success, failure codes, repeated init, and later connection loss.
 */
package com.zaltatro.kgmusicaidlcop.callback;

public interface Connection {
    /**
     * 重复初始化，等于初始化成功
     */
    void onRepeatInit();

    void onSuccess(int errorCode);

    void onLostConn();

    void onFail(int errorCode);
}
