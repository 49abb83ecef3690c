/*
 * Shared sizes and message text for NXP request constraints.
 */
package com.miravex.vpos.rest.exchange.nxp;

public interface NxpConstant {

	int AUTH_COUNTER_SIZE = 2;
	int UID_SIZE = 7;
	
	// Card data length bounds
	int CARD_DATA_SIZE_MIN = 0;
	/**
	 * 64 * 1024 - 1 = 65535.
	 */
	int CARD_DATA_SIZE_MAX = 64 * 1024 - 1;

	String MSG_FIXED_LENGTH_BYTES = "must be {min} bytes";
	
}
