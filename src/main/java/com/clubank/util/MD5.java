/*
 * Hashes text or bytes with MD5 and writes the 16-byte digest as 32 lower-case hex characters.
 */
package com.clubank.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex text.
 */
public class MD5 {

    public static String getMD5(String text) {
        // The platform's default charset turns the text into bytes.
        return getMessageDigest(text.getBytes());
    }

    public static String getMessageDigest(byte[] buffer) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(buffer)) {
                // Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
                // ff, and %02x pads 10 to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
