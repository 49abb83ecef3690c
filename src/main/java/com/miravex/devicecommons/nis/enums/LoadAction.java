/*
 * Maps each load action to an integer code from 0 to 13 and a readable name. fromInteger converts
 * a stored code back to a constant, getValue gives the code to store and getName gives the text to
 * show.
 */
package com.miravex.devicecommons.nis.enums;

public enum LoadAction {
	Refund(0, "Fulfilled Refund"),
	AddValuePass(1, "Add Value/Pass"),
	UnfulfRefund(2, "Unfulfilled Refund"),
	Cancel(3, "Cancellation"),
	Walkaway(4, "Walkaway"),
	IncRefund(5, "Incomplete Refund"),
	IncValPrdLd(6, "Incomplete Value or Product load"),
	IncUnfulRef(7, "Incomplete Unfulfilled Refund"),
	IncCancel(8, "Incomplete Cancel"),
	AtldRemove(9, "Autoload Removal"),
	Replacement(10, "Replacement"),
	ReplDepTxfer(11, "Replacement Deposit Transferred"),
	ReplDepWaive(12, "Replacement Deposit Waived"),
	ReplDepPaid(13, "Replacement Deposit Paid");	 

	private int value;
	private String name;
	
	 /**
	  * Checks every constant without stopping early, so the last match wins; codes here are
	  * unique, and an unknown code such as 14 returns null.
	  */
	 public static LoadAction fromInteger(int x) {
         LoadAction result = null;
         for (LoadAction y : LoadAction.values()) {
             if(y.value == x) {
                 result = y;
             }
         }
         return result;
     }
	
	LoadAction (int value, String name){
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
