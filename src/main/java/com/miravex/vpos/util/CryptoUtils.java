package com.miravex.vpos.util;

import com.miravex.devicecommons.card.security.CmacGenerator;

import java.util.Arrays;

public class CryptoUtils {

    public enum KeySpec {
        AES
    }

    private CryptoUtils() {
    }

    /**
     * The CMAC of data[offset, offset + length) under key, chained from iv: the whole last block.
     */
    public static byte[] cmac(KeySpec keySpec, byte[] key, byte[] iv, byte[] data, int offset, int length)
            throws CryptoException {
        byte[] mac = new CmacGenerator(key).generateAesCmac(iv, Arrays.copyOfRange(data, offset, offset + length));
        if (mac.length == 0) {
            throw new CryptoException("cannot compute " + keySpec + " CMAC");
        }
        return mac;
    }
}
