/*
 * Holds an issue request that must carry exactly one of a nonzero amount or a nonzero fare product
 * id, plus transaction attributes, on top of the fields it inherits. TRM responses travel in JSON
 * as a byte array: the byte-array setter parses it through TLV into a TrmResponses object, and
 * getTrmResponsesArr turns the object back into bytes on the way out. isValid runs its checks in a
 * fixed order, and the first failure sets the error message and stops the checks. hashCode and
 * equals both cover the same four local fields together with the inherited state.
 */
package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.rest.exchange.shared.IssueReq;
import com.miravex.vpos.trm.ExtTransactionAttributes;
import com.miravex.vpos.trm.TLV;
import com.miravex.vpos.trm.TrmResponses;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

@JsonInclude (Include.NON_EMPTY)
@JsonPropertyOrder({
				"depositCode",
				"riderClass",
				"expiration",
				"writeKeys",
				"trxAttributes",
				"trmResponses",
				"location",
				"operatorId",
				"amount",
				"fareProductId"
				})
public class IssueLUReq extends IssueReq
{
	// Set either from parsed JSON bytes or directly by caller code; the JSON name "trmResponses"
	// is bound only to the byte-array accessors.
	private TrmResponses			trmResponses;
	// Zero counts as unset; see hasValidAmount.
	private Integer				amount;
	private Integer				fareProductId;
	private ExtTransactionAttributes 	trxAttributes;


	/**
	 * Represents requests handling/passing to vpos trm.
	 */
	@JsonIgnore
	public void setTrmResponses(TrmResponses trmResponses)
	{
		this.trmResponses = trmResponses;
	}
	
	/**
	 * Represents requests handling/passing to vpos trm.
	 */
	@JsonProperty ( "trmResponses" )
	public void setTrmResponses (byte[] trmResponses)
	{
		// An empty array leaves the current TRM Responses unchanged.
		if ((trmResponses != null) && (trmResponses.length > 0))
		{
			// Bytes are decoded as TLV first, then wrapped, so an array that is not valid TLV
			// fails at this point during deserialization.
			this.trmResponses = TrmResponses.fromTLV (TLV.fromByteArray (trmResponses));
		}
	}
	
	@JsonIgnore
	public TrmResponses getTrmResponses ()
	{
		return this.trmResponses;
	}

	/**
	 * Represents requests handling/passing to vpos trm.
	 */
	@JsonInclude (Include.NON_NULL)
	@JsonProperty ( "trmResponses" )
	public byte[] getTrmResponsesArr ()
	{
		// If there's nothing in the TRM Responses, we need to return 'null' so nothing gets serialized.
		return this.trmResponses == null ? null : this.trmResponses.getBytes();
	}

	public Integer getFareProductId()
	{
		return fareProductId;
	}

	public Integer getAmount()
	{
		return amount;
	}

	public void setAmount(Integer amount)
	{
		this.amount = amount;
	}

	public void setFareProductId(Integer fareProductId)
	{
		this.fareProductId = fareProductId;
	}

	@Override
	@JsonIgnore
	public boolean isValid ()
	{
		// We must have either the Amount or the FareProductId, but not both.
		if (hasValidAmount () && hasValidFareProductId ())
		{
			// Example: amount=500 and fareProductId=7 stops here, before trxAttributes is looked
			// at.
			setErrorMessage ( "amount and fareProductId are both set.  Only one can be set." );
			return false;
		}

		if (!hasValidAmount () && !hasValidFareProductId ())
		{
			// Zero counts as blank, so amount=0 with fareProductId=null fails here as well.
			setErrorMessage ( "amount and fareProductId are blank.  One must be set." );
			return false;
		}

		// An attributes object that is present but invalid passes its own error message through,
		// instead of a generic one.
		if (trxAttributes != null && !trxAttributes.isValid()) {
			setErrorMessage ( trxAttributes.getErrorMessage() );
			return false;
		}

		if (trxAttributes == null) {
			setErrorMessage ( "trxAttributes is missing. It needs to be set." );
			return false;
		}

		// The inherited checks run only after every local check has passed, so a local error
		// message is never overwritten.
		return super.isValid ();
	}

	@JsonIgnore
	public boolean hasValidAmount()
	{
		// Example: amount=0 returns false and amount=250 returns true.
		return amount != null && !amount.equals (0);
	}

	@JsonIgnore
	public boolean hasValidFareProductId()
	{
		return fareProductId != null && !fareProductId.equals (0);
	}

	@Override
	public ExtTransactionAttributes getTrxAttributes ()
	{
		return trxAttributes;
	}

	@Override
	public void setTrxAttributes (ExtTransactionAttributes trxAttributes)
	{
		this.trxAttributes = trxAttributes;
	}

	@Override
	public int hashCode ()
	{
		// Uses the same four fields that equals compares, which keeps equal objects' hash codes
		// the same.
		return super.hashCode(trmResponses, amount, fareProductId, trxAttributes);
	}

	@Override
	public boolean equals (Object obj)
	{
		if (this == obj) return true;
		// instanceof also accepts subclasses, so an instance of a subclass can compare equal to
		// this class.
		if (! (obj instanceof IssueLUReq)) return false;
		if (!super.equals(obj)) return false;
		IssueLUReq other = (IssueLUReq) obj;
		return
				Objects.equals(amount, other.amount) &&
				Objects.equals(fareProductId, other.fareProductId) &&
				Objects.equals(trmResponses, other.trmResponses) &&
				Objects.equals(trxAttributes, other.trxAttributes);
	}
}
