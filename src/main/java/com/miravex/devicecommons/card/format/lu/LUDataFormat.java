package com.miravex.devicecommons.card.format.lu;

import com.miravex.devicecommons.HexUtils;
import com.miravex.devicecommons.card.CardDataUtils;
import com.miravex.devicecommons.card.format.ICardDataFormat;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Card data format for LU.
 */
public class LUDataFormat implements ICardDataFormat {
    /** The number of bytes per page on a card. */
    public static final int BYTES_PER_PAGE = 4;

    /** The size of each LU card record. */
    public static final int BYTES_PER_STD_RECORD = 16;

    /** The DAC size for records. */
    public static final int DAC_BYTES = 2;

    /**
     * Record sizes for the two layouts, each summing to TOTAL_BYTES. Close pass is 16+16+16+16 and
     * value and parking is 16+8+20+20, both 64.
     */
    public static final int MANUFACTURE_RECORD_BYTES = 16;
    public static final int PASS_FIXED_BYTES = 16;
    public static final int SV_FIXED_BYTES = 8;
    public static final int PASS_SUMMARY_BYTES = 16;
    public static final int SV_SUMMARY_BYTES = 20;

    /** The number of pass fixed record bytes used for the DAC. */
    public static final int PASS_FIXED_DATA_FOR_DAC_BYTES = 12;

    /** The number of pages per record. */
    public static final int PAGES_PER_RECORD = 4;

    /** The number of total records. */
    public static final int TOTAL_RECORDS = 4;

    /** The total number of pages on the card. */
    public static final int TOTAL_PAGES = TOTAL_RECORDS * PAGES_PER_RECORD;

    /** The number of bytes on the card. */
    public static final int TOTAL_BYTES = TOTAL_PAGES * BYTES_PER_PAGE;

    /** The DAC index for the fixed record in close pass format. */
    public static final int PASS_FIXED_DAC_IDX = 14;

    /** The DAC index for the summary record in close pass format. */
    public static final int PASS_SUMMARY_DAC_IDX = 14;

    /** The DAC index for the fixed record in value and parking format. */
    public static final int SV_FIXED_DAC_IDX = 6;

    /** The DAC index for the summary record in value and parking format. */
    public static final int SV_SUMMARY_DAC_IDX = 14;

    private static final Logger LOGGER = LoggerFactory.getLogger(LUDataFormat.class);

    /**
     * Lengths that setRecordData accepts for any LU record. 16 appears twice, which does not
     * affect contains().
     */
    static List<Integer> validLuRecordLengths = new ArrayList<Integer>();

    static {
        validLuRecordLengths.add(BYTES_PER_STD_RECORD);
        validLuRecordLengths.add(SV_FIXED_BYTES);
        validLuRecordLengths.add(SV_SUMMARY_BYTES);
        validLuRecordLengths.add(PASS_FIXED_BYTES);
    }

    /**
     * Checks if a given hex representation of card data is valid (valid hex & total bytes).
     *
     * @param hexCardData The hex card data
     * @return True if the data is both valid hex and a valid LU card image, false otherwise or if
     *         the parameter is not valid hex
     */
    public static boolean isValidData(String hexCardData) {
        if (!CardDataUtils.isValidCscHexData(hexCardData)) {
            LOGGER.error("invalid hex card data");
            return false;
        }

        return isValidData(DatatypeConverter.parseHexBinary(hexCardData));
    }

    /**
     * Checks if a given byte array of card data is valid for LU.
     *
     * @param cardData The byte array of card data to check for validity.
     * @return True if the card data is both valid LU card data, false otherwise.
     */
    public static boolean isValidData(byte[] cardData) {
        // The image must be exactly 64 bytes. Null or any other length is invalid.
        return cardData != null && cardData.length == TOTAL_BYTES;
    }

    /**
     * Does the given hex data represent a zeroed out factory card rather than a field card?
     *
     * @param hexData the hex card data to check
     * @return true if the data represents a factory card, false if it represents a field card
     */
    public static boolean isFactoryCard(String hexData) {
        if (!HexUtils.isValidHexString(hexData)) {
            return false;
        }

        return isFactoryCard(DatatypeConverter.parseHexBinary(hexData));
    }

