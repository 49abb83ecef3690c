/*
 * Pins down the byte-order conversions, hex parsing and formatting, and CRC helpers against fixed
 * expected results. Each assertion gives an input and the exact value the helper must return, so
 * any change to endianness, padding, case or seeding shows up here.
 */
package com.miravex.devicecommons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.miravex.devicecommons.card.CardDataUtils;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.junit.Test;

/**
 * Bytes, hex and CRCs.
 */
public class BytesAndCrcTest {

    /**
     * "123456789" is the usual CRC check input, so each expected value below is that algorithm's
     * check value.
     */
    private static final byte[] CHECK = "123456789".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void bytesConvertInBothOrders() {
        // The flag true reads big-endian, so 12 34 gives 0x1234; false swaps the bytes to 0x3412.
        assertEquals(0x1234, ByteUtils.bytesToShort(new byte[] { 0x12, 0x34 }, true));
        assertEquals(0x3412, ByteUtils.bytesToShort(new byte[] { 0x12, 0x34 }, false));
        assertArrayEquals(new byte[] { 0x12, 0x34 }, ByteUtils.shortToBytes((short) 0x1234, true));
        assertEquals(0x01020304, ByteUtils.bytesToInt(new byte[] { 1, 2, 3, 4 }));
        // The first 4 bytes are read least significant first: 1,2,3,4 becomes 0x04030201.
        assertEquals(0x04030201, ByteUtils.leBytesToInt(new byte[] { 1, 2, 3, 4 }, 4));
        // Only the low 2 bytes of 0x010203 are kept, most significant first, so the 01 is dropped.
        assertArrayEquals(new byte[] { 0x02, 0x03 }, ByteUtils.longToBytes(0x010203, 2));
        assertArrayEquals(new byte[] { 0x03, 0x02, 0x01 }, ByteUtils.longToLeBytes(0x010203, 3));
        // Four 0xFF bytes come back as 4294967295, not -1, so the four bytes are read unsigned.
        assertEquals(0xFFFFFFFFL, ByteUtils.bytesToLong(new byte[] { -1, -1, -1, -1 }));
        // A length of 10 from offset 2 runs past the 4-byte array, so only bytes 3 and 4 are read,
        // giving 0x0304.
        assertEquals("the range is clamped to the array", 0x0304, ByteUtils.parseLong(new byte[] { 1, 2, 3, 4 }, 2, 10));
        // A 3-byte array for a short yields 0 here rather than throwing.
        assertEquals(0, ByteUtils.bytesToShort(new byte[3], true));
    }

    @Test
    public void hexReadsAndWrites() {
        // The space is skipped and the lower-case digits are accepted.
        assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF }, HexUtils.hexString2Bytes("0A ff"));
        assertEquals("0A FF", HexUtils.bytes2HexString(new byte[] { 0x0A, (byte) 0xFF }, true));
        // 0x1FF becomes "01ff": lower case, with a leading zero to fill the first byte.
        assertEquals("01ff", HexUtils.int2Hex(0x1FF));
        // Whole byte pairs are reversed, not single characters: A1 B2 C3 becomes C3 B2 A1.
        assertEquals("C3B2A1", HexUtils.reverseOrder("A1B2C3"));
        assertNull(HexUtils.hexString2Bytes(null));
        assertThrows(RuntimeException.class, () -> HexUtils.hexString2Bytes("ABC"));
        assertThrows(RuntimeException.class, () -> HexUtils.hexString2Bytes("zz"));
        // Unlike isValidCscHexData below, odd length passes here; only a non-hex character such as
        // the space fails.
        assertTrue(HexUtils.isValidHexString("abc"));
        assertFalse(HexUtils.isValidHexString("ab c"));

        assertTrue(CardDataUtils.isValidCscHexData("0aFF"));
        assertFalse("odd length", CardDataUtils.isValidCscHexData("0aF"));
        assertFalse(CardDataUtils.isValidCscHexData("0g"));
        assertFalse(CardDataUtils.isValidCscHexData(null));
    }

    @Test
    public void crcsMatchTheirCheckValues() {
        // the reflected CRC-16/0x1021 without a final XOR, seeded 0xFFFF and, for DESFire, 0x6363
        assertEquals(0x6F91, CRC16Helper.calculateCRC16CCITTFalse(CHECK));
        // The DESFire seed alone changes the result for the same input.
        assertEquals(0xBF05, CRC16Helper.calculateCRC16Desfire(CHECK));
        // the DESFire CRC-32: the standard CRC-32 without its final XOR
        CRC32 crc32 = new CRC32();
        crc32.update(CHECK);
        // Inverting java.util.zip's result and masking to 32 bits undoes its final XOR, which
        // gives the expected DESFire value.
        assertEquals(~crc32.getValue() & 0xFFFFFFFFL, Crc32Helper.calculateCrc32(CHECK));
    }
}
