package com.miravex.devicecommons.card.mediatype;

/**
 * Interface to be implemented CSC by media types.
 */
public interface ICscMediaType {
    /**
     * @return The expected UID string length.
     */
    int getExpUidLength();

    /**
     * Sets the UID byte string with padding if needed.
     *
     * @param uidVal The UID byte acquired from the card.
     */
    void setUid(String uidVal);

    /**
     * @return Whether or not a UID is valid. These checks
     * are media type specific (e.g., MIFARE Classic 4K).
     */
    boolean validUid();

    /**
     * @return Whether or not the desfire card supports rid, should be true for desfire cards
     */
    boolean supportsRid();

    /**
     * @return A hex string representing the media type specific silicon
     * manufacturer serial number (SMSN). The byte sequences may be padded
     * with 0x00 bytes to return an appropriate length value.
     */
    String getHwSnAsHex();

    /**
     * @return A printable string for the media specific hardware serial number.
     */
    String getPrintedHwSn();
}
