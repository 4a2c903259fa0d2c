package com.vivo.vcodeimpl.http;

/**
 * A request that failed, with the code the listener is given (see ResponseListener).
 */
public class NetworkException extends Exception {
    private final int code;

    /**
     * Keeps the code apart from the message for the listener.
     */
    public NetworkException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
