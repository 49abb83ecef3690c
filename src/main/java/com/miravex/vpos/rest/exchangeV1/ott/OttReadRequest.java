/*
 * Inbound request body for an OTT read step, carrying terminal responses and an optional
 * autoCloseSession flag. toOttReadRequest turns it into the exchange.ott request of the same name.
 * It converts the responses with ApduUtils.convertResponses81To80 against the APDU sequence passed
 * in.
 */
package com.miravex.vpos.rest.exchangeV1.ott;

import com.miravex.vpos.rest.exchangeV1.AbstractRequest;
import com.miravex.vpos.trm.SequencedTLVList;
import com.miravex.vpos.util.ApduUtils;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

@JsonPropertyOrder(value = {"trmResponses", "autoCloseSession"})
public class OttReadRequest extends AbstractRequest {
    // Boxed, so an absent JSON value stays null and is passed on as null.
    private Boolean autoCloseSession;

    @JsonProperty(value = "autoCloseSession")
    public Boolean getAutoCloseSession() {
        return autoCloseSession;
    }

    public void setAutoCloseSession(Boolean autoCloseSession) {
        this.autoCloseSession = autoCloseSession;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof rather than an exact class check, so a subclass instance with equal
        // fields compares equal.
        if (!(o instanceof OttReadRequest)) {
            return false;
        }

        OttReadRequest that = (OttReadRequest) o;

        if (
                !Objects.equals(getTrmResponses(), that.getTrmResponses())
                        || !Objects.equals(getAutoCloseSession(), that.getAutoCloseSession())
        ) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two values that equals compares.
        return Objects.hash(getTrmResponses(), getAutoCloseSession());
    }

    @Override
    public String toString() {
        // Prints null for either field when it is unset.
        return "OttReadRequest{" +
                "trmResponses='" + super.getTrmResponses() + '\'' +
                ", autoCloseSession=" + autoCloseSession +
                '}';
    }

    public com.miravex.vpos.rest.exchange.ott.OttReadRequest toOttReadRequest(SequencedTLVList apduToSend) {
        com.miravex.vpos.rest.exchange.ott.OttReadRequest ottReadRequest = new com.miravex.vpos.rest.exchange.ott.OttReadRequest();
        // The stored responses are not copied as they stand but passed together with apduToSend
        // through convertResponses81To80.
        ottReadRequest.setTrmResponses(ApduUtils.convertResponses81To80(getTrmResponses(), apduToSend));
        ottReadRequest.setAutoCloseSession(getAutoCloseSession());
        return ottReadRequest;
    }
}
