package com.miravex.vpos.trm.mock;

/**
 * The MockDesfireReadTear class simulates a card tear on read operations when processing a Desfire card.
 */
public class MockDesfireReadTear
        extends MockCardTear {
    /**
     * Constructor.
     *
     * @param pageNum the page number to tear on
     */
    public MockDesfireReadTear(final int pageNum) {
        // Read tear with zero bytes before the tear, so none of the page's data is returned.
        super(false, pageNum, 0);
    }
}
