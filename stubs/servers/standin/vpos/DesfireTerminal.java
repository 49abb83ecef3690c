package standin.vpos;

import com.miravex.devicecommons.card.security.DesFireRandomNumberHelper;
import com.miravex.devicecommons.security.TripleDesCipher;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Part of the vPOS server stand-in: the terminal's side of a DESFire EV1 3DES authentication, as
 * the project's mock DESFire card answers it, and the session key it yields.
 */
public class DesfireTerminal {

    private final byte[] key;
    private final byte[] rndA;
    private byte[] rndB;

    public DesfireTerminal(byte[] key, byte[] rndA) {
        this.key = key;
        this.rndA = rndA;
    }

    /**
     * The second-pass frame answering the card's first-pass challenge E(RndB): D(RndA), then
     * D(RndB' XOR D(RndA)), which the card's receive mode turns back into RndA || RndB'.
     */
    public byte[] answer(byte[] encryptedRndB) throws GeneralSecurityException {
        TripleDesCipher cipher = new TripleDesCipher(key);
        rndB = cipher.decode(encryptedRndB);
        byte[] rndBPrime = DesFireRandomNumberHelper.getRandPrime(rndB);
        byte[] first = cipher.decode(rndA);
        byte[] second = new byte[8];
        for (int i = 0; i < 8; i++) {
            second[i] = (byte) (rndBPrime[i] ^ first[i]);
        }
        return ArrayUtils.addAll(first, cipher.decode(second));
    }

    /**
     * Whether the card's second-pass answer E(RndA') proves it holds the key.
     */
    public boolean cardProved(byte[] encryptedRndAPrime) throws GeneralSecurityException {
        return Arrays.equals(DesFireRandomNumberHelper.getRandPrime(rndA), new TripleDesCipher(key).decode(encryptedRndAPrime));
    }

    /**
     * The 3DES session key the authentication agreed: RndA[0..3] RndB[0..3] RndA[4..7] RndB[4..7],
     * then its first 8 bytes again.
     */
    public byte[] sessionKey() {
        byte[] key16 = ArrayUtils.addAll(ArrayUtils.addAll(Arrays.copyOfRange(rndA, 0, 4), Arrays.copyOfRange(rndB, 0, 4)),
                ArrayUtils.addAll(Arrays.copyOfRange(rndA, 4, 8), Arrays.copyOfRange(rndB, 4, 8)));
        return ArrayUtils.addAll(key16, Arrays.copyOf(key16, 8));
    }
}
