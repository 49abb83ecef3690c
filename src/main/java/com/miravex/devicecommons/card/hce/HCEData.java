/*
 * Parses, holds and serializes an HCE data buffer made of a version byte, a 16-byte header, a
 * 16-byte IV, a 48-byte OST, a card data block sized from the header, and a 16-byte MAC.
 * fromByteArr splits an encrypted buffer into these parts, and setEncryptedData and
 * setDecryptedData load the OST and card data in one state or the other, each tracked by a
 * DataState. The header must be set before either setter, since both take the card data length
 * from it. setMac, getMacData and toByteArr only work while both blocks are encrypted, and every
 * failed check throws HCEProcessingException.
 */
package com.miravex.devicecommons.card.hce;

import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Holds hceData in an object format with elements needed for HCE ek/dk workflows.
 * Object structure:
 * - hceData Version: byte
 * - hceData Header: byte [16]
 * - IV: byte[16]
 * - OST: byte[48]
 * - Card Data: byte[size specified in header]
 * - MAC: byte[16]
 */
public class HCEData {
	public static final int DATA_VERSION_SIZE = 1;
	public static final int HCE_HEADER_SIZE = 16;
	public static final int IV_SIZE = 16;
	public static final int OST_SIZE = 48;
	public static final int MAC_SIZE = 16;

	private static final int DATA_VERSION_IDX = 0;
	private static final int HCE_HEADER_IDX = DATA_VERSION_IDX + DATA_VERSION_SIZE;
	private static final int IV_IDX = HCE_HEADER_IDX + HCE_HEADER_SIZE;
	private static final int OST_IDX = IV_IDX + IV_SIZE;
	private static final int CARD_DATA_IDX = OST_IDX + OST_SIZE;

	/**
	 * A one-byte array left at its default contents, prepended by fromByteArr when the caller's
	 * buffer carries no version byte.
	 */
	private static byte[] DATA_VERSION_FIXED_VALUE = new byte[DATA_VERSION_SIZE];

	/**
	 * Fixed overhead around the card data: 1 + 16 + 16 + 48 + 16 = 97 bytes.
	 */
	public static final int HCE_NON_CARD_DATA_SIZE = DATA_VERSION_SIZE +
			HCE_HEADER_SIZE +
			IV_SIZE +
			OST_SIZE +
			MAC_SIZE;


	private byte dataVersion;
	private HCEHeader hceHeader;
	private byte[] iv;
	private byte[] ost;
	/**
	 * Both state fields start INVALID, so the validators reject reads until a setter fills the
	 * matching bytes.
	 */
	private DataState ostDataState = DataState.INVALID;
	private byte[] cardData;
	private DataState cardDataState = DataState.INVALID;
	private byte[] mac;



	public static HCEData fromByteArr(byte[] hceDataEk, boolean supportClientDataVersion) {

		if(hceDataEk == null) {
			throw new HCEProcessingException("hceDataEk missing");
		}
		if(hceDataEk.length < CARD_DATA_IDX) {
			throw new HCEProcessingException("hceDataEk invalid: " + DatatypeConverter.printHexBinary(hceDataEk));
		}
		if (!supportClientDataVersion) {
			// Prepending the version byte lines the buffer up with the fixed offsets below, which
			// all assume index 0 holds the version.
			hceDataEk = ArrayUtils.addAll(DATA_VERSION_FIXED_VALUE,hceDataEk); // prepend fixed data version
		}
		HCEData hceData = new HCEData();

		hceData.setDataVersion(hceDataEk[DATA_VERSION_IDX]);

		// The header occupies bytes 1 to 16, from HCE_HEADER_IDX up to IV_IDX.
		HCEHeader hceHeader = HCEHeader.fromByteArr(Arrays.copyOfRange(hceDataEk, HCE_HEADER_IDX, IV_IDX));
		hceData.setHeader(hceHeader);

		// The header's size does not count the version byte, so the whole buffer must be exactly
		// one byte longer than that size.
		int hceDataSize = hceHeader.getHceDataSize() + 1; // +1 for data version
		if(hceDataEk.length != hceDataSize) {
			throw new HCEProcessingException("hceDataEk invalid: " + DatatypeConverter.printHexBinary(hceDataEk));
		}

		// Example: a header size of 176 gives hceDataSize 177, so the card data is 177 − 1 − 16 −
		// 16 − 48 − 16 = 80 bytes and the MAC starts at 81 + 80 = 161.
		int cardDataSize = hceDataSize - 1 - HCE_HEADER_SIZE - IV_SIZE - OST_SIZE - MAC_SIZE;
		if(cardDataSize < 0) {
			throw new HCEProcessingException("hceDataEk invalid: " + DatatypeConverter.printHexBinary(hceDataEk));
		}
		int macIdx = CARD_DATA_IDX + cardDataSize;

		hceData.setIv(Arrays.copyOfRange(hceDataEk, IV_IDX, OST_IDX));

		// OST and card data are joined into one 48 + cardDataSize block, which setEncryptedData
		// splits again. The header was set above so that setter can work out the card data length.
		byte[] encryptedData = new byte[OST_SIZE+cardDataSize];
		System.arraycopy(hceDataEk, OST_IDX,encryptedData, 0, OST_SIZE); // copy OST data
		System.arraycopy(hceDataEk, CARD_DATA_IDX,encryptedData,OST_SIZE, cardDataSize); // copy Card Data

		hceData.setEncryptedData(encryptedData);
		// The MAC is set last because setMac requires the OST and card data to be marked encrypted
		// already.
		hceData.setMac(Arrays.copyOfRange(hceDataEk, macIdx, macIdx+MAC_SIZE));

		return hceData;
	}

