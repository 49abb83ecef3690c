/*
 * Maps region identifiers to integer codes and short names. The name often differs from the
 * constant, as with MPLS named "MIAMI". The validity checks and getRegionName all build on
 * fromInteger, so a missing code such as 12 is treated as invalid.
 */
package com.miravex.devicecommons.nis.enums;

public enum Region {
	NYC(0, "NY"),
	SF(1, "SF"),
	MPLS(2, "MIAMI"),
	LA(3, "LA"),
	DC(4, "WMATA"),
	SD(5, "SD"),
	HOU(6, "HOUSTON"),
	SEQ(7, "BRISBANE"),
	EDM(8, "EDMONTON"),
	VAN(9, "VANCOUVER"),
	ATL(10, "MARTA"),
	CHI(11, "CHICAGO"),
	BS(13, "BOSTON");
	
	private int value;
	private String name;
	 
	 /**
	  * Linear scan; the unused code 12 and any code above 13 return null.
	  */
	 public static Region fromInteger(int x) {
         Region result = null;
         for (Region y : Region.values()) {
             if(y.value == x) {
                 result = y;
             }
         }
         return result;
     }
	 
	Region (int value, String name){
		this.value=value;
		this.name=name;
	}
	
	public int getValue() {
		return value;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * A region ID is valid exactly when fromInteger finds a constant for it.
	 */
	public static boolean isValidRegionId(int regionID) {
		return fromInteger(regionID) != null;
	}
	
	/**
	 * Null or empty text is rejected before parsing. Non-numeric text is caught and reported as
	 * false, while "13" gives true and "12" gives false.
	 */
	public static boolean isValidRegionId(String regionID) {
		boolean isValidRegion = false;
		if(null != regionID && !regionID.isEmpty()) {
			try {
				isValidRegion = Region.isValidRegionId(Integer.parseInt(regionID));
			} catch (NumberFormatException e) {
				// not a number, so not a valid region id
			}
		}
		return isValidRegion;
	}
	
	/**
	 * Falls back to the literal "UNKNOWN" instead of returning null for an unmapped ID.
	 */
	public static String getRegionName(int regionId) {
		Region region = fromInteger(regionId);
		return region != null ? region.getName() : "UNKNOWN";
	}
		
}
