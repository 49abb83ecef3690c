/*
 * Numbers the DESFire file types 0 through 4, from standard data file up to cyclic record with
 * backup; getValue returns the number.
 */
package com.miravex.vpos.cardapplication;

public enum DesFireFileType {
    STANDARD_DATA_FILE(0), BACKUP_DATA_FILE(1), VALUE_FILE_WITH_BACKUP(2), LINEAR_RECORD_WITH_BACKUP(
            3), CYCLIC_RECORD_WITH_BACKUP(4);

    DesFireFileType(int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }

    private int value;
}
