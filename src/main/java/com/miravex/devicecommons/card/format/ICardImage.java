package com.miravex.devicecommons.card.format;

import com.miravex.devicecommons.HexUtils;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interface for card image objects.
 */
public interface ICardImage {
    /**
     * Interface fields are implicitly public static final, so the static builders below share this
     * logger.
     */
    Logger LOGGER = LoggerFactory.getLogger(ICardImage.class);

    /**
     * Builds the correct CardImage subclass based on the data format and data provided.
     *
     * @param cardDataFormat the card data format
     * @param cscHexData the data to use for the image
     * @return a card image, null if it could not be built
     */
    static ICardImage buildCardImage(CardDataFormat cardDataFormat, String cscHexData) {
        // Hex that fails validation does not yield null. An image with no data set is returned
        // instead.
        if (!HexUtils.isValidHexString(cscHexData)) {
            LOGGER.error("cscHexData is invalid: {}, creating empty card image", cscHexData);
            return buildCardImage(cardDataFormat);
        }

        // Converts to bytes and delegates, so both overloads end in the byte[] setCardData of the
        // built image.
        return buildCardImage(cardDataFormat, DatatypeConverter.parseHexBinary(cscHexData));
    }

    /**
     * Builds the correct CardImage subclass based on the data format and data provided.
     *
     * @param cardDataFormat the card data format
     * @param imageData the data to use for the image
     * @return a card image, null if it could not be built
     */
    static ICardImage buildCardImage(CardDataFormat cardDataFormat, byte[] imageData) {
        // Data is applied only when the image could be built. A null format or failed
        // instantiation returns null.
        ICardImage image = buildCardImage(cardDataFormat);
        if (image != null) {
            image.setCardData(imageData);
        }

        return image;
    }

    /**
     * Builds the correct CardImage subclass based on the data format provided.
     *
     * @param cardDataFormat the card data format
     * @return a card image, null if it could not be built
     */
    static ICardImage buildCardImage(CardDataFormat cardDataFormat) {
        // A null format is logged and returned as null, and is never passed on to createCardImage.
        if (cardDataFormat == null) {
            LOGGER.error("cannot build a card image with cardDataFormat = null, returning null");
            return null;
        }

        ICardImage image = cardDataFormat.createCardImage();
        if (image == null) {
            LOGGER.error("cannot build a card image with cardDataFormat = {}, returning null",
                    cardDataFormat);
        }
        return image;
    }

    /**
     * Sets the contents of the CardImage by parsing the hexadecimal data received.
     *
     * @param cardHexData A String containing the hexadecimal representation of the card image.
     */
    void setCardData(String cardHexData);

    /**
     * Sets the contents of the CardImage by parsing the byte array.
     *
     * @param cardData A byte array containing the card image.
     */
    void setCardData(byte[] cardData);

    /**
     * Get the card data as a byte array.
     *
     * @return the card data
     */
    byte[] getCardData();

    /**
     * Updates the contents of the card image with the HEX data provided from the CSCDPClient after
     * parsing it in it's proprietary way.
     *
     * @param cscapiHexStrBody The HEX data received from the CSCDPClient and parsed (modified) by
     *            the CSC Simple DP Client in some way.
     */
    void updateCardDataFromCSCDPClient(String cscapiHexStrBody);

    /**
     * Gets the card data prepared for the CSCClient by unparsing any modifications made during the
     * CSCClient parsing of the data. This data can be directly supplied to the CSCClient in
     * authorization and update requests.
     *
     * @return A String containing the data prepared to the CSCClient
     */
    String getCardDataForCSCDPClient();
}
