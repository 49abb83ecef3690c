package com.miravex.devicecommons.card;

/**
 * DESFire status words as the card returns them: 0x91 followed by the status byte.
 */
public enum DesfireResponseCode {
    SUCCESS((byte) 0x00),
    ADDITIONAL_FRAMES((byte) 0xAF),
    AUTHENTICATION_ERROR((byte) 0xAE),
    INTEGRITY_ERROR((byte) 0x1E),
    PARAM_ERROR((byte) 0x9E);

    private final byte status;

    DesfireResponseCode(byte status) {
        this.status = status;
    }

    /**
     * A new array on each call, so callers may change it.
     */
    public byte[] getValue() {
        return new byte[] { (byte) 0x91, status };
    }
}
