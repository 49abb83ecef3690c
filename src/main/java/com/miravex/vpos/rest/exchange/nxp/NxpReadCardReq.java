/*
 * Input for reading a card: a 7-byte UID and a non-null card image, both enforced only through
 * bean validation annotations.
 */
package com.miravex.vpos.rest.exchange.nxp;

import static com.miravex.vpos.rest.exchange.nxp.NxpConstant.MSG_FIXED_LENGTH_BYTES;
import static com.miravex.vpos.rest.exchange.nxp.NxpConstant.UID_SIZE;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

/**
 * Unlike the issue and load requests, this class has no programmatic validate step.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class NxpReadCardReq {

	/**
	 * UID from ATR after CANCEL
	 */
	@NotNull
	@Size(min = UID_SIZE, max = UID_SIZE, message = MSG_FIXED_LENGTH_BYTES)
	private byte[] uid;

	/**
	 * Card data to read
	 */
	@NotNull
	private String fareCardImage;

}
