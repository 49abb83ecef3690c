/*
 * Exercises the card simulators directly. A MIFARE Classic reader needs a sector authenticated
 * before its blocks can be used; a DESFire reader runs a challenge-response authentication and
 * checks MACs on file data. A limited-use card has a UID that depends on its region, and an HCE
 * card is addressed with ISO 7816 APDUs. The first three readers also accept a MockCardTear, which
 * interrupts a later operation partway so the test can check what the card holds afterwards.
 */
package com.miravex.vpos.trm.mock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.miravex.devicecommons.card.DesfireResponseCode;
import com.miravex.devicecommons.nis.enums.Region;
import com.miravex.vpos.cardapplication.CardApplication;
import com.miravex.vpos.trm.Iso7816CommandFactory;

import java.io.IOException;
import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;

import standin.vpos.DesfireTerminal;

/**
 * The card simulators answer reads, writes, DESFire authentication and tears.
 */
public class MockReadersTest {

    /**
     * Six 0xFF bytes, written as -1; this key opens sector 2 of the MIFARE mock.
     */
    private static final byte[] DEFAULT_KEY = { -1, -1, -1, -1, -1, -1 };
    /**
     * 24-byte key that the DESFire mock accepts below; a key of 24 0x44 bytes fails.
     */
    private static final byte[] RIS_READ_KEY = filled(24, 0x33);

    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    @Test
    public void mifareClassicNeedsItsSectorAuthenticatedAndTears() throws Exception {
        MockRTACardReader card = new MockRTACardReader();
        card.select("0");
        // Reading without authentication returns null rather than throwing.
        assertNull("not authenticated", card.read(8, 1));
        assertTrue(card.authenticateA(2, DEFAULT_KEY));
        assertEquals("01000000000000000000000000007F28", DatatypeConverter.printHexBinary(card.read(8, 1)));
        // Block 12 belongs to the next sector, so authenticating sector 2 (blocks 8 to 11) does
        // not open it.
        assertNull("another sector", card.read(12, 1));

        byte[] record = filled(16, 0x5A);
        assertTrue(card.write(9, record));
        assertArrayEquals(record, card.read(9, 1));

        byte[] before = card.read(10, 1);
        // The tear is set for block 10 with 5, and the write then stops after 5 bytes.
        card.addCardTear(new MockCardTear(true, 10, 5));
        assertFalse(card.write(10, filled(16, 0x11)));
        // After the tear the card needs a fresh select and authentication before it answers again.
        assertNull("a tear deselects the card", card.read(10, 1));
        card.select("0");
        card.authenticateA(2, DEFAULT_KEY);
        // The first 5 bytes hold the new value and bytes 5 to 15 keep their old contents.
        assertArrayEquals("only 5 bytes reached the card", ArrayUtils.addAll(filled(5, 0x11), Arrays.copyOfRange(before, 5, 16)),
                card.read(10, 1));
    }

    @Test
    public void desfireAuthenticatesReadsAndWritesWithMacs() throws Exception {
        MockRISCardReader card = new MockRISCardReader();
        // Terminal side of the exchange, holding the read key and a fixed 8-byte random value.
        DesfireTerminal terminal = new DesfireTerminal(RIS_READ_KEY, DatatypeConverter.parseHexBinary("0011223344556677"));

        assertArrayEquals(DesfireResponseCode.SUCCESS.getValue(), card.sendCommandToDesfireEV1((byte) 0x5A, new byte[] { 0, 0, 1 }));
        // The reply is an 8-byte challenge followed by the additional-frames status in bytes 8 and
        // 9.
        byte[] challenge = card.sendCommandToDesfireEV1((byte) 0x0A, new byte[] { 1 });
        assertArrayEquals(DesfireResponseCode.ADDITIONAL_FRAMES.getValue(), Arrays.copyOfRange(challenge, 8, 10));
        // The first 8 bytes of the card's reply are checked by the terminal to confirm the card
        // holds the same key.
        byte[] proof = card.sendCommandToDesfireEV1((byte) 0xAF, terminal.answer(Arrays.copyOf(challenge, 8)));
        assertTrue(terminal.cardProved(Arrays.copyOf(proof, 8)));

        // Reads file 02 at offset 0 with a length of 0x20, both little-endian; the reply is 32
        // data bytes, a 4-byte MAC and a 2-byte status.
        byte[] read = card.sendCommandToDesfireEV1((byte) 0xBD, DatatypeConverter.parseHexBinary("02000000200000"));
        assertEquals(32 + 4 + 2, read.length);
        byte[] tPurse = Arrays.copyOf(read, 32);
        assertEquals("01000007D0", DatatypeConverter.printHexBinary(Arrays.copyOf(tPurse, 5)));
        // The MAC is the TDES MAC of the 32 data bytes under the session key from authentication.
        assertArrayEquals(CardApplication.calculateTDESMAC(tPurse, terminal.sessionKey()), Arrays.copyOfRange(read, 32, 36));

        byte[] record = filled(16, 0x42);
        // Write header: file 02, offset 0x10 and length 0x10, both little-endian.
        byte[] header = DatatypeConverter.parseHexBinary("02100000100000");
        byte[] wrongMac = ArrayUtils.addAll(ArrayUtils.addAll(header, record), new byte[4]);
        // A zeroed MAC is refused with PARAM_ERROR.
        assertArrayEquals(DesfireResponseCode.PARAM_ERROR.getValue(), card.sendCommandToDesfireEV1((byte) 0x3D, wrongMac));
        byte[] write = ArrayUtils.addAll(ArrayUtils.addAll(header, record), CardApplication.calculateTDESMAC(record, terminal.sessionKey()));
        assertArrayEquals(DesfireResponseCode.SUCCESS.getValue(), card.sendCommandToDesfireEV1((byte) 0x3D, write));
        // Only the write with the matching MAC is stored, at the end of the card image.
        assertTrue(card.getCSCBytes().endsWith(DatatypeConverter.printHexBinary(record)));

        card.addCardTear(new MockCardTear(false, 51, 0));
        // With this tear in place, the next read of the 16 bytes just written throws IOException
        // instead of returning a status.
        assertThrows(IOException.class, () -> card.sendCommandToDesfireEV1((byte) 0xBD, DatatypeConverter.parseHexBinary("02100000100000")));
    }