    /**
     * Does the given byte array represent a factory LU card rather than a field card?
     *
     * @param cardData the card data to check
     * @return true if the data represents a factory card, false if it represents a field card
     */
    public static boolean isFactoryCard(byte[] cardData) {
        // Data of the wrong length is never a factory card. Only a valid 64-byte image can be one.
        if (!isValidData(cardData)) {
            return false;
        }
        int luFormat = getLUFormat(cardData);

        // A factory card is any valid image whose format bits match none of the three field types.
        return !(luFormat == LUType.PASS.getValue()
                || luFormat == LUType.VALUE.getValue()
                || luFormat == LUType.VALUE_AND_PARKING.getValue());
    }

    /**
     * Does the given hex represent a card in value and parking format?
     *
     * @param hexData the hex for the card data
     * @return true if the card is in value and parking format, false otherwise
     */
    public static boolean isValueAndParkingFormat(String hexData) {
        if (!HexUtils.isValidHexString(hexData)) {
            return false;
        }

        return isValueAndParkingFormat(DatatypeConverter.parseHexBinary(hexData));
    }

    /**
     * Does the given byte array represent a card in value and parking format?
     *
     * @param cardData the card data to check
     * @return true if the card is in value and parking format, false otherwise
     */
    public static boolean isValueAndParkingFormat(byte[] cardData) {
        if (!isValidData(cardData)) {
            return false;
        }

        return getLUFormat(cardData) == LUType.VALUE_AND_PARKING.getValue();
    }

    /**
     * Gets the LU format of the given card data.
     *
     * @param cardData the card data to check
     * @return the int value of the corresponding LU type enum value
     */
    private static int getLUFormat(byte[] cardData) {
        // the format is read from the first byte of the fixed record (index 16):
        // bits 2-4 of that byte hold the format, corresponding to LUType.getValue()
        int byte17 = cardData[16];
        // Masking with 0x1F drops the sign extension and bits 5-7. The shift by Byte.SIZE / 4 (2)
        // then drops bits 0-1. For example, 0x9C becomes 0x1C, then 7.
        return (byte17 & 0x1F) >>> Byte.SIZE / 4;
    }

    /**
     * Does the specified LU record have a CRC at the provided index? Most of the time, it will
     * have a DAC, but sometimes it will have the entire CRC, which means it shouldn't be
     * recalculated.
     *
     * @param recordIndex the index of the record that may or may not contain a CRC
     * @return true if this record contains a CRC instead of a DAC, false if it contains a DAC
     */
    public static boolean recordContainsCrc(int recordIndex) {
        // A new instance is made only to reach the instance method. The answer is always false.
        return new LUDataFormat().containsCrc(recordIndex);
    }

    /**
     * Takes a hex String representation of LU card data and returns a card records object
     * containing each LU card record as a field card record object.  If an invalid hex string is provided,
     * an empty LUCardRecords list will be returned.
     *
     * @param cardHexData A hex String representation of LU card data
     * @return A LUCardRecords object containing 4 LUCardRecord objects.
     */
    public static LUCardRecords getLuCardRecords(String cardHexData) {
        // Invalid hex or a wrong length returns an empty collection, never null.
        if (isValidData(cardHexData)) {
            return getLuCardRecords(DatatypeConverter.parseHexBinary(cardHexData));
        } else {
            LOGGER.error("invalid card data");
            return new LUCardRecords();
        }
    }

