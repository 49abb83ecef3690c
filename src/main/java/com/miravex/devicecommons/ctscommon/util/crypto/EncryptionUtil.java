/*
 * Computes a keyed HMAC over a text message and returns it in Base64, turning the checked
 * algorithm exception into an unchecked one.
 */
package com.miravex.devicecommons.ctscommon.util.crypto;

import com.miravex.devicecommons.ctscommon.util.Base64Helper;

import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptionUtil {
    private final static Logger LOGGER = LoggerFactory.getLogger(EncryptionUtil.class);

    // Private constructor to avoid instantiation of a static class
    private EncryptionUtil() {
        // Block instantiation
    }

    public static String encryptText(String message, String base64Key, String digester) {
        HMac hmac;
        try {
            hmac = new HMac(Base64Helper.decode(base64Key), digester);
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("encryptText threw exception", e);
            // An unknown digest name surfaces as the unchecked ProviderException, so callers need
            // no checked handling.
            throw new ProviderException("Invalid algorithm.");
        }
        // getBytes uses the platform default charset, so non-ASCII messages can give different
        // digests on different platforms.
        hmac.addData(message.getBytes());
        return hmac.getBase64Digest();
    }
}
