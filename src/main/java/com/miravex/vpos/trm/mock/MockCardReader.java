package com.miravex.vpos.trm.mock;

import com.miravex.devicecommons.card.mediatype.Sak;
import com.miravex.vpos.trm.CardReader;
import com.miravex.vpos.trm.ExtTerminalAttributes;
import com.miravex.vpos.trm.TrmResponses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MockCardReader encapsulates a base class that mocks a specific card. This class contains functionality that is common across all mocks.
 */
abstract public class MockCardReader
        implements CardReader {

    /**
     * Inject logging utilities.
     */
    static final Logger LOGGER = LoggerFactory.getLogger(MockCardReader.class);

    /** All fields and constants that are specific to card tear data simulation. */

    private List<MockCardTear> cardTears = new ArrayList<>();

    /** Reads the hex encoded card data from a resource file. */
    static byte[] readCardData(final ClassLoader classLoader, final String cardDataFile) {
        // A null class loader yields an empty array instead of an exception, so callers detect
        // every failure by the length of the result.
        if (classLoader == null) {
            LOGGER.error("cannot process card data file, invalid classLoader");
            return new byte[]{};
        }

        // A null or empty resource name is rejected the same way, with an empty array.
        if ((cardDataFile == null) || cardDataFile.isEmpty()) {
            LOGGER.error("cannot process card data file, invalid cardDataFile");
            return new byte[]{};
        }
        // Line breaks are dropped while reading, so the hex text may be split over any number of
        // lines in the resource.
        InputStream stream = classLoader.getResourceAsStream(cardDataFile);
        if (stream == null) {
            LOGGER.error("cannot process card data file, resource not found: {}", cardDataFile);
            return new byte[]{};
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(stream))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            // An odd number of hex digits or a non-hex character raises IllegalArgumentException,
            // which the IOException handler does not catch.
            return DatatypeConverter.parseHexBinary(sb.toString());
        } catch (IOException e) {
            LOGGER.error("cannot process card data file", e);
            return new byte[]{};
        }

    }

    /**
     * Tears are kept in insertion order and duplicates are allowed. Each one fires at most once,
     * because popCardTear removes it.
     */
    public void addCardTear(final MockCardTear cardTear) {
        cardTears.add(cardTear);
    }

    /** pop the card tear that matches the request, if any */
    protected MockCardTear popCardTear(final boolean write, final int  recordIndex){
        // Looking up and removing in one step means a matching tear affects only the next matching
        // access.
        MockCardTear cardTear = findCardTear(write, recordIndex);
        if (cardTear != null){
            //remove the card tear since it will occur
            cardTears.remove(cardTear);
        }
        return cardTear;

    }
    /** find the card tear that matches the request, if any */
    protected MockCardTear findCardTear(final boolean write,
                                        final int  recordIndex){
        // The first tear in insertion order wins. A later duplicate for the same record stays
        // queued for the next access.
        for (MockCardTear cardTear : cardTears) {
            if ((cardTear.getRecordIndex() == recordIndex) && (cardTear.isWrite() == write)) {
                return cardTear;
            }
        }
        //no card tear is pending
        return null;
    }

    /** Determine if we need to tear on a read or write of the given record. */
    protected boolean pendingTear(final boolean write, final int recordIndex) {
        // This only checks for a tear and does not consume it, so popCardTear must still be called
        // when the tear is applied.
        return (findCardTear(write, recordIndex) != null);

    }


    /** Write error counting. */
    private int writeErrorCount = 0;

    /** Record at which to begin write errors. */
    private int writeErrorRecord = 0;

    /** Read error counting. */
    private int readErrorCount = 0;


    /** Record at which to begin read errors. */
    private int readErrorRecord = 0;


    /** Determine if we need to fake certain errors. */
    protected boolean pendingError(final boolean write, final int recordIndex) {

        // An error applies only to exactly this record, not to later ones. A count of zero or
        // below disables it. For example, with count 2 and record 5, the first two writes that
        // reach record 5 fail.
        if (write) {
            return (writeErrorCount > 0) && (recordIndex == writeErrorRecord);
        } else {
            return (readErrorCount > 0) && (recordIndex == readErrorRecord);
        }

    }

    /**
     * Sets the record (page #) from which to begin read errors.
     *
     * @param readErrorRecord error record
     */
    public void setReadErrorRecord(final int readErrorRecord) {
        this.readErrorRecord = readErrorRecord;
    }

    /**
     * Returns how many times a write on the card simulates a write error. The default is zero.
     * It is decremented each time a write on the card simulates an error.
     * <br>The number of the record (page) is set by the {@link #setWriteErrorRecord} method.
     *
     * @return write error count
     */
    public int getWriteErrorCount() {
        return writeErrorCount;
    }

    /**
     * Sets the number of times a write on the card simulates a write error.
     * The default is zero.
     * The number of the record (page) is set by the {@link #setWriteErrorRecord} method.
     *
     * @param writeErrorCount write error count
     */
    public void setWriteErrorCount(final int writeErrorCount) {
        this.writeErrorCount = writeErrorCount;
    }

    /**
     * Returns the record (page #) from which to begin write errors.
     *
     * @return write err record
     */
    public int getWriteErrorRecord() {
        return writeErrorRecord;
    }

    /**
     * Sets the record (page #) from which to begin write errors.
     *
     * @param writeErrorRecord write err record
     */
    public void setWriteErrorRecord(final int writeErrorRecord) {
        this.writeErrorRecord = writeErrorRecord;
    }

    /**
     * Returns how many times a read on the card simulates a read error. The default is zero.
     * It is decremented each time a read on the card simulates an error.
     * The number of the record (page) is set by the {@link #setReadErrorRecord} method.
     *
     * @return read error count
     */
    public int getReadErrorCount() {
        return readErrorCount;
    }

    /**
     * Sets the number of times a read on the card simulates a read error.
     * The default is zero.
     * The number of the record (page) is set by the {@link #setReadErrorRecord} method.
     *
     * @param readErrorCount read error count
     */
    public void setReadErrorCount(final int readErrorCount) {
        this.readErrorCount = readErrorCount;
    }

    /**
     * Decrements {@link #readErrorCount}.
     */
    public void decrementReadErrorCount() {
        // There is no lower bound. Going below zero simply keeps read errors off, as pendingError
        // requires a count above zero.
        readErrorCount--;
    }

    /**
     * Decrements {@link #writeErrorCount}.
     */
    public void decrementWriteErrorCount() {
        // There is no lower bound. Going below zero simply keeps write errors off.
        writeErrorCount--;
    }

    /**
     * Mock cards don't need configure data.
     */
    @Override
    public void configure(final Properties properties) {
        //not implemented
    }

    /**
     * Returns the TRM responses of the mock card.
     */
    abstract public TrmResponses getTrmResponses();

    /**
     * Dumps the card data.
     */
    abstract public void dumpData();

    /**
     * Gets the simulated card UID.
     */
    abstract public byte[] getUID();

    /**
     * Returns the CSC bytes as a hex string.
     */
    abstract public String getCSCBytes();

    /**
     * Returns the SAK of the mock card.
     */
    abstract public Sak getSak();

    /**
     * Sets terminal Attributes to be sent with the card detected event.
     */
    abstract public void setExtTerminalAttributes(final ExtTerminalAttributes extTerminalAttributes);

    /**
     * Sets the simulated card UID.
     *
     * @param uid uid to set
     */
    abstract public void setUID(byte[] uid);

    /**
     * Display a card data.
     */
    abstract public void logCardData();

    /**
     * Sets up the simulated card errors.
     */
    @Override
    abstract public void setMockErrors();




}
