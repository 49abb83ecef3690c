/*
 * Computes 16-bit CRCs byte by byte from a 256-entry table built once when the class loads. The
 * two named entry points differ only in the starting register value.
 */
package com.miravex.devicecommons;

public class CRC16Helper {
    private static final int CCITT_FALSE_CRC_INITIAL_VALUE = 0xFFFF;
    private static final int DESFIRE_CRC_INITIAL_VALUE = 0x6363;
    private static final int CRC_TABLE_LENGTH = 256;
    private static final int[] crc16LookupTable = new int[CRC_TABLE_LENGTH];

    static {
        // Generate the lookup table
        for (int i = 0; i < crc16LookupTable.length; ++i) {
            // Folds the low nibble of i into its high nibble and keeps 8 bits; for i = 1 this
            // gives x = 0x11, and the entry becomes 0x1189.
            int x = Byte.toUnsignedInt((byte) ((i ^ ((i << 4) & 0xF0))));

            crc16LookupTable[i] = ((x >>> 4) ^ (((x << 8) ^ (x << 3)) & 0xFFFF)) & 0xFFFF;
        }
    }

    private CRC16Helper() {

    }

    // Version using lookup table
    public static int calculateCRC16(byte[] buffer, int crcInitialValue) {
        // An empty buffer returns the initial value unchanged, so the DESFire variant gives 0x6363
        // for no data.
        int crc = crcInitialValue;

        for (int i = 0; i < buffer.length; ++i) {
            // The byte cast keeps only the low 8 bits of crc XOR data, so the index stays in
            // 0..255 whatever the sign of buffer[i].
            int tableIndex = Byte.toUnsignedInt((byte) (crc ^ buffer[i]));

            crc = ((crc >>> 8) ^ crc16LookupTable[tableIndex]) & 0xFFFF;
        }

        return crc & 0xFFFF;
    }

    public static int calculateCRC16Desfire(byte[] buffer) {
        return calculateCRC16(buffer, DESFIRE_CRC_INITIAL_VALUE);
    }

    public static int calculateCRC16CCITTFalse(byte[] buffer) {
        return calculateCRC16(buffer, CCITT_FALSE_CRC_INITIAL_VALUE);
    }
}
