package com.brirarix.utility;

import com.miravex.devicecommons.HexUtils;

public class EncoderDecoder {

    private EncoderDecoder() {
    }

    /**
     * The tag id as the card UID text: its bytes in the order the tag gives them, as upper-case
     * hex.
     */
    public static String convertToBigEndian(byte[] id) {
        return HexUtils.bytes2HexString(id, false);
    }
}
