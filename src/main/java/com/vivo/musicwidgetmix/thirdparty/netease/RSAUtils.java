/*
 * Each public method rebuilds its key from the Base64 string and makes a new Signature or Cipher,
 * so no state is kept between calls. Encryption and decryption share doFinalInBlocks and differ
 * only in chunk size: a plaintext chunk must leave room for padding, while each ciphertext block
 * is exactly one modulus long.
 */
package com.vivo.musicwidgetmix.thirdparty.netease;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA for the player APIs' request crypto: keys are Base64 (X.509 public, PKCS#8 private), data is
 * encrypted in PKCS#1 blocks one after another so payloads longer than one block fit, and
 * signatures are SHA256withRSA in Base64.
 */
public class RSAUtils {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    // PKCS#1 v1.5 padding takes 11 bytes of each block.
    private static final int PADDING_SIZE = 11;

    public static String sign(byte[] data, String privateKey) throws Exception {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(toPrivateKey(privateKey));
        signature.update(data);
        // The signature is Base64 without line breaks; verify decodes with DEFAULT, which also
        // accepts wrapped input.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    public static boolean verify(byte[] data, String publicKey, String sign) throws Exception {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(toPublicKey(publicKey));
        signature.update(data);
        return signature.verify(Base64.decode(sign, Base64.DEFAULT));
    }

    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        PublicKey key = toPublicKey(publicKey);
        // With a 2048-bit key, blockSize is 256, so plaintext goes in 245-byte chunks: a 600-byte
        // payload splits into 245, 245 and 110 bytes and comes out as three 256-byte blocks, 768
        // bytes in all.
        return doFinalInBlocks(Cipher.ENCRYPT_MODE, key, data, blockSize(key) - PADDING_SIZE);
    }

    public static byte[] decryptByPrivateKey(byte[] data, String privateKey) throws Exception {
        PrivateKey key = toPrivateKey(privateKey);
        // Ciphertext is read in whole modulus-sized blocks, so its length must be a multiple of
        // blockSize; a shorter last block makes doFinal throw.
        return doFinalInBlocks(Cipher.DECRYPT_MODE, key, data, blockSize(key));
    }

    private static byte[] doFinalInBlocks(int mode, Key key, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty data skips the loop and yields an empty array.
        for (int offset = 0; offset < data.length; offset += block) {
            // doFinal resets the cipher after each block, so one instance serves every chunk.
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }

    private static int blockSize(Key key) {
        // Rounds the modulus bit length up to whole bytes: 2048 bits give (2048 + 7) / 8 = 256,
        // and 1025 bits give 129.
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static PublicKey toPublicKey(String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
    }

    private static PrivateKey toPrivateKey(String privateKey) throws Exception {
        byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
    }
}
