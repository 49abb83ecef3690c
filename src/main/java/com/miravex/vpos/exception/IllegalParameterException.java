/*
 * Unchecked exception for bad input that Spring reports as 400 Bad Request; its ErrorResult always
 * pairs ILLEGAL_ARGUMENT with the exception message.
 */
package com.miravex.vpos.exception;

import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.rest.exchange.ErrorResult;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.BAD_REQUEST, reason = "Illegal Parameter Error")
public class IllegalParameterException extends AbstractVposException {
	
    private static final long serialVersionUID = 1L;
	
    public IllegalParameterException(final String msg) {
        super(msg);
    }

    /**
     * Builds the message with String.format, so a format that does not fit its arguments throws
     * IllegalFormatException before this exception exists.
     */
    public IllegalParameterException(final String format, final Object... params) {
        super(String.format(format, params));
    }

    /**
     * Builds a new ErrorResult on each call and reads the text of its result code.
     */
    public String getExternalErrorMessage() {
        return getErrorResult().getResultCode().getText();
    }

    public int getExternalErrorCode() {
        return getErrorResult().getResultCode().getValue();
    }

    @Override
    ErrorResult getErrorResult() {
        return new ErrorResult(ErrorCode.ILLEGAL_ARGUMENT, getMessage());
    }
}
