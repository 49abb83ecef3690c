package com.miravex.devicecommons.security;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A utility class to handle the differences between DES and 3DES keys.
 */
public class DesUtils
{
    /**
     * The DES Key length in bytes.
     */
    private static final int DES_KEY_LENGTH = 8;
    /**
     * The TDES Key length in bytes.
     */
    private static final int TDES_KEY_LENGTH = 24;
    /**
     * The TDES Key part two start index
     */
    private static final int TDES_KEY_TWO_INDEX = 8;
    /**
     * The TDES Key part three start index
     */
    private static final int TDES_KEY_THREE_INDEX = 16;

    /**
     * Takes two single (one 8-byte key) DES keys in byte array format and XOR each byte together.
     * 
     * @param local the byte array of a local des key
     * @param global the byte array of a global des key 
     * 
     * @return a byte array of the result, or an empty array if either key is null or not 8 bytes long
     */
    public static byte[] xorSingleDESArrays(byte[] local, byte[] global) 
    {
        // Both keys must be exactly 8 bytes; any other length or a null gives an empty array
        // rather than an exception.
        if (local != null && global != null && local.length == DES_KEY_LENGTH && global.length == DES_KEY_LENGTH) {
            byte[] xorValue = new byte[DES_KEY_LENGTH];
            int count = 0;
            for (byte b : local) {
                // The index is read and then incremented, so each local byte pairs with the global
                // byte at the same position, e.g. 0x0F ^ 0xFF = 0xF0.
                xorValue[count] = (byte) (b ^ global[count++]);
            }
            return xorValue;
        }
        // Callers should check for length 0 to detect rejected input.
        return new byte[0];
    }
    
    /**
     * 
     * @param keyBytes the byte array representation of the key
     * 
     * @return true if the key is a symmetric TDES key.  That is all three key parts are equal (k1=k2=k3)
     */
    public static boolean isSymmetricTDESKey(byte[] keyBytes)
    {
        boolean symmetric = true;
        boolean validKey = isValidTDESKey(keyBytes);
        if (!validKey) {
            symmetric = false;
        } else {
            // The three 8-byte parts are bytes 0-7, 8-15 and 16-23; length 24 is already
            // guaranteed.
            byte[] key1 = ArrayUtils.subarray(keyBytes, 0, TDES_KEY_TWO_INDEX);
            byte[] key2 = ArrayUtils.subarray(keyBytes, TDES_KEY_TWO_INDEX, TDES_KEY_THREE_INDEX);
            byte[] key3 = ArrayUtils.subarray(keyBytes, TDES_KEY_THREE_INDEX, TDES_KEY_LENGTH);
            
            if (Arrays.equals(key1, key2) && Arrays.equals(key2, key3)) {
                symmetric = true;
            } else {
                symmetric = false;
            }
        }
        
        return symmetric;
    }
    
    /**
     * 
     * @param keyBytes the byte array representation of the key
     * 
     * @return true if the key is a two key TDES key, that is key one and key three match while key two differs (k1=k3, k1!=k2)
     */
    public static boolean is2KTDESKey(byte[] keyBytes)
    {
        boolean twoKey = true;
        boolean validKey = isValidTDESKey(keyBytes);
        if (!validKey) {
            twoKey = false;
        } else {
            byte[] key1 = ArrayUtils.subarray(keyBytes, 0, TDES_KEY_TWO_INDEX);
            byte[] key2 = ArrayUtils.subarray(keyBytes, TDES_KEY_TWO_INDEX, TDES_KEY_THREE_INDEX);
            byte[] key3 = ArrayUtils.subarray(keyBytes, TDES_KEY_THREE_INDEX, TDES_KEY_LENGTH);
            
            // Checked first so a key with all three parts equal is never reported as two-key.
            if (Arrays.equals(key1, key2)) {
                twoKey = false;
            } else if (Arrays.equals(key1, key3)) {
                twoKey = true;
            } else {
                twoKey = false;
            }
        }
        return twoKey;
    }
    
    /**
     * 
     * @param keyBytes the key to validate 
     * 
     * @return true if the key is a valid tdes key, false otherwise
     */
    public static boolean isValidTDESKey(byte[] keyBytes)
    {
        // Only the length is checked, not DES parity bits.
        if (keyBytes != null && keyBytes.length == TDES_KEY_LENGTH) {
            return true;
        }
        return false;
    }
    
    
}
