/*
 * Groups an HCEBaseReq with an existing fare card's serial number and image, a new OST expiry,
 * ExtTransactionAttributes and an operator id into one request body. isValid checks these in order
 * and returns false at the first missing or out-of-range value.
 */
package com.miravex.vpos.rest.exchange.hce;

import com.miravex.vpos.trm.ExtTransactionAttributes;
import com.fasterxml.jackson.annotation.JsonInclude;

import org.apache.commons.lang3.ArrayUtils;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class HceIssueCscTransferReq{
	private HCEBaseReq hceBaseReq = new HCEBaseReq();
	private byte[] existingFareCardSerialNumber;
	private byte[] fareCardImage;
	private Long newOSTExpiry;
	private ExtTransactionAttributes trxAttributes;
	
	/**
	 * Defaults to -1, which isValid accepts, so a body that omits operatorId still validates.
	 */
	private Integer operatorId = -1; //-1 indicate optional field
	
	public byte[] getFareCardImage() {
		return fareCardImage;
	}
	public void setFareCardImage(byte[] fareCardImage) {
		this.fareCardImage = fareCardImage;
	}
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
	public byte[] getExistingFareCardSerialNumber() {
		return existingFareCardSerialNumber;
	}
	public void setExistingFareCardSerialNumber(byte[] existingFareCardSerialNumber) {
		this.existingFareCardSerialNumber = existingFareCardSerialNumber;
	}
	public ExtTransactionAttributes getTrxAttributes() {
		return trxAttributes;
	}
	public void setTrxAttributes(ExtTransactionAttributes trxAttributes) {
		this.trxAttributes = trxAttributes;
	}
	public Integer getOperatorId() {
		return operatorId;
	}
	public void setOperatorId(Integer operatorId) {
		this.operatorId = operatorId;
	}
	public boolean isValid() {
	        boolean result = false;

	        // Uses isValid(false), so hceData may be empty, but cardSerialNumber and
	        // sourceDeviceId must be present.
	        if (this.hceBaseReq == null || this.hceBaseReq.isValid(false) == false) {
	                return result;
	        }

	        if(this.newOSTExpiry == null){
	        	return result;
	        }
	        
	        // Both fare-card arrays need at least one byte. The image test applies the same
	        // null-or-empty rule that ArrayUtils.isEmpty applies to the serial number.
	        if (this.fareCardImage == null || this.fareCardImage.length <= 0 || ArrayUtils.isEmpty(this.existingFareCardSerialNumber)) {
	                return result;
	        }

	        if(this.trxAttributes == null || this.trxAttributes.isValid() == false){
				return result;
			}
	        
	        if(this.operatorId != null){
	        	// A null operatorId skips the range check. Otherwise -1 to 255 passes: -1, 0 and
	        	// 255 are accepted, while -2 and 256 fail.
	        	if(this.operatorId < -1 || this.operatorId > 255){
	        		return result;
	        	}
	        }

	        result = true;
	        return result;
	    }
}
