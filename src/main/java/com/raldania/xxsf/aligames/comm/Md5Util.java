/*
 * Computes the lowercase, 32-character hex MD5 of a string's bytes in the platform default
 * charset. Every call shares one static digester and one static buffer, and resets both before
 * use.
 */
package com.raldania.xxsf.aligames.comm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static final String TAG = "MD5Util";

    private static MessageDigest digester;
    private static StringBuilder hexBuffer;

    static {
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // ignore
        }
        hexBuffer = new StringBuilder();
    }

    private Md5Util(){}

    public static String md5(String src){

        digester.reset();

        digester.update(src.getBytes());

        byte[] hashCode = digester.digest();

        hexBuffer.setLength(0); // clear

        for (byte element : hashCode) {
            // Masking turns a negative byte such as -1 into 255. Values under 16 get a leading
            // zero so each byte yields two hex digits, for example 10 becomes "0a".
            int val = element & 0xff;
            if (val < 16) {
                hexBuffer.append('0');
            }
            hexBuffer.append(Integer.toHexString(val));
        }

        return hexBuffer.toString();
    }
}
