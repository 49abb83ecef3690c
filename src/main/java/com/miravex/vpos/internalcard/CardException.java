/*
 * Checked exception for card communication failures that can also hold the card's response APDU
 * for callers to inspect.
 */
package com.miravex.vpos.internalcard;

public class CardException extends Exception {

	private static final long serialVersionUID = 8647681777650843119L;

	/**
	 * Set only by the message-and-response constructor; null after every other constructor.
	 */
	private ResponseDataUnit responseApdu;

    public CardException() {
    	super();
    }

    public CardException(final String message, final Throwable cause) {
        super(message, cause);
    }
    public CardException(final String message) {
        super(message);
    }
    public CardException(final Throwable cause) {
        super(cause);
    }
    public CardException(final String message, final ResponseDataUnit response) {
    	super(message);
    	responseApdu = response;
    }

	public ResponseDataUnit getResponseApdu() {
		return responseApdu;
	}
}
