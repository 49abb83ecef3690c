/*
 * Describes a 16-byte pass summary record with a DAC at byte 14. It maps a summary index to the
 * page where that summary starts: index 0 to page 8 and index 1 to page 12.
 */
package com.miravex.devicecommons.card.format.lu;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LUPassSummaryRecord
    extends LUSummaryRecord
{
    private static final int SUMMARY_RECORD_0_START_PAGE = 8;
    private static final int SUMMARY_RECORD_1_START_PAGE = 12;

    private static Logger LOGGER = LoggerFactory.getLogger(LUPassSummaryRecord.class);
    /**
     * Filled once in the static block below; only keys 0 and 1 exist.
     */
    private final static Map<Integer, Integer> SUMMARY_RECORD_START_PAGES = new HashMap<>();
    static
    {
        SUMMARY_RECORD_START_PAGES.put(0, SUMMARY_RECORD_0_START_PAGE);
        SUMMARY_RECORD_START_PAGES.put(1, SUMMARY_RECORD_1_START_PAGE);
    }

    @Override
    public int getStartPage(int summaryIndex)
    {
        // Stays -1 for any index not in the map, such as 2 or -1, so callers must treat a negative
        // page as not found.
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
    public int getDacStartIdx()
    {
        return 14;
    }

    @Override
    public int getRecordSize()
    {
        return 16;
    }

    @Override
    public boolean hasDac()
    {
        return true;
    }
}
