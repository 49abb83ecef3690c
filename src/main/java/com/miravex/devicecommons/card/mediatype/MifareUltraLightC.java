package com.miravex.devicecommons.card.mediatype;

/**
 * Handles a MIFARE Ultra Light C card.
 */
public class MifareUltraLightC extends Csc7Buid {
    static final String MF_ULC_CARD_NAME_HEX_STR = "003A";
    public static final int MFG_CODE = 0x02;

    /**
     * Default constructor.
     */
    public MifareUltraLightC() {
        this(null);
    }

    /**
     * Constructor which sets an initial UID value.
     *
     * @param uidVal An initial UID byte string.
     */
    public MifareUltraLightC(String uidVal) {
        // Passes the UID unchanged with MFG_CODE, 0x02, as this media type's manufacturer code.
        super(uidVal, MFG_CODE);
    }
}