	/**
	 * Adds 96 bytes, twice OST_SIZE, to the given HCE data size.
	 */
	public static int getStreamDataSize(int hceDataSize) {
		return hceDataSize + (OST_SIZE * 2);
	}

	/**
	 * Rebuilds the buffer in the layout fromByteArr reads. removeDataVersion drops the first byte,
	 * matching buffers that fromByteArr reads with supportClientDataVersion false. Header, IV and
	 * MAC must be present and both blocks encrypted.
	 */
	public byte[] toByteArr(boolean removeDataVersion) {
		validateForTransmission();

		int hceDataVersionDataSize = this.hceHeader.getHceDataSize() + DATA_VERSION_SIZE;
		byte[] hceDataEk = new byte[hceDataVersionDataSize];

		hceDataEk[DATA_VERSION_IDX] = dataVersion;

		System.arraycopy(hceHeader.toByteArr(), 0, hceDataEk, HCE_HEADER_IDX, HCE_HEADER_SIZE);
		System.arraycopy(iv, 0, hceDataEk, IV_IDX, IV_SIZE);
		System.arraycopy(ost, 0, hceDataEk, OST_IDX, OST_SIZE);
		System.arraycopy(cardData, 0, hceDataEk, CARD_DATA_IDX, cardData.length);
		System.arraycopy(mac, 0, hceDataEk, CARD_DATA_IDX+cardData.length, MAC_SIZE);

		return removeDataVersion ? ArrayUtils.subarray(hceDataEk, DATA_VERSION_SIZE, hceDataEk.length)  : hceDataEk;
	}

	public boolean isOstEncrypted() {
		return ostDataState == DataState.ENCRYPTED;
	}

	public boolean isCardDataEncrypted() {
		return cardDataState == DataState.ENCRYPTED;
	}

	/**
	 * Requires a populated, decrypted OST. The serial number is parsed from the stored OST bytes
	 * on each call.
	 */
	public byte[] getCardSerialNumber() {
		if(ost == null || ostDataState == DataState.INVALID) {
			throw new HCEProcessingException("Card Serial Number unavailable - OST missing");
		}
		if(isOstEncrypted()) {
			throw new HCEProcessingException("Card Serial Number unavailable - OST encrypted");
		}
		return OST.fromByteArr(ost).getCardSerialNumber();
	}

	/**
	 * Throws only when the OST is encrypted. Each call parses the stored OST bytes afresh.
	 */
	public byte[] getWalletId() {
		if(isOstEncrypted()) {
			throw new HCEProcessingException("Wallet ID unavailable - OST encrypted");
		}
		return OST.fromByteArr(ost).getWalletId();
	}

	public long getOstExpiry() {
		if(isOstEncrypted()) {
			throw new HCEProcessingException("OST expiry unavailable - OST encrypted");
		}
		return OST.fromByteArr(ost).getExpiry();
	}

	/**
	 * Returns the OST followed by the card data, the same order fromByteArr joins them, so the
	 * result has the shape setEncryptedData expects. Both blocks must be encrypted.
	 */
	public byte[] getEncryptedData() {
		validateOstAndCardDataPopulated();
		validateDataEncrypted("encrypted data unavailable");

		byte[] encryptedBytes = new byte[OST_SIZE+cardData.length];

		System.arraycopy(ost, 0, encryptedBytes, 0, OST_SIZE); // order is important
		System.arraycopy(cardData, 0, encryptedBytes, OST_SIZE, cardData.length);

		return encryptedBytes;
	}

	public HCEHeader getHceHeader() {
		return hceHeader;
	}

	public byte[] getIv() {
		return iv;
	}

	public byte[] getMac() {
		return mac;
	}

