/*
 * Builds a request signature from parameter values and a secret. The values and the secret are
 * turned into strings, sorted, joined and hashed with SHA-256, and the digest comes back as
 * lowercase hex. Parameter keys never enter the hash, only their values.
 */
package com.zaltatro.kgmusicaidlcop.encrypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EncryptUtil {

    /**
     * @param params 参与签名的参数
     *               使用方式：
     *               获取必要的签名信息，并添加(包括pkgName)
     *               subUrl 是请求的子 subUrl ---> https://api.example/appmap/index/list_index 的 list_index
     *               appId 申请的 appid
     *               timestamp 请求时间戳
     *               params.put("subUrl", "list_index");
     *               params.put("appId", "YOUR_APP_ID");
     *               params.put("ActionSheetSign", "banner");
     *               params.put("timestamp", System.currentTimeMillis() / 1000);
     *               params.put("pkgName", "pkgName");
     *               执行示例
     *               String sign = EncryptUtil.sign(params, "YOUR_SECRET");
     * @return 签名
     */
    public static String sign(Map<String, Object> params, String secret) {
        // A null map gives an empty signature with no hashing; an empty map still hashes the
        // secret on its own.
        if (params == null) return "";
        // 添加参数和秘钥到 list
        List<String> values = new ArrayList<>();
        for (Object val : params.values()) {
            values.add(String.valueOf(val));
        }
        // The secret is sorted together with the values, so its position depends on its text; for
        // values b and a with secret c, the hashed string is abc, with no separators.
        values.add(secret);
        // sort 列表
        Collections.sort(values);
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < values.size(); n++) {
            sb.append(values.get(n));
        }
        // SHA-256 摘要
        String sha256 = getSHA256(sb.toString());
        // 16进制转字符串
        return hexStr2Str(str2HexStr(sha256));
    }

    /**
     * Hashes the text's bytes in the platform default charset and returns the 32-byte digest as 64
     * hex characters.
     */
    private static String getSHA256(String text) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(text.getBytes());
        } catch (
                NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return byte2hex(messageDigest.digest());
    }

    private static String byte2hex(byte[] bytes) {
        StringBuilder sign = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns negative bytes into 0 to 255, and single-digit results get a
            // leading zero, so byte 10 becomes 0a and every byte gives two characters.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sign.append("0").append(hex);
            } else {
                sign.append(hex);
            }
        }
        return sign.toString();
    }


    //16进制转字符串
    private static String hexStr2Str(String hexStr) {
        String digits = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;

        // Each pair of uppercase hex digits becomes one byte; 61 gives 6*16+1 = 97. On str2HexStr
        // output this brings back the original text, so sign returns the digest hex as it was.
        for (int i = 0; i < bytes.length; i++) {
            n = digits.indexOf(hexs[2 * i]) * 16;
            n += digits.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }

    //字符串转16进制
    private static String str2HexStr(String str) {

        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;

        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        return sb.toString().trim();
    }
}
