/*
 * Builds RTA, RIS, LU, OTT and Clipper card images from hex strings, test resources and filled
 * byte arrays. It checks that each image gives its bytes back, that its validators accept or
 * reject data, and, for RTA and LU, the data converted for the CSC DP client. For LU it also
 * checks where the DAC is written in each of its two layouts.
 */
package com.miravex.devicecommons.card.format;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.miravex.devicecommons.card.CardDataUtils;
import com.miravex.devicecommons.card.format.clipper.ClipperCardImage;
import com.miravex.devicecommons.card.format.lu.LUCardImage;
import com.miravex.devicecommons.card.format.lu.LUDataFormat;
import com.miravex.devicecommons.card.format.ott.OttCardDataStatic;
import com.miravex.devicecommons.card.format.ott.OttCardImage;
import com.miravex.devicecommons.card.format.ris.RISDataFormat;
import com.miravex.devicecommons.card.format.rta.RTACardImage;
import com.miravex.devicecommons.exception.ProcessingException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

import org.junit.Test;

/**
 * Each card data format parses, validates and rebuilds its data.
 */
public class CardDataFormatsTest {

    /**
     * Reads a hex text resource from the test classpath, strips all whitespace including line
     * breaks, and parses the rest as bytes.
     */
    private static byte[] resource(String name) throws Exception {
        try (InputStream in = CardDataFormatsTest.class.getClassLoader().getResourceAsStream(name)) {
            return DatatypeConverter.parseHexBinary(new String(in.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("\\s", ""));
        }
    }

    @Test
    public void rtaImagesRebuildTheirRecords() {
        String record = "01000000000000000000000000007F28";
        String torn = "01000000000000000000000000000000";
        // Six 16-byte records make 96 bytes; the last one differs from the others only in its
        // final two bytes.
        String data = String.join("", record, record, record, record, record, torn);
        // The format picks the image class, and the data may be given as a hex string.
        ICardImage image = ICardImage.buildCardImage(CardDataFormat.RTA, data);
        assertTrue(image instanceof RTACardImage);
        // The card data comes back unchanged, including the failing record.
        assertEquals(data, DatatypeConverter.printHexBinary(image.getCardData()));
        String forClient = "01000000000000000000000000000100";
        // In the client form each valid record keeps its first 14 bytes and ends in 01 00, while
        // the failing record becomes all FF.
        assertEquals("valid records tell the client to skip their CRC, a failing one goes marked torn",
                String.join("", forClient, forClient, forClient, forClient, forClient, "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"),
                image.getCardDataForCSCDPClient());

        // A 50-byte array is not accepted, so the image holds no data at all.
        RTACardImage rejected = new RTACardImage(new byte[50]);
        assertEquals("not whole applications", 0, rejected.getCardData().length);
        assertEquals(CardDataFormat.RTA, CardDataFormat.fromCardApp("CardAppRTA"));
    }

    @Test
    public void risImagesValidateTheirRecordsAndCrcs() throws Exception {
        byte[] data = resource("MockRISCardData.txt");
        // isValidData accepts the same data as a hex string.
        assertTrue(RISDataFormat.isValidData(DatatypeConverter.printHexBinary(data)));
        // Cutting the data to 800 bytes makes it invalid.
        assertFalse(RISDataFormat.isValidData(Arrays.copyOf(data, 800)));
        ICardImage image = ICardImage.buildCardImage(CardDataFormat.RIS, data);
        assertArrayEquals(data, image.getCardData());
        assertTrue(RISDataFormat.isValidRecord(Arrays.copyOf(data, 16)));
    }

    @Test
    public void luDataForTheCscDpClientCarriesItsDacInEitherLayout() throws Exception {
        byte[] pass = resource("MockLUCardData_LA.txt");
        LUCardImage image = new LUCardImage();
        image.setCardData(pass);
        assertArrayEquals(pass, image.getCardData());

        // The client form is hex, so it is parsed back to compare bytes at offsets.
        byte[] forClient = DatatypeConverter.parseHexBinary(image.getCardDataForCSCDPClient());
        // close pass: fixed record 16-31 and summaries 32-47, 48-63, each with its DAC at 14
        for (int dac : new int[] { 30, 46, 62 }) {
            assertArrayEquals("DAC at " + dac, new byte[] { 'p', 'o' }, Arrays.copyOfRange(forClient, dac, dac + 2));
        }
        // The first 16 bytes, the manufacture record, are unchanged.
        assertArrayEquals("the manufacture record has none", Arrays.copyOf(pass, 16), Arrays.copyOf(forClient, 16));

        byte[] valueAndParking = pass.clone();
        // Writing 12 (3 shifted left by two) into byte 16, the fixed record's first byte, switches
        // the data to the value and parking layout.
        valueAndParking[16] = 3 << 2;
        assertTrue(LUDataFormat.isValueAndParkingFormat(valueAndParking));
        byte[] replaced = CardDataUtils.replaceDAC(valueAndParking, new byte[] { 'p', 'o' });
        // value and parking: fixed record 16-23 with its DAC at 6, summaries 24-43 and 44-63 with theirs at 14
        for (int dac : new int[] { 22, 38, 58 }) {
            assertArrayEquals("DAC at " + dac, new byte[] { 'p', 'o' }, Arrays.copyOfRange(replaced, dac, dac + 2));
        }
        // Data of 10 bytes is too short for either layout, and replaceDAC returns null.
        assertEquals(null, CardDataUtils.replaceDAC(new byte[10], new byte[] { 'p', 'o' }));
        // An image with no data gives an empty client string.
        assertEquals("", new LUCardImage().getCardDataForCSCDPClient());
        assertFalse(LUDataFormat.isFactoryCard(pass));
        // 64 zero bytes count as a factory card, while the fixture does not.
        assertTrue(LUDataFormat.isFactoryCard(new byte[64]));
    }

    @Test
    public void ottImagesHoldStaticAndDynamicData() {
        // Exactly SIZE bytes give an image with static data only, and toBytes round-trips it to an
        // equal image.
        byte[] staticOnly = new byte[OttCardDataStatic.SIZE];
        Arrays.fill(staticOnly, (byte) 0x12);
        OttCardImage image = OttCardImage.fromBytes(staticOnly);
        assertTrue(image.isStaticDataOnly());
        assertEquals(image, OttCardImage.fromBytes(image.toBytes()));

        // 140 bytes hold the static part followed by a dynamic part.
        byte[] both = new byte[140];
        Arrays.fill(both, (byte) 0x21);
        OttCardImage full = OttCardImage.fromBytes(both);
        assertFalse(full.isStaticDataOnly());
        assertEquals(140, full.getCardData().length);
        assertEquals(full, OttCardImage.fromBytes(full.getCardData()));
        both[0] = 2;
        // Setting the first byte of each part to 2 makes the image's file format valid.
        both[OttCardDataStatic.SIZE] = 2;
        assertTrue(OttCardImage.fromBytes(both).isFileFormatValid());
        both[OttCardDataStatic.SIZE] = 9;
        assertFalse("the dynamic data's own format counts", OttCardImage.fromBytes(both).isFileFormatValid());
        // A 61-byte array and null are both refused with ProcessingException.
        assertThrows(ProcessingException.class, () -> OttCardImage.fromBytes(new byte[61]));
        assertThrows(ProcessingException.class, () -> OttCardImage.fromBytes(null));
    }

    @Test
    public void clipperImagesKeepTheirBytes() {
        byte[] data = new byte[2240];
        // The one nonzero byte shows that the bytes are kept in place, not just the length.
        data[5] = 9;
        ClipperCardImage image = new ClipperCardImage();
        // The card data is set as a hex string and read back as 2240 bytes.
        image.setCardData(DatatypeConverter.printHexBinary(data));
        assertArrayEquals(data, image.getCardData());
    }
}
