/*
 * Static helpers with no shared state: encode chains UTF-8 bytes through hash and then toHex,
 * giving 32 lowercase hex characters; randomBytes and compare stand alone.
 */
package com.netease.mpay.widget;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * MD5 hashing, hex text, random bytes and the comparison of two amounts.
 */
public class Encoder {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * MD5 of data.
     */
    public static byte[] hash(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is rethrown unchecked and callers need
            // not catch it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lowercase hex, two characters per byte.
     */
    public static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The shift keeps the sign, so the mask is needed: for byte 0xAB (-85), -85 >> 4 is -6
            // and -6 & 0xf is 10, giving 'a'; then -85 & 0xf is 11, giving 'b'.
            out[2 * i] = HEX[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[data[i] & 0xf];
        }
        return new String(out);
    }

    /**
     * Hex of the MD5 of the UTF-8 bytes of text.
     */
    public static String encode(String text) {
        return toHex(hash(text.getBytes(Charset.forName("UTF-8"))));
    }

    public static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    /**
     * Compares two decimal amounts by value ("30" is above "20.00"): negative, zero or positive.
     */
    public static int compare(String a, String b) {
        // Scale is ignored, so "20.00" and "20" compare equal; text that is not a number throws
        // NumberFormatException.
        return new BigDecimal(a).compareTo(new BigDecimal(b));
    }
}
