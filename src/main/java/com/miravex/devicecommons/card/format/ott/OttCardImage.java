/*
 * Represents an OTT card as a static block plus an optional dynamic block, parsing them from 60 or
 * 140 bytes and writing them back by concatenation. DAC, IIN, token type, file format and
 * expiration checks delegate to the two parts, logging and returning a failing value when a needed
 * part is missing. patchDynamicData merges only the fields a patch carries into the dynamic block,
 * encoding the classification by XOR with a nonce taken from the static block's last four digits.
 * The string-based setter and the CSCDP methods throw instead of working.
 */
package com.miravex.devicecommons.card.format.ott;

import com.miravex.devicecommons.StringUtilities;
import com.miravex.devicecommons.card.format.ICardImage;
import com.miravex.devicecommons.exception.ProcessingException;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OttCardImage implements ICardImage {

    private static final String ERR_MSG_DYNAMIC_DATA_MISSING = "OTT card image missing dynamic data.";
    private static final String ERR_MSG_STATIC_DATA_MISSING = "OTT card image missing static data.";

    private OttCardDataStatic staticData;
    private OttCardDataDynamic dynamicData;

    private final static Logger LOGGER = LoggerFactory.getLogger( OttCardImage.class );

    public OttCardImage() {}
//----------------------------------------------------------------------------
/** Copy constructor.
*
* @param image the image to copy, may be null
*/
public OttCardImage( OttCardImage image )
//----------------------------------------------------------------------------
{
    if ( null == image )
        return;

    // Each part is rebuilt through its own copy constructor, so the new image shares no part
    // objects with the source.
    this.staticData  = ( null == image.staticData )  ? null : new OttCardDataStatic ( image.staticData );
    this.dynamicData = ( null == image.dynamicData ) ? null : new OttCardDataDynamic( image.dynamicData );
}
//----------------------------------------------------------------------------
public OttCardImage( OttCardDataStatic staticData )
{
    // These constructors store the given parts directly without copying, so later changes to those
    // objects show in this image.
    this.staticData = staticData;
}

public OttCardImage( OttCardDataStatic staticData, OttCardDataDynamic dynamicData ) {
	this.staticData = staticData;
    this.dynamicData = dynamicData;
}

//----------------------------------------------------------------------------
public static OttCardImage fromBytes(byte[] bytes)
//----------------------------------------------------------------------------
{
	if( (null == bytes) || (0 == bytes.length) ) {
		throw new ProcessingException("missing OTT card data");
	}

	// either the static data alone or the static and the dynamic data
	if( ((bytes.length != OttCardDataStatic.SIZE) &&
		 (bytes.length != 140)) )
	{
		// Any other length is rejected here; for example, a 100-byte array throws.
		throw new ProcessingException("invalid OTT card data.  recv:%d, expected %d or %d",
									   bytes.length,
									   OttCardDataStatic.SIZE,
									   140);
	}
	OttCardImage image = new OttCardImage();
	// The first 60 bytes always form the static part. The static fromBytes repeats its own length
	// check, which passes here.
	image.staticData = OttCardDataStatic.fromBytes(ArrayUtils.subarray(bytes, 0, OttCardDataStatic.SIZE));
	if( bytes.length > OttCardDataStatic.SIZE ) {
		// With 140 bytes, the dynamic part is bytes 60 to 140, which is 80 bytes handed to
		// OttCardDataDynamic.fromBytes.
		image.dynamicData = OttCardDataDynamic.fromBytes(ArrayUtils.subarray(bytes, OttCardDataStatic.SIZE, 140));
	}
	return image;
}

//----------------------------------------------------------------------------
@Override
public void setCardData(String cardImage)
//----------------------------------------------------------------------------
{
	throw new RuntimeException("method not yet supported");
}

//----------------------------------------------------------------------------
@Override
public void setCardData(byte[] cardImage)
//----------------------------------------------------------------------------
{
	// Parsing into a temporary image first means a rejected array throws before either part
	// changes. A 60-byte array clears any existing dynamic part.
	OttCardImage ix = OttCardImage.fromBytes(cardImage);
	this.staticData = ix.getStaticData();
	this.dynamicData = ix.getDynamicData();
}

//----------------------------------------------------------------------------
@Override
@JsonIgnore
public byte[] getCardData()
//----------------------------------------------------------------------------
{
	return this.toBytes();
}

// ----------------------------------------------------------------------------
@Override
@JsonIgnore
public String getCardDataForCSCDPClient()
// ----------------------------------------------------------------------------
{
	throw new ProcessingException("method not supported, cscdp client does not support ott data");
}

// ----------------------------------------------------------------------------
@Override
public void updateCardDataFromCSCDPClient(String cscdpCardData)
// ----------------------------------------------------------------------------
{
	throw new ProcessingException("method not supported, cscdp client does not support ott data");
}

//----------------------------------------------------------------------------
public byte[] toBytes()
//----------------------------------------------------------------------------
{
	// have any data been populated?
	if( staticData == null ) {
		// Without static data the result is empty even when dynamic data is set, so dynamic data
		// alone is never serialized.
		return new byte[0];
	}

	// static data only
	if( dynamicData == null ) {
		return staticData.toBytes();
	}

	// Static bytes come first, then dynamic, matching the split fromBytes makes at offset 60.
	return ArrayUtils.addAll(staticData.toBytes(), dynamicData.toBytes());
}

@JsonIgnore
public boolean isDACValidStatic(byte[] computedDac) {
	if (staticData == null) {
		LOGGER.error(ERR_MSG_STATIC_DATA_MISSING);
		return false;
	}

	return staticData.isDacValid(computedDac);
}

@JsonIgnore
public byte[] getDataForDacStatic() {
	if( staticData == null ) {
		LOGGER.error("missing static data");
		return new byte[0];
	}

	return staticData.getDataForDac();
}


@JsonIgnore
public byte[] getDataForDacDynamic() {
	if (dynamicData == null) {
		LOGGER.error("missing dynamic data");
		return new byte[0];
	}

	return dynamicData.getDataForDac();
}

@JsonIgnore
public boolean isDACValidDynamic(byte[] computedDac) {
	if (dynamicData == null) {
		LOGGER.error(ERR_MSG_DYNAMIC_DATA_MISSING);
		return false;
	}
	return dynamicData.isDacValid(computedDac);
}

@JsonIgnore
public boolean isIinValid() {
	if (staticData == null || staticData.getIin() == null) {
		LOGGER.error(ERR_MSG_STATIC_DATA_MISSING);
		return false;
	}

	// The IIN must equal this fixed value exactly; the Long is unboxed for a numeric comparison.
	return 637001 == staticData.getIin();
}


@JsonIgnore
public TokenType getTokenType() {
	if (staticData == null || staticData.getTokenType() == null) {
		LOGGER.error(ERR_MSG_STATIC_DATA_MISSING);
		return TokenType.INVALID;
	}

	return TokenType.fromInt(staticData.getTokenType());
}

@JsonIgnore
public boolean isFileFormatValid() {
	if (staticData == null || staticData.getFileFormatVersion() == null) {
		LOGGER.error("missing static data - file format invalid");
		return false;
	}

	FileFormat staticFormat = FileFormat.fromInt(staticData.getFileFormatVersion());
	// The static format must map to BOSTON_OTT. The dynamic format is checked only when dynamic
	// data exists, so a static-only image passes on its static format alone.
	boolean validStatic = (staticFormat == FileFormat.BOSTON_OTT);

	boolean validDynamic = true;
	if (dynamicData != null) {
		FileFormat dynamicFormat = FileFormat.fromInt(dynamicData.getFileFormatVersion());
		validDynamic = (dynamicFormat == FileFormat.BOSTON_OTT);
	}

	return validStatic && validDynamic;
}


@JsonIgnore
public boolean isTokenExpAvailable() {
	// Fails only when both parts are missing. With static data missing but dynamic data present,
	// isStaticDataOnly logs and returns false, so the dynamic block is checked.
	if (staticData == null && dynamicData == null) {
		LOGGER.error("OTT data missing, cannot check token expiration");
		return false;
	}

	// If there's only static data, then the static data expiration is used
	// If there's both static and dynamic data, then the dynamic data expiration is used
	return isStaticDataOnly() ? staticData.hasTokenExpiration() : dynamicData.hasTokenExpiration();
}

/**
 *
 * @return true if the token expiration is unavailable or has passed;
 *         the dynamic data expiration is used when dynamic data is present
 */
@JsonIgnore
public boolean isTokenExpired(){
	if (!isTokenExpAvailable()) {
		// Expired is default true
		return true;
	}

	// isAfter means the expiration day itself still counts as valid: an expiration of today
	// returns false, and only from the next day does this return true. Dynamic data takes
	// precedence here, as in isTokenExpAvailable.
	LocalDate today = LocalDate.now();
	if (dynamicData != null) {
		return today.isAfter(dynamicData.getTokenExpirationDate());
	}
	return today.isAfter(staticData.getTokenExpirationDate());
}

public void patchDynamicData(OttCardDataDynamic patchData) {
	// A null patch is logged and ignored. Otherwise a missing dynamic block is created first so
	// the setters below have a target.
	if( patchData == null ) {
		LOGGER.error("dynamicData == null");
		return;
	}
	if( dynamicData == null ) {
		dynamicData = new OttCardDataDynamic();
	}

	// Only fields the patch reports as present overwrite current ones; the patch's DAC is not
	// copied.
	if( patchData.hasFileFormatVersion() ) {
		dynamicData.setFileFormatVersion(patchData.getFileFormatVersion());
	}
	// The classification is stored encoded, not as given, and is skipped when no static last four
	// digits exist. For example, last digits 5084 give nonce 20, so class 3 is stored as 20 ^ 3 =
	// 23.
	if( staticData != null && staticData.hasLastFourDigits() && patchData.hasClassification() ) {
		dynamicData.setClassification(encodeRiderClass(getStaticData().getLastFourDigits(), patchData.getClassification()));
	}
	if( patchData.hasTokenExpiration() ) {
		dynamicData.setTokenExpiration(patchData.getTokenExpiration());
	}
	if( patchData.hasActionUpdateSequence() ) {
		dynamicData.setActionUpdateSequence(patchData.getActionUpdateSequence());
	}
	if( patchData.hasRiskIndicator() ) {
		dynamicData.setRiskIndicator(patchData.getRiskIndicator());
	}
	if( patchData.hasAccessValidityId() ) {
		dynamicData.setAccessValidityId(patchData.getAccessValidityId());
	}
	if( patchData.hasProjectSpecificExt() ) {
		dynamicData.setProjectSpecificExt(patchData.getProjectSpecificExt());
	}
	if( patchData.hasNegativeListOverride() ) {
		dynamicData.setNegativeListOverride(patchData.getNegativeListOverride());
	}
	if( patchData.hasNloValidity() ) {
		dynamicData.setNloValidity(patchData.getNloValidity());
	}
	if( patchData.hasLastTapData() ) {
		dynamicData.setLastTapData(patchData.getLastTapData());
	}
	if( patchData.hasDacKeyNumber() ) {
		dynamicData.setDacKeyNumber(patchData.getDacKeyNumber());
	}
	if( patchData.hasDacKeyVersion() ) {
		dynamicData.setDacKeyVersion(patchData.getDacKeyVersion());
	}
}


public OttCardDataStatic getStaticData() { return staticData; }
public OttCardDataDynamic getDynamicData() { return dynamicData; }
public void setDynamicData(OttCardDataDynamic dynamicData) { this.dynamicData = dynamicData; }
/**
 * getDacDynamic, setDacDynamic and getDacStatic dereference the part directly and throw
 * NullPointerException when it is missing, unlike the DAC check methods above.
 */
@JsonIgnore public byte[] getDacDynamic() { return dynamicData.getDac(); }
public void setDacDynamic(byte[] dac) { dynamicData.setDac(dac); }
@JsonIgnore public byte[] getDacStatic() { return staticData.getDac(); }
@JsonIgnore public boolean isStaticDataOnly() {
	// A missing static part is logged, and the method still returns false.
	if( staticData == null ) {
		LOGGER.error("static data is missing");
	}
	return (staticData != null) && (dynamicData == null);
}

/* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
@Override
public String toString() {
	return StringUtilities.toJSONString(this);
}

@Override
public boolean equals(Object o) {
	if (this == o) return true;
	if (!(o instanceof OttCardImage)) return false;
	OttCardImage ix = (OttCardImage) o;
	if (!Objects.equals(staticData, ix.staticData) || !Objects.equals(dynamicData, ix.dynamicData)) return false;
	return true;
}

@Override
public int hashCode() {
	// Hashes both parts, nulls included, consistent with equals comparing them through
	// Objects.equals.
	return Arrays.hashCode(new Object[] {staticData,dynamicData});
}

/**
 * XOR with the same nonce undoes itself, so decodeRiderClass with the same card number returns the
 * original class: 23 ^ 20 = 3.
 */
public int encodeRiderClass(int tokenCardNumber, int riderClass) {
	return calculateNonce(tokenCardNumber) ^ riderClass;

}

public int decodeRiderClass(int tokenCardNumber, int riderClass) {
	return calculateNonce(tokenCardNumber) ^ riderClass;
}


private int calculateNonce(int cardNumber) {
	// With the last four digits abcd the nonce is a * d + b * c,
	// e.g. 5084 gives (5 * 4) + (0 * 8) = 20.
	int[] array = new int[4];
	int i = 1;

	// Fills the array from the lowest digit, so array[0] is d and array[3] is a. Only the last
	// four decimal digits count; for example, 12345 gives 2*5 + 3*4 = 22, and for non-negative
	// input the nonce stays within 0..162.
	while (i <= 4) {
		array[i - 1] = cardNumber % 10;
		cardNumber /= 10;
		i++;
	}
	return array[0] * array[3] + array[1] * array[2];

}

}