    /**
     * Takes a byte array of LU card data and returns a card records object containing each LU card
     * record as a field card record object. If the data is invalid, an empty list is returned.
     *
     * @param cardData A byte array containing the data for the card.
     * @return A LUCardRecords object containing 4 LUCardRecord objects.
     */
    public static LUCardRecords getLuCardRecords(byte[] cardData) {
        LUCardRecords luCardRecords = new LUCardRecords();

        // Records are added in the order the LUCardRecords index constants expect: manufacture,
        // fixed, summary 0, summary 1. Invalid data leaves the collection empty.
        if (isValidData(cardData)) {
            luCardRecords.add(getManufactureRecord(cardData));
            luCardRecords.add(getFixedRecord(cardData));
            luCardRecords.add(getSummaryRecord(cardData, 0));
            luCardRecords.add(getSummaryRecord(cardData, 1));
        }

        return luCardRecords;
    }

    /**
     * Gets the manufacture record from the given cardData bytes.
     *
     * @param cardData A byte array representation of LU card data
     * @return the manufacture record as a LUCardRecord
     */
    private static LUCardRecord getManufactureRecord(byte[] cardData) {
        // LU manufacture record occupies first 16 bytes
        // index 0 to index 15
        byte[] manufactureBytes = ArrayUtils.subarray(cardData, 0, MANUFACTURE_RECORD_BYTES);

        LUCardRecord manufactureRecord;
        // Covers bytes 0 to 15, since the end index of subarray is exclusive.
        manufactureRecord = new LUManufactureRecord();
        manufactureRecord.setRecordData(manufactureBytes);
        return manufactureRecord;
    }

    /**
     * Gets the fixed record from the given cardData bytes.
     *
     * @param cardData the card data bytes
     * @return the fixed record as a LUCardRecord
     */
    private static LUCardRecord getFixedRecord(byte[] cardData) {
        LUCardRecord fixedRecord;
        // the fixed record is either 8 bytes for SV or 16 bytes for close pass
        // if it's an SV card, it's index 16 through index 23, and it's 16 through 31 for close pass
        int endIdx;
        // Only value and parking uses the short layout. Every other format value, including
        // factory cards, is split in the close-pass layout.
        if (isValueAndParkingFormat(cardData)) {
            fixedRecord = new LUSVFixedRecord();
            // The end index is exclusive, so 16 to 24 gives 8 bytes.
            endIdx = 24;
        } else {
            fixedRecord = new LUPassFixedRecord();
            // 16 to 32 gives 16 bytes.
            endIdx = 32;
        }
        byte[] fixedBytes = ArrayUtils.subarray(cardData, 16, endIdx);

        fixedRecord.setRecordData(fixedBytes);
        return fixedRecord;
    }

    /**
     * @param cardData the LU card data as a byte array
     * @param summaryNumber 0 for the first summary record, 1 for the second
     * @return A LUCardRecord built from the raw card data.
     */
    private static LUCardRecord getSummaryRecord(byte[] cardData, int summaryNumber) {
        LUCardRecord summaryRecord;
        int startIdx;
        int endIdx;
        if (isValueAndParkingFormat(cardData)) {
            // In Value and Parking format, summary records are 20 bytes
            // the first summary record starts at index 24
            // so the index is 24 + 20 * summaryNumber (0 if the first summary, 1 if the second)
            summaryRecord = new LUSVSummaryRecord();
            // Summary 0 spans 24 to 44 and summary 1 spans 44 to 64, ending exactly at
            // TOTAL_BYTES.
            startIdx = 24 + summaryNumber * 20;
            endIdx = startIdx + 20;
        } else {
            // In Close Pass format, summary records are 16 bytes
            // the first summary record starts at index 32
            // so the index is 32 + 16 * summaryNumber (0 if the first summary, 1 if the second)
            summaryRecord = new LUPassSummaryRecord();
            // Summary 0 spans 32 to 48 and summary 1 spans 48 to 64.
            startIdx = 32 + summaryNumber * 16;
            endIdx = startIdx + 16;
        }
        summaryRecord.setRecordData(ArrayUtils.subarray(cardData, startIdx, endIdx));

        return summaryRecord;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isValidDataForFormat(String hexData) {
        // Applies the same rules as isValidData(String).
        return isValidData(hexData);
    }

    /** {@inheritDoc} */
    @Override
    public boolean containsCrc(int index) {
        // card data always contains a DAC and never a CRC
        return false;
    }
}
