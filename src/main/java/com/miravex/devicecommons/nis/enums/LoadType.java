/*
 * Maps each load type to an integer code from 0 to 10 and a readable name. fromInteger goes from
 * code to constant, and getValue and getName go back.
 */
package com.miravex.devicecommons.nis.enums;

public enum LoadType {
	Normal(0, "Normal"),
	SetupTAL(1, "Setup Threshold Autoload"),
	SetupRAL(2, "Setup Recurring Autoload"),
	DirectAtld(3, "Directed Autoload"),
	CancelTAL(4, "Cancel Threshold  Autoload"),
	CancelRAL(5, "Cancel Recurring Autoload"),
	InitialSale(6, "Initial Sale"),
	TAL(7, "Threshold Autoload"),
	RAL(8, "Recurring Autoload"),
	TradeIn(9, "Trade-In"),
	Replace(10, "Replacement");
	
	private int value;
	private String name;
	
	 /**
	  * Walks all constants comparing codes; anything outside 0 to 10 returns null instead of
	  * failing.
	  */
	 public static LoadType fromInteger(int x) {
         LoadType result = null;
         for (LoadType y : LoadType.values()) {
             if(y.value == x) {
                 result = y;
             }
         }
         return result;
     }
	
	LoadType (int value, String name){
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
