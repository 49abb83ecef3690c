package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.rest.exchange.shared.BaseCscRequest;
import com.miravex.vpos.trm.TLV;
import com.miravex.vpos.trm.TrmResponses;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

/**
 * Request carrying TRM responses, location and operator. trmResponses reaches JSON only as bytes.
 */
@JsonInclude (Include.NON_EMPTY)
@JsonPropertyOrder({
				"trmResponses",
				"location",
				"operatorId"
				})
public class UpdateBlockStatusReq extends BaseCscRequest
{
	// Public Methods -----------------------------------------------------------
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
			// Decoding a non-empty array replaces the held responses. Null or empty input keeps
			// the current value.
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

	@Override
	public int hashCode()
	{
		// Hashes trmResponses together with the base state, matching equals.
		return super.hashCode(trmResponses);
	}

	@Override
	public boolean equals(Object obj)
	{
		// The cast is reached only when the base equals accepts obj. That check must rule out null
		// and other types.
		if (!super.equals(obj)) return false;
		UpdateBlockStatusReq other = (UpdateBlockStatusReq) obj;
		
		return Objects.equals(other.trmResponses, trmResponses);
	}

	private TrmResponses trmResponses;
}
