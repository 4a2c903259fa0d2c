/*
 * Computes keyed SHA-256 digests and renders them as hex text; a missing algorithm or a rejected
 * key gives null instead of an exception.
 */
package com.vivo.vcodeimpl.security;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed hashes.
 */
public final class CryptoUtil {
    private static final String TAG = RuleUtil.genTag(CryptoUtil.class);

    private CryptoUtil() {
    }

    /**
     * HMAC-SHA256 of the UTF-8 data as lowercase hex, or null on failure.
     */
    public static String hmacSha256(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hash = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // SHA-256 gives 32 bytes, so the builder is sized for exactly the 64 hex characters.
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Each byte becomes two hex digits, high nibble first; the & 0xF drops the sign
                // bits, so (byte) 0xA5, which is -91, becomes "a5".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            LogUtil.e(TAG, "hmacSha256 error", e);
            return null;
        }
    }
}
