/*
 * Converts a fixed 48-byte OST block to and from three fields: an 8-byte card serial number, a
 * 16-byte wallet id and a 4-byte expiry. fromByteArr and createOSTWithFields both check sizes
 * before building an instance, but the public setters accept any array.
 */
package com.miravex.devicecommons.card.hce;

import com.miravex.devicecommons.ByteUtils;

import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

public class OST {

    /**
     * Only the first 28 of the 48 bytes carry fields: CSN at 0 to 7, wallet id at 8 to 23, expiry
     * at 24 to 27. The rest is written as zeros.
     */
    private static final int OST_SIZE = 48; // bytes
    private static final int CSN_SIZE = 8;
    private static final int WALLET_ID_SIZE = 16;
    private static final int EXPIRY_SIZE = 4;

    private static final int CSN_IDX = 0;
    private static final int WALLET_ID_IDX = CSN_IDX + CSN_SIZE;
    private static final int EXPIRY_IDX = WALLET_ID_IDX + WALLET_ID_SIZE;

    /**
     * Preset to zero arrays of the expected sizes. The setters replace them with the caller's
     * array, held by reference.
     */
    private byte[] cardSerialNumber = new byte[CSN_SIZE];
    private byte[] walletId = new byte[WALLET_ID_SIZE];
    private long expiry;

    public static OST fromByteArr(byte[] bytes) {
        if (bytes == null) {
            throw new HCEProcessingException("missing OST data");
        }
        if (bytes.length != OST_SIZE) {
            throw new HCEProcessingException(String.format("invalid OST data: %s",
                                                           DatatypeConverter.printHexBinary(bytes)));
        }

        OST ost = new OST();
        // copyOfRange gives each field its own array, so later changes to the input buffer do not
        // reach the OST.
        ost.setCardSerialNumber(Arrays.copyOfRange(bytes, CSN_IDX, WALLET_ID_IDX));
        ost.setWalletId(Arrays.copyOfRange(bytes, WALLET_ID_IDX, EXPIRY_IDX));
        ost.setExpiry(ByteUtils.leBytesToLong(Arrays.copyOfRange(bytes,
                                                                 EXPIRY_IDX,
                                                                 EXPIRY_IDX + EXPIRY_SIZE),
                                              EXPIRY_SIZE));
        return ost;
    }

    public byte[] toByteArr() {
        byte[] ostBytes = new byte[OST_SIZE];
        // arraycopy always copies CSN_SIZE and WALLET_ID_SIZE bytes. A shorter array passed
        // through a setter throws ArrayIndexOutOfBoundsException, and a longer one has only its
        // leading bytes written.
        System.arraycopy(cardSerialNumber, 0, ostBytes, CSN_IDX, CSN_SIZE);
        System.arraycopy(walletId, 0, ostBytes, WALLET_ID_IDX, WALLET_ID_SIZE);
        System.arraycopy(ByteUtils.longToLeBytes(expiry, 4), 0, ostBytes, EXPIRY_IDX, EXPIRY_SIZE);

        return ostBytes;
    }

    /**
     * Unlike fromByteArr, this method keeps the caller's arrays by reference once their lengths
     * pass. The expiry value is stored without a range check.
     */
    public static OST createOSTWithFields(byte[] cardSerialNumber, byte[] walletId, long expiry) {

        if (cardSerialNumber == null || cardSerialNumber.length != CSN_SIZE) {
            throw new HCEProcessingException("Invalid OST card serial number");
        }

        if (walletId == null || walletId.length != WALLET_ID_SIZE) {
            throw new HCEProcessingException("Invalid OST wallet ID");
        }

        OST ost = new OST();
        ost.setExpiry(expiry);
        ost.setCardSerialNumber(cardSerialNumber);
        ost.setWalletId(walletId);

        return ost;
    }

    public byte[] getWalletId() {
        return walletId;
    }

    public void setCardSerialNumber(byte[] cardSerialNumber) {
        this.cardSerialNumber = cardSerialNumber;
    }

    public byte[] getCardSerialNumber() {
        return cardSerialNumber;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setWalletId(byte[] walletId) {
        this.walletId = walletId;
    }

    public long getExpiry() {
        return expiry;
    }
}
