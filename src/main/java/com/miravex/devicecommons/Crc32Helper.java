/*
 * Computes a 32-bit CRC over a byte array with a reflected 256-entry table built at class load.
 * The register starts at all ones and is returned without a final inversion, so an empty array
 * yields 0xFFFFFFFF.
 */
package com.miravex.devicecommons;

public class Crc32Helper {
    private static final int CRC_TABLE_LENGTH = 256;
    private static final long DESFIRE_CRC_INITIAL_VALUE = 0xFFFFFFFFL;
    private static final long CRC32_POLYNOMIAL = 0x04c11db7L;
    private static final long[] CRC_32_TABLE = new long[CRC_TABLE_LENGTH];

    static {
        for(int byteChar=0; byteChar<= 0xFF; byteChar++) {
            // Each entry starts as the bit-reversed byte in the top 8 of 32 bits. It is then
            // shifted left eight times, with the polynomial XORed in whenever bit 31 is set, and
            // finally bit-reversed across 32 bits.
            CRC_32_TABLE[byteChar] = crc32Reflect(byteChar, 8) << 24;
            for(int bitChar=0; bitChar<8; bitChar++) {
                CRC_32_TABLE[byteChar] = ((CRC_32_TABLE[byteChar] & 0x80000000L) != 0) ? ((int)CRC_32_TABLE[byteChar] << 1) ^ CRC32_POLYNOMIAL : (int)CRC_32_TABLE[byteChar] << 1;
            }
            CRC_32_TABLE[byteChar] = crc32Reflect(CRC_32_TABLE[byteChar], 32);
        }
    }

    private Crc32Helper() {

    }

    public static long calculateCrc32(byte[] msg) {
        long crc32 = DESFIRE_CRC_INITIAL_VALUE;

        for (int i = 0; i < msg.length; ++i) {
            // & binds tighter than ^, so this is the low byte of the register XOR the unsigned
            // data byte.
            int byteChar = (int) (crc32 & 0xff ^ (msg[i] & 0xff));
            crc32 = (crc32 >> 8) ^ CRC_32_TABLE[byteChar];
        }

        return crc32;
    }

    /**
     * Reverses the low ch bits of ref; for example crc32Reflect(1, 8) returns 0x80. Bits above ch
     * are ignored, which also drops the sign extension left by the int casts in the table loop.
     */
    private static long crc32Reflect(long ref, long ch) {
        long value = 0L;

        for(long i=1L; i<(ch+1); i++) {
            if((ref & 1) != 0) {
                value |= 1L << (ch - i);
            }
            ref >>= 1;
        }

        return value;
    }
}
