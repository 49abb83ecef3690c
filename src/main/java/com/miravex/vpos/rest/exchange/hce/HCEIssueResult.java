/*
 * Pairs an HCEKeyResult with an HCECardOperationResult as one response, either of which may be
 * null, and builds equality, hashing and JSON output from those two parts. Both nested classes
 * compare and hash by content, so two responses built separately from the same keys and data are
 * equal.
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
    "hceKeyResult",
    "hceCardOperationResult"
})
public class HCEIssueResult {

	private static Logger log = LoggerFactory.getLogger(HCEIssueResult.class);
	
	private HCEKeyResult hceKeyResult;
	private HCECardOperationResult hceCardOperationResult;
	
	public HCEKeyResult getHceKeyResult() {
		return hceKeyResult;
	}
	public void setHceKeyResult(HCEKeyResult hceKeyResult) {
		this.hceKeyResult = hceKeyResult;
	}
	public HCECardOperationResult getHceCardOperationResult() {
		return hceCardOperationResult;
	}
	public void setHceCardOperationResult(HCECardOperationResult hceCardOperationResult) {
		this.hceCardOperationResult = hceCardOperationResult;
	}
	@Override
    public int hashCode(){
        // Arrays.hashCode calls each part's own hashCode, which already covers byte arrays by
        // content. Null parts hash as 0.
        return  Arrays.hashCode(new Object[]{hceKeyResult, hceCardOperationResult});
    }

	@Override
    public boolean equals(Object o) {
        boolean equals = false;

        if (o == this) {
            equals = true;
        } else if ((o != null) && (o.getClass() == this.getClass())) {
        	HCEIssueResult eo = (HCEIssueResult) o;
        	// deepEquals behaves like equals here, since neither field is an array. Null on both
        	// sides counts as equal.
        	if ((Objects.deepEquals(eo.hceKeyResult, this.hceKeyResult)) == false) {
                return equals;
            }
        	if ((Objects.deepEquals(eo.hceCardOperationResult, this.hceCardOperationResult)) == false) {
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
