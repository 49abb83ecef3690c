/*
 * Checks the HMAC class against the JDK's Mac for short and over-block-size keys and for a slice
 * of the data. It checks the Base64 text HMAC helpers against each other, and that PIN encryption
 * is deterministic and limited to six digits. It also covers round trips through the AES and 3DES
 * JCE wrappers, and that the password helper uses the key named by an environment setting.
 */
package com.miravex.devicecommons.ctscommon.util.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.miravex.devicecommons.security.MacAlgorithms;
import com.miravex.devicecommons.security.MacUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.ProviderException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.junit.Test;

/**
 * HMAC, EncryptionUtil, PIN encryption and the JCE ciphers.
 */
public class CtsCryptoTest {

    /**
     * Reference MAC from the JDK, with the same algorithm name used for the Mac and the key spec.
     */
    private static byte[] jdkHmac(String algorithm, byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return mac.doFinal(data);
    }

    @Test
    public void hmacMatchesTheJdkForShortAndLongKeys() throws Exception {
        byte[] data = "The quick brown fox".getBytes(StandardCharsets.US_ASCII);
        byte[] shortKey = "key".getBytes(StandardCharsets.US_ASCII);
        byte[] longKey = new byte[100];

        // The digest is named explicitly here; data is added, then getMac finishes the MAC.
        HMac sha256 = new HMac(shortKey, HMac.SHA256);
        sha256.addData(data);
        assertArrayEquals(jdkHmac("HmacSHA256", shortKey, data), sha256.getMac());

        // With only a key the class computes the MD5 variant, as the HmacMD5 comparison shows. A
        // 100-byte key exceeds the 64-byte block size.
        HMac md5 = new HMac(longKey);
        // Offset 4, length 5 selects "quick" from "The quick brown fox".
        md5.addData(data, 4, 5);
        assertArrayEquals("a key over 64 bytes is hashed first", jdkHmac("HmacMD5", longKey, "quick".getBytes()), md5.sign());

        // encryptText takes the key as Base64 and returns the Base64 of the HMAC.
        String base64Key = Base64.getEncoder().encodeToString(shortKey);
        assertEquals(Base64.getEncoder().encodeToString(jdkHmac("HmacSHA256", shortKey, data)),
                EncryptionUtil.encryptText("The quick brown fox", base64Key, HMac.SHA256));
        // An unknown digest name surfaces as ProviderException.
        assertThrows(ProviderException.class, () -> EncryptionUtil.encryptText("x", base64Key, "SHA-999"));
        assertEquals("the other HMAC helper agrees", EncryptionUtil.encryptText("The quick brown fox", base64Key, HMac.SHA256),
                MacUtil.getHmacHash("The quick brown fox", base64Key, MacAlgorithms.SHA256));
    }

    @Test
    public void pinsEncryptWithinTheirRange() {
        long encrypted = CtsPinEncrypt.encryptPIN("123456");
        assertEquals(encrypted, CtsPinEncrypt.encryptPIN("123456"));
        assertNotEquals(encrypted, CtsPinEncrypt.encryptPIN("123457"));
        // 123456 - 65536 = 57920, so the output is not simply a function of the PIN modulo 65536.
        assertNotEquals("PINs 65536 apart", encrypted, CtsPinEncrypt.encryptPIN("057920"));
        // Pins the exact output for 057920, so any change to the mapping is caught.
        assertEquals("a PIN below 65536 keeps its value", 1837339641L, CtsPinEncrypt.encryptPIN("057920"));
        assertEquals(6, CtsPinEncrypt.getMaxLength());
        // Seven digits exceed the maximum length of 6, and a letter is refused as well.
        assertThrows(IllegalArgumentException.class, () -> CtsPinEncrypt.encryptPIN("1000000"));
        assertThrows(IllegalArgumentException.class, () -> CtsPinEncrypt.encryptPIN("12a4"));
    }

    @Test
    public void jceCiphersRoundTrip() throws Exception {
        // 17 bytes is one more than an AES block, so padding brings the ciphertext up to two
        // 16-byte blocks (32 bytes).
        byte[] plain = "seventeen bytes!!".getBytes(StandardCharsets.US_ASCII);
        Crypto aes = JCECrypto.getAesInstance(new byte[16]);
        assertEquals(32, aes.encrypt(plain).length);
        assertArrayEquals(plain, aes.decrypt(aes.encrypt(plain)));

        Crypto tripleDes = JCECrypto.get3DESInstance(DatatypeConverter.parseHexBinary("0123456789ABCDEFFEDCBA987654321089ABCDEF01234567"));
        assertArrayEquals(plain, tripleDes.decrypt(tripleDes.encrypt(plain)));
        Crypto cbc = JCECrypto.get3DESCBCInstance(DatatypeConverter.parseHexBinary("0123456789ABCDEFFEDCBA987654321089ABCDEF01234567"), "PKCS5Padding");
        // No IV is passed, yet decryption by the same instance still recovers the text.
        assertArrayEquals("CBC without a given IV", plain, cbc.decrypt(cbc.encrypt(plain)));
        // An empty key is refused, and so is CBC with a null padding name.
        assertThrows(IllegalArgumentException.class, () -> new JCECrypto(new byte[0], "AES"));
        assertThrows(IllegalArgumentException.class, () -> new JCECrypto(new byte[16], "AES", "CBC", null));
    }

    @Test
    public void passwordsEncryptTheSameWayEachTimeUnderTheSetKey() throws Exception {
        String encrypted = SecurityUtil.encryptText("secret");
        // The result must match EncryptionUtil under the key from the environment variable named
        // by KEY_SETTING, so that variable must be set for this test.
        assertEquals(EncryptionUtil.encryptText("secret", System.getenv(SecurityUtil.KEY_SETTING), HMac.SHA256), encrypted);
        assertEquals(encrypted, SecurityUtil.encryptText("secret"));
        assertNotEquals(encrypted, SecurityUtil.encryptText("Secret"));

        // System.out is captured to read what main prints. The finally block restores it even if
        // main throws, so later tests print normally.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            EncryptPassword.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        assertEquals("without a terminal it asks nothing", "No console: non-interactive mode!", out.toString().trim());
    }
}
