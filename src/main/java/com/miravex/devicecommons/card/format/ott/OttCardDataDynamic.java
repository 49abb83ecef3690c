/*
 * Maps an 80-byte dynamic card record to typed fields and back. fromBytes checks the length, then
 * reads each field from a fixed offset into a number or a copied byte array. toBytes writes each
 * non-null field back at the same offset into a zeroed buffer, so unset fields come out as zero
 * bytes. The offset constants chain each field's start to the previous field's end, which fixes
 * one layout for both directions. Setters and the copy constructor fill fields one at a time, the
 * has methods report which are set, and equals compares field by field, checking the dac through
 * the inherited dacEquivalent.
 */
package com.miravex.devicecommons.card.format.ott;

import com.miravex.devicecommons.ByteUtils;
import com.miravex.devicecommons.exception.ProcessingException;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fields are boxed so that null can mean "not set"; toBytes skips null fields and the has methods
 * test exactly that.
 */
public class OttCardDataDynamic extends OttCardData {
	private static final Logger LOGGER = LoggerFactory.getLogger(OttCardDataDynamic.class);
	/**
	 * Equals the sum of all field sizes, 1+1+2+8+1+8+4+1+4+38+2+2+8 = 80, so the last field, the
	 * dac, ends exactly at the end of the record.
	 */
	public static final int SIZE = 80;
	//begin constants defining byte array offsets and lengths 
	private static final int FORMAT_VERSION_IDX = 0;
	private static final int FORMAT_VERSION_SIZE = 1;
	private static final int FORMAT_VERSION_END_IDX_EXCL = FORMAT_VERSION_IDX + FORMAT_VERSION_SIZE;

	/**
	 * Each start index is the previous field's start plus its size: token expiration starts at 2,
	 * the action sequence at 4, last tap data spans 30 to 67 and the dac 72 to 79. Resizing or
	 * inserting a field shifts every later offset, and SIZE must then still match the total.
	 */
	private static final int CLASSIFICATION_IDX = FORMAT_VERSION_IDX + FORMAT_VERSION_SIZE;
	private static final int CLASSIFICATION_SIZE = 1;
	private static final int CLASSIFICATION_END_IDX_EXCL = CLASSIFICATION_IDX + CLASSIFICATION_SIZE;

	private static final int TOKEN_EXP_IDX = CLASSIFICATION_IDX + CLASSIFICATION_SIZE;
	private static final int TOKEN_EXP_SIZE = 2;
	private static final int TOKEN_EXP_END_IDX_EXCL = TOKEN_EXP_IDX + TOKEN_EXP_SIZE;

	private static final int ACTION_SEQ_IDX = TOKEN_EXP_IDX + TOKEN_EXP_SIZE;
	private static final int ACTION_SEQ_SIZE = 8;
	private static final int ACTION_SEQ_END_IDX_EXCL = ACTION_SEQ_IDX + ACTION_SEQ_SIZE;

	private static final int RISK_INDICATOR_IDX = ACTION_SEQ_IDX + ACTION_SEQ_SIZE;
	private static final int RISK_INDICATOR_SIZE = 1;
	private static final int RISK_INDICATOR_END_IDX_EXCL = RISK_INDICATOR_IDX + RISK_INDICATOR_SIZE;

	private static final int ACCESS_VAL_ID_IDX = RISK_INDICATOR_IDX + RISK_INDICATOR_SIZE;
	public static final int ACCESS_VAL_ID_SIZE = 8;
	private static final int ACCESS_VAL_ID_END_IDX_EXCL = ACCESS_VAL_ID_IDX + ACCESS_VAL_ID_SIZE;

	private static final int PROJECT_EXT_IDX = ACCESS_VAL_ID_IDX + ACCESS_VAL_ID_SIZE;
	private static final int PROJECT_EXT_SIZE = 4;
	private static final int PROJECT_EXT_END_IDX_EXCL = PROJECT_EXT_IDX + PROJECT_EXT_SIZE;

	private static final int NLO_IDX = PROJECT_EXT_IDX + PROJECT_EXT_SIZE;
	private static final int NLO_SIZE = 1;
	private static final int NLO_END_IDX_EXCL = NLO_IDX + NLO_SIZE;

	private static final int NLO_VALIDITY_IDX = NLO_IDX + NLO_SIZE;
	private static final int NLO_VALIDITY_SIZE = 4;
	private static final int NLO_VALIDITY_END_IDX_EXCL = NLO_VALIDITY_IDX + NLO_VALIDITY_SIZE;

