package com.miravex.devicecommons.card.format.rta;

import com.miravex.devicecommons.card.CardDataUtils;
import com.miravex.devicecommons.card.format.ICardDataFormat;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single-instance enum. The static helpers need no instance.
 */
public enum RTADataFormat implements ICardDataFormat {
	INSTANCE;

	public static final int BYTES_PER_RECORD = 16;
	public static final int RECORDS_PER_APPLICATION = 3;
	/**
	 * 16 * 3 = 48 bytes per application. Core is 8 * 48 = 384 bytes; best fare is 4 * 48 = 192
	 * bytes.
	 */
	public static final int BYTES_PER_APPLICATION = RTADataFormat.BYTES_PER_RECORD * RECORDS_PER_APPLICATION;
	public static final int APPLICATIONS_PER_CORE = 8;
	public static final int APPLICATIONS_PER_BEST_FARE = 4;
	public static final int TOTAL_BYTES_CORE_APPLICATION = RTADataFormat.APPLICATIONS_PER_CORE * RTADataFormat.BYTES_PER_APPLICATION;
	public static final int TOTAL_BYTES_BEST_FARE = RTADataFormat.APPLICATIONS_PER_BEST_FARE * RTADataFormat.BYTES_PER_APPLICATION;

	private static final Logger LOGGER = LoggerFactory.getLogger(RTADataFormat.class);

	/**
	 * Returns true if cscHexData is considered valid.
	 * Expects cscHexData is a concatenation of 48 byte RTA applications
	 * @param cscHexData String containing card data in CSC hex format.
	 * @return true if cscHexData is considered valid.
	 */
	public static boolean isValidData(String cscHexData) {
		boolean isValid = true;

		// The hex check must come first, since parseHexBinary throws on odd-length or non-hex
		// input.
		if(!CardDataUtils.isValidCscHexData(cscHexData)) {
			isValid = false;
		}
		else {
			byte[] bData = DatatypeConverter.parseHexBinary(cscHexData);
			if(RTADataFormat.isValidData(bData) == false) {
				isValid = false;
			}
		}

		return isValid;
	}


	/**
	 * Returns true if cscData is considered valid.
	 * @param cscData Byte array containing card data.
	 * @return true if cscData is considered valid.
	 */
	public static boolean isValidData(byte[] cscData) {
		boolean isValid = true;

		// Null is invalid. A zero-length array passes, since 0 % 48 == 0.
		if(cscData == null || cscData.length % RTADataFormat.BYTES_PER_APPLICATION != 0) {
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Returns true if cscData is considered valid.
	 * @param cscData Card data.
	 * @return true if cscData is considered valid.
	 */
	@Override
	public boolean isValidDataForFormat(String cscData) {
		boolean isValid = true;

		if(!CardDataUtils.isValidCscHexData(cscData)) {
			isValid = false;
		} else if (cscData.length() % (RTADataFormat.BYTES_PER_RECORD * 2) != 0 ) {
			isValid = false;
		}

		return isValid;
	}


	/**
	 * Returns true if cscHexRecord is considered valid.
	 * @param cscHexRecord String containing record data in CSC hex format.
	 * @return true if cscHexRecord is considered valid.
	 */
	public static boolean isValidRecord(String cscHexRecord) {
		boolean isValid = true;

		if(!CardDataUtils.isValidCscHexData(cscHexRecord)) {
			isValid = false;
		}
		else {
			byte[] bRecord = DatatypeConverter.parseHexBinary(cscHexRecord);
			if(RTADataFormat.isValidRecord(bRecord) == false) {
				isValid = false;
			}
		}

		return isValid;
	}


	/**
	 * Returns true if cscRecord is considered valid.
	 * @param cscRecord Byte array containing record data.
	 * @return true if cscRecord is valid.
	 */
	public static boolean isValidRecord(byte[] cscRecord) {
		boolean isValid = true;

		// Exactly 16 bytes; any other length, or null, fails.
		if(cscRecord == null || cscRecord.length != RTADataFormat.BYTES_PER_RECORD) {
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Returns true if the CRC is non-negative.
	 * @param crc CRC to be checked.
	 * @return true if crc is non-negative; else false.
	 */
	@Override
	public boolean containsCrc(int crc) {
		// A negative value means no CRC is present.
		return crc >= 0;
	}
}
