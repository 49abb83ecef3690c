/*
 * Models LU record 0, a 16-byte manufacture record with no DAC. It overrides each DAC method to
 * return an empty array or -1, or only to log, so the base-class copying is never used for it.
 */
package com.miravex.devicecommons.card.format.lu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Models the manufacture record for LU cards (record 0).
 */
public class LUManufactureRecord extends LUCardRecord {

    private static final Logger LOGGER = LoggerFactory.getLogger(LUManufactureRecord.class);

    /** {@inheritDoc} */
    @Override
    public boolean hasDac() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] getDac() {
        return new byte[0];
    }

    /** {@inheritDoc} */
    @Override
    public void setDac(byte[] dac) {
        LOGGER.info("cannot update DAC on LU manufacture record, there is no DAC on this record" +
                " type.");
    }

    /** {@inheritDoc} */
    @Override
    public byte[] getDataForDac() {
        return new byte[0];
    }

    /** {@inheritDoc} */
    @Override
    public int getDacStartIdx() {
        // -1 marks the absence of a DAC; the overridden DAC methods never use it as an index.
        return -1;
    }

    /** {@inheritDoc} */
    @Override
    public int getRecordSize() {
        // isValid therefore needs exactly 16 bytes here.
        return LUDataFormat.MANUFACTURE_RECORD_BYTES;
    }
}