	private static final int LAST_TAP_DATA_IDX = NLO_VALIDITY_IDX + NLO_VALIDITY_SIZE;
	/**
	 * Public, and also the cap that setLastTapData enforces through truncateBytes.
	 */
	public static final int LAST_TAP_DATA_SIZE = 38;
	private static final int LAST_TAP_DATA_END_IDX_EXCL = LAST_TAP_DATA_IDX + LAST_TAP_DATA_SIZE;


	private static final int DAC_KEY_NUMBER_IDX = LAST_TAP_DATA_IDX + LAST_TAP_DATA_SIZE;
	private static final int DAC_KEY_NUMBER_SIZE = 2;
	private static final int DAC_KEY_NUMBER_END_IDX_EXCL = DAC_KEY_NUMBER_IDX + DAC_KEY_NUMBER_SIZE;

	private static final int DAC_KEY_VERSION_IDX = DAC_KEY_NUMBER_IDX + DAC_KEY_NUMBER_SIZE;
	private static final int DAC_KEY_VERSION_SIZE = 2;
	private static final int DAC_KEY_VERSION_END_IDX_EXCL = DAC_KEY_VERSION_IDX + DAC_KEY_VERSION_SIZE;

	private static final int DAC_IDX = DAC_KEY_VERSION_IDX + DAC_KEY_VERSION_SIZE;
	public static final int DAC_SIZE = 8;
	private static final int DAC_END_IDX_EXCL = DAC_IDX + DAC_SIZE;
	//end constants defining byte array offsets and lengths

	private Integer fileFormatVersion;
	private Integer classification;
	private Integer tokenExpiration;
	private Long actionUpdateSequence;
	private Integer riskIndicator;
	private byte[] accessValidityId;
	private Long projectSpecificExt;
	private Integer negativeListOverride;
	private Long nloValidity;
	private byte[] lastTapData;
	private Integer dacKeyNumber;
	private Integer dacKeyVersion;
	private byte[] dac;

	public static OttCardDataDynamic fromBytes(byte[] data) {
		// Any length other than exactly 80 is rejected; a null array is reported as 0 bytes in the
		// message.
		if (data == null || data.length != SIZE) {
			throw new ProcessingException(String.format("invalid OTT data.  expected %d bytes, got %d",
					SIZE, (data != null ? data.length : 0)));
		}

		final OttCardDataDynamic OttCardData = new OttCardDataDynamic();
		OttCardData.fileFormatVersion = ByteUtils.parseInt(data, FORMAT_VERSION_IDX, FORMAT_VERSION_END_IDX_EXCL);
		OttCardData.classification = ByteUtils.parseInt(data, CLASSIFICATION_IDX, CLASSIFICATION_END_IDX_EXCL);
		// Read as BCD through the inherited helper rather than as plain binary, then narrowed to
		// int; two bytes hold four decimal digits.
		OttCardData.tokenExpiration = (int) bcdBytesToLong(data, TOKEN_EXP_IDX, TOKEN_EXP_END_IDX_EXCL);
		OttCardData.actionUpdateSequence = ByteUtils.parseLong(data, ACTION_SEQ_IDX, ACTION_SEQ_END_IDX_EXCL);
		OttCardData.riskIndicator = ByteUtils.parseInt(data, RISK_INDICATOR_IDX, RISK_INDICATOR_END_IDX_EXCL);
		// The byte fields are copied out of data, so later changes to the input array do not reach
		// this object.
		OttCardData.accessValidityId = new byte[ACCESS_VAL_ID_SIZE];
		System.arraycopy(data, ACCESS_VAL_ID_IDX, OttCardData.accessValidityId, 0, ACCESS_VAL_ID_SIZE);
		OttCardData.projectSpecificExt = ByteUtils.parseLong(data, PROJECT_EXT_IDX, PROJECT_EXT_END_IDX_EXCL);
		OttCardData.negativeListOverride = ByteUtils.parseInt(data, NLO_IDX, NLO_END_IDX_EXCL);
		OttCardData.nloValidity = ByteUtils.parseLong(data, NLO_VALIDITY_IDX, NLO_VALIDITY_END_IDX_EXCL);
		OttCardData.lastTapData = new byte[LAST_TAP_DATA_SIZE];
		System.arraycopy(data, LAST_TAP_DATA_IDX, OttCardData.lastTapData, 0, LAST_TAP_DATA_SIZE);
		OttCardData.dacKeyNumber = ByteUtils.parseInt(data, DAC_KEY_NUMBER_IDX, DAC_KEY_NUMBER_END_IDX_EXCL);
		OttCardData.dacKeyVersion = ByteUtils.parseInt(data, DAC_KEY_VERSION_IDX, DAC_KEY_VERSION_END_IDX_EXCL);
		OttCardData.dac = new byte[DAC_SIZE];
		System.arraycopy(data, DAC_IDX, OttCardData.dac, 0, DAC_SIZE);
		return OttCardData;
	}

