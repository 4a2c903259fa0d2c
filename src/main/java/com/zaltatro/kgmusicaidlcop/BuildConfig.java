package com.zaltatro.kgmusicaidlcop;

/**
 * Build switches of the SDK.
 */
public final class BuildConfig {
    /**
     * Handed to RetrofitUtils.setAllowCatchHttps when the orders proxy starts.
     */
    public static final boolean catchHttps = false;
    /**
     * Registers LikedStrategy, which serves the favourites list ("collection_1_&lt;page&gt;").
     */
    public static final boolean withLiked = true;
    /**
     * Base address of the open API. The system property named by OPEN_API_PROPERTY replaces it,
     * e.g. http://127.0.0.1:PORT/ for a server on this machine.
     */
    public static final String OPEN_API_HOST = "https://openapi.example/";
    public static final String OPEN_API_PROPERTY = "kgmusicaidlcop.openapi";
}
