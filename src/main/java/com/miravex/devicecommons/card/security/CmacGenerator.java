package com.miravex.devicecommons.card.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AES CMAC generator.
 */
public class CmacGenerator {

    private static final Logger LOGGER =  LoggerFactory.getLogger(CmacGenerator.class);

    private static final int AES_BLOCK_BYTES = 16;
    private static final byte[] R_128;

    static {
        R_128 = new byte[AES_BLOCK_BYTES];
        // This is the CMAC constant for a 128-bit block: fifteen zero bytes, then 0x87. It is
        // XORed in when doubling a subkey shifts out a set top bit.
        R_128[R_128.length - 1] = (byte) 0x87;
    }

    private byte[] subKey1;
    private byte[] subKey2;
    private byte[] sessionKey;
    private boolean initialized;

    /**
     * Constructor.
     *
     * @param sessionKey The AES session used to generate subkeys 1 and 2.
     */
    public CmacGenerator(byte[] sessionKey) {
        // Any failure leaves initialized false and the key fields null, so generateAesCmac then
        // returns an empty array. A null key or one that is not 16 bytes fails here.
        try {
            subKey1 = generateSubKey1(sessionKey);
            subKey2 = generateSubKey2(subKey1);
            // Copied so later changes to the caller's array cannot alter the key used for signing.
            this.sessionKey = Arrays.copyOf(sessionKey, sessionKey.length);
            initialized = true;
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | InvalidKeyException
                | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            LOGGER.error("could not generate CMAC!", e);
        }
    }

    /**
     * Shift all bytes left by one bit, carrying the most significant bit of the next byte into each byte.
     *
     * @return byte[] with the data shifted left by one bit.
     */
    public static byte[] leftShift(byte[] data) {
        byte[] ret = new byte[data.length];
        byte carryOverBit;
        byte lastByte;
        // Each byte takes the top bit of the next byte as its low bit, and the top bit of data[0]
        // is dropped. Example: {0x01, 0x80} becomes {0x03, 0x00}.
        for (int i = ret.length - 2; i >= 0; i--) {
            carryOverBit = getMsBit(data[(i + 1) % data.length]);
            ret[i] = (byte) (((data[i] & 0xFF) << 1) | carryOverBit);
        }
        // An empty array throws ArrayIndexOutOfBoundsException here.
        lastByte = (byte) ((data[data.length - 1] & 0xFF) << 1);
        ret[ret.length - 1] = lastByte;

        return ret;
    }

    /**
     * Method for encrypting using CBC and the NXP AES CMAC spec.
     *
     * @param    ivKey byte[] data to be used as an initialization vector, per spec: 0x00 ...
     * 0x00.
     * @param   message byte[] to encrypt using CMAC
     * @return byte array containing encrypted data for use in CMAC signing scheme
     */
    public byte[] generateAesCmac(byte[] ivKey, byte[] message) {

        if (!initialized) {
            LOGGER.error("CmacGenerator could not initialize, generateAesCmac(..) not available.");
            return new byte[0];
        }
        byte[] temp;
        byte[] msg = message;
        if (msg == null) {
            msg = new byte[0];
        }

        // Rounds the length up to whole blocks. Example: 20 bytes has 4 extra and pads to 32,
        // while 32 bytes stays 32 and an empty message pads to one block.
        int numExtraBytes = msg.length % AES_BLOCK_BYTES;
        int padLength;
        if (numExtraBytes == 0 && msg.length > 0) {
            padLength = msg.length;
        } else {
            padLength = msg.length + (AES_BLOCK_BYTES - numExtraBytes);
        }

        // pad the data per spec in case it not a multiple of the AES block size
        byte[] msPadded = new byte[padLength];
        System.arraycopy(msg, 0, msPadded, 0, msg.length);

        // xOr lastBlock
        if (numExtraBytes == 0 && msg.length > 0) {
            xOrLastBlockWithSubkey(msPadded, subKey1);
        } else {
            msPadded[msg.length] = (byte) 0x80;
            // xOr lastBlock
            xOrLastBlockWithSubkey(msPadded, subKey2);
        }

        // encrypt it
        try {
            // A null ivKey gives an all-zero IV through CipherUtils. Encryption failures are
            // logged and yield an empty array, as for an uninitialized generator.
            Cipher cipher = CipherUtils.getEkCipher(sessionKey, ivKey);
            temp = cipher.doFinal(msPadded);
            // The MAC is the last cipher block.
            return Arrays.copyOfRange(temp, temp.length - AES_BLOCK_BYTES, temp.length);
        } catch (IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException | InvalidKeyException
                | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            LOGGER.error("could not encrypt cmac data: ", e);
        }
        return new byte[0];
    }

