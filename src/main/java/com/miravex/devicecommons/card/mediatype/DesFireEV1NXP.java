package com.miravex.devicecommons.card.mediatype;

public class DesFireEV1NXP extends DesFireEV1Virtual {

	/**
	 * 0xB1 prints as 0177 in the printed serial and as B1 in the hex serial.
	 */
	public static final int DESFIRE_EV1_NXP_MFG_CODE = 0xB1;
	
	/**
	 * Constructor for DesFireEV1NXP
	 */
	public DesFireEV1NXP() {
		this(null);
	}
	
	/**
	 * Constructor for DesFireEV1NXP
	 * @param uid - uid
	 */
	public DesFireEV1NXP(String uid) {
		super(uid, DESFIRE_EV1_NXP_MFG_CODE);
	}

}
