/*
 * Thin static wrappers over the basic encoder and decoder of java.util.Base64, with no instances.
 */
package com.miravex.devicecommons.ctscommon.util;

import java.util.Base64;

/**
 * Standard Base64 alphabet, padded, without line breaks.
 */
public class Base64Helper {

    private Base64Helper() {
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        // Text with characters outside the alphabet, or with bad padding, is rejected with
        // IllegalArgumentException.
        return Base64.getDecoder().decode(data);
    }
}
