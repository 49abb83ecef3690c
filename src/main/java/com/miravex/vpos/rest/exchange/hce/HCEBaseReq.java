/*
 * Holds the four byte-array fields shared by the HCE request types, with content-based equality, a
 * JSON toString and a presence check. The issue, pass and stored-value requests each embed one
 * instance and call isValid() or isValid(false) from their own checks. hashCode and equals both
 * work on array contents, so two requests built from separate but identical byte arrays are equal
 * and hash alike.
 */
package com.miravex.vpos.rest.exchange.hce;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({
    "cardSerialNumber",
    "walletId",
    "hceData",
    "sourceDeviceId"
})
public class HCEBaseReq {
    private static Logger log = LoggerFactory.getLogger(HCEBaseReq.class);
    
    private byte[] cardSerialNumber;
    private byte[] hceData;
    private byte[] walletId;
    private byte[] sourceDeviceId;
    
    public void setCardSerialNumber(byte[] csn) {
        this.cardSerialNumber = csn;
    }
    public byte[] getCardSerialNumber() {
        return this.cardSerialNumber;
    }
    
    
    public void setHceData(byte[] hceData) {
        this.hceData=hceData;
    }
    public byte[] getHceData() {
        return this.hceData;
    }
    
    public void setWalletId(byte[] walletId) {
        this.walletId=walletId;
    }
    public byte[] getWalletId() {
        return this.walletId;
    }
    public byte[] getSourceDeviceId() {
        return sourceDeviceId;
    }
    public void setSourceDeviceId(byte[] sourceDeviceId) {
        this.sourceDeviceId = sourceDeviceId;
    }

    // Puts the four fields in a fixed order, appends any extra values, and hashes the whole list
    // with Arrays.deepHashCode, so byte arrays hash by content. A subclass can pass its own fields
    // here to extend the hash. Passing no values gives the same result as hashCode().
    public int hashCode(Object... values){
        List<Object> list = new ArrayList<Object>();
        list.add(cardSerialNumber);
        list.add(walletId);
        list.add(hceData);
        list.add(sourceDeviceId);
        list.addAll(Arrays.asList(values));

        return Arrays.deepHashCode(list.toArray());
    }

    @Override
    public int hashCode(){
        return hashCode(new Object[0]);
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;

        if(o == this){
            equals = true;
        }else if((o != null) && (o.getClass() == this.getClass())){
            HCEBaseReq eo = (HCEBaseReq) o;

            if(Arrays.equals(eo.walletId, this.walletId) == false){
                return equals;
            }

            if(Arrays.equals(eo.cardSerialNumber, this.cardSerialNumber) == false){
                return equals;
            }

            if(Arrays.equals(eo.hceData, this.hceData) == false){
                return equals;
            }

            if(Arrays.equals(eo.sourceDeviceId, this.sourceDeviceId) == false){
                return equals;
            }

            equals = true;
        }

        return equals;
    }

    @Override
    public String toString(){
        // Returns the JSON form, with byte arrays written as Base64 text. If Jackson fails, the
        // error is logged and the empty string is returned.
        String result ="";

        ObjectMapper mapper =  new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        try {
            result = mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            log.error("Error converting toString! ", e);
        }

        return result;
    }
    
    // Kept out of JSON so this check is not written as a "valid" property. Same as isValid(true).
    @JsonIgnore
    public boolean isValid() {
    	return this.isValid(true);
    }
    
    @JsonIgnore
    public boolean isValid(boolean isHceRequired) {
    	boolean result = false;
    	
    	// hceData is checked only when required. ArrayUtils.isEmpty treats null and a zero-length
    	// array alike, and walletId is never checked.
    	if(isHceRequired) {
    		if(ArrayUtils.isEmpty(this.hceData)){
        		return result;
        	}
    	}
    	
    	if(ArrayUtils.isEmpty(this.cardSerialNumber) || ArrayUtils.isEmpty(this.sourceDeviceId)){
    		return result;  		        
        }
        
        result = true;
        return result;
    }
}
