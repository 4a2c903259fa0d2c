/*
 * Encodes bytes to standard Base64 text by hand, turning three input bytes into four characters
 * with '=' padding, and decodes such text back. encodeBase64File instead hands a whole file to
 * Android's Base64 with DEFAULT flags, whose output contains line breaks.
 */
package com.zaltatro.kgmusicaidlcop.transmission;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

public class Base64Util {
    public static String encode(String text) {
        // getBytes() without a charset uses the platform default charset.
        return encode(text.getBytes());
    }

    public static String encode(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int size = data.length, i = 0; i < size; i += 3) {
            sb.append(encodeBlock(data, i));
        }
        return sb.toString();
    }

    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    protected static char[] encodeBlock(byte[] bytes, int offset) {
        // inputLen is the number of bytes left from offset minus one, capped at 2 so that at most
        // three bytes are read. Example "M" (77): inputLen is 0, the buffer is 77<<16, the sextets
        // are 19, 16, 0, 0, and both padding checks fire, giving "TQ==".
        int inputLen = bytes.length - offset - 1;
        int inputLen2 = inputLen >= 2 ? 2 : inputLen;
        int inputBuffer = 0;
        for (int i = 0; i <= inputLen2; i++) {
            int unsignedByte = bytes[offset + i];
            // Java bytes are signed; adding 256 turns, for example, -1 into 255, so the shift
            // carries no sign bits.
            if (unsignedByte < 0) {
                unsignedByte += 256;
            }
            inputBuffer += unsignedByte << ((2 - i) * 8);
        }
        char[] encodeData = new char[4];
        for (int i = 0; i < 4; i++) {
            encodeData[i] = getChar((inputBuffer >>> ((3 - i) * 6)) & 63);
        }
        if (inputLen < 1) {
            encodeData[2] = '=';
        }
        if (inputLen < 2) {
            encodeData[3] = '=';
        }
        return encodeData;
    }

    public static byte[] decode(String s) {
        // Expects non-empty input whose length is a multiple of four. Trailing '=' characters are
        // counted and the output shrinks by one byte per pad; for example, "TQ==" gives 4*6/8 - 2
        // = 1 byte.
        int stripped = 0;
        for (int i = s.length() - 1; s.charAt(i) == '='; i--) {
            stripped++;
        }
        byte[] decoded = new byte[(((s.length() * 6) / 8) - stripped)];
        int w = 0;
        int x = 0;
        while (x < s.length()) {
            int y = (getValue(s.charAt(x)) << 18) + (getValue(s.charAt(x + 1)) << 12) + (getValue(s.charAt(x + 2)) << 6) + getValue(s.charAt(x + 3));
            // '=' decodes as 0, and the length bound keeps the bytes produced from padding out of
            // the result.
            for (int i = 0; i < 3 && w + i < decoded.length; i++) {
                decoded[w + i] = (byte) ((y >> ((2 - i) * 8)) & 255);
            }
            w += 3;
            x += 4;
        }
        return decoded;
    }

    protected static char getChar(int i) {
        if (i >= 0 && i <= 25) {
            return (char) (i + 65);
        }
        if (i >= 26 && i <= 51) {
            return (char) ((i - 26) + 97
            );
        }
        if (i >= 52 && i <= 61) {
            return (char) ((i - 52) + 48);
        }
        if (i == 62) {
            return '+';
        }
        if (i == 63) {
            return '/';
        }
        return '?';
    }

    protected static int getValue(char c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        }
        if (c >= 'a' && c <= 'z') {
            return (c - 'a') + 26;
        }
        if (c >= '0' && c <= '9') {
            return (c - '0') + 52;
        }
        if (c == '+') {
            return 62;
        }
        if (c == '/') {
            return 63;
        }
        if (c == '=') {
            return 0;
        }
        return -1;
    }
}
