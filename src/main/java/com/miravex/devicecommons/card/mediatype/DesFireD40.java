package com.miravex.devicecommons.card.mediatype;

public class DesFireD40 extends Csc7Buid {

	/**
	 * 0xA1 prints as 0161 in the printed serial and as A1 in the hex serial.
	 */
	public static final int DESFIRE_D40_MFG_CODE = 0xA1;

	/**
	 * Constructor for DesFireD40
	 */
	public DesFireD40() {
		this(null);
	}

	/**
	 * Constructor for DesFireD40
	 * 
	 * @param uid
	 *            -uid
	 */
	public DesFireD40(String uid) {
		super(uid, DESFIRE_D40_MFG_CODE);
	}
}
