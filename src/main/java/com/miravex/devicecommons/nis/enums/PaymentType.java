/*
 * Maps payment methods to integer codes and display names. isValid accepts either a numeric code
 * or a constant name as text. Codes 26 and 27 have no constant.
 */
package com.miravex.devicecommons.nis.enums;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum PaymentType {
	NoPayment(0, "No Payment"),
	Cash(1, "Cash"),
	CreditCard(2, "Credit Card"),
	Check(3, "Check"),
	StoredValue(4, "Stored Value"),
	DebitCard(5, "Debit Card"),
	DirectedAtld(6, "Directed Autoload"),
	ThresholdAtld(7, "Threshold Autoload"),
	RecurringAtld(8, "Recurring Autoload"),
	SetupThrAtld(9, "Setup Threshold Autoload"),
	SetupRecAtld(10, "Setup Recurring Autoload"),
	ThrSetupLoad(11, "Threshold Setup and Load"),
	RecSetupLoad(12, "Recurring Setup and Load"),
	TransitCheck(13, "Transit Check"),
	Voucher(14, "Voucher"),
	MagCheck(15, "Magnetic Check"),
	MagFarecard(16, "Magnetic Farecard"),
	BenefitValue(17, "Paid with Benefit Value"),
	PreldInventory(18, "Pre-loaded Inventory"),
	 EBT(19, "EBT"),
	 DirectDebit(20, "Direct Debit"),
	 CardNotPrsnt(21, "Credit Card Not Present"),
	 CheckNotPrsnt(22, "Check Not Present"),
	 PPB(23, "Paid by the PPB program"),
	 SVonAnotherCard(24, "Stored Value Used as Payment on Another Card"),
	 ExtCollection(25, "External Collection"),
	 ThirdParty(28, "Third Party"),
	 LegacyMigration(29, "Legacy Account Migration"),
	 OneAccount(30, "OneAccount Value Payment"),
	 ExternalValuePayment(31, "External Value Payment");
	
	/**
	 * Used only by isValid to record why a string was rejected.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(PaymentType.class);

	private int value;
	private String name;
	 
	 /**
	  * Scans every constant for a matching code; an unlisted code such as 26 returns null.
	  */
	 public static PaymentType fromInteger(int x) {
         PaymentType result = null;
         for (PaymentType y : PaymentType.values()) {
             if(y.value == x) {
                 result = y;
             }
         }
         return result;
     }
	 
	 /**
	  * Treats numeric text as a code and any other text as a constant name. For example, "7"
	  * resolves to ThresholdAtld and gives true, while "26" gives false. "Cash" gives true, but
	  * "cash" gives false because valueOf is case-sensitive and throws. Null or "1.5" also throw,
	  * then get logged and return false.
	  */
	 public static boolean isValid(String data) {
		boolean isValid = false;
		try {
			if (NumberUtils.isCreatable(data)) {
				if (PaymentType.fromInteger(Integer.parseInt(data)) == null) {
					return isValid;
				}
			} else {
				PaymentType.valueOf(data);
			}
			// Reached only when the code lookup found a constant or valueOf did not throw.
			isValid = true;
		} catch (Exception e) {
			// Ignore.
			LOGGER.debug("isValid threw exception", e);
		}
		return isValid;
	}
	
	PaymentType (int value, String name){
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
