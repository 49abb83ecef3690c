/*
 * Unchecked exception whose message is given directly or built by String.format from a pattern and
 * arguments.
 */
package com.miravex.devicecommons.exception;

public class ProcessingException extends RuntimeException {

	public ProcessingException(String message) {
		super(message);
	}

	public ProcessingException(String format, Object... args) {
		super(String.format(format, args));
	}

}
