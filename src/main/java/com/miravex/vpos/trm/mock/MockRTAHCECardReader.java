/*
 * Simulates an ISO 7816 card reached through a host-card-emulation app, so that terminal code can
 * be tested against a fixed 576-byte card image loaded from a classpath resource.
 * sendIso7816CommandApdu answers SELECT, mutual authenticate, read binary, write binary and commit
 * commands. The cardSelected and cardAuthenticated flags gate each step, and the steps run in the
 * order select, authenticate, then read or write, then commit. Writes only change
 * pendingUpdatedCardData, and reads see them only after a commit copies that staging copy into
 * cardData. Most Mifare-style and DESFire entry points inherited from the reader interface throw
 * instead of acting.
 */
package com.miravex.vpos.trm.mock;

import com.miravex.devicecommons.ConsoleUtilities;
import com.miravex.devicecommons.card.command.Type;
import com.miravex.devicecommons.card.mediatype.Sak;
import com.miravex.vpos.trm.CardReader;
import com.miravex.vpos.trm.ExtTerminalAttributes;
import com.miravex.vpos.trm.Iso7816Apdu;
import com.miravex.vpos.trm.TrmResponse;
import com.miravex.vpos.trm.TrmResponses;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.smartcardio.CommandAPDU;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mock card reader for RTA HCE flows
 */
public class MockRTAHCECardReader extends MockCardReader {
    private static final Logger LOG = LoggerFactory.getLogger(MockRTAHCECardReader.class);

    /**
     * Classpath resource that init loads through this class's class loader; its content must be
     * exactly 576 bytes, or construction fails.
     */
    private static final String LA_CARD_DATA_FILE = "MockRTAHCECard_SV.txt";
    private static final int MAC_SIZE = 16;
    /**
     * A mutual authenticate command whose data field has any other length is refused, and the
     * default error status is returned.
     */
    private static final int EXPECTED_AUTH_REQUEST_DATA_LENGTH = 48;
    // 48 bytes of response data followed by the status word (9000 pass)
    private static final int EXPECTED_AUTH_RESPONSE_LENGTH = 50;
    // 16 byte records
    private static final int CARD_RECORD_SIZE = 16;
    /**
     * Keeps P1 and P2 in 0..255 before they are combined into one offset, e.g. P1 0x01 and P2 0x20
     * give (1 << 8) | 32 = 288.
     */
    private static final int BYTE_MASK = 0xff;

    /**
     * Reported to the listener by waitForCard and returned by getUID until setUID replaces it.
     */
    private byte[] uId = new byte[] { 0x08, 0x00, 0x01, 0x02 };
    private ExtTerminalAttributes extTerminalAttributes;
    private CardReader.Callback listener;
    private byte[] cardData;
    /**
     * Staging copy of the image: write binary changes only this array, and commit copies it into
     * cardData.
     */
    private byte[] pendingUpdatedCardData;
    /**
     * Static, so every instance shares the AID last passed to the String constructor; select and
     * waitForCard compare against it, and the List constructor leaves it unchanged.
     */
    public static String hceAid;
    /**
     * header, walletId and sourceDeviceId are joined in this order by buildSelectResponse, giving
     * 16 + 16 + 16 = 48 bytes before the status word.
     */
    private byte[] header = DatatypeConverter.parseHexBinary("00000000600300000000000000000000");
    private byte[] walletId = DatatypeConverter.parseHexBinary("16349A61F71C4F47BC7723FDB4DFC2BC");
    private byte[] sourceDeviceId = DatatypeConverter.parseHexBinary("33353833333130383235323038353600");

    // Response data for the ISO7816 Select call
    private byte[] isoSelectResponseData = DatatypeConverter.parseHexBinary(
            "0001000300400200000000000000000000BE662F83FC9C48B8B7E8C2A996E55DE4"+
                    "33353336323730373839373930323100"+
                    "9000");

    // card state flags
    public boolean cardSelected = false;
    /**
     * Set by a successful mutual authenticate or by its setter; read and write binary need it
     * together with cardSelected, and a failed select does not clear it.
     */
    public boolean cardAuthenticated = false;
    // for testing failed Authentication sequence
    private boolean failOnAuthentication = false;

