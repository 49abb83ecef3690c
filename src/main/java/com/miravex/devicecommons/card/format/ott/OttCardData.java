package com.miravex.devicecommons.card.format.ott;

import com.miravex.devicecommons.StringUtilities;
import com.miravex.devicecommons.exception.ProcessingException;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.time.LocalDate;
import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public abstract class OttCardData
{

    public static final int BOSTON_STATIC_DATA_FORMAT_VERSION = 2;
    public static final long CUBIC_IIN = 637001;

    /**
     * Same -1 flag that longToBcdBytes turns into all-0xFF bytes, so an empty field survives a
     * write and read.
     */
    final static int BCD_UNUSED_VALUE = -1;

    final static String BCD_ZERO_NIBBLE = "0";
    final static String BCD_UNUSED_NIBBLE = "F";

    private static final Logger LOGGER = LoggerFactory.getLogger(OttCardData.class);

    /**
     * Determines the BCD value for the specified byte array between the specified range. The bytes are output to hex to form the decimal
     * value. If the bytes are all 0xF, then a -1 is returned.
     * 
     * @param bytes
     *            - Array of bytes for BCD data
     * @param startIndex
     *            - Start index (inclusive)
     * @param endIndex
     *            - End index (exclusive)
     * @return Long value, 0 if the input or the range is invalid
     */
    static long bcdBytesToLong(final byte[] bytes,
                               int startIndex,
                               int endIndex)
    {
        long retVal = 0;
        // A null or empty array or an empty or reversed range gives 0, not the -1 of an all-F
        // field.
        if (bytes != null && bytes.length != 0 && startIndex >= 0 && endIndex > startIndex)
        {
            // Convert to hex
            if (startIndex >= bytes.length)
            {
                // A start past the end is moved to the last byte; the end is then clamped too, so
                // only that last byte is read.
                startIndex = bytes.length - 1;
            }
            if (endIndex > bytes.length)
            {
                endIndex = bytes.length;
            }
            final byte[] bytesUsed = Arrays.copyOfRange(bytes, startIndex, endIndex);
            String strHex = DatatypeConverter.printHexBinary(bytesUsed);
            // Strip off "F" nibbles which represent empty
            strHex = strHex.replaceAll(BCD_UNUSED_NIBBLE, "");
            if (strHex.length() == 0)
            {
                retVal = BCD_UNUSED_VALUE;
            }
            else
            {
                // More than 18 decimal digits can exceed the long range and throw.
                retVal = Long.parseLong(strHex);
            }
        }
        return retVal;
    }

    public abstract byte[] toBytes();

    /**
     * Compact the value into BCD bytes. If the value is a -1 or the number of bytes is not positive, a byte array of 0xFF...FF is returned.
     * 
     * @param value
     *            - Value to treat as BCD
     * @param numBytes
     *            - Number of bytes to use to represent the value as BCD (at most 8 are used for the value)
     * @return Array of bytes. Digits beyond the available nibbles are cut off; if there are fewer digits than needed to fill the number of
     *         bytes, the remaining nibbles are filled with F.
     */
    static byte[] longToBcdBytes(final long value,
                                 final int numBytes)
    {
        return longToBcdBytes(value, numBytes, false);
    }

    static byte[] longToBcdBytes(final long value,
                                 final int numBytes,
                                 final boolean oddLeftPadded)
    {
        byte[] retVal = null;
        // A negative numBytes gives an empty array; zero gives an empty array too.
        if (value == -1L || numBytes <= 0)
        {
            // Check for flag for no value
            retVal = new byte[numBytes < 0 ? 0 : numBytes];
            for (int i = 0; i < numBytes; i++)
            {
                retVal[i] = (byte)0xFF;
            }
        }
        else
        {
            int numBytesBcd = numBytes;
            // Capped at 8 bytes, 16 digits; with a larger numBytes the returned array is only 8
            // bytes long.
            if (numBytesBcd > Long.SIZE / Byte.SIZE)
            {
                numBytesBcd = Long.SIZE / Byte.SIZE;
            }
            // Put the value into BCD
            StringBuilder sb = new StringBuilder();
            // Values other than -1 must not be negative: the minus sign is not a hex digit and
            // parseHexBinary rejects it.
            sb.append(Long.toString(value));
            // sbHex is the same builder as sb, so truncating or F-padding sb changes what gets
            // converted; only the left-padded branch replaces it.
            StringBuilder sbHex = sb;
            final int hexDataSize = 2 * numBytesBcd;
            // The most significant digits are kept: 12345 in 2 bytes gives "1234", that is 0x12
            // 0x34.
            if (sb.length() > hexDataSize)
            {
                // Too many characters (numbytes x 2 for the value)
                sb.setLength(hexDataSize);
            }
            else if (sb.length() < hexDataSize)
            {
                if (oddLeftPadded)
                {
                    // set padded on left for odd data with a 0
                    sbHex = new StringBuilder("");
                    int start = sb.length();
                    // Zeros go in front: 123 in 2 bytes gives "0123", that is 0x01 0x23.
                    for (int i = start; i < hexDataSize; i++)
                    {
                        sbHex.append("0");
                    }
                    sbHex.append(sb);
                }
                else
                {
                    // Include blanks in least significant digits for value not comparable in size to the number of bytes
                    for (int i = sb.length(); i < hexDataSize; i++)
                    {
                        // F nibbles go at the end: 123 in 2 bytes gives "123F", that is 0x12 0x3F,
                        // which bcdBytesToLong reads back as 123.
                        sb.append(BCD_UNUSED_NIBBLE);
                    }
                }
            }
            // Convert hex to byte array
            retVal = DatatypeConverter.parseHexBinary(sbHex.toString());
        }
        return retVal;
    }

    /**
     * Convert a decimal month/year date (month * 100 + two digit year) into a local date on the first day of that month.
     * 
     * @param mmdd
     *            decimal month and year
     * @return LocalDate
     */
    static LocalDate bcdToLocalDate(final int mmdd)
    {
        // Convert the bcd date into a local date
        final int month = mmdd/100;
        // The value holds month * 100 + year, e.g. 1225 gives month 12, year 2025.
        final int year = mmdd%100 + 2000;// add 2000 for years after 2000
        LocalDate ld = null;
        // The year is always at least 1901, so only a month of 0 or below throws here; a month
        // above 12 makes LocalDate.of throw DateTimeException.
        if (month > 0 && year > 0)
        {
            ld = LocalDate.of(year, month, 1);
        }
        else
        {
            throw new ProcessingException("bcd %d not valid MMDD", mmdd);
        }
        return ld;
    }

    /**
     * Check to see if the two DACs are the same or equivalent, null is considered equivalent to blank DAC (zero filled).
     * 
     * @param dac1
     *            DAC 1, may be null (equivalent to blank DAC)
     * @param dac2
     *            DAC 2, may be null (equivalent to blank DAC)
     * @return True if DACs are equivalent, meaning exactly matching if both are non-blank or if both null/blank
     */
    static boolean dacEquivalent(byte[] dac1,
                                 byte[] dac2)
    {
        // Both null matches on the first test; null and a zero-filled array of any length, or
        // zero-filled arrays of different lengths, match through the blank test.
        return dac1 == dac2 || isDacBlank(dac1) && isDacBlank(dac2) || Arrays.equals(dac1, dac2);
    }

    /**
     * Check to see if the DAC is considered blank.
     * 
     * @param dac
     *            DAC which may be valid or otherwise blank (null, zero filled)
     * @return True if DAC is blank (null is considered blank) or if it is zero filled
     */
    private static boolean isDacBlank(byte[] dac)
    {
        // An empty array also counts as blank.
        boolean retVal = true;
        if (dac != null)
        {
            for (int i = 0; i < dac.length; i++)
            {
                if (dac[i] != (byte)0)
                {
                    // Stop check if not zero bytes so not blank data
                    retVal = false;
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Determines the data for DAC input.
     * 
     * @param totalSize
     *            Full size of the data structure
     * @param dacSize
     *            Number of bytes before the skipped bytes, copied as they are
     * @param skipSize
     *            Size of the data not used in DAC calculation
     * @return Array of bytes representing data used for DAC calculation from the data structure
     */
    byte[] getDataForDac(final int totalSize,
                         final int skipSize,
                         final int dacSize)
    {
        // The arguments are in the order totalSize, skipSize, dacSize. Example: 20, 2, 14 gives 18
        // bytes, index 0 to 13 and then 16 to 19. toBytes() must return at least totalSize bytes.
        byte[] dacInput = new byte[totalSize - skipSize];
        byte[] dataBytes = toBytes();
        final int skipDataOffset = skipSize + dacSize;
        // Copy pre-DAC bytes
        System.arraycopy(dataBytes, 0, dacInput, 0, dacSize);
        // Copy the bytes after the skipped ones
        if (skipDataOffset < totalSize)
        {
            System.arraycopy(dataBytes, skipDataOffset, dacInput, dacSize, totalSize - skipDataOffset);
        }
        return dacInput;
    }

    protected abstract byte[] getDac();

    public boolean hasTokenExpiration()
    {
        final Integer tokenExpiration = getTokenExpiration();
        // A null, 0 or all-F (-1) value means the token has no expiration.
        return tokenExpiration != null && tokenExpiration != 0 && tokenExpiration != BCD_UNUSED_VALUE;
    }

    protected abstract Integer getTokenExpiration();

    @JsonIgnore
    public boolean isDacValid(byte[] calculatedDac)
    {
        boolean retVal = false;
        if (calculatedDac == null)
        {
            LOGGER.error("missing calculated DAC");
        }
        else
        {
            byte[] cardDac = getDac();
            if (cardDac == null)
            {
                LOGGER.error("missing card DAC");
            }
            else
            {
                // This is an exact comparison; unlike dacEquivalent, a null card DAC never
                // matches, not even a zero-filled calculated one.
                retVal = Arrays.equals(calculatedDac, cardDac);
            }
        }
        return retVal;
    }
    
    @Override
    public String toString()
    {
        return StringUtilities.toJSONString(this);
    }

}
