/*
 * Turns text into Base64 by encoding its UTF-8 bytes through the ctscommon Base64Helper.
 */
package com.miravex.devicecommons;

import java.nio.charset.StandardCharsets;

public class Base64Helper {

    private Base64Helper() {
    }

    /**
     * Base64 of the text's UTF-8 bytes.
     */
    public static String encode(String text) {
        // For example, "Hi" gives "SGk="; a null text throws.
        return com.miravex.devicecommons.ctscommon.util.Base64Helper.encode(text.getBytes(StandardCharsets.UTF_8));
    }
}