    /**
     * Stores the AID in the shared static field before init loads the image, so later SELECT
     * commands are matched against this value.
     */
    public MockRTAHCECardReader(String aid) {
        MockRTAHCECardReader.hceAid = aid;
        init();
    }

    /**
     * No encryption support for now
     *
     * @param sectorKeys key data - ignored in this mock
     */
    public MockRTAHCECardReader(List<Integer> sectorKeys) {
        // The keys are never used, and hceAid keeps whatever value an earlier instance stored.
        init();
    }

    /**
     * When true, mutual authenticate returns the error status even for a selected card and a
     * 48-byte request.
     */
    public void setFailOnAuthentication(boolean failOnAuthentication) {
        this.failOnAuthentication = failOnAuthentication;
    }

    /**
     * Lets a test put the reader straight into the authenticated state without sending a mutual
     * authenticate APDU.
     */
    public void setCardAuthenticated(boolean cardAuthenticated) {
        this.cardAuthenticated = cardAuthenticated;
    }

    /**
     * Sets the flag directly, without the AID comparison that select performs.
     */
    public void setCardSelected(boolean cardSelected) {
        this.cardSelected = cardSelected;
    }

    /**
     * For testing, allow ext terminal attributes to be updated on test
     * This allows for specifying Merchant ID and others
     *
     * @param extTerminalAttributes ext terminal attributes
     */
    @Override
    public void setExtTerminalAttributes(ExtTerminalAttributes extTerminalAttributes) {
        this.extTerminalAttributes = extTerminalAttributes;
    }

    /**
     * Fills default terminal attributes first, then loads and checks the card image.
     */
    private void init() {
        extTerminalAttributes = new ExtTerminalAttributes();
        extTerminalAttributes.setMerchantId("ENGINEERING-TEST");
        extTerminalAttributes.setMerchantType("ENGINEERING-MOCK-RTA");
        extTerminalAttributes.setTerminalId("MockRTACardReader");
        extTerminalAttributes.setProcessingCode("0");
        extTerminalAttributes.setPosEntryMode("0");
        extTerminalAttributes.setAuthorizationIdResponse("0");
        extTerminalAttributes.setDateCutoverTime("0");

        // 36 records of 16 bytes make 576 bytes; this length is the size that the loaded resource
        // must match.
        cardData = new byte[36 * 16];

        // The local variable holds the loaded image, and its length is checked against the
        // 576-byte array set just above.
        byte[] cardData = readCardData(this.getClass().getClassLoader(), LA_CARD_DATA_FILE);
        // A missing resource or one of any other length throws, so the reader is never built with
        // an image of the wrong size.
        if (cardData == null || cardData.length != this.cardData.length) {
            throw new RuntimeException("CANNOT USE RTA HCE CARD DATA ("+ LA_CARD_DATA_FILE + ") - invalid!");
        }
        this.cardData = cardData;
        // Cloning keeps staged writes apart from cardData, so reads return the old bytes until a
        // commit.
        pendingUpdatedCardData = this.cardData.clone();
    }


    /**
     * Replaces the image without a length check and resets the staging copy to it, so uncommitted
     * writes are dropped.
     */
    public void setCardData(byte[] cardData) {
        this.cardData = cardData;
        pendingUpdatedCardData = this.cardData.clone();
    }

    @Override
    @SuppressWarnings("javadocmethod")
    public void setListener(CardReader.Callback listener) {
        this.listener = listener;
    }

    /**
     * Selects the shared AID and then reports a card to the listener with the current UID and the
     * DESFire SAK, even when the selection fails. setListener must have been called first.
     */
    @Override
    public void waitForCard() {
        if (!select(hceAid)) {
            // should not happen
            LOG.error("CANNOT SELECT HCE APP {}", hceAid);
        }

        listener.mifareCardDetected(uId, getSak().getSakValue(), null, extTerminalAttributes);
    }

    @Override
    public boolean write(int record, byte[] data) {
    	throw new NotImplementedException("RTAHCE Mock Write not yet implemented");
    }

