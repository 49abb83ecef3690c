package com.miravex.devicecommons.ctscommon.util.crypto;

import com.miravex.devicecommons.ctscommon.util.Base64Helper;

public abstract class MacDigestBase {
    protected byte[] mac;
    private Long keyId = null;
    
    synchronized public Long getKeyId() {
        return keyId;
    }

    synchronized public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }
 
    abstract public void addData(final byte[] data);

    /**
     * Add a block of data to a signature given the data, offset and length. Does not
     * automatically reset the digest.
     * 
     * @param data data to sign
     * @param offset offset of the data in the data array
     * @param len length of data to sign
     */
    abstract public void addData(final byte[] data, final int offset, final int len);

    /**
     * Completes the added data and computes the mac as required by the concrete algorithm.
     *
     * @return Byte array representing result of signature operation
     */
    abstract public byte[] sign();

    /**
     *
     * @return Byte array representing result of signature operation
     */
    synchronized public byte[] getMac() {
        if(mac == null) { sign(); }
        return mac;
    }

    synchronized public String getBase64Digest() {
        if(mac == null) { sign(); }
        return Base64Helper.encode(mac);
    }

    synchronized public boolean verify(byte[] signature) {
        if(mac == null) { sign(); }
 
        boolean verified = false;

        int len = signature.length;
        if (len != mac.length) {
            verified = false;
        } else {
            boolean match = true;
                
            for (int i=0; i<len; i++) {
                match &= (signature[i] == mac[i]);
            }
            
            if(match)
                verified = true;
        }

        return verified;
    }

    synchronized public String toHexString() {
        mac = getMac();
        StringBuffer res = new StringBuffer("0x");
        final String hexText = "0123456789ABCDEF";

        for (int i=0; i<16; i++) {
            res.append(hexText.charAt(mac[i] >>> 4 & 0x0f));
            res.append(hexText.charAt(mac[i] & 0x0f));
        }
        
        return res.toString();
    }

    @Override
    synchronized public String toString() {
        return toHexString();
    }

    /**
     * Reset digest, but not the keys.
     */
    synchronized public void reset() {
        mac = null;
    }
}
