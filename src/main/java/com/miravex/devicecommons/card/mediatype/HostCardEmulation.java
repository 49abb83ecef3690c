/*
 * Models an HCE card as a 7-byte-UID media type with manufacturer code 0xAF that reports RID
 * support. UID checks and serial formatting come from Csc7Buid.
 */
package com.miravex.devicecommons.card.mediatype;

public class HostCardEmulation extends Csc7Buid {

	public static final int HCE_CSN_LENGTH = 8;
	public static final int HCE_CSN_HEX_STR_LENGTH = 16; // 2 * HCE_CSN_LENGTH bytes
	public static final int HCE_UID_LENGTH = 7;
	public static final int HCE_UID_HEX_STR_LENGTH = 14; // 2 * HCE_UID_LENGTH bytes

	/**
	 * Works out to 2 (16 - 14): the number of hex characters by which the CSN string is longer
	 * than the UID string.
	 */
	public static final int HCE_CSN_HEX_STR_UID_OFFSET = HCE_CSN_HEX_STR_LENGTH - HCE_UID_HEX_STR_LENGTH;
	public static final int HCE_MFG_CODE = 0xAF;

	/**
	 * constructor for HostCardEmulation
	 */
	public HostCardEmulation() {
	    this(null);
	}

	/**
	 * constructor for HostCardEmulation
	 *
	 * @param uid - uid
	 */
	public HostCardEmulation(String uid) {
		super(uid, HCE_MFG_CODE);
	}

	@Override
	public boolean supportsRid() {
	    return true;
	}

}
