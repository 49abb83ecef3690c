/*
 * Pairs an HCE key result with an HCE data result for JSON exchange, written in that fixed order
 * with empty fields left out. Both fields start null and are set only through setters, and
 * equality and hashing cover both.
 */
package com.miravex.vpos.rest.exchange.hce;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({ 
"hceKeyResult", "hceDataResult" })
public class OSTResult {
	private static Logger log = LoggerFactory.getLogger(OSTResult.class);
	private HCEKeyResult hceKeyResult;
	private HCEDataResult hceDataResult;

	public HCEKeyResult getHceKeyResult() {
		return hceKeyResult;
	}

	public void setHceKeyResult(HCEKeyResult hceKeyResult) {
		this.hceKeyResult = hceKeyResult;
	}

	public HCEDataResult getHceDataResult() {
		return hceDataResult;
	}

	public void setHceDataResult(HCEDataResult hceDataResult) {
		this.hceDataResult = hceDataResult;
	}

	@Override
	public int hashCode() {
		// Hashes the two fields in the order equals compares them; Arrays.hashCode counts a null
		// element as 0, so an unfilled instance still hashes.
		return Arrays.hashCode(new Object[] { hceKeyResult, hceDataResult });
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		// Needs the exact same runtime class, so a subclass instance never equals an OSTResult.
		if ((obj == null) || (obj.getClass() != this.getClass())) {
			return false;
		}
		OSTResult ostResult = (OSTResult) obj;
		return ((Objects.equals(ostResult.hceDataResult, this.hceDataResult) && Objects.equals(ostResult.hceKeyResult, this.hceKeyResult)));

	}

	@Override
	public String toString() {
		// A serialisation failure is logged and yields an empty string, so callers never see an
		// exception from toString.
		ObjectMapper mapper = new ObjectMapper();
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		String json = "";
		try {
			json = mapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			log.error("Error converting toString! ", e);
		}
		return json;
	}

}
