package com.miravex.vpos.trm.mock;

import com.miravex.devicecommons.card.mediatype.Sak;
import com.miravex.vpos.trm.HexUtils;
import com.miravex.vpos.trm.TerminalProxy;
import com.miravex.vpos.trm.TrmCommands;
import com.miravex.vpos.trm.TrmResponses;

import java.io.IOException;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Terminal proxy backed by a mock card reader
 */
public class MockedTerminalProxy extends TerminalProxy {
    @SuppressWarnings("PMD.FieldNamingConventions")
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    private MockCardReader mockCardReader;

    /**
     * Creates a mocked terminal proxy with a default reader (MockRTACardReader)
     */
    public MockedTerminalProxy() {
        // With no argument, the proxy uses a MockRTACardReader.
        mockCardReader = new MockRTACardReader();
        setReader(mockCardReader);
    }

    public MockedTerminalProxy(MockCardReader mockReader) {
        mockCardReader = mockReader;
        setReader(mockCardReader);
    }

    /**
     * No encryption support for now
     *
     * @param sectorKeys key data - ignored in this mock
     */
    public MockedTerminalProxy(List<Integer> sectorKeys) {
        mockCardReader = new MockRTACardReader(sectorKeys);
        setReader(mockCardReader);
    }

    /**
     * Execute command sequence
     */
    @Override
    public TrmResponses executeCommandsOnReader(TrmCommands commands) {
        return super.executeCommandsOnReader(commands);
    }

    /**
     * Dumps card data for display purposes
     */
    public void dumpCardData() {
        mockCardReader.dumpData();
    }

    /**
     * @see CardReader#setWriteErrorRecord(int)
     *      Note: the first argument is used directly as the error record index.
     *      Use the method with one more param to address a record within a sector
     *      -- i.e. sector*4+record
     * @param sectorNum record index to fail on
     * @param numberOfFailures number of failures
     */
    public void setWriteFailure(int sectorNum, int numberOfFailures) {
        // RIS readers ignore failure injection entirely; only tears apply to them.
        if (mockCardReader instanceof MockRISCardReader) {
            LOG.error("DESFIRE RIS does not support write failures, only write tares. Request ignored.");
        } else {
            // The first argument is taken as the absolute record index, not a sector.
            mockCardReader.setWriteErrorRecord(sectorNum);
            mockCardReader.setWriteErrorCount(numberOfFailures);
        }
    }

    /**
     * @param sector sector number to fail on
     * @param record record number to fail on (start of 0)
     * @param numberOfFailures number of failures
     */
    public void setWriteFailure(int sector, int record, int numberOfFailures) {
        if (mockCardReader instanceof MockRISCardReader) {
            LOG.error("DESFIRE RIS does not write failures, only write tares. Request ignored.");
        } else {
            // Records are addressed as four per sector: sector 2, record 1 gives index 9.
            mockCardReader.setWriteErrorRecord(sector * 4 + record);
            mockCardReader.setWriteErrorCount(numberOfFailures);
        }
    }

    /**
     * @see CardReader#setReadErrorRecord(int)
     *      Note: the first argument is used directly as the error record index.
     *      Use the method with one more param to address a record within a sector
     *      -- i.e. sector*4+record
     * @param sectorNum record index to fail on
     * @param numberOfFailures number of failures
     */
    public void setReadFailure(int sectorNum, int numberOfFailures) {
        if (mockCardReader instanceof MockRISCardReader) {
            LOG.error("DESFIRE RIS does not support read failures, only read tares. Request ignored.");
        } else {
            // The first argument is taken as the absolute record index, as for setWriteFailure.
            mockCardReader.setReadErrorRecord(sectorNum);
            mockCardReader.setReadErrorCount(numberOfFailures);
        }
    }

    /**
     * @param sector sector number to fail on
     * @param record record number to fail on (start of 0)
     * @param numberOfFailures number of failures
     */
    public void setReadFailure(int sector, int record, int numberOfFailures) {
        if (mockCardReader instanceof MockRISCardReader) {
            LOG.error("DESFIRE RIS does not support read failures, only write tares. Request ignored.");
        } else {
            // Same four-records-per-sector mapping: sector 3, record 0 gives index 12.
            mockCardReader.setReadErrorRecord(sector * 4 + record);
            mockCardReader.setReadErrorCount(numberOfFailures);
        }
    }

    /**
     * See {@link MockCardReader#addCardTear(MockCardTear)}
     * @param mockCardTear mock card tear to add
     */
    public void addCardTear(MockCardTear mockCardTear) {
        mockCardReader.addCardTear(mockCardTear);
    }

    /**
     * @return String containing card data bytes without any CSC prefix (HEX representation)
     */
    public String getCSCBytes() {
        return mockCardReader.getCSCBytes();
    }

    /**
     * Selects a card within the mock reader -- for RTAHCE readers the HCE application is selected,
     * other readers are passed "0"
     * @throws IOException io exception
     */
    public void selectCard() throws IOException {
        // The HCE reader must be given its static AID to mark itself selected; other readers
        // receive "0".
        String aid = isMockRTAHCECardReader() ? MockRTAHCECardReader.hceAid : "0";
        mockCardReader.select(aid);
        // The SAK is recorded after select, so the proxy reflects the reader's media type even if
        // the select fails.
        setCurrentCardSak(mockCardReader.getSak());
    }
    
    /**
     * Sets the UID for this mocked card reader
     * @param uid UID as a hex string
     * @see CardReader#setUID(byte[])
     */
    public void setUID(String uid) {
        mockCardReader.setUID(HexUtils.parseArrayofByte(uid));
    }
    
    /**
     * Writes the given data to the mock reader starting at record 0
     * @param cardData String containing card data in hex. This data should not have a CSC prefix
     * @throws IOException io exception
     */
    public void injectCardData(String cardData) throws IOException {
    	byte[] dataAsBytes = HexUtils.hexString2Bytes(cardData);
        // Data goes in at record 0, so a string longer than one record covers the following
        // records in order.
        mockCardReader.write(0, dataAsBytes);
    }

    public Sak getSak() {
        return mockCardReader.getSak();
    }
    
    /**
     * @return String representation of the card's UID
     * Example: if the uid is {0x08, 0x00, 0x01, 0x02}, this method will return 08000102
     */
    public String getUid() {
        return DatatypeConverter.printHexBinary(mockCardReader.getUID());
    }

    /**
     * @return true if the card reader is an MockRTACardReader
     */
    public boolean isMockRTACardReader() {
        return mockCardReader instanceof MockRTACardReader;
    }

    /**
     * @return true if the reader is an MockRTAHCECardReader
     */
    public boolean isMockRTAHCECardReader(){
        return mockCardReader instanceof MockRTAHCECardReader;
    }

    /**
     * @return the mock reader's TRM responses
     */
	public TrmResponses getTrmResponses() {
		return mockCardReader.getTrmResponses();
	}
    
}