    /**
     * Not implemented: throws when the card is selected, otherwise logs an error.
     * @param gSSec
     *              + this param is ignored
     * @param gKey
     *              + this param is ignored
     * @return 
     * 		null when the card is not selected
     */
    @Override
    public byte[] read(int gSSec, int gKey) {
        byte[] rData = null;
        if (this.cardSelected) {
    	    throw new NotImplementedException("RTAHCE Mock Read not yet implemented");
        } else {
            LOG.error("Mock card not selected!");
        }

        return rData;
    }

    @Override
    public boolean authenticateA(int gSSec, byte[] gKey) {
    	throw new NotImplementedException("RTAHCE Mock authenticateA not yet implemented");
    }

    @Override
    public boolean authenticateB(int gSSec, byte[] gKey) {
    	throw new NotImplementedException("RTAHCE Mock authenticateA not yet implemented");
    }

    @Override
    public byte[] tranceive(byte[] command) {
    	throw new UnsupportedOperationException("RTAHCE Mock tranceive not implemented");
    }

    /**
     * Dispatches on the INS byte; an unknown INS, or any failed check, returns the default error
     * status. A result byte is put in front of every reply: 0 when Iso7816Apdu.isIso7816ResponseOk
     * accepts it, 1 otherwise.
     */
    @Override
    public byte[] sendIso7816CommandApdu(Iso7816Apdu apdu) {
        byte ins = apdu.getIns();
        byte [] data = apdu.getData();
        // Every failure branch leaves this value in place, so those replies get result byte 1.
        byte [] responseData = new byte[]{(byte) 0x69,(byte) 0x88}; // default error status
        if (ins == Type.SELECT_ISO_7816.getVal()) {         // ISO7816 Select
            LOG.info("Selecting mock RTAHCE card");
            // The data field is hex-encoded and compared with hceAid ignoring case; a non-matching
            // SELECT also clears cardSelected.
            if (select(DatatypeConverter.printHexBinary(data))) {
                responseData = buildSelectResponse();
            }
        } else if (ins == Type.MUTUAL_AUTH_ISO_7816.getVal()) {  // ISO7816 Mutual authenticate
            LOG.info("Auth on mock RTAHCE card");
            if (!cardSelected) {
                LOG.error("Failed authentication; Could not auth on card that was not selected");
            } else if (failOnAuthentication) {
                LOG.error("Failed authentication; failOnAuthentication variable set by user");
            } else if (data.length != EXPECTED_AUTH_REQUEST_DATA_LENGTH) {
                LOG.error("Failed authentication; expected {} byte in data request, received {}", EXPECTED_AUTH_REQUEST_DATA_LENGTH, data.length);
            } else {
                responseData = new byte[EXPECTED_AUTH_RESPONSE_LENGTH]; // response data followed by pass/fail value
                // Bytes 0 to 47 stay zero, so the reply is 48 zero bytes followed by the 9000
                // status.
                responseData[48] = (byte) 0x90;
                responseData[49] = (byte) 0x00;

                cardAuthenticated = true;
            }
        } else if (ins == Type.READ_BINARY_ISO_7816.getVal()) {   // ISO7816 Read
            LOG.info("Read on mock RTAHCE card");
            if (!cardSelected || !cardAuthenticated) {
                LOG.error("Failed read; card was either not selected or not authenticated");
            } else if (!ArrayUtils.isEmpty(data)) { // read command shouldn't have data contained within the command
                LOG.error("Failed read; read command should not append data");
            } else if (ArrayUtils.isEmpty(cardData)){
                LOG.error("Failed read; could not do read on null card data");
            } else {
                CommandAPDU commandApp = apdu.getCommandApdu();
                // P1 and P2 form a byte offset, not a record number: P1 0x00 and P2 0x20 with Ne
                // 16 read bytes 32 to 47, the third 16-byte record.
                int recordNum = ((commandApp.getP1() & BYTE_MASK) << 8) | (commandApp.getP2() & BYTE_MASK);
                int endIndex = recordNum + commandApp.getNe();

                // A read from offset 570 with Ne 16 ends at 586, which is past 576, so it is
                // refused.
                if (endIndex > cardData.length) {
                    LOG.error("Failed read; read goes out of bounds. current length {} attempted read endIndex {}", cardData.length, endIndex );
                } else {
                    byte[] dataRead = ArrayUtils.subarray(cardData, recordNum, endIndex);
                    // The bytes read are followed by the 9000 success status.
                    responseData = ArrayUtils.addAll(dataRead, (byte) 0x90, (byte) 0x00);
                }
            }
        } else if (ins == Type.WRITE_BINARY_ISO_7816.getVal()) {   // ISO7816 Write
            CommandAPDU commandApp = apdu.getCommandApdu();
            int recordNum = ((commandApp.getP1() & BYTE_MASK) << 8) | (commandApp.getP2() & BYTE_MASK);
            // Nc gives the number of bytes copied from the data field, starting at the offset made
            // from P1 and P2.
            int dataLength = commandApp.getNc();
            if (!cardSelected || !cardAuthenticated) {
                LOG.error("Failed write; card was either not selected or not authenticated");
            } else if (ArrayUtils.isEmpty(data)) {
                LOG.error("Failed write; write command data field was empty");
            } else if (cardData == null) {
                LOG.error("Failed write; null card data in MockRTAHCECardReader");
            } else if ((recordNum + dataLength) > cardData.length) {
                LOG.error("Failed write; write goes out of bounds. current length {} attempted write to endIndex {}", cardData.length, recordNum + dataLength );
            } else {
                LOG.info("Successful write; updating pending card data");
                // Only the staging copy changes; read binary keeps returning the committed bytes
                // until a commit command.
                System.arraycopy(data, 0, pendingUpdatedCardData, recordNum, dataLength);
                responseData = new byte[] {(byte) 0x90, 0x00};
            }
        } else if (ins == Type.CUBIC_HCE_COMMIT.getVal()) {  // 'CommitOperation' on client side - called after write to commit change
            // A commit needs a selected and authenticated card and a 16-byte data field, and the
            // staging copy must differ from cardData. A commit with no write that changed bytes
            // before it therefore fails. The content of the data field is not checked, only its
            // length.
            CommandAPDU commandApp = apdu.getCommandApdu();
            if (!cardSelected || !cardAuthenticated) {
                LOG.error("Failed commit; card was either not selected or not authenticated");
            } else if (ArrayUtils.isEmpty(data)) {
                LOG.error("Failed commit; command data field was empty");
            } else if (cardData == null) {
                LOG.error("Failed commit; null card data in MockRTAHCECardReader");
            } else if (ArrayUtils.isEmpty(pendingUpdatedCardData)) {
                LOG.error("Failed commit; pending updated card data was empty");
            } else if (Arrays.equals(cardData, pendingUpdatedCardData)) {
                LOG.error("Failed commit; existing card data and pending write data are equal");
            } else if (data.length != CARD_RECORD_SIZE || commandApp.getNc() != CARD_RECORD_SIZE ) {
                LOG.error("Failed commit; expected data size {}, received data size {}", CARD_RECORD_SIZE, data.length);
            } else {
                LOG.info("Successful commit; updating card data");
                // Cloning again keeps later writes from changing the committed image before the
                // next commit.
                cardData = pendingUpdatedCardData.clone();
                responseData = new byte[] {(byte) 0x90, 0x00};
            }
        }

        // prepend result byte (0 on success) to be recognized as an IsoResponse
        return ArrayUtils.add(responseData,0 ,(byte) (Iso7816Apdu.isIso7816ResponseOk(responseData) ? 0 : 1));
    }

