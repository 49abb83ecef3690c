/*
 * Drives CardApplications against a mock RIS card through a mocked terminal. It authenticates by
 * DESFire EV1 with a fixed 3DES key and terminal random, then runs the full read in the same
 * batch. Verification of the read MACs with the session key must succeed before data can be taken
 * out or a changed record written back. Tampered, empty and failed reads are refused. The AES CMAC
 * chaining is compared with BouncyCastle over the write APDU, and an app that is not DESFire is
 * refused.
 */
package com.miravex.vpos.cardapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.miravex.devicecommons.card.app.CardApp;
import com.miravex.devicecommons.card.app.DesFireApp;
import com.miravex.devicecommons.card.app.DesFireAppType;
import com.miravex.devicecommons.card.app.DesFireAuthType;
import com.miravex.vpos.exception.FareCardException;
import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.trm.TrmCommand;
import com.miravex.vpos.trm.TrmCommands;
import com.miravex.vpos.trm.TrmResponse;
import com.miravex.vpos.trm.TrmResponses;
import com.miravex.vpos.trm.mock.MockRISCardReader;
import com.miravex.vpos.trm.mock.MockedTerminalProxy;
import com.miravex.vpos.util.CryptoUtils;

import java.util.Arrays;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;

import standin.vpos.DesfireTerminal;

/**
 * Card applications for the RIS mock card read its files, check their 3DES MACs, and build
 * MACed write data; the AES CMAC that the AES mode chains.
 */
public class CardApplicationsTest {

    /**
     * 24 bytes of 0x33, set in the static block. Authentication only succeeds if the mock card
     * holds the same key.
     */
    private static final byte[] READ_KEY = new byte[24];

    static {
        Arrays.fill(READ_KEY, (byte) 0x33);
    }

    /**
     * JUnit creates a new instance for each test, so the card, terminal, session and read commands
     * start fresh and writes don't carry over.
     */
    private final MockRISCardReader card = new MockRISCardReader();
    private final MockedTerminalProxy terminal = new MockedTerminalProxy(card);
    /**
     * The list order matters: index 2 is MPC_RIS_T, which get(2) relies on below.
     */
    private final List<CardApp> apps = Arrays.asList(new DesFireApp(DesFireAppType.MPC_0),
            new DesFireApp(DesFireAppType.MPC_RIS_R), new DesFireApp(DesFireAppType.MPC_RIS_T));
    private final CardApplications applications = new CardApplications(apps, null, null);
    private final DesFireSessionData session = new DesFireSessionData();
    /**
     * Built once per instance, before authentication; its two commands are appended to the
     * authenticated batch.
     */
    private final TrmCommands reads = applications.getFullCardRead();

    /**
     * Authenticates with the read key, then runs the full read; the read responses.
     */
    private TrmResponses authenticateAndRead() throws Exception {
        TrmCommands first = new TrmCommands();
        first.add(TrmCommand.createSelectDesFireEV1ApplicationCommand(new byte[] { 0, 0, (byte) 0x8F }));
        first.add(TrmCommand.createAuthenticate1stPassDesFireEV1Command((byte) 1));
        // Response 1 answers the first authentication pass, and bytes 1 to 8 of it are the card's
        // 8-byte challenge, skipping the first byte.
        byte[] challenge = terminal.executeCommandsOnReader(first).get(1).getData();

        // A fixed terminal random makes the answer and the session key repeatable.
        DesfireTerminal desfire = new DesfireTerminal(READ_KEY, DatatypeConverter.parseHexBinary("1122334455667788"));
        TrmCommands second = new TrmCommands();
        second.add(TrmCommand.createAuthenticate2ndPassDesFireEV1Command(desfire.answer(Arrays.copyOfRange(challenge, 1, 9))));
        // The reads run in the same batch as the second pass, so they happen inside the new
        // session.
        second.addAll(reads);
        TrmResponses responses = terminal.executeCommandsOnReader(second);
        // The session key is needed later to verify the read MACs and to MAC the writes.
        session.setSessionKey(desfire.sessionKey());

        // Response 0 answers the second pass; only responses 1 and 2, the two reads, are returned,
        // matching the read commands.
        TrmResponses readResponses = new TrmResponses();
        readResponses.add(responses.get(1));
        readResponses.add(responses.get(2));
        return readResponses;
    }

