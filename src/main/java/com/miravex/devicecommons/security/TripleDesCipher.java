/*
 * Holds one 3DES key in three ciphers that the constructor builds once and every later call
 * reuses: a CBC encrypter and a CBC decrypter that share an eight-byte IV, and an ECB encrypter
 * for DESfire exchanges. encode and decode pass whole buffers through CBC. desfireReceive splits a
 * 16-byte input into two blocks, encrypts each in ECB and then mixes them by XOR. No padding is
 * applied anywhere, so every input must be a multiple of eight bytes.
 */
package com.miravex.devicecommons.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TripleDesCipher
{
    /** DESfire receive length: 16 bytes. */
    public static final int DESFIRE_RECEIVE_LENGTH = 16;
    
    /** DESfire encryption of RND_A length: 8 bytes. */
    public static final int DESFIRE_RND_A_LENGTH = 8;
    
    /** DESfire encryption of RND_B length: 8 bytes. */
    public static final int DESFIRE_RND_B_LENGTH = 8;
    
    private static String ALGORITHM = "DESede";
    
    /**
     * Transformation used for plain 3DES encoding and decoding with a zero IV.
     */
    private static String TRIPLE_DES_TRANSFORMATION = "DESede/CBC/Nopadding";
    
    /**
     * Separate ECB cipher for the DESfire receive operation; the chaining between the two
     * blocks is done by hand in {@link #desfireReceive(byte[])}.
     */
    private static String TRIPLE_DES_RECEIVE_MODE = "DESede/ECB/NoPadding";
    
    private Logger log = LoggerFactory.getLogger(getClass());
    
    private Cipher encrypter;
    private Cipher decrypter;
    private Cipher desfireReceiveCipher;
    
    public TripleDesCipher(byte[] key) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException 
    {
        // DESedeKeySpec reads the first 24 bytes of key and throws InvalidKeyException when fewer
        // are given.
        DESedeKeySpec spec = new DESedeKeySpec(key);
        IvParameterSpec ivspec =  new IvParameterSpec(new byte[8]);
        
        SecretKey theKey;
        try {
            theKey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec);
        
            encrypter = Cipher.getInstance(TRIPLE_DES_TRANSFORMATION);
            encrypter.init(Cipher.ENCRYPT_MODE, theKey, ivspec);
        
            decrypter = Cipher.getInstance(TRIPLE_DES_TRANSFORMATION);
            decrypter.init(Cipher.DECRYPT_MODE, theKey, ivspec);
            
            SecretKey theKeyDesfire = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec);
            
            desfireReceiveCipher = Cipher.getInstance(TRIPLE_DES_RECEIVE_MODE);
            desfireReceiveCipher.init(Cipher.ENCRYPT_MODE, theKeyDesfire);
        } catch (InvalidKeySpecException e) {
            // Only this exception is caught; it is logged and the constructor returns with any
            // cipher not yet assigned left null.
            log.error("Could not construct triple des cipher! InvalidKeySpecException", e);
        }
    }

    public byte[] encode(byte[] input) throws IllegalBlockSizeException, BadPaddingException
    {
        // doFinal resets the cipher to its initialised state, so each call starts again from the
        // same IV rather than continuing the previous chain.
        return encrypter.doFinal(input);
    }
    
    public byte[] decode(byte[] input) throws IllegalBlockSizeException, BadPaddingException
    {
        return decrypter.doFinal(input);
    }
    
    /**
     * Encrypts each 8-byte block independently in ECB, with no chaining between blocks.
     */
    public byte[] desfireReceiveEncode(byte[] input) throws IllegalBlockSizeException, BadPaddingException
    {
        return desfireReceiveCipher.doFinal(input);
    }
    
    public byte[] desfireReceive(byte[] input) throws IllegalBlockSizeException, BadPaddingException
    {   
        if(input.length != DESFIRE_RECEIVE_LENGTH) {
            throw new IllegalBlockSizeException("Cannot call desfireReceive with anything but " + DESFIRE_RECEIVE_LENGTH + " bytes");
        }
        
        // With the required 16 bytes this gives input[0..7] and input[8..15].
        byte[] first = ArrayUtils.subarray(input, 0, input.length/2);
        byte[] second = ArrayUtils.subarray(input, input.length/2, input.length);
        
        byte[] firstEncrypted = desfireReceiveCipher.doFinal(first);
        byte[] secondEncrypted = desfireReceiveCipher.doFinal(second);
        
        //xor the encrypted second block with the first input block
        for(int i = 0; i < secondEncrypted.length; i++) {
            // The XOR comes after encryption and uses the plain first half, so output bytes 8..15
            // are E(second) XOR first; e.g. first[0] = 0x0F and E(second)[0] = 0xF0 give 0xFF.
            secondEncrypted[i] = (byte) (secondEncrypted[i] ^ first[i]);
        }
        
        // The result is 16 bytes: E(first) followed by the mixed second block.
        return ArrayUtils.addAll(firstEncrypted, secondEncrypted);
    }
}
