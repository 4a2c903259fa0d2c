package com.vivo.musicwidgetmix.thirdparty.qqmusic.api.openId;

import android.util.Base64;

import com.vivo.musicwidgetmix.thirdparty.netease.RSAUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;

import org.json.JSONObject;

/**
 * OpenID crypto with QQ Music, the same scheme as thirdparty/netease/EncryptHelper but with QQ
 * Music's key: the caller proves itself with a nonce signed by its private key and encrypted with
 * QQ Music's public key, and reads QQ Music's answer (openId, openToken, nonce, sign) by decrypting
 * it with its private key and checking QQ Music's signature over the nonce.
 */
public class OpenIDHelper {

    private static final String TAG = "OpenIDHelper";

    // 应用私钥 签名和解密需要使用 (set by the build that carries the app's own keys)
    public static String APP_PRIVATE_KEY = "YOUR_APP_PRIVATE_KEY";

    // QQ音乐公钥
    public static String QQ_MUSIC_PUBLIC_KEY = "YOUR_QQ_MUSIC_PUBLIC_KEY";

    /**
     * @param nonce 时间戳
     * @return nonce and its signature, encrypted with QQ Music's public key, in Base64; null on error
     */
    public static String getEncryptString(String nonce) {
        // A null or empty nonce returns null, the same as a crypto failure, so callers cannot tell
        // the two apart.
        if (nonce == null || nonce.isEmpty()) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nonce", nonce);
            // The signature covers only the nonce's bytes in the platform charset (UTF-8 on
            // Android); the other side must check the same bytes.
            jsonObject.put("sign", RSAUtils.sign(nonce.getBytes(), APP_PRIVATE_KEY));
            // The JSON, with its Base64 signature inside, may exceed one RSA block; RSAUtils
            // encrypts it block by block.
            byte[] encryptByteArr = RSAUtils.encryptByPublicKey(jsonObject.toString().getBytes(), QQ_MUSIC_PUBLIC_KEY);
            return Base64.encodeToString(encryptByteArr, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e(TAG, "getEncryptString error:", e);
        }
        return null;
    }

    /**
     * @return QQ Music's answer decrypted with the app's private key, or null on error
     */
    public static String decryptQQMEncryptString(String encryptString) {
        try {
            // DEFAULT decoding also accepts Base64 with line breaks.
            byte[] decryptByteArr = RSAUtils.decryptByPrivateKey(Base64.decode(encryptString, Base64.DEFAULT), APP_PRIVATE_KEY);
            // The bytes are decoded with the platform charset, UTF-8 on Android.
            return new String(decryptByteArr);
        } catch (Exception e) {
            LogUtils.e(TAG, "decryptQQMEncryptString error:", e);
        }
        return null;
    }

    /**
     * @return whether sign is QQ Music's signature over nonce
     */
    public static boolean checkQMSign(String sign, String nonce) {
        // Either one missing means there is no proof, so return false rather than throw.
        if (sign == null || nonce == null) {
            return false;
        }
        try {
            // Bad Base64 or a bad key throws, and that ends as false below, the same as a wrong
            // signature.
            return RSAUtils.verify(nonce.getBytes(), QQ_MUSIC_PUBLIC_KEY, sign);
        } catch (Exception e) {
            LogUtils.e(TAG, "checkQMSign error:", e);
        }
        return false;
    }
}