	/**
	 * The MAC input is the header, IV, OST and card data in that order: the whole buffer without
	 * the version byte and the MAC, so hceDataSize − 16 bytes. A header size of 176 gives 160
	 * bytes.
	 */
	public byte[] getMacData() {
		validateHeaderPopulated();
		validateIvPopulated();
		validateOstAndCardDataPopulated();
		validateDataEncrypted("mac should be calculated on encrypted data.");

		int macDataSize = hceHeader.getHceDataSize() - MAC_SIZE;
		byte[] macData = new byte[macDataSize];

		System.arraycopy(hceHeader.toByteArr(), 0, macData, 0, HCE_HEADER_SIZE);
		// IV_SIZE equals HCE_HEADER_SIZE (both 16), so this offset places the IV right after the
		// header.
		System.arraycopy(iv, 0, macData, IV_SIZE, IV_SIZE);
		System.arraycopy(ost, 0, macData, HCE_HEADER_SIZE+IV_SIZE, OST_SIZE);
		System.arraycopy(cardData, 0, macData, HCE_HEADER_SIZE+IV_SIZE+OST_SIZE, cardData.length);

		return macData;
	}


	/**
	 * The length must equal getEkDkDataSize, which is the header's size minus header, IV and MAC.
	 * The first 48 bytes become the OST and the rest the card data, and both are marked DECRYPTED.
	 */
	public void setDecryptedData(byte[] decryptedData) {
		if (decryptedData == null) {
			throw new HCEProcessingException("dkData missing");
		}
		validateHeaderPopulated();

		int decryptedDataSize = getEkDkDataSize();

		if (decryptedData.length != decryptedDataSize) {
			throw new HCEProcessingException("invalid dkData: " + DatatypeConverter.printHexBinary(decryptedData));
		}

		this.ost = Arrays.copyOfRange(decryptedData, 0, OST_SIZE);
		this.ostDataState = DataState.DECRYPTED;

		this.cardData = Arrays.copyOfRange(decryptedData, OST_SIZE, OST_SIZE + getCardDataSize());
		this.cardDataState = DataState.DECRYPTED;
	}

	/**
	 * Checks that the stored blocks still add up to the size the header implies, since setCardData
	 * accepts an array of any length.
	 */
	public byte[] getDecryptedData() {
		validateDataDecrypted("decrypted data unavailable.");

		if (getEkDkDataSize() != (ost.length + cardData.length)) {
			throw new HCEProcessingException("encrypted data size in header does not match object size");
		}

		byte[] decryptedData = new byte[getEkDkDataSize()];
		System.arraycopy(ost, 0, decryptedData, 0, OST_SIZE);
		System.arraycopy(cardData, 0, decryptedData, OST_SIZE, getCardDataSize());

		return decryptedData;
	}

	/**
	 * Returns the stored array itself, so changes the caller makes to it alter this object.
	 */
	public byte[] getCardData() {

		if(cardDataState == DataState.ENCRYPTED) {
			throw new HCEProcessingException("card data is encrypted, card data is only available if HCEData is decrypted.");
		}
		if(cardDataState == DataState.INVALID) {
			throw new HCEProcessingException("card data is invalid.");
		}
		if(cardData == null) {
			throw new HCEProcessingException("missing card data");
		}
		return cardData;
	}

	/**
	 * Marks the data DECRYPTED without checking its length against the header; a mismatch only
	 * surfaces in getDecryptedData.
	 */
	public void setCardData(byte[] cardData) {
		this.cardData = cardData;
		this.cardDataState = DataState.DECRYPTED;
	}

	/**
	 * The card data length comes from getCardDataSize, not from the input, so the header must be
	 * set first. Both blocks are then marked ENCRYPTED.
	 */
	public void setEncryptedData(byte[] encryptedData) {
		this.ost = Arrays.copyOfRange(encryptedData, 0, OST_SIZE);
		this.ostDataState = DataState.ENCRYPTED;

		this.cardData = Arrays.copyOfRange(encryptedData, OST_SIZE,OST_SIZE + getCardDataSize());
		this.cardDataState = DataState.ENCRYPTED;
	}

	/**
	 * Rejects the MAC unless both blocks are already encrypted, so this call must follow
	 * setEncryptedData.
	 */
	public void setMac(byte[] macVal) {
		validateDataEncrypted("MAC should only be calculated on encrypted data.");

		if(macVal == null) {
			throw new HCEProcessingException("mac data missing.");
		}
		if (macVal.length != MAC_SIZE) {
			throw new HCEProcessingException("invalid MAC: " + DatatypeConverter.printHexBinary(macVal));
		}

		this.mac = macVal;
	}

	public void setDataVersion(byte dataVersion) {
		this.dataVersion = dataVersion;
	}

	public void setHeader(HCEHeader hceHeader) {
		if(hceHeader == null) {
			throw new HCEProcessingException("hce header data missing.");
		}
		this.hceHeader = hceHeader;
	}

