package com.miravex.devicecommons.card.mediatype;

import java.util.Locale;

/**
 * Media with a 7-byte UID, held as 14 hex characters.
 */
public abstract class Csc7Buid extends CscMediaType {

	public static final int UID_LENGTH = 7;
	public static final int CSC_7_BUID_STR_LENGTH = 14;

	/**
	 * Constructor for Csc7Buid
	 * 
	 * @param uid
	 *            -uid
	 * @param manufactureId
	 *            - manufactureId
	 */
	public Csc7Buid(String uid, int manufactureId) {
		super(uid, manufactureId);
	}

	/**
	 * This function checks if the UID is the correct length and valid hex
	 * string
	 * 
	 * @param uid
	 *            -uid
	 * @return boolean - true or false
	 */
	public static boolean validUid(String uid) {
		return CscMediaType.validUid(uid, CSC_7_BUID_STR_LENGTH);
	}

	@Override
	public boolean validUid() {
		return validUid(getUid());
	}

	@Override
	public String getPrintedHwSn() {
	    if(!validUid()) {
	        return null;
	    }
		String manufacturerId = String.format("%04d", getManufactureId());
		// The remaining 12 hex digits are at most 281474976710655 (15 digits). 4 + 15 + 1 check
		// digit gives the 20-digit printed number.
		String serialNumber = String.format("%015d",
				Long.parseLong(getUid().substring(2, 14), 16)); // remove
																				// manufacturer
																				// id
																				// from
																				// uid
		String serialNumberWithCheckDigit = serialNumber
				+ Integer.toString(getCheckDigit(manufacturerId
						+ serialNumber));
		return manufacturerId + serialNumberWithCheckDigit;
	}

	@Override
	public String getHwSnAsHex() {
		// 2 + 14 hex digits give 16, e.g. the EV1 code A4 followed by the UID.
		return String.format("%02X%s", getManufactureId(), getUid()).toUpperCase(
		                Locale.ENGLISH);
	}

	@Override
	public int getExpUidLength() {
		return UID_LENGTH;
	}
}
