/*
 * Defines the application type codes, each carrying an integer id: values 0x01 to 0x0D are the
 * file kinds, and values from 0x8000 up are the internal types. buildMap turns the constants into
 * an id-to-constant table for reverse lookup.
 */
package com.miravex.vpos.cardapplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Cubic VPOS application type.
 */
public enum APPTYPE_ID_TYPE {
    /* application parameter file */
    TRANSPARENT_FILE                        (0x01),
    LINEAR_FIXED_FILE                       (0x02),
    LINEAR_FIXED_NON_ERASABLE_FILE          (0x03),
    LINEAR_VARIABLE_FILE                    (0x04),
    CYCLIC_FILE                             (0x05),
    CYCLIC_NON_ERASABLE_FILE                (0x06),
    PURSE_FILE                              (0x07),
    COMPUTE_FILE                            (0x08),
    MASTER_FILE                             (0x09),
    DEDICATED_FILE                          (0x0A),
    OBJECT_FILE                             (0x0B),
    /* PPDE file */
    PPDE_FILE                               (0x0C),
    MCC_FILE                                (0x0D),
    /* Internal fake APPTYPE */
    APPTYPE_ID_IS_A_DIR                     (0x8000),
    AID_TYPE                                (0x8001),
    PATH_TYPE                               (0x8002),
    DF_TYPE                                 (0x8003),
    MSD_TYPE                                (0x8004),
    MCCTRANSIT_TYPE                         (0x8005),
    LOOP_BACK_TEST_FILE                     (0x8006);

    /**
     * Numeric code of the constant; getId returns it and buildMap uses it as the map key.
     */
    private int id;

    APPTYPE_ID_TYPE(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Utility method to convert enum to @Map which can then be used for lookup using the id
     */
    public static Map<Integer, APPTYPE_ID_TYPE> buildMap() {
        // A new HashMap is built on every call, so callers that look ids up often should keep the
        // result rather than rebuild it.
        Map<Integer, APPTYPE_ID_TYPE> map = new HashMap<Integer, APPTYPE_ID_TYPE>();
        for (APPTYPE_ID_TYPE type: APPTYPE_ID_TYPE.values()) {
            // A second constant with the same id would replace the first here. All ids listed
            // above are distinct, so the map holds one entry per constant.
            map.put(type.getId(), type);
        }
        return map;
    }
}
