/*
 * Keeps an LU card as an LUCardRecords list parsed by LUDataFormat and turns it back into 64 bytes
 * or hex. Both setters and the update from the CSC DP client replace the whole list. Getters give
 * empty output whenever the list is not exactly four records totalling 64 bytes. For the client,
 * the card bytes pass through CardDataUtils.replaceDAC with a fixed two-byte value before hex
 * encoding.
 */
package com.miravex.devicecommons.card.format.lu;

import com.miravex.devicecommons.card.CardDataUtils;
import com.miravex.devicecommons.card.format.ICardImage;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Card image object used to model the data for LU cards.
 */
public class LUCardImage implements ICardImage {
    private static final Logger LOGGER = LoggerFactory.getLogger(LUCardImage.class);
    /**
     * Two bytes, matching LUDataFormat.DAC_BYTES, handed to CardDataUtils.replaceDAC for the
     * client copy of the card.
     */
    private static final byte[] CSCDPCLIENT_DAC_VALUE = {'p', 'o'};

    private LUCardRecords cardRecords;

    /**
     * Create a new image object initialized with default values.
     */
    public LUCardImage() {
        // Starts as an empty list, so the getters report invalid data until setCardData succeeds.
        this.cardRecords = new LUCardRecords();
    }

    /** {@inheritDoc} */
    @Override
    public void setCardData(String cardHexData) {
        // Hex that is not 64 bytes yields an empty list, not null, so later validity checks fail
        // instead of throwing.
        this.cardRecords = LUDataFormat.getLuCardRecords(cardHexData);
    }

    @Override
    public void setCardData(byte[] cardData) {
        this.cardRecords = LUDataFormat.getLuCardRecords(cardData);
    }

    /** {@inheritDoc}
     * @return the binary data of the card image as an array of bytes, empty if invalid. */
    @Override
    public byte[] getCardData() {
        if (cardRecords != null && cardRecords.isValid()) {
            return this.cardRecords.toCscByteArr();
        }

        LOGGER.error("cannot get LU card data, cardRecords are invalid");
        // An empty array rather than null lets callers test the length.
        return new byte[0];
    }

    /** {@inheritDoc} */
    @Override
    public String getCardDataForCSCDPClient() {
        if (cardRecords != null && cardRecords.isValid()) {
            byte[] cardData = CardDataUtils.replaceDAC(cardRecords.toCscByteArr(),
                    CSCDPCLIENT_DAC_VALUE);
            if (cardData == null) {
                LOGGER.error("cannot return card data for CSCDPClient, CardDataUtils returned "
                        + "null");
                // Empty string mirrors the invalid-records case below.
                return "";
            }

            return DatatypeConverter.printHexBinary(cardData);
        } else {
            LOGGER.error("cannot get LU card data for CSCDPClient, cardRecords are invalid");
            return "";
        }
    }

    /** {@inheritDoc} */
    @Override
    public void updateCardDataFromCSCDPClient(String cscapiHexStrBody) {
        LOGGER.info("updating LU card image with data from CSCDPClient, DACs are not yet updated.");
        // The new bytes are parsed as they arrive; the DAC bytes stay as the client sent them.
        cardRecords = LUDataFormat.getLuCardRecords(cscapiHexStrBody);
    }
}
