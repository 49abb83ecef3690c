/*
 * Second-tap virtualize request, adding the virtual card UID, the transaction attributes and an
 * operator id to the base request. Bean constraints check presence, size and ranges first, and
 * then validate() runs the base card-detection check followed by the attributes' own validity
 * check.
 */
package com.miravex.vpos.rest.exchange.ios;

import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.rest.exchange.ios.validation.IOSSessionIdBaseSequenceProvider;
import com.miravex.vpos.trm.ExtTransactionAttributes;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;
import org.hibernate.validator.group.GroupSequenceProvider;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
@GroupSequenceProvider(IOSSessionIdBaseSequenceProvider.class)
public class IOSVirtualizeTap2Req extends IOSVirtualizeBaseReq {

	/**
	 * The UID must be exactly 7 bytes, so a 6-byte or 8-byte UID fails the size check.
	 */
	@Size(min = 7, max = 7, message = "must be {min} bytes")
	@NotEmpty
	private byte[] virtualCardUid;

	@NotNull
	private ExtTransactionAttributes trxAttributes;

	@Max(255)
	@Min(-1)
	@NotNull
	private Integer	operatorId = -1;

	@Override
	public void validate() {
		super.validate();

		// The base checks run first. trxAttributes is dereferenced here, so @NotNull must already
		// have been enforced; an invalid set stops the request with ILLEGAL_ARGUMENT and the
		// attributes' own error message.
		if(!trxAttributes.isValid()) {
			throw new VposException( "Input IOSVirtualizeTap2Req.trxAttributes was invalid: " + trxAttributes.getErrorMessage(), ErrorCode.ILLEGAL_ARGUMENT );
		}
	}

}
