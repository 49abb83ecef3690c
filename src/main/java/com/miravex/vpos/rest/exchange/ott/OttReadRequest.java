/*
 * Request carrying terminal responses and an optional auto-close flag. The responses travel in
 * JSON as a single TLV-encoded byte array but are held in memory as a parsed TrmResponses object.
 * The byte-array getter and setter convert in each direction.
 */
package com.miravex.vpos.rest.exchange.ott;

import com.miravex.vpos.trm.TLV;
import com.miravex.vpos.trm.TrmResponses;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

@JsonPropertyOrder({"trmResponses", "autoCloseSession"})

public class OttReadRequest {
   
    private TrmResponses trmResponses;

    private Boolean autoCloseSession;

    // Marked ignored so that Jackson binds the trmResponses key only to the byte-array overload
    // below.
    @JsonIgnore
    public void setTrmResponses(TrmResponses trmResponses) {
        this.trmResponses = trmResponses;
    }

    @JsonProperty("trmResponses")
    public void setTrmResponses(byte[] bytes) {
        // TLV-encoded responses; null or empty input leaves the current value untouched
        if (bytes != null && bytes.length > 0) {

            trmResponses = TrmResponses.fromTLV(TLV.fromByteArray(bytes));
        }
    }

    @JsonIgnore
    public TrmResponses getTrmResponses() {
        return trmResponses;
    }

    @JsonProperty("trmResponses")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public byte[] getTrmResponsesArr() {
        // Jackson writes a byte array as Base64 text. A null here drops the key because of
        // NON_NULL.
        return (trmResponses == null) ?  null : trmResponses.getBytes();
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

        if (o == this) {
            return true;
        }

        if (!(o instanceof OttReadRequest)) {
            return false;
        }

        OttReadRequest other = (OttReadRequest) o;

        // Compares the parsed responses rather than their byte form, so the result depends on
        // TrmResponses equality.
        if (!Objects.equals(this.getTrmResponses(), other.getTrmResponses())) {
            return false;
        }
        return Objects.equals(this.getAutoCloseSession(), other.getAutoCloseSession());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTrmResponses(), getAutoCloseSession());
    }

    @Override
    public String toString() {

        // Prints the parsed object through its own toString, not the raw TLV bytes.
        return "OttReadRequest{" + "trmResponses=" + trmResponses + ", autoCloseSession=" + autoCloseSession + '}';
    }
}