	public OttCardDataDynamic() {
	}

	/**
	 * Arrays are copied with Arrays.copyOf so the two objects do not share them; boxed numbers are
	 * immutable and are shared as they are. A null source yields an object with every field null.
	 */
	public OttCardDataDynamic(OttCardDataDynamic cardData) {
		if (cardData != null) {
			this.fileFormatVersion = cardData.fileFormatVersion;
			this.classification = cardData.classification;
			this.tokenExpiration = cardData.tokenExpiration;
			this.actionUpdateSequence = cardData.actionUpdateSequence;
			this.riskIndicator = cardData.riskIndicator;
			if (cardData.accessValidityId != null) {
				this.accessValidityId = Arrays.copyOf(cardData.accessValidityId, cardData.accessValidityId.length);
			}
			this.projectSpecificExt = cardData.projectSpecificExt;
			this.negativeListOverride = cardData.negativeListOverride;
			this.nloValidity = cardData.nloValidity;
			if (cardData.lastTapData != null) {
				this.lastTapData = Arrays.copyOf(cardData.lastTapData, cardData.lastTapData.length);
			}
			this.dacKeyNumber = cardData.dacKeyNumber;
			this.dacKeyVersion = cardData.dacKeyVersion;
			if (cardData.dac != null) {
				this.dac = Arrays.copyOf(cardData.dac, cardData.dac.length);
			}
		}
	}

	@Override
	public byte[] toBytes() {
		// A new array starts all zero, so each field left null stays zero in the output.
		byte[] byteData = new byte[SIZE];
		if (fileFormatVersion != null) {
			System.arraycopy(ByteUtils.longToBytes(fileFormatVersion, FORMAT_VERSION_SIZE), 0, byteData, FORMAT_VERSION_IDX, FORMAT_VERSION_SIZE);
		}
		if (classification != null) {
			System.arraycopy(ByteUtils.longToBytes(classification, CLASSIFICATION_SIZE), 0, byteData, CLASSIFICATION_IDX, CLASSIFICATION_SIZE);
		}
		if (tokenExpiration != null) {
			// Written back as BCD, mirroring the BCD read in fromBytes.
			System.arraycopy(OttCardData.longToBcdBytes(tokenExpiration, TOKEN_EXP_SIZE, true), 0, byteData, TOKEN_EXP_IDX, TOKEN_EXP_SIZE);
		}
		if (actionUpdateSequence != null) {
			System.arraycopy(ByteUtils.longToBytes(actionUpdateSequence, ACTION_SEQ_SIZE), 0, byteData, ACTION_SEQ_IDX, ACTION_SEQ_SIZE);
		}
		if (riskIndicator != null) {
			System.arraycopy(ByteUtils.longToBytes(riskIndicator, RISK_INDICATOR_SIZE), 0, byteData, RISK_INDICATOR_IDX, RISK_INDICATOR_SIZE);
		}
		if (accessValidityId != null) {
			// Copies accessValidityId.length bytes, so a shorter array leaves trailing zeros;
			// setAccessValidityId keeps it to at most 8 bytes so it cannot run into the project
			// extension at offset 21.
			System.arraycopy(accessValidityId, 0, byteData, ACCESS_VAL_ID_IDX, accessValidityId.length);
		}
		if (projectSpecificExt != null) {
			System.arraycopy(ByteUtils.longToBytes(projectSpecificExt, PROJECT_EXT_SIZE), 0, byteData, PROJECT_EXT_IDX, PROJECT_EXT_SIZE);
		}
		if (negativeListOverride != null) {
			System.arraycopy(ByteUtils.longToBytes(negativeListOverride, NLO_SIZE), 0, byteData, NLO_IDX, NLO_SIZE);
		}
		if (nloValidity != null) {
			System.arraycopy(ByteUtils.longToBytes(nloValidity, NLO_VALIDITY_SIZE), 0, byteData, NLO_VALIDITY_IDX, NLO_VALIDITY_SIZE);
		}
		if (lastTapData != null) {
			System.arraycopy(lastTapData, 0, byteData, LAST_TAP_DATA_IDX, lastTapData.length);
		}
		if (dacKeyNumber != null) {
			System.arraycopy(ByteUtils.longToBytes(dacKeyNumber, DAC_KEY_NUMBER_SIZE), 0, byteData, DAC_KEY_NUMBER_IDX, DAC_KEY_NUMBER_SIZE);
		}
		if (dacKeyVersion != null) {
			System.arraycopy(ByteUtils.longToBytes(dacKeyVersion, DAC_KEY_VERSION_SIZE), 0, byteData, DAC_KEY_VERSION_IDX, DAC_KEY_VERSION_SIZE);
		}
		if (dac != null) {
			// Always copies DAC_SIZE bytes, so a set dac must hold at least eight bytes; setDac
			// does not truncate, and any bytes beyond eight are simply not written.
			System.arraycopy(dac, 0, byteData, DAC_IDX, DAC_SIZE);
		}
		return byteData;
	}

