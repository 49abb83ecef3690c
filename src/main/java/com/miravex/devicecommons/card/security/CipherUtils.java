package com.miravex.devicecommons.card.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class for getting AES ciphers
 */
public class CipherUtils {

    private CipherUtils() {

    }

    /**
     * Return a AES Cipher instance which can be used for encrypting data with the provided key and iv bytes
     * @param key provided AES key bytes
     * @param iv provided initialization vector bytes
     * @return Cipher instance which can be used to encrypt the provided key and iv bytes
     * @throws NoSuchPaddingException if transformation contains a padding scheme that is not available
     * @throws NoSuchAlgorithmException if the algorithm specified within the transformation is not available
     * @throws InvalidAlgorithmParameterException if one or more algorithm parameters have an inappropriate length
     * @throws InvalidKeyException if the key or initialization vector is not a valid key and/or not the correct length.
     */
    public static Cipher getEkCipher(byte[] key, byte[] iv)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        return getCipher(key, Cipher.ENCRYPT_MODE, iv);
    }

    /**
     * Return a AES Cipher instance which can be used for decrypting data with the provided key and iv bytes.
     * @param key provided AES key bytes
     * @param iv provided initialization vector bytes
     * @return Cipher instance which can be used to decrypt the provided key and iv data bytes
     * @throws NoSuchPaddingException if transformation contains a padding scheme that is not available
     * @throws NoSuchAlgorithmException if the algorithm specified within the transformation is not available
     * @throws InvalidAlgorithmParameterException if one or more algorithm parameters have an inappropriate length
     * @throws InvalidKeyException if the key or initialization vector is not a valid key and/or not the correct length.
     */
    public static Cipher getDkCipher(byte[] key, byte[] iv)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        return getCipher(key, Cipher.DECRYPT_MODE, iv);
    }

    /**
     * Builds an AES/CBC/NoPadding cipher, so doFinal input must be a multiple of 16 bytes. The key
     * length is not checked here. A length that Cipher.init rejects surfaces as
     * InvalidKeyException.
     */
    private static Cipher getCipher(byte[] key, int mode, byte[] iv)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        // use an array of all zero bytes if the iv is null
        byte[] ivBytes = iv == null ? new byte[16] : iv;
        // only allow up to 16 bytes for iv
        if (ivBytes.length > 16) {
            // Keeps the last 16 bytes, so a 20-byte iv uses bytes 4 to 19. A shorter iv is passed
            // through unchanged, and init rejects it with InvalidAlgorithmParameterException.
            ivBytes = Arrays.copyOfRange(ivBytes, ivBytes.length - 16, ivBytes.length);
        }
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
        // A new Cipher is created on every call, so no instance is shared between callers.
        Cipher cipher = Cipher.getInstance(CipherTransformation.AES.getValue());
        cipher.init(mode, keySpec, ivParameterSpec);
        return cipher;
    }
}
