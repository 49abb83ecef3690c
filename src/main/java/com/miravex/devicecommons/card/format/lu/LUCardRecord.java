/*
 * Holds the raw bytes of one LU record and gives access to its DAC, the bytes before it, and the
 * torn marker. Subclasses supply getRecordSize and getDacStartIdx. setRecordData accepts only
 * lengths listed in LUDataFormat.validLuRecordLengths and otherwise keeps the old data. The
 * inherited isValid needs the length to equal getRecordSize and the record not to be torn, and the
 * DAC getters rely on it.
 */
package com.miravex.devicecommons.card.format.lu;

import com.miravex.devicecommons.card.format.CardRecord;
import com.miravex.devicecommons.card.format.ICardRecord;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper for LU card record data.
 */
public abstract class LUCardRecord extends CardRecord implements ILuCardRecord {
    private static final Logger LOGGER = LoggerFactory.getLogger(LUCardRecord.class);

    /** The record data. */
    private byte[] recordData;

    /** {@inheritDoc} */
    @Override
    public byte[] getRecordData() {
        return this.recordData;
    }

    /** {@inheritDoc} */
    @Override
    public void setRecordData(byte[] recordData) {
        // Rejected input leaves any earlier data in place.
        if (recordData == null) {
            LOGGER.error("cannot set recordData to null.");
        } else if (!LUDataFormat.validLuRecordLengths.contains(recordData.length)) {
            // The guard skips building the array when error logging is off.
            if (LOGGER.isErrorEnabled()) {
                Integer[] vals = LUDataFormat.validLuRecordLengths.toArray(new Integer[0]);
                LOGGER.error("cannot set recordData, invalid length.  Expected one of {}," +
                        " got {}.", Arrays.toString(vals), recordData.length);
            }
        } else {
            // The caller's array is stored by reference, so setDac and markRecordAsTorn write into
            // it.
            this.recordData = recordData;
        }
    }

    /** {@inheritDoc} */
    @Override
    public byte[] getDac() {
        // A torn record counts as invalid, so no DAC is read from all-0xFF data.
        if (!isValid()) {
            LOGGER.error("cannot get the DAC, the record is invalid.");
            return new byte[0];
        }

        byte[] dac = new byte[LUDataFormat.DAC_BYTES];
        // For a 16-byte record with its DAC at 14, bytes 14 and 15 are copied.
        System.arraycopy(this.recordData, getDacStartIdx(), dac, 0, LUDataFormat.DAC_BYTES);
        return dac;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] getDataForDac() {
        if (!isValid()) {
            LOGGER.error("cannot get the data for the DAC calculation, the record is invalid.");
            return new byte[0];
        }

        // Sized as the record length minus DAC_BYTES and filled from the bytes before the DAC; for
        // 16 bytes with the DAC at 14, that is bytes 0 to 13.
        byte[] dataForDac = new byte[recordData.length - LUDataFormat.DAC_BYTES];
        System.arraycopy(this.recordData, 0, dataForDac, 0, getDacStartIdx());
        return dataForDac;
    }

    /** {@inheritDoc} */
    @Override
    public void setDac(byte[] dac) {
        // The length check keeps the copy within DAC_BYTES.
        if (dac == null || dac.length != LUDataFormat.DAC_BYTES) {
            LOGGER.error("cannot update DAC with invalid value: {}", dac);
            return;
        }

        System.arraycopy(dac, 0, recordData, getDacStartIdx(), LUDataFormat.DAC_BYTES);
    }

    /**
     * Replaces all bytes of a record with 0xFF to indicate that the record has been torn.
     */
    public void markRecordAsTorn() {
        // Only a record of exactly getRecordSize bytes is overwritten; other records are left as
        // they are.
        if (recordData != null && recordData.length == getRecordSize()) {
            for (int i = 0; i < getRecordSize(); i++) {
                recordData[i] = ICardRecord.INVALID_RECORD_BYTE;
            }
            LOGGER.warn("LU record has been marked as torn and all data has been deleted.");
        } else {
            LOGGER.error("record is invalid and cannot be marked as torn");
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isMarkedAsTorn() {
        if (recordData == null || recordData.length != getRecordSize()) {
            LOGGER.warn("record is invalid but not marked as torn");
            return false;
        }

        // True only when every byte is 0xFF, because the hex text must match FF repeated in full.
        return ICardRecord.isMarkedAsTorn(recordData);
    }
}
