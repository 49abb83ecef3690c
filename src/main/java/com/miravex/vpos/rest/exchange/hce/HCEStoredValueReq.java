/*
 * Pairs an HCEBaseReq with a shared StoredValueReq. Both start as empty instances, so neither is
 * null unless a setter is given null. equals and hashCode work over these two parts and toString
 * renders JSON. isValid passes only when both parts pass their own checks, with the base part in
 * its strict form that also needs hceData.
 */
package com.miravex.vpos.rest.exchange.hce;

import com.miravex.vpos.rest.exchange.shared.StoredValueReq;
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
    "storedValueReq"
})
public class HCEStoredValueReq {

	private static Logger log = LoggerFactory.getLogger(HCEStoredValueReq.class);
	
	private HCEBaseReq hceBaseReq = new HCEBaseReq();
	private StoredValueReq storedValueReq = new StoredValueReq();
	
	public StoredValueReq getStoredValueReq() {
		return storedValueReq;
	}
	public void setStoredValueReq(StoredValueReq storedValueReq) {
		this.storedValueReq = storedValueReq;
	}
	
	public HCEBaseReq getHceBaseReq() {
		return hceBaseReq;
	}
	public void setHceBaseReq(HCEBaseReq hceBaseReq) {
		this.hceBaseReq = hceBaseReq;
	}
	
	@Override
    public int hashCode(){
        // Arrays.hashCode hashes each part through its own hashCode, with null as 0, which keeps
        // it in line with the Objects.equals checks in equals.
        return  Arrays.hashCode(new Object[]{hceBaseReq, storedValueReq});
    }

	@Override
    public boolean equals(Object o) {
        boolean equals = false;

        if (o == this) {
            equals = true;
        } else if ((o != null) && (o.getClass() == this.getClass())) {
        	HCEStoredValueReq eo = (HCEStoredValueReq) o;
        	if (Objects.equals(eo.hceBaseReq, this.getHceBaseReq()) == false) {
                return equals;
            }
        	if (Objects.equals(eo.storedValueReq, this.getStoredValueReq()) == false) {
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
    	
        if(this.hceBaseReq == null || this.hceBaseReq.isValid() == false){
    		return result;
        }
        
        // Reached only when the base part has passed. storedValueReq's own rules decide the rest,
        // and a null storedValueReq fails.
        if(this.storedValueReq == null || this.storedValueReq.isValid() == false){
    		return result;
        }
        
        result = true;
        return result;
    }
}
