/*
 * Wraps RSAUtils with the keys held in Config to build an encrypted, signed timestamp token,
 * decrypt Base64 payloads, and check signatures from the cloud music side. The keys are read from
 * Config on every call, so reassigning its non-final key fields affects the next call. Each method
 * catches any exception, logs it, and returns null or false, so callers must treat those values as
 * failure.
 */
package com.vivo.musicwidgetmix.thirdparty.netease;

import android.util.Base64;

import com.vivo.musicwidgetmix.utils.LogUtils;

import org.json.JSONObject;

public class EncryptHelper {

    private static final String TAG = "EncryptHelper";


    /**
     * 生成签名 并将ts AppId 签名用云音乐公钥加密
     *
     * @param ts 时间戳
     * @return 加密后的Base64内容
     */
    public static String getEncryptString(String ts) {
        // A null or empty timestamp returns null at once, the same value a crypto failure gives.
        if (ts == null || ts.isEmpty()) {
            return null;
        }
        String encryptedString = null;
        try {
            // Only the timestamp bytes are signed; the JSON built next carries that signature in
            // "sign" and is then encrypted as a whole with the cloud music public key.
            String signature = RSAUtils.sign(ts.getBytes(), Config.APP_PRIVATE_KEY);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appId", Config.APPID);
            jsonObject.put("ts", ts);
            jsonObject.put("sign", signature);

            byte[] encryptByteArr = RSAUtils.encryptByPublicKey(jsonObject.toString().getBytes(), Config.CM_PUBLIC_KEY);
            // Flag 0 is Base64.DEFAULT, which wraps output lines and ends with a newline.
            encryptedString = Base64.encodeToString(encryptByteArr, 0);

        } catch (Exception e) {
            LogUtils.e(TAG, "getEncryptString error:", e);
        }
        return encryptedString;
    }

    /**
     * 解密
     *
     * @param encryptString 待解密字符串
     * @return 解密后的内容
     */
    public static String decryptEncryptString(String encryptString) {
        String decryptStr = null;
        try {
            //base64解码
            byte[] encryptData = Base64.decode(encryptString, 0);
            //rsa私钥解密
            byte[] decryptByteArr = RSAUtils.decryptByPrivateKey(encryptData, Config.APP_PRIVATE_KEY);
            decryptStr = new String(decryptByteArr);
        } catch (Exception e) {
            LogUtils.e(TAG, "decryptEncryptString error:", e);
        }
        return decryptStr;
    }

    /**
     * 验签签名方法
     *
     * @param sign 签名后内容
     * @param body 原文内容
     * @return 是否校验成功
     */
    public static boolean checkCMSign(String sign, String body) {
        // A null signature or body returns false without calling verify; an exception from verify
        // also yields false, the same result as a mismatch.
        if (sign == null || body == null) {
            return false;
        }
        boolean bool = false;
        try {
            bool = RSAUtils.verify(body.getBytes(), Config.CM_PUBLIC_KEY, sign);
        } catch (Exception e) {
            LogUtils.e(TAG, "checkCMSign error:", e);
        }
        return bool;
    }
}
