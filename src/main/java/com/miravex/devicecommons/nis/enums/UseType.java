/*
 * Maps each use type to an integer code from 1 to 20 and a readable name. fromInteger resolves a
 * stored code, and getValue and getName give the code and the text.
 */
package com.miravex.devicecommons.nis.enums;

public enum UseType {
	/**
	 * Numbering starts at 1, so no constant holds code 0.
	 */
	Transfer(1, "Transfer / Transfer Tag-On"),
	TradeIn(2, "Trade-In"),
	ExTimePen(3, "Excess Time Penalty"),
	ExTravPen(4, "Excess Travel Penalty"),
	UnderFarePen(5, "Under Fare Penalty"),
	UpgradePen(6, "Upgrade Penalty Charge"),
	ReadContents(7, "Read Contents"),
	Refund(8, "Refund"),
	Entry(9, "Entry (Tag On)"),
	Exit(10, "Exit (Tag Off)"),
	FreeExit(11, "Free Exit"),
	FreeEntry(12, "Free Entry"),
	ParkEntry(13, "Parking Entry"),
	ParkExit(14, "Parking Exit"),
	ParkPrePay(15, "Parking Pre-Pay"),
	ParkPPExit(16, "Parking Pre-Pay Exit"),
	ParkPPExitPen(17, "Parking Pre-Pay Exit with Penalty"),
	AddTransfer(18, "Add Transfer"),
	ReqParking(19, "Required for Parking"),
	BikeParkade(20, "Bike Parkade");
	
	private int value;
	private String name;
	 
	 /**
	  * Checks each constant in turn; 0 or any code above 20 returns null, so callers must handle a
	  * missing match.
	  */
	 public static UseType fromInteger(int x) {
         UseType result = null;
         for (UseType y : UseType.values()) {
             if(y.value == x) {
                 result = y;
             }
         }
         return result;
     }
	
	UseType (int value, String name){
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
