package com.miravex.devicecommons.card.format.ris;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents an extension to a record from an RIS formatted file.
 * 
 * A RISCardRecord is generally composed of a 16 byte record. However, some RISCardRecords will have an additional 16
 * bytes added to them.
 */
public class RISCardRecordExt extends RISCardRecord {

  private static final Logger LOGGER = LoggerFactory.getLogger(RISCardRecordExt.class);

  /**
   * This field is separate from the parent's private one, so the parent's CRC and torn logic,
   * which read that field, never see this data.
   */
  private byte[] recordData;

  /**
   * {@inheritDoc}
   */
  @Override
  public byte[] getRecordData() {
    return recordData;
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public void setRecordData(byte[] recordDataArray) {
    // Unlike the parent, there is no torn check and no CRC here: the bytes are stored as given.
    if (RISDataFormat.isValidRecord(recordDataArray)) {
      this.recordData = recordDataArray;
    } else {
      LOGGER.error("cannot set record extension, invalid data {}", recordDataArray);
    }
  }

  /**
   * {@inheritDoc}
   */

  @Override
  @JsonIgnore
  public byte[] getRecordDataForCSCDPClient() {
    // A null here makes RISCardImage treat the record as invalid and return an empty string.
    byte[] recordDataArray = null;

    if (this.isValid()) {
      recordDataArray = recordData;
    } else {
      LOGGER.error("this extension record is invalid: {}... returning null", this);
    }

    return recordDataArray;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setRecordData(String recordDataStr) {
    if (RISDataFormat.isValidRecord(recordDataStr)) {
      byte[] recordDataArray = DatatypeConverter.parseHexBinary(recordDataStr);

      setRecordData(recordDataArray);
    } else {
      LOGGER.error("cannot set record extension, invalid data {}", recordDataStr);
    }
  }

  @Override
  public boolean isRecordExtension() {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isMarkedAsTorn() {
    // pointless to check this in a record extension, as each individual RISCardRecordExt has no way of knowing its
    // CRC, and therefore cannot know "marked" as torn regardless of contained data.
    return false;
  }
}
