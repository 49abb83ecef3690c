/*
 * Checks the card-level ciphers against fixed vectors. It covers AES with a given or missing IV,
 * AES-CMAC including empty and null messages and its bit helpers, and three-key 3DES with its
 * DESFire receive mode. It also covers the one-byte rotations applied to DESFire random numbers.
 */
package com.miravex.devicecommons.card.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.miravex.devicecommons.security.TripleDesCipher;

import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.junit.Test;

/**
 * AES, CMAC, 3DES and the DESFire random helpers.
 */
public class CardCryptoTest {

    /**
     * A 16-byte AES-128 key shared by the AES and CMAC tests, so their expected outputs are fixed
     * values.
     */
    private static final byte[] AES_KEY = DatatypeConverter.parseHexBinary("2b3f4c92420bce57e3989dce43c2c7c5");

    @Test
    public void aesCiphersChainFromTheIv() throws Exception {
        byte[] plain = DatatypeConverter.parseHexBinary("6bc1bee22e409f96e93d7e117393172a");
        // FIPS 197 / SP 800-38A: AES-128 of this block under this key
        byte[] encrypted = CipherUtils.getEkCipher(AES_KEY, null).doFinal(plain);
        assertArrayEquals(DatatypeConverter.parseHexBinary("3ad77bb40d7a3660a89ecaf32466ef97"), encrypted);
        // Decrypting with a 16-byte zero IV recovers the block, so for one block a null IV on
        // encryption matches the zero IV.
        assertArrayEquals(plain, CipherUtils.getDkCipher(AES_KEY, new byte[16]).doFinal(encrypted));
        // The 20-byte IV is accepted rather than rejected for its length.
        byte[] longIv = new byte[20];
        assertArrayEquals("only the last 16 IV bytes count", encrypted, CipherUtils.getEkCipher(AES_KEY, longIv).doFinal(plain));
        // 5 bytes is not a valid AES key length, and the error surfaces when the cipher is built.
        assertThrows(InvalidKeyException.class, () -> CipherUtils.getEkCipher(new byte[5], null));
    }

    @Test
    public void cmacMatchesRfc4493() {
        CmacGenerator cmac = new CmacGenerator(AES_KEY);
        byte[] message = DatatypeConverter.parseHexBinary("6bc1bee22e409f96e93d7e117393172a");
        // One 16-byte block here, then four blocks below, cover both the complete-block and the
        // multi-block paths.
        assertArrayEquals(DatatypeConverter.parseHexBinary("070a16b46b4d4144f79bdd9dd04a287c"), cmac.generateAesCmac(null, message));
        byte[] message64 = DatatypeConverter.parseHexBinary("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51"
                + "30c81c46a35ce411e5fbc1191a0a52eff69f2445df4f9b17ad2b417be66c3710");
        assertArrayEquals(DatatypeConverter.parseHexBinary("51f0bebf7e3b9d92fc49741779363cfe"), cmac.generateAesCmac(null, message64));
        // RFC 4493, example 1: the empty message, which null stands for
        assertArrayEquals(DatatypeConverter.parseHexBinary("bb1d6929e95937287fa37d129b756746"), cmac.generateAesCmac(null, new byte[0]));
        assertArrayEquals(DatatypeConverter.parseHexBinary("bb1d6929e95937287fa37d129b756746"), cmac.generateAesCmac(null, null));
        // A bad key yields an empty array instead of throwing, so callers must check the length.
        assertEquals("a bad key gives no MAC", 0, new CmacGenerator(new byte[5]).generateAesCmac(null, message).length);
        // The array is shifted one bit left as a whole: the top bit of 0x80 carries into the first
        // byte, 0x01 becomes 0x03, and the top bit of the first byte is dropped.
        assertArrayEquals(new byte[] { 0x03, 0x00 }, CmacGenerator.leftShift(new byte[] { 0x01, (byte) 0x80 }));
        // 0x9C is 1001 1100 in binary, so its most significant bit is 1.
        assertEquals(1, CmacGenerator.getMsBit((byte) 0x9C));
    }

    @Test
    public void tripleDesAndItsDesfireReceiveMode() throws Exception {
        // 24 bytes, made of three distinct 8-byte DES keys.
        byte[] key = DatatypeConverter.parseHexBinary("0123456789ABCDEFFEDCBA987654321089ABCDEF01234567");
        TripleDesCipher cipher = new TripleDesCipher(key);
        byte[] plain = DatatypeConverter.parseHexBinary("00112233445566778899AABBCCDDEEFF");
        assertArrayEquals(plain, cipher.decode(cipher.encode(plain)));

        // Rebuilds the expected receive-mode output by hand with plain ECB. The first block is
        // simply enciphered; the second is enciphered, then XORed with the first plain block.
        Cipher ecb = Cipher.getInstance("DESede/ECB/NoPadding");
        ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        byte[] first = Arrays.copyOf(plain, 8);
        byte[] second = ecb.doFinal(Arrays.copyOfRange(plain, 8, 16));
        for (int i = 0; i < 8; i++) {
            second[i] ^= first[i];
        }
        byte[] expected = new byte[16];
        System.arraycopy(ecb.doFinal(first), 0, expected, 0, 8);
        System.arraycopy(second, 0, expected, 8, 8);
        assertArrayEquals(expected, cipher.desfireReceive(plain));
        // An 8-byte input is refused with IllegalBlockSizeException.
        assertThrows(IllegalBlockSizeException.class, () -> cipher.desfireReceive(new byte[8]));
        // A 16-byte key is refused when the cipher is constructed.
        assertThrows(InvalidKeyException.class, () -> new TripleDesCipher(new byte[16]));
    }

    @Test
    public void desfireRandomsRotateByOneByte() {
        byte[] rnd = { 1, 2, 3, 4, 5, 6, 7, 8 };
        // getRandPrime rotates left by one byte and getRand rotates right, so each undoes the
        // other, as the round trip below shows.
        assertArrayEquals(new byte[] { 2, 3, 4, 5, 6, 7, 8, 1 }, DesFireRandomNumberHelper.getRandPrime(rnd));
        assertArrayEquals(new byte[] { 8, 1, 2, 3, 4, 5, 6, 7 }, DesFireRandomNumberHelper.getRand(rnd));
        assertArrayEquals(rnd, DesFireRandomNumberHelper.getRandPrime(DesFireRandomNumberHelper.getRand(rnd)));
        // Inputs that are not 8 bytes, and null, give null rather than an exception.
        assertNull(DesFireRandomNumberHelper.getRand(new byte[5]));
        assertNull(DesFireRandomNumberHelper.getRandPrime(null));
    }
}
