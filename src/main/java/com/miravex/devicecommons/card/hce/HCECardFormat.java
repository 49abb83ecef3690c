/*
 * Maps HCE card formats to integer codes. fromInt scans every constant for a matching code, and
 * logs and returns null when none matches, so callers must handle null.
 */
package com.miravex.devicecommons.card.hce;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum HCECardFormat {
	RTA(0),
	RIS(1);

	private static final Logger LOGGER = LoggerFactory.getLogger(HCECardFormat.class);

	private int value;

	private HCECardFormat(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static HCECardFormat fromInt(int value) {
		for (HCECardFormat type : HCECardFormat.values()) {
			if(type.getValue() == value) {
				return type;
			}
		}
		LOGGER.error("unknown value: {}", value);
		return null;
	}
}
