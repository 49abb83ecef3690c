/*
 * Checks the terminal command and response TLV codec. Commands and responses survive encoding and
 * decoding; responses must be paired with the commands that produced them before their errors are
 * judged; TLV lengths use BER long forms; DESFire EV1 status words map to OK or ERROR. It also
 * checks that ApduUtils converts a command list into the "81" sequenced list and back, and that
 * the APDU factories build exact byte strings.
 */
package com.miravex.vpos.trm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.miravex.devicecommons.card.command.Type;
import com.miravex.vpos.exception.IllegalParameterException;
import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.util.ApduUtils;

import java.util.Arrays;

import javax.smartcardio.CommandAPDU;
import javax.xml.bind.DatatypeConverter;

import org.junit.Test;

/**
 * The terminal command/response TLV codec, the "81" sequenced TLV conversion, the APDU
 * builders.
 */
public class TrmCodecTest {

    /**
     * Six-byte key, so the decoded auth command can be compared byte for byte.
     */
    private static final byte[] KEY = { 1, 2, 3, 4, 5, 6 };

    /**
     * Three commands: authenticate sector 2, read two blocks starting at 8, and write 16 zero
     * bytes to block 9.
     */
    private static TrmCommands readSector2() {
        TrmCommands commands = new TrmCommands();
        commands.add(TrmCommand.createAuthA(2, KEY));
        commands.add(TrmCommand.createRead(8, 2));
        commands.add(TrmCommand.createWrite(9, new byte[16]));
        return commands;
    }

    @Test
    public void commandsEncodeAndDecodeBack() {
        TrmCommands commands = readSector2();

        // Round trip through the string form, then compare both the raw bytes and each decoded
        // field.
        TrmCommands decoded = TrmCommands.fromString(commands.toString());

        assertArrayEquals(commands.getBytes(), decoded.getBytes());
        assertEquals(Type.AUT_A, decoded.get(0).getType());
        assertEquals(2, decoded.get(0).sectorNum);
        assertArrayEquals(KEY, decoded.get(0).key);
        assertEquals(8, decoded.get(1).firstBlock);
        assertEquals(2, decoded.get(1).numOfBlocks);
        assertArrayEquals(new byte[16], decoded.get(2).data);
        assertTrue(decoded.containsWriteCommand());
        // Malformed or null input gives an empty list, not an exception.
        assertEquals(0, TrmCommands.fromString("not base64 TLV").getSize());
        assertEquals(0, TrmCommands.fromString(null).getSize());
    }

    @Test
    public void selectKeepsItsResetFlagAndUid() {
        // The force-reset flag and the UID both survive the TLV round trip.
        TrmCommand select = TrmCommand.fromTLV(TrmCommand.createSelect(true, new byte[] { 0x0A, 0x0B }).toTLV());
        assertTrue(select.forceRFreset);
        assertArrayEquals(new byte[] { 0x0A, 0x0B }, select.data);
        // An unknown tag decodes to null rather than failing.
        assertNull(TrmCommand.fromTLV(new TLV((byte) 0x55, new byte[] { 1 })));
    }

    @Test
    public void tlvLengthsUseBerForms() {
        // 300 bytes will not fit in one length byte, so the long form is used: 0x82 says two
        // length bytes follow, and 0x01 0x2C is 256 + 44 = 300.
        byte[] big = new byte[300];
        byte[] encoded = new TLV((byte) 0x30, big).toByteArray();
        assertArrayEquals(new byte[] { 0x30, (byte) 0x82, 0x01, 0x2C }, Arrays.copyOf(encoded, 4));
        assertEquals(300, TLV.fromByteArray(encoded).getData().length);
        // A declared length of 5 with only one data byte behind it is rejected.
        assertThrows(IllegalArgumentException.class, () -> TLV.fromByteArray(new byte[] { 0x30, 0x05, 0x01 }));
    }

