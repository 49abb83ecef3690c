/*
 * Checks how a SAK is derived from an ATR, either from its card-name bytes or from its length
 * alone. Also checks how region, UID and SAK together choose a media type class and the hardware
 * serial strings.
 */
package com.miravex.devicecommons.card.mediatype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miravex.devicecommons.nis.enums.Region;

import javax.xml.bind.DatatypeConverter;

import org.junit.Test;

/**
 * The media type from the SAK and the ATR.
 */
public class MediaTypeTest {

    /**
     * Only bytes 13 and 14 are set, from the first two bytes of the hex name. The other 18 stay
     * zero, so the name alone decides the SAK.
     */
    private static byte[] atr(String cardName) {
        byte[] atr = new byte[20];
        byte[] name = DatatypeConverter.parseHexBinary(cardName);
        atr[13] = name[0];
        atr[14] = name[1];
        return atr;
    }

    @Test
    public void sakComesFromTheAtr() {
        // Names 0001, 0002 and 003A map to three SAKs; 0009 has no mapping and yields -1.
        assertEquals(Sak.MIFARE_CLASSIC.getSakValue(), CscMediaType.getSAK(atr("0001")));
        assertEquals(Sak.MIFARE_CLASSIC_4K.getSakValue(), CscMediaType.getSAK(atr("0002")));
        assertEquals(Sak.MIFARE_ULTRALIGHT.getSakValue(), CscMediaType.getSAK(atr("003A")));
        assertEquals(-1, CscMediaType.getSAK(atr("0009")));
        // ATRs of 12 and 6 bytes are too short to have bytes 13 and 14, and are classified by
        // their length alone; null gives the UNKNOWN value.
        assertEquals(Sak.MIFARE_PLUS.getSakValue(), CscMediaType.getSAK(new byte[12]));
        assertEquals(Sak.DESFIRE.getSakValue(), CscMediaType.getSAK(new byte[6]));
        assertEquals(Sak.UNKNOWN.getSakValue(), CscMediaType.getSAK(null));

        assertEquals("shared SAKs read as DESFire", Sak.DESFIRE, Sak.fromByte((byte) 0x20));
        // The SAK is given as a hex string; "99" is well-formed hex but not a known SAK.
        assertTrue(CscMediaType.isValidSak("08"));
        assertFalse(CscMediaType.isValidSak("99"));
        assertFalse(CscMediaType.isValidSak("xyz"));
    }

    @Test
    public void mediaTypeFollowsRegionUidAndSak() {
        // A 14-digit (7-byte) UID with the classic SAK selects the 7-byte-UID class, and an
        // 8-digit UID selects the plain class.
        assertTrue(CscMediaType.getCscMediaType(Region.LA, "04D2B709F70280", Sak.MIFARE_CLASSIC) instanceof MifareClassic7Buid);
        assertTrue(CscMediaType.getCscMediaType(Region.LA, "01020304", Sak.MIFARE_CLASSIC) instanceof MifareClassic);
        // The same UID and SAK give a type under MPLS but null under LA, so the region takes part
        // in the choice.
        assertTrue(CscMediaType.getCscMediaType(Region.MPLS, "04D2C2E2813580", Sak.DESFIRE) instanceof DesFireD40);
        assertNull(CscMediaType.getCscMediaType(Region.LA, "04D2C2E2813580", Sak.DESFIRE));
        // Where no type is found, the serial comes back as an empty string rather than null.
        assertEquals("", CscMediaType.getHwSnAsHex(Region.LA, "0102", Sak.DESFIRE));

        // UID 01020304 read in reverse byte order is 0x04030201 = 67305985, which is expected at
        // the end of characters 4 to 14 of the 16-character result.
        String printed = CscMediaType.getPrintedHwSn(Region.LA, "01020304", Sak.MIFARE_CLASSIC);
        assertEquals(16, printed.length());
        assertTrue("the UID is printed reversed", printed.substring(4, 15).endsWith(String.valueOf(0x04030201L)));
        // The hex check accepts mixed case; 7 digits fail the required length of 8.
        assertTrue(CscMediaType.validUid("0a0B0c0D", 8));
        assertFalse(CscMediaType.validUid("0a0B0c0", 8));
        assertEquals(CscType.fromString(CscType.MIFARE_CLASSIC.toString()), CscType.MIFARE_CLASSIC);
    }
}
