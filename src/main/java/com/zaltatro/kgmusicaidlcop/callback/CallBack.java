package com.zaltatro.kgmusicaidlcop.callback;

/**
 * Generic result callback: exactly one of onSuccess or onFail per request.
 */
public interface CallBack<T> {
    /**
     * 成功时的回调
     *
     * @param data
     */
    void onSuccess(T data);

    /**
     * 失败时的回调
     *
     * @param errorCode
     */
    void onFail(int errorCode);

}
