/*
 * Maps the two sale enhancement actions to the codes 1 and 2.
 */
package com.miravex.devicecommons.nis.enums;

public enum SaleEnhancementAction {
	AddValue(1), 
	AddPass(2);
	 
	 private int value;
		
	 /**
	  * Scans the constants for a matching code; 0 or any code other than 1 and 2 returns null.
	  */
	 public static SaleEnhancementAction fromInteger(int x) {
	        SaleEnhancementAction result = null;
	        for (SaleEnhancementAction y : SaleEnhancementAction.values()) {
	            if(y.value == x) {
	                result = y;
	            }
	        }
	        return result;
	    }
		
	 SaleEnhancementAction (int value){
		this.value=value;
	}
			
	public int getValue() {
		return value;
	}
}
