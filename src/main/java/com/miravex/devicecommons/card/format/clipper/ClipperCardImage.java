package com.miravex.devicecommons.card.format.clipper;

import com.miravex.devicecommons.card.format.CardImage;

import javax.xml.bind.DatatypeConverter;

/**
 * Card image object used to model the data for Clipper cards.
 */
public class ClipperCardImage extends CardImage {
    /** The binary data. */
    byte[] cscBytes;

    /** {@inheritDoc} */
    @Override
    public void setCardData(String cardHexData) {
        // parseHexBinary throws IllegalArgumentException on odd-length or non-hex input. In that
        // case the previous bytes are kept.
        this.cscBytes = DatatypeConverter.parseHexBinary(cardHexData);
    }

    /** {@inheritDoc} */
    @Override
    public void setCardData(byte[] cardData) {
        // The caller's array is stored by reference, not copied.
        this.cscBytes = cardData;
    }

    /** {@inheritDoc}
     * @return the binary data of the card image as an array of bytes (may be null). */
    @Override
    public byte[] getCardData() {
        return this.cscBytes;
    }

    /** {@inheritDoc} returns cscBytes as hex, or "null" if there is no data. */
    @Override
    public String getCardDataForCSCDPClient() {
        // A missing image yields the text "null", not an empty string.
        return cscBytes == null ? "null" : DatatypeConverter.printHexBinary(cscBytes);
    }

    /** {@inheritDoc} sets cscBytes to the given CSC DP client data */
    @Override
    public void updateCardDataFromCSCDPClient(String cscapiHexStrBody) {
        this.cscBytes = DatatypeConverter.parseHexBinary(cscapiHexStrBody);
    }
}
