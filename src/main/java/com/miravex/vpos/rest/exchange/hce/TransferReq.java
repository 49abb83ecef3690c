/*
 * Carries a transfer request within an HCE session: the base request, a new OST expiry, a new
 * wallet id and a new device id. Jackson fills it through setters and writes the fields in the
 * listed order. isValid checks that every part is present, and equals compares the two byte arrays
 * by content rather than by reference.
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
    "hceBaseReq", "newOSTExpiry", "newWalletId", "newDeviceId"})
public class TransferReq {
	private static Logger log = LoggerFactory.getLogger(TransferReq.class);
	
	/** 
	 * High-level HCE Session information 	
	 */
	private HCEBaseReq hceBaseReq = new HCEBaseReq();

	/** 
	 * New OST expiration time 	
	 */
	private Long newOSTExpiry;

	/** 
	 * New wallet identifier 	
	 */
	private byte[] newWalletId;

	// Required by isValid alongside newWalletId, and compared by content in equals.
	private byte[] newDeviceId;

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

	// Returns the stored array itself, so changes the caller makes to it show up in this request;
	// setNewWalletId likewise keeps the caller's reference.
	public byte[] getNewWalletId() {
		return newWalletId;
	}

	public void setNewWalletId(byte[] newWalletId) {
		this.newWalletId = newWalletId;
	}


	@Override
	public int hashCode() {
		// deepHashCode hashes the byte array contents, matching Arrays.equals in equals()
		return Arrays.deepHashCode(new Object[] {hceBaseReq, newOSTExpiry, newWalletId});
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == this) { return true; }
		
        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }
        
        TransferReq transferReq = (TransferReq) obj;
        // Arrays.equals is true when both arrays are null, or when they have the same length and
        // bytes: {1,2} equals another {1,2} even though they are distinct objects.
        return ((
        		Objects.equals(transferReq.hceBaseReq, this.hceBaseReq) &&
        		Objects.equals(transferReq.newOSTExpiry, this.newOSTExpiry) &&
        		Arrays.equals(transferReq.newWalletId, this.newWalletId) &&
        		Arrays.equals(transferReq.newDeviceId, this.newDeviceId)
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
	public boolean isValid() {
		// Checks for null only, so an empty newWalletId or newDeviceId array still passes, as does
		// any expiry value.
		return hceBaseReq != null && hceBaseReq.isValid() && newOSTExpiry != null && 
				newDeviceId != null && newWalletId != null;
	}

	public byte[] getNewDeviceId() {
		return newDeviceId;
	}

	public void setNewDeviceId(byte[] newDeviceId) {
		this.newDeviceId = newDeviceId;
	}	
}
