/*
 * Computes lowercase hex MD5 digests of strings. MD5D hashes twice, feeding the 32-character hex
 * text of the first digest back in.
 */
package com.cytavex.roadcontrol.Tools;

import java.security.MessageDigest;
import java.util.Locale;

public class MD5Util {
    private static final String TAG = "MD5Util";
    public static String MD5(String src)
    {
        try {
            // The string is encoded as ASCII, so non-ASCII characters become '?' before hashing.
            // Any failure returns an empty string.
            byte input[] = src.getBytes("ascii");
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input);
            byte[] bytes = messageDigest.digest();
            StringBuffer result = new StringBuffer();
            for(byte b : bytes)
            {
                // Masking with 0xff turns each byte into 0..255 and gives exactly two hex digits,
                // so -1 becomes "ff".
                String s = String.format(Locale.ENGLISH, "%02x", b & 0xff);
                result.append(s);
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public static String MD5D(String src) {

        return MD5(MD5(src));
    }
}
