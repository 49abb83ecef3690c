package com.miravex.devicecommons.card.security;

import com.miravex.devicecommons.card.app.DesFireAuthType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesFireRandomNumberHelper {

    private static final Logger LOG = LoggerFactory.getLogger(DesFireRandomNumberHelper.class);

    private DesFireRandomNumberHelper() {

    }

    /**
     * Applies J3DES or AES rand algorithm to random number array that shifts random array by one byte.
     *
     * @param rndP
     * @return shifted random number array
     */
    public static byte[] getRand(byte[] rndP) {
        // Null, or a length that DesFireAuthType.isValidRandomByteArrLength rejects, is logged and
        // returns null rather than throwing.
        if (rndP == null) {
            LOG.error("rndP is null!");
            return null;
        } else if (!DesFireAuthType.isValidRandomByteArrLength(rndP.length)) {
            LOG.error("rnd length {} is not supported", rndP.length);
            return null;
        }
        // Rotates a copy right by one byte, so {1,2,3} becomes {3,1,2}. The input array is not
        // changed.
        byte[] rand = rndP.clone();
        int i = 0;
        byte firstByte = rand[i];
        while (i < rand.length) {
            byte curByte = rand[++i % rand.length];
            rand[i % rand.length] = firstByte;
            firstByte = curByte;
        }

        return rand;
    }

    /**
     * Applies J3DES or AES algorithm as specified for the prime auth rnd array
     *
     * @param rndArray
     * @return shifted random number array RndPrime(A)
     */
    public static byte[] getRandPrime(byte[] rndArray) {

        // Null or an unsupported length is logged and returns null.
        if (rndArray == null) {
            LOG.error("rnd is null!");
            return null;
        } else if (!DesFireAuthType.isValidRandomByteArrLength(rndArray.length)) {
            LOG.error("rnd length {} is not supported", rndArray.length);
            return null;
        }

        // Rotates a copy left by one byte, so {1,2,3} becomes {2,3,1}. Applying this to getRand's
        // output gives back the original order.
        byte[] tempArray = rndArray.clone();
        int i = tempArray.length - 1;
        byte firstByte = rndArray[i];
        while (i >= 0) {
            byte curByte = tempArray[i == 0 ? tempArray.length - 1 : i - 1];
            tempArray[i == 0 ? tempArray.length - 1 : i - 1] = firstByte;
            firstByte = curByte;
            i--;
        }
        return tempArray;
    }
}
