/*
 * Holds a session-open request carrying card identity strings, an access token, terminal
 * attributes, a skip flag and TRM responses. TRM responses are exchanged in JSON as a byte array,
 * parsed through TLV on input and turned back into bytes on output, while the rest of the fields
 * are plain properties. equals and hashCode both leave out trmResponses, so two requests that
 * differ only in TRM responses compare equal. toString serializes the request to JSON with null
 * fields left out.
 */
package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.trm.ExtTerminalAttributes;
import com.miravex.vpos.trm.TLV;
import com.miravex.vpos.trm.TrmResponses;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude (Include.NON_EMPTY)
@JsonPropertyOrder({
				"trmResponses",
				"accessToken",
				"uid",
				"sak",
				"atqa",
				"trmAttributes",
				"skipInitialRead"
				})
public class OpenSessionReq
{
	// ------------------------------------------------------------
	// Private Data Members
	// ------------------------------------------------------------
	private static Logger	LOGGER	= LoggerFactory.getLogger (OpenSessionReq.class);

	// Not part of equals or hashCode, unlike every other field here.
	private TrmResponses	trmResponses;
	private String			accessToken;
	private String			uid;
	private String			sak;
	private String			atqa;
	private ExtTerminalAttributes			trmAttributes;
	// A primitive, so it reads false whenever the JSON leaves it out.
	private boolean			skipInitialRead;

	// ------------------------------------------------------------
	// Public Methods
	// ------------------------------------------------------------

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
			// Input that is not valid TLV fails at this point, while the JSON is being read.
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
		return this.trmResponses == null ? null : this.trmResponses.getBytes ();
	}

	public void setTrmAttributes(ExtTerminalAttributes trmAttributes) {
		this.trmAttributes = trmAttributes;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean isSkipInitialRead() {
		return skipInitialRead;
	}

	public void setSak(String sak) {
		this.sak = sak;
	}

	public ExtTerminalAttributes getTrmAttributes() {
		return trmAttributes;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAtqa(String atqa) {
		this.atqa = atqa;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAtqa() {
		return atqa;
	}

	public String getSak() {
		return sak;
	}

	public String getUid() {
		return uid;
	}

	public void setSkipInitialRead(boolean skipInitialRead) {
		this.skipInitialRead = skipInitialRead;
	}
	
	@Override
	public int hashCode() {
		// Arrays.hashCode over the same six fields that equals compares, with skipInitialRead
		// autoboxed, so equal requests hash the same.
		return Arrays.hashCode(new Object[] { accessToken, uid, sak, atqa, trmAttributes, skipInitialRead });
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj == null) return false;
		// Matching the exact class means an instance of a subclass never equals an instance of
		// this class.
		if (obj.getClass() == getClass()) {
			OpenSessionReq oReq = (OpenSessionReq) obj;
			return Objects.equals(oReq.accessToken, accessToken) &&
					Objects.equals(oReq.uid, uid) &&
					Objects.equals(oReq.sak, sak) &&
					Objects.equals(oReq.atqa, atqa) &&
					Objects.equals(oReq.trmAttributes, trmAttributes) &&
					oReq.skipInitialRead == skipInitialRead;
		}
		return false;
	}

	@Override
	public String toString()
	{
		// A new mapper is built on every call, so toString pays that construction cost each time.
		ObjectMapper mapper = new ObjectMapper ();
		
		mapper.setSerializationInclusion (Include.NON_NULL);
		
		String ret = "";
		
		try
		{
			ret = mapper.writeValueAsString (this);
		}
		catch (JsonProcessingException ex)
		{
			// If serialization fails, the error is logged and the empty string set above is
			// returned.
			LOGGER.error("Error converting OpenSessionResult toString! ", ex);
		}

		return ret;
	}
}
