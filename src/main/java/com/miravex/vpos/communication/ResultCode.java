package com.miravex.vpos.communication;

/**
 * Outcome of a VPOS call: OK, ERROR, or CONTINUE when more terminal commands must run first.
 * OK's value is also the DESFire OK status byte that CardApplication puts into a MAC.
 */
public enum ResultCode {
    OK(0, "OK"),
    ERROR(1, "ERROR"),
    CONTINUE(2, "CONTINUE");

    private final int value;
    private final String text;

    ResultCode(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
