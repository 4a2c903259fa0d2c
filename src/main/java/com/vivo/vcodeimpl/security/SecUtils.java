package com.vivo.vcodeimpl.security;

import android.util.Base64;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.event.quality.QualityManager;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Encryption of upload bodies (sent as ver=3, on overseas devices) to the collector's RSA public
 * key. The request carries nothing but the body, and the collector's reply comes back in plain
 * JSON, so each body is sealed on its own: a fresh AES-256 key encrypts it (GCM, 12-byte IV,
 * 128-bit tag) and RSA-OAEP (SHA-256) wraps that key. The body sent is the wrapped key (as long
 * as the RSA modulus), the IV, then the AES-GCM output.
 */
public final class SecUtils {
    private static final String TAG = RuleUtil.genTag(SecUtils.class);

    /**
     * The system property that gives the collector's public key (X.509, Base64; read-only, as only
     * "ro." properties may be that long). Neither the app nor the SDK carries the key; without it a
     * body is not encrypted and the upload fails with "ENCRYPT ERROR" rather than going out in
     * plain text under ver=3.
     */
    public static final String PROP_UPLOAD_KEY = "ro.vcode.upload.key";

    private static final SecureRandom RANDOM = new SecureRandom();

    private SecUtils() {
    }

    /**
     * The encrypted body, or null when it cannot be encrypted.
     */
    public static byte[] encryptData(byte[] data, String moduleId) {
        String key = SystemUtil.getSystemProperties(PROP_UPLOAD_KEY, "");
        try {
            // Thrown so that a missing key takes the same failure path (log, quality report, null)
            // as any other crypto error.
            if (key.isEmpty()) {
                throw new GeneralSecurityException("no collector key");
            }
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey aesKey = generator.generateKey();
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey, new OAEPParameterSpec("SHA-256", "MGF1",
                    MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
            // Only the 32 raw AES key bytes are wrapped; the collector needs the same OAEP and
            // MGF1 (SHA-256) settings to unwrap them.
            byte[] wrapped = rsa.doFinal(aesKey.getEncoded());
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(128, iv));
            byte[] sealed = aes.doFinal(data);
            // The order (wrapped key, IV, ciphertext with tag) is what the collector splits on.
            // The wrapped key's length follows the RSA modulus, not a fixed value.
            return ByteBuffer.allocate(wrapped.length + iv.length + sealed.length)
                    .put(wrapped).put(iv).put(sealed).array();
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtil.e(TAG, "cannot encrypt the upload of " + moduleId, e);
            QualityManager.getInstance().onCryptFailed(moduleId, 0);
            return null;
        }
    }
}
