/*
 * Maps media types to integer codes and display names. It can resolve a type either from a stored
 * code through fromInteger or from a card SAK byte through fromSakValue. The codes are not
 * contiguous: 11 and 12 have no constant, and Unknown uses -1.
 */
package com.miravex.devicecommons.nis.enums;

import com.miravex.devicecommons.card.mediatype.Sak;

public enum MediaType {
	/**
	 * Unknown is the fallback that fromSakValue returns; fromInteger gives it back only for the
	 * code -1.
	 */
	Unknown(-1, "Unknown Media Type"),
	PaperPOP(1, "Paper Pop"),
	PaperMag(2, "Paper Magnetic"),
	PlasticMag(3, "Plastic Magnetic"),
	PaperCSC(4, "Paper Contactless Smart Card"),
	CSC(5, "Contactless Smart Card"),
	SmartToken(6, "Smart Token"),
	Cash(7, "Cash"),
	Token(8, "Token"),
	BankCard(9, "Bank Card"),
	TransitAcct(10, "Transit Account"),
	Mobile(13, "Mobile");
	
	private int value;
	private String name;
	 
	 /**
	  * A code with no constant, such as 11 or 12, returns null rather than Unknown.
	  */
	 public static MediaType fromInteger(int x) {
         MediaType result = null;
         for (MediaType y : MediaType.values()) {
             if(y.value == x) {
                 result = y;
             }
         }
         return result;
     }
	
	MediaType (int value, String name){
		this.value = value;
		this.name = name;
	}
	
	/**
	 * Decodes the byte through Sak.fromByte and groups the results. The four listed card families
	 * map to CSC, Ultralight maps to PaperCSC, and any other Sak value maps to Unknown.
	 */
	public static MediaType fromSakValue(byte sak) {
		Sak result = Sak.fromByte(sak);
		switch (result) {
			case DESFIRE :
			case MIFARE_CLASSIC :
			case MIFARE_CLASSIC_4K :
			case MIFARE_PLUS :
				return CSC;
			case MIFARE_ULTRALIGHT :
				return PaperCSC;
			default: return Unknown;
		}
	}
	public int getValue() {
		return value;
	}
	
	public String getName() {
		return name;	
	}
}