	public void setIv(byte[] iv) {
		if(iv == null) {
			throw new HCEProcessingException("iv data missing.");
		}
		if(iv.length != IV_SIZE) {
			throw new HCEProcessingException("invalid iv: " + DatatypeConverter.printHexBinary(iv));
		}
		this.iv = iv;
	}

	/**
	 * Each OST field setter decodes the OST, changes one field and re-encodes it. All of them need
	 * both the OST and the card data decrypted.
	 */
	public void setOstExpiry(long expiry) {
		validateDataDecrypted("cannot set OST expiry without a decrypted OST populated.");

		OST ostObj = OST.fromByteArr(this.ost);
		ostObj.setExpiry(expiry);
		this.ost = ostObj.toByteArr();
	}

	public void setWalletId(byte[] walletId) {
		validateDataDecrypted("cannot set OST wallet id without a decrypted OST populated.");

		OST ostObj = OST.fromByteArr(this.ost);
		ostObj.setWalletId(walletId);
		this.ost = ostObj.toByteArr();
	}

	public void setCardSerialNumber(byte[] serialNumberId) {
		validateDataDecrypted("cannot set OST csn without a decrypted OST populated.");

		OST ostObj = OST.fromByteArr(this.ost);
		ostObj.setCardSerialNumber(serialNumberId);
		this.ost = ostObj.toByteArr();
	}

	/**
	 * Header size minus header, MAC and IV gives the combined OST and card data length. Example:
	 * 176 − 48 = 128.
	 */
	private int getEkDkDataSize() {
		validateHeaderPopulated();
		return hceHeader.getHceDataSize() - HCE_HEADER_SIZE - MAC_SIZE - IV_SIZE;
	}

	/**
	 * Example: 128 − 48 = 80 bytes of card data.
	 */
	private int getCardDataSize() {
		validateHeaderPopulated();
		return getEkDkDataSize() - OST_SIZE;
	}

	/**
	 * Used by toByteArr: every part must be present and both blocks encrypted before bytes are
	 * written out.
	 */
	private void validateForTransmission() {
		validateHeaderPopulated();
		validateIvPopulated();
		validateMacPopulated();
		validateDataEncrypted("transmission requires encrypted data!");
	}

	private void validateHeaderPopulated() {
		if(hceHeader == null) {
			throw new HCEProcessingException("missing hce header");
		}
	}

	private void validateIvPopulated() {
		if(iv == null) {
			throw new HCEProcessingException("missing iv");
		}
	}

	private void validateMacPopulated() {
		if(mac == null) {
			throw new HCEProcessingException("missing mac");
		}
	}

	/**
	 * Checks both states before both arrays. Every validator that reads the OST or the card data
	 * goes through here.
	 */
	private void validateOstAndCardDataPopulated() {
		if (ostDataState == DataState.INVALID) {
			throw new HCEProcessingException("ost invalid");
		}
		if (cardDataState == DataState.INVALID) {
			throw new HCEProcessingException("card data invalid");
		}
		if(ost == null) {
			throw new HCEProcessingException("missing ost");
		}
		if(cardData == null) {
			throw new HCEProcessingException("missing card data");
		}
	}

	/**
	 * The OST and the card data must both be encrypted. A mixed pair, such as after setOst on
	 * encrypted data, also fails.
	 */
	private void validateDataEncrypted(String reason) {
		validateOstAndCardDataPopulated();
		if(!isOstEncrypted()) {
			throw new HCEProcessingException("ost is decrypted, " + reason);
		}
		if(!isCardDataEncrypted()) {
			throw new HCEProcessingException("card data is decrypted, " + reason);
		}
	}

	private void validateDataDecrypted(String reason) {
		validateOstAndCardDataPopulated();
		if(isOstEncrypted()) {
			throw new HCEProcessingException("ost is encrypted, " + reason);
		}
		if(isCardDataEncrypted()) {
			throw new HCEProcessingException("card data is encrypted, " + reason);
		}
	}


	/**
	 * Stores the encoded OST as DECRYPTED and leaves the card data state unchanged, so the two
	 * states can differ until the card data is set as well.
	 */
	public void setOst(OST ost) {
		if(ost == null) {
			throw new HCEProcessingException("missing ost");
		}
		this.ost = ost.toByteArr();
		this.ostDataState = DataState.DECRYPTED;
	}

	/**
	 * Turns the populated check into a boolean instead of an exception. It does not look at
	 * whether the data is encrypted or decrypted.
	 */
	public boolean isDataValid() {
		boolean isValid = true;
		try {
			validateOstAndCardDataPopulated();
		} catch(HCEProcessingException e) {
			isValid = false;
		}
		return isValid;
	}
}
