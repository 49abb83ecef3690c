/*
 * Carries one HCEDataResult on top of the fields inherited from VCardTransactionResults, and
 * builds equality, hashing and JSON rendering from that one field alone.
 */
package com.miravex.vpos.rest.exchange.hce;

import com.miravex.vpos.rest.exchange.shared.VCardTransactionResults;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({
    "hceDataResult"
})
public class HCECardOperationResult extends VCardTransactionResults{

	private static Logger log = LoggerFactory.getLogger(HCECardOperationResult.class);
    private HCEDataResult hceDataResult;
    
    public HCEDataResult getHceDataResult() {
		return hceDataResult;
	}
	public void setHceDataResult(HCEDataResult hceDataResult) {
		this.hceDataResult = hceDataResult;
	}

	@Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } 
        // Uses instanceof rather than an exact class check, so a subclass instance can equal this
        // one when its hceDataResult matches. Fields from VCardTransactionResults take no part in
        // the comparison.
        if (!(obj instanceof HCECardOperationResult)) {
            return false;
        }
        
        HCECardOperationResult other = (HCECardOperationResult)obj;
        
        return Objects.equals(this.hceDataResult, other.hceDataResult);
    }
   
    @Override
    public int hashCode() {
    	// Hashes only hceDataResult to stay consistent with equals. A null result hashes to 31
    	// through Objects.hash.
    	return Objects.hash(hceDataResult);
    }
    
    @Override
    public String toString(){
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
}
