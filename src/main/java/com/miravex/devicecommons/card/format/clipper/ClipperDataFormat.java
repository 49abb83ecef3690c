package com.miravex.devicecommons.card.format.clipper;

import com.miravex.devicecommons.card.format.ICardDataFormat;

/**
 * Card data format for Clipper.
 */
public enum ClipperDataFormat implements ICardDataFormat {
    /**
     * Single shared instance of this format.
     */
    INSTANCE;

    /** The number of bytes in a clipper card image. */
    public static final int TOTAL_BYTES = 2240;

    /** {@inheritDoc} */
    @Override
    public boolean isValidDataForFormat(String hexData) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean containsCrc(int index) {
        // No Clipper record index is treated as holding a CRC.
        return false;
    }
}
