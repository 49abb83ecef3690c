package com.miravex.devicecommons.card.mediatype;

/**
 * Handles a Limited-Use Mifare card.
 */
public class MifareLimitedUse extends Csc7Buid {
    public static final String MF_LU_CARD_NAME_HEX_STR = "0003";
    public static final int MF_LU_MFG_CODE = 0x01;

    /**
     * Default constructor.
     */
    public MifareLimitedUse() {
        this(null);
    }

    /**
     * Constructor which sets an initial UID value.
     *
     * @param uidVal An initial UID byte string.
     */
    public MifareLimitedUse(String uidVal) {
        // Passes the UID unchanged with MF_LU_MFG_CODE; the card name hex string is not used by
        // either constructor.
        super(uidVal, MF_LU_MFG_CODE);
    }
}
