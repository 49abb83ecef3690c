/*
 * Works out which refundable sale a validation history item stands for. Loading a pass gives
 * ADD_PASS, while loading stored value gives ADD_SV only when the item's svTransaction is all
 * digits. Any other case, including a null item, gives NONE.
 */
package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.rest.csc.CscValidationSummaryHistoryItem;

import org.apache.commons.lang.math.NumberUtils;

public enum SalesType
{
	
	ADD_SV, ADD_PASS, NONE;

	static SalesType fromHistoryItem(CscValidationSummaryHistoryItem historyItem)
	{
		SalesType type = NONE;
		if (historyItem != null)
		{
			switch (historyItem.getCscValHistoryType())
			{
				case CSC_VAL_HISTORY_TYPE_LOAD_PASS:
					type = ADD_PASS;
					break;
				
				case CSC_VAL_HISTORY_TYPE_LOAD_SV:
					// NumberUtils.isDigits needs a non-empty string of digits only, so "150" gives
					// ADD_SV while null or "1.5" stays NONE.
					if (NumberUtils.isDigits (historyItem.getSvTransaction()))
					{
						type = ADD_SV;
					}
					break;

				default:
					break;
			}
		}
		return type;
	}
}
