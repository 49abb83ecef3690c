/*
 * Inbound request body for an OTT write step, carrying terminal responses, dynamic card data to
 * write and an optional autoCloseSession flag. toOttWriteRequest builds the exchange.ott request
 * of the same name, converting responses with ApduUtils.convertResponses81To80 against the given
 * APDU sequence. The card data object itself is handed on. Equality and hashing cover all three
 * fields.
 */
package com.miravex.vpos.rest.exchangeV1.ott;

import com.miravex.vpos.rest.exchange.ott.OttWriteCardDataDynamic;
import com.miravex.vpos.rest.exchangeV1.AbstractRequest;
import com.miravex.vpos.trm.SequencedTLVList;
import com.miravex.vpos.util.ApduUtils;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

@JsonPropertyOrder(value = {"trmResponses", "ottWriteCardDataDynamic", "autoCloseSession"})
public class OttWriteRequest extends AbstractRequest {

    // Bound from JSON as a nested object and compared through its own equals.
    private OttWriteCardDataDynamic ottWriteCardDataDynamic;
    // Boxed, so it is null when the JSON omits it.
    private Boolean autoCloseSession;

    @JsonProperty(value = "ottWriteCardDataDynamic")
    public OttWriteCardDataDynamic getOttWriteCardDataDynamic() {
        return ottWriteCardDataDynamic;
    }

    public void setOttWriteCardDataDynamic(OttWriteCardDataDynamic ottWriteCardDataDynamic) {
        this.ottWriteCardDataDynamic = ottWriteCardDataDynamic;
    }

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
        // Uses instanceof, so subclass instances with equal fields count as equal.
        if (!(o instanceof OttWriteRequest)) {
            return false;
        }

        OttWriteRequest that = (OttWriteRequest) o;

        if (
                !Objects.equals(getTrmResponses(), that.getTrmResponses())
                        || !Objects.equals(getOttWriteCardDataDynamic(), that.getOttWriteCardDataDynamic())
                        || !Objects.equals(getAutoCloseSession(), that.getAutoCloseSession())
        ) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three values as equals, in the same order.
        return Objects.hash(getTrmResponses(), getOttWriteCardDataDynamic(), getAutoCloseSession());
    }

    @Override
    public String toString() {
        // Card data appears through its own toString; unset fields print as null.
        return "OttWriteRequest{" +
                "trmResponses='" + super.getTrmResponses() + '\'' +
                ", ottWriteCardDataDynamic=" + ottWriteCardDataDynamic +
                ", autoCloseSession=" + autoCloseSession +
                '}';
    }

    public com.miravex.vpos.rest.exchange.ott.OttWriteRequest toOttWriteRequest(SequencedTLVList apduToSend) {
        com.miravex.vpos.rest.exchange.ott.OttWriteRequest ottWriteRequest = new com.miravex.vpos.rest.exchange.ott.OttWriteRequest();
        // Responses are converted together with apduToSend instead of being copied as they stand.
        ottWriteRequest.setTrmResponses(ApduUtils.convertResponses81To80(getTrmResponses(), apduToSend));
        ottWriteRequest.setAutoCloseSession(getAutoCloseSession());
        // The same instance is shared with the new request, so later changes to it show in both.
        ottWriteRequest.setOttWriteCardDataDynamic(this.ottWriteCardDataDynamic);
        return ottWriteRequest;
    }
}
