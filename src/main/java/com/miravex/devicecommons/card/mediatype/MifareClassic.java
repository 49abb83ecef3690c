package com.miravex.devicecommons.card.mediatype;

/**
 * Handles a MIFARE Classic card.
 */
public class MifareClassic extends Csc4Buid {
    static final String MFC_CARD_NAME_HEX_STR = "0001";
    public static final int MFC_MFG_CODE = 0xa0;

    /**
     * Default constructor.
     */
    public MifareClassic() {
        // Passes a null initial UID so both constructors reach the same superclass call with
        // MFC_MFG_CODE.
        this(null);
    }

    /**
     * Constructor which sets an initial UID value.
     *
     * @param uidVal An initial UID byte string.
     */
    public MifareClassic(String uidVal) {
        super(uidVal, MFC_MFG_CODE);
    }
}
