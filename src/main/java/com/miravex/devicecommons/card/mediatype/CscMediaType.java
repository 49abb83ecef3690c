package com.miravex.devicecommons.card.mediatype;

import com.miravex.devicecommons.HexUtils;
import com.miravex.devicecommons.nis.enums.Region;

import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for contactless card media. It keeps the UID hex string and manufacturer id and derives the
 * hex, decimal and printed serial numbers from them.
 */
public abstract class CscMediaType implements ICscMediaType {

	private static final Logger LOGGER = LoggerFactory.getLogger(CscMediaType.class);

	public static final int MANUFACTURE_ID_STR_LENGTH = 2;
	private static final int CHECK_DIGIT_LENGTH = 1;
	private static final int PRINTED_SN_4_BUID_LENGTH = 16;
	private static final int PRINTED_SN_6_BUID_LENGTH = 20;
	private static final int PRINTED_SN_7_BUID_LENGTH = 20;

	private static final byte RID_IDENTIFIER = (byte) 0x08;
	private static final byte[] STATIC_RID = new byte[] { (byte) 0x01,
			(byte) 0x02, (byte) 0x03, (byte) 0x04 };

	private String uid;
	private int manufactureId;

	/**
	 * Constructor for CscMediaType
	 * 
	 * @param uid
	 *            -uid
	 * @param manufactureId
	 *            - manufactureId
	 */
	public CscMediaType(String uid, int manufactureId) {
		this.uid = uid;
		this.manufactureId = manufactureId;
	}

	@Override
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Function checks whether uid is valid or not
	 * 
	 * @param region
	 *            -region
	 * @param uid
	 *            -uid
	 * @param sak
	 * @return boolean - true or false
	 */
	@Deprecated
	public static boolean isUidValid(Region region, String uid, Sak sak) {
		CscMediaType cscMediaType;
		// A null or UNKNOWN Sak falls back to the region-only lookup.
		if (sak == null || Sak.UNKNOWN.equals(sak)) {
			cscMediaType = getCscMediaType(region, uid);
		} else {
			cscMediaType = getCscMediaType(region, uid, sak);
		}
		if (cscMediaType == null) {
			LOGGER.error("cannot validate uid: {} for region: {}.  Unknown media type.", uid, region);
			return false;
		}
		return cscMediaType.validUid();
	}

	/**
	 * Determine whether or not the passed in uid is for an RID.
	 * 
	 * @param uid
	 *            the UID to check
	 * @return true if it is an RID, false otherwise
	 */
	public static boolean isRid(String uid) {
	    // Length 8 means a 4-byte UID. It counts as an RID when its first byte is 0x08 or it
	    // equals STATIC_RID exactly.
	    if (validUid(uid, 8)) {
	        byte[] array = DatatypeConverter.parseHexBinary(uid);
	        
	        return (array[0] == RID_IDENTIFIER || Arrays.equals(array, STATIC_RID));
	    }
	    
	    return false;
	}

	/**
	 * Determine if the passed in string matches a known Sak value
	 * 
	 * @param sakHexString
	 *            the string to check
	 * @return true if the string matches a known Sak value, else false
	 */
	public static boolean isValidSak(String sakHexString) {
		boolean success = false;

		if (sakHexString != null && !sakHexString.isEmpty()
				&& sakHexString.matches("[a-fA-F0-9]+")) {
			byte sak;
			try {
				// Byte.parseByte is signed, so any value above 7F fails here and returns false.
				sak = Byte.parseByte(sakHexString, 16);
			} catch (Exception e) {
				LOGGER.error("could not parse {} as a byte. ({})", sakHexString, e.toString());
				return false;
			}
			if(Sak.isKnownSak(sak)) {
				success = true;
			}
			else {
			    LOGGER.warn("unknown Sak: {}", sak);
			}
		} else {
			LOGGER.info("sakHexString: {} is invalid", sakHexString);
		}
		return success;
	}

	/**
	 * @param region
	 *            -region
	 * @param uid
	 *            -uid
	 * @return CscMediaType
	 * @deprecated Use {@link #getCscMediaType(Region, String, Sak)} instead.
	 */
	@Deprecated
	public static CscMediaType getCscMediaType(Region region, String uid) {
		CscMediaType cscMediaType = null;

		// Branch order matters. VAN and MPLS win regardless of UID length, and LA needs a
		// 14-character UID. Every other non-null case becomes MifareClassic.
		if (null != region && null != uid) {
			if (region.equals(Region.VAN)) {
				cscMediaType = new DesFireEV1(uid);
			} else if (region.equals(Region.MPLS)) {
				cscMediaType = new DesFireD40(uid);
			} else if (region.equals(Region.LA)
					&& uid.length() == Csc7Buid.CSC_7_BUID_STR_LENGTH) {
				cscMediaType = new MifareClassic7Buid(uid);
			} else {
				cscMediaType = new MifareClassic(uid);
			}
		}

		return cscMediaType;
	}

