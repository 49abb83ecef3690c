/*
 * Base unchecked exception for the service that carries an optional ErrorCode alongside the usual
 * message and cause, and subclasses turn it into an ErrorResult through getErrorResult.
 * Constructors that take no ErrorCode leave it null until setErrorCode is called.
 */
package com.miravex.vpos.exception;

import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.rest.exchange.ErrorResult;

import javax.xml.bind.annotation.XmlTransient;

public abstract class AbstractVposException extends RuntimeException {

	private static final long serialVersionUID = 3950626104180791852L;

	/**
	 * Null unless a constructor taking an ErrorCode or setErrorCode supplied one; subclasses read
	 * it through getErrorCode.
	 */
	private ErrorCode errorCode;

    public AbstractVposException(){
    	super();
    }

	public AbstractVposException(final String message, final ErrorCode errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

    public AbstractVposException(final ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public AbstractVposException(final String message, final Throwable cause, final ErrorCode errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public AbstractVposException(final String message, final Throwable cause) {
		super(message, cause);
	}

    public AbstractVposException(final String message) {
		super(message);
	}

	public AbstractVposException(final Throwable cause) {
		super(cause);
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(final ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	@XmlTransient
	abstract ErrorResult getErrorResult();
}
