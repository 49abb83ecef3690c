/*
 * Maps a fixed 60-byte static card block to typed fields and back. fromBytes checks the length and
 * reads each field from a fixed offset range, decoding the issuer number, last four digits and
 * expiration through the parent's BCD helper and the rest as plain integers. toBytes writes the
 * same ranges into a zero-filled array. Each offset constant starts where the previous field ends,
 * so both directions share one layout. The DAC fills the last eight bytes and is treated apart
 * from the other fields in equals and hashCode.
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
 * Static part of the OTT card data: a fixed 60 byte block ending with its DAC.
 */
public class OttCardDataStatic extends OttCardData {

    /**
     * Total length of the block. The chained offsets end exactly here, since the DAC starts at 52
     * and runs for 8 bytes.
     */
    public static final int SIZE = 60;
    public static final int DAC_SIZE = 8;
    private static final Logger LOGGER = LoggerFactory.getLogger(OttCardDataStatic.class);
    /**
     * Fields are boxed, and null marks a value that was never set or parsed. toBytes leaves such a
     * field's bytes as zero.
     */
    private Integer             fileFormatVersion;
    private Long                iin;
    private Integer             lastFourDigits;
    private Integer             tokenType;
    private Integer             mediaType;
    private Integer             tokenSecurity;
    private Integer             tokenKeyNumber;
    private Integer             tokenKeyVersion;
    private Integer             tokenExpiration;
    private byte[]              tokenDigest;
    private Integer             dacKeyNumber;
    private Integer             dacKeyVersion;
    private byte[]              dac;

//----------------------------------------------------------------------------
public OttCardDataStatic()
//----------------------------------------------------------------------------
{
}

//----------------------------------------------------------------------------
/** Copy constructor; the byte arrays are copied.
*
* @param ocds the data to copy, may be null
*/
public OttCardDataStatic( OttCardDataStatic ocds )
//----------------------------------------------------------------------------
{
    // A null source leaves every field null, the same state the no-argument constructor gives.
    if ( null == ocds )
        return;

    this.fileFormatVersion = ocds.fileFormatVersion;
    this.iin               = ocds.iin;
    this.lastFourDigits    = ocds.lastFourDigits;
    this.tokenType         = ocds.tokenType;
    this.mediaType         = ocds.mediaType;
    this.tokenSecurity     = ocds.tokenSecurity;
    this.tokenKeyNumber    = ocds.tokenKeyNumber;
    this.tokenKeyVersion   = ocds.tokenKeyVersion;
    this.tokenExpiration   = ocds.tokenExpiration;
    // The arrays are copied so that changing bytes in the copy does not alter the source. The
    // boxed numbers are immutable and can be shared.
    if ( null != ocds.tokenDigest )
        this.tokenDigest = Arrays.copyOf( ocds.tokenDigest, ocds.tokenDigest.length );
    this.dacKeyNumber = ocds.dacKeyNumber;
    this.dacKeyVersion = ocds.dacKeyVersion;
    if ( null != ocds.dac )
        this.dac = Arrays.copyOf( ocds.dac, ocds.dac.length );
}

//----------------------------------------------------------------------------
/**
 * Format version of the static data.
 */
private final static int FORMAT_VERSION_IDX = 0;
private final static int FORMAT_VERSION_SIZE = 1;
/**
 * Each END_EXCL is the exclusive end of its field and becomes the next field's start. The layout
 * works out to version 0..1, IIN 1..5, last digits 5..7, media type 7, token type 8, security 9,
 * token key number 10..12 and token key version 12..14.
 */
private final static int FORMAT_VERSION_END_EXCL = FORMAT_VERSION_IDX + FORMAT_VERSION_SIZE;

/**
 * Issuer identification number (BCD).
 */
private final static int IIN_IDX = FORMAT_VERSION_END_EXCL;
/**
 * Four BCD bytes leave room for up to eight decimal digits.
 */
private final static int IIN_SIZE = 4;
private final static int IIN_END_EXCL = IIN_IDX + IIN_SIZE;

/**
 * The last four digits of the token number (BCD).
 */
private final static int LAST_DIGITS_IDX = IIN_END_EXCL;
private final static int LAST_DIGITS_SIZE = 2;
private final static int LAST_DIGITS_END_EXCL = LAST_DIGITS_IDX + LAST_DIGITS_SIZE;

/**
 * Media type.
 */
private final static int MEDIA_TYPE_IDX = LAST_DIGITS_END_EXCL;
/**
 * Media type comes before token type in the bytes, at offsets 7 and 8, the reverse of the field
 * declaration order; fromBytes and toBytes both follow the offsets.
 */
private final static int MEDIA_TYPE_SIZE = 1;
private final static int MEDIA_TYPE_END_EXCL = MEDIA_TYPE_IDX + MEDIA_TYPE_SIZE;

/**
 * Token type.
 */
private final static int TOKEN_TYPE_IDX = MEDIA_TYPE_END_EXCL;
private final static int TOKEN_TYPE_SIZE = 1;
private final static int TOKEN_TYPE_END_EXCL = TOKEN_TYPE_IDX + TOKEN_TYPE_SIZE;

/**
 * Security level of the token.
 */
private final static int TOKEN_SECURITY_IDX = TOKEN_TYPE_END_EXCL;
private final static int TOKEN_SECURITY_SIZE = 1;
private final static int TOKEN_SECURITY_END_EXCL = TOKEN_SECURITY_IDX + TOKEN_SECURITY_SIZE;

/**
 * Token key number.
 */
private final static int TOKEN_KEY_NUMBER_IDX = TOKEN_SECURITY_END_EXCL;
private final static int TOKEN_KEY_NUMBER_SIZE = 2;
private final static int TOKEN_KEY_NUMBER_END_EXCL = TOKEN_KEY_NUMBER_IDX + TOKEN_KEY_NUMBER_SIZE;

/**
 * Token key version.
 */
private final static int TOKEN_KEY_VER_IDX = TOKEN_KEY_NUMBER_END_EXCL;
private final static int TOKEN_KEY_VER_SIZE = 2;
private final static int TOKEN_KEY_VER_END_EXCL = TOKEN_KEY_VER_IDX + TOKEN_KEY_VER_SIZE;

/**
 * The expiration date of the token (BCD).
 */
private final static int TOKEN_EXP_IDX = TOKEN_KEY_VER_END_EXCL;
private final static int TOKEN_EXP_SIZE = 2;
private final static int TOKEN_EXP_END_EXCL = TOKEN_EXP_IDX + TOKEN_EXP_SIZE;

/**
 * The message digest of the token.
 */
private final static int TOKEN_DIGEST_IDX = TOKEN_EXP_END_EXCL;
private final static int TOKEN_DIGEST_SIZE = 32;
/**
 * The layout continues with expiration 14..16, digest 16..48, DAC key number 48..50, DAC key
 * version 50..52 and DAC 52..60.
 */
private final static int TOKEN_DIGEST_END_EXCL = TOKEN_DIGEST_IDX + TOKEN_DIGEST_SIZE;

/**
 * DAC key number.
 */
private final static int DAC_KEY_NUMBER_IDX = TOKEN_DIGEST_END_EXCL;
private final static int DAC_KEY_NUMBER_SIZE = 2;
private final static int DAC_KEY_NUMBER_END_EXCL = DAC_KEY_NUMBER_IDX + DAC_KEY_NUMBER_SIZE;

/**
 * DAC key version.
 */
private final static int DAC_KEY_VERSION_IDX = DAC_KEY_NUMBER_END_EXCL;
private final static int DAC_KEY_VERSION_SIZE = 2;
private final static int DAC_KEY_VERSION_END_EXCL = DAC_KEY_VERSION_IDX + DAC_KEY_VERSION_SIZE;

/**
 * The DAC of the static data.
 */
private final static int DAC_IDX = DAC_KEY_VERSION_END_EXCL;
private final static int DAC_END_EXCL = DAC_IDX + DAC_SIZE;


//----------------------------------------------------------------------------
public static OttCardDataStatic fromBytes( byte[] bytes )
//----------------------------------------------------------------------------
{
	// Only the exact length is accepted, and a null array is reported as 0 bytes; for example, 59
	// bytes gives "expected 60 bytes, got 59".
	if( (null == bytes) || (bytes.length != SIZE) ) {
		String msg = String.format("invalid OTT data.  expected %d bytes, got %d", SIZE, (null != bytes) ? bytes.length : 0 );
		throw new ProcessingException(msg);
	}

	// Every field is assigned here from its fixed offset range. The digest and DAC are copied out,
	// so the result does not share the input array.
	OttCardDataStatic ocds = new OttCardDataStatic();
	ocds.fileFormatVersion = ByteUtils.parseInt(bytes, FORMAT_VERSION_IDX, FORMAT_VERSION_END_EXCL);
	ocds.iin = bcdBytesToLong(bytes, IIN_IDX, IIN_END_EXCL);
	ocds.lastFourDigits = (int) bcdBytesToLong(bytes, LAST_DIGITS_IDX, LAST_DIGITS_END_EXCL);
	ocds.mediaType = ByteUtils.parseInt(bytes, MEDIA_TYPE_IDX, MEDIA_TYPE_END_EXCL);
	ocds.tokenType = ByteUtils.parseInt(bytes, TOKEN_TYPE_IDX, TOKEN_TYPE_END_EXCL);
	ocds.tokenSecurity = ByteUtils.parseInt(bytes, TOKEN_SECURITY_IDX, TOKEN_SECURITY_END_EXCL);
	ocds.tokenKeyNumber = ByteUtils.parseInt(bytes, TOKEN_KEY_NUMBER_IDX, TOKEN_KEY_NUMBER_END_EXCL);
	ocds.tokenKeyVersion = ByteUtils.parseInt(bytes, TOKEN_KEY_VER_IDX, TOKEN_KEY_VER_END_EXCL);
	// Expiration is read as BCD like the IIN and last digits. getTokenExpirationDate later turns
	// this number into a LocalDate through bcdToLocalDate.
	ocds.tokenExpiration = (int)bcdBytesToLong(bytes, TOKEN_EXP_IDX, TOKEN_EXP_END_EXCL);
	ocds.tokenDigest = Arrays.copyOfRange(bytes, TOKEN_DIGEST_IDX, TOKEN_DIGEST_END_EXCL);
	ocds.dacKeyNumber = ByteUtils.parseInt(bytes, DAC_KEY_NUMBER_IDX, DAC_KEY_NUMBER_END_EXCL);
	ocds.dacKeyVersion = ByteUtils.parseInt(bytes, DAC_KEY_VERSION_IDX, DAC_KEY_VERSION_END_EXCL);
	ocds.dac = Arrays.copyOfRange(bytes, DAC_IDX, DAC_END_EXCL);
	return ocds;
}

//----------------------------------------------------------------------------
@Override
public byte[] toBytes()
//----------------------------------------------------------------------------
{
	// The array starts zeroed, so any field left null is written as zero bytes. A later fromBytes
	// therefore reads such a field back as a value, not as null.
	byte[] data = new byte[SIZE];

	if( fileFormatVersion != null ) {
		byte[] ff = ByteUtils.longToBytes(fileFormatVersion, FORMAT_VERSION_SIZE);
		System.arraycopy(ff, 0, data, FORMAT_VERSION_IDX, FORMAT_VERSION_SIZE);
	}
	if( iin != null ) {
		byte[] iinBytes = longToBcdBytes(iin, IIN_SIZE);
		System.arraycopy(iinBytes, 0, data, IIN_IDX, IIN_SIZE);
	}
	if( lastFourDigits != null ) {
		byte[] lastFour = longToBcdBytes(lastFourDigits, LAST_DIGITS_SIZE);
		System.arraycopy(lastFour, 0, data, LAST_DIGITS_IDX, LAST_DIGITS_SIZE);
	}
	if( mediaType != null ) {
		byte[] mt = ByteUtils.longToBytes(mediaType, MEDIA_TYPE_SIZE);
		System.arraycopy(mt, 0, data, MEDIA_TYPE_IDX, MEDIA_TYPE_SIZE);
	}
	if( tokenType != null ) {
		byte[] tt = ByteUtils.longToBytes(tokenType, TOKEN_TYPE_SIZE);
		System.arraycopy(tt, 0, data, TOKEN_TYPE_IDX, TOKEN_TYPE_SIZE);
	}
	if( tokenSecurity != null ) {
		byte[] ts = ByteUtils.longToBytes(tokenSecurity, TOKEN_SECURITY_SIZE);
		System.arraycopy(ts, 0, data, TOKEN_SECURITY_IDX, TOKEN_SECURITY_SIZE);
	}
	if( tokenKeyNumber != null ) {
		byte[] tkn = ByteUtils.longToBytes(tokenKeyNumber, TOKEN_KEY_NUMBER_SIZE);
		System.arraycopy(tkn, 0, data, TOKEN_KEY_NUMBER_IDX, TOKEN_KEY_NUMBER_SIZE);
	}
	if( tokenKeyVersion != null ) {
		byte[] tkv = ByteUtils.longToBytes(tokenKeyVersion, TOKEN_KEY_VER_SIZE);
		System.arraycopy(tkv, 0, data, TOKEN_KEY_VER_IDX, TOKEN_KEY_VER_SIZE);
	}
	if( tokenExpiration != null ) {
		byte[] tex = longToBcdBytes(tokenExpiration, TOKEN_EXP_SIZE, true);
		System.arraycopy(tex, 0, data, TOKEN_EXP_IDX, TOKEN_EXP_SIZE);
	}
	// tokenDigest must hold at least 32 bytes, or arraycopy throws IndexOutOfBoundsException; any
	// bytes beyond 32 are ignored.
	if( tokenDigest != null ) {
		System.arraycopy(tokenDigest, 0, data, TOKEN_DIGEST_IDX, TOKEN_DIGEST_SIZE);
	}
	if( dacKeyNumber != null ) {
		byte[] dkn = ByteUtils.longToBytes(dacKeyNumber, DAC_KEY_NUMBER_SIZE);
		System.arraycopy(dkn, 0, data, DAC_KEY_NUMBER_IDX, DAC_KEY_NUMBER_SIZE);
	}
	if( dacKeyVersion != null ) {
		byte[] dkv = ByteUtils.longToBytes(dacKeyVersion, DAC_KEY_VERSION_SIZE);
		System.arraycopy(dkv, 0, data, DAC_KEY_VERSION_IDX, DAC_KEY_VERSION_SIZE);
	}
	// dac must hold at least 8 bytes for the same reason, and extra bytes are dropped.
	if( dac != null ) {
		System.arraycopy(dac, 0,data, DAC_IDX, DAC_SIZE);
	}
	return data;
}

//----------------------------------------------------------------------------
@JsonIgnore
public byte[] getDataForDac()
//----------------------------------------------------------------------------
{
	// Delegates to the parent's helper with this layout's total length, DAC length and DAC offset,
	// that is 60, 8 and 52.
	return getDataForDac(SIZE, DAC_SIZE, DAC_IDX);
}

//----------------------------------------------------------------------------
@Override
public boolean equals(Object o)
//----------------------------------------------------------------------------
{
	if (this == o)
		return true;
	if (!(o instanceof OttCardDataStatic))
		return false;

	// The digest is compared by content with Arrays.equals, while the DAC is left to the parent's
	// dacEquivalent instead of plain byte equality.
	OttCardDataStatic ocds = (OttCardDataStatic) o;

	// all fields must match and the DACs must be equivalent
	if (!Objects.equals(fileFormatVersion, ocds.fileFormatVersion) ||
	    !Objects.equals(iin, ocds.iin) ||
	    !Objects.equals(lastFourDigits, ocds.lastFourDigits) ||
	    !Objects.equals(mediaType, ocds.mediaType) ||
	    !Objects.equals(tokenType, ocds.tokenType) ||
	    !Objects.equals(tokenSecurity, ocds.tokenSecurity) ||
	    !Objects.equals(tokenKeyNumber, ocds.tokenKeyNumber) ||
	    !Objects.equals(tokenKeyVersion, ocds.tokenKeyVersion) ||
	    !Objects.equals(tokenExpiration, ocds.tokenExpiration) ||
	    !Arrays.equals(tokenDigest, ocds.tokenDigest) ||
	    !Objects.equals(dacKeyNumber, ocds.dacKeyNumber) ||
	    !Objects.equals(dacKeyVersion, ocds.dacKeyVersion) ||
	    !dacEquivalent( dac, ocds.dac ))
	{
		return false;
	}
	return true;
}

//----------------------------------------------------------------------------
@Override
public int hashCode()
//----------------------------------------------------------------------------
{
	// The DAC is left out of the hash, so any two objects that equals accepts hash alike whatever
	// dacEquivalent decides. The digest enters by content through Arrays.hashCode.
	int hash = Objects.hash(fileFormatVersion,
				iin,
				lastFourDigits,
				mediaType,
				tokenType,
				tokenSecurity,
				tokenKeyNumber,
				tokenKeyVersion,
				tokenExpiration,
				Arrays.hashCode(tokenDigest),
				dacKeyNumber,
				dacKeyVersion);
	return hash;
}

public Integer getMediaType() { return mediaType; }
public Integer getTokenType() { return tokenType; }
public Integer getLastFourDigits() { return lastFourDigits; }
@Override
@JsonIgnore
public byte[] getDac() { return dac; }
/**
 * The array getters return the stored arrays themselves, so a caller that modifies them changes
 * this object.
 */
public byte[] getTokenDigest() { return tokenDigest; }
public Integer getTokenKeyVersion() { return tokenKeyVersion; }
@Override public Integer getTokenExpiration() { return tokenExpiration; }
public Integer getDacKeyVersion() { return dacKeyVersion; }
public Integer getTokenKeyNumber() { return tokenKeyNumber; }
public Integer getDacKeyNumber() { return dacKeyNumber; }
public Integer getFileFormatVersion() { return fileFormatVersion; }
public Long getIin() { return iin; }
public Integer getTokenSecurity() { return tokenSecurity; }
@JsonProperty
public void setDac(byte[] dac) { this.dac = dac; }
@JsonIgnore
public LocalDate getTokenExpirationDate() {
	// A stored -1 is treated like an absent expiration and yields null instead of a date.
	if( tokenExpiration == null || tokenExpiration == -1) {
		return null;
	}
	return bcdToLocalDate(tokenExpiration);
}
/**
 * Setters take primitives, so none can set a field back to null. The array setters keep the
 * caller's array without copying it.
 */
public void setTokenExpiration(int tokenExpiration) {
	this.tokenExpiration = tokenExpiration;
}

public void setFileFormatVersion(int fileFormatVersion) { this.fileFormatVersion = fileFormatVersion; }

public void setIin(long iin) { this.iin = iin; }

public void setTokenKeyNumber(int tokenKeyNumber) { this.tokenKeyNumber = tokenKeyNumber; }

public void setDacKeyNumber(int dacKeyNumber) { this.dacKeyNumber = dacKeyNumber; }

public void setMediaType(int mediaType) { this.mediaType = mediaType; }

public void setTokenType(int tokenType) { this.tokenType = tokenType; }

public void setTokenDigest(byte[] tokenDigest) { this.tokenDigest = tokenDigest;}

public void setTokenSecurity(int tokenSecurity) { this.tokenSecurity = tokenSecurity; }

public void setTokenKeyVersion(int tokenKeyVersion) { this.tokenKeyVersion = tokenKeyVersion; }

public void setLastFourDigits(int lastFourDigits) { this.lastFourDigits = lastFourDigits; }

/**
 * Becomes true once the last four digits are parsed or set. OttCardImage.patchDynamicData needs
 * them to encode the classification.
 */
public boolean hasLastFourDigits() {
	return getLastFourDigits() != null;
}

public void setDacKeyVersion(int dacKeyVersion) { this.dacKeyVersion = dacKeyVersion;}


}
