package com.miravex.devicecommons.ctscommon.util.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The HMAC class is an implementation of HMAC algorithm as defined in NIST FIPS
 * PUB 198: The Keyed-Hash Message Authentication Code (HMAC).
 * <p>
 * Be aware that this invokes the underlying message digest twice for each
 * message to be signed.
 */
public class HMac extends MacDigestBase {
    /**
     * SHA-1 algorithm name.
     */
    public static final String SHA1 = "SHA1";
    /**
     * SHA-256 algorithm name.
     */
    public static final String SHA256 = "SHA-256";
    /**
     * MD5 algorithm name.
     */
    public static final String MD5 = "MD5";

    /**
     * Key padded to block length and XOR'd with 0x36.
     */
    private byte[] innerPad;
    /**
     * Key padded to block length and XOR'd with 0x5C.
     */
    private byte[] outerPad;
    /**
     * Used for the outer digest and for hashing over-long keys.
     */
    private MessageDigest digester;

    /**
     * Initialized to the same algorithm as digester; used for inner digest.
     */
    private MessageDigest innerDigester;

    public HMac(final byte[] key) throws NoSuchAlgorithmException {
        this(key, MD5);
    }

    public HMac(final byte[] key, final String alg, final Long keyId) throws NoSuchAlgorithmException {
        this(key, alg);
        setKeyId(keyId);
    }

    public HMac(final byte[] key, final String alg) throws NoSuchAlgorithmException {
        digester = MessageDigest.getInstance(alg);
        innerDigester = MessageDigest.getInstance(alg);

        int outerBlockSize = 64;
        int keyLen = key.length;
        byte[] newKey = key;

        // Check key length; if longer than block size,
        // use digest(key) as the key.
        if (keyLen > outerBlockSize) {
            digester.update(key);
            newKey = digester.digest();
        }

        // Initialize internal key lengths to block length.
        innerPad = new byte[outerBlockSize];
        outerPad = new byte[outerBlockSize];
        System.arraycopy(newKey, 0, innerPad, 0, newKey.length);
        System.arraycopy(newKey, 0, outerPad, 0, newKey.length);

        // XOR key with ipad and opad values
        for (int i = 0; i < outerBlockSize; i++) {
            innerPad[i] ^= 0x36;
            outerPad[i] ^= 0x5c;
        }

        reset();
    }

    /**
     * Reset digest, but not the keys.
     */
    @Override
    synchronized public void reset() {
        digester.reset();
        innerDigester.reset();
        innerDigester.update(innerPad);
        super.reset();
    }

    /**
     * Add a block of data to signature
     *
     * @param data
     *            data to sign
     * @see MacDigestBase#addData
     */
    @Override
    synchronized public void addData(final byte[] data) {
        addData(data, 0, data.length);
    }

    /**
     * Add a block of data to a signature given the data, offset and length.
     *
     * @param data
     *            data to sign
     * @param offset
     *            offset of the data in the data array
     * @param len
     *            length of data to sign
     * @see MacDigestBase#addData
     */
    @Override
    synchronized public void addData(final byte[] data, final int offset, final int len) {
        innerDigester.update(data, offset, len);
    }

    /**
     * Get MD for the accumulated data.
     *
     * @see MacDigestBase#sign
     */
    @Override
    synchronized public byte[] sign() {
        mac = innerDigester.digest();
        digester.update(outerPad);
        digester.update(mac);
        mac = digester.digest();

        return mac;
    }
}
