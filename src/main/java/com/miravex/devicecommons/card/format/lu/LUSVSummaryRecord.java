/*
 * Describes a 20-byte stored value summary record with summary pages 6 and 11 for indexes 0 and 1.
 * It builds the DAC input by cutting the two DAC bytes out of the middle of the record.
 */
package com.miravex.devicecommons.card.format.lu;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LUSVSummaryRecord
    extends LUSummaryRecord
{
    private static final int SUMMARY_RECORD_0_START_PAGE = 6;
    private static final int SUMMARY_RECORD_1_START_PAGE = 11;

    private final static Logger LOGGER = LoggerFactory.getLogger(LUSVSummaryRecord.class);
    private final static Map<Integer, Integer> SUMMARY_RECORD_START_PAGES = new HashMap<>();

    static
    {
        SUMMARY_RECORD_START_PAGES.put(0, SUMMARY_RECORD_0_START_PAGE);
        SUMMARY_RECORD_START_PAGES.put(1, SUMMARY_RECORD_1_START_PAGE);
    }

    @Override
    public int getDacStartIdx()
    {
        return 14;
    }

    @Override
    public boolean hasDac()
    {
        return true;
    }

    @Override
    public int getStartPage(int summaryIndex)
    {
        // An unknown index is logged and returns -1 instead of throwing.
        int startPage = -1;
        if (SUMMARY_RECORD_START_PAGES.containsKey(summaryIndex))
        {
            startPage = SUMMARY_RECORD_START_PAGES.get(summaryIndex);
        }
        else
        {
            LOGGER.error("invalid summary index: {}", summaryIndex);
        }
        return startPage;
    }

    @Override
    public int getRecordSize()
    {
        return 20;
    }

    /*
     * The DAC input is the record data without the two bytes at index 14 and 15: the bytes before them and the 4 bytes from index 16 to the
     * end of the record.
     */
    @Override
    public byte[] getDataForDac()
    {
        if (!isValid())
        {
            LOGGER.error("cannot get the data for the DAC calculation, the record is invalid.");
            return new byte[0];
        }
        final byte[] recordData = getRecordData();
        final int notSkipDataLength = getDacStartIdx();
        // Counts the bytes after offset 16, the end of the two DAC bytes that start at 14, so it
        // follows getRecordSize.
        final int skipDataLength = getRecordSize() - 16;
        // With a size of 20 this gives 14 + 4 = 18 bytes: record bytes 0 to 13, then 16 to 19.
        final int dacDataLength = notSkipDataLength + skipDataLength;
        final byte[] dacData = new byte[dacDataLength];
        System.arraycopy(recordData, 0, dacData, 0, notSkipDataLength);
        // Places the tail directly after the head, closing the gap left by the DAC bytes.
        System.arraycopy(recordData, 16, dacData, notSkipDataLength, skipDataLength);
        return dacData;
    }
}
