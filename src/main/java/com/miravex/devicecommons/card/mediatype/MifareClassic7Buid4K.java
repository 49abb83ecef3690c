package com.miravex.devicecommons.card.mediatype;

/**
 * Handles a MIFARE Classic 4K card.
 */
public class MifareClassic7Buid4K extends Csc7Buid {
    static final String MFC_4K_CARD_NAME_HEX_STR = "0002";
    public static final int MFC_4K_MFG_CODE = 0xab;

    /**
     * Default constructor.
     */
    public MifareClassic7Buid4K() {
        // Chains with a null initial UID so both constructors share one path to the superclass
        // call.
        this(null);
    }

    /**
     * Constructor which sets an initial UID value.
     *
     * @param uidVal An initial UID byte string.
     */
    public MifareClassic7Buid4K(String uidVal) {
        super(uidVal, MFC_4K_MFG_CODE);
    }
}
