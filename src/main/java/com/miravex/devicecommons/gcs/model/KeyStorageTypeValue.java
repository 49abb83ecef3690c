/*
 * Storage kinds with fixed numeric ids, and a lookup from an id back to its constant.
 */
package com.miravex.devicecommons.gcs.model;

public enum KeyStorageTypeValue {
    AV2_SAM(1),
    HSM(2),
    LOCAL(3),
    UNKNOWN(-1);
    private int id;

    KeyStorageTypeValue(int id) {
        this.id = id;
    }

    /**
     * Any id without a match, such as 0 or 7, returns UNKNOWN, as does -1.
     */
    public static KeyStorageTypeValue fromId(int id) {
        KeyStorageTypeValue tmp = KeyStorageTypeValue.UNKNOWN;

        for (KeyStorageTypeValue val : KeyStorageTypeValue.values()) {
            if (val.id == id) {
                tmp = val;
            }
        }

        return tmp;
    }

    public int getId(){
        return this.id;
    }

}
