/*
 * Maps a sale mode to an integer code. Normal is 0, the two check modes are 2 and 3, and code 1
 * has no constant.
 */
package com.miravex.devicecommons.nis.enums;

public enum NormOrEnhance {
	Normal(0), 
	CheckBeforeUse(2),
	CheckAfterUse(3);
	
	private int value;
	 
	
	 /**
	  * Because no constant holds code 1, fromInteger(1) returns null, as does any other unlisted
	  * code.
	  */
	 public static NormOrEnhance fromInteger(int x) {
        NormOrEnhance result = null;
        for (NormOrEnhance y : NormOrEnhance.values()) {
            if(y.value == x) {
                result = y;
            }
        }
        return result;
    }
	
	NormOrEnhance (int value){
		this.value=value;
	}
	
	public int getValue() {
		return value;
	}
	
    
}
