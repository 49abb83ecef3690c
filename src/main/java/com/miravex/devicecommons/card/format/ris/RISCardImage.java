/*
 * Holds an RIS card image as a list of record objects, built from and turned back into raw bytes
 * or hex text. Parsing walks the 832-byte image in 16-byte slots, and slots that carry an
 * extension absorb the following slot, so a full image yields 49 list entries. The getters rebuild
 * the image in the same slot order and return an empty result if the list is short or any record
 * is bad. updateCardDataFromCSCDPClient overlays client data on the existing entries in that
 * order.
 */
package com.miravex.devicecommons.card.format.ris;

import com.miravex.devicecommons.card.format.CardImage;
import com.miravex.devicecommons.card.format.ICardRecord;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents data in an RIS formatted file.
 * 
 * A RISCardImage is a collection of RISCardRecords that can be set from or returned as raw byte[] or String data. The
 * data exchanged with CSCDP clients is in a slightly different format from the raw image data.
 */
public class RISCardImage extends CardImage {
  private static final Logger LOGGER = LoggerFactory.getLogger(RISCardImage.class);

  private List<RISCardRecord> cardRecords;

  public RISCardImage() {
    init();
  }

  public RISCardImage(byte[] cardDataArray) {
    init();
    setCardData(cardDataArray);
  }

  public RISCardImage(String cardDataStr) {
    init();
    setCardData(cardDataStr);
  }

