/*
 * Lists four risk decisions, each tied to a fixed integer code, 0 through 3, returned by getValue.
 */
package com.miravex.devicecommons.card.format.ott;

public enum RiskIndicator {

	DECLINE(0),
	ACCEPT(1),
	PERFORM_RTVS_ACCEPT(2),
	PERFORM_RTVS_CHECK_TABLE(3),
	;

	private RiskIndicator(int value) {
		this.value = value;
	}

	private int value;

	public int getValue() {
		return value;
	}
}
