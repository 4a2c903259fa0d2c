package com.vivo.vcodeimpl.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * The hostname check for https uploads: the platform's strict default.
 */
public final class HostnameVerifierProvider {
    private HostnameVerifierProvider() {
    }

    /**
     * Hands out the platform's default verifier rather than one of its own.
     */
    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
