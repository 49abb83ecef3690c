/*
 * Lists the terminal use cases, each tied to a fixed integer id from -18 up to 0, and builds a map
 * from id back to its constant.
 */
package com.miravex.vpos.trm;

import java.util.HashMap;
import java.util.Map;

public enum COMMAND_ID {
	WRITE_OTT(-18),
	UNBLOCK(-17),
	PARK_CARD_IMAGE(-16),
	BLOCK(-15),
	LOAD_READ_OTT(-14),
	ISSUE_READ_OTT(-13),
	DEDUCT_EXCEPTION_FARE(-12),
	AUTOLOAD(-11),
	RETAG(-10),
	ISSUE_LU(-9),
	INITIALIZE(-8),
	CANCEL_PASS(-7),
	CANCEL_SV(-6),
	CHANGE_EXPIRATION(-5),
	TOKEN(-4),
	ISSUE(-3),
	SV(-2),
	ADD(-1),
	READ(0);

	/**
	 * Each call builds a fresh HashMap. The ids are distinct, so no entry overwrites another.
	 */
	public static Map<Integer, COMMAND_ID> buildMap() {
		Map<Integer, COMMAND_ID> map = new HashMap<>();
		for (COMMAND_ID commandId : COMMAND_ID.values())
			map.put(commandId.getId(), commandId);
		return map;
	}

	public int getId() {
		return id;
	}

	COMMAND_ID(int id) {
		this.id = id;
	}
	private int id;
}
