package com.miravex.devicecommons.card.mediatype;

/**
 * Represents a MIFARE Plus based card.
 */
public class MifarePlus extends Csc7Buid {
    public static final int MFP_MFG_CODE = 0xa7;

    /**
     * Default constructor.
     */
    public MifarePlus() {
        this(null);
    }

    /**
     * Constructor which sets an initial UID value.
     *
     * @param uidVal An initial UID byte string.
     */
    public MifarePlus(String uidVal) {
        // Passes the UID unchanged with MFP_MFG_CODE, so every instance carries code 0xa7.
        super(uidVal, MFP_MFG_CODE);
    }
}