    @Test
    public void responsesMatchTheirCommandsAndReportErrors() {
        TrmCommands commands = readSector2();
        TrmResponses responses = new TrmResponses();
        // Two responses for the three commands: one for the auth and one for the read of 2 × 16 =
        // 32 bytes.
        responses.add(TrmResponse.createAuthAResponse(TrmResponse.OK));
        responses.add(TrmResponse.createReadResponse(true, new byte[32]));

        TrmResponses decoded = TrmResponses.valueOf(TrmResponses.encodeTrmResponses(responses));
        assertEquals(responses, decoded);

        // Before pairing, containsErrors reports errors even though both responses are OK.
        assertTrue("not matched yet", decoded.containsErrors(commands));
        assertTrue(decoded.matchWithCommands(commands));
        // The read from block 8 for two blocks yields record indices 8 and 9.
        assertEquals(Arrays.asList(8, 9), decoded.getRecordIndices());
        assertFalse(decoded.containsErrors(commands));

        // A 16-byte answer to a two-block read counts as an error, so data length is checked
        // against the block count.
        TrmResponses shortRead = new TrmResponses();
        shortRead.add(TrmResponse.createAuthAResponse(TrmResponse.OK));
        shortRead.add(TrmResponse.createReadResponse(true, new byte[16]));
        shortRead.matchWithCommands(commands);
        assertTrue(shortRead.containsErrors(commands));

        // A failed auth is an error even though no read response follows it.
        TrmResponses failed = new TrmResponses();
        failed.add(TrmResponse.createAuthAResponse(TrmResponse.ERROR));
        failed.matchWithCommands(commands);
        assertTrue(failed.containsErrors(commands));

        TrmResponses authOnly = new TrmResponses();
        authOnly.add(TrmResponse.createAuthAResponse(TrmResponse.OK));
        // Equality is checked both ways, because a shorter list must not equal a longer one.
        assertNotEquals("lists of different lengths differ", responses, authOnly);
        assertNotEquals(authOnly, responses);

        TrmResponses wrongType = new TrmResponses();
        wrongType.add(TrmResponse.createReadResponse(true, new byte[16]));
        // A read response in the auth command's place makes pairing fail.
        assertFalse(wrongType.matchWithCommands(commands));
    }

    @Test
    public void desfireStatusWords() {
        // Status words sit at the end of the reply: 91 00 is OK, 91 AF asks for more frames, 91 AE
        // is an auth error, and a single byte matches none of them.
        assertTrue(TrmResponse.isDesFireEV1ResponseOk(new byte[] { 0x11, (byte) 0x91, 0x00 }));
        assertTrue(TrmResponse.isDesFireEV1ResponseContinue(new byte[] { (byte) 0x91, (byte) 0xAF }));
        assertTrue(TrmResponse.isDesFireEV1ResponseAuthError(new byte[] { (byte) 0x91, (byte) 0xAE }));
        assertFalse(TrmResponse.isDesFireEV1ResponseOk(new byte[] { 0x00 }));
        // the first authentication pass is OK only when the card asks for another frame
        assertEquals(TrmResponse.OK, TrmResponse.create1STPassDesFireEV1Response(Type.AUTH_1ST_PASS_DESFIRE_EV1, true,
                new byte[] { 1, (byte) 0x91, (byte) 0xAF }).getData()[0]);
        // Any status other than the OK one, here 91 9E, turns into ERROR.
        assertEquals(TrmResponse.ERROR, TrmResponse.createDesFireEV1Response(Type.SELECT_DESFIRE_EV1, true,
                new byte[] { (byte) 0x91, (byte) 0x9E }).getData()[0]);
    }

