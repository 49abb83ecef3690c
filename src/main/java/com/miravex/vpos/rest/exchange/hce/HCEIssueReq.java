/*
 * Joins an HCEBaseReq, a shared IssueReq, a new OST expiry value and an iv byte array into one
 * JSON body. Both nested objects start as empty instances, so after Jackson binds a body that
 * omits them they are still non-null, though a setter can still store null. isValid defers to each
 * part's own check, with hceData not required. equals and hashCode cover all four fields,
 * comparing iv by content.
 */
package com.miravex.vpos.rest.exchange.hce;

import com.miravex.vpos.rest.exchange.shared.IssueReq;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({
    "hceBaseReq",
    "issueReq",
    "newOSTExpiry",
    "iv"
})
public class HCEIssueReq {

	private static Logger log = LoggerFactory.getLogger(HCEIssueReq.class);
	
	private HCEBaseReq hceBaseReq = new HCEBaseReq();
	private IssueReq issueReq = new IssueReq();
	private Long newOSTExpiry;
	private byte[] iv;
	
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
	public IssueReq getIssueReq() {
		return issueReq;
	}
	public void setIssueReq(IssueReq issueReq) {
		this.issueReq = issueReq;
	}
	public byte[] getIv() {
            return iv;
        }
        public void setIv(byte[] iv) {
            this.iv = iv;
        }
	@Override
    public int hashCode(){
        // deepHashCode hashes iv by content and calls hashCode on the nested requests, so it
        // agrees with equals as long as those classes keep their own equals and hashCode
        // consistent.
        return  Arrays.deepHashCode(new Object[]{hceBaseReq, issueReq, newOSTExpiry, iv});
    }

	@Override
    public boolean equals(Object o) {
        boolean equals = false;

        if (o == this) {
            equals = true;
        } else if ((o != null) && (o.getClass() == this.getClass())) {
        	HCEIssueReq eo = (HCEIssueReq) o;
        	if (Objects.equals(eo.hceBaseReq, this.hceBaseReq) == false) {
                return equals;
            }
        	if (Objects.equals(eo.getIssueReq(), this.issueReq) == false) {
                return equals;
            }
            if (Objects.equals(eo.newOSTExpiry, this.newOSTExpiry) == false) {
                return equals;
            }
            if(Arrays.equals(eo.iv, this.iv) == false){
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
    	
    	// Checks the issue part first. A null issueReq fails here rather than throwing.
    	if(this.issueReq == null || this.issueReq.isValid() == false){
    		return result;
        }
    	
        // isValid(false) lets hceData be empty but still needs cardSerialNumber and
        // sourceDeviceId. The expiry only has to be present, with any value including 0 accepted,
        // and iv must hold at least one byte.
        result = this.hceBaseReq != null && this.hceBaseReq.isValid(false)  && this.newOSTExpiry != null && !ArrayUtils.isEmpty(this.iv); 
        
        return result;
    }
}
