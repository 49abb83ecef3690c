package com.miravex.devicecommons.card.format.ris;

import com.miravex.devicecommons.CRC16Helper;
import com.miravex.devicecommons.card.format.CardRecord;
import com.miravex.devicecommons.card.format.ICardRecord;
import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a single data record from an RIS formatted file.
 * 
 * A RISCardRecord is a 16 byte record from an RIS formatted file, optionally followed by a 16 byte extension record.
 */
public class RISCardRecord extends CardRecord {

  private static final Logger LOGGER = LoggerFactory.getLogger(RISCardRecord.class);

  /**
   * Bytes 0-13 are payload and bytes 14-15 the CRC, low byte first.
   */
  private byte[] recordData;
  private boolean isTorn;
  private RISCardRecordExt risCardRecordExt;

  /**
   * {@inheritDoc}
   */
  @Override
  public byte[] getRecordData() {
    return recordData;
  }

  /**
   * once the data for a RISCardRecord has been set, we can recalculate and replace the record's CRC to match.
   */
  public void updateCRC() {
    // setRecordData runs again on the result, so isTorn is re-evaluated against the new bytes.
    setRecordData(recordWithNewCRC(calcCRC()));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setRecordData(byte[] recordDataArray) {
    // Data marked as torn is refused and the stored bytes stay. Accepted data is the caller's
    // array itself, not a copy, and isTorn is recomputed.
    if (ICardRecord.isMarkedAsTorn(recordDataArray)) {
      LOGGER.error("record data is marked as torn, not setting this card record's data.");
    } else if (RISDataFormat.isValidRecord(recordDataArray)) {
      this.recordData = recordDataArray;
      this.isTorn = isCardRecordTorn();
    } else {
      LOGGER.error("cannot set record, invalid data {}", recordDataArray);
    }
  }

  public void setRecordData(String recordDataStr) {
    if (RISDataFormat.isValidRecord(recordDataStr)) {
      byte[] recordDataArray = DatatypeConverter.parseHexBinary(recordDataStr);

      setRecordData(recordDataArray);
    } else {
      LOGGER.error("cannot set record, invalid data {}", recordDataStr);
    }
  }

  /**
   * internal logic to determine if a CardRecord is marked as "torn" based on whether the record's data correctly
   * matches its currently set CRC.
   */
  @JsonIgnore
  private boolean isCardRecordTorn() {
    boolean isTorn = false;

    if (RISDataFormat.isValidRecord(recordData)) {
      int calcedCRC = calcCRC();
      // Low byte at 14, high at 15: bytes 0x34, 0x12 read as CRC 0x1234.
      int lowerByte = recordData[14] & 0xFF;
      int upperByte = recordData[15] & 0xFF;
      int currentCRC = (upperByte << 8 | lowerByte) & 0xFFFF;

      if (calcedCRC != currentCRC) {
        isTorn = true;
      }
    } else {
      // With no valid record data set, the record is reported as not torn.
      LOGGER.error("cannot check if card record is isTorn, invalid data: {}", this);
    }

    return isTorn;
  }

  private int calcCRC() {
    byte[] crcDataArray = getDataForCRC();

    return CRC16Helper.calculateCRC16CCITTFalse(crcDataArray);
  }

  private byte[] getDataForCRC() {
    // The CRC covers 14 bytes, or 30 when a valid extension is attached.
    byte[] crcDataArray = ArrayUtils.subarray(recordData, 0, 14);

    if (risCardRecordExt != null && risCardRecordExt.isValid()) {
      byte[] extDataArray = this.risCardRecordExt.getRecordData();

      crcDataArray = ArrayUtils.addAll(crcDataArray, extDataArray);
    }

    return crcDataArray;
  }

  /**
   * Instantiates a new RISCardRecordExt and sets it as this RISCardRecord's extension.
   * 
   * @param recordDataArray
   */
  public void setRecordExtensionData(byte[] recordDataArray) {
    // An invalid array keeps the previous extension.
    if (RISDataFormat.isValidRecord(recordDataArray)) {
      this.risCardRecordExt = new RISCardRecordExt();
      risCardRecordExt.setRecordData(recordDataArray);
      // Recomputed because the CRC covers the extension; before any record data is set this gives
      // false.
      this.isTorn = isCardRecordTorn();
    } else {
      LOGGER.error("cannot set record extension, invalid data {}", recordDataArray);
    }
  }

  /**
   * Instantiates a new RISCardRecordExt and sets it as this RISCardRecord's extension.
   * 
   * @param recordDataStr
   */
  public void setRecordExtensionData(String recordDataStr) {
    if (RISDataFormat.isValidRecord(recordDataStr)) {
      byte[] recordDataArray = DatatypeConverter.parseHexBinary(recordDataStr);

      setRecordExtensionData(recordDataArray);
    } else {
      LOGGER.error("cannot set record extension, invalid data {}", recordDataStr);
    }
  }

  @Override
  public int getRecordSize() {
    return RISDataFormat.BYTES_PER_RECORD;
  }

  public boolean isRecordExtension() {
    return false;
  }

  /**
   * 
   * @return true if the record's CRC did not match its data when last set, false otherwise.
   */
  @Override
  public boolean isMarkedAsTorn() {
    return this.isTorn;
  }

  /**
   * 
   * @return true if there is a valid RISCardRecordExt set in risCardRecordExt, false otherwise.
   */
  public boolean hasRecordExtension() {
    return risCardRecordExt != null && risCardRecordExt.isValid();
  }

  /**
   * 
   * @return risCardRecordExt 's recordData if it exists, a zero-length byte[] otherwise.
   */
  @JsonIgnore
  public byte[] getRecordExtensionData() {
    // Callers check hasRecordExtension first; otherwise this logs and returns an empty array.
    byte[] recordDataArray = new byte[0];

    if (hasRecordExtension()) {
      recordDataArray = risCardRecordExt.getRecordData();
    } else {
      LOGGER.error("no extension record to get");
    }

    return recordDataArray;
  }
}
