/*
 * Request to issue a card from an order. Bean validation annotations check the shape: a UID of
 * exactly 7 bytes, a non-null issueReq, nested stored value and pass requests, and an optional
 * card data size between 0 and 65535. validate() then asks each nested request whether it is valid
 * and throws a VposException with ILLEGAL_ARGUMENT for the first one that is not. Unlike
 * NxpLoadReq, no stored value or pass is required here.
 */
package com.miravex.vpos.rest.exchange.nxp;

import static com.miravex.vpos.rest.exchange.nxp.NxpConstant.CARD_DATA_SIZE_MAX;
import static com.miravex.vpos.rest.exchange.nxp.NxpConstant.CARD_DATA_SIZE_MIN;
import static com.miravex.vpos.rest.exchange.nxp.NxpConstant.MSG_FIXED_LENGTH_BYTES;
import static com.miravex.vpos.rest.exchange.nxp.NxpConstant.UID_SIZE;

import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.rest.exchange.clipper.ClipperAutoloadReq;
import com.miravex.vpos.rest.exchange.shared.IssueReq;
import com.miravex.vpos.rest.exchange.shared.PassReq;
import com.miravex.vpos.rest.exchange.shared.StoredValueReq;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class NxpIssueCardFromOrderReq {

	/**
	 * UID from ATR after CANCEL
	 */
	@NotNull
	@Size(min = UID_SIZE, max = UID_SIZE, message = MSG_FIXED_LENGTH_BYTES)
	private byte[] uid;

	/**
	 * Only the annotation rejects a null issueReq; validate() simply skips it when it is null.
	 */
	@NotNull
	private IssueReq issueReq;

	@Valid
	private StoredValueReq svReq;

	@Valid
	private List<PassReq> passReqs;

	// For Clipper
	private List<ClipperAutoloadReq> autoloadReqs;

	@Min(CARD_DATA_SIZE_MIN)
	@Max(CARD_DATA_SIZE_MAX)
	private Integer cardDataSize;

	/**
	 * The checks run in the order issueReq, svReq, passReqs, and the first failure throws, so only
	 * one error is ever reported.
	 */
	@JsonIgnore
	public void validate() {
		if (issueReq != null && !issueReq.isValid()) {
			throw new VposException("Input NxpIssueCardFromOrderReq.issueReq is invalid: " + issueReq.getErrorMessage(), ErrorCode.ILLEGAL_ARGUMENT);
		}
		if (svReq != null && !svReq.isValid()) {
			throw new VposException("Input NxpIssueCardFromOrderReq.svReq is invalid: " + svReq.getErrorMessage(), ErrorCode.ILLEGAL_ARGUMENT);
		}
		if (passReqs != null) {
			for (int i = 0; i < passReqs.size(); ++i) {
				PassReq passReq = passReqs.get(i);
				// Null entries are skipped. If the third entry is invalid, the message names
				// passReqs[2].
				if (passReq != null && !passReq.isValid()) {
					throw new VposException("Input NxpIssueCardFromOrderReq.passReqs[" + i + "] is invalid: " + passReq.getErrorMessage(), ErrorCode.ILLEGAL_ARGUMENT);
				}
			}
		}
	}

}
