/*
 * Describes a sale that can be refunded: a validation history item, the SalesType derived from
 * that item, and an optional fare instrument id kept as a string. fromHistoryItem is the factory.
 * It returns null whenever the item does not map to a sellable type, and the static isValid
 * accepts a null reference. equals and hashCode use the same three fields, and toString gives JSON
 * or falls back to Object's form.
 */
package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.rest.csc.CscValidationSummaryHistoryItem;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude (Include.NON_EMPTY)
@JsonPropertyOrder({
	"historyItem",
	"salesType",	
	"amount",
	"fareInstrumentId"
	})
public class SaleForRefund
{
	private static final Logger LOGGER = LoggerFactory.getLogger(SaleForRefund.class);

	private CscValidationSummaryHistoryItem historyItem;
	private SalesType salesType;
	private String fareInstrumentId;
	// A private field with no getter, so Jackson's default visibility leaves it out of the JSON;
	// it is used only by toString.
	private ObjectMapper objectMapper = new ObjectMapper();
	
	public static boolean isValid(SaleForRefund saleForRefund)
	{
		// Null-safe form: a null reference gives false instead of throwing.
		return saleForRefund != null && saleForRefund.isValid();
	}
	
	public static SaleForRefund fromHistoryItem(CscValidationSummaryHistoryItem historyItem, Integer fareInstrumentId)
	{
		SalesType salesType = SalesType.fromHistoryItem(historyItem);
		
		// A null history item also maps to NONE, so it leads to a null return here.
		if (salesType != SalesType.NONE)
		{
			SaleForRefund ret = new SaleForRefund ();
			ret.setSalesType (salesType);
			ret.setHistoryItem (historyItem);
			
			if (fareInstrumentId != null)
			{
				// The id is stored as decimal text, for example 42 becomes "42". A null id leaves
				// the field null.
				ret.setFareInstrumentId (Integer.toString (fareInstrumentId.intValue ()));
			}
			return ret;
		}
		return null;
	}
	
	@JsonIgnore
	public boolean isValid()
	{
		// All three conditions must hold, so an object from the no-arg constructor stays invalid
		// until both fields are set.
		return (this.historyItem != null && this.salesType != null && this.salesType != SalesType.NONE);
	}
	
	public void setSalesType(SalesType salesType)
	{
		this.salesType = salesType;
	}

	public SalesType getSalesType()
	{
		return salesType;
	}

	public CscValidationSummaryHistoryItem getHistoryItem()
	{
		return historyItem;
	}

	public void setHistoryItem(CscValidationSummaryHistoryItem historyItem)
	{
		this.historyItem = historyItem;
	}

	public void setFareInstrumentId(String fareInstrumentId)
	{
		this.fareInstrumentId = fareInstrumentId;
	}

	public String getFareInstrumentId()
	{
		return fareInstrumentId;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (!obj.getClass().equals(getClass())) return false;
		SaleForRefund comp = (SaleForRefund) obj;
		return (Objects.equals(this.historyItem, comp.historyItem) &&
				Objects.equals(this.salesType, comp.salesType) &&
				Objects.equals(this.fareInstrumentId, comp.fareInstrumentId));
		}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((historyItem == null) ? 0 : historyItem.hashCode());
		result = prime * result + ((salesType == null) ? 0 : salesType.hashCode());
		// Standard prime-31 combination over the three fields equals uses; a null field adds 0.
		return prime * result + (fareInstrumentId != null ? fareInstrumentId.hashCode():0);
	}

	@Override
	public String toString()
	{
		try
		{
			return objectMapper.writeValueAsString(this);
		}
		catch (JsonProcessingException ex)
		{
			LOGGER.error("cannot serialize SaleForRefund");
		}
		
		// On failure this falls back to Object's class-and-hash form, not JSON.
		return super.toString();
	}

}
