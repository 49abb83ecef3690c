package com.miravex.devicecommons.card.mediatype;

/**
 * Handles a MIFARE Classic 7B UID card.
 */
public class MifareClassic7Buid extends Csc7Buid {
    public static final int MFC_7BUID_MFG_CODE = 0xaa;

    /**
     * Default constructor.
     */
    public MifareClassic7Buid() {
        this(null);
    }

    /**
     * Constructor which sets an initial UID value.
     *
     * @param uidVal An initial UID byte string.
     */
    public MifareClassic7Buid(String uidVal) {
        // Passes the UID unchanged with MFC_7BUID_MFG_CODE, so every instance carries manufacturer
        // code 0xaa.
        super(uidVal, MFC_7BUID_MFG_CODE);
    }
}
