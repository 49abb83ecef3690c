package com.miravex.devicecommons.card.format;

/**
 * Interface that describes information about the structure of each card data format.
 */
public interface ICardDataFormat {
    /** The standard byte size for a card record. */
    int STANDARD_BLOCK_SIZE = 16;

    /** The most common index for the CRC or DAC on a card record. */
    int STANDARD_CRC_OR_DAC_IDX = 14;

    /**
     * Is the given hex data valid card data for this format?
     *
     * @param hexData the hex card data to check
     * @return true if the data is valid for this format, false otherwise
     */
    boolean isValidDataForFormat(String hexData);

    /**
     * Does the record with the given index contain a CRC rather than the most common DAC?
     *
     * @param recordIndex the record index
     * @return true if the record with the given index contains a CRC, false otherwise
     */
    boolean containsCrc(int recordIndex);
}