    @Test
    public void readsTheFilesVerifiesTheirMacsAndWritesAChangedRecord() throws Exception {
        assertEquals(2, reads.getSize());

        applications.setDataFromTrmResponses(authenticateAndRead(), session, DesFireAuthType.TRIPLE_DES, reads);

        byte[] tPurse = applications.getDataFromApp(DesFireAppType.MPC_RIS_T);
        // The card's hex dump from character 1600 (byte 800) on must equal the MPC_RIS_T data.
        assertEquals(card.getCSCBytes().substring(1600), DatatypeConverter.printHexBinary(tPurse));

        CardApplication tPurseApp = applications.get(2);
        byte[] changed = tPurse.clone();
        // Changing byte 4 dirties exactly one record, so exactly one write command is built.
        changed[4] = 0x10;
        tPurseApp.setAppDataToWrite(changed);
        TrmCommands writes = tPurseApp.addTrmCommandsToWrite(new TrmCommands(), session, DesFireAuthType.TRIPLE_DES);
        assertEquals("only the changed record is written", 1, writes.getSize());

        TrmResponses written = terminal.executeCommandsOnReader(writes);
        // The first byte of the write response is the status, expected to be OK.
        assertEquals(TrmResponse.OK, written.get(0).getData()[0]);
        assertEquals(DatatypeConverter.printHexBinary(changed), card.getCSCBytes().substring(1600));

        TrmCommands ottRead = new CardApplications(Arrays.asList(new DesFireApp(DesFireAppType.MPC_OTT_DYNAMIC_FILE)), null, null)
                .readFile(DesFireAppType.MPC_OTT_DYNAMIC_FILE);
        // The first data byte of a single-file read is the file number, 1.
        assertEquals("one file is read by its own number", 1, ottRead.get(0).data[0]);
    }

    @Test
    public void aTamperedReadIsRefused() throws Exception {
        TrmResponses responses = authenticateAndRead();
        byte[] data = responses.get(1).getData();
        // Flips the lowest bit of byte 1 of the first read's data, so its MAC no longer matches.
        data[1] ^= 1;
        assertThrows(FareCardException.class,
                () -> applications.setDataFromTrmResponses(responses, session, DesFireAuthType.TRIPLE_DES, reads));
        // An empty response list can't satisfy the read commands.
        assertThrows(FareCardException.class,
                () -> applications.setDataFromTrmResponses(new TrmResponses(), session, DesFireAuthType.TRIPLE_DES, reads));
        TrmResponses failedRead = new TrmResponses();
        failedRead.add(TrmResponse.createReadDesFireEV1Response(new byte[] { (byte) 0xAE }));
        failedRead.add(responses.get(1));
        assertThrows("a read without a MAC is a read error", FareCardException.class,
                () -> applications.setDataFromTrmResponses(failedRead, session, DesFireAuthType.TRIPLE_DES, reads));
    }

    @Test
    public void aesCmacIsTheWholeCmacChainedFromTheIv() throws Exception {
        // RFC 4493, example 3: a 40-byte message
        byte[] key = DatatypeConverter.parseHexBinary("2b7e151628aed2a6abf7158809cf4f3c");
        // A 40-byte message (two and a half blocks) with a zero IV must give the expected tag, so
        // the chained form matches plain CMAC.
        byte[] message = DatatypeConverter.parseHexBinary("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e5130c81c46a35ce411");
        assertArrayEquals(DatatypeConverter.parseHexBinary("dfa66747de9ae63030ca32611497c827"),
                CryptoUtils.cmac(CryptoUtils.KeySpec.AES, key, new byte[16], message, 0, message.length));

        CardApplication tPurse = applications.get(2);
        // The session starts from this key and a 16-byte zero IV.
        session.setSessionKey(key);
        session.setIv(new byte[16]);
        byte[] record = new byte[16];
        byte[] mac = tPurse.chainAesCmac(record, session, 0, false);

        // The expected value is the CMAC of the full write APDU for file 2, offset 0, length 16,
        // not of the bare record.
        byte[] apdu = TrmCommands.class.cast(new TrmCommands().add(
                TrmCommand.createDesFireEV1WriteCommand((byte) 2, 0, 16, record))).getDesFireApdus().get(0);
        CMac reference = new CMac(new AESEngine());
        reference.init(new KeyParameter(key));
        reference.update(apdu, 0, apdu.length);
        byte[] expected = new byte[16];
        reference.doFinal(expected, 0);
        assertArrayEquals(expected, mac);
        assertArrayEquals("the whole CMAC is the next IV", expected, session.getIv());

        // An empty session key is refused with VposException.
        session.setSessionKey(new byte[0]);
        assertThrows(VposException.class, () -> tPurse.chainAesCmac(record, session, 0, false));
    }

    @Test
    public void anAppThatIsNotDesfireIsRefused() {
        // CardApp 7 is not a DESFire app, so the factory refuses it.
        assertThrows(VposException.class, () -> CardApplicationFactory.createCardApplication(new CardApp(7), null, 0));
    }
}
