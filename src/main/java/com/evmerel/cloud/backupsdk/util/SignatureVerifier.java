/*
 * Decides whether an installed package is signed by one of a fixed set of signers. It asks
 * PackageManager for the package's signatures and feeds all of them into a single SHA-256 digest.
 * That digest is rendered as uppercase hex and looked up in the list built in the static block. A
 * package with several signatures therefore matches only an entry computed over all of them
 * together.
 */
package com.evmerel.cloud.backupsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class SignatureVerifier {
    // 受信任的APP签名的SHA-256摘要
    private static List<String> trustedHashes;
    static {
        trustedHashes = new ArrayList<String>();
        trustedHashes.add("BCC35D4D3606F154F0402AB7634E8490C0B244C2675C3C6238986987024F0C02");
        trustedHashes.add("FBB225BA96F7B3748C7A84B906F1E76C73AB304F6655EC688191E6C03C8243EF");
        trustedHashes.add("0774AB0E41F3816FD005AE6B60C3CECDF20730875EA071F5873E1DC28D324A46");
        trustedHashes.add("6EB1247A3AF86A2F24153EEDEBFE15D965C7834CB8AFD5948B46ACEC2A5BF7C3");
    }
    /**
     * 根据包名判断它的签名是否匹配
     *
     * @param context     Context
     * @param packageName Package name
     * @return 校验结果
     */
    public static boolean isTrustedPackage(Context context, String packageName) {
        // An unknown package yields a null digest, which toHex turns into a placeholder string
        // that is not in the list, so the check returns false.
        String hashString = getSignatureHex(packageName, context);
        return trustedHashes.contains(hashString);
    }
    /**
     * Function that returns the SHA-256 digest of the signatures of the
     * specified package on the system.
     *
     * @return digest of the signatures or null if the package does not exist
     */
    private static byte[] getSignatureDigest(String packageName, Context context) {
        byte[] digest = null;
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Try to retrieve the signatures of this package and hash all of them.
            final PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info != null) {
                final Signature[] signatures = info.signatures;
                for (Signature signature : signatures) {
                    md.update(signature.toByteArray());
                }
                digest = md.digest();
            }
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return digest;
    }
    private static String getSignatureHex(String packageName, Context context) {

        return toHex(getSignatureDigest(packageName, context));

    }
    private static String toHex(byte[] input) {
        if (input == null) {
            return "input is null";
        }
        String output = "";
        // Each byte is masked to 0–255 and padded to two hex digits; for example, 0x0A gives "a",
        // is padded to "0a" and becomes "0A" after toUpperCase.
        for (int n = 0; n < input.length; n++) {
            String stmp = Integer.toHexString(input[n] & 0xFF);
            if (stmp.length() == 1) {
                output += ("0" + stmp);
            } else {
                output += stmp;
            }
        }
        return output.toUpperCase();
    }
}
