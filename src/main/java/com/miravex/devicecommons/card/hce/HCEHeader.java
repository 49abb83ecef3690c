/*
 * Converts a 16-byte HCE header between its byte form and four fields: a format version byte, a
 * card format byte, and two 2-byte values for region id and HCE data size. fromByteArr checks for
 * null and for the exact length before reading fixed offsets. toByteArr writes the same offsets
 * back. Malformed input raises the unchecked HCEProcessingException.
 */
package com.miravex.devicecommons.card.hce;

import com.miravex.devicecommons.ByteUtils;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HCEHeader {

    private static Logger LOGGER = LoggerFactory.getLogger(HCEHeader.class);

    private static final int FORMAT_VERSION_SIZE = 1;
    private static final int CARD_FORMAT_SIZE = 1;
    private static final int REGION_ID_SIZE = 2;
    private static final int HCE_DATA_SIZE_SIZE = 2;

    private static final int FORMAT_VERSION_IDX = 0;
    private static final int CARD_FORMAT_IDX = 1;
    private static final int REGION_ID_IDX = 2;
    private static final int HCE_DATA_SIZE_IDX = 4;

    /**
     * Adds up to 16 bytes: 6 bytes of fields plus 10 of padding. fromByteArr accepts only buffers
     * of exactly this length, and toByteArr always returns one this long.
     */
    public static final int HEADER_SIZE = CARD_FORMAT_SIZE + FORMAT_VERSION_SIZE
            + REGION_ID_SIZE + HCE_DATA_SIZE_SIZE + 10; // 10 bytes of padding

    private byte formatVersion;
    private byte cardFormat;
    private int regionId;
    private int hceDataSize;

    public HCEHeader() {

    }

    public HCEHeader(byte formatVersionNumber, byte cardFormat,
                     int regionId, int hceDataSize) {
        this.formatVersion = formatVersionNumber;
        this.cardFormat = cardFormat;
        this.regionId = regionId;
        this.hceDataSize = hceDataSize;
    }

    /**
     * <pre>
     * Header structure:
     * <br>
     * 00          01             02-03      04-05
     * Format Ver  Card Format    Region Id  Hce Data Size
     * 06-15 -  Padding
     * </pre>
     *
     * @param buffer containing the body of the data
     * @return HCEHeader HCE header structure
     */
    public static HCEHeader fromByteArr(byte[] buffer) {

        // The null check comes before the length check so that a missing buffer gets its own
        // message instead of a NullPointerException.
        if(buffer == null) {
            throw new HCEProcessingException("missing header data");
        }

        // A 15- or 17-byte buffer fails here, and the message carries the whole buffer in hex. The
        // 10 padding bytes of an accepted buffer are never inspected.
        if(buffer.length != HEADER_SIZE) {
            throw new HCEProcessingException(
                    "invalid header data: " + DatatypeConverter.printHexBinary(buffer));
        }

        HCEHeader hceHeader = new HCEHeader();
        hceHeader.formatVersion = buffer[FORMAT_VERSION_IDX];
        hceHeader.cardFormat = buffer[CARD_FORMAT_IDX];

        hceHeader.regionId = bytePairToInt(buffer, REGION_ID_IDX);
        hceHeader.hceDataSize = bytePairToInt(buffer, HCE_DATA_SIZE_IDX);

        return hceHeader;
    }

    /**
     * Copies the two bytes at offset into a fresh array so that ByteUtils.leBytesToInt sees only
     * that pair. The length check in fromByteArr ensures that offsets 2 and 4 leave two bytes to
     * copy.
     */
    private static int bytePairToInt(byte buffer[], int offset) {
        byte padded[] = new byte[2];
        System.arraycopy(buffer, offset, padded, 0, 2);
        return  ByteUtils.leBytesToInt(padded, 2);
    }


    public byte[] toByteArr() {
        // A new Java array is zero-filled, so bytes 6 to 15 come out as zero padding.
        byte[] hceDataBytes = new byte[HEADER_SIZE];
        hceDataBytes[FORMAT_VERSION_IDX] = formatVersion;
        hceDataBytes[CARD_FORMAT_IDX] = cardFormat;

        // Region id and data size are each encoded by ByteUtils.longToLeBytes with a width of 2,
        // the counterpart of bytePairToInt when reading.
        System.arraycopy(ByteUtils.longToLeBytes(regionId, 2), 0,
                        hceDataBytes, REGION_ID_IDX, 2);

        System.arraycopy(ByteUtils.longToLeBytes(hceDataSize, 2), 0,
                        hceDataBytes, HCE_DATA_SIZE_IDX, 2);

        return hceDataBytes;
    }

    public byte getFormatVersion() {
        return formatVersion;
    }

    public int getHceDataSize() {
        return hceDataSize;
    }

    public HCECardFormat getCardFormat() {
        return HCECardFormat.fromInt(cardFormat);
    }

    public int getRegionId() {
        return regionId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 7;

        result = prime * result + cardFormat;
        result = prime * result + regionId;
        result = prime * result + hceDataSize;

        return result;
    }

    @Override
    public boolean equals(Object object) {
        // Also returns false for null, because instanceof is false for a null reference.
        if( !(object instanceof HCEHeader)) {
            return false;
        }

        HCEHeader that = (HCEHeader)object;

        return ( this.formatVersion == that.formatVersion &&
            this.cardFormat == that.cardFormat &&
            this.regionId == that.regionId &&
            this.hceDataSize == that.hceDataSize
        );
    }

}