    @Test
    public void sequenced81RoundTrip() throws Exception {
        TrmCommands commands = new TrmCommands();
        commands.add(TrmCommand.createSelectDesFireEV1ApplicationCommand(new byte[] { 0x00, 0x00, (byte) 0x8F }));
        commands.add(TrmCommand.createGetApplicationIDsCommand());

        // Converts the commands to the sequenced "81" form as a string, then decodes it again to
        // inspect each wrapped APDU.
        String encoded = ApduUtils.convertCommands80To81(commands);
        SequencedTLVList sent = SequencedTLVList.decodeBase64(encoded);

        assertEquals(2, sent.getTlvList().size());
        // The select is wrapped as 90 5A 00 00, Lc 03, the three AID bytes and a trailing 00; the
        // argument-less command is 90 6A 00 00 00.
        assertArrayEquals(DatatypeConverter.parseHexBinary("905A00000300008F00"), sent.getTlvList().get(0).getCmd());
        assertArrayEquals(DatatypeConverter.parseHexBinary("906A000000"), sent.getTlvList().get(1).getCmd());

        SequencedTLVList answered = new SequencedTLVList();
        // Sequence numbers 1 and 2 pair each answer with the command sent in the same position.
        answered.add((byte) 0x81, (byte) 0x03, 1, new byte[] { (byte) 0x91, 0x00 });
        answered.add((byte) 0x81, (byte) 0x03, 2, new byte[] { 0x01, 0x02, 0x03, (byte) 0x91, (byte) 0xAF });
        // The sent list is needed to give each raw answer its command type back.
        TrmResponses responses = ApduUtils.convertResponses81To80(answered.encodeBase64(), sent);

        assertEquals(Type.SELECT_DESFIRE_EV1, responses.get(0).getType());
        // The converted data is a 00 status byte followed by the card's raw reply.
        assertArrayEquals(new byte[] { 0x00, (byte) 0x91, 0x00 }, responses.get(0).getData());
        assertEquals(Type.GET_APPLICATION_IDS, responses.get(1).getType());
        assertEquals("more frames read as OK", 0x00, responses.get(1).getData()[0]);

        // One answer for two sent commands fails with VposException.
        SequencedTLVList one = new SequencedTLVList();
        one.add((byte) 0x81, (byte) 0x03, 1, new byte[] { (byte) 0x91, 0x00 });
        assertThrows(VposException.class, () -> ApduUtils.convertResponses81To80(one.encodeBase64(), sent));
        // An empty command list converts to an empty string.
        assertEquals("", ApduUtils.convertCommands80To81(new TrmCommands()));
    }

    @Test
    public void apdusAreBuiltAsTheCardExpects() {
        // Wrapping is 90, INS, 00 00, Lc, the data and a trailing 00: seven data bytes give Lc 07.
        assertArrayEquals(DatatypeConverter.parseHexBinary("90BD0000070000000020000000"),
                new DesfireEv1Apdu((byte) 0xBD, DatatypeConverter.parseHexBinary("00000000200000")).getDesfireApdu());
        // With null data, the Lc byte is 00 and no data follows.
        assertArrayEquals(DatatypeConverter.parseHexBinary("90AF000000"), new DesfireEv1Apdu((byte) 0xAF, null).getDesfireApdu());

        // the top bit of the offset is cleared
        assertArrayEquals(DatatypeConverter.parseHexBinary("00B0010210"),
                Iso7816CommandFactory.createReadCommand(new byte[] { (byte) 0x81, 0x02, 0x10 }).getCommandApdu().getBytes());
        // The first two input bytes are the offset (0000) and the rest is the data, so AA BB gives
        // Lc 02.
        assertArrayEquals(DatatypeConverter.parseHexBinary("00D0000002AABB"),
                Iso7816CommandFactory.createWriteCommand(new byte[] { 0x00, 0x00, (byte) 0xAA, (byte) 0xBB }).getCommandApdu().getBytes());
        // Select by name: P1 04, P2 00, Lc 02, the name bytes and Le 00.
        assertArrayEquals(DatatypeConverter.parseHexBinary("00A4040002F21300"),
                Iso7816CommandFactory.createSelectCommand(new byte[] { (byte) 0xF2, 0x13 }).getCommandApdu().getBytes());
        // Two-byte inputs are too short for both builders and throw IllegalParameterException.
        assertThrows(IllegalParameterException.class, () -> Iso7816CommandFactory.createReadCommand(new byte[2]));
        assertThrows(IllegalParameterException.class, () -> Iso7816CommandFactory.createWriteCommand(new byte[2]));

        // MIFARE read of block 4: FF B0 00 04 with length 0x10, which is 16 bytes.
        assertArrayEquals(DatatypeConverter.parseHexBinary("FFB0000410"), MifareCommandFactory.getReadCommand(4).getBytes());
        assertArrayEquals(new CommandAPDU(0xFF, 0xCA, 0, 0, 4).getBytes(), MifareCommandFactory.getSelectCommand().getBytes());
        // A reply ending in 90 00 counts as OK, whatever data comes before it.
        assertTrue(Iso7816Apdu.isIso7816ResponseOk(new byte[] { 0x01, (byte) 0x90, 0x00 }));
    }
}
