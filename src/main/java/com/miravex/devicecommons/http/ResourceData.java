/*
 * Result of HttpUtils.isReachable: whether the host answered, and the exception text when the
 * check failed, otherwise null.
 */
package com.miravex.devicecommons.http;

public class ResourceData {
	private String errorMessage;
	private boolean isReachable;

	public void setIsReachable(final boolean b) {
		isReachable = b;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(final String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isReachable() {
		return isReachable;
	}
}
