/*
 * Turns a PIN of up to six decimal digits into a scrambled 32-bit value held in a long. It
 * reorders the PIN's nibbles, adds a constant, shifts each byte by a key derived from the byte sum
 * and XORs with a second constant; bad input becomes IllegalArgumentException.
 */
package com.miravex.devicecommons.ctscommon.util.crypto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CtsPinEncrypt {

    private static final int MIN = 0;
    private static final int MAX = 999999;

    private static Logger logger = LoggerFactory.getLogger(CtsPinEncrypt.class.getName());

    private CtsPinEncrypt() {
        // No instantiation for utility classes.
    }

    public static int getMaxLength() {
        return 6;
    }

    public static long encryptPIN(String pin) throws IllegalArgumentException {
        try {
            // parseInt also accepts a sign and leading zeros, so "000123" and "123" give the same
            // result; null or non-digit text goes to the catch below.
            int intpin = Integer.parseInt(pin);

            if (intpin > MAX || intpin < MIN) {
                final String msg = "The supplied PIN must resolve to an integer between " + MIN + " and " + MAX;
                IllegalArgumentException e = new IllegalArgumentException(msg);
                logger.error(msg, e);
                throw e;
            }

            // Example: 0x12345 has nibbles 5,4,3,2,1 from the low end and becomes 0x15040302.
            long l = 0;
            // intpin is only 20 bits long, must convert to 32 bit quantity: the fifth nibble goes
            // above the first
            l = (((intpin & 0xF) << 24) | (((intpin >> 4) & 0xF) << 16) | (((intpin >> 8) & 0xF) << 8) | ((intpin >> 12) & 0xF)
                    | (((intpin >> 16) & 0xF) << 28));

            l += 0xfadedbed;
            long byte0 = l & 0xff;

            long byte1 = (l & 0xff00) >> 8;
            long byte2 = (l & 0xff0000) >> 16;
            long byte3 = (l & 0xff000000) >> 24;
            // Since ~b equals -b-1, key is minus the sum of the four bytes modulo 256; the & 0xff
            // masks below drop any high bits that byte3 or key carry.
            long key = (byte) ((~byte0) + (~byte1) + (~byte2) + (~byte3) + 0x04);
            byte0 += key;

            byte1 += key;
            byte2 += key;
            byte3 += key;
            l = (byte0 & 0xff) | ((byte1 & 0xff) << 8) | ((byte2 & 0xff) << 16) | ((byte3 & 0xff) << 24);
            l ^= 0x2badbabe;
            return l;
        } catch (NumberFormatException e) {
            final String msg = "The supplied PIN is not a valid number or is too large for this method.";
            IllegalArgumentException e1 = new IllegalArgumentException(msg);
            // the cause is not logged since its message contains the PIN
            logger.error(msg);
            throw e1;
        }
    }
}
