/*
 * Asks for a new OST expiry within an HCE session, carrying the session's base request and the new
 * expiry value. Jackson fills it through the setters and writes the two fields in the listed
 * order. isValid is the check that both parts are present before a handler uses them.
 */
package com.miravex.vpos.rest.exchange.hce;

import com.fasterxml.jackson.annotation.JsonIgnore;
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
    "hceBaseReq", "newOSTExpiry"})
public class OSTUpdateReq {
	private static Logger log = LoggerFactory.getLogger(OSTUpdateReq.class);
	
	/** 
	 *  High-level HCE Session information  	
	 */
	private HCEBaseReq hceBaseReq = new HCEBaseReq();

	/** 
	 * New OST expiration time 	
	 */
	private Long newOSTExpiry;

	public HCEBaseReq getHceBaseReq() {
		return hceBaseReq;
	}

	public void setHceBaseReq(HCEBaseReq hceBaseReq) {
		this.hceBaseReq = hceBaseReq;
	}

	public Long getNewOSTExpiry() {
		return newOSTExpiry;
	}

	public void setNewOSTExpiry(Long newOSTExpiry) {
		this.newOSTExpiry = newOSTExpiry;
	}

	@Override
	public int hashCode() {
		// Covers the same two fields that equals compares, so equal requests always get equal
		// hashes.
		return Arrays.hashCode(new Object[] {hceBaseReq, newOSTExpiry});
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == this) { return true; }
		
        // Needs an exact class match, so a subclass instance never compares equal.
        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }
        
        OSTUpdateReq ostUpdateReq = (OSTUpdateReq)obj;
        return ((
        		Objects.equals(ostUpdateReq.hceBaseReq, this.hceBaseReq) &&
        		Objects.equals(ostUpdateReq.newOSTExpiry, this.newOSTExpiry)
        ));
	}
	
	@Override
	public String toString() {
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
	
	@JsonIgnore
	public boolean isValid(){
		// True only when a base request is present and itself valid and an expiry is set;
		// short-circuit evaluation skips hceBaseReq.isValid when it is null. @JsonIgnore keeps
		// this method out of the JSON as a "valid" property.
		return hceBaseReq != null && hceBaseReq.isValid() && newOSTExpiry != null;
	}
	
}
