/*
 * Describes a 16-byte pass record whose DAC begins at byte 14, and builds the DAC input from the
 * record data.
 */
package com.miravex.devicecommons.card.format.lu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LUPassFixedRecord
    extends LUCardRecord
{

    private final static Logger LOGGER = LoggerFactory.getLogger(LUPassFixedRecord.class);

    private final static int PASS_FIXED_RECORD_SIZE = 16;
    private final static int PASS_FIXED_RECORD_DAC_START = 14;

    @Override
    public int getDacStartIdx()
    {
        return PASS_FIXED_RECORD_DAC_START;
    }

    @Override
    public int getRecordSize()
    {
        return PASS_FIXED_RECORD_SIZE;
    }

    @Override
    public boolean hasDac()
    {
        return true;
    }

    @Override
    public byte[] getDataForDac()
    {
        // An invalid record gives an empty array rather than partial data, so callers must check
        // for length zero.
        if (!isValid())
        {
            LOGGER.error("cannot get the data for the DAC calculation, the record is invalid.");
            return new byte[0];
        }
        final byte[] recordData = getRecordData();
        // Only bytes 0 to 11 go into the DAC input, so bytes 12 to 15 (including the DAC at 14 and
        // 15) are left out.
        final int dacDataLength = 12;
        final byte[] dacData = new byte[dacDataLength];
        System.arraycopy(recordData, 0, dacData, 0, dacDataLength);
        return dacData;
    }
}