  private void init() {
    cardRecords = new ArrayList<RISCardRecord>();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setCardData(String imageStr) {
    if (RISDataFormat.isValidData(imageStr)) {
      byte[] imageDataArray = DatatypeConverter.parseHexBinary(imageStr);

      setCardData(imageDataArray);
    } else {
      LOGGER.error("cannot set RISCardImage with invalid data: {}", imageStr);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setCardData(byte[] cardDataArray) {
    if (RISDataFormat.isValidData(cardDataArray)) {
      // Cleared only after the length check, so invalid input leaves the current records in place.
      cardRecords.clear();

      // loop through each record number in file and create RISCardRecord of proper subtype
      int imageOffset = 0;
      while (imageOffset + RISDataFormat.BYTES_PER_RECORD <= cardDataArray.length) {
        byte[] recordDataArray = getRecordData(cardDataArray, imageOffset);
        // The slot number comes from the byte offset, so offset 32 gives record 2. Absorbed
        // extension slots are skipped: after record 0 takes slot 1, the next record number is 2.
        int recordNum = imageOffset / RISDataFormat.BYTES_PER_RECORD;
        RISCardRecord record = createRISRecord(recordNum);

        // Main data is set before the extension because setRecordExtensionData recomputes the torn
        // flag over both. A plain record refuses data marked as torn and keeps null data, which
        // later makes getCardData return an empty array.
        record.setRecordData(recordDataArray);

        if (RISDataFormat.isRisRecordWithExtension(recordNum)) {
          imageOffset += RISDataFormat.BYTES_PER_RECORD;
          recordDataArray = getRecordData(cardDataArray, imageOffset);
          record.setRecordExtensionData(recordDataArray);
        }

        cardRecords.add(record);
        imageOffset += RISDataFormat.BYTES_PER_RECORD;
      }
    } else {
      if (LOGGER.isErrorEnabled()) {
        String cardData = cardDataArray == null ? "null" : DatatypeConverter.printHexBinary(cardDataArray);
        LOGGER.error("cannot set RISCardImage with invalid data: {}", cardData);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public byte[] getCardData() {
    byte[] imageDataArray;
    // 49 entries are expected: 52 slots minus the 3 slots absorbed as extensions.
    int totalRecords = getExpectedRecordCount();

    if (cardRecords.size() == totalRecords) {
      int i = 0;
      imageDataArray = new byte[RISDataFormat.TOTAL_BYTES];
      int imageOffset = 0;

      while (i < cardRecords.size()) {
        RISCardRecord record = cardRecords.get(i);
        byte[] recordDataArray = record.getRecordData();

        // A null or wrong-length record aborts the whole image, and the partly filled array is
        // replaced by an empty one.
        if (recordDataArray != null && recordDataArray.length == RISDataFormat.BYTES_PER_RECORD) {
          System.arraycopy(recordDataArray, 0, imageDataArray, imageOffset, RISDataFormat.BYTES_PER_RECORD);
          imageOffset += RISDataFormat.BYTES_PER_RECORD;

          if (record.hasRecordExtension()) {
            byte[] extDataArray = record.getRecordExtensionData();

            System.arraycopy(extDataArray, 0, imageDataArray, imageOffset, RISDataFormat.BYTES_PER_RECORD);
            imageOffset += RISDataFormat.BYTES_PER_RECORD;
          }
        } else {
          if (LOGGER.isErrorEnabled()) {
            String recordDataLoggingStr =
                recordDataArray == null ? "null" : DatatypeConverter.printHexBinary(recordDataArray);
            LOGGER.error("found invalid record! idx: {}, record: {}", i, recordDataLoggingStr);
          }

          imageDataArray = new byte[0];
          break;
        }

        ++i;
      }
    } else {
      LOGGER.error("this list does not have the required {} records, found {} records.", totalRecords,
          cardRecords.size());

      imageDataArray = new byte[0];
    }

    return imageDataArray;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getCardDataForCSCDPClient() {
    StringBuilder imageDataStrBuilder = new StringBuilder();
    int totalRecords = getExpectedRecordCount();

    if (cardRecords.size() == totalRecords) {
      int i = 0;

      while (i < cardRecords.size()) {
        RISCardRecord record = cardRecords.get(i);
        // Uses the record's client form rather than its raw data. For a standalone extension entry
        // this is its stored data, or null if that entry is not valid, which aborts here.
        byte[] recordDataArray = record.getRecordDataForCSCDPClient();

        if (recordDataArray != null && recordDataArray.length == RISDataFormat.BYTES_PER_RECORD) {
          imageDataStrBuilder.append(DatatypeConverter.printHexBinary(recordDataArray));

          if (record.hasRecordExtension()) {
            byte[] extDataArray = record.getRecordExtensionData();

            imageDataStrBuilder.append(DatatypeConverter.printHexBinary(extDataArray));
          }
        } else {
          if (LOGGER.isErrorEnabled()) {
            String recordDataLoggingStr =
                recordDataArray == null ? "null" : DatatypeConverter.printHexBinary(recordDataArray);
            LOGGER.error("found invalid record! idx: {}, record: {}", i, recordDataLoggingStr);
          }

          // Discards anything already appended, so callers get an empty string rather than a
          // partial image.
          imageDataStrBuilder = new StringBuilder();
          break;
        }

        ++i;
      }
    } else {
      LOGGER.error("this list does not have the required {} records, found {} records.", totalRecords,
          cardRecords.size());
    }

    return imageDataStrBuilder.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateCardDataFromCSCDPClient(String cardDataStr) {
    if (RISDataFormat.isValidData(cardDataStr)) {

      // With no records yet, the image is first parsed in full so the loop below has entries to
      // overlay.
      if (cardRecords.size() == 0) {
        setCardData(cardDataStr);
      }

      byte[] imageDataArray = DatatypeConverter.parseHexBinary(cardDataStr);
      int imageOffset = 0;
      // Walks the hex image in the same slot order as setCardData, so each entry consumes 16
      // bytes, or 32 when it has an extension.
      for (RISCardRecord record : cardRecords) {
        if (record.isRecordExtension()) {
          // Standalone extension entries take their new bytes directly, with no torn check and no
          // CRC update.
          byte[] recordDataArray = getRecordData(imageDataArray, imageOffset);
          imageOffset += RISDataFormat.BYTES_PER_RECORD;
          record.setRecordData(recordDataArray);
        } else {
          byte[] recordDataArray = getRecordData(imageDataArray, imageOffset);
          imageOffset += RISDataFormat.BYTES_PER_RECORD;

          if (record.hasRecordExtension()) {
            // The extension is replaced before the main data so that updateCRC below covers the
            // new extension bytes; it is replaced even when the main data is torn.
            byte[] extDataArray = getRecordData(imageDataArray, imageOffset);
            imageOffset += RISDataFormat.BYTES_PER_RECORD;
            record.setRecordExtensionData(extDataArray);
          }

          // do not replace existing data with new record data that is marked as torn
          if (!ICardRecord.isMarkedAsTorn(recordDataArray)) {
            record.setRecordData(recordDataArray);
            // Recomputes the CRC over bytes 0 to 13 of the record plus any extension.
            record.updateCRC();
          }
        }
      }
    } else {
      LOGGER.error("no update, invalid data: {}", cardDataStr);
    }
  }

  private RISCardRecord createRISRecord(int recordNum) {
    // Standalone extension slots, such as 8 to 11, become RISCardRecordExt entries, which never
    // report themselves as torn.
    return RISDataFormat.isRisExtensionIndex(recordNum) ? new RISCardRecordExt() : new RISCardRecord();
  }

  private byte[] getRecordData(byte[] imageDataArray, int imageOffset) {
    return ArrayUtils.subarray(imageDataArray, imageOffset, imageOffset + RISDataFormat.BYTES_PER_RECORD);
  }

  private int getExpectedRecordCount() {
    return RISDataFormat.TOTAL_RECORDS - RISDataFormat.RIS_RECORD_WITH_EXTENSION_INDICES.length;
  }
}
