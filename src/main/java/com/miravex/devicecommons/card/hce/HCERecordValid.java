/*
 * Lists record validity states, each with a fixed integer code from 0 to 4 that getValue returns.
 */
package com.miravex.devicecommons.card.hce;

public enum HCERecordValid{
    UNKNOWN(0X0),
    BAD_CRC(0x1),
    VALID(0x2),
    PROXY_MODIFIED(0x3),
    PROXY_ONLY(0x4);

    private int value;

    private HCERecordValid(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
