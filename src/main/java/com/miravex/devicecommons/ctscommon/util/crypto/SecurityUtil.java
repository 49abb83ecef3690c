package com.miravex.devicecommons.ctscommon.util.crypto;

/**
 * Password encryption for EncryptPassword: an HMAC-SHA-256, Base64, under the Base64 key in the
 * environment variable ENCRYPT_PASSWORD_KEY, so the same text always gives the same result.
 */
public class SecurityUtil {

    public static final String KEY_SETTING = "ENCRYPT_PASSWORD_KEY";

    private SecurityUtil() {
    }

    public static String encryptText(String text) {
        String key = System.getenv(KEY_SETTING);
        if (key == null || key.isEmpty()) {
            throw new IllegalStateException(KEY_SETTING + " is not set");
        }
        return EncryptionUtil.encryptText(text, key, HMac.SHA256);
    }
}
