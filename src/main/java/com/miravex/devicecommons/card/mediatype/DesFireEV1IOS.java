package com.miravex.devicecommons.card.mediatype;

public class DesFireEV1IOS extends DesFireEV1Virtual {

	/**
	 * 0xB0 prints as 0176 in the printed serial and as B0 in the hex serial.
	 */
	public static final int DESFIRE_EV1_IOS_MFG_CODE = 0xB0;

	/**
	 * Constructor for DesFireEV1IOS
	 */
	public DesFireEV1IOS() {
		this(null);
	}

	/**
	 * Constructor for DesFireEV1IOS
	 * 
	 * @param uid
	 *            -uid
	 */
	public DesFireEV1IOS(String uid) {
		super(uid, DESFIRE_EV1_IOS_MFG_CODE);
	}
}
