package com.miravex.devicecommons.card.mediatype;

public class DesFireEV1 extends Csc7Buid {

	/**
	 * 0xA4 prints as 0164 in the printed serial and as A4 in the hex serial.
	 */
	public static final int DESFIRE_EV1_MFG_CODE = 0xA4;

	/**
	 * Constructor for DesFireEV1
	 */
	public DesFireEV1() {
		this(null);
	}

	/**
	 * Constructor for DesFireEV1
	 * 
	 * @param uid
	 *            -uid
	 */
	public DesFireEV1(String uid) {
		super(uid, DESFIRE_EV1_MFG_CODE);
	}
}
