package standin.card;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.miravex.vpos.trm.mock.MockCardReader;
import com.miravex.vpos.trm.mock.MockRISCardReader;
import com.miravex.vpos.trm.mock.MockRTACardReader;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.DatatypeConverter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the NFC card, a device that these machines lack: a tag whose IsoDep or
 * MifareClassic technology reaches one of the project's own mock card readers (through
 * ShadowTagTechnology), MockRISCardReader for a DESFire EV1 card and MockRTACardReader for a
 * MIFARE Classic card. A run has one card of each kind, which keeps what is written to it.
 */
public final class CardStandIn {

    private static final Map<String, MockCardReader> CARDS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> CONNECTED = new ConcurrentHashMap<>();
    private static final Map<Boolean, MockCardReader> KINDS = new ConcurrentHashMap<>();

    private CardStandIn() {
    }

    /**
     * A new run's phone: it has NFC hardware with card emulation, switched off, and has seen no
     * card yet.
     */
    public static void installNfc() {
        KINDS.clear();
        CARDS.clear();
        CONNECTED.clear();
        ShadowNfcAdapter.setNfcHardwareExists(true);
        ShadowPackageManager packageManager = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.setSystemFeature(PackageManager.FEATURE_NFC, true);
        packageManager.setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
    }

    /**
     * Switches NFC on.
     */
    public static void enableNfc() {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
    }

    /**
     * A tag for the run's card of a kind: "DESFire" or "Classic".
     */
    public static Tag tag(String kind) {
        boolean desfire = "DESFire".equalsIgnoreCase(kind);
        MockCardReader card = KINDS.computeIfAbsent(desfire, d -> d ? new MockRISCardReader() : new MockRTACardReader());
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", card.getSak().getSakValue());
        nfcA.putByteArray("atqa", desfire ? new byte[] { 0x44, 0x03 } : new byte[] { 0x04, 0x00 });
        int technology = desfire ? TagTechnology.ISO_DEP : TagTechnology.MIFARE_CLASSIC;
        Tag tag = Tag.createMockTag(card.getUID(), new int[] { TagTechnology.NFC_A, technology },
                new Bundle[] { nfcA, new Bundle() }, 0L);
        // a card entering the field starts unconnected, whatever was connected before
        CARDS.put(DatatypeConverter.printHexBinary(card.getUID()), card);
        CONNECTED.remove(DatatypeConverter.printHexBinary(card.getUID()));
        return tag;
    }

    public static MockCardReader cardOf(Tag tag) {
        return CARDS.get(DatatypeConverter.printHexBinary(tag.getId()));
    }

    static void connect(Tag tag, int technology) throws IOException {
        MockCardReader card = cardOf(tag);
        if (card == null) {
            throw new TagLostException();
        }
        card.select(DatatypeConverter.printHexBinary(tag.getId()));
        CONNECTED.put(DatatypeConverter.printHexBinary(tag.getId()), technology);
    }

    static boolean isConnected(Tag tag, int technology) {
        return Integer.valueOf(technology).equals(CONNECTED.get(DatatypeConverter.printHexBinary(tag.getId())));
    }

    static void close(Tag tag) {
        CONNECTED.remove(DatatypeConverter.printHexBinary(tag.getId()));
    }

    /**
     * A frame as the card answers it: a DESFire command wrapped in an ISO 7816 APDU, or a MIFARE
     * Classic authenticate (60/61), read (30) or write (A0).
     */
    static byte[] transceive(Tag tag, byte[] frame) throws IOException {
        MockCardReader card = cardOf(tag);
        try {
            if (card instanceof MockRISCardReader) {
                byte[] params = frame.length > 5 ? Arrays.copyOfRange(frame, 5, 5 + (frame[4] & 0xFF)) : null;
                return card.sendCommandToDesfireEV1(frame[1], params);
            }
            int block = frame[1] & 0xFF;
            switch (frame[0]) {
                case 0x60:
                case 0x61:
                    byte[] key = Arrays.copyOfRange(frame, 6, 12);
                    if (frame[0] == 0x60 ? card.authenticateA(block / 4, key) : card.authenticateB(block / 4, key)) {
                        return new byte[0];
                    }
                    throw new IOException("authentication failed");
                case 0x30:
                    byte[] read = card.read(block, 1);
                    if (read == null || read.length != 16) {
                        throw new IOException("read failed");
                    }
                    return read;
                case (byte) 0xA0:
                    if (card.write(block, Arrays.copyOfRange(frame, 2, 18))) {
                        return new byte[0];
                    }
                    throw new IOException("write failed");
                default:
                    throw new IOException("unknown command");
            }
        } catch (RuntimeException e) {
            throw new IOException("the card did not answer: " + e, e);
        }
    }
}
