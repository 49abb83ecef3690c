/*
 * Delegates both ways to the ctscommon Base64Helper, so its output matches that helper's byte for
 * byte.
 */
package com.miravex.vpos.util;

import com.miravex.devicecommons.ctscommon.util.Base64Helper;

/**
 * Standard Base64 alphabet, padded, without line breaks.
 */
public class Base64 {

    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        return Base64Helper.encode(source);
    }

    public static byte[] decode(String s) {
        return Base64Helper.decode(s);
    }
}
