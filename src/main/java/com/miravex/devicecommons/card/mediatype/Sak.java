/*
 * Maps card SAK bytes to media-type constants. fromHexString parses text into a byte and hands it
 * to fromByte, which scans the constants in declaration order; isKnownSak runs the same lookup. A
 * failed parse or lookup yields UNKNOWN with an error logged, so callers never get null.
 */
package com.miravex.devicecommons.card.mediatype;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum Sak {
    UNKNOWN(((byte) -1)),
    MIFARE_ULTRALIGHT((byte) 0x00),
    MIFARE_CLASSIC((byte) 0x08),
    MIFARE_CLASSIC_4K((byte) 0x18),
    DESFIRE((byte) 0x20),
    /**
     * fromByte returns the first match, so 0x20 always resolves to DESFIRE; this constant and the
     * next never come back from a byte lookup.
     */
    MIFARE_PLUS((byte) 0x20),           // shares the DESFire SAK value
    HOST_CARD_EMULATION((byte) 0x20);   // shares the DESFire SAK value

    private static final Logger LOGGER = LoggerFactory.getLogger(Sak.class);

    private byte sakValue;

    Sak(byte value) {
        sakValue = value;
    }

    public byte getSakValue() {
        return sakValue;
    }

    public String getSakAsHexStr() {
        // UNKNOWN's -1 prints as FF.
        return String.format("%02X", sakValue);
    }

    public static Sak fromByte(byte val) {
        Sak sak = null;
        for (Sak s : Sak.values()) {
            if (s.getSakValue() == val) {
                sak = s;
                break;
            }
        }
        if (sak == null) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(String.format("cannot convert sak 0x%02X to a Sak enum value.", val));
            }
            sak = UNKNOWN;
        }
        return sak;
    }

    public static Sak fromHexString(String hexStr) {
        Sak sak;
        if (hexStr != null && !hexStr.isEmpty()) {
            try {
                // Byte.valueOf only accepts signed values, so "7F" parses, while "80" or "FF"
                // throw and give UNKNOWN.
                sak = fromByte(Byte.valueOf(hexStr, 16));
            } catch (NumberFormatException numberFormatException) {
                sak = UNKNOWN;
                LOGGER.error("cannot parse SAK:{} (expected a byte as a hex string). exception:{}", hexStr, numberFormatException);
            }
        } else {
            sak = UNKNOWN;
            LOGGER.error("missing sak hex string");
        }
        return sak;
    }

    /**
     * Returns true if the sak value maps to a known Sak.
     */
    public static boolean isKnownSak(byte sakVal) {
        Sak sak = fromByte(sakVal);
        return sak != null && sak != Sak.UNKNOWN;
    }
}
