/*
 * Checked exception that CryptoUtils.cmac throws when no CMAC comes back.
 */
package com.miravex.vpos.util;

public class CryptoException extends Exception {

    private static final long serialVersionUID = 1L;

    public CryptoException(String message) {
        super(message);
    }
}
