package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * The player apps' side of the OpenID/token crypto (stand-in for the crypto inside those apps):
 * an RSA key pair of the app's own, PKCS#1 block encryption of payloads of any length, and
 * SHA256withRSA signatures, all in Base64 as the client SDKs exchange them.
 */
public final class StandInRsa {
    private final KeyPair keyPair;

    public StandInRsa() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    public String privateKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
    }

    /** Decrypts a Base64 payload encrypted with this pair's public key. */
    public String decrypt(String base64) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(base64);
        return new String(blocks(Cipher.DECRYPT_MODE, keyPair.getPrivate(), data, size(keyPair.getPrivate())),
                StandardCharsets.UTF_8);
    }

    /** Encrypts text for the holder of the given Base64 public key. */
    public static String encryptFor(String publicKey, String text) throws Exception {
        PublicKey key = toPublicKey(publicKey);
        return Base64.getEncoder().encodeToString(
                blocks(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8), size(key) - 11));
    }

    public String sign(String text) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    public static boolean verify(String publicKey, String text, String sign) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(toPublicKey(publicKey));
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getMimeDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] blocks(int mode, Key key, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }

    private static int size(Key key) {
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static PublicKey toPublicKey(String publicKey) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
    }
}
