/*
 * Carries a write request made of the terminal responses, optional dynamic card data and an
 * autoCloseSession flag. On the JSON side trmResponses is a byte array, which Jackson writes as a
 * Base64 string. The byte[] setter parses it through TLV.fromByteArray and TrmResponses.fromTLV,
 * and getTrmResponsesArr turns the parsed object back into bytes with getBytes.
 */
package com.miravex.vpos.rest.exchange.ott;

import com.miravex.vpos.trm.TLV;
import com.miravex.vpos.trm.TrmResponses;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

@JsonPropertyOrder({
        "trmResponses",
        "ottWriteCardDataDynamic",
        "autoCloseSession"
})
public class OttWriteRequest {

    private TrmResponses trmResponses;

    // Optional
    private OttWriteCardDataDynamic ottWriteCardDataDynamic;

    private Boolean autoCloseSession;

    // Hidden from Jackson so that only the byte[] overload binds the trmResponses property.
    @JsonIgnore
    public void setTrmResponses(TrmResponses trmResponses) {
        this.trmResponses = trmResponses;
    }

    @JsonProperty("trmResponses")
    public void setTrmResponses(byte[] trmResponses) {
        // A null or empty array leaves any earlier value in place instead of clearing it.
        if (trmResponses != null && trmResponses.length > 0) {
            this.trmResponses = TrmResponses.fromTLV(TLV.fromByteArray(trmResponses));
        }
    }

    @JsonIgnore
    public TrmResponses getTrmResponses() {
        return trmResponses;
    }

    // Omitted from JSON output when no responses are set.
    @JsonProperty("trmResponses")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public byte[] getTrmResponsesArr() {
        return this.trmResponses == null ? null : this.trmResponses.getBytes();
    }

    @JsonProperty("ottWriteCardDataDynamic")
    public OttWriteCardDataDynamic getOttWriteCardDataDynamic() {
        return ottWriteCardDataDynamic;
    }

    public void setOttWriteCardDataDynamic(OttWriteCardDataDynamic ottWriteCardDataDynamic) {
        this.ottWriteCardDataDynamic = ottWriteCardDataDynamic;
    }

    @JsonProperty("autoCloseSession")
    public Boolean getAutoCloseSession() {
        return autoCloseSession;
    }

    public void setAutoCloseSession(Boolean autoCloseSession) {
        this.autoCloseSession = autoCloseSession;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OttWriteRequest)) return false;
        OttWriteRequest that = (OttWriteRequest) o;
        // Compares the parsed TrmResponses objects rather than their byte forms, along with the
        // card data and the flag; hashCode combines the same three values.
        return Objects.equals(getTrmResponses(), that.getTrmResponses()) &&
                Objects.equals(getOttWriteCardDataDynamic(), that.getOttWriteCardDataDynamic()) &&
                Objects.equals(getAutoCloseSession(), that.getAutoCloseSession());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTrmResponses(), getOttWriteCardDataDynamic(), getAutoCloseSession());
    }

    @Override
    public String toString() {
        // Prints the parsed TrmResponses through its own toString rather than as the byte array.
        return "OttWriteRequest{" +
                "trmResponses=" + trmResponses +
                ", ottWriteCardDataDynamic=" + ottWriteCardDataDynamic +
                ", autoCloseSession=" + autoCloseSession +
                '}';
    }
}
