package com.miravex.devicecommons.card.format.rta;

import com.miravex.devicecommons.card.hce.HCERecordValid;

import javax.xml.bind.DatatypeConverter;

/**
 * @see ICardRecord
 * Layout for each record in a HCE, MFC, MRC, or similar device:
 * Bytes
 * 00-09:  Contents are dependent on byte 10 and byte 11
 * 10-11:  Byte 10 contains the Transaction Sequence Number (MSB). Byte 11 contains the Record Index.
 *         MSB is used by some eligibility configurations in MFC to determine which
 *         is the latest of several available Card Application records
 * 12-13:  Contents are dependent on byte 14 and byte 15
 * 14-15:  CRC CRC-CCITT using the FALSE polynomial. The CRC value is initialized with 0xFFFF.
 */
public class RTACardRecordHCE {

	// byte offset of the application directory record within the fixed application data
	private static final int RTA_HCE_APP_DIRECTORY_RECORD_INDEX = RTADataFormat.BYTES_PER_RECORD;
	/**
	 * The application directory record contains a summary Transaction Sequence Number (Bytes 10-11) in its MSB (Byte 10).
	 * When packaging a sequence of application directory records for transmission to the client SAM/CSC platform
	 * (e.g., ACD, SPV, or CSC-DP) the gateway software should preserve end-to-end the encoding of this Transaction
	 * Sequence Number to enable the appropriate algorithms to execute in the client SAM/CSC platform CSC
	 * Applications.
	 */
	private int summarySequenceNumber;
	/**
	 * The algorithm used to format tokenized and detokenized HCE data:
	 * 0 Safetix RTA
	 * 1 Safetix vRIS
	 * All other values are reserved
	 * Optional with a default value of 0
	 */
	private int dataFormat;
	/**
	 * This field provides an indication of the validity of the HCE data based on summary information from the
	 * application directory record or the forced recall MAC computation.
	 * 		Unused Must be set to 0
	 * 1	Forced Recall MAC Result (FR) – 1 indicates that the most recent forced recall MAC authentication
	 *      of the HCE data failed. 0 indicates that the most recent forced recall MAC authentication
	 *      passed or no forced recall MAC authentication has occurred.
	 * 3-2	Unused Must be set to 00
	 * 4	NAR Conditions – 1 indicates that a category 1 failed transaction is possible (e.g., if mobile data
	 *      connectivity goes away while tapping, the HCE data may reflect failed transactions). 0 indicates
	 *      that category 1 failed transactions are not possible. This field is derived from the NAR Conditions
	 *      field from the application directory record.
	 * 5	Unused Must be set to 0
	 * 6	Short Trip Detected – 1 indicates that the HCE data reflects a MOT failed transaction or a service
	 *      on the NAR incident list. 0 indicates that the HCE data does not reflect a failed transaction
	 *      involving a shorttrip pass or service on the NAR incident list.
	 * 7	Incident Detected – QAI (RFU) For RTA HCE data, this bit must be set to 0.
	 */
	private HCERecordValid recordValid;
	/**
	 * Providing a &quot;forever&quot; CRC implementation for the data gateway independent of the client SAM/CSC platform version.
	 * This mechanism should be used to determine if the encryption and decryption of data and MAC calculation and
	 * verification algorithms were successful.
	 *     CRC CRC-CCITT using the FALSE polynomial. The CRC value is initialized with 0xFFFF.
	 */
	private int crc;
	/**
	 * For more information with regards to the usage of this field refer to the detokenization
	 * process description for a Provide Card Data response.
	 *     This field is used to derive the unique token value—its first byte must be unique to the entity requesting the
	 * detokenization and must be verified to ensure a repeated value is not returned. The actual assignment of values
	 * must be controlled and audited as a tracking mechanism. Note that the value FF is reserved as an error indicator.
	 *
	 * RTA HCE data contains the rolling Transaction Sequence Number (TSN) value for the current fare.This field
	 * must be left unused if the record’s data does not reflect transaction data.
	 */
	private long hceTranSequenceNumber;
	/**
	 * This field must always be present and is used to track the sequence of records in a best fare data stream.
	 * @see RTACardRecordHCE#RTA_HCE_APP_DIRECTORY_RECORD_INDEX
	 * 		RTADataFormat#RECORDS_PER_APPLICATION
	 * 		RTA_HCE_APP_DIRECTORY_RECORD
	 */
	private int recordIndex;


	/**
	 * RTA Appl ID for HCE cards
	 */
	public static final byte RTA_HCE_APP_ID = (byte) 46;
	/**
	 * RTA Application Directory Record for HCE cards
	 */
	public static final byte RTA_HCE_APP_DIRECTORY_RECORD[] = DatatypeConverter.parseHexBinary("f916181a1b1c1d1e1f2e010101010101");
	private static final byte RTA_EMPTY_RECORD[] = new byte[RTADataFormat.BYTES_PER_RECORD];
	/**
	 * 48 bytes, all zero except the directory record at offset 16.
	 */
	public static final byte RTA_HCE_FIXED_APPLICATION_DATA[] = new byte[RTADataFormat.BYTES_PER_APPLICATION];

	static {
		// Must stay after both array declarations, since static initializers run in textual order.
		// Copies the 16-byte directory record into bytes 16-31; bytes 0-15 and 32-47 stay zero.
		System.arraycopy(RTA_HCE_APP_DIRECTORY_RECORD,0,RTA_HCE_FIXED_APPLICATION_DATA,RTA_HCE_APP_DIRECTORY_RECORD_INDEX,RTA_HCE_APP_DIRECTORY_RECORD.length);
	}

	/**
	 * Stored as given with no range check. Only byte 10 carries the summary sequence number in the
	 * directory record.
	 */
	public void setSummarySequenceNumber(int summarySequenceNumber) {
		this.summarySequenceNumber = summarySequenceNumber;
	}

	public int getDataFormat() {
		return dataFormat;
	}

	public int getSummarySequenceNumber() {
		return summarySequenceNumber;
	}

	public HCERecordValid getRecordValid() {
		return recordValid;
	}

	/**
	 * Accepts null; no check is made here.
	 */
	public void setRecordValid(HCERecordValid recordValid) {
		this.recordValid = recordValid;
	}

	public int getCrc() {
		return crc;
	}

	public long getHceTranSequenceNumber() {
		return hceTranSequenceNumber;
	}

	public int getRecordIndex() {
		return recordIndex;
	}

	/**
	 * Stored as given with no range check.
	 */
	public void setHceTranSequenceNumber(long hceTranSequenceNumber) {
		this.hceTranSequenceNumber = hceTranSequenceNumber;
	}

	/**
	 * Stored as an int with no range check. A CRC-16 value fits in 0 to 0xFFFF.
	 */
	public void setCrc(int crc) {
		this.crc = crc;
	}

	/**
	 * Stored as given. It is not checked against RECORDS_PER_APPLICATION.
	 */
	public void setRecordIndex(int recordIndex) {
		this.recordIndex = recordIndex;
	}

	/**
	 * Not validated. HCECardFormat.fromInt maps only 0 and 1 and returns null for anything else.
	 */
	public void setDataFormat(int dataFormat) {
		this.dataFormat = dataFormat;
	}
}