	/**
	 * Get the concrete classes of CscMediaType by region, uid and Sak
	 * 
	 * @param region
	 *            -region
	 * @param uid
	 *            -uid
	 * @param sak
	 *            -Sak
	 * @return CscMediaType
	 */
	@Deprecated
	public static CscMediaType getCscMediaType(Region region, String uid,
			Sak sak) {
		CscMediaType cscMediaType = null;

		if (region == null || uid == null || sak == null) {
			LOGGER.error("cannot get the CSCMediaType from region:{}, uid:{}, sak:{}.", region, uid, sak);
			return null;
		}

		// The result stays null for a DESFire Sak outside VAN, BS and MPLS, for a MIFARE Classic
		// UID of neither 14 nor 8 characters, and for any other Sak.
		if (sak.equals(Sak.DESFIRE)) {
			if (region.equals(Region.VAN) || region.equals(Region.BS)) {
				cscMediaType = new DesFireEV1(uid);
			} else if (region.equals(Region.MPLS)) {
				cscMediaType = new DesFireD40(uid);
			}
		} else if (sak.equals(Sak.MIFARE_CLASSIC)
				&& uid.length() == Csc7Buid.CSC_7_BUID_STR_LENGTH) {
			cscMediaType = new MifareClassic7Buid(uid);
		} else if (sak.equals(Sak.MIFARE_CLASSIC)
				&& uid.length() == Csc4Buid.CSC_4_BUID_STR_LENGTH) {
			cscMediaType = new MifareClassic(uid);
		} else if (sak.equals(Sak.MIFARE_ULTRALIGHT)) {
			cscMediaType = new MifareLimitedUse(uid);
		}

		return cscMediaType;
	}

	/**
	 * This function checks if the UID is the correct length and valid hex
	 * string
	 * 
	 * @param uid
	 *            -uid
	 * @param uidLength
	 *            - uidLength
	 * @return boolean - true or false
	 */
	public static boolean validUid(String uid, int uidLength) {
		// uidLength counts hex characters, two per byte.
		if (uid == null || uid.isEmpty()) {
			LOGGER.info("uid is missing");
			return false;
		}
		if (uid.length() != uidLength) {
			LOGGER.info("uid length " + uid.length() + " != " + uidLength);
			return false;
		}
		if (uid.matches("[a-fA-F0-9]+")) {
			return true;
		} else {
			LOGGER.info("uid contains illegal characters: " + uid);
			return false;
		}
	}

	/**
	 * @param atr
	 *            - byte[]
	 * @return byte
	 */
	public static byte getSAK(byte[] atr) {
		LOGGER.info("atr: {}", atr == null ? "NULL" : HexUtils.bytes2HexString(atr, false));
		byte sak = Sak.UNKNOWN.getSakValue();
		// ATR length picks the Sak: 20 bytes reads the card name, 12 gives MIFARE_PLUS, 5 or 6
		// give DESFIRE. Anything else, or null, gives UNKNOWN.
		if (atr != null && atr.length == 20) {
			sak = getMifareSAK(atr);
		} else if (atr != null && atr.length == 12) { // direct sak.
			sak = Sak.MIFARE_PLUS.getSakValue();
		} else if (atr != null && (atr.length == 6 || atr.length == 5)) {
			sak = Sak.DESFIRE.getSakValue();
		}
		return sak;
	}

	/**
	 * @param atr
	 *            - byte[]
	 * @return byte
	 */
	private static byte getMifareSAK(byte[] atr) {
		// -1 is returned when the card name is not recognised.
		byte sak = -1;

		if (atr == null || atr.length != 20) {
			LOGGER.error("cannot parse the atr '{}', expected 20 bytes", Arrays.toString(atr));
			return sak;
		}

		// Application-ID = CardName = Byte13-Byte14 = 	"0001" = Mifare Classic 1k
		// Application-ID = CardName = Byte13-Byte14 = 	"0002" = Mifare Classic 4k
		// Application-ID = CardName = Byte13-Byte14 = 	"0003" = Mifare UltraLight
		// Application-ID = CardName = Byte13-Byte14 = 	"003A" = NFC Forum Type 2 (MIFARE UltraLight C)

		String cardName = DatatypeConverter.printHexBinary(Arrays.copyOfRange(atr, 13, 15));

		switch (cardName) {
			case "0001":
				sak = Sak.MIFARE_CLASSIC.getSakValue();
				break;
			case "0002":
				sak = Sak.MIFARE_CLASSIC_4K.getSakValue();
				break;
			case "0003":
			case "003A":
				sak = Sak.MIFARE_ULTRALIGHT.getSakValue();
				break;
			default: {
				LOGGER.error("cannot convert atr 0x{} (cardName 0x{}) to a Sak.", DatatypeConverter
						.printHexBinary(atr), cardName);
			}
		}

		return sak;
	}

