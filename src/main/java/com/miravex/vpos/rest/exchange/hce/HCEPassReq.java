/*
 * Combines an HCEBaseReq and a shared PassReq, each created empty up front, so neither is null
 * unless a setter is given null. isValid needs both parts to be valid, and here the base check is
 * the strict one: hceData, cardSerialNumber and sourceDeviceId must all be non-empty. equals and
 * hashCode delegate to the two parts.
 */
package com.miravex.vpos.rest.exchange.hce;

import com.miravex.vpos.rest.exchange.shared.PassReq;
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
    "hceBaseReq",
    "passReq"
})
public class HCEPassReq {

	private static Logger log = LoggerFactory.getLogger(HCEPassReq.class);
	
	private HCEBaseReq hceBaseReq = new HCEBaseReq();
	private PassReq passReq = new PassReq();
	
	public PassReq getPassReq() {
		return passReq;
	}
	public void setPassReq(PassReq passReq) {
		this.passReq = passReq;
	}
	public HCEBaseReq getHceBaseReq() {
		return hceBaseReq;
	}
	public void setHceBaseReq(HCEBaseReq hceBaseReq) {
		this.hceBaseReq = hceBaseReq;
	}
	
	@Override
    public int hashCode(){
        // Arrays.hashCode delegates to each part's hashCode. HCEBaseReq hashes its byte arrays by
        // content.
        return  Arrays.hashCode(new Object[]{hceBaseReq, passReq});
    }

	@Override
    public boolean equals(Object o) {
        boolean equals = false;

        if (o == this) {
            equals = true;
        } else if ((o != null) && (o.getClass() == this.getClass())) {
        	HCEPassReq eo = (HCEPassReq) o;
        	// Compares the other object's fields against this instance's getters, which here
        	// simply return the fields.
        	if (Objects.equals(eo.hceBaseReq, this.getHceBaseReq()) == false) {
                return equals;
            }
        	if (Objects.equals(eo.passReq, this.getPassReq()) == false) {
                return equals;
            }
            equals = true;
        }

        return equals;
    }

    @Override
    public String toString() {
        String result = "";
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        try{
            result = mapper.writeValueAsString(this);
        } catch (JsonProcessingException jpe) {
            log.error("Error converting toString! ", jpe);
        }

        return result;
    }
    @JsonIgnore
    public boolean isValid() {
    	boolean result = false;
    	
        // Calls the no-argument isValid, which is isValid(true), so an empty hceData fails here,
        // unlike in the issue requests. A null part fails rather than throwing.
        if(this.hceBaseReq == null || this.hceBaseReq.isValid() == false){
    		return result;
        }
        
        if(this.passReq == null || this.passReq.isValid() == false){
    		return result;
        }
        
        result = true;
        return result;
    }
}
