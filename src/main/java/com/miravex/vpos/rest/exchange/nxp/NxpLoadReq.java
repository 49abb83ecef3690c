/*
 * Request to load products onto an existing card image. Annotations require a 7-byte UID and a
 * non-null image, and cascade into the nested requests. validate(isCybersourceEnabled) requires at
 * least one product, checks each product's own isValid(), and, when the flag is on, allows only a
 * single product. Failures throw a VposException with ILLEGAL_ARGUMENT.
 */
package com.miravex.vpos.rest.exchange.nxp;

import static com.miravex.vpos.rest.exchange.nxp.NxpConstant.MSG_FIXED_LENGTH_BYTES;
import static com.miravex.vpos.rest.exchange.nxp.NxpConstant.UID_SIZE;

import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.rest.exchange.clipper.ClipperAutoloadReq;
import com.miravex.vpos.rest.exchange.shared.PassReq;
import com.miravex.vpos.rest.exchange.shared.StoredValueReq;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.collections.CollectionUtils;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class NxpLoadReq {

	/**
	 * UID from ATR after CANCEL
	 */
	@NotNull
	@Size(min = UID_SIZE, max = UID_SIZE, message = MSG_FIXED_LENGTH_BYTES)
	private byte[] uid;

	/**
	 * Card data after CANCEL
	 */
	@NotNull
	private String fareCardImage;

	@Valid
	private StoredValueReq svReq;

	@Valid
	private List<PassReq> passReqs;

	// For Clipper
	private List<ClipperAutoloadReq> autoloadReqs;

	@JsonIgnore
	public void validate(boolean isCybersourceEnabled) {
		// CollectionUtils.isEmpty treats null and an empty list alike. A list holding only null
		// entries still passes here.
		if (svReq == null && CollectionUtils.isEmpty(passReqs)) {
			throw new VposException("Please provide at least one Stored Value or Pass.", ErrorCode.ILLEGAL_ARGUMENT);
		}
		// Product validity is checked before the single-product rule, so an invalid product is
		// reported ahead of a count error.
		if (svReq != null && !svReq.isValid()) {
			throw new VposException("Input NxpLoadReq.svReq is invalid: " + svReq.getErrorMessage(), ErrorCode.ILLEGAL_ARGUMENT);
		}
		if (passReqs != null) {
			for (int i = 0; i < passReqs.size(); ++i) {
				PassReq passReq = passReqs.get(i);
				if (passReq != null && !passReq.isValid()) {
					// The index in the message is zero-based: the second entry failing yields
					// passReqs[1].
					throw new VposException("Input NxpLoadReq.passReqs[" + i + "] is invalid: " + passReq.getErrorMessage(), ErrorCode.ILLEGAL_ARGUMENT);
				}
			}
		}
		// When the flag is set, only a single product load is allowed at a time.
		if (isCybersourceEnabled && ((svReq != null && CollectionUtils.isNotEmpty(passReqs)) || (CollectionUtils.isNotEmpty(passReqs) && passReqs.size() > 1))) {
			// With the flag on, svReq plus one pass is rejected, and two passes with no svReq are
			// rejected; svReq alone or exactly one pass passes. With the flag off, any mix is
			// allowed.
			throw new VposException("Only one product load at a time is currently supported.", ErrorCode.ILLEGAL_ARGUMENT);
		}
	}

}
