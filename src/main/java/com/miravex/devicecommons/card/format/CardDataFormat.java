package com.miravex.devicecommons.card.format;

import com.miravex.devicecommons.card.format.clipper.ClipperCardImage;
import com.miravex.devicecommons.card.format.lu.LUCardImage;
import com.miravex.devicecommons.card.format.ott.OttCardImage;
import com.miravex.devicecommons.card.format.ris.RISCardImage;
import com.miravex.devicecommons.card.format.rta.RTACardImage;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enum for each card data format.
 */
public enum CardDataFormat {
    /**
     * Each constant pairs an image class with two identifiers. fromString matches name, and
     * toString returns it. fromCardApp and contains match cardApp.
     */
    RTA(RTACardImage.class, "RTA", "CardAppRTA"),
    RIS(RISCardImage.class, "RIS", "CardAppRIS"),
    LU(LUCardImage.class, "LU", "CardAppLU"),
    OTT(OttCardImage.class, "OTT", "CardAppOTT"),
    CLIPPER(ClipperCardImage.class, "CLIPPER", "CardAppClipper");

    private static final Logger LOGGER = LoggerFactory.getLogger(CardDataFormat.class);

    /** The class type for the data format image created by this enum. */
    private Class<? extends ICardImage> dataFormatImageClassType;

    /** String identification of this enum. */
    private String name;

    /** String identification of this enum used by cardApp. */
    private String cardApp;

    /**
     * Creates a new instance of the CardDataFormat enum.
     *
     * @param dataFormatImageClassType the class type of the data format image represented
     * @param name the string identification of the enum value
     * @param cardApp the string identification of the enum value used by cardApp
     */
    private CardDataFormat(Class<? extends ICardImage> dataFormatImageClassType, String name,
            String cardApp) {
        this.dataFormatImageClassType = dataFormatImageClassType;
        this.name = name;
        this.cardApp = cardApp;
    }

    /**
     * @return the card image object associated to this data format, null if it could not be created
     */
    public ICardImage createCardImage() {
        // Reflective creation needs an accessible no-argument constructor on each image class. If
        // that fails, the error is logged and null is returned instead of an exception.
        try {
            return dataFormatImageClassType.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            LOGGER.error("cannot create data format image: ", e);
            return null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Get the enum value that matches a given string representation.
     *
     * @param id the string representation of the enum.
     * @return the matching enum value.
     */
    public static CardDataFormat fromString(String id) {
        // Matching ignores case, so "rta" and "RTA" both give RTA. A null or unknown id matches
        // nothing and ends in the exception below.
        for (CardDataFormat dataFormat : CardDataFormat.values()) {
            if (dataFormat.name.equalsIgnoreCase(id)) {
                return dataFormat;
            }
        }

        throw new IllegalArgumentException("Invalid cardDataFormat: " + id);
    }

    /**
     * @return enum value as cardApp.
     */
    public String getCardApp() {
        return cardApp;
    }

    /**
     * Get the enum value that matches a given cardApp string representation.
     *
     * @param id the cardApp string representation of the enum.
     * @return the matching enum value.
     */
    public static CardDataFormat fromCardApp(String id) {
        for (CardDataFormat dataFormat : CardDataFormat.values()) {
            if (dataFormat.cardApp.equalsIgnoreCase(id)) {
                return dataFormat;
            }
        }
        throw new IllegalArgumentException("Invalid cardDataFormat, card app: " + id);
    }

    /**
     * Does the cardDataFormatStr contain one of the formats.
     *
     * @param cardDataFormatStr Card Data Format as a String
     * @return true if the format matches one of the card data formats.
     */
    public static boolean contains(String cardDataFormatStr) {
        // Blank or null input is rejected here, so the loop never sees it.
        if (StringUtils.isBlank(cardDataFormatStr)) {
            return false;
        }

        // Only cardApp values match, so "CardAppLU" gives true while "LU" gives false.
        for (CardDataFormat format : CardDataFormat.values()) {
            if (format.cardApp.equalsIgnoreCase(cardDataFormatStr)) {
                return true;
            }
        }

        return false;
    }
}
