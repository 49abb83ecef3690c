package com.miravex.vpos.cardapplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Cubic VPOS application chip type.
 */

public enum CSCTYPE_ID {
    /**
     * Ids run from 0 to 13 with no gaps.
     */
    CSCTYPE_OTIT1        (0),
    CSCTYPE_SCS21        (1),
    CSCTYPE_ICAOACSC     (2),
    CSCTYPE_ICAOBCSC     (3),
    CSCTYPE_EFCITY       (4),
    CSCTYPE_DESFR        (5),
    CSCTYPE_MCCTRANSA    (6),
    CSCTYPE_MCCTRANSB    (7),
    CSCTYPE_MICROPSA     (8),
    CSCTYPE_MICROPSB     (9),
    CSCTYPE_VSMCAMSDA    (10),
    CSCTYPE_VSMCBMSDA    (11),
    CSCTYPE_DESFR_EV1    (12),
    CSCTYPE_DESFR_EV1_IOS_RTA    (13);

    private int id;

    CSCTYPE_ID(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Utility method to convert enum to @Map which can then be used for lookup using the id
     */
    public static Map<Integer, CSCTYPE_ID> buildMap() {
        // A repeated id would make put overwrite the earlier entry. Each call builds a fresh map
        // that callers may change.
        Map<Integer, CSCTYPE_ID> map = new HashMap<Integer, CSCTYPE_ID>();
        for (CSCTYPE_ID type: CSCTYPE_ID.values()) {
            map.put(type.getId(), type);
        }
        return map;
    }
}