    /**
     * Method to exclusive-OR the last block with the subkey1 or subkey2.
     *
     * @param byteArrToUpdate input byte array to do XOR for.
     * @param subKey             XOR byte array.
     */
    private void xOrLastBlockWithSubkey(byte[] byteArrToUpdate, byte[] subKey) {
        // XORs the final 16 bytes in place. The array must be at least 16 bytes long and subKey
        // must hold 16 bytes.
        for (int idx1 = byteArrToUpdate.length - AES_BLOCK_BYTES, idx2 = 0; idx1 < byteArrToUpdate.length; idx1++, idx2++) {
            byteArrToUpdate[idx1] ^= subKey[idx2];
        }
    }

    /**
     * Generator for subkey1.
     *
     * @param sessionKey key to encrypt in order to determine the subkey.
     * @return subkey1.
     * @throws NoSuchAlgorithmException           if the Cipher does not recognize the encryption algorithm.
     * @throws InvalidKeyException                if does not contain a valid key for the Cipher.
     * @throws NoSuchPaddingException             if the Cipher was constructed with a padding form that is not supported.
     * @throws InvalidAlgorithmParameterException if the initialization vector is not valid for the Cipher.
     * @throws BadPaddingException                if the input is not decrypted properly and the padding does not verify.
     * @throws IllegalBlockSizeException          if the given data is not a multiple of the block size for this Cipher.
     */
    private byte[] generateSubKey1(byte[] sessionKey) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {

        // Only 16-byte AES keys are accepted. Null or any other length throws before a cipher is
        // built.
        if (sessionKey == null || sessionKey.length != AES_BLOCK_BYTES) {
            throw new InvalidKeyException("invalid AES key length!");
        }

        // block full of zeroes used for encryption, per AES CMAC spec
        byte[] ivKeyBytes = new byte[AES_BLOCK_BYTES];
        byte[] setupLBlock = new byte[AES_BLOCK_BYTES];

        Cipher cipher = CipherUtils.getEkCipher(sessionKey, ivKeyBytes);
        // L is one all-zero block encrypted under the session key with a zero IV.
        byte[] subKeyL = cipher.doFinal(setupLBlock);

        byte[] subKey1 = leftShift(subKeyL);
        // The top bit of L was lost by the shift. When it was 1, XORing with R_128 folds it back
        // in.
        byte carryOverBit = getMsBit(subKeyL[0]);
        if (carryOverBit == 1) {
            subKey1 = xOrWithR(subKey1);
        }

        return subKey1;
    }

    /**
     * Generator for subkey2.
     *
     * @param subkey1 key required to generate subkey2
     * @return subkey2.
     */
    private byte[] generateSubKey2(byte[] subkey1) {
        // Subkey 2 is subkey 1 doubled the same way: shift left one bit, then XOR with R_128 when
        // subkey 1's top bit was set.
        byte[] subKey2 = leftShift(subkey1);
        byte carryOverBit = getMsBit(subkey1[0]);
        if (carryOverBit == 1) {
            subKey2 = xOrWithR(subKey2);
        }
        return subKey2;
    }

    /**
     * xOr data bytes with R_128.
     *
     * @param data to use to xOr.
     * @return <Code>byte[]</Code> result of xOr'ing with R_128.
     */
    private byte[] xOrWithR(byte[] data) {

        byte[] temp = new byte[data.length];

        for (int i = 0; i < data.length; i++) {
            temp[i] = (byte) ((data[i] & 0xFF) ^ (R_128[i] & 0xFF));
        }
        return temp;
    }

    /**
     * Byte that represents the Most Significant Bit of a byte.
     *
     * @return <Code>byte</Code> most significant bit of a byte
     */
    public static byte getMsBit(byte dataByte) {
        // Returns only 0 or 1. Example: 0x9C gives 1 and 0x7F gives 0.
        return (byte) (((dataByte & 0xFF) & (1 << 7)) >>> 7);
    }
}
