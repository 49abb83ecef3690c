package com.miravex.devicecommons.ctscommon.util.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

public interface Crypto {
    
    /**
     * Encrypt the byte data supplied.
     * @param data The raw data to be encrypted. Without padding it must be a multiple of the blocksize.
     * @return The encrypted data.
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public byte[] encrypt(byte[] data)
        throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException;
    
    /**
     * Decrypt the byte data supplied.
     * @param data The encrypted data. It must be a multiple of the blocksize.
     * @return The decrypted data.
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public byte[] decrypt(byte[] data)
        throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException;

    /**
     * Returns the fully qualified algorithm as reported by the cipher.
     * @return The algorithm with mode and padding.
     */
    public String getFullyQualifiedAlgorithm();
    
    /**
     * Gets the algorithm, e.g. DES, AES, for the Crypto instance.
     * @return The algorithm.
     */
    public String getAlgorithm();

    /**
     * Gets the mode for the Crypto instance.
     * @return The mode.
     */
    public String getMode();

    /**
     * Gets the padding for the Crypto instance.
     * @return The padding.
     */
    public String getPadding();

    /**
     * Gets the blocksize for the Crypto instance.
     * @return The blocksize.
     */
    public int getBlockSize();

    /**
     * Generates a key for the Crypto instance.
     * @return A key generated.
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     */
    public SecretKey generateKey()
        throws NoSuchProviderException, NoSuchAlgorithmException;
}
