package com.miravex.devicecommons.card.security;

/**
 * Enum representing the transformation strings used by javax.crypto.Cipher.getInstance function.
 */
public enum CipherTransformation {
    /**
     * Every mode uses NoPadding, so input must already be a whole number of cipher blocks.
     */
    DES_EDE_ECB("DESede/ECB/NoPadding"),
    DES_EDE_CBC("DESede/CBC/NoPadding"),
    AES("AES/CBC/NoPadding");

    private String s;

    CipherTransformation(String s) {
        this.s = s;
    }

    public String getValue() {
        return s;
    }
}
