/*
 * Maps a fixed set of countries to integer codes and display names; fromInteger turns a stored
 * code back into a constant, and getValue and getName read the pair.
 */
package com.miravex.devicecommons.nis.enums;

public enum Country {
	US(0, "United States of America"),
	GB(1, "United Kingdom"),
	DE(2, "Germany"),
	NL(3, "Netherlands"),
	CN(4, "China"),
	AU(5, "Australia"),
	CA(6, "Canada");
	
	private int value;
	private String name;
	
	 /**
	  * Scans every constant and keeps the last one whose code equals x, so an unmatched code such
	  * as 7 returns null rather than throwing.
	  */
	 public static Country fromInteger(int x) {
         Country result = null;
         for (Country y : Country.values()) {
             if(y.value == x) {
                 result = y;
             }
         }
         return result;
     }
	
	Country (int value, String name){
		this.value=value;
		this.name=name;
	}
	
	public int getValue() {
		return value;
	}
	
	public String getName() {
		return name;
	}
		
}
