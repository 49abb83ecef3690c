/*
 * Holds a byte-array payload and two nullable Boolean rollover flags, with content-based equality
 * and hashing and a JSON toString. HCECardOperationResult holds one of these and relies on its
 * equals and hashCode.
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
    "hceData",
    "keyRollover",
    "macKeyRollover"
})
public class HCEDataResult {

	private static Logger log = LoggerFactory.getLogger(HCEDataResult.class);
	
	private byte[] hceData;
	// Boxed so that an unset flag stays null and, under the class's NON_EMPTY rule, is left out of
	// the JSON.
	private Boolean keyRollover;
	private Boolean macKeyRollover;
	
	public Boolean getMacKeyRollover() {
		return macKeyRollover;
	}
	public void setMacKeyRollover(Boolean macKeyRollover) {
		this.macKeyRollover = macKeyRollover;
	}
	public Boolean getKeyRollover() {
		return keyRollover;
	}
	// Takes a primitive, so once this is called keyRollover can no longer be null. macKeyRollover
	// differs, because its setter accepts null.
	public void setKeyRollover(boolean keyRollover) {
		this.keyRollover = keyRollover;
	}
	public byte[] getHceData() {
		return hceData;
	}
	public void setHceData(byte[] hceData) {
		this.hceData = hceData;
	}
	
	@Override
    public int hashCode(){
        // deepHashCode hashes hceData by content, matching the Arrays.equals check in equals. The
        // Boolean fields hash by value, with null hashing as 0.
        return  Arrays.deepHashCode(new Object[]{hceData, keyRollover, macKeyRollover});
    }

	@Override
    public boolean equals(Object o) {
        boolean equals = false;

        if (o == this) {
            equals = true;
        } else if ((o != null) && (o.getClass() == this.getClass())) {
        	HCEDataResult eo = (HCEDataResult) o;
        	if (Arrays.equals(eo.hceData, this.hceData) == false) {
                return equals;
            }
        	if (Objects.equals(eo.keyRollover, this.keyRollover) == false) {
                return equals;
            }
            if (Objects.equals(eo.macKeyRollover, this.macKeyRollover) == false) {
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

}
