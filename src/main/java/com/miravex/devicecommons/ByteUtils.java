package com.miravex.devicecommons;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class ByteUtils {
    private static final int BYTES_IN_SHORT = 2;
    private static final int BYTE_MASK = 0xFF;

    //======================================================================================
    //-------------------------------------Convert To/From Short----------------------------
    //======================================================================================

    public static short bytesToShort(byte[] shortBytes, boolean isBigEndian)
    {
        short convertedShort = 0;

        if ((shortBytes != null)
                && (shortBytes.length == BYTES_IN_SHORT))
        {
            if (isBigEndian)
            {
                //Big Endian
                convertedShort =  (short)((short)((short)(shortBytes[0] & BYTE_MASK) << Byte.SIZE) |
                        (short)(shortBytes[1] & BYTE_MASK));
            }
            else
            {
                //Little Endian
                convertedShort = (short)((short)((short)(shortBytes[1] & BYTE_MASK) << Byte.SIZE) |
                        (short)(shortBytes[0] & BYTE_MASK));
            }
        }

        return convertedShort;
    }

    //======================================================================================
    //---------------------------------Convert To/From Integer------------------------------
    //======================================================================================

    /**
     * Merges a byte array to an integer
     * @param intBytes the raw byte array from which the integer will be extracted from
     * @param leastSignificantByteIdx the first index of the byte narrray to start reading from Least Significant Byte to Most Significant Byte
     * @param mostSignificantByteIdx the last index of the byte narrray to start reading from Least Significant Byte to Most Significant Byte
     */
    public static int parseInt(byte[] intBytes, int leastSignificantByteIdx, int mostSignificantByteIdx) {
        // Keeps only the low 32 bits of the parsed long. The range and byte order are the same as
        // in parseLong.
        return (int)parseLong(intBytes, leastSignificantByteIdx, mostSignificantByteIdx);
    }

    /**
     * note this method is designed for the big endian assumption
     *
     * @param longBytes the longBytes
     * @param startInd the startInd
     * @param endInd the endInd
     * @return Long
     */
    public static long parseLong(byte[] longBytes, int startInd, int endInd)
    {
        long convertedLong = 0;

        if ((longBytes != null)
                && (longBytes.length!=0)
                && (startInd<=longBytes.length))
        {
            // A negative start is clamped to 0. An end below the start gives an empty range and so
            // 0. An end past the array is clamped to its length.
            if(startInd<0)
            {
                startInd =0;
            }

            if(endInd<startInd)
            {
                endInd = startInd;
            }else if(endInd>longBytes.length)
            {
                endInd = longBytes.length;
            }

            // If the range holds more than 8 bytes, only its last 8 bytes count, because the
            // reversed copy is cut to its first 8.
            convertedLong = ByteUtils.bytesToLong(Arrays.copyOfRange(longBytes, startInd, endInd));
        }

        return convertedLong;
    }

    /**
     * note this method is designed for the big endian assumption
     *
     * @param intBytes the intBytes
     * @return int value
     */
    public static int bytesToInt(byte[] intBytes)
    {
        int convertedInt = 0;

        if((intBytes != null)
                && (intBytes.length != 0))
        {
            convertedInt = bytesToInt(intBytes, intBytes.length);
        }

        return convertedInt;
    }

    /**
     * note this method is designed for the big endian assumption
     *
     * @param intBytes the intBytes
     * @param length the length
     * @return int
     */
    public static int bytesToInt(byte[] intBytes, int length)
    {
        // Takes the first length bytes and reverses them so the first byte ends up most
        // significant. A null array gives 0. Example: {0x00, 0x00, 0x01, 0x00} gives 256.
        byte[] subBytes = ArrayUtils.subarray(intBytes, 0, length);

        ArrayUtils.reverse(subBytes);

        return leBytesToInt(subBytes, length);
    }

    /**
     * Merges a byte array to an integer
     * @param intBytes the raw byte array from which the integer will be extracted from
     * @param length the number of bytes to convert from Least Significant Byte to Most Significant Byte
     */
    public static int leBytesToInt(byte[] intBytes, int length)
    {
        int convertedInt = 0;

        if((intBytes != null)
                && (intBytes.length != 0))
        {
            //Only 4 bytes total are needed for an int
            if(intBytes.length > 4)
            {
                // Applied after any reversal by the caller. For big-endian input longer than 4
                // bytes, this keeps the last 4 original bytes.
                intBytes = ArrayUtils.subarray(intBytes, 0, 4);
            }

            int lengthToUse = length;
            //Set the length to use to the potentially shorter array length
            if(lengthToUse > intBytes.length)
            {
                lengthToUse = intBytes.length;
            }

            // Example: {0x34, 0x12} with length 2 gives 0x1234.
            convertedInt = (int)leBytesToLong(intBytes, lengthToUse);
        }

        return convertedInt;
    }

    //======================================================================================
    //---------------------------------Convert To/From Long------------------------------
    //======================================================================================
    /**
     * note this method is designed for the big endian assumption
     *
     * @param longBytes the longBytes
     * @return long value
     */
    public static long bytesToLong(byte[] longBytes)
    {
        long convertedLong = 0;

        if((longBytes != null)
                && (longBytes.length != 0))
        {
            convertedLong = bytesToLong(longBytes, longBytes.length);
        }

        return convertedLong;
    }

    /**
     * note this method is designed for the big endian assumption
     *
     * @param longBytes the longBytes
     * @param length the length
     * @return long value
     */
    public static long bytesToLong(byte[] longBytes, int length)
    {
        // Same pattern as bytesToInt(byte[], int), limited to 8 bytes.
        byte[] subBytes =  ArrayUtils.subarray(longBytes, 0, length);
        ArrayUtils.reverse(subBytes);

        return leBytesToLong(subBytes, length);
    }

    /**
     * Merges a byte array to an long
     * @param longBytes the raw byte array from which the long will be extracted from
     * @param length the number of bytes to convert from Least Significant Byte to Most Significant Byte
     */
    public static long leBytesToLong(byte[] longBytes, int length)
    {
        long convertedLong = 0;

        if((longBytes != null)
                && (longBytes.length != 0))
        {
            //Only 8 bytes total are needed for a long
            if(longBytes.length > 8)
            {
                longBytes = ArrayUtils.subarray(longBytes, 0, 8);
            }

            int lengthToUse = length;
            //Set the length to use to the potentially shorter array length
            if(lengthToUse > longBytes.length)
            {
                lengthToUse = longBytes.length;
            }

            // Walks from the highest index down, so index 0 ends up least significant. Example:
            // {0x01, 0x02} gives 0x0201 = 513. A length of 0 or less gives 0.
            for (int index = 0; index < lengthToUse; index++) {
                convertedLong = (convertedLong << Byte.SIZE) | (longBytes[lengthToUse - 1 - index] & 0xFF);
            }
        }

        return convertedLong;
    }

    //======================================================================================
    //-------------------------------------Convert To Bytes---------------------------------
    //======================================================================================
    public static byte[] shortToBytes(short shortVal, boolean isBigEndian)
    {
        byte[] shortBytes = new byte[2];

        if (isBigEndian)
        {
            // The shift promotes the short to int with sign extension; the mask keeps just the
            // wanted byte. Example: 0x1234 big-endian gives {0x12, 0x34}.
            shortBytes[0] = (byte)((shortVal >>> Byte.SIZE) & BYTE_MASK);
            shortBytes[1] = (byte)((shortVal)& BYTE_MASK);
        }
        else
        {
            shortBytes[1] = (byte)((shortVal >>> Byte.SIZE) & BYTE_MASK);
            shortBytes[0] = (byte)((shortVal)& BYTE_MASK);
        }

        return shortBytes;
    }

    /**
     * Keeps the low length bytes, most significant first. Example: 0x010203 with length 2 gives
     * {0x02, 0x03}.
     */
    public static byte[] longToBytes(long longValue, int length)
    {
        byte[] longBytesLE =  longToLeBytes(longValue, length);
        ArrayUtils.reverse(longBytesLE);
        return longBytesLE;
    }

    public static byte[] longToLeBytes(long longValue, int length)
    {
        // Length is clamped to 0..8, so a negative length gives an empty array.
        int lengthToUse = length;
        if(lengthToUse <0)
        {
            lengthToUse = 0;
        }
        else if(lengthToUse >8)
        {
            lengthToUse = 8;
        }

        byte[] output = new byte[lengthToUse];
        for (int index = 0; index < output.length; index++)
        {
            // Byte i holds bits 8*i to 8*i+7. Example: 0x010203 with length 2 gives {0x03, 0x02}.
            output[index] = (byte) ((longValue >> (index * 8)) & 0xFF);
        }

        return output;
    }
}
