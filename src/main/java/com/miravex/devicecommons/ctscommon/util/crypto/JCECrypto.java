package com.miravex.devicecommons.ctscommon.util.crypto;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JCECrypto implements Crypto {

    private String algorithm;
    private String mode;
    private String padding;
    private Cipher decryptCipher;
    private Cipher encryptCipher;
    private int blockSize;
    private byte[] key;
    private static SecureRandom random = new SecureRandom();
    private byte[] iv;

    /**
     * Construct a Crypto instance given the raw key data and the desired algorithm. No mode or padding is given.
     * 
     * @param key
     *            The raw key data - no padding is needed.
     * @param algorithm
     *            The algorithm desired, e.g. DES, AES, RSA.
     * @throws GeneralSecurityException 
     */
    public JCECrypto(byte[] key, String algorithm) throws GeneralSecurityException {
        this(key, algorithm, null, null);
    }

    /**
     * Construct a Crypto instance given the raw key data, the desired algorithm, mode, and padding. 
     * No IV is supplied.
     * 
     * @param key
     *            The raw key data - no padding is needed.
     * @param algorithm
     *            The algorithm desired, e.g. DES, AES, RSA.
     * @param mode
     *            The mode desired, if any. If null, no mode is used.
     * @param padding
     *            The padding desired, if any. If null, no padding is used.
     * @throws GeneralSecurityException 
     */
    public JCECrypto(byte[] key, String algorithm, String mode, String padding)
        throws GeneralSecurityException {
        this(key, algorithm, mode, padding, null);
    }
    
    /**
     * Construct a Crypto instance given the raw key data, the desired algorithm, mode and padding. 
     * 
     * @param key
     *            The raw key data - no padding is needed.
     * @param algorithm
     *            The algorithm desired, e.g. DES, AES, RSA.
     * @param mode
     *            The mode desired, if any. If null, no mode is used.
     * @param padding
     *            The padding desired, if any. If null, no padding is used.
     * @param iv
     * 			  The initialization vector. Can be null; if so, no IV is passed to the cipher.
     * @throws GeneralSecurityException
     */
    public JCECrypto(byte[] key, String algorithm, String mode, String padding, byte[] iv)
        throws GeneralSecurityException {
        if (null == key || key.length < 1)
            throw new IllegalArgumentException("key cannot be null or zero-length");
        if (null == algorithm)
            throw new IllegalArgumentException("algorthm cannot be null");
        if (null != mode && null == padding)
            throw new IllegalArgumentException("if mode is supplied, then padding cannot be null");
        if (null != padding && null == mode)
            throw new IllegalArgumentException("if padding is supplied, then mode cannot be null");

        this.key = Arrays.copyOf(key, key.length);
        this.algorithm = algorithm;
        this.mode = mode;
        this.padding = padding;
        this.iv = iv == null ? null : Arrays.copyOf(iv, iv.length); 
        init();
    }

    /**
     * Returns a new instance using AES algorithm in CBC mode with PKCS5 padding and an all-zero IV.
     * @param key The AES key.
     * @return The new instance.
     * @throws GeneralSecurityException
     */
    public static Crypto getAesInstance(byte[] key)
        throws GeneralSecurityException {
        return new JCECrypto(key, "AES", "CBC", "PKCS5Padding", new byte[]{ 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 });
    }
    
    /**
     * Returns a new instance using DES algorithm with (single length) 64-bit key in ECB mode,
     * with no padding.
     * @param key The 64-bit DES key.
     * @return The new instance.
     * @throws GeneralSecurityException
     */
    public static Crypto getDESECBNoPadding(byte[] key)
        throws GeneralSecurityException {
        return new JCECrypto(key, "DES", "ECB", "NoPadding", null);
    }
    
    /**
     * Returns a new instance using 3DES algorithm. Equivalent to:<br/>
     * get3DESInstance(key, "PKCS5Padding").
     * @param key The 3DES key.
     * @return The new instance.
     * @see {@link #get3DESInstance(byte[], String)}.
     * @exception GeneralSecurityException
     */
    public static Crypto get3DESInstance(byte[] key)
        throws GeneralSecurityException {
        return new JCECrypto(key, "DESede", "ECB", "PKCS5Padding");
    }
    
    /**
     * Returns a new instance using 3DES algorithm in ECB mode with the given padding.
     * @param key 
     * @param padding String representing desired padding type.
     * @return newly generated instance of Crypto object to perform 3DES operations
     * @throws GeneralSecurityException
     */
    public static Crypto get3DESInstance(byte[] key, String padding)
        throws GeneralSecurityException {
        return new JCECrypto(key, "DESede", "ECB", padding);
    }

    /**
     * Returns a new instance using 3DES algorithm in CBC mode, using caller-supplied IV.
     * @param key
     * @param padding
     * @param iv
     * @return Newly generated JCECrypto object.
     * @throws GeneralSecurityException
     */
    public static Crypto get3DESCBCInstance(byte[] key, String padding, byte[] iv)
        throws GeneralSecurityException {
        return new JCECrypto(key, "DESede", "CBC", padding, iv);
    }
    
    /**
     * Returns a new instance using 3DES algorithm in CBC mode, without a supplied IV.
     * @param key
     * @param padding
     * @return Newly generated JCECrypto object.
     * @throws GeneralSecurityException
     */
    public static Crypto get3DESCBCInstance(byte[] key, String padding)
        throws GeneralSecurityException {
        return new JCECrypto(key, "DESede", "CBC", padding);
    }

    private void init()
        throws GeneralSecurityException {
        String alg = algorithm;
        if (null != mode)
            alg += "/" + mode + "/" + padding;
        encryptCipher = Cipher.getInstance(alg);
        decryptCipher = Cipher.getInstance(alg);
        blockSize = encryptCipher.getBlockSize();
        SecretKeySpec key2 = new SecretKeySpec(key, algorithm);
        if (iv != null) {
        	IvParameterSpec ivSpec = new IvParameterSpec(iv);
            encryptCipher.init(Cipher.ENCRYPT_MODE, key2, ivSpec);            
            decryptCipher.init(Cipher.DECRYPT_MODE, key2, ivSpec);
        } else {
            encryptCipher.init(Cipher.ENCRYPT_MODE, key2);            
            byte[] genIv = encryptCipher.getIV();
            if (genIv != null)
                decryptCipher.init(Cipher.DECRYPT_MODE, key2, new IvParameterSpec(genIv));
            else
                decryptCipher.init(Cipher.DECRYPT_MODE, key2);
        }
    }

    /* (non-Javadoc)
	 * @see com.miravex.devicecommons.ctscommon.util.crypto.Crypto#encrypt(byte[])
	 */
	@Override
    public byte[] encrypt(byte[] data)
        throws  InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        if (null == data || data.length < 1)
            throw new IllegalArgumentException("data cannot be null or zero-length");

        return encryptCipher.doFinal(data);
    }

    /* (non-Javadoc)
	 * @see com.miravex.devicecommons.ctscommon.util.crypto.Crypto#decrypt(byte[])
	 */
	@Override
    public byte[] decrypt(byte[] data)
        throws  InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        if (null == data || data.length < 1)
            throw new IllegalArgumentException("data cannot be null or zero-length");

        return decryptCipher.doFinal(data);
    }

    /* (non-Javadoc)
	 * @see com.miravex.devicecommons.ctscommon.util.crypto.Crypto#getAlgorithm()
	 */
	@Override
    public String getAlgorithm() {
        return algorithm;
    }

    /* (non-Javadoc)
	 * @see com.miravex.devicecommons.ctscommon.util.crypto.Crypto#getMode()
	 */
    @Override
	public String getMode() {
        return mode;
    }

    /* (non-Javadoc)
	 * @see com.miravex.devicecommons.ctscommon.util.crypto.Crypto#getPadding()
	 */
    @Override
	public String getPadding() {
        return padding;
    }

    /* (non-Javadoc)
	 * @see com.miravex.devicecommons.ctscommon.util.crypto.Crypto#getBlockSize()
	 */
	@Override
    public int getBlockSize() {
        return blockSize;
    }
    
    /* (non-Javadoc)
	 * @see com.miravex.devicecommons.ctscommon.util.crypto.Crypto#generateKey()
	 */
    @Override
	public SecretKey generateKey()
        throws NoSuchProviderException, NoSuchAlgorithmException {
        KeyGenerator keygen = KeyGenerator.getInstance(getAlgorithm());
        keygen.init(random);
        return keygen.generateKey();
    }

	/* (non-Javadoc)
	 * @see com.miravex.devicecommons.ctscommon.util.crypto.Crypto#getFullyQualifiedAlgorithm()
	 */
	@Override
	public String getFullyQualifiedAlgorithm() {
		return encryptCipher.getAlgorithm();
	}
}