    // builds the select response: header, wallet id, source device id and the 9000 status word
    private byte[] buildSelectResponse() {
        // Produces 50 bytes: the 48 bytes of header, wallet and device data, then the 9000 status.
        byte[] responseData;
        responseData = ArrayUtils.addAll(header, walletId);
        responseData = ArrayUtils.addAll(responseData, sourceDeviceId);
        return ArrayUtils.addAll(responseData, (byte) 0x90, (byte) 0x00);
    }

    @Override
    public boolean select(String aid) {
        LOG.info("Selecting mock RTAHCE application {}", aid);
        // A matching AID sets cardSelected, and any other AID clears it; in both cases the
        // authenticated flag is left as it was.
        if (aid.equalsIgnoreCase(hceAid)) {
            LOG.info("Card selected");
            cardSelected = true;
        } else {
            LOG.error("Card selection failed; mock RTA HCE reader expects application {}", hceAid);
            cardSelected = false;
        }
        return cardSelected;
    }


    @Override
    public void dumpData() {
        LOG.debug("MockRTAHCECardReader.dumpData not yet implemented");
    }


    /**
     * Same functionality as getCSCbytes but returns a list of hexbinary strings
     * representing the cardData's individual rec
     *
     * @return list of hexBinary strings representing the different cardData records
     */
    public List<String> getData() {
        // Splits the image into 16-byte hex strings, so 576 bytes give 36 strings. An image of 16
        // bytes or fewer gives an empty list, and a length that is not a multiple of 16 leaves a
        // shorter last string.
        List<String> data = new ArrayList<String>();
        if (cardData != null && cardData.length > CARD_RECORD_SIZE) {
            for (int i = 0; i < cardData.length; i += 16) {
                byte[] newSubarray = ArrayUtils.subarray(cardData, i, i + 16);
                data.add(DatatypeConverter.printHexBinary(newSubarray));
            }
        }

        return data;
    }

