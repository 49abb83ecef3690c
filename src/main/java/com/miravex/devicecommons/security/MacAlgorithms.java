package com.miravex.devicecommons.security;

/**
 * The possible hashing algorithms.
 *
 */
public enum MacAlgorithms {
    /**
     * Message-Digest Algorithm
     */
    MD5("HmacMD5"),
    /**
     * Secure Hash Algorithm
     */
    SHA1("HmacSHA1"),
    /**
     * Secure Hash Algorithm with key length 256
     */
    SHA256("HmacSHA256");
    
    private String algorithm;

    MacAlgorithms(String algName) {
        this.algorithm = algName;
    }
    
    /**
     * This JCA name is what Mac.getInstance and SecretKeySpec receive, so changing it changes the
     * algorithm looked up.
     */
    @Override
    public String toString() {
        return algorithm;
    }
}