    @Test
    public void desfireRefusesAWrongKeyAndUnauthenticatedReads() throws Exception {
        MockRISCardReader card = new MockRISCardReader();
        // On a fresh card, a read sent before any authentication ends in NullPointerException.
        assertThrows(NullPointerException.class,
                () -> card.sendCommandToDesfireEV1((byte) 0xBD, DatatypeConverter.parseHexBinary("02000000100000")));

        DesfireTerminal wrongKey = new DesfireTerminal(filled(24, 0x44), new byte[8]);
        byte[] challenge = card.sendCommandToDesfireEV1((byte) 0x0A, new byte[] { 1 });
        byte[] proof = card.sendCommandToDesfireEV1((byte) 0xAF, wrongKey.answer(Arrays.copyOf(challenge, 8)));
        // With the wrong key the exchange still runs, but the card's proof does not verify.
        assertFalse(wrongKey.cardProved(Arrays.copyOf(proof, 8)));

        MockRISCardReader blank = new MockRISCardReader();
        blank.initFactoryCard();
        // The factory image is 832 bytes, and its hex string has two characters per byte.
        assertEquals(832 * 2, blank.getCSCBytes().length());
    }

    @Test
    public void limitedUseCardHoldsItsUidAndTears() throws Exception {
        MockLUCardReader card = new MockLUCardReader(Region.MPLS);
        card.select("");
        // Page 0 begins with the first three UID bytes.
        assertEquals("04D2C2", DatatypeConverter.printHexBinary(card.read(0, 1)).substring(0, 6));
        assertEquals("04D2C2E2813580", DatatypeConverter.printHexBinary(card.getUID()));
        assertTrue(card.write(4, filled(8, 0x07)));
        // Pages hold 4 bytes, so the 8 bytes written at page 4 fill pages 4 and 5.
        assertArrayEquals(filled(8, 0x07), card.read(4, 2));
        card.addCardTear(new MockCardTear(false, 5, 2));
        // A three-page read stops at the torn page 5 after 2 of its bytes: 4 + 2 = 6.
        assertArrayEquals("the torn page gives 2 bytes", filled(6, 0x07), card.read(4, 3));
        // After the tear, any read gives a single 0 byte.
        assertArrayEquals("then the card is gone", new byte[] { 0 }, card.read(4, 1));
        // Each region has its own UID.
        assertEquals("04D2B709F70280", DatatypeConverter.printHexBinary(new MockLUCardReader(Region.LA).getUID()));
    }

    @Test
    public void hceCardSelectsAuthenticatesAndReads() {
        MockRTAHCECardReader card = new MockRTAHCECardReader("F213800001");
        byte[] select = card.sendIso7816CommandApdu(Iso7816CommandFactory.createSelectCommand(DatatypeConverter.parseHexBinary("F213800001")));
        // A leading 0 byte marks success in the HCE replies.
        assertEquals(0, select[0]);
        byte[] readBeforeAuth = card.sendIso7816CommandApdu(Iso7816CommandFactory.createReadCommand((short) 16, (byte) 16));
        // A read before mutual authentication is answered with status 1.
        assertEquals(1, readBeforeAuth[0]);
        assertEquals(0, card.sendIso7816CommandApdu(Iso7816CommandFactory.createMutualAuthCommand(new byte[48]))[0]);
        byte[] read = card.sendIso7816CommandApdu(Iso7816CommandFactory.createReadCommand((short) 16, (byte) 16));
        // After authentication the read returns status 00, then data whose first bytes match the
        // DESFire purse above.
        assertEquals("00" + "01000007D0", DatatypeConverter.printHexBinary(Arrays.copyOf(read, 6)));
    }
}
