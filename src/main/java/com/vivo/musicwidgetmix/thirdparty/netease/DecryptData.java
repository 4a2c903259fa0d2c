package com.vivo.musicwidgetmix.thirdparty.netease;

/**
 * The decrypted CMAPI_GET_TOKEN result (JSON, read with Gson): the temporary token and its expiry
 * as a string of epoch milliseconds.
 */
public class DecryptData {
    private String token;
    /**
     * A string, not a number: parse it as epoch milliseconds before comparing it with the clock.
     */
    private String expireTime;

    public String getToken() {
        return token;
    }

    public String getExpireTime() {
        return expireTime;
    }
}
