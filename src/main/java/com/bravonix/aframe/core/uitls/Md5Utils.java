/*
 * Hashes the UTF-8 bytes of a text with MD5 and writes each digest byte as two hex digits.
 */
package com.bravonix.aframe.core.uitls;

import java.security.MessageDigest;

/**
 * MD5 of a text, as 32 lower-case hex digits.
 */
public class Md5Utils {

    public static String MD5(String str) {
        try {
            // String.valueOf turns a null argument into the text "null", which is then hashed.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(str).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops a negative byte from printing as eight digits: byte -1
                // gives ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
