package com.vivo.vcodeimpl.http;

/**
 * Told how a request ended; exactly one of the two is called per execute.
 */
public interface ResponseListener<T> {
    /**
     * Called with the parser's result when the body's code was 200.
     */
    void onSuccess(T result);

    /**
     * code: the body's code when it was not 200, or a NetworkException code (1 timeout or
     * retries used up, 2 SSL, 3 refused before sending, 4 unexpected, 5 encryption, 6 no data,
     * 7 compression, 8 assertion).
     */
    void onFailure(int code, String message);
}
