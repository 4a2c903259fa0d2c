/*
 * Computes a file's MD5 digest as a lowercase, 32-character hex string. It returns null when the
 * path is not a regular file or when reading or hashing fails.
 */
package com.evmerel.cloud.backupsdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Util {

    public static String fileMd5ByPath(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }

        return computeFileMd5(file);
    }


    public static String computeFileMd5(final File file) {
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];

        FileInputStream fileIn = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            fileIn = new FileInputStream(file);

            int numRead = 0;
            while ((numRead = fileIn.read(buffer, 0, BUFFER_SIZE)) != -1) {
                md5.update(buffer, 0, numRead);
            }
            // Signum 1 makes BigInteger treat the digest as unsigned, but its hex form drops
            // leading zeros. A digest whose first byte is 0x0a prints as only 31 digits, so the
            // loop below puts the missing '0' back in front.
            BigInteger bi = new BigInteger(1, md5.digest());
            StringBuilder result = new StringBuilder(bi.toString(16));

            // 不够的补0
            while (result.length() < 32) {
                result.insert(0, '0');
            }

            return result.toString();
        } catch (Exception e) {
            // Any failure is logged at error level and falls through to the final return null.
            Logger.error("Md5Utils", "getFileMd5: e = " + e);
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
