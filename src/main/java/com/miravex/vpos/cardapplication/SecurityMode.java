/*
 * Gives each communication mode, plain, MACed or enciphered, its setting byte, which
 * getCommSetting returns.
 */
package com.miravex.vpos.cardapplication;

public enum SecurityMode {
    XFER_MODE_PLAIN((byte) 0x00),

    XFER_MODE_MACD((byte) 0x01),

    XFER_MODE_ENCIPHERED((byte) 0x03);

    SecurityMode(byte val) {
        commSetting = val;
    }

    public byte getCommSetting() {
        return commSetting;
    }

    private byte commSetting;
}
