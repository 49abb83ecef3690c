package com.miravex.vpos.trm.mock;

/**
 * MockCardTear models card tears. A MockCardTear instance describes the read or write
 * operation and the record on which a tear is simulated.
 */
public class MockCardTear {
    /** Determine if tear should occur on a read or a write operation. */
    private boolean write;

    /** The record at which we should fail. */
    private int recordIndex;

    /** The number of bytes to allow before inducing tear. */
    private int bytesBeforeTear;

    /**
     * Constructor.
     *
     * @param write is this for write
     * @param page page index
     * @param offset on the record
     * @param bytesBeforeTear number of bytes to allow before tear
     */
    public MockCardTear(final boolean write, final int page, final int offset, final int bytesBeforeTear) {
        this.write = write;
        // The page is scaled by 4 and the offset is added. For example, page 3 with offset 1 gives
        // record index 13.
        this.recordIndex = (page * 4) + offset;
        this.bytesBeforeTear = bytesBeforeTear;
    }

    /**
     * Constructor.
     *
     * @param write is this for write
     * @param recordIndex page index
     * @param bytesBeforeTear number of bytes to allow before tear
     */
    public MockCardTear(final boolean write, final int recordIndex, final int bytesBeforeTear) {
        this.write = write;
        // The index is stored as given, with no scaling. MockLUCardReader compares it directly
        // with its page numbers.
        this.recordIndex = recordIndex;
        this.bytesBeforeTear = bytesBeforeTear;
    }

    /**
     * Gets the flag that determines if write tear.
     *
     * @return write tear flag
     */
    public boolean isWrite() {
        return write;
    }

    /**
     * Gets the  page index of the page that is read or written and where a tear should occur
     *
     * @return page number
     */
    public int getRecordIndex() {
        return recordIndex;
    }

    /**
     * Gets the number of bytes before tear.
     *
     * @return number of bytes
     */
    public int getBytesBeforeTear() {
        return bytesBeforeTear;
    }

}
