/*
 * Each constant serializes to JSON as its integer through @JsonValue, for example CONFIRMED
 * becomes 3.
 */
package com.miravex.vpos.rest.exchange;

import com.fasterxml.jackson.annotation.JsonValue;

public enum PreviousTransactionStatus
{
	NONE (0),
	PENDING (1),
	APPLIED (2),
	CONFIRMED (3),
	FAILED_CARD_MODIFIED (4),
	ABANDONED (5);
	
	private PreviousTransactionStatus (int value)
	{
		this.value = value;
	}
	
	private int value;

	@JsonValue
	public int getValue()
	{
		return this.value;
	}

}
