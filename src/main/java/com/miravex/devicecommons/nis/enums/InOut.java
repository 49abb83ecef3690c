/*
 * Maps a direction to an integer code, OUT as 0 and IN as 1.
 */
package com.miravex.devicecommons.nis.enums;

public enum InOut {
	OUT(0),
	IN(1);
	
	private int value;
	
	 /**
	  * Scans all constants for a matching code; any code other than 0 or 1 returns null.
	  */
	 public static InOut fromInteger(int x) {
         InOut result = null;
         for (InOut y : InOut.values()) {
             if(y.value == x) {
                 result = y;
             }
         }
         return result;
     }
	
	InOut (int value){
		this.value=value;
	}
	
	public int getValue() {
		return value;
	}
	
}
