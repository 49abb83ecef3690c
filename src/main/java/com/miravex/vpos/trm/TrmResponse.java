/*
 * Wraps one terminal card-command result as a Type plus a raw byte payload, and converts it to and
 * from a TLV whose tag is the type value and whose value is the payload. Static factories build
 * the payload. Many put a status byte (OK or ERROR) at index 0, followed by the card's raw bytes,
 * and some derive that status from the last two bytes the card returned. Static predicates
 * classify those trailing two bytes, and instance predicates test the type or the ISO select
 * layout. equals and hashCode compare the type and the array contents.
 */
package com.miravex.vpos.trm;

import com.miravex.devicecommons.card.command.Type;
import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.rest.exchange.ErrorCode;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public final class TrmResponse implements TLV.TLVSerializable {

	/**
	 * Status values that factories write as the first payload byte.
	 */
	public static final byte OK = 0x00;
	public static final byte ERROR = 0x01;
	public static final byte TIMEOUT = 0x02;
	public static final byte SKIPPED = 0x03;

	private Type type;
	/**
	 * Factories store the caller's array by reference and getData returns that same array, so
	 * changing it changes this response.
	 */
	private byte[] data;

	private TrmResponse(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	public static TrmResponse createTrmResponse(Type cardOperation, byte[] data) {
		TrmResponse response = new TrmResponse(cardOperation);
		response.data = data;
		return response;
	}

	public static TrmResponse createTrmResponse(Type cardOperation, byte okOrError) {
		TrmResponse response = new TrmResponse(cardOperation);
		response.data = new byte[]{okOrError};
		return response;
	}

	public static TrmResponse create7816APDUResponse(byte[] data) {
		return createResponseWithData(Type.APDU_7816, data);
	}

	public static TrmResponse createReadResponse(byte[] data) {
		return createResponseWithData(Type.READ, data);
	}

	/**
	 * With commandOk true and data {0x0A, 0x0B}, the payload becomes {OK, 0x0A, 0x0B}. With false
	 * it is just {ERROR}, and data is not touched, so it may be null.
	 */
	public static TrmResponse createReadResponse(boolean commandOk, byte[] data) {
		TrmResponse response = new TrmResponse(Type.READ);

		if (commandOk) {
			response.data = new byte[data.length + 1];
			response.data[0] = OK;
			System.arraycopy(data, 0, response.data, 1, data.length);
		} else {
			response.data = new byte[]{ERROR};
		}
		return response;
	}

	public static TrmResponse createWriteResponse(byte commandOkOrError) {
		TrmResponse response = new TrmResponse(Type.WRITE);
		response.data = new byte[]{commandOkOrError};
		return response;
	}

	public static TrmResponse createAuthAResponse(byte commandOkOrError) {
		TrmResponse response = new TrmResponse(Type.AUT_A);
		response.data = new byte[]{commandOkOrError};
		return response;
	}

	public static TrmResponse createSelectResponse(byte commandOkOrError) {
		TrmResponse response = new TrmResponse(Type.SELECT);
		response.data = new byte[]{commandOkOrError};
		return response;
	}

	public static TrmResponse createAuthBResponse(byte commandOkOrError) {
		TrmResponse response = new TrmResponse(Type.AUT_B);
		response.data = new byte[]{commandOkOrError};
		return response;
	}

	/**
	 * Needs at least two bytes and reads the last two as sw1 and sw2. For example, {0x11, 0x91,
	 * 0x00} gives true, while null, empty or one-byte input gives false.
	 */
	public static boolean isDesFireEV1ResponseOk(byte[] cardResponse) {
		if (ArrayUtils.isEmpty(cardResponse) || cardResponse.length <= 1) {
			return false;
		}
		return isDesFireEV1ResponseOk(cardResponse[cardResponse.length - 2], cardResponse[cardResponse.length - 1]);
	}

	/**
	 * Unlike the other array checks, this tests the leading byte, where factories put the status.
	 * It still requires at least two bytes.
	 */
	public static boolean isDesFireEV1ReadResponseOk(byte[] cardResponse) {
		if (ArrayUtils.isEmpty(cardResponse) || cardResponse.length <= 1) {
			return false;
		}
		return cardResponse[0] == OK;
	}

	public static boolean isDesFireEV1ResponseContinue(byte[] cardResponse) {
		if (ArrayUtils.isEmpty(cardResponse) || cardResponse.length <= 1) {
			return false;
		}
		return isDesFireEV1ResponseContinue(cardResponse[cardResponse.length - 2], cardResponse[cardResponse.length - 1]);
	}

	public static boolean isDesFireEV1ResponseAuthError(byte[] cardResponse) {
		if (ArrayUtils.isEmpty(cardResponse) || cardResponse.length <= 1) {
			return false;
		}
		return isDesFireEV1ResponseAuthError(cardResponse[cardResponse.length - 2], cardResponse[cardResponse.length - 1]);
	}

	/**
	 * With isStatusUsed true, the raw bytes are copied after a status byte that is OK only if they
	 * end in 0x91 0x00. For example, {0x11, 0x91, 0x00} becomes {OK, 0x11, 0x91, 0x00}. In that
	 * branch bytes must not be null because its length is read. With false, the payload is
	 * {ERROR}.
	 */
	public static TrmResponse createDesFireEV1Response(Type cardOperation, boolean isStatusUsed, byte[] bytes) {
		TrmResponse response = new TrmResponse(cardOperation);

		if (isStatusUsed) {
			response.data = new byte[bytes.length + 1];
			System.arraycopy(bytes, 0, response.data, 1, bytes.length);
			response.data[0] = isDesFireEV1ResponseOk(bytes) ? OK : ERROR;
		} else {
			response.data = new byte[]{ERROR};
		}

		return response;
	}

	public static TrmResponse create1STPassDesFireEV1Response(byte[] bytes) {
		return createResponseWithData(Type.AUTH_1ST_PASS_DESFIRE_EV1, bytes);
	}

	/**
	 * Same layout as createDesFireEV1Response, but the status is OK when the card ends with the
	 * continue pair 0x91 0xAF rather than 0x91 0x00.
	 */
	public static TrmResponse create1STPassDesFireEV1Response(Type cardOperation, boolean isStatusUsed, byte[] bytes) {
		TrmResponse response = new TrmResponse(cardOperation);

		if (isStatusUsed) {
			response.data = new byte[bytes.length + 1];
			System.arraycopy(bytes, 0, response.data, 1, bytes.length);
			response.data[0] = isDesFireEV1ResponseContinue(bytes) ? OK : ERROR;
		} else {
			response.data = new byte[]{ERROR};
		}

		return response;
	}

	public static TrmResponse create2NDPassDesFireEV1Response(byte[] bytes) {
		return createResponseWithData(Type.ADDITIONAL_FRAME_NEEDED, bytes);
	}

	public static TrmResponse create2NDPassDesFireEV1Response(boolean isStatusUsed, byte[] bytes) {
		return createDesFireEV1Response(Type.ADDITIONAL_FRAME_NEEDED, isStatusUsed, bytes);
	}

	public static TrmResponse createReadDesFireEV1Response(byte[] bytes) {
		return createResponseWithData(Type.READ_DESFIRE_EV1, bytes);
	}

	/**
	 * Here null bytes alone force {ERROR}. Otherwise isStatusUsed alone picks OK or ERROR, and the
	 * trailing card bytes are not inspected.
	 */
	public static TrmResponse createReadDesFireEV1Response(boolean isStatusUsed, byte[] bytes) {
		TrmResponse response = new TrmResponse(Type.READ_DESFIRE_EV1);

		if (bytes != null) {
			response.data = new byte[bytes.length + 1];
			System.arraycopy(bytes, 0, response.data, 1, bytes.length);
			if (isStatusUsed) {
				response.data[0] = OK;
			} else {
				response.data[0] = ERROR;
			}
		} else {
			response.data = new byte[]{ERROR};
		}

		return response;
	}

	public static TrmResponse createWriteDesFireEV1Response(byte[] bytes) {
		return createResponseWithData(Type.WRITE_DESFIRE_EV1, bytes);
	}

	public static TrmResponse createWriteDesFireEV1Response(boolean isStatusUsed, byte[] bytes) {
		return createDesFireEV1Response(Type.WRITE_DESFIRE_EV1, isStatusUsed, bytes);
	}

	public static TrmResponse createWriteDesFireEV1CyclicRecordResponse(boolean isStatusUsed, byte[] bytes) {
		return createDesFireEV1Response(Type.WRITE_RECORD_DESFIRE_EV1, isStatusUsed, bytes);
	}

	/**
	 * No status byte is added; the payload is exactly the given array.
	 */
	public static TrmResponse createResponseWithData(Type cardOperation, byte[] data) {
		TrmResponse response = new TrmResponse(cardOperation);
		response.data = data;
		return response;
	}

	public boolean isDesFireSelectResponse() {
		return Type.SELECT_DESFIRE_EV1.equals(type);
	}

	/**
	 * Both the plain and the AES first-pass types count.
	 */
	public boolean isDesFireAuth1stPassResponse() {
		return Type.AUTH_1ST_PASS_DESFIRE_EV1.equals(type)
				|| Type.AUTH_1ST_PASS_DESFIRE_EV1_AES.equals(type);
	}

	@Override
	public TLV toTLV() {
		return new TLV(type.getVal(), data);
	}

	/**
	 * For WRITE, AUT_A, AUT_B and SELECT, only the first value byte is kept, so an empty value
	 * throws ArrayIndexOutOfBoundsException. All other types keep the whole value array.
	 */
	public static TrmResponse fromTLV(TLV tlvResponse) {
		TrmResponse response;
		Type type = Type.valueOf(tlvResponse.getTag());
		// A null from Type.valueOf for the tag is reported as a VposException with the proxy error
		// code.
		if (type == null) {
			throw new VposException("Can not recognize command, tag is unknown.", ErrorCode.TRM_PROXY_ERROR);
		}
		switch (type) {
			case WRITE:
			case AUT_A:
			case AUT_B:
			case SELECT:
				response = createTrmResponse(type, tlvResponse.getData()[0]);
				break;
			default:
				response = createTrmResponse(type, tlvResponse.getData());
		}
		return response;
	}

	@Override
	public String toString() {
		String dataStr = data == null ? "null" : HexUtils.bytesToString(data);
		return "[resp='" + type + "', data=" + dataStr + "]";
	}

	@Override
	public int hashCode() {
		// deepHashCode over {type, data} hashes the array by content, which matches the
		// Arrays.equals comparison in equals.
		return Arrays.deepHashCode(ArrayUtils.addAll(new Object[]{type},
				new Object[]{data}));
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		TrmResponse response = (TrmResponse) obj;
		if (!response.type.equals(type) || !Arrays.equals(response.data, data)) {
			return false;
		}
		return true;
	}

	public boolean isDesFireGetKeyVersionResponse() {
		return Type.GET_KEY_VERSION.equals(type);
	}


	public boolean isDesFireIsoSelectSuccessful() {
		// Requires more than three bytes, a leading 0 status byte and an ending of 0x90 0x00. For
		// example, {0x00, 0x6F, 0x90, 0x00} passes.
		return data.length > 3 && data[0] == 0 && data[data.length - 1] == 0 && data[data.length - 2] == (byte) 0x90;
	}

	/**
	 * Drops the leading status byte and the trailing two bytes. For example, {0x00, 0xAA, 0xBB,
	 * 0x90, 0x00} gives a new array {0xAA, 0xBB}. Three bytes or fewer returns the payload array
	 * itself.
	 */
	public byte[] getIsoSelectResponseData() {
		if (data.length > 3) {
			byte[] resData = new byte[data.length - 3];
			System.arraycopy(data, 1, resData, 0, data.length - 3);
			return resData;
		}
		return data;
	}

	/**
	 * The byte casts are needed because literals above 0x7F are negative as Java bytes; without
	 * them the comparison would never match.
	 */
	public static boolean isDesFireEV1ResponseAuthError(byte sw1, byte sw2) {
		return sw1 == (byte) 0x91 && sw2 == (byte) 0xAE;
	}

	public static boolean isDesFireEV1ResponseContinue(byte sw1, byte sw2) {
		return sw1 == (byte) 0x91 && sw2 == (byte) 0xAF;
	}

	public static boolean isDesFireEV1ResponseOk(byte sw1, byte sw2) {
		return sw1 == (byte) 0x91 && sw2 == (byte) 0x00;
	}
}
