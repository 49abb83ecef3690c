/*
 * Unchecked exception for fare card failures that Spring reports as 422 Unprocessable Entity,
 * carrying an external error code and message next to the inherited ErrorCode. Its ErrorResult
 * always uses EXTERNAL_SYSTEM_ERROR with the external message, whatever ErrorCode was set.
 */
package com.miravex.vpos.exception;

import com.miravex.vpos.internalcard.CardException;
import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.rest.exchange.ErrorResult;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.UNPROCESSABLE_ENTITY, reason = "Fare Card Exception")
public class FareCardException extends AbstractVposException {

	private static final long serialVersionUID = -1136425200236612925L;

	/**
	 * Stays 0 after the no-arg constructor; otherwise it is copied from the raw int or from the
	 * ErrorCode's own number.
	 */
	private int externalErrorCode = 0;

    private String externalErrorMessage;

    public FareCardException() {
        super();
    }

    public FareCardException(final int externalErrorCode, final String externalErrorMessage) {
        super(externalErrorMessage);
        this.externalErrorCode = externalErrorCode;
        this.externalErrorMessage = externalErrorMessage;
    }

    /**
     * Sets the inherited ErrorCode and mirrors its number and the message into the external
     * fields, so both views agree.
     */
    public FareCardException(final ErrorCode errorCode, final String errorMessage) {
        super(errorMessage);
        setErrorCode(errorCode);
        externalErrorCode = errorCode.getErrorCode();
        externalErrorMessage = errorMessage;
    }


    /**
     * Keeps the card-level CardException as the cause and copies errCode's number into the
     * external code.
     */
    public FareCardException(final ErrorCode errCode, final String message, final CardException cause) {

        super(message, cause);
        externalErrorCode = errCode.getErrorCode();
        externalErrorMessage = message;

    }

    public int getExternalErrorCode() {
        return externalErrorCode;
    }

    public void setExternalErrorCode(final int extErrorCode) {
        externalErrorCode = extErrorCode;
    }

    public String getExternalErrorMessage() {
        return externalErrorMessage;
    }

    public void setExternalErrorMessage(final String extErrorMessage) {
        externalErrorMessage = extErrorMessage;
    }

    @Override
    ErrorResult getErrorResult() {
        return new ErrorResult(ErrorCode.EXTERNAL_SYSTEM_ERROR, getExternalErrorMessage());
    }
}
