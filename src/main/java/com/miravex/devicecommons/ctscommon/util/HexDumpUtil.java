package com.miravex.devicecommons.ctscommon.util;

import com.miravex.devicecommons.ctscommon.util.crypto.EncryptionUtil;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HexDumpUtil {

    private final static Logger LOGGER = LoggerFactory.getLogger(EncryptionUtil.class);

    // Private constructor to avoid instantiation of a static class
    private HexDumpUtil() {
        // Block instantiation
    }

    /**
     * Encode a byte array in hex using upper case.
     *
     * @param value
     *            The input to be hex encoded.
     * @return The hex encoded representation.
     */
    public static String hexEncode(byte[] value) {
        final String hexMap = "0123456789ABCDEF";

        // Normal encoding - 8 bit
        try {
            final StringBuilder sb = new StringBuilder(value.length * 2);
            int i;

            for (i = 0; i < value.length; i++) {
                sb.append(hexMap.charAt((value[i] >>> 4) & 0x0F));
                sb.append(hexMap.charAt(value[i] & 0x0F));
            }

            return sb.toString();
        } catch (Exception e) {
            LOGGER.error("hexEncode threw exception", e);
            throw new IllegalArgumentException("hexEncode(): invalid input");
        }
    }

    /**
     * Takes a string of hex-encoded data and returns a byte array. The string
     * should have no white space. Both upper and lower case are allowed. The
     * string must have an even number of characters.
     *
     * @param hex
     *            The input data.
     * @return The decoded data.
     */
    public static byte[] hexDecode(final String hex) throws IllegalArgumentException {
        // Code for 8 bit data
        try {
            byte[] bytes;
            int i;
            int ch;
            final String hex2 = hex.toUpperCase(Locale.US);

            bytes = new byte[hex2.length() / 2];
            for (i = 0; i < bytes.length; i++) {
                ch = hex2.charAt(i * 2);
                if (ch >= '0' && ch <= '9') {
                    ch -= '0';
                } else if (ch >= 'A' && ch <= 'F') {
                    ch = ch - 'A' + 10;
                } else {
                    throw new IllegalArgumentException("hexDecode(): invalid input");
                }

                bytes[i] = (byte) (ch << 4);

                ch = hex2.charAt(i * 2 + 1);
                if (ch >= '0' && ch <= '9') {
                    ch -= '0';
                } else if (ch >= 'A' && ch <= 'F') {
                    ch = ch - 'A' + 10;
                } else {
                    throw new IllegalArgumentException("hexDecode(): invalid input");
                }

                bytes[i] += ch;
            }

            return bytes;
        } catch (Exception e) {
            LOGGER.error("hexDecode threw exception", e);
            throw new IllegalArgumentException("hexDecode(): invalid input");
        }
    }

    /**
     * Converts byte array to an upper case hex string; same as #hexEncode.
     * 
     * @param buf
     *            raw byte data to encode.
     * @return Hex dump of data
     */
    public static String toHexString(byte[] buf) {
        return hexEncode(buf);
    }
}
