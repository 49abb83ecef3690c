package com.miravex.devicecommons.security;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

/**
 * Utility class to produce a MAC.
 *
 */
public class MacUtil {
    /**
     * Returns a MAC using the MD5 hashing algorithm.
     * 
     * @param text The text to get the MAC for.
     * @param key The base64 encoded version of the secret key.
     * @return A base64 string for the MAC.
     * @throws NoSuchAlgorithmException A no such algorithm exception.
     * @throws InvalidKeyException An invalid key exception.
     */
    public static String getHmacMD5Hash(String text, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        return getHmacHash(text, key, MacAlgorithms.MD5);
    }

    /**
     * Returns a MAC.
     * 
     * @param text The text to get the MAC for.
     * @param key The base64 encoded version of the secret key.
     * @param algorithm The hashing algorithm to use for the MAC.
     * @return A base64 string for the MAC.
     * @throws NoSuchAlgorithmException A no such algorithm exception.
     * @throws InvalidKeyException An invalid key exception.
     */
    public static String getHmacHash(String text, String key, MacAlgorithms algorithm) throws NoSuchAlgorithmException, InvalidKeyException {
        // String.getBytes uses the platform default charset, so the same non-ASCII text can give
        // different MACs on differently configured machines.
        return generateMac(text.getBytes(), generateHashMac(key, algorithm));
    }

    /**
     * Returns a MAC.
     * 
     * @param selection The byte array to get the MAC for.
     * @param key The base64 encoded version of the secret key.
     * @param algorithm The hashing algorithm to use for the MAC.
     * @return A base64 string for the MAC.
     * @throws NoSuchAlgorithmException A no such algorithm exception.
     * @throws InvalidKeyException An invalid key exception.
     */
    public static String getHmacHash(byte[] selection, String key, MacAlgorithms algorithm) throws NoSuchAlgorithmException, InvalidKeyException {
        return generateMac(selection, generateHashMac(key, algorithm));
    }
    
    /**
     * Returns a MAC.
     * 
     * @param is The input stream to get the MAC for.
     * @param key The base64 encoded version of the secret key.
     * @param algorithm - The hashing algorithm to use for the MAC.
     * @return A base64 string for the MAC.
     * @throws NoSuchAlgorithmException A no such algorithm exception.
     * @throws InvalidKeyException An invalid key exception.
     * @throws IOException A input/output exception.
     */
    public static String getHmacHash(InputStream is, String key, MacAlgorithms algorithm) throws NoSuchAlgorithmException, InvalidKeyException, IOException {
        // The whole stream is read into memory before hashing; the stream is left open for the
        // caller to close.
        return generateMac(IOUtils.toByteArray(is), generateHashMac(key, algorithm));
    }
    
    /**
     * Creates a MAC instance initialised with the given key.
     * 
     * @param key The base64 encoded key to base the MAC off of.
     * @param algorithm The hashing algorithm to use for the MAC.
     * @return The initialised MAC.
     * @throws NoSuchAlgorithmException A no such algorithm exception.
     * @throws InvalidKeyException An invalid key exception.
     */
    private static Mac generateHashMac(String key, MacAlgorithms algorithm) throws NoSuchAlgorithmException, InvalidKeyException {
        // A new Mac is built on every call, so no Mac instance is shared between threads.
        Mac hmac = Mac.getInstance(algorithm.toString());
        // The key string is Base64-decoded to raw key bytes; HMAC accepts keys of any non-empty
        // length.
        SecretKeySpec key_spec = new SecretKeySpec(Base64.decodeBase64(key), algorithm.toString());
        hmac.init(key_spec);

        return hmac;
    }

    /**
     * Generates a MAC.
     * 
     * @param bytes The array of bytes to get the MAC for.
     * @param mac The MAC to use.
     * @return A base64 string for the MAC.
     */
    private static String generateMac(byte[] bytes, Mac mac) {
        // The output length is fixed per algorithm: MD5 gives 16 bytes (24 Base64 characters),
        // SHA1 gives 20 bytes (28) and SHA256 gives 32 bytes (44).
        byte[] hash = mac.doFinal(bytes);
        return Base64.encodeBase64String(hash);
    }
}
