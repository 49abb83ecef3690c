package com.miravex.devicecommons.card.command;

/**
 * This Enum lists the expected values in Type byte of the command APDU.
 * <p>
 * All commands use the 'Tag' field to specify the general functions of the command
 */
public enum Type {

    // Type
    READ((byte) 0x30),
    WRITE((byte) 0xA0),
    AUT_A((byte) 0x60),
    AUT_B((byte) 0x61),
    APDU_7816((byte) 0x81),
    SELECT((byte) 0x93),
    GET_APPLICATION_IDS((byte) 0x6A),
    GET_FILE_IDS((byte) 0x6F),
    GET_KEY_SETTINGS((byte) 0x45),
    CHANGE_KEY_SETTINGS((byte) 0x54),
    GET_KEY_VERSION((byte) 0x64),
    CREATE_APPLICATION((byte) 0xCA),
    CREATE_STANDARD_FILE((byte) 0xCD),
    STATUS((byte) 0xF0),
    SELECT_DESFIRE_EV1((byte) 0x5A),
    SELECT_ISO_7816((byte) 0xA4),
    AUTH_1ST_PASS_DESFIRE_EV1((byte) 0x0A),
    AUTH_1ST_PASS_DESFIRE_EV1_AES((byte) 0xAA),
    ADDITIONAL_FRAME_NEEDED((byte) 0xAF),
    CHANGE_KEY((byte) 0xC4),
    READ_DESFIRE_EV1((byte) 0xBD),
    READ_RECORDS_DESFIRE_EV1((byte) 0xBB),
    WRITE_DESFIRE_EV1((byte) 0x3D),
    WRITE_RECORD_DESFIRE_EV1((byte) 0x3B),
    MUTUAL_AUTH_ISO_7816((byte) 0x82),
    READ_BINARY_ISO_7816((byte) 0xB0),
    WRITE_BINARY_ISO_7816((byte) 0xD0),

    COMMIT_TRANSACTION((byte) 0xC7),
    /**
     * Shares 0xF0 with STATUS.
     */
    CUBIC_HCE_COMMIT((byte) 0xF0),
    END_EVENT_VIRTUAL_DESFIRE_EV1((byte) 0xEE),
    DESELECT_VIRTUAL_DESFIRE_EV1((byte) 0xDE),

    // MFP
    MFP_FIRST_AUT_PHASE_1((byte) 0x70),
    MFP_FIRST_AUT_PHASE_2((byte) 0x72),
    MFP_NEXT_AUT_PHASE_1((byte) 0x76),
    /**
     * Shares 0x72 with MFP_FIRST_AUT_PHASE_2.
     */
    MFP_NEXT_AUT_PHASE_2((byte) 0x72),
    MFP_READ_31((byte) 0x31),
    MFP_WRITE_A1((byte) 0xA1);

    private final byte val;

    /**
     * Takes int so byte and int literals both fit; the cast keeps the low 8 bits, so 0xA0 is
     * stored as -96 and still equals a byte read as 0xA0.
     */
    Type(int val) {
        this.val = (byte) val;
    }

    /**
     * 0xF0 gives CUBIC_HCE_COMMIT rather than STATUS, and 0x72 gives MFP_NEXT_AUT_PHASE_2; null
     * when no constant matches.
     */
    public static Type valueOf(byte value) {
        Type result = null;

        // the last matching type wins when several share a value
        for (Type type: Type.values()) {
            if (type.getVal() == value) {
                result = type;
            }
        }

        return result;
    }

    /**
     * @return the byte value
     */
    public byte getVal() {
        return val;
    }

    /**
     * Check if the given byte has the same value
     *
     * @param byteToCheck byte to compare with this type's value
     * @return true if equal
     */
    public boolean isTag(byte byteToCheck) {
        // Compares by value only, so 0xF0 returns true for both STATUS and CUBIC_HCE_COMMIT.
        return this.getVal() == byteToCheck;
    }

}
