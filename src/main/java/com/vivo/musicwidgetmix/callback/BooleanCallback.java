package com.vivo.musicwidgetmix.callback;

/**
 * 回调结果
 */
public interface BooleanCallback {
    /**
     * 获取结果。
     *
     * @param result 结果
     */
    void onResult(boolean result);
}
