package com.miravex.devicecommons.card.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Record index layout of the RTA core application; the five sets cover 0 to 23 once each, matching
 * RECORD_COUNT.
 */
public class MpcRTACoreApp {

    public static final int RECORD_COUNT = 24;

    //record indices by record type
    private static final Integer[] SUMMARY_RECORDS = {0, 1};
    private static final Integer[] ISSUE_RECORDS = {2};
    private static final Integer[] SV_RECORDS = {3, 4, 5};
    private static final Integer[] PRODUCT_RECORDS = {6, 7, 8, 9, 10, 11};
    private static final Integer[] USE_RECORDS = {12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};

    //order in which records are written for a tear proof write
    private static final List<Integer> TEAR_PROOF_WRITE_ORDER = new ArrayList<>();

    static {
        // Resulting order: 12 to 23, 3 to 5, 6 to 11, 2, then 0 and 1 last.
        TEAR_PROOF_WRITE_ORDER.addAll(Arrays.asList(USE_RECORDS));
        TEAR_PROOF_WRITE_ORDER.addAll(Arrays.asList(SV_RECORDS));
        TEAR_PROOF_WRITE_ORDER.addAll(Arrays.asList(PRODUCT_RECORDS));
        TEAR_PROOF_WRITE_ORDER.addAll(Arrays.asList(ISSUE_RECORDS));
        TEAR_PROOF_WRITE_ORDER.addAll(Arrays.asList(SUMMARY_RECORDS));
    }

    /**
     * Get a copy of the tear proof write order.
     *
     * @return list of index.
     */
    public static List<Integer> getTearProofWriteOrder() {
        // A copy, so callers cannot change the shared static order.
        List<Integer> result = new ArrayList<>(TEAR_PROOF_WRITE_ORDER);
        return result;
    }

    public static List<Integer> getSummaryRecords() {
        List<Integer> result = new ArrayList<>();
        result.addAll(Arrays.asList(SUMMARY_RECORDS));
        return result;
    }

}
