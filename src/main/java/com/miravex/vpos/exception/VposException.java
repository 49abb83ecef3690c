/*
 * General unchecked service error, reported by Spring as 422 Unprocessable Entity, whose
 * ErrorResult pairs the caller-supplied ErrorCode with the message.
 */
package com.miravex.vpos.exception;

import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.rest.exchange.ErrorResult;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.UNPROCESSABLE_ENTITY, reason = "VPOS Error")
public class VposException extends AbstractVposException {

	private static final long serialVersionUID = 3094703506953825953L;

	public VposException(final String errorMessage, final ErrorCode errorCode) {
		super(errorMessage, errorCode);
	}

	public VposException(final String message, final Throwable cause, final ErrorCode errorCode){
		super(message, cause, errorCode);
	}

	/**
	 * Both external getters build a fresh ErrorResult from getErrorCode and read its result code,
	 * so they reflect any later setErrorCode.
	 */
	public int getExternalErrorCode() {
		return getErrorResult().getResultCode().getValue();
	}

	public String getExternalErrorMessage() {
		return getErrorResult().getResultCode().getText();
	}

	@Override
	ErrorResult getErrorResult() {
		return new ErrorResult(getErrorCode(), getMessage());
	}
}
