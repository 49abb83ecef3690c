/*
 * Maps a journey state to an integer code, New as 0 and InProgress as 1.
 */
package com.miravex.devicecommons.nis.enums;

public enum LinkedJourney {
	New(0),
	InProgress(1); 
	
	private int value;
	
	 /**
	  * Linear scan over the constants; an unmatched code such as 2 yields null, so callers must
	  * check the result.
	  */
	 public static LinkedJourney fromInteger(int x) {
         LinkedJourney result = null;
         for (LinkedJourney y : LinkedJourney.values()) {
             if(y.value == x) {
                 result = y;
             }
         }
         return result;
     }
	
	LinkedJourney (int value){
		this.value=value;
	}
	
	public int getValue() {
		return value;
	}
	
}
