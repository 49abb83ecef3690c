/*
 * Simulates a Mifare Ultralight reader over an in-memory card of 16 four-byte pages, loaded at
 * construction from a hex resource chosen by region. A caller sets a listener, then waitForCard
 * selects the card and reports its UID and SAK; read and write only work while the card is
 * selected. Tears and errors queued through the MockCardReader base class are checked page by page
 * during read and write, and a tear or a read error deselects the card, so later calls fail until
 * select runs again. Sector authentication, raw transceive, ISO 7816 and Desfire commands are not
 * supported and throw.
 */
package com.miravex.vpos.trm.mock;

import com.miravex.devicecommons.ConsoleUtilities;
import com.miravex.devicecommons.HexUtils;
import com.miravex.devicecommons.card.mediatype.Sak;
import com.miravex.devicecommons.nis.enums.Region;
import com.miravex.vpos.trm.ExtTerminalAttributes;
import com.miravex.vpos.trm.Iso7816Apdu;
import com.miravex.vpos.trm.TrmResponses;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Scanner;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mifare Ultra Light CARD READER MOCK
 *
 */
public class MockLUCardReader extends MockCardReader {

    /**
     * a logger for this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(MockLUCardReader.class);
    /**
     * the LU card data file (LA)
     */
    private static final String LA_CARD_DATA_FILE = "MockLUCardData_LA.txt";
    /**
     * the LU card data file (Miami)
     */
    private static final String MIAMI_CARD_DATA_FILE = "MockLUCardData_Miami.txt";
    /**
     * the LU UID (LA)
     */
    private static final String LA_UID = "04D2B709F70280";
    /**
     * the LU UID (Miami)
     */
    private static final String MIAMI_UID = "04D2C2E2813580";
    /**
     * hex characters per byte
     */
    private static final int HEX_CHARS_PER_BYTE = 2;
    /**
     * hex characters per logged line of data
     */
    private static final int HEX_CHARS_PER_RECORD = 32;
    /**
     * Gate for read and write: set by select, cleared by a read or write tear or by a read error.
     */
    private boolean cardSelected = false;
    /**
     * Card memory as 16 pages of 4 bytes, indexed by page number; pages are replaced whole by
     * setCardData and changed in place by write.
     */
    private byte[][] cardData;
    private byte[] uId;
    private Region region;
    private Scanner sysIn;
    private Callback listener;
    private ExtTerminalAttributes extTerminalAttributes;

    /**
     * Constructor.
     *
     * @param region Mifare regional parameters
     */
    public MockLUCardReader(final Region region) {
        // Region must be stored before initCard, which reads it to choose the UID and data file.
        this.region = region;
        initCard();
        sysIn = new Scanner(System.in);
        // Defaults sent with the card detected event until setExtTerminalAttributes replaces them.
        extTerminalAttributes = new ExtTerminalAttributes();
        extTerminalAttributes.setMerchantId("ENGINEERING-TEST");
        extTerminalAttributes.setMerchantType("ENGINEERING-MOCK-LU");
        extTerminalAttributes.setTerminalId("MockLUCardReader");
        extTerminalAttributes.setProcessingCode("0");
        extTerminalAttributes.setPosEntryMode("0");
        extTerminalAttributes.setAuthorizationIdResponse("0");
        extTerminalAttributes.setDateCutoverTime("0");
    }

    /**
     * Sets terminal Attributes to be sent with the card detected event.
     *
     * @param extTerminalAttributes metaData fields for the card detected event.
     */
    @Override
    public void setExtTerminalAttributes(final ExtTerminalAttributes extTerminalAttributes) {
        this.extTerminalAttributes = extTerminalAttributes;
    }

    private void initCard() {
        // 16 pages of 4 bytes each
        cardData = new byte[16][4];
        final String dataFile;
        // Region.MPLS selects the MIAMI UID and data file; any other region, including null, falls
        // back to the LA pair.
        if (Region.MPLS.equals(region)) {
            uId = DatatypeConverter.parseHexBinary(MIAMI_UID);
            dataFile = MIAMI_CARD_DATA_FILE;
        } else {
            uId = DatatypeConverter.parseHexBinary(LA_UID);
            dataFile = LA_CARD_DATA_FILE;
        }

        final byte[] cardBytes = readCardData(getClass().getClassLoader(), dataFile);
        // readCardData returns an empty array rather than null for a missing or unreadable
        // resource, so such failures arrive here as a length other than 64 (16 pages of 4 bytes)
        // and abort construction.
        if ((cardBytes == null) || (cardBytes.length != 64)) {
            throw new RuntimeException("CANNOT USE RTA LU CARD DATA (" + dataFile + ") - invalid!");
        } else {
            setCardData(cardBytes);
        }
    }

    /**
     * Sets the card data from a hex string.
     *
     * @param hexString the card data as hex
     * @return true if successful, false otherwise
     */
    public boolean setCardData(final String hexString) {
        LOGGER.info("setting mock card data: {}", hexString);
        // Validating first keeps parseHexBinary from throwing on malformed input; a null or
        // non-hex string returns false and leaves cardData unchanged.
        if ((hexString == null) || !HexUtils.isValidHexString(hexString)) {
            LOGGER.error("cannot set invalid card data: {}", hexString);
            return false;
        }
        return setCardData(DatatypeConverter.parseHexBinary(hexString));
    }

