package com.miravex.devicecommons.card.format.lu;

/**
 * Interface for card records that have a DAC.
 */
public interface ILuCardRecord {
    /**
     * Does this type of card record contain a DAC?
     *
     * @return true if this record has a DAC, false otherwise
     */
    boolean hasDac();

    /**
     * Gets the data bytes the DAC should be calculated on.
     *
     * @return the data bytes for the DAC calculation
     */
    byte[] getDataForDac();

    /**
     * Returns the first byte index of the DAC.  This is often the 0-indexed 14th byte.
     *
     * @return the starting index of the DAC
     */
    int getDacStartIdx();

    /**
     * Gets the DAC bytes for this record.
     *
     * @return the DAC value
     */
    byte[] getDac();

    /**
     * Sets the dac bytes.
     *
     * @param dac the new dac value
     */
    void setDac(byte[] dac);
}
