package com.vivo.easytransfer.chunk;

/**
 * Progress of a module's backup or restore, as the transfer service hands it on to its client.
 */
public interface ProgressCallBack {

    /**
     * The module has started; the service's client has no start event, so by default nothing is
     * passed on.
     */
    default void onStart(int code) {
    }

    /**
     * Counts are long so that sizes past Integer.MAX_VALUE, about 2 GiB, still fit.
     */
    void onProgress(long bytesCompleted, long bytesTotal);

    void onFinish(int errCode);

    void onSetMaxProcess(long maxProcess);
}