    @Override
    public String getCSCBytes() {
        // Each record string is followed by CRLF, including the last one.
        StringBuilder sb = new StringBuilder();
        List<String> data = getData();
        for (String datum:data) {
            sb.append(datum).append("\r\n");
        }
        LOG.debug("MockRTAHCECardReader.getCscBytes: {}", sb.toString());
        return sb.toString();
    }

    @Override
    public void setUID(byte[] uid) {
        LOG.debug("Old uid: " + DatatypeConverter.printHexBinary(this.uId) + " new uid:" + DatatypeConverter.printHexBinary(uid));
        this.uId = uid;
    }

    @Override
    public byte[] getUID() {
        return this.uId;
    }

    @Override
    public String toString() {
        // Includes the full hex dump from getCSCBytes after the UID.
        return "MockRTAHCECardReader [uId=" + Arrays.toString(uId) + "]\n" + getCSCBytes();
    }

    @Override
    public Sak getSak() {
        // Fixed value, used by waitForCard when it reports a card.
        return Sak.DESFIRE;
    }

    /**
     * Not implemented in this mock
     * @param command desfire command to execute
     * @param parameters command parameters
     * @return desfire command response
     */
    @Override
    public byte[] sendCommandToDesfireEV1(byte command, byte[] parameters) {
        throw new UnsupportedOperationException("This mock does not implement sendCommandToDesfireEV1");
    }

    @Override
    public void logCardData() {
        LOGGER.debug(getCSCBytes());
    }
    
	@Override
	public void setMockErrors() {
        // Interactive console setup. An answer starting with a lowercase y, or the default, makes
        // tearOnWrite false; any other answer, such as "n", makes it true.
        System.out.print("Tear on read [enter 'y' or 'n'? (default=y): ");
        String yOrNResponse = ConsoleUtilities.getUserString("y");
        boolean tearOnWrite = !yOrNResponse.startsWith("y");
        
        System.out.print("Sector to tear on (default=1): ");
        int sectorToTearOn = ConsoleUtilities.getUserInt(1);
        
        System.out.print("Record to tear on (default=1): ");
        int recordToTearOn = ConsoleUtilities.getUserInt(1);
        
        System.out.print("Bytes before tear (default=5): ");
        int bytesBeforeTear = ConsoleUtilities.getUserInt(5);
        
        // The tear built from the four answers is handed to the base class.
        addCardTear(new MockCardTear(tearOnWrite, sectorToTearOn, recordToTearOn, bytesBeforeTear));
	}

	@Override
	@SuppressWarnings("javadocmethod")
	public TrmResponses getTrmResponses() {
		// simulate the select command mock on reader
	    TrmResponse tr = TrmResponse.createTrmResponse(Type.SELECT_ISO_7816, this.isoSelectResponseData);
		TrmResponses responses = new TrmResponses();
        responses.add(tr);
        return responses;
	}

	/**
	 * Always 0; the mock models no time on the reader.
	 */
	public long getTimeOnReader() {
		return 0;
	}
}
