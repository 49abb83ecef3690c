/*
 * Lists the results a transaction can end with, each with an integer code. SUCCESS is 0, the
 * failure and special outcomes run from 1 to 35, and NONE uses -1 to mean no status has been set.
 * fromInteger decodes a stored code, and isPending distinguishes set statuses from NONE.
 */
package com.miravex.devicecommons.nis.enums;

public enum TransactionStatus {
	/**
	 * NONE is the only negative code and the one value that isPending reports as false.
	 */
	NONE(-1),
	SUCCESS(0),
	ILLEGAL_TRANSPORT_KEYS(1),
	ILLEGAL_SUMMARY_RECORD_KEYS(2),
	ILLEGAL_STORED_VALUE_LOAD_KEYS(3),
	ILLEGAL_PASS_AND_RIDE_LOAD_KEYS(4),
	ILLEGAL_ENTRY_EXIT_USE_KEYS(5),
	ILLEGAL_BEST_FARE_RECORD_KEYS(6),
	HOT_LISTED_ACCEPT_EVERYWHERE(7),
	HOT_LISTED_REJECT_EVERYWHERE(8),
	HOT_LISTED_DISABLED_CARD(9),
	HOT_LISTED_ENABLED_CARD(10),
	TRADE_IN_FAIL(11),
	PASSBACK(12),
	INVALID_FOR_AGENCY_OPERATOR(13),
	VALUE_BELOW_MINIMUM_FOR_ENTRY(14),
	INSUFFICIENT_VALUE(15),
	EXPIRED(16),
	USE_BEFORE_START_DATE(17),
	ENTRY_EXIT_INVERTED(18),
	INVALID_TICKET_CLASS_CODE(19),
	RIDES_EXCEEDED(20),
	DAILY_RIDE_LIMIT_EXCEEDED(21),
	NOT_VALID_FOR_TRAVEL_AT_THIS_TIME(22),
	INVALID_FOR_RAIL_TRAVEL(23),
	INVALID_FOR_BUS_TRAVEL(24),
	INVALID_FOR_PARKING_USE(25),
	INVALID_LAST_USE_LOCATION(26),
	STATION_OF_ISSUE_CHECK(27),
	INVALID_CRC(28),
	VALUE_EXCEEDED(29),
	INSUFFICIENT_DISTANCE(30),
	INCOMPLETE(31),
	SHORT_FARE_COMPLETE(32),
	DORMANCY_SETUP(33),
	CANCEL_DORMANCY(34),
	WALK_AWAY(35);
	
	
	
private int value;
	
	 /**
	  * Linear scan over all constants; a code outside -1 to 35 returns null rather than NONE.
	  */
	 public static TransactionStatus fromInteger(int x) {
         TransactionStatus result = null;
         for (TransactionStatus y : TransactionStatus.values()) {
             if(y.value == x) {
                 result = y;
             }
         }
         return result;
     }
	
	TransactionStatus (int value){
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Returns true for every constant other than NONE, including SUCCESS and all the failure
	 * statuses.
	 */
	public boolean isPending() {
		return this != NONE;
	}
}