	@JsonIgnore
	public byte[] getDataForDac() {
		// Delegates to the inherited helper with this layout's total size, dac length and dac
		// offset, that is 80, 8 and 72.
		return getDataForDac(SIZE, DAC_SIZE, DAC_IDX);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof OttCardDataDynamic)) return false;

		OttCardDataDynamic that = (OttCardDataDynamic) o;
		// Both sides of every field are logged at debug level before comparing, including fields
		// that match, so the field that breaks equality can be traced.
		LOGGER.debug("fileFormatVersion:\n\t{}\n\t{}", this.fileFormatVersion, that.fileFormatVersion);
		LOGGER.debug("classification:\n\t{}\n\t{}", this.classification, that.classification);
		LOGGER.debug("tokenExpiration:\n\t{}\n\t{}", this.tokenExpiration, that.tokenExpiration);
		LOGGER.debug("actionUpdateSequence:\n\t{}\n\t{}", this.actionUpdateSequence, that.actionUpdateSequence);
		LOGGER.debug("riskIndicator:\n\t{}\n\t{}", this.riskIndicator, that.riskIndicator);
		LOGGER.debug("accessValidityId:\n\t{}\n\t{}", this.accessValidityId, that.accessValidityId);
		LOGGER.debug("projectSpecificExt:\n\t{}\n\t{}", this.projectSpecificExt, that.projectSpecificExt);
		LOGGER.debug("negativeListOverride:\n\t{}\n\t{}", this.negativeListOverride, that.negativeListOverride);
		LOGGER.debug("nloValidity:\n\t{}\n\t{}", this.nloValidity, that.nloValidity);
		LOGGER.debug("lastTapData:\n\t{}\n\t{}", this.lastTapData, that.lastTapData);
		LOGGER.debug("dacKeyNumber:\n\t{}\n\t{}", this.dacKeyNumber, that.dacKeyNumber);
		LOGGER.debug("dacKeyVersion:\n\t{}\n\t{}", this.dacKeyVersion, that.dacKeyVersion);
		LOGGER.debug("dac:\n\t{}\n\t{}", this.dac, that.dac);

		// Byte arrays are compared by content with Arrays.equals; the dac alone goes through
		// dacEquivalent.
		return Objects.equals(fileFormatVersion, that.fileFormatVersion) &&
				Objects.equals(classification, that.classification) &&
				Objects.equals(tokenExpiration, that.tokenExpiration) &&
				Objects.equals(actionUpdateSequence, that.actionUpdateSequence) &&
				Objects.equals(riskIndicator, that.riskIndicator) &&
				Arrays.equals(accessValidityId, that.accessValidityId) &&
				Objects.equals(projectSpecificExt, that.projectSpecificExt) &&
				Objects.equals(negativeListOverride, that.negativeListOverride) &&
				Objects.equals(nloValidity, that.nloValidity) &&
				Arrays.equals(lastTapData, that.lastTapData) &&
				Objects.equals(dacKeyNumber, that.dacKeyNumber) &&
				Objects.equals(dacKeyVersion, that.dacKeyVersion) &&
				dacEquivalent(dac, that.dac);
	}

	@Override
	public int hashCode() {
		// dac is left out because equals compares it through dacEquivalent rather than by content.
		return Objects.hash(fileFormatVersion, classification, tokenExpiration, actionUpdateSequence, riskIndicator, Arrays.hashCode(accessValidityId), projectSpecificExt, negativeListOverride, nloValidity, Arrays.hashCode(lastTapData), dacKeyNumber, dacKeyVersion);
	}

	public Integer getDacKeyVersion() {
		return dacKeyVersion;
	}

	/**
	 * The numeric setters take primitives, so they cannot reset a field to null; only the
	 * byte-array setters accept null.
	 */
	public void setDacKeyVersion(int dacKeyVersion) {
		this.dacKeyVersion = dacKeyVersion;
	}

	/**
	 * Returns the held array itself, so changes made by the caller alter this object and its
	 * toBytes output.
	 */
	public byte[] getAccessValidityId() {
		return accessValidityId;
	}

	@Override
	public Integer getTokenExpiration() {
		return tokenExpiration;
	}

	public void setTokenExpiration(int tokenExpiration) {
		this.tokenExpiration = tokenExpiration;
	}

	public Integer getNegativeListOverride() {
		return negativeListOverride;
	}

	@Override
	@JsonIgnore
	public byte[] getDac() {
		return dac;
	}

	/**
	 * With the getter marked JsonIgnore and the setter JsonProperty, Jackson reads a dac from JSON
	 * but never writes one out. The array is stored as given, without truncation.
	 */
	@JsonProperty
	public void setDac(byte[] dac) {
		this.dac = dac;
	}

	public Long getProjectSpecificExt() {
		return projectSpecificExt;
	}

	public Integer getRiskIndicator() {
		return riskIndicator;
	}

	public Integer getClassification() {
		return classification;
	}

	public byte[] getLastTapData() {
		return lastTapData;
	}

	public Integer getFileFormatVersion() {
		return fileFormatVersion;
	}

	public Long getActionUpdateSequence() {
		return actionUpdateSequence;
	}

	public Long getNloValidity() {
		return nloValidity;
	}

	public Integer getDacKeyNumber() {
		return dacKeyNumber;
	}

	public void setDacKeyNumber(int dacKeyNumber) {
		this.dacKeyNumber = dacKeyNumber;
	}

	@JsonIgnore
	public LocalDate getTokenExpirationDate() {
		return bcdToLocalDate(tokenExpiration);
	}

	public void setClassification(int classification) {
		this.classification = classification;
	}

	public void setAccessValidityId(byte[] accessValidityId) {
		this.accessValidityId = truncateBytes("accessValidityId", accessValidityId, ACCESS_VAL_ID_SIZE);
	}

	public void setFileFormatVersion(int fileFormatVersion) {
		this.fileFormatVersion = fileFormatVersion;
	}

	public void setNloValidity(long nloValidity) {
		this.nloValidity = nloValidity;
	}

	public void setRiskIndicator(int riskIndicator) {
		this.riskIndicator = riskIndicator;
	}

	public void setLastTapData(byte[] lastTapData) {
		this.lastTapData = truncateBytes("lastTapData", lastTapData, LAST_TAP_DATA_SIZE);
	}

	public void setNegativeListOverride(int negativeListOverride) {
		this.negativeListOverride = negativeListOverride;
	}

	public void setActionUpdateSequence(long actionUpdateSequence) {
		this.actionUpdateSequence = actionUpdateSequence;
	}

	public void setProjectSpecificExt(long projectSpecificExt) {
		this.projectSpecificExt = projectSpecificExt;
	}

	/**
	 * Arrays longer than size are cut to their first size bytes and a warning logs both versions;
	 * for example a 40-byte lastTapData keeps bytes 0 to 37. Null and arrays of size bytes or
	 * fewer are returned unchanged, as the same reference.
	 */
	private byte[] truncateBytes(String field, byte[] data, Integer size) {
		if (data != null && data.length > size) {
			byte[] truncated = Arrays.copyOfRange(data, 0, size);
			LOGGER.warn("cannot set {}... data too large!  truncating to match card capacity. got: {} | setting:{}", field, data, truncated);
			return truncated;
		}
		return data;
	}

	/**
	 * Each has method is true once its field was parsed, copied or set; an object built with the
	 * no-argument constructor reports false for every one.
	 */
	public boolean hasFileFormatVersion() {
		return fileFormatVersion != null;
	}

	public boolean hasClassification() {
		return classification != null;
	}

	public boolean hasActionUpdateSequence() {
		return actionUpdateSequence != null;
	}

	public boolean hasRiskIndicator() {
		return riskIndicator != null;
	}

	public boolean hasAccessValidityId() {
		return accessValidityId != null;
	}

	public boolean hasProjectSpecificExt() {
		return projectSpecificExt != null;
	}

	public boolean hasNegativeListOverride() {
		return negativeListOverride != null;
	}

	public boolean hasNloValidity() {
		return nloValidity != null;
	}

	public boolean hasLastTapData() {
		return lastTapData != null;
	}

	public boolean hasDacKeyNumber() {
		return dacKeyNumber != null;
	}

	public boolean hasDacKeyVersion() {
		return dacKeyVersion != null;
	}

}
