package com.miravex.devicecommons.card.format.lu;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a fully fledged AFC card object for the LU data format.
 */
public class LUCardRecords extends ArrayList<LUCardRecord> {
    /**
     * Positions in the list. getLuCardRecords adds records in this order, and the getters rely on
     * it.
     */
    private static final int MANUFACTURE_RECORD_IDX = 0;
    private static final int FIXED_RECORD_IDX = 1;
    private static final int SUMMARY_RECORD_0_IDX = 2;

    private static final Logger LOGGER = LoggerFactory.getLogger(LUCardRecord.class);

    /**
     * Returns a new LUCardRecords object based on the given card data bytes.
     *
     * @param cardData the card data bytes
     * @return an LUCardRecords object
     */
    public static LUCardRecords fromCscBytes(byte[] cardData) {
        return LUDataFormat.getLuCardRecords(cardData);
    }

    /**
     * Is this a valid collection of card records for LU?
     *
     * @return true if it's a valid collection of card records, false otherwise
     */
    public boolean isValid() {
        // must include manufacture, fixed, and 2 summary records, totalling 64 bytes
        return getTotalBytes() == 64 && size() == 4;
    }

    /**
     * Concatenates the data of all records into a single card data array.
     *
     * @return the card data bytes, empty if this collection is invalid
     */
    public byte[] toCscByteArr() {
        // An invalid collection gives an empty array rather than null.
        if (!isValid()) {
            LOGGER.error("invalid LUCardRecord collection.");
            return new byte[0];
        }

        byte[] byteArr = new byte[LUDataFormat.TOTAL_BYTES];
        int startIdx = 0;
        // Records are joined in list order. Close pass is 16+16+16+16 bytes and value and parking
        // is 16+8+20+20, both 64.
        for (LUCardRecord luRecord : this) {
            byte[] recordData = luRecord.getRecordData();
            System.arraycopy(recordData, 0, byteArr, startIdx, recordData.length);
            startIdx += recordData.length;
        }

        return byteArr;
    }

    /**
     * @return the manufacture record if this object is valid, null otherwise
     */
    public LUManufactureRecord getManufactureRecord() {
        if (!isValid()) {
            LOGGER.error("invalid collection of LUCardRecords, cannot get manufacture record.");
            return null;
        }

        LUCardRecord manufactureRecord = this.get(MANUFACTURE_RECORD_IDX);
        // A record of another type at index 0 gives null rather than a ClassCastException.
        if (manufactureRecord instanceof LUManufactureRecord) {
            return (LUManufactureRecord) manufactureRecord;
        } else {
            LOGGER.error("invalid manufacture record found.");
            return null;
        }
    }

    /**
     * Sets the manufacture record for this collection, replacing any existing manufacture record.
     *
     * @param manufactureRecord the new manufacture record
     */
    public void setManufactureRecord(LUManufactureRecord manufactureRecord) {
        // ArrayList.set needs index 0 to exist, so on an empty collection this throws
        // IndexOutOfBoundsException.
        this.set(MANUFACTURE_RECORD_IDX, manufactureRecord);
    }

    /**
     * @return fixed record if this is a valid collection of LUCardRecords, null otherwise
     */
    public LUCardRecord getFixedRecord() {
        if (!isValid()) {
            LOGGER.error("invalid collection of LUCardRecords, cannot get fixed record.");
            return null;
        }

        // Returned as the base type because it may be either the pass or the value-and-parking
        // fixed record.
        return this.get(FIXED_RECORD_IDX);
    }

    /**
     * @param summaryIdx 0 or 1, which summary record to return
     * @return the LUSummaryRecord
     */
    public LUSummaryRecord getSummaryRecord(int summaryIdx) {
        if (!isValid()) {
            LOGGER.error("invalid collection of LUCardRecords, cannot get fixed record.");
            return null;
        }

        if (summaryIdx < 0 || summaryIdx > 1) {
            LOGGER.error("invalid summary index, only index 0 or 1 supported.");
            return null;
        }

        // Summary 0 is list index 2 and summary 1 is index 3.
        LUCardRecord summaryRecord = this.get(SUMMARY_RECORD_0_IDX + summaryIdx);
        if (summaryRecord instanceof LUSummaryRecord) {
            return (LUSummaryRecord) summaryRecord;
        } else {
            LOGGER.error("invalid summary record found.");
            return null;
        }
    }

    /**
     * @return returns the total number of bytes across all records in this collection
     */
    private int getTotalBytes() {
        // Every record must have data set. A record without data makes this method, and so
        // isValid, throw instead of returning false.
        int totalBytes = 0;
        for (LUCardRecord luRecord : this) {
            totalBytes += luRecord.getRecordData().length;
        }
        return totalBytes;
    }
}
