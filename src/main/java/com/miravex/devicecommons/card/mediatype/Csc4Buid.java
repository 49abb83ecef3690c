package com.miravex.devicecommons.card.mediatype;

import com.miravex.devicecommons.HexUtils;

import java.util.Locale;

/**
 * Media with a 4-byte UID, held as 8 hex characters.
 */
public abstract class Csc4Buid extends CscMediaType {

	public static final int CSC_4_BUID_STR_LENGTH = 8;

	private static final int UID_LENGTH = 4;

	/**
	 * Constructor for Csc4Buid
	 * 
	 * @param uid
	 *            -uid
	 * @param manufactureId - manufactureId
	 */
	public Csc4Buid(String uid, int manufactureId) {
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
		return CscMediaType.validUid(uid, CSC_4_BUID_STR_LENGTH);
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
		// UID is reversed in printed HW SN
		String uid = HexUtils.reverseOrder(getUid());
		String manufacturerId = String.format("%04d", getManufactureId());
		// 8 hex digits are at most 4294967295 (10 digits), so %011d always fits. With the 4-digit
		// manufacturer id and the check digit, the printed number has 16 digits.
		String serialNumber = String.format("%011d", Long.parseLong(uid, 16)); // uid is a valid hex string here
		String serialNumberWithCheckDigit = serialNumber
				+ Integer.toString(getCheckDigit(manufacturerId
						+ serialNumber));
		return manufacturerId + serialNumberWithCheckDigit;
	}

	@Override
	public String getHwSnAsHex() {
		// UID is reversed in HW SN
		String uid = HexUtils.reverseOrder(getUid());
		// 2 + 6 + 8 hex digits give the 16-digit, 8-byte form that getHwSnAsUnsignedDec parses.
		return String.format("%02X000000%s", getManufactureId(), uid)
				.toUpperCase(Locale.ENGLISH);
	}

	@Override
	public int getExpUidLength() {
		return UID_LENGTH;
	}
}