    /**
     * Sets the card data.
     *
     * @param cardDataBytes card data to set
     * @return true if card data is initialized
     */
    public boolean setCardData(final byte[] cardDataBytes) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("setting mock card data: {}", DatatypeConverter.printHexBinary(cardDataBytes));
        }
        // Page i takes bytes i*4 to i*4+3. Input shorter than all pages is rejected, and extra
        // bytes are ignored.
        if ((cardDataBytes == null) || (cardDataBytes.length < cardData.length * 4)) {
            LOGGER.error("cannot set card data shorter than {} bytes", cardData.length * 4);
            return false;
        }
        // Each page gets a fresh 4-byte array from subarray, so later changes to cardDataBytes do
        // not reach the card; for example, with 64 input bytes page 3 takes bytes 12 to 15.
        for (int i = 0; i < cardData.length; i++) {
            final int from = i * 4;
            cardData[i] = ArrayUtils.subarray(cardDataBytes, from, from + 4);
        }
        return true;
    }

    @Override
    public void setListener(final Callback listener) {
        this.listener = listener;
    }

    @Override
    public void waitForCard() {
        try {
            // Selection always succeeds, so the card is usable for read and write once the
            // listener is told; setListener must have been called first, because listener is
            // dereferenced without a check.
            select(DatatypeConverter.printHexBinary(uId));
        } catch (IOException e) {
            LOG.error("CANNOT SELECT MOCK CARD", e);
        }
        listener.mifareCardDetected(uId, getSak().getSakValue(), null, extTerminalAttributes);
    }

    @Override
    public boolean write(final int pageNum, final byte[] data)
            throws IOException {
        if (!cardSelected) {
            return false; // no card selected yet
        }
        LOG.info("Write {} bytes starting at page [{}]", data.length, pageNum);
        // Data is consumed 4 bytes per page starting at pageNum, so its length should be a
        // multiple of 4 and end within page 15; for example, 8 bytes at page 4 cover pages 4 and
        // 5.
        for (int i = 0, recordIndex = pageNum; i < data.length; i += 4, recordIndex++) {
            if (pendingTear(true, recordIndex)) {
                MockCardTear cardTear = popCardTear(true, recordIndex);
                // A tear copies only bytesBeforeTear bytes into the page, leaves the rest of it
                // and all later pages untouched, and deselects the card; popping removes the tear
                // so it fires once. With a 2-byte write tear on page 5, the 8-byte write above
                // fills page 4, changes the first 2 bytes of page 5 and returns false.
                System.arraycopy(data, i, cardData[recordIndex], 0, cardTear.getBytesBeforeTear()); // writes some bytes ...
                LOG.error("Write tear occurred, {} bytes written", cardTear.getBytesBeforeTear());
                cardSelected = false;
                return false;                                                                // but no card even present
            } else {
                System.arraycopy(data, i, cardData[recordIndex], 0, 4);  // no tear, so write everything
            }
            // The error check runs after the whole page was written and then overwrites it with
            // 0xFF, so the page ends corrupted; the card stays selected, and the count drops by
            // one, so after writeErrorCount failures writes to that page succeed again.
            if (pendingError(true, recordIndex)) {
                for (int j = 0; j < 4; j++) {
                    cardData[recordIndex][j] = (byte) (0xFF);
                }
                decrementWriteErrorCount();
                LOG.error("Write error occurred");
                return false;
            }
        }
        return true;
    }

    @Override
    public byte[] read(final int pageNum, final int length)
            throws IOException {
        if (!cardSelected) {
            LOG.error("Mock card not selected!");
            // An unselected read returns one zero byte, not an empty array.
            return new byte[]{0};
        }

        LOG.info("Read {} records starting from [{}]", length / 4, pageNum);
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // Here length counts pages, not bytes: each pass appends one page, so read(4, 2) returns 8
        // bytes from pages 4 and 5. The loop also stops once a tear or read error clears
        // cardSelected, which makes the result short.
        for (int i = 0, recordIndex = pageNum; i < length && cardSelected; i++, recordIndex++) {
            if (pendingTear(false, recordIndex)) {
                MockCardTear cardTear = popCardTear(false, recordIndex);
                for (int j = 0; j < cardTear.getBytesBeforeTear(); j++) {
                    bos.write(cardData[recordIndex][j]); // return only the number of bytes before the tear
                }
                LOG.error("Read tear occurred, {} bytes read", cardTear.getBytesBeforeTear());
                cardSelected = false;                     // no card even present
            } else if (pendingError(false, recordIndex)) {
                // Math.random() is below 1, so 0 to 3 bytes are returned, each the bitwise inverse
                // of the stored byte, giving the caller a short and wrong page.
                int bytesToSend = (int) (Math.random() * cardData[recordIndex].length);
                LOG.error("Read error occurred and {} bytes were returned", bytesToSend);
                for (int j = 0; j < bytesToSend; j++) {
                    bos.write((byte) (~cardData[recordIndex][j] & 0xFF));
                }
                decrementReadErrorCount();
                cardSelected = false;
            } else {
                bos.write(cardData[recordIndex]);
            }
        }

        byte[] result = bos.toByteArray();
        String bytesAsHex = com.miravex.vpos.trm.HexUtils.bytesToString(result);
        // Logs the result in chunks of HEX_CHARS_PER_RECORD characters, clamping the last chunk's
        // end to the string length so a partial final chunk is still printed.
        for (int i = 0; i < bytesAsHex.length(); i += HEX_CHARS_PER_RECORD) {
            int to = i + HEX_CHARS_PER_RECORD - 1;
            if (to >= bytesAsHex.length()) {
                to = bytesAsHex.length() - 1;
            }
            LOG.info("READ DATA: [" + i / HEX_CHARS_PER_RECORD + "]" + bytesAsHex.substring(i, to + 1));
        }
        return result;
    }

    @Override
    public boolean authenticateA(final int block, final byte[] key)
            throws IOException {
        // This mock has no sector keys, so both authentication calls and transceive throw instead
        // of returning false.
        throw new UnsupportedOperationException("The LU MFC mock  does not support sector authentication");
    }

    @Override
    public boolean authenticateB(final int block, final byte[] key)
            throws IOException {
        throw new UnsupportedOperationException("The LU MFC mock does not support sector authentication");
    }

    @Override
    public byte[] tranceive(final byte[] command)
            throws IOException {
        throw new UnsupportedOperationException("The LU MFC mock does not support sector authentication");
    }

    @Override
    public byte[] sendIso7816CommandApdu(final Iso7816Apdu apdu) {
        throw new UnsupportedOperationException("This mock does not implement 7816 cards");
    }

    @Override
    public boolean select(final String cardCode)
            throws IOException {
        // The card code is ignored; any call selects the in-memory card and undoes the deselection
        // left by an earlier tear or read error.
        LOG.info("Selecting mock LU card ");
        this.cardSelected = true;
        return true;
    }

    @Override
    public void dumpData() {
        String data = getCSCBytes();
        StringBuilder readable = new StringBuilder("\n");
        int from = 0;
        int to = from + HEX_CHARS_PER_RECORD;
        // Only whole chunks of HEX_CHARS_PER_RECORD characters are appended; a trailing partial
        // chunk is left out of the debug output.
        while (to <= (data.length())) {
            readable.append(data.substring(from, to));
            readable.append("\n");
            from = to;
            to = from + HEX_CHARS_PER_RECORD;
        }
        LOG.debug("{}", readable);
    }

    @Override
    public String getCSCBytes() {
        StringBuilder sb = new StringBuilder();
        // Pages are joined in index order, so the string mirrors card memory from page 0 to page
        // 15.
        for (int i = 0; i < cardData.length; i++) {
            sb.append(com.miravex.vpos.trm.HexUtils.bytesToString(cardData[i]));
        }
        return sb.toString();
    }

    @Override
    public void setUID(final byte[] id) {
        //for rta mock , this is not stored in card data file
        if (LOGGER.isDebugEnabled()) {
            String oldId = DatatypeConverter.printHexBinary(uId);
            String newId = DatatypeConverter.printHexBinary(id);
            LOG.debug("Old uid: {} new uid:{}", oldId, newId);
        }
        // The array is stored as given, so later changes by the caller alter the UID reported by
        // waitForCard; card data is not touched.
        this.uId = id;
    }

    @Override
    public byte[] getUID() {
        return uId;
    }

    @Override
    public String toString() {
        return "MockLUCardReader ["
                + "uId="
                + DatatypeConverter.printHexBinary(uId)
                + "]\n" + getCSCBytes();
    }

    @Override
    public Sak getSak() {
        return Sak.MIFARE_ULTRALIGHT;
    }

    @Override
    public byte[] sendCommandToDesfireEV1(final byte command, final byte[] data)
            throws IOException {
        throw new UnsupportedOperationException("The Mifare LU mock does not implement sendCommandToDesfireEV1");
    }

    @Override
    public void logCardData() {
        LOGGER.info(this.toString());
    }

    @Override
    public void setMockErrors() {
        System.out.print("Tear on read? [enter 'y' or 'n'] (default=y): ");
        // Any answer that does not start with 'y' makes a write tear; the default 'y' makes a read
        // tear.
        boolean isWrite = !ConsoleUtilities.getUserString("y").startsWith("y");
        System.out.print("Page to tear on [enter 0 - 15]. (default=6): ");
        final int page = ConsoleUtilities.getUserInt(1);
        System.out.print("Bytes before tear (default=2): ");
        final int bytesBefore = ConsoleUtilities.getUserInt(2);
        // The three-argument constructor takes page directly as the record index, matching how
        // read and write count pages from 0.
        addCardTear(new MockCardTear(isWrite, page, bytesBefore));

    }

    public long getTimeOnReader() {
        // Always 0 in this mock.
        return 0;
    }

    @Override
    public TrmResponses getTrmResponses() {
        // Callers get null here, since this mock keeps no TRM responses.
        return null;
    }
}
