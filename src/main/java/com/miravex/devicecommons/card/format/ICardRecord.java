package com.miravex.devicecommons.card.format;

import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interface that wraps the data for an AFC card record.
 */
public interface ICardRecord {
    Byte INVALID_RECORD_BYTE = (byte) 0xFF;
    /**
     * With matches(), the whole hex string must be F characters, at least two. printHexBinary
     * output always has even length, so this means every byte is 0xFF. An empty array gives "" and
     * is not torn.
     */
    Pattern TORN_RECORD_PATTERN = Pattern.compile("FF+");

    Logger LOGGER = LoggerFactory.getLogger(ICardRecord.class);

    /**
     * Is this a valid record (data is correct length)? Note that this does not validate data in any
     * other way, only that the record data is present and the correct size.
     *
     * @return True if this record is valid, False otherwise.
     */
    boolean isValid();

    /**
     * Checks if a card record has been torn.  This happens if there is an error while data is being written
     * to the card.
     *
     * @return True if this record has been marked as torn
     */
    boolean isMarkedAsTorn();

    /**
     * Checks the card record data to see if it has been marked as torn.  This happens if there is an error
     * while data is being written to the card.  All the bytes for the torn record will be 0xFF's.
     *
     * @param cardRecordData A byte array with the data for a specific card record
     * @return True if this record has been marked as torn
     */
    static boolean isMarkedAsTorn(byte[] cardRecordData) {

        // Null data counts as not torn, so callers get false rather than an exception.
        if (cardRecordData == null) {
            LOGGER.warn("record is invalid but not marked as torn");
            return false;
        }

        // printHexBinary emits upper-case digits, which the upper-case pattern relies on.
        String cardRecordDataStr = DatatypeConverter.printHexBinary(cardRecordData);

        return TORN_RECORD_PATTERN.matcher(cardRecordDataStr).matches();
    }

    /**
     * Gets the data for this record as an array of bytes.
     *
     * @return A byte array with the record data
     */
    byte[] getRecordData();

    /**
     * Sets the record data to the provided value.
     *
     * @param recordData A byte array to set as record data.
     */
    void setRecordData(byte[] recordData);

    /**
     * Gets the number of allowed bytes for this record. Note that this changes depending on
     * context.
     *
     * @return The number of bytes allowed for this record.
     */
    int getRecordSize();
}
