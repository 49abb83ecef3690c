package com.miravex.devicecommons.card.format.rta;

import com.miravex.devicecommons.CRC16Helper;
import com.miravex.devicecommons.card.format.CardRecord;
import com.miravex.devicecommons.card.format.ICardRecord;
import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One 16-byte record. Bytes 14-15 hold a CRC over bytes 0-13, low byte first.
 */
public class RTACardRecord extends CardRecord {
	private static final Logger LOGGER = LoggerFactory.getLogger(RTACardRecord.class);

	private byte[] recordData;
	private boolean isTorn;

	@Override
	public byte[] getRecordData() {
		return this.recordData;
	}

	/**
	 * setRecordData is used rather than a direct assignment, so isTorn is re-evaluated against the
	 * new CRC.
	 */
	public void updateCRC() {
		// calculate the correct CRC
		int crc = this.calcCRC();
		// update the recordData with the new CRC
		byte[] updatedRecordData = this.recordWithNewCRC(crc);
		this.setRecordData(updatedRecordData);
	}

	public void setRecordData(String recordData) {
		if(RTADataFormat.isValidRecord(recordData)) {
			byte[] bRecordData = DatatypeConverter.parseHexBinary(recordData);
			this.setRecordData(bRecordData);
		}
		else {
			LOGGER.error("cannot set record, invalid data {}", recordData);
		}
	}

	@Override
	public void setRecordData(byte[] recordData) {
		// The torn marker is checked before the length. Torn-marked data is never stored, and the
		// previous data stays.
		if(ICardRecord.isMarkedAsTorn(recordData)) {
			LOGGER.error("record data is marked as torn, not setting this card record's data.");
		}
		else if(RTADataFormat.isValidRecord(recordData)) {
			this.recordData = recordData;
			// isTorn is computed once, here, so isMarkedAsTorn reflects the data as it was at set
			// time.
			this.isTorn = this.isCardRecordTorn();
		}
		else {
			LOGGER.error("cannot set record, invalid data {}", recordData);
		}
	}

	@JsonIgnore
	private boolean isCardRecordTorn() {
		boolean isTorn = false;

		if(RTADataFormat.isValidRecord(this.recordData) == false) {
			LOGGER.error("cannot check if card record is isTorn, invalid data: {}", this);
		}
		else {
			// extract crc from equipment record
			int recordCrc = this.recordData[14]&0xFF | ((this.recordData[15]&0xFF)<<8);
			recordCrc = recordCrc & 0xFFFF;
			int otherCrc = this.calcCRC();

			// Any mismatch between stored and computed CRC marks the record torn.
			if(otherCrc != recordCrc) {
				isTorn =  true;
			}
		}

		return isTorn;
	}

	/**
	 * Calculates a CRC using all but the last two bytes of the associated this.recordData!
	 * @return A 16-bit CRC calculated using all but the last two bytes of the associated this.recordData.
	 */
	private int calcCRC() {
		return CRC16Helper.calculateCRC16CCITTFalse(this.getDataForCRC());
	}

	/**
	 * Returns a byte array suitable for use when calculating a CRC.  It is this.recordData with both CRC bytes stripped off.
	 * @return Returns a byte array suitable for use when calculating a CRC.
	 */
	private byte[] getDataForCRC() {
		// The end index is exclusive, giving bytes 0-13 (14 bytes).
		return ArrayUtils.subarray(this.recordData, 0, RTADataFormat.BYTES_PER_RECORD-2);
	}

	/**
	 * Returns true if the this.recordData is marked as being torn.
	 * @return true if the this.recordData is marked as being torn; else false.
	 */
	@Override
	public boolean isMarkedAsTorn() {
		return this.isTorn;
	}

	/**
	 * Returns the size of the RTA card record in bytes.
	 * @return Size of the RTA card record in byte.
	 */
	@Override
	public int getRecordSize() {
		return RTADataFormat.BYTES_PER_RECORD;
	}
}