	/**
	 * Get the HW SN as hex.
	 *
	 * @param region
	 *            -region
	 * @param uid
	 *            -uid
	 * @param sak
	 *            -Sak
	 * @return String - sn
	 */
	@Deprecated
	public static String getHwSnAsHex(Region region, String uid, Sak sak) {
		// Callers get an empty string, not null, when no media type matches.
		String sn = "";
		CscMediaType cscMediaType = getCscMediaType(region, uid, sak);
		if (cscMediaType == null) {
		    LOGGER.error("cannot get the HW SN from region:{}, uid:{}, sak:{}.", region, uid, sak);
			return sn;
		}

		sn = cscMediaType.getHwSnAsHex();
		return sn;
	}

	/**
	 * Get the printed SN.
	 * 
	 * @param region
	 *            -region
	 * @param uid
	 *            -uid
	 * @param sak
	 *            -Sak
	 * @return String - printed SN
	 */
	@Deprecated
	public static String getPrintedHwSn(Region region, String uid, Sak sak) {
		CscMediaType cscMediaType = getCscMediaType(region, uid, sak);
        if (cscMediaType == null) {
            LOGGER.error("cannot get the printed SN from region:{}, uid:{}, sak:{}.", region, uid, sak);
            return "";
        }
		return cscMediaType.getPrintedHwSn();
	}

	/**
	 * This function computes the HW SN as an unsigned decimal string, based on
	 * the HW SN as an 8-byte hex string returned by
	 * {@link #getHwSnAsHex()} and performing
	 * unsigned-to-decimal conversion.
	 * 
	 * @return the unsigned HW SN, as an unsigned decimal string
	 * @throws NumberFormatException
	 *             if hwSnAsHex is null, empty, or otherwise invalid as an
	 *             unsigned-long hex string.
	 */
	public String getHwSnAsUnsignedDec() {
		String hwSnAsHex = getHwSnAsHex();
				
		// Parsed as unsigned because a top byte of 80 or above, such as A4, exceeds
		// Long.MAX_VALUE.
		return Long.toUnsignedString(Long.parseUnsignedLong(hwSnAsHex, 16));
	}
	
	/**
	 * Luhn-style check digit over the manufacturer id and serial digits. Any length other than 15
	 * or 19 returns 0. Example: id 0161 adds 1 + (6*2=12 → 3) + 1 = 5. A total of 27 gives check
	 * digit 3, and a total of 30 gives 0.
	 */
	protected int getCheckDigit(String serialNumber) {
		int checkDigit = 0;
		if (serialNumber.length() == PRINTED_SN_4_BUID_LENGTH - CHECK_DIGIT_LENGTH
				|| serialNumber.length() == PRINTED_SN_6_BUID_LENGTH - CHECK_DIGIT_LENGTH
				|| serialNumber.length() == PRINTED_SN_7_BUID_LENGTH - CHECK_DIGIT_LENGTH) {
			int index = 0;
			// the printed manufacturer id takes 4 digits
			String manufactureId = serialNumber.substring(index,
					index += 4);
			long manufacturerIdLong;
			manufacturerIdLong = Long.parseLong(manufactureId);
            long productSerialNo = Long.parseLong(serialNumber.substring(
					index, serialNumber.length()));

			int sum = 0, position;
			// The id starts undoubled at its last digit, while the serial starts doubled at its
			// last digit. Leading zeros lost by parseLong add nothing to the sum.
			sum = getCheckDigit(manufacturerIdLong, 0, 1);
			position = 2;
			sum = getCheckDigit(productSerialNo, sum, position);

			checkDigit = sum % 10;
			if (checkDigit > 0) {
				checkDigit = 10 - checkDigit;
			}
		}
		return checkDigit;
	}

	/**
	 * 
	 * @param value
	 * @param sum
	 * @param position
	 */
	private int getCheckDigit(long value, int sum, int position) {
		// Adds the digits of value from the right, doubling when position is 2 and alternating
		// after each digit. Returns the running sum.
		int temp;
		while (value != 0) {
			temp = (int) (value % 10);
			value = value / 10;
			if (position == 2) {
				temp = temp * 2;
				if (temp >= 10) {
					// A doubled digit of 10-18 adds its digit sum, e.g. 7*2=14 adds 5.
					temp = (temp % 10) + 1;
				}
				position = 1;
			} else {
				position = 2;
			}
			sum = sum + temp;
		}
		return sum;
	}

	/**
	 * Get uid.
	 * 
	 * @return uid - String
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * Get the Manufacture Id.
	 * 
	 * @return manufactureId - int
	 */
	public int getManufactureId() {
		return manufactureId;
	}
	
	@Override
	public boolean supportsRid() {
	    return false;
	}
}
