package com.vivo.vcodeimpl.security;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.event.quality.QualityManager;

/**
 * Encryption of upload bodies (sent as ver=3, on overseas devices). It needs the collector's
 * public key, which neither the app nor the SDK carries; without it a body is not encrypted and
 * the upload fails with "ENCRYPT ERROR" rather than going out in plain text under ver=3.
 */
public final class SecUtils {
    private static final String TAG = RuleUtil.genTag(SecUtils.class);

    private SecUtils() {
    }

    /**
     * The encrypted body, or null when it cannot be encrypted.
     */
    public static byte[] encryptData(byte[] data, String moduleId) {
        LogUtil.e(TAG, "no collector key to encrypt the upload of " + moduleId);
        QualityManager.getInstance().onCryptFailed(moduleId, 0);
        return null;
    }
}
