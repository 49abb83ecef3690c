/*
 * Maps the numeric codes 0 to 9 and 255 to named history types, with lookups from an int or a
 * numeric string. Every lookup that finds no match logs an error and falls back to
 * CSC_VAL_HISTORY_TYPE_OTHER (255) instead of returning null.
 */
package com.miravex.vpos.rest.csc;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum  CE_CSC_VAL_HISTORY_TYPE {
    CSC_VAL_HISTORY_TYPE_USE_XFER_PASS(0),
    CSC_VAL_HISTORY_TYPE_USE_XFER_SV(1),
    CSC_VAL_HISTORY_TYPE_USE_FIRST_PASS(2),
    CSC_VAL_HISTORY_TYPE_USE_FIRST_SV(3),
    CSC_VAL_HISTORY_TYPE_LOAD_PASS(4),
    CSC_VAL_HISTORY_TYPE_LOAD_SV(5),
    CSC_VAL_HISTORY_TYPE_UNLD_PASS(6),
    CSC_VAL_HISTORY_TYPE_UNLD_SV(7),
    CSC_VAL_HISTORY_TYPE_VOID_USE(8),
    CSC_VAL_HISTORY_TYPE_BIKE_LOCKER(9),
    CSC_VAL_HISTORY_TYPE_OTHER(255);

    private static final Logger LOGGER = LoggerFactory.getLogger(CE_CSC_VAL_HISTORY_TYPE.class);

    /**
     * Numeric code matched by fromValue; codes 10 to 254 have no constant.
     */
    private int value;

    CE_CSC_VAL_HISTORY_TYPE(final int v) {
        this.value = v;
    }

    public int getValue() {
        return value;
    }

    /**
     * Only strings of plain digits are parsed: "4" gives LOAD_PASS, while "-1", "abc" or null fail
     * isNumeric and return OTHER.
     */
    public static CE_CSC_VAL_HISTORY_TYPE fromStringValue(final String str) {
        CE_CSC_VAL_HISTORY_TYPE rv = null;
        if (StringUtils.isNumeric(str)) {
            rv = CE_CSC_VAL_HISTORY_TYPE.fromValue(Integer.parseInt(str));
        } else {
            LOGGER.error("cannot convert string '{}' to CSC_VAL_HISTORY_TYPE_OTHER, returning {}({})",
                    str,
                    CE_CSC_VAL_HISTORY_TYPE.CSC_VAL_HISTORY_TYPE_OTHER.name(),
                    CE_CSC_VAL_HISTORY_TYPE.CSC_VAL_HISTORY_TYPE_OTHER.getValue());
            return CE_CSC_VAL_HISTORY_TYPE.CSC_VAL_HISTORY_TYPE_OTHER;
        }
        return rv;
    }

    /**
     * Linear scan over the constants, e.g. 9 gives BIKE_LOCKER and 255 gives OTHER directly, while
     * 10 matches nothing, so an error is logged and OTHER returned.
     */
    public static CE_CSC_VAL_HISTORY_TYPE fromValue(final int i) {
        for (CE_CSC_VAL_HISTORY_TYPE enumVal : CE_CSC_VAL_HISTORY_TYPE.values()) {
            if (enumVal.getValue() == i) {
                return enumVal;
            }
        }
        LOGGER.error("cannot convert int '{}' to CSC_VAL_HISTORY_TYPE_OTHER, returning {}({})",
                i,
                CE_CSC_VAL_HISTORY_TYPE.CSC_VAL_HISTORY_TYPE_OTHER.name(),
                CE_CSC_VAL_HISTORY_TYPE.CSC_VAL_HISTORY_TYPE_OTHER.getValue());
        return CE_CSC_VAL_HISTORY_TYPE.CSC_VAL_HISTORY_TYPE_OTHER;
    }

}
