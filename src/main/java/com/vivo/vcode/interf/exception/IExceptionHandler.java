package com.vivo.vcode.interf.exception;

/**
 * Takes errors the SDK caught in its own code.
 */
public interface IExceptionHandler {
    /**
     * isMainThread is true when the error came from the main looper's thread.
     */
    void handle(Thread thread, Throwable throwable, boolean isMainThread);
}
