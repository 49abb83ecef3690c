/*
 * Size limits and a message template for the iOS request validation annotations.
 */
package com.miravex.vpos.rest.exchange.ios;

public class IOSConstant {

    /**
     * {min} is filled from the constraint's min attribute, so the uid check reports "must be 7
     * bytes".
     */
    public static final String MSG_FIXED_LENGTH_BYTES = "must be {min} bytes";

    public static final int UID_SIZE = 7;
    public static final int AUTH_COUNTER_SIZE = 2;
    public static final int CARD_DATA_SIZE_MIN = 0;
    /**
     * 0xFFFF equals 65535.
     */
    public static final int CARD_DATA_SIZE_MAX = 0xFFFF;
}
