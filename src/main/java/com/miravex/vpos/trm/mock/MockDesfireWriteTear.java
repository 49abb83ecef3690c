package com.miravex.vpos.trm.mock;

/**
 * The MockDesfireWriteTear simulates a card tear on a write record when operating on a Desfire Ev1 card.
 */
public class MockDesfireWriteTear
        extends MockCardTear {

    /**
     * Constructor.
     *
     * @param pageNum the page number to tear on
     */
    public MockDesfireWriteTear(final int pageNum) {
        // Write tear with zero bytes before the tear, so nothing of the page is changed.
        super(true, pageNum, 0);
    }
}
