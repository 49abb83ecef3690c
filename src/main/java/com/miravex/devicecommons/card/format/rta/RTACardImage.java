package com.miravex.devicecommons.card.format.rta;

import com.miravex.devicecommons.card.format.CardImage;
import com.miravex.devicecommons.card.format.ICardRecord;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds card data as a list of 16-byte RTACardRecords in card order. The setters accept only whole
 * 48-byte applications.
 */
public class RTACardImage extends CardImage {
	private static final Logger LOGGER = LoggerFactory.getLogger(RTACardImage.class);

	private List<RTACardRecord> cardRecords;

	public RTACardImage() {
		this.init();
	}

	public RTACardImage(byte[] cardData) {
		this.init();
		this.setCardData(cardData);
	}

	public RTACardImage(String cscData) {
		this.init();
		this.setCardData(cscData);
	}

	private void init() {
		this.cardRecords = new ArrayList<>();
	}

	/**
	 * Sets the CardImage's card data from CSC hex data.
	 * @param cscHexData CSC hex data.
	 */
	@Override
	public void setCardData(String cscHexData) {
		// Validation also rejects bad hex, so parseHexBinary never sees it. Invalid input leaves
		// the existing records untouched.
		if(RTADataFormat.isValidData(cscHexData)) {
			byte[] bCardData = DatatypeConverter.parseHexBinary(cscHexData);
			this.setCardData(bCardData);
		}
		else {
			LOGGER.error("cannot set RTACardImage with invalid data: {}", cscHexData);
		}
	}


	/**
	 * Sets the CardImage's card data from a byte array.
	 * @param cardData Card data to set for this CardImage.
	 */
	@Override
	public void setCardData(byte[] cardData) {
		if(RTADataFormat.isValidData(cardData)) {
			int sPos = 0;
			int ePos;

			// Clearing happens only after validation, so rejected data never wipes the current
			// records. Valid data replaces them rather than appending.
			cardRecords.clear(); // replace all records..
			// Walks the data in 16-byte steps; "<=" includes the final record. For example, 96
			// bytes give 6 records. The length is a multiple of 48, so no partial record remains.
			for(ePos = sPos + RTADataFormat.BYTES_PER_RECORD;
			    ePos <= cardData.length;
			  sPos = ePos, ePos += RTADataFormat.BYTES_PER_RECORD) {
				final byte[] recordData = this.getRecordData(cardData, sPos);
				RTACardRecord cardRecord = new RTACardRecord();
				// Data refused by setRecordData (torn-marked) leaves this record's data null.
				// getCardData then returns an empty array.
				cardRecord.setRecordData(recordData);
				cardRecords.add(cardRecord);
			}
		}
		else {
			if(LOGGER.isErrorEnabled()) {
				String hexData = cardData == null ? "null" : DatatypeConverter.printHexBinary(cardData);
				LOGGER.error("cannot set RTACardImage with invalid data: {}", hexData);
			}
		}
	}

	/**
	 * Returns the CardImage's card data as a byte array.
	 * @return CardImage card data as a byte array.
	 */
	@Override
	public byte[] getCardData() {
		// Card data is 16 byte pieces: should be RECORDS_PER_APPLICATION*APPLICATIONS_PER_BEST_FARE or RECORDS_PER_APPLICATION*APPLICATIONS_PER_CORE pieces
		byte[] cardData = new byte[this.cardRecords.size()*16];
		boolean isValidData = true;

		// Stops at the first bad record. Any bad record makes the whole result empty, never
		// partial.
		for(int idx = 0, pos = 0; isValidData && idx < this.cardRecords.size(); ++idx, pos += RTADataFormat.BYTES_PER_RECORD) {
			byte[] recordData = this.cardRecords.get(idx).getRecordData();
			if(recordData == null || recordData.length != RTADataFormat.BYTES_PER_RECORD) {
				isValidData = false;
				if(LOGGER.isErrorEnabled()) {
					String hexData = recordData == null ? "null" : DatatypeConverter.printHexBinary(recordData);
					LOGGER.error("found invalid record! idx: {}, record: {}", idx, hexData);
				}
			}
			else { // record has valid data
				System.arraycopy(recordData, 0, cardData, pos, RTADataFormat.BYTES_PER_RECORD);
			}
		}

		if(!isValidData) { // set cardData to an empty array
			cardData = new byte[0];
		}

		return cardData;
	}

	/**
	 * Returns card data in hex format used by CSCDP client.
	 * @return String containing card data in hex format used by CSCDP client.
	 */
	@Override
	public String getCardDataForCSCDPClient() {
		StringBuilder builder = new StringBuilder();
		boolean isValidData = true;

		// Same all-or-nothing rule as getCardData, applied to the hex form.
		for (int idx = 0; isValidData && idx < this.cardRecords.size(); ++idx) {
			byte[] recordData = this.cardRecords.get(idx).getRecordDataForCSCDPClient();
			if(recordData == null || recordData.length != RTADataFormat.BYTES_PER_RECORD) {
				isValidData = false;
				if(LOGGER.isErrorEnabled()) {
					String hexData = recordData == null ? "null" : DatatypeConverter.printHexBinary(recordData);
					LOGGER.error("found invalid record! idx: {}, record: {}", idx, hexData);
				}
			}
			else { // record has valid data
				builder.append(DatatypeConverter.printHexBinary(recordData));
			}
		}

		if(!isValidData) {
			builder.setLength(0); // empty builder
		}

		return builder.toString();
	}


	/**
	 * Updates this RTACardImage with data from a card read from the CSCDP client.
	 * @param cardDataFromClient Hex format string with card data from the CSCDP client.
	 */
	@Override
	public void updateCardDataFromCSCDPClient(String cardDataFromClient) {
		if(RTADataFormat.isValidData(cardDataFromClient)) {
			// With no records yet, the image is first populated so that the loop below has records
			// to update.
			if(this.cardRecords.size() == 0) { // does not yet have card records, populate the RTACardImage.
				this.setCardData(cardDataFromClient);
			}

			byte[] cardDataBytesFromClient = DatatypeConverter.parseHexBinary(cardDataFromClient);
			int sPos = 0;
			// Client data is matched to existing records by position. Only as many records as
			// already exist are updated.
			for(RTACardRecord cardRecord : cardRecords) { // set/update record data
				byte[] recordData = this.getRecordData(cardDataBytesFromClient, sPos);
				sPos += RTADataFormat.BYTES_PER_RECORD;
				// A torn record keeps its previous data.
				if(!ICardRecord.isMarkedAsTorn(recordData)) { // do not update record data if it's marked as torn!
					cardRecord.setRecordData(recordData);
					// The CRC is recomputed after the data is replaced, so the stored CRC matches
					// the new content.
					cardRecord.updateCRC();
				}
			}
		}
		else {
			LOGGER.error("no update, invalid data: {}", cardDataFromClient);
		}
	}

	/**
	 * Extracts a single record's data from a byte array.
	 * @param byteArray Byte array from which the record's data is to be extracted.
	 * @param startPos Start position to begin extracting the record's data from the Byte array.
	 * @return A single record's data extracted from the input byte array.
	 */
	private byte[] getRecordData(byte[] byteArray, int startPos) {
		// ArrayUtils.subarray clamps the end to the array length, so a short tail yields a shorter
		// array instead of an exception.
		return ArrayUtils.subarray(byteArray, startPos, startPos + RTADataFormat.BYTES_PER_RECORD);
	}
}
