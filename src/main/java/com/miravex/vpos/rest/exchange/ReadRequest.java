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
 * A REST call for the Read operation.
 */
@JsonInclude (Include.NON_EMPTY)
@JsonPropertyOrder({
				"trmResponses",
				"location",
				"operatorId"
				})
public class ReadRequest extends BaseCscRequest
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
			// Decoding a non-empty array replaces the held responses. Null or empty input leaves
			// them unchanged, so the JSON cannot clear them.
			this.trmResponses = TrmResponses.fromTLV (TLV.fromByteArray (trmResponses));
		}
	}
	
	// Ignored by Jackson. The byte-array getter carries this value in the JSON.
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

	// Object Methods
	// -----------------------------------------------------------

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		// An instanceof check lets subclasses pass here. Base fields are compared before
		// trmResponses.
		if (!(obj instanceof ReadRequest)) return false;
		if (!super.equals(obj)) return false;
		ReadRequest other = (ReadRequest) obj;
		return Objects.equals(trmResponses, other.trmResponses);
	}

	@Override
	public int hashCode()
	{
		// Combines the base hash with trmResponses, matching the fields compared in equals.
		return Objects.hash(super.hashCode(), trmResponses);
	}

	private TrmResponses trmResponses;
}
