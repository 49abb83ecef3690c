package com.miravex.devicecommons.card.format;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class that wraps the data for card records.
 */
public abstract class CardRecord implements ICardRecord {

    /** CRC value required by CSC DP client if parsing is to be skipped. */
    static final int CSCDPCLIENT_CRC_VALUE = 0x1;

    public static final int ONE_BYTE_MASK = 0xff;

    public static final int TWO_BYTE_MASK = 0xffff;

    private static final Logger LOGGER = LoggerFactory.getLogger(CardRecord.class);

    /** {@inheritDoc} */
    @Override
    public boolean isValid() {
        // A torn record has the right length but is still reported as invalid.
        byte[] recordData = getRecordData();
        return recordData != null && recordData.length == getRecordSize() && !isMarkedAsTorn();
    }

    /** {@inheritDoc} **/
    @Override
    public boolean equals(Object obj) {
        // Classes must match exactly, so two record subclasses holding the same bytes are never
        // equal.
        if (obj == null || !this.getClass().equals(obj.getClass())) {
            return false;
        }

        CardRecord otherRecord = (CardRecord) obj;

        return Arrays.equals(this.getRecordData(), otherRecord.getRecordData());
    }

    /** {@inheritDoc} **/
    @Override
    public int hashCode() {
        byte[] recordData = this.getRecordData();

        // The hash is built from the same bytes equals compares. A record with no data hashes to
        // 62.
        return 31 + (recordData != null ? Arrays.hashCode(recordData) : 31);
    }

    /**
     * Displays the contents of the CardRecord.
     *
     * @return A String displaying its contents as JSON.
     */
    @Override
    public String toString() {
        String cardRecordStr;
        try {
            // Serializes through the bean getters. A failure yields an empty string, and the
            // exception itself is not logged.
            cardRecordStr = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            LOGGER.error("cannot serialize CardRecord.");
            cardRecordStr = "";
        }
        return cardRecordStr;
    }

    /**
     * For some data formats, CSC DP client SDK does not need to parse the data completely. The data
     * is transformed by replacing the CRC with a defined value so that the SDK knows it does not
     * need to parse the data.
     *
     * @return the data for this card record (replace CRC with predefine value) for CSCDPClient
     */
    @JsonIgnore
    public byte[] getRecordDataForCSCDPClient() {
        // Torn records never pass isValid, so they always reach the next branch.
        if (isValid()) {
            // replace the CRC with the value that tells CSCDPClient to skip parsing
            return recordWithNewCRC(CSCDPCLIENT_CRC_VALUE);
        } else if (isMarkedAsTorn()) {
            byte[] data = new byte[getRecordSize()];
            for (int i = 0; i < data.length; i++) {
                data[i] = INVALID_RECORD_BYTE;
            }
            return data;
        } else {
            // Logging this calls toString. The JsonIgnore on this getter keeps that serialization
            // from calling back into it.
            LOGGER.error("this record is invalid: {}... returning null", this);
            return null;
        }
    }

    /**
     * Returns record data with a different CRC.
     *
     * @param newCRCValue the new value to use for the CRC
     * @return the record data with a different CRC
     */
    public byte[] recordWithNewCRC(int newCRCValue) {
        // Requires getRecordSize() of at least 16 and at least 14 bytes of record data. Otherwise
        // the copy or the index writes throw.
        byte[] recordBytes = new byte[getRecordSize()];
        System.arraycopy(getRecordData(), 0, recordBytes, 0, 14);
        recordBytes[14] = (byte) (newCRCValue & ONE_BYTE_MASK);
        // The shift binds tighter than the mask, so the CRC is stored low byte first. 0x1234 gives
        // 0x34 at 14 and 0x12 at 15, and 0x1 gives 0x01 then 0x00.
        recordBytes[15] = (byte) (newCRCValue >>> Byte.SIZE & ONE_BYTE_MASK);
        return recordBytes;
    }
}
