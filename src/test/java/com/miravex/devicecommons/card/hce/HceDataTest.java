/*
 * Checks that a header-prefixed HCE stream splits into its encrypted part and its MAC coverage,
 * packs back byte for byte, and accepts decrypted data whose OST fields and card data can then be
 * read. Inputs that are null, too short, too large in a part or inconsistent with the header's
 * size are refused with HCEProcessingException.
 */
package com.miravex.devicecommons.card.hce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;

/**
 * HCE data packs and unpacks.
 */
public class HceDataTest {

    /**
     * Every byte is the low 8 bits of value, so each stream section is marked and slices can be
     * recognised in the assertions.
     */
    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    @Test
    public void streamUnpacksDecryptsAndPacksAgain() {
        // The size argument 96 + 32 = 128 equals the stream built below: a 16-byte header, 16
        // bytes of 0x11, 48 of 0x22, 32 of 0x33 and a 16-byte 0x44 tail.
        HCEHeader header = new HCEHeader((byte) 1, (byte) HCECardFormat.RIS.getValue(), 0x0102, 96 + 32);
        byte[] stream = ArrayUtils.addAll(header.toByteArr(), filled(16, 0x11));
        stream = ArrayUtils.addAll(stream, filled(48, 0x22));
        stream = ArrayUtils.addAll(stream, filled(32, 0x33));
        stream = ArrayUtils.addAll(stream, filled(16, 0x44));

        HCEData data = HCEData.fromByteArr(stream, false);

        assertEquals(0x0102, data.getHceHeader().getRegionId());
        assertEquals(HCECardFormat.RIS, data.getHceHeader().getCardFormat());
        assertTrue(data.isOstEncrypted());
        // The encrypted part is 80 bytes: the 48-byte block followed by the 32-byte block,
        // skipping the header and the 0x11 bytes.
        assertArrayEquals(ArrayUtils.addAll(filled(48, 0x22), filled(32, 0x33)), data.getEncryptedData());
        // 112 is the 128-byte stream minus its 16-byte 0x44 tail.
        assertArrayEquals("the MAC covers all but itself", Arrays.copyOf(stream, 112), data.getMacData());
        assertArrayEquals(stream, data.toByteArr(true));
        // No decrypted data has been set yet, so the OST fields can't be read.
        assertThrows(HCEProcessingException.class, data::getCardSerialNumber);

        byte[] csn = filled(8, 0x05);
        byte[] wallet = filled(16, 0x06);
        OST ost = OST.createOSTWithFields(csn, wallet, 0x5F5E1000L);
        // The decrypted data mirrors the encrypted layout: a 48-byte OST, as the 47-byte refusal
        // below implies, then 32 bytes of card data.
        data.setDecryptedData(ArrayUtils.addAll(ost.toByteArr(), filled(32, 0x77)));
        assertArrayEquals(csn, data.getCardSerialNumber());
        assertArrayEquals(wallet, data.getWalletId());
        assertEquals(0x5F5E1000L, data.getOstExpiry());
        assertArrayEquals(filled(32, 0x77), data.getCardData());
        // A 10-byte buffer can't hold the OST, so it is refused.
        assertThrows(HCEProcessingException.class, () -> data.setDecryptedData(new byte[10]));
    }

    @Test
    public void malformedPartsAreRefused() {
        assertThrows(HCEProcessingException.class, () -> HCEData.fromByteArr(null, false));
        assertThrows(HCEProcessingException.class, () -> HCEData.fromByteArr(new byte[40], false));
        // The header announces 200 bytes, but the stream is 16 + 112 = 128 bytes long.
        byte[] sizeMismatch = ArrayUtils.addAll(new HCEHeader((byte) 1, (byte) 0, 1, 200).toByteArr(), new byte[112]);
        assertThrows(HCEProcessingException.class, () -> HCEData.fromByteArr(sizeMismatch, false));
        assertThrows(HCEProcessingException.class, () -> HCEHeader.fromByteArr(new byte[15]));
        assertThrows(HCEProcessingException.class, () -> OST.fromByteArr(new byte[47]));
        assertThrows(HCEProcessingException.class, () -> OST.createOSTWithFields(new byte[7], new byte[16], 0));
        // 192 card bytes plus the same 96 fixed bytes as above (128 - 32) give 288.
        assertEquals(288, HCEData.getStreamDataSize(192));
    }
}
