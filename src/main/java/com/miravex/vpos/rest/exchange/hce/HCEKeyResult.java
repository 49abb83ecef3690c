/*
 * Holds an authentication key as raw bytes together with two Integer version numbers, one for the
 * auth key and one for the encrypt key. It gives them content-based equality and hashing plus a
 * JSON toString. HCEIssueResult embeds one and depends on these equals and hashCode methods.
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
	"authKey",
	"authKeyVersion",
	"encryptKeyVersion"
	})
public class HCEKeyResult {

	private static Logger log = LoggerFactory.getLogger(HCEKeyResult.class);
	
	private byte[] authKey;
	// Boxed so that an unset version stays null and is left out of the JSON.
	private Integer authKeyVersion;
	private Integer encryptKeyVersion;
	
	public byte[] getAuthKey() {
		return authKey;
	}
	public void setAuthKey(byte[] key) {
		this.authKey = key;
	}
	public Integer getAuthKeyVersion() {
		return authKeyVersion;
	}
	public void setAuthKeyVersion(Integer key) {
		this.authKeyVersion = key;
	}
	public Integer getEncryptKeyVersion() {
		return encryptKeyVersion;
	}
	public void setEncryptKeyVersion(Integer key) {
		this.encryptKeyVersion = key;
	}
	@Override
    public int hashCode(){
        // deepHashCode hashes authKey by content, so it agrees with the Arrays.equals check in
        // equals. For example, two instances built from separate copies of the same key bytes and
        // the same versions hash alike.
        return  Arrays.deepHashCode(new Object[]{authKey, authKeyVersion, encryptKeyVersion});
    }

	@Override
    public boolean equals(Object o) {
        boolean equals = false;

        if (o == this) {
            equals = true;
        } else if ((o != null) && (o.getClass() == this.getClass())) {
        	HCEKeyResult eo = (HCEKeyResult) o;
        	if (Arrays.equals(eo.authKey, this.authKey) == false) {
                return equals;
            }
        	if (Objects.equals(eo.authKeyVersion, this.authKeyVersion) == false) {
                return equals;
            }
            if (Objects.equals(eo.encryptKeyVersion, this.encryptKeyVersion) == false) {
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
